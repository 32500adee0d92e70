/*
 * Tests electric charging from the home screen against the test server. recargar builds an account
 * with an electric default vehicle and a card, logs in and hands the app a scanned station code
 * through escanearEstacion. The tests then compare the state screen and the ticket with what the
 * server reports through estadoEstacion and /get_zona_azul_estacionamiento. Station 2 is tied to a
 * blue-zone street, so charging there also opens a stay, while station 1 is not. Tests that leave
 * a station busy free it in a finally block.
 */
package com.obnotro.tortosa.recarga;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.carga_electrica.FragEstadoRecarga;
import com.obnotro.tortosa.fragments.carga_electrica.FragSeleccionarEstacionCarga;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import parkingserver.ParkingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Electric charging from the home screen: the station's QR code read by the scanner app starts a
 * charge, its state screen follows it, and ending it gives the charge ticket.
 */
public class RecargaTest extends AppTestBase {

    /**
     * Every account in these tests gets this plate as its electric default vehicle.
     */
    private static final String ELECTRICO = "2222EEE";

    @Test
    public void unaRecargaEnZonaAzulAbreYCierraTambienUnaEstancia() throws Exception {
        String email = "recarga.zona@tortosa.example";
        recargar(email, 2);

        assertEquals("Punt de recarrega Carrer de la Rosa", texto(R.id.lugarRecarga));
        assertEquals(ELECTRICO, texto(R.id.txtMatricula));
        // The server must report station 2 as charging (1).
        assertEquals(1, estadoEstacion(email, 2));
        JSONObject estancia = post("/get_zona_azul_estacionamiento", "email", email, "password", CLAVE)
                .getJSONObject("estacionamiento");
        assertEquals("1", estancia.getString("electrico"));
        // The blue-zone stay opened with the charge must carry the station's id and street.
        assertEquals(2, estancia.getInt("id_estacion"));
        assertEquals("Carrer de la Rosa", estancia.getString("calle_descripcion"));

        // Ending it ends the stay, then the charge, and gives the ticket.
        pulsar(R.id.layFinalizarRecarga);
        // The confirmation dialog's yes button ends the charge.
        pulsar(R.id.dialogButtonSI);
        // esperar waits because the ticket appears only after the server calls that end the stay
        // and the charge.
        esperar("el tiquet de la recarga", () -> pantalla() instanceof FragZonaAzulEnd);
        // The consumed energy must show two decimals with a dot, such as 0.05.
        assertTrue(texto(R.id.TiquetConsumoElectrico).matches("\\d+\\.\\d\\d"));
        assertEquals(0, estadoEstacion(email, 2));
        // With no active stay, the reply has no estacionamiento object.
        assertFalse(post("/get_zona_azul_estacionamiento", "email", email, "password", CLAVE).has("estacionamiento"));
    }

