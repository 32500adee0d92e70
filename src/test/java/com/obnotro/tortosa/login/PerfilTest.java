/*
 * Tests for the profile and settings screens, run against the local parking server from a
 * signed-in session. Each test signs in through the base class, drives the screens through the
 * drawer with menu, then checks the stored result with perfilEnElServidor, which posts the current
 * login token to /get_perfil_usuario. Some tests then read the screens again to check what is
 * shown. elegirOpcion finds rows in the topmost window, such as a context menu, because those rows
 * are not in the activity's own view tree.
 */
package com.obnotro.tortosa.login;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.Spinner;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.login.FragLogin;
import com.obnotro.tortosa.fragments.registro.FragRegisterComplet;
import com.obnotro.tortosa.service.ServiceValidatedUser;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Mi perfil (personal data, account validation) and Ajustes, with a user who has logged in. */
public class PerfilTest extends AppTestBase {

    @Test
    public void losDatosPersonalesSeGuardanYSeMuestranDeNuevo() throws Exception {
        // The dialog check at the next assertion only means something for an account that
        // entrarValidado has already validated.
        entrarValidado("eva@tortosa.test", "5678BCD");
        menu("Mi perfil");
        // A validated account is not offered the validation e-mail.
        assertNull(vista(R.id.dialogButtonSI));
        datosPersonales();

        escribir(R.id.MiPerfilNombre, "Eva");
        escribir(R.id.MiPerfilApellido1, "Puig");
        escribir(R.id.MiPerfilApellido2, "Ferr\u00e9");
        ((Spinner) vista(R.id.PerfilTipoDocumento)).setSelection(1);
        escribir(R.id.MiPerfilNif, "XA123456");
        escribir(R.id.MiPerfilTelefono, "977000111");
        pulsar(R.id.MiPerfilGuardar);

        JSONObject perfil = perfilEnElServidor();
        assertEquals("Puig", perfil.getString("apellido_1"));
        assertEquals("2", perfil.getString("id_tipo_documento"));
        assertEquals("977000111", perfil.getString("telefono"));
        // Opening the personal data again rebuilds the form, so these checks read the saved values
        // rather than what was typed.
        datosPersonales();
        assertEquals("Ferr\u00e9", texto(R.id.MiPerfilApellido2));
        assertEquals("XA123456", texto(R.id.MiPerfilNif));
        assertEquals(1, ((Spinner) vista(R.id.PerfilTipoDocumento)).getSelectedItemPosition());
    }

    @Test
    public void unPrimerApellidoVacioNoSeGuarda() throws Exception {
        entrarValidado("joan@tortosa.test", "6789BCD");
        menu("Mi perfil");
        datosPersonales();
        // Only the phone is typed and the first surname stays empty, so the form has to refuse to
        // save.
        escribir(R.id.MiPerfilTelefono, "977000222");
        pulsar(R.id.MiPerfilGuardar);

        assertEquals(cadena(R.string.elPrimerApellidoEsObligatorio), texto(R.id.alert_text));
        assertTrue(pantalla() instanceof FragRegisterComplet);
        // The phone is still empty on the server, which shows the refused save sent nothing.
        assertEquals("", perfilEnElServidor().getString("telefono"));
    }

    @Test
    public void laCuentaSeValidaYLaMarcaDelMenuSeVa() throws Exception {
        crearUsuario("fina@tortosa.test", "7890BCD");
        entrar("fina@tortosa.test");
        // Keeps the intent that started the validation polling service, so the service can be
        // rebuilt later with the same extras.
        Intent sondeo = servicioIniciado(ServiceValidatedUser.class);
        // The red mark on the drawer's Mi perfil row shows while the account is not validated.
        assertEquals(View.VISIBLE, marcaMiPerfil().getVisibility());

        menu("Mi perfil");
        pulsar(R.id.dialogButtonSI);
        // Two mails are expected for this address once the validation dialog's yes button is
        // pressed.
        assertEquals(2, servidor.getCorreos("fina@tortosa.test").size());

        // The user opens the link; the service that the login started polls at once, then every 5 min.
        servidor.validarUsuario("fina@tortosa.test");
        // Creating the service again with the kept intent runs its first poll, which now sees the
        // server's validated flag.
        Robolectric.buildService(ServiceValidatedUser.class, sondeo).create();
        esperar("la cuenta validada", () -> app.getPerfilValidado());
        assertEquals(View.GONE, marcaMiPerfil().getVisibility());
    }

