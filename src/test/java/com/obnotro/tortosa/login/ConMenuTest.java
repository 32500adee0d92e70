package com.obnotro.tortosa.login;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu, opened and used as a user does. */
abstract class ConMenuTest extends AppTestBase {

    /** Taps the menu icon; the drawer slides in. */
    protected void abrirMenu() {
        pulsar(R.id.imgMenu);
        deslizarMenu(true);
    }

    /** Opens the menu and picks the row of that option (0 Inicio, 1 Mi perfil ... 6 Ajustes). */
    protected void elegirMenu(int opcion) {
        abrirMenu();
        ListView lista = (ListView) vista(R.id.left_drawer);
        int posicion = lista.getHeaderViewsCount() + opcion;
        lista.performItemClick(lista.getChildAt(posicion - lista.getFirstVisiblePosition()), posicion,
                lista.getItemIdAtPosition(posicion));
        deslizarMenu(false);
    }

    /**
     * Robolectric draws no frames, and the drawer moves only when one is drawn (computeScroll):
     * runs those that a screen would draw, one every 16 ms, until the drawer is open or closed.
     */
    private void deslizarMenu(boolean abierto) {
        DrawerLayout menu = (DrawerLayout) actividad.findViewById(R.id.drawer_layout);
        View lista = actividad.findViewById(R.id.left_drawer);
        for (int i = 0; i < 200 && (abierto ? !menu.isDrawerOpen(lista) : menu.isDrawerVisible(lista)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            menu.computeScroll();
        }
        asentar();
        assertEquals("menu abierto", abierto, menu.isDrawerOpen(lista));
    }
}
