/*
 * Drives the Consumos screen from the drawer against the test server.
 * elMesMuestraSusConsumosYSuTotalYEnviaLosTiquets uses historial to record a month of activity on
 * the server, then checks the list, the month total and the e-mailed tickets, the fines filter,
 * one ticket, a rebuilt activity and month navigation. unRangoSinTiquetsDaSuError checks the error
 * shown when no ticket falls in the range. totalDelServidor gives the expected total, and filtrar
 * picks a filter entry by its text.
 */
package com.obnotro.tortosa.menu;

import android.widget.Spinner;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.objects.Filtro.ItemFiltro;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Drawer, Consumos: a month's stays, charges and fines, the filter, a ticket and tickets by e-mail. */
public class ConsumosTest extends AppTestBase {

    @Test
    public void elMesMuestraSusConsumosYSuTotalYEnviaLosTiquets() throws Exception {
        String email = "consumos@correo.example";
        crearUsuario(email, "1111BBB");
        servidor.validarUsuario(email);
        historial(email);
        entrar(email);
        menu("Consumos");
        // Car park, blue-zone stay, the charge made during it, and the fine.
        assertEquals(4, lista(R.id.ListEstancias).getCount());
        // The expected text comes from the server's own amounts because the blue-zone and charge
        // prices depend on elapsed time. DecimalFormat follows the default locale, which here puts
        // a comma as the decimal separator, as in 9,50€.
        assertEquals(new DecimalFormat("#,##0.00").format(totalDelServidor(email)) + "€", texto(R.id.EstanciasTotalMes));

        pulsar(R.id.layoutEnviarEmail);
        pulsar(R.id.botonEnviar);
        // Index 1 skips the first e-mail this address received, so the tickets e-mail must be the
        // second one.
        String correo = servidor.getCorreos(email).get(1);
        // The e-mail itself is the failure message, so a failed assertion shows the whole text.
        // The car-park ticket must come first.
        assertTrue(correo, correo.startsWith("Tickets: Parking Parking Centre 1111BBB") && correo.contains("Zona azul Carrer de la Rosa 1111BBB")
                && correo.contains("Denuncia 10000001 1234BCD"));
        // Once the tickets are sent, the send button must be gone.
        assertNull(vista(R.id.botonEnviar));

        filtrar(cadena(R.string.sanciones));
        assertEquals(1, lista(R.id.ListEstancias).getCount());
        // With only the fine listed, the month total equals that fine's amount.
        assertEquals("9,50€", texto(R.id.EstanciasTotalMes));
        elegir(lista(R.id.ListEstancias), "1234BCD");
        assertEquals(cadena(R.string.ticketTitulo), texto(R.id.ticketTitulo));
        // trim() drops any whitespace around the total in the ticket layout.
        assertEquals("9,50 €", texto(R.id.TiquetTotalPagar).trim());
        // Turned, the phone rebuilds the program, which goes on from its home screen.
        controlador.recreate();
        // recreate() builds a new activity instance, so actividad must be fetched again or later
        // lookups would hit the destroyed one.
        actividad = controlador.get();
        asentar();
        assertTrue(pantalla() instanceof FragInicio);
        menu("Consumos");
        // The rebuilt screen starts without a filter, so fines are selected again before paging
        // months.
        filtrar(cadena(R.string.sanciones));

        String mesAnterior = texto(R.id.EstanciasMesAnterior);
        String mes = texto(R.id.EstanciasMesActual);
        pulsar(R.id.EstanciasMesAnterior);
        assertEquals(mesAnterior, texto(R.id.EstanciasMesActual));
        // The history was all recorded in this test, so the previous month is empty and totals
        // zero.
        assertEquals(0, lista(R.id.ListEstancias).getCount());
        assertEquals("0,00€", texto(R.id.EstanciasTotalMes));
        pulsar(R.id.EstanciasMesSiguiente);
        assertEquals(mes, texto(R.id.EstanciasMesActual));
        assertEquals(1, lista(R.id.ListEstancias).getCount());
        // The current month offers no next-month button.
        assertNull(vista(R.id.EstanciasMesSiguiente));
    }