    @Test
    public void losAjustesSeGuardanYDesconectarCierraLaSesion() throws Exception {
        crearUsuario("gil@tortosa.test", "8901BCD");
        entrar("gil@tortosa.test");
        menu("Ajustes");
        tocar(R.id.Notificaciones);
        tocar(R.id.RecibirTicket);
        pulsar(R.id.LayoutIdioma);
        elegirOpcion("Catal\u00e0");
        pulsar(R.id.LayoutMinutosAvisoZonaAzul);
        elegirOpcion("30");

        JSONObject perfil = perfilEnElServidor();
        // The two switches were on before they were touched, so each stored value is now 0.
        assertEquals(0, perfil.getInt("notificaciones"));
        assertEquals(0, perfil.getInt("recibir_ticket"));
        assertEquals("ca", perfil.getString("idioma"));
        assertEquals("30", perfil.getString("minutos_aviso_zona_azul"));
        // The program starts again with the session kept.
        controlador.pause().stop().destroy();
        iniciar();
        esperar("la pantalla de inicio", () -> pantalla() instanceof FragInicio);
        menu("Ajustes");
        assertFalse(((SwitchButton) vista(R.id.Notificaciones)).isChecked());
        assertFalse(((SwitchButton) vista(R.id.RecibirTicket)).isChecked());
        assertEquals("Catal\u00e0", texto(R.id.Idioma));
        assertEquals("30 min", texto(R.id.MinutosAvisoZonaAzul));

        pulsar(R.id.LeerPoliticaPrivacidad);
        assertEquals(cadena(R.string.politicaDePrivacidad), texto(R.id.TextosLegalesTitulo));
        assertTrue(texto(R.id.TextosLegalesTexto).startsWith("Pol\u00edtica de privacidad"));
        pulsar(R.id.imgBack);

        // The token is saved before disconnecting, so the last assertion can show the server now
        // rejects it with retCode 2.
        String token = app.getLoginTokenUsuario();
        pulsar(R.id.MiPerfilDesconectar);
        assertTrue(pantalla() instanceof FragLogin);
        assertEquals("", app.getLoginTokenUsuario());
        // Disconnecting also removes every device the server had registered for the account.
        assertTrue(servidor.getDispositivos("gil@tortosa.test").isEmpty());
        assertEquals(2, post("/get_perfil_usuario", "token", token).getInt("retCode"));
    }

    @Test
    public void inicioDelMenuVuelveAlInicioDesdeUnaPantallaDelMenu() throws Exception {
        entrarValidado("hug@tortosa.test", "9012BCD");
        menu("Mi perfil");
        menu("Ajustes");
        pulsar(R.id.LeerPoliticaPrivacidad);
        pulsar(R.id.imgBack);
        menu("Inicio");
        assertTrue(pantalla() instanceof FragInicio);
    }

    /**
     * Opens the row titled with the datosPersonales string in the profile list.
     */
    private void datosPersonales() {
        elegir(lista(R.id.ListMiPerfil), cadena(R.string.datosPersonales));
    }

    /** Picks the row with this text in the list of the topmost window (a context menu). */
    private void elegirOpcion(String texto) {
        // The last name in the root list is taken as the topmost window.
        String[] ventanas = WindowManagerGlobal.getInstance().getViewRootNames();
        ArrayList<View> filas = new ArrayList<>();
        WindowManagerGlobal.getInstance().getRootView(ventanas[ventanas.length - 1])
                .findViewsWithText(filas, texto, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view in that window shows the text.
        View fila = filas.get(0);
        // Walks up from the matching text view to the row that is a direct child of the ListView,
        // because elegir works on the list itself.
        while (!(fila.getParent() instanceof ListView)) {
            fila = (View) fila.getParent();
        }
        elegir((ListView) fila.getParent(), texto);
    }

    private JSONObject perfilEnElServidor() throws Exception {
        // Reads the profile object from the server's reply, using the token of the current
        // session.
        return post("/get_perfil_usuario", "token", app.getLoginTokenUsuario()).getJSONObject("perfil_usuario");
    }

    /** The mark of the drawer's Mi perfil row, as the opened drawer shows it. */
    private View marcaMiPerfil() {
        return fila(abrirMenu(), "Mi perfil").findViewById(R.id.red_ball_alert);
    }
}
