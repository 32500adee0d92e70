/*
 * Tests of the drawer's Soporte screen, which lists each support contact with its hours, phone and
 * e-mail address. Tapping a contact's phone first asks for confirmation, and an ACTION_CALL intent
 * starts only after SI. Tapping its e-mail starts a chooser that wraps an ACTION_SEND addressed to
 * that contact. Cancelling the confirmation with the cross closes the dialog and starts nothing.
 */
package com.obnotro.tortosa.menu;

import android.content.Intent;
import android.view.View;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Drawer, Soporte: the contacts, a call through the dialer and an e-mail through the mail chooser. */
public class SoporteTest extends AppTestBase {

    @Test
    public void unContactoSeLlamaYSeEscribe() throws Exception {
        entrarValidado("soporte@correo.example", "1111BBB");
        menu("Soporte");
        assertEquals("Atencion al cliente\nL-V 9:00-14:00\n977 000 100\nsoporte@aparcar-tortosa.example\n"
                + "Incidencias de zona azul\nL-S 8:00-20:00\n977 000 200\nzonaazul@aparcar-tortosa.example\n", filas(R.id.ListSoporte));

        // The row is found by its title, so the phone and e-mail tapped below belong to that
        // contact and not to the second one.
        View contacto = fila(lista(R.id.ListSoporte), "Atencion al cliente");
        contacto.findViewById(R.id.layoutSoporteTelefono).performClick();
        pulsar(R.id.dialogButtonSI);
        // The dialer starts only after SI, and the number loses the spaces of the shown text: 977
        // 000 100 becomes tel:977000100.
        Intent llamada = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:977000100", llamada.getDataString());

        contacto.findViewById(R.id.layoutSoporteEmail).performClick();
        Intent selector = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The mail intent is not the started intent itself but the chooser's EXTRA_INTENT.
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertArrayEquals(new String[]{"soporte@aparcar-tortosa.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void laLlamadaSePuedeCancelar() throws Exception {
        entrarValidado("nollama@correo.example", "1111BBB");
        menu("Soporte");
        fila(lista(R.id.ListSoporte), "Atencion al cliente").findViewById(R.id.layoutSoporteTelefono).performClick();
        pulsar(R.id.ivCross);
        // A missing SI button shows the dialog was closed, not just hidden behind the next screen.
        assertNull(vista(R.id.dialogButtonSI));
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }
}
