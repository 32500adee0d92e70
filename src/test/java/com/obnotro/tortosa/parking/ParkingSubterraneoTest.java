/*
 * Tests underground car-park flows. entrarConQrs logs in and adds a card so the app receives its
 * entry QR codes. Push messages with comando 1 and 2 then stand for the car park's entry and exit,
 * and the resulting screen, the ticket and the app's local QR table are checked. leerQr reads the
 * first row of that table through DAO, so primerQr and qrEnUso look at the same code. The last
 * test enters by plate camera instead and follows the home counter to the stay list and the map
 * intent.
 */
package com.obnotro.tortosa.parking;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.parking.estancia.FragResume;
import com.obnotro.tortosa.fragments.parking.fin_estancia.FragEnd;
import com.obnotro.tortosa.fragments.parking.fin_estancia.FragEndQR;
import com.obnotro.tortosa.fragments.parking_subterraneo.FragEstanciasSubterraneas;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Underground car parks: entry and exit by push with the stored QR codes, the exit QR, stays by plate. */
public class ParkingSubterraneoTest extends AppTestBase {

    /**
     * This is the date format of the push messages' fecha_hora, entrada and salida fields.
     */
    private static final String FORMATO_FECHA = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void laEntradaPorPushMuestraLaEstancia() throws Exception {
        String qr = entrarConQrs("qr-entrada@example.com");
        // The entry is set five minutes back, so the elapsed time must read 00:05:ss.
        Date entrada = new Date(System.currentTimeMillis() - 5 * 60000);

        push("comando", "1", "id_qr", qr, "fecha_hora", fecha(entrada), "parking", "Parking Centre", "id_parking", "101");

        assertTrue(pantalla() instanceof FragResume);
        assertTrue(qrEnUso());
        assertEquals("Parking Centre", texto(R.id.EstanciaParkingDescripcion));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(entrada) + " h", texto(R.id.txtHoraInicio));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(entrada), texto(R.id.txtFechaInicio));
        // esperar polls because the elapsed-time field is refreshed over time. The prefix holds
        // from five up to six minutes.
        esperar("el tiempo transcurrido", () -> texto(R.id.txtTiempo).startsWith("00:05:"));
    }

    @Test
    public void unPushConOtroQrSeIgnora() throws Exception {
        entrarConQrs("qr-otro@example.com");

        // A code that is not among the stored ones must leave both the screen and the table
        // untouched.
        push("comando", "1", "id_qr", "99999999", "fecha_hora", fecha(new Date()), "parking", "Parking Centre", "id_parking", "101");

        assertFalse(pantalla() instanceof FragResume);
        assertFalse(qrEnUso());
    }

    @Test
    public void finalizarMuestraElQrDeSalida() throws Exception {
        String qr = entrarConQrs("qr-salida@example.com");
        push("comando", "1", "id_qr", qr, "fecha_hora", fecha(new Date()), "parking", "Parking Centre", "id_parking", "101");

        pulsar(R.id.layFinalizarEstancia);

        assertTrue(pantalla() instanceof FragEndQR);
        Bitmap imagen = ((BitmapDrawable) ((ImageView) vista(R.id.qrCode)).getDrawable()).getBitmap();
        int[] puntos = new int[imagen.getWidth() * imagen.getHeight()];
        imagen.getPixels(puntos, 0, imagen.getWidth(), 0, 0, imagen.getWidth(), imagen.getHeight());
        // ZXing reads the displayed bitmap back to text, so the check covers the real image. For a
        // code 12345678 the expected text is 003000800010001 followed by 12345678 and then 01.
        String leido = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(imagen.getWidth(), imagen.getHeight(), puntos)))).getText();
        // Spain "003", the code's length, "0001", "0001", the code, then "0" and "1" for the exit.
        assertEquals("003" + String.format("%04d", qr.length()) + "00010001" + qr + "01", leido);
        assertTrue(texto(R.id.txtTiempoTranscurrido).startsWith("Tiempo transcurrido: "));
    }

    @Test
    public void laSalidaPorPushMuestraElTiquet() throws Exception {
        String qr = entrarConQrs("qr-tiquet@example.com");
        // Fixed times make the ticket predictable: entry at 10:00:00, exit at 10:15:00, so
        // 00:15:00 and 0.45 shown as 0,45 €.
        push("comando", "1", "id_qr", qr, "fecha_hora", "2025-03-04 10:00:00", "parking", "Parking Centre", "id_parking", "101");

        push("comando", "2", "id_qr", qr, "entrada", "2025-03-04 10:00:00", "salida", "2025-03-04 10:15:00", "precio", "0.45");

        assertTrue(pantalla() instanceof FragEnd);
        // After the exit, the first stored code must no longer be the one just used.
        assertFalse(primerQr().equals(qr));
        assertEquals("Parking Centre", texto(R.id.TiquetParkingDescripcion));
        assertEquals("10:00:00 h", texto(R.id.TiquetEntrada));
        assertEquals("00:15:00 h", texto(R.id.TiquetTiempo));
        assertEquals("0,45 \u20ac", texto(R.id.TiquetTotalPagar));
    }

    @Test
    public void laSalidaConLaAppEnSegundoPlanSeMuestraAlVolver() throws Exception {
        String qr = entrarConQrs("qr-fondo@example.com");
        push("comando", "1", "id_qr", qr, "fecha_hora", "2025-03-04 10:00:00", "parking", "Parking Centre", "id_parking", "101");
        // The activity is paused, stopped and its state saved, as when the app goes to the
        // background, before the exit push arrives.
        controlador.pause().stop().saveInstanceState(new Bundle());

        push("comando", "2", "id_qr", qr, "entrada", "2025-03-04 10:00:00", "salida", "2025-03-04 10:15:00", "precio", "0.45");
        // The app comes back to the foreground, and the ticket must be shown then.
        controlador.restart().resume();
        asentar();

        assertTrue(pantalla() instanceof FragEnd);
        assertEquals("0,45 \u20ac", texto(R.id.TiquetTotalPagar));
    }

    @Test
    public void lasEstanciasPorMatriculaLlevanAlCoche() throws Exception {
        entrarValidado("matricula@example.com", "2222CCC");
        // Parking access is enabled for the plate with the logged-in token, so the camera entry at
        // car park 101 succeeds.
        post("/set_vehicle_parking_enabled", "token", app.getLoginTokenUsuario(), "plate", "2222CCC", "enable", "true");
        assertTrue(servidor.entradaParking("2222CCC", 101));
        posicion(40.8124, 0.5219);

        // Back on the home screen after Mi perfil, the counter shows the car's stay.
        menu("Mi perfil");
        // Popping the back stack leaves Mi perfil for the home screen, whose counter is then read.
        actividad.getFragmentManager().popBackStack();
        asentar();
        assertTrue(pantalla() instanceof FragInicio);
        assertEquals("1", texto(R.id.counter));

        pulsar(R.id.imgNotificacionMatriculaEstacionamientoActivo);
        assertTrue(pantalla() instanceof FragEstanciasSubterraneas);
        assertEquals("2222CCC", texto(R.id.txtMatricula));
        assertEquals("Parking Centre", texto(R.id.txtParkingDescripcion));
        assertEquals(new SimpleDateFormat("dd-MM-yy").format(new Date()), texto(R.id.txtFecha));

        pulsar(R.id.botonMiCoche);
        Intent mapa = shadowOf(actividad).getNextStartedActivity();
        // The navigation target is the car park's coordinates, not the phone position set above.
        assertEquals("google.navigation:q=40.8131,0.5225", mapa.getDataString());
        assertEquals("com.google.android.apps.maps", mapa.getPackage());
    }

    /**
     * Logs in and adds a card: Mi perfil, Tarjetas, the payment page, the gateway registers the card
     * and returns to its result page; the QR codes come then. Answers the first stored code.
     */
    private String entrarConQrs(String email) throws Exception {
        entrarValidado(email, "1111BBB");
        menu("Mi perfil");
        elegir(lista(R.id.ListMiPerfil), cadena(R.string.tarjetasDeCredito));
        pulsar(R.id.NuevaTarjeta);
        servidor.registrarTarjeta(email);
        paginaDeVuelta();
        // The app must hold its full buffer of codes before any test uses one.
        assertEquals(app.getBufferQr(), qrs());
        return primerQr();
    }

    private String primerQr() {
        return leerQr("qr_id");
    }

    private boolean qrEnUso() {
        return "1".equals(leerQr("entrada"));
    }

    private String leerQr(String columna) {
        DAO dao = new DAO(app);
        dao.openDB();
        Cursor fila = dao.Qr().getQr();
        // With an empty table this gives "", so primerQr is empty and qrEnUso is false.
        String valor = fila.moveToNext() ? fila.getString(fila.getColumnIndex(columna)) : "";
        // The cursor and the database are closed on every read, so each call opens its own
        // connection.
        fila.close();
        dao.closeDB();
        return valor;
    }

    private static String fecha(Date fecha) {
        return new SimpleDateFormat(FORMATO_FECHA).format(fecha);
    }
}
