/*
 * Tests the login screen's flows against the local parking server: signing in, a wrong password,
 * registering, an invalid e-mail, and both password recovery cases. Each test builds its account
 * with crearUsuario or through the register form. It then drives the fields and buttons by id and
 * checks the screen shown, the session token kept by app, and the server's records of devices,
 * mails and vehicles.
 */
package com.obnotro.tortosa.login;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.login.FragLogin;
import com.obnotro.tortosa.fragments.registro.FragRegister;
import com.obnotro.tortosa.notifications.MyFirebaseTokenRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log in, register and recover the password, from the login screen of a fresh start. */
public class SesionTest extends AppTestBase {

    @Test
    public void entrarCargaLaSesionYMuestraElInicio() throws Exception {
        crearUsuario("ana@tortosa.test", "1234BCD");
        // On a phone the push service hands the app its token after install.
        Robolectric.buildService(MyFirebaseTokenRefresh.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        entrar("ana@tortosa.test");

        // The server keeps each account's devices keyed by the app's IMEI, and the value is the
        // push token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                servidor.getDispositivos("ana@tortosa.test").get(app.getImei()));
        assertTrue(app.getLoginTokenUsuario().length() > 0);
        abrirMenu();
        // The expected drawer name keeps its trailing space.
        assertEquals("Marta ", texto(R.id.drawer_nombre_usuario));
    }

    @Test
    public void unaClaveErroneaMuestraElErrorDeLogin() throws Exception {
        crearUsuario("bea@tortosa.test", "2345BCD");
        iniciarSinSesion();
        escribir(R.id.email, "bea@tortosa.test");
        escribir(R.id.password, "otra");
        pulsar(R.id.Login);

        assertEquals(cadena(R.string.loginError), texto(R.id.alert_text));
        assertTrue(pantalla() instanceof FragLogin);
        // A failed login leaves the stored token as the empty string.
        assertEquals("", app.getLoginTokenUsuario());
    }

    @Test
    public void registrarseCreaLaCuentaYEntra() throws Exception {
        iniciarSinSesion();
        pulsar(R.id.Register);
        pulsar(R.id.botonTextosLegales);
        // The phone's language is English: the form asks for the texts in it.
        assertTrue(texto(R.id.textosLegales1).startsWith("Privacy policy"));
        pulsar(R.id.imgClose);

        rellenarRegistro("carla@tortosa.test");
        pulsar(R.id.MiPerfilRegistrar);
        esperar("la pantalla de inicio", () -> pantalla() instanceof FragInicio);

        String bienvenida = textos();
        // The whole screen text is passed as the failure message, so a failed match shows what was
        // actually on the screen.
        assertTrue(bienvenida, bienvenida.contains("Bienvenido, Carla!"));
        assertTrue(bienvenida.contains("carla@tortosa.test"));
        assertTrue(bienvenida.contains("Tiene 7 d\u00edas"));
        // The plate was typed in lower case ("4567bcd"), and the server returns it upper-cased as
        // "4567BCD".
        assertEquals("4567BCD", post("/get_vehiculos", "token", app.getLoginTokenUsuario())
                .getJSONArray("vehiculos").getJSONObject(0).getString("matricula_vehiculo"));
    }

    @Test
    public void unEmailNoValidoNoSeRegistra() {
        iniciarSinSesion();
        pulsar(R.id.Register);
        // "carla@tortosa" has no dot after the @, and the form rejects that address before
        // anything reaches the server.
        rellenarRegistro("carla@tortosa");
        pulsar(R.id.MiPerfilRegistrar);

        assertEquals(cadena(R.string.elEmailNoEsValido), texto(R.id.alert_text));
        assertTrue(pantalla() instanceof FragRegister);
        // No mail was sent, so the form made no request to register.
        assertTrue(servidor.getCorreos("carla@tortosa").isEmpty());
    }

    @Test
    public void recuperarLaClaveEnviaUnCorreo() throws Exception {
        crearUsuario("dani@tortosa.test", "3456BCD");
        iniciarSinSesion();
        pulsar(R.id.RecuperarPassword);
        escribir(R.id.email, "dani@tortosa.test");
        pulsar(R.id.Enviar);

        assertTrue(texto(R.id.TextResultado).contains("dani@tortosa.test"));
        // Index 1 is the second mail for the address, the one sent by the recovery.
        assertTrue(servidor.getCorreos("dani@tortosa.test").get(1).startsWith("Nueva contrasena"));
    }

    @Test
    public void recuperarLaClaveDeUnEmailDesconocidoDaError() {
        iniciarSinSesion();
        pulsar(R.id.RecuperarPassword);
        escribir(R.id.email, "nadie@tortosa.test");
        pulsar(R.id.Enviar);

        assertEquals(cadena(R.string.errorRecuperarPassword), texto(R.id.alert_text));
    }

    /**
     * Fills the register form with the same name, plate and CLAVE password each time, and ticks
     * the privacy check; only the e-mail varies.
     */
    private void rellenarRegistro(String email) {
        escribir(R.id.MiPerfilNombre, "Carla");
        escribir(R.id.MiPerfilEmail, email);
        escribir(R.id.MiPerfilMatricula, "4567bcd");
        escribir(R.id.MiPerfilPassword, CLAVE);
        pulsar(R.id.check_privacidad);
    }
}
