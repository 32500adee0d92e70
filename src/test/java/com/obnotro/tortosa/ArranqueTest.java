/*
 * Checks that a fresh start, after pasar(3000), settles on the login fragment and that its e-mail
 * and password fields exist.
 */
package com.obnotro.tortosa;

import com.obnotro.tortosa.fragments.login.FragLogin;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ArranqueTest extends AppTestBase {

    @Test
    public void unInicioNuevoMuestraElLogin() {
        iniciar();
        pasar(3000);

        assertTrue(pantalla() instanceof FragLogin);
        assertNotNull(vista(R.id.email));
        assertNotNull(vista(R.id.password));
    }
}
