/*
 * Tests the drawer's Promociones screen, which lists the server's shops and opens a shop's place
 * in Google Maps. It also tests the case where the server's parameter turns promotions off. That
 * test changes the server's private parameter map through reflection and puts the value back in a
 * finally block, so later tests see promotions enabled again.
 */
package com.obnotro.tortosa.menu;

import android.content.Intent;
import android.widget.ListView;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.menu.menu_consumo.FragMenuConsumos;
import com.obnotro.tortosa.objects.NavigationDrawer.ItemObj;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import parkingserver.ParkingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer, Promociones: the shops with promotions, and each one's place in Google Maps. */
public class ComerciosTest extends AppTestBase {

    @Test
    public void elMapaDeUnComercioSeAbreEnGoogleMaps() throws Exception {
        entrarValidado("comercios@correo.example", "1111BBB");
        menu("Promociones");
        // Rows are joined in list order, so this also checks the order the server returns them in.
        assertEquals("Farmacia Central\nLlibreria La Rosa\nForn de Pa Ribera\n", filas(R.id.ListComercios));

        fila(lista(R.id.ListComercios), "Llibreria La Rosa").findViewById(R.id.ivMaps).performClick();
        Intent mapa = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        assertEquals("com.google.android.apps.maps", mapa.getPackage());
        // The same coordinates go in the geo part and in the q query, followed by the label with
        // the shop's name.
        assertEquals("geo:40.8123,0.5217?q=40.8123,0.5217(Label+Llibreria La Rosa)", mapa.getData().toString());
    }

    @Test
    public void sinElParametroElMenuNoLosOfreceYLasDemasFilasSiguenEnSuSitio() throws Exception {
        Map<String, String> parametros = parametros();
        parametros.put("promociones", "false");
        try {
            entrarValidado("sinpromociones@correo.example", "1111BBB");
        } finally {
            parametros.put("promociones", "true");
        }
        ListView cajon = abrirMenu();
        for (int i = 0; i < cajon.getCount(); i++) {
            Object fila = cajon.getItemAtPosition(i);
            // Only rows that are ItemObj have a title, so any other row passes this check.
            assertFalse(fila instanceof ItemObj && ((ItemObj) fila).getTitulo().equals("Promociones"));
        }
        // Consumos must still open its own screen, which shows the drawer rows after the removed
        // one still lead to the right places.
        menu("Consumos");
        assertTrue(pantalla() instanceof FragMenuConsumos);
    }

    /** The operator's settings of the app, kept by the server. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> parametros() throws Exception {
        // mParametros is a private field of ParkingServer, and the map it holds is returned
        // itself, so a put here changes the server's settings directly.
        Field campo = ParkingServer.class.getDeclaredField("mParametros");
        campo.setAccessible(true);
        return (Map<String, String>) campo.get(servidor);
    }
}