    @Test
    public void unRangoSinTiquetsDaSuError() throws Exception {
        String email = "sinconsumos@correo.example";
        entrarValidado(email, "1111BBB");
        menu("Consumos");
        pulsar(R.id.layoutEnviarEmail);
        pulsar(R.id.botonEnviar);
        assertEquals(cadena(R.string.errorNingunTicket), texto(R.id.alert_text));
        // The check is on the text of every e-mail, so no tickets e-mail may have gone out at all.
        assertFalse(servidor.getCorreos(email).toString().contains("Tickets"));
    }

    /** This month, as the user's other phone, the car-park camera and the fines office record it. */
    private static void historial(String email) throws Exception {
        // The card is registered first, because the stays and the fine below are paid with it.
        servidor.registrarTarjeta(email);
        // The id is that of the account's first vehicle, the one created with plate 1111BBB.
        String coche = String.valueOf(post("/get_vehiculos", "email", email, "password", CLAVE)
                .getJSONArray("vehiculos").getJSONObject(0).getInt("id"));
        // The same vehicle becomes electric and the default, which the charge at station 2 needs.
        post("/set_vehiculo", "email", email, "password", CLAVE, "vehiculo_id", coche, "vehiculo_descripcion", "Mi coche",
                "vehiculo_matricula", "1111BBB", "vehiculo_defecto", "1", "vehiculo_electrico", "1");
        // A charge at the station in Carrer de la Rosa during a blue-zone stay there.
        post("/start_recharge", "email", email, "password", CLAVE, "idequip", "2", "id_coche", coche);
        post("/set_zona_azul_inicio_estacionamiento", "email", email, "password", CLAVE, "id_vehiculo", coche,
                "id_calle", "1", "electrico", "1", "id_estacion", "2");
        // The one-second pause makes the stay's exit time differ from its entry time.
        Thread.sleep(1000);
        post("/set_zona_azul_fin_estacionamiento", "email", email, "password", CLAVE);
        post("/set_multa", "email", email, "password", CLAVE, "codigo_ean", "10000001");
        // Parking access is enabled for the plate before the camera's entry at car park 101. The
        // exit then closes the stay.
        post("/set_vehicle_parking_enabled", "email", email, "password", CLAVE, "plate", "1111BBB", "enable", "true");
        servidor.entradaParking("1111BBB", 101);
        servidor.salidaParking("1111BBB");
    }

    /** What the server charged: car parks, blue-zone stays with their charges, and fines. */
    private static BigDecimal totalDelServidor(String email) throws Exception {
        JSONObject historial = post("/get_estancias", "email", email, "password", CLAVE);
        BigDecimal total = BigDecimal.ZERO;
        // Each pair names a list in the /get_estancias reply and the amount field summed from its
        // entries.
        String[][] importes = {{"estancias", "descuento"}, {"zona_azul_estancias", "total_euros"}, {"multas", "importe"}};
        for (String[] importe : importes) {
            JSONArray lista = historial.getJSONArray(importe[0]);
            for (int i = 0; i < lista.length(); i++) {
                // Building the BigDecimal from the string keeps exact cents, with no double
                // rounding.
                total = total.add(new BigDecimal(lista.getJSONObject(i).getString(importe[1])));
            }
        }
        return total;
    }

    private void filtrar(String filtro) {
        Spinner spinner = (Spinner) vista(R.id.Filtro);
        // The loop does not stop at a match: if several entries share the description, the last
        // one stays selected, and if none matches the selection is left unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ItemFiltro) spinner.getItemAtPosition(i)).getDescripcion().equals(filtro)) {
                spinner.setSelection(i);
                asentar();
            }
        }
    }
}
