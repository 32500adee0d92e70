/*
 * Tests of the credit-card screen reached through Mi perfil. Adding a card opens the payment
 * gateway page in a WebView. The test registers the card on the server itself and then brings the
 * page back to the app. After that, the card screen shows an expiry three years ahead, the app
 * marks the card active and holds as many QR codes as its buffer, and deleting the card clears
 * both. If no card was registered, the return shows the not-valid error, and its OK loads the
 * gateway again with a new WebViewClient.
 */
package com.obnotro.tortosa.menu;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.menu.menu_tarjeta.FragMenuTarjeta;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mi perfil, Tarjetas: the card's state, the payment gateway page that adds one, and its deletion. */
public class TarjetaTest extends AppTestBase {

    @Test
    public void laTarjetaSeAnadeEnLaPasarelaYSeBorra() throws Exception {
        String email = "tarjeta@correo.example";
        entrarValidado(email, "1111BBB");
        menu("Mi perfil");
        elegir(lista(R.id.ListMiPerfil), cadena(R.string.tarjetasDeCredito));
        assertEquals(cadena(R.string.introducirNuevaTarjeta), texto(R.id.NuevaTarjetaText));

        pulsar(R.id.NuevaTarjeta);
        // The user pays on the bank's page, which registers the card and comes back.
        servidor.registrarTarjeta(email);
        paginaDeVuelta();
        assertTrue(pantalla() instanceof FragMenuTarjeta);
        Calendar caducidad = Calendar.getInstance();
        caducidad.add(Calendar.YEAR, 3);
        // The expected expiry is built from today plus three years in MM/yyyy, so the check holds
        // whatever day the test runs.
        assertEquals(new SimpleDateFormat("MM/yyyy").format(caducidad.getTime()), texto(R.id.CaducidadTarjeta));
        assertTrue(app.getTarjetaActiva());
        // With an active card, the number of stored QR codes equals the app's QR buffer size.
        assertEquals(app.getBufferQr(), qrs());

        pulsar(R.id.EliminarTarjeta);
        pulsar(R.id.dialogButtonSI);
        assertEquals(cadena(R.string.introducirNuevaTarjeta), texto(R.id.NuevaTarjetaText));
        assertFalse(app.getTarjetaActiva());
        // Deleting the card also leaves no stored QR code.
        assertEquals(0, qrs());
    }

    @Test
    public void unaTarjetaNoAceptadaDaSuErrorYVuelveALaPasarela() throws Exception {
        entrarValidado("sintarjeta@correo.example", "1111BBB");
        menu("Mi perfil");
        elegir(lista(R.id.ListMiPerfil), cadena(R.string.tarjetasDeCredito));
        pulsar(R.id.NuevaTarjeta);
        // The gateway's client is kept so it can be compared with the one set after the retry.
        WebViewClient pasarela = shadowOf((WebView) vista(R.id.webView)).getWebViewClient();
        paginaDeVuelta();
        assertEquals(cadena(R.string.tarjetaNoValida), texto(R.id.alert_text));
        assertFalse(app.getTarjetaActiva());

        pulsar(R.id.dialogButtonOK);
        // A different WebViewClient shows that the gateway page was set up again, not left as it
        // was.
        assertNotSame(pasarela, shadowOf((WebView) vista(R.id.webView)).getWebViewClient());
    }
}