    @Test
    public void laRecargaSeSigueYAlFinalizarlaDaSuTiquet() throws Exception {
        String email = "recarga.fin@tortosa.example";
        recargar(email, 1);
        // Some time passes before the state screen's figures are read.
        pasar(1500);

        assertEquals("Punt de recarrega Passeig de Ribera", texto(R.id.lugarRecarga));
        assertEquals(ELECTRICO, texto(R.id.txtMatricula));
        assertTrue(texto(R.id.txtHoraInicio).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The battery state is shown in Catalan, as the station reports it.
        assertEquals("BATERIA CARREGANT", texto(R.id.txtEstadoBateria));
        assertTrue(texto(R.id.txtConsumo).matches("\\d+\\.\\d\\dkW consumidos"));
        assertTrue(texto(R.id.txtTiempo).matches("\\d\\d:\\d\\d:\\d\\d h"));

        pulsar(R.id.layFinalizarRecarga);
        pulsar(R.id.dialogButtonSI);
        esperar("el tiquet de la recarga", () -> pantalla() instanceof FragZonaAzulEnd);

        assertEquals("Punt de recarrega Passeig de Ribera", texto(R.id.TiquetParkingDescripcion));
        assertEquals(ELECTRICO, texto(R.id.TiquetMatricula));
        assertTrue(texto(R.id.TiquetConsumoElectrico).matches("\\d+\\.\\d\\d"));
        assertTrue(texto(R.id.TiquetTiempoRecarga).matches("\\d+"));
        // Ending the charge must leave station 1 free (0) for the next test.
        assertEquals(0, estadoEstacion(email, 1));
        assertEquals(0, bandeja().size());

        // The charge is over: the home screen offers a new one.
        pulsar(R.id.imgBack);
        assertTrue(pantalla() instanceof FragInicio);
        assertNotNull(vista(R.id.IniciarRecarga));
    }

    @Test
    public void unUsuarioBloqueadoQueAcabaLaRecargaVeSuErrorYNadaMas() throws Exception {
        String email = "recarga.bloqueo@tortosa.example";
        recargar(email, 2);
        // The account is blocked only after the charge has started, so the blocked-user error
        // comes at its end.
        servidor.bloquearUsuario(email);
        try {
            pulsar(R.id.layFinalizarRecarga);
            pulsar(R.id.dialogButtonSI);
            assertEquals(cadena(R.string.errorUsuarioBloqueado), texto(R.id.alert_text));
            pulsar(R.id.dialogButtonOK);
            // After OK, no "finishing stay" text may remain on screen.
            assertFalse(textos().contains(cadena(R.string.finalizandoEstancia)));
        } finally {
            // The station is free again for the other tests of the class.
            servidor.finalizarEstanciaZonaAzul(email);
        }
    }

    @Test
    public void unaEstacionOcupadaNoDejaRecargar() throws Exception {
        String otro = "recarga.otro@tortosa.example";
        usuarioElectrico(otro);
        // The other account logs in directly with the server to get a token for its own calls.
        String token = post("/login", "email", otro, "password", CLAVE).getString("token");
        JSONArray vehiculos = post("/get_vehiculos", "token", token).getJSONArray("vehiculos");
        // Index 1 is the electric vehicle that usuarioElectrico adds after the account's first
        // vehicle, so this charge takes station 1.
        post("/start_recharge", "token", token, "idequip", "1",
                "id_coche", String.valueOf(vehiculos.getJSONObject(1).getInt("id")));
        String email = "recarga.ocupada@tortosa.example";
        usuarioElectrico(email);
        entrar(email);

        try {
            escanearEstacion(1);

            assertEquals(cadena(R.string.errorChargeImposible), texto(R.id.alert_text));
            pulsar(R.id.dialogButtonOK);
            assertTrue(pantalla() instanceof FragSeleccionarEstacionCarga);
            // The failed attempt must leave the other account's charge running.
            assertEquals(1, estadoEstacion(email, 1));
        } finally {
            // The station is free again for the other tests of the class.
            post("/end_recharge", "token", token, "idequip", "1");
        }
    }

    @Test
    public void unaRecargaSinTarjetaNoDesviaLaEstanciaPosterior() throws Exception {
        String email = "recarga.sintarjeta@tortosa.example";
        crearUsuario(email, "1111AAA");
        // No card is registered for this account, unlike usuarioElectrico, so starting a charge
        // must stop at the card message.
        post("/set_vehiculo", "email", email, "password", CLAVE, "vehiculo_id", "0", "vehiculo_descripcion", "Electrico",
                "vehiculo_matricula", ELECTRICO, "vehiculo_defecto", "1", "vehiculo_electrico", "1");
        entrar(email);

        // Without a card the charge stops at its message, whose OK leads to the card page.
        pulsar(R.id.IniciarRecarga);
        assertEquals(cadena(R.string.textoTarjetaNoValida), texto(R.id.alert_text));
        pulsar(R.id.dialogButtonOK);
        pulsar(R.id.NuevaTarjeta);
        servidor.registrarTarjeta(email);
        paginaDeVuelta();
        // Leaving the card page goes back to the home screen.
        actividad.getFragmentManager().popBackStack();
        asentar();
        assertTrue(pantalla() instanceof FragInicio);

        pulsar(R.id.ZonaAzulIniciarEstancia);
        // A blue-zone stay started after the card is added must not lead to the charging-station
        // selection left over from the failed charge.
        assertFalse(pantalla() instanceof FragSeleccionarEstacionCarga);
    }

    /** 0 free, 1 charging, as the server tells the user. */
    private static int estadoEstacion(String email, int idEstacion) throws Exception {
        // Only the id_estat field of the stationState object is read.
        return post("/get_station_state", "email", email, "password", CLAVE, "idequip", String.valueOf(idEstacion))
                .getJSONObject("stationState").getInt("id_estat");
    }

    /** An account whose default vehicle is electric (added as from another device), with a card. */
    private static void usuarioElectrico(String email) throws Exception {
        // The account is created with plate 1111AAA. The electric vehicle then joins it as a
        // second vehicle, vehiculo_id 0, and becomes the default.
        crearUsuario(email, "1111AAA");
        post("/set_vehiculo", "email", email, "password", CLAVE, "vehiculo_id", "0", "vehiculo_descripcion", "Electrico",
                "vehiculo_matricula", ELECTRICO, "vehiculo_defecto", "1", "vehiculo_electrico", "1");
        servidor.registrarTarjeta(email);
    }

    /** The account logs in and starts a charge at this station; its state screen follows. */
    private void recargar(String email, int idEstacion) throws Exception {
        usuarioElectrico(email);
        entrar(email);
        escanearEstacion(idEstacion);
        esperar("el estado de la recarga", () -> pantalla() instanceof FragEstadoRecarga);
    }

    /** Home "Iniciar recarga", then the station's QR code as the scanner app returns it. */
    private void escanearEstacion(int idEstacion) {
        pulsar(R.id.IniciarRecarga);
        esperar("la seleccion de estacion", () -> pantalla() instanceof FragSeleccionarEstacionCarga);
        pulsar(R.id.EscanearCodigoQr);
        // The button must ask for the ZXing scanner app's SCAN action.
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(actividad).getNextStartedActivity().getAction());
        // The scanner's answer is delivered straight to onActivityResult, with IntentIntegrator's
        // request code and the station's code as SCAN_RESULT.
        actividad.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", ParkingServer.PREFIJO_QR_ESTACION + idEstacion)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        asentar();
    }
}
