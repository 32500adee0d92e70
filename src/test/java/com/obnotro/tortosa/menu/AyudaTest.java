/*
 * Tests the drawer's help screen. One test checks that the help WebView loads the server's page
 * with the profile's language as the idioma parameter. The other checks that the WebView's chrome
 * client grants geolocation to the server's own origin and refuses any other origin.
 */
package com.obnotro.tortosa.menu;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drawer, Ayuda: the server's help page in the profile's language. */
public class AyudaTest extends AppTestBase {

    @Test
    public void laAyudaEsLaPaginaDelServidorEnElIdiomaDelPerfil() throws Exception {
        String email = "ajuda@correo.example";
        // The account is created with a direct post so its idioma can be "ca", and it is then
        // validated before signing in.
        post("/crear_usuario_login", "nombre", "Jordi", "email", email, "matricula", "1111BBB", "descripcion_vehiculo", "Cotxe",
                "notificaciones", "1", "recibir_ticket", "1", "idioma", "ca", "minutos_aviso_zona_azul", "15", "password", CLAVE);
        servidor.validarUsuario(email);
        entrar(email);
        menu("Ayuda");
        String pagina = shadowOf((WebView) vista(R.id.webViewAyuda)).getLastLoadedUrl();
        // The loaded URL is getServerIp2 plus the webapp path, with idioma=ca taken from the
        // profile.
        assertEquals(app.getServerIp2() + "/webapp/index.php?idioma=ca", pagina);
    }

    @Test
    public void soloElServidorPuedeConocerLaPosicion() throws Exception {
        entrarValidado("posicion@correo.example", "1111BBB");
        menu("Ayuda");
        WebChromeClient cliente = shadowOf((WebView) vista(R.id.webViewAyuda)).getWebChromeClient();
        final StringBuilder permisos = new StringBuilder();
        // Each answer adds "origin allowed" as a line, so the order and result of both prompts can
        // be compared as one string.
        GeolocationPermissions.Callback respuesta = (origen, permitido, recordar) -> permisos.append(origen).append(' ').append(permitido).append('\n');
        cliente.onGeolocationPermissionsShowPrompt(app.getServerIp2(), respuesta);
        cliente.onGeolocationPermissionsShowPrompt("https://otra-web.example", respuesta);
        assertEquals(app.getServerIp2() + " true\nhttps://otra-web.example false\n", permisos.toString());
    }
}
