/*
 * Tests of the blue-zone flow from the home screen. The reverse geocoder is replaced by
 * GeocoderDeLaPrueba, so each test chooses the street it reports. preparar creates the account,
 * registers a card if asked, clears the geocoded street and turns on the network location provider
 * before logging in. Stays started by hand use a location far from every street, a street picked
 * in the spinner and the confirmation. Scanner answers and notification intents reach the activity
 * between pause and resume, and the checks compare screens, the tray and the server's view of the
 * active stay.
 */
package com.obnotro.tortosa.zonaazul;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.menu.menu_tarjeta.FragMenuTarjeta;
import com.obnotro.tortosa.fragments.promocion.FragPromocion;
import com.obnotro.tortosa.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.obnotro.tortosa.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.obnotro.tortosa.fragments.zona_azul.inicio_estancia.FragZonaAzulConfirmacion;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Calle.ItemCalle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blue zone: a stay started by location or by hand, seen, ended, its ticket, promotions, the
 * car's position and the ongoing notification, each from the program's start.
 */
@Config(shadows = ZonaAzulTest.GeocoderDeLaPrueba.class)
public class ZonaAzulTest extends AppTestBase {

    /** The phone's reverse geocoder: the street that the test names, or none. */
    @Implements(Geocoder.class)
    public static class GeocoderDeLaPrueba {
        /**
         * The street returned for any coordinates; null makes the lookup return an empty list. It
         * is static, so preparar resets it before each login.
         */
        static String calle;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present on the test device.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            Address direccion = new Address(Locale.getDefault());
            direccion.setThoroughfare(calle);
            // An Address with only the thoroughfare set, or no result at all when no street is
            // named.
            return calle == null ? Collections.<Address>emptyList() : Collections.singletonList(direccion);
        }
    }

    /** An account with its first vehicle, a card if asked, the location on, logged in. */
    private void preparar(String email, String matricula, boolean tarjeta) throws Exception {
        crearUsuario(email, matricula);
        if (tarjeta) {
            servidor.registrarTarjeta(email);
        }
        GeocoderDeLaPrueba.calle = null;
        // Turns on the network provider so the app can ask for a location; the fix itself comes
        // from posicion.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        entrar(email);
    }

    private Spinner calles() {
        return (Spinner) vista(R.id.ZonaAzulConfirmacionCalles);
    }

    private void elegirCalle(String descripcion) {
        // Selects the row whose description matches. If several rows match, the last one wins.
        for (int i = 0; i < calles().getCount(); i++) {
            if (((ItemCalle) calles().getItemAtPosition(i)).getDescripcion().equals(descripcion)) {
                calles().setSelection(i);
            }
        }
        asentar();
    }

    /** Located far from every blue-zone street: no street is found, and the stay goes by hand. */
    private void abrirConfirmacionPorMano(String email, String matricula) throws Exception {
        preparar(email, matricula, true);
        // A point far from every blue-zone street, so no street is detected and the start asks for
        // one by hand.
        posicion(40.90, 0.60);
        iniciarConAviso(R.string.textoNingunaCalleDetectada);
        esperar("la confirmación", () -> pantalla() instanceof FragZonaAzulConfirmacion);
    }

    private void estanciaPorMano(String email, String matricula, String calle) throws Exception {
        abrirConfirmacionPorMano(email, matricula);
        elegirCalle(calle);
        confirmar();
    }

    /** "Iniciar estancia" is answered with this message, whose OK the user taps. */
    private void iniciarConAviso(int mensaje) {
        pulsar(R.id.ZonaAzulIniciarEstanciaBig);
        assertEquals(cadena(mensaje), texto(R.id.alert_text));
        pulsar(R.id.dialogButtonOK);
    }

    /** The confirmation's "Iniciar": the stay starts and shows. */
    private void confirmar() {
        pulsar(R.id.ZonaAzulConfirmacionIniciar);
        // The stay screen shows up only after the start has completed, so the test waits for it.
        esperar("la estancia", () -> pantalla() instanceof FragZonaAzulResume);
    }

    private boolean estanciaEnServidor() throws Exception {
        // retCode 0 from /get_estacionamiento_activo means the server holds an active stay for
        // this token.
        return post("/get_estacionamiento_activo", "token", app.getLoginTokenUsuario()).getInt("retCode") == 0;
    }

    /**
     * "Consultar promoción" starts the scanner app, which answers with the code it read; the
     * activity is paused meanwhile.
     */
    private void escanearPromocion(String codigo) {
        pulsar(R.id.buttonConsultarPromocion);
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(actividad).getNextStartedActivity().getAction());
        Intent respuesta = new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // The scan result is delivered while the activity is paused, as when the scanner app
        // returns, and then the activity resumes.
        controlador.pause();
        actividad.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, respuesta);
        controlador.resume();
        asentar();
    }

    /** An intent for the running activity (single top), as Android delivers it. */
    private void entregar(Intent intent) {
        controlador.pause();
        // Being single top, the running activity gets the intent through onNewIntent between pause
        // and resume.
        controlador.newIntent(intent);
        controlador.resume();
        asentar();
    }

    @Test
    public void iniciarEstanciaPorLocalizacion() throws Exception {
        preparar("gps@tortosa.example", "1111BBB", true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off first, to check that the app leaves it off after locating.
        wifi.setWifiEnabled(false);
        // At Carrer de la Rosa; the geocoder names Passeig de Ribera, 162 m away.
        GeocoderDeLaPrueba.calle = "Passeig de Ribera";
        posicion(40.8124, 0.5219);

        pulsar(R.id.ZonaAzulIniciarEstanciaBig);
        esperar("la confirmación", () -> pantalla() instanceof FragZonaAzulConfirmacion);
        // Near Carrer de la Rosa two streets are offered, and the one the geocoder named is the
        // one selected.
        assertEquals(2, calles().getCount());
        assertEquals("Passeig de Ribera", ((ItemCalle) calles().getSelectedItem()).getDescripcion());
        assertEquals("0,90 €/hora", texto(R.id.ZonaAzulConfirmacionPrecioHora));
        assertFalse("el Wi-Fi vuelve a estar apagado", wifi.isWifiEnabled());

        confirmar();
        assertEquals("Tortosa / Passeig de Ribera", texto(R.id.EstanciaParkingDescripcion));
        assertEquals("1111BBB", texto(R.id.txtMatricula));
        // The only notification is the ongoing one for the stay.
        assertEquals(1, bandeja().size());
        assertTrue(estanciaEnServidor());
    }

    @Test
    public void sinTarjetaLlevaALaPantallaDeTarjeta() throws Exception {
        preparar("sintarjeta@tortosa.example", "1112BBB", false);

        iniciarConAviso(R.string.textoTarjetaNoValida);
        assertTrue(pantalla() instanceof FragMenuTarjeta);
    }

    @Test
    public void unaTarjetaDadaDeBajaEnLaWebLoDiceYDejaVolverAEmpezar() throws Exception {
        preparar("baja@tortosa.example", "1113BBB", true);
        post("/del_tarjetas", "email", "baja@tortosa.example", "password", CLAVE);
        posicion(40.8124, 0.5219);

        pulsar(R.id.ZonaAzulIniciarEstanciaBig);
        // A card removed on the server is reported in a toast. The start button stays clickable,
        // and no stay is created.
        assertEquals(cadena(R.string.textoTarjetaNoValida), ShadowToast.getTextOfLatestToast());
        assertTrue(vista(R.id.ZonaAzulIniciarEstanciaBig).isClickable());
        assertFalse(estanciaEnServidor());
    }

    @Test
    public void iniciarEstanciaPorManoSinCalleCercana() throws Exception {
        abrirConfirmacionPorMano("mano@tortosa.example", "2221BBB");
        // The city's five streets after the "pick a street" row, which is shown first.
        assertEquals(6, calles().getCount());
        // Id 0 is the first row, the one that asks the user to pick a street.
        assertEquals(0, ((ItemCalle) calles().getSelectedItem()).getId());

        elegirCalle("Avinguda de la Generalitat");
        // The price changes with the street: Avinguda de la Generalitat costs 0,60 €/hora against
        // 0,90 for Passeig de Ribera.
        assertEquals("0,60 €/hora", texto(R.id.ZonaAzulConfirmacionPrecioHora));
        confirmar();
        assertEquals("Tortosa / Avinguda de la Generalitat", texto(R.id.EstanciaParkingDescripcion));
        assertTrue(estanciaEnServidor());
    }

    @Test
    public void sinUbicacionYSinCalleElegidaNoSeInicia() throws Exception {
        preparar("sincalle@tortosa.example", "2222BBB", true);

        // No fix arrives: the location step times out and offers the stay by hand.
        iniciarConAviso(R.string.errorGPStext);
        esperar("la confirmación", () -> pantalla() instanceof FragZonaAzulConfirmacion);
        pulsar(R.id.ZonaAzulConfirmacionIniciar);
        // Starting while that first row is still selected only shows this alert, and no stay
        // reaches the server.
        assertEquals("Por favor, seleccione una calle.", texto(R.id.alert_text));
        assertFalse(estanciaEnServidor());
    }

    @Test
    public void verLaEstanciaYFinalizarla() throws Exception {
        estanciaPorMano("ver@tortosa.example", "3331BBB", "Carrer de la Rosa");
        assertEquals("Tortosa / Carrer de la Rosa", texto(R.id.EstanciaParkingDescripcion));
        assertEquals("3331BBB", texto(R.id.txtMatricula));
        // The elapsed time starts at 00:00 and only the seconds have moved.
        assertTrue(texto(R.id.txtTiempo).matches("00:00:\\d\\d h"));
        // The limit: the entry plus the zone's 120 minutes.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss");
        // The date and time are shown in separate fields, so they are joined without " h" and
        // parsed to get the entry.
        Date entrada = formato.parse(texto(R.id.txtFechaInicio) + texto(R.id.txtHoraInicio).replace(" h", ""));
        // The limit uses two spaces between date and time plus " h"; for example, an entry at
        // 10:00 gives 12:00.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy  HH:mm").format(new Date(entrada.getTime() + 120 * 60000L)) + " h",
                texto(R.id.txtTiempoMax));

        Thread.sleep(1000); // a second of parking: one started minute
        pulsar(R.id.layFinalizarEstancia);
        assertEquals(cadena(R.string.estanciaConfirmarStopEstancia), texto(R.id.alert_text));
        pulsar(R.id.dialogButtonSI);
        esperar("el tiquet", () -> pantalla() instanceof FragZonaAzulEnd);
        // One started minute at 0.90 EUR/h, as the server priced it.
        assertEquals(" 0,02 €", texto(R.id.TiquetTotalPagar));
        assertEquals("Carrer de la Rosa", texto(R.id.TiquetParkingDescripcion));
        assertEquals("3331BBB", texto(R.id.TiquetMatricula));
        // Ending the stay removes its ongoing notification.
        assertEquals(0, bandeja().size());
        assertFalse(estanciaEnServidor());

        pulsar(R.id.TiquetCerrar);
        // Closing the ticket finishes the activity.
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void finalizarUnaEstanciaQueYaTerminoVuelveAlInicio() throws Exception {
        estanciaPorMano("vigilante@tortosa.example", "3332BBB", "Carrer de la Rosa");
        // The server ends the stay first, so the app's own end request finds nothing, and the app
        // returns home with the start button showing Iniciar again.
        servidor.finalizarEstanciaZonaAzul("vigilante@tortosa.example");

        pulsar(R.id.layFinalizarEstancia);
        pulsar(R.id.dialogButtonSI);
        esperar("el inicio", () -> pantalla() instanceof FragInicio);
        assertEquals(cadena(R.string.iniciarEstancia), texto(R.id.tvBotonEstanciaBig));
    }

    @Test
    public void tiquetPorCorreoYSusPromociones() throws Exception {
        estanciaPorMano("tiquet@tortosa.example", "4441BBB", "Carrer de la Rosa");
        // Scanned during the stay, PROMO-2-A is applied later on the ticket as a discount.
        escanearPromocion("PROMO-2-A");
        esperar("la promoción", () -> pantalla() instanceof FragPromocion);
        pulsar(R.id.closeButton);
        // With a stay active, the big home button leads back to the stay screen, where the stay
        // can be ended.
        pulsar(R.id.ZonaAzulIniciarEstanciaBig);
        Thread.sleep(1000);
        pulsar(R.id.layFinalizarEstancia);
        pulsar(R.id.dialogButtonSI);
        esperar("el tiquet", () -> pantalla() instanceof FragZonaAzulEnd);
        // An hour free at 0.90 EUR/h covers the 0.02 EUR of the stay.
        assertEquals(" 0,02 €", texto(R.id.TiquetParkingEstanciaPrecio));
        assertEquals("-0,90€", texto(R.id.TiquetParkingPromocionPrecio));
        // The 0,90 discount is larger than the 0,02 stay, and the total comes out as 0,00 rather
        // than negative.
        assertEquals(" 0,00 €", texto(R.id.TiquetTotalPagar));

        pulsar(R.id.tvVerPromos);
        assertTrue(textos().contains("Llibreria La Rosa"));
        pulsar(R.id.dialogButtonOK);

        pulsar(R.id.TiquetEnviarPorCorreo);
        pulsar(R.id.dialogButtonSI);
        esperar("el inicio", () -> pantalla() instanceof FragInicio);
        List<String> correos = servidor.getCorreos("tiquet@tortosa.example");
        // The newest mail for the account is the ticket.
        assertTrue(correos.get(correos.size() - 1).startsWith("Ticket: "));
    }

    @Test
    public void promocionDeUnComercio() throws Exception {
        estanciaPorMano("promo@tortosa.example", "5551BBB", "Passeig de Ribera");

        escanearPromocion("PROMO-1-A");
        esperar("la promoción", () -> pantalla() instanceof FragPromocion);
        assertEquals("Farmacia Central", texto(R.id.promotionShop));
        assertEquals("30 minutos gratis", texto(R.id.promotionTitle));
    }

    @Test
    public void promocionYaUsada() throws Exception {
        estanciaPorMano("gastada@tortosa.example", "5552BBB", "Passeig de Ribera");
        escanearPromocion("PROMO-1-B");
        esperar("la promoción", () -> pantalla() instanceof FragPromocion);
        pulsar(R.id.closeButton);

        // Again, from the home screen's button.
        escanearPromocion("PROMO-1-B");
        assertEquals(cadena(R.string.errorPromocionGastada), texto(R.id.alert_text));
    }

    @Test
    public void dondeEstaMiCoche() throws Exception {
        estanciaPorMano("coche@tortosa.example", "6661BBB", "Avinguda de la Generalitat");

        pulsar(R.id.botonMiCoche);
        Intent navegacion = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegacion.getAction());
        // Navigation goes to the coordinates of the chosen street, in the maps app.
        assertEquals("google.navigation:q=40.8092,0.5185", navegacion.getDataString());
        assertEquals("com.google.android.apps.maps", navegacion.getPackage());
    }

    @Test
    public void dondeEstaMiCocheSinEstancia() throws Exception {
        preparar("sincoche@tortosa.example", "6662BBB", true);

        menu("Dónde está mi coche");
        // With no stay, the menu entry only shows the no-stay error.
        assertEquals(cadena(R.string.errorEstanciaInexistente), texto(R.id.alert_text));
    }

    @Test
    public void laNotificacionAbreLaEstanciaYSuFinal() throws Exception {
        estanciaPorMano("aviso@tortosa.example", "7771BBB", "Carrer de la Rosa");
        Notification aviso = bandeja().getAllNotifications().get(0);
        // The stay notification is ongoing, and its big view, inflated here, shows the plate and
        // the street.
        assertTrue((aviso.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View grande = aviso.bigContentView.apply(app, null);
        assertEquals("7771BBB", ((TextView) grande.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Carrer de la Rosa", ((TextView) grande.findViewById(R.id.textView3)).getText().toString());

        // Its body, tapped once the program is closed, starts it on the stay.
        controlador.pause().stop().destroy();
        // The activity is built anew from the notification's content intent, as when a tap starts
        // the program from closed.
        controlador = Robolectric.buildActivity(ActMainFrag.class, shadowOf(aviso.contentIntent).getSavedIntent()).setup();
        actividad = controlador.get();
        esperar("la estancia", () -> pantalla() instanceof FragZonaAzulResume);
        // Opened from the body, the stay screen does not ask to end the stay.
        assertFalse(textos().contains(cadena(R.string.estanciaConfirmarStopEstancia)));

        // Back home, a pause (another app in front) leaves the program there.
        actividad.getFragmentManager().popBackStack();
        asentar();
        // A pause and resume on the home screen must not jump back to the stay.
        controlador.pause().resume();
        asentar();
        assertTrue(pantalla() instanceof FragInicio);

        // Its button, on the running program.
        grande.findViewById(R.id.notButton).performClick();
        // The button's intent goes to the running activity and opens the stay together with the
        // end confirmation.
        entregar(shadowOf(app).getNextStartedActivity());
        esperar("la confirmación del final", () -> textos().contains(cadena(R.string.estanciaConfirmarStopEstancia)));
        assertTrue(pantalla() instanceof FragZonaAzulResume);
    }
}
