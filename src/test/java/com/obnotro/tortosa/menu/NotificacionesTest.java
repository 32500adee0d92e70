/*
 * Tests of the drawer's Notificaciones screen. A newly validated user starts with two unread
 * notifications. Archiving the first one moves it from the new list to the archived list, lowers
 * the drawer's counter and marks it read on the server. If the server refuses the archive, both
 * the list and the counter stay as they were. The counter is read from the drawer row each time,
 * so each check sees what the user would see on reopening the menu.
 */
package com.obnotro.tortosa.menu;

import android.widget.TextView;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Drawer, Notificaciones: the new and archived lists, and archiving one. */
public class NotificacionesTest extends AppTestBase {

    @Test
    public void archivarUnaLaPasaAArchivadasYBajaElContador() throws Exception {
        String email = "avisos@correo.example";
        entrarValidado(email, "1111BBB");
        // Both notifications of a newly validated account are unread, so the red ball shows 2
        // before the screen is opened.
        assertEquals("2", pendientesDelMenu());
        menu("Notificaciones");
        assertEquals("Bienvenido a Aparcar Tortosa\nYa puedes pagar la zona azul de Tortosa desde la app.\n"
                + "Valida tu correo\nTe hemos enviado un correo para validar tu cuenta.\n", filas(R.id.ListNotificaciones));

        // The archive button takes the welcome notice, the first row, and leaves only the
        // validation notice in the list.
        pulsar(R.id.NotificacionesArchivar);
        assertEquals("Valida tu correo\nTe hemos enviado un correo para validar tu cuenta.\n", filas(R.id.ListNotificaciones));
        assertEquals("1", pendientesDelMenu());
        pulsar(R.id.NotificacionesArchivadas);
        assertEquals("Bienvenido a Aparcar Tortosa\nYa puedes pagar la zona azul de Tortosa desde la app.\n",
                filas(R.id.ListNotificaciones));
        // The archive also has to reach the server: the welcome notice comes back from
        // /get_notificaciones with leido set to 1.
        assertTrue(post("/get_notificaciones", "email", email, "password", CLAVE).toString()
                .contains("\"titulo\":\"Bienvenido a Aparcar Tortosa\",\"descripcion\":\"Ya puedes pagar la zona azul de Tortosa desde la app.\",\"leido\":1"));
    }

    @Test
    public void siElServidorNoLoArchivaSeQuedaEnNuevas() throws Exception {
        String email = "bloqueado@correo.example";
        entrarValidado(email, "1111BBB");
        menu("Notificaciones");
        // The account is blocked only after the list is shown, so the archive call itself is what
        // fails.
        servidor.bloquearUsuario(email);
        pulsar(R.id.NotificacionesArchivar);
        assertEquals(cadena(R.string.errorUsuarioBloqueado), texto(R.id.alert_text));
        pulsar(R.id.dialogButtonOK);
        // Once the blocked-user dialog is dismissed, the two rows and the counter of 2 remain, so
        // a refused archive changes nothing on the phone.
        assertEquals(2, lista(R.id.ListNotificaciones).getCount());
        assertEquals("2", pendientesDelMenu());
    }

    /** The red ball of the drawer's Notificaciones row, as the opened drawer shows it. */
    private String pendientesDelMenu() {
        // Opens the drawer and reads the badge text of the row titled Notificaciones, a string
        // such as "2".
        return ((TextView) fila(abrirMenu(), "Notificaciones").findViewById(R.id.red_ball_alert)).getText().toString();
    }
}
