package com.obnotro.tortosa.sancion;

import android.app.Activity;
import android.content.Intent;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.menu.menu_tarjeta.FragMenuTarjeta;
import com.obnotro.tortosa.fragments.zona_azul.sancion.FragZonaAzulSancionCodigoBarras;
import com.obnotro.tortosa.fragments.zona_azul.sancion.FragZonaAzulSancionDatos;
import com.obnotro.tortosa.fragments.zona_azul.sancion.FragZonaAzulSancionInicio;
import com.obnotro.tortosa.fragments.zona_azul.sancion.FragZonaAzulSancionResultado;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fines: looked up by a scanned or typed barcode, shown, and paid. */
public class SancionTest extends AppTestBase {

    /**
     * The Renault and its fine come from the server's fine 10000002, not from anything set up in
     * this test.
     */
    @Test
    public void unCodigoEscaneadoMuestraLaSancion() throws Exception {
        aLasSanciones("escanea@tortosa.test", true);

        escanear("10000002");

        assertTrue(pantalla() instanceof FragZonaAzulSancionDatos);
        assertEquals("5678CDF", texto(R.id.txtMatricula));
        assertEquals("Renault", texto(R.id.txtMarca));
        assertEquals("Rojo", texto(R.id.txtColor));
        assertEquals("Estacionar sin ticket en zona azul", texto(R.id.txtTipo));
        // Only the shape is checked, because the date depends on the clock. The text is passed as
        // the message so a failure shows what was on screen.
        assertTrue(texto(R.id.txtFecha), texto(R.id.txtFecha).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d h"));
        assertEquals("Passeig de Ribera", texto(R.id.txtCalle));
        assertEquals("12,00 €", texto(R.id.txtImporte));
        assertEquals(cadena(R.string.pendiente), texto(R.id.Estado));
        assertNotNull(vista(R.id.Pagar));

        // Turned, the phone rebuilds the program, which goes on from its home screen.
        controlador.recreate();
        // recreate() builds a new activity, so the old reference must be replaced before
        // pantalla() reads from it.
        actividad = controlador.get();
        asentar();
        assertTrue(pantalla() instanceof FragInicio);
    }

    @Test
    public void unaSancionPagadaYaNoSePuedeVolverAPagar() throws Exception {
        aLasSanciones("paga@tortosa.test", true);
        teclear("10000001");
        assertEquals("1234BCD", texto(R.id.txtMatricula));

        pulsar(R.id.Pagar);
        pulsar(R.id.dialogButtonSI);
        assertTrue(pantalla() instanceof FragZonaAzulSancionResultado);

        // "Escanear otro" starts again, and the same fine now gets its "already paid" message.
        pulsar(R.id.EscanearCodigoDeBarras);
        assertTrue(pantalla() instanceof FragZonaAzulSancionInicio);
        escanear("10000001");
        assertEquals(cadena(R.string.denunciaAbonada), texto(R.id.alert_text));
        // The "already paid" dialog takes the place of the data screen, so no second payment can
        // be offered.
        assertFalse(pantalla() instanceof FragZonaAzulSancionDatos);
    }

    @Test
    public void unCodigoDeTresCaracteresNoSeEnvia() throws Exception {
        aLasSanciones("corto@tortosa.test", true);

        // The code is five characters with its spaces and three without. The test expects it to be
        // refused before any request is made.
        teclear(" 123 ");

        // Sent, the server would not know it and the error dialog would show.
        assertTrue(pantalla() instanceof FragZonaAzulSancionCodigoBarras);
        assertFalse(textos().contains(cadena(R.string.errorMulta)));
    }

    @Test
    public void sinTarjetaLlevaALaPantallaDeTarjetas() throws Exception {
        aLasSanciones("sintarjeta@tortosa.test", false);

        assertEquals(cadena(R.string.textoTarjetaNoValidaSancion), texto(R.id.alert_text));
        pulsar(R.id.dialogButtonOK);
        assertTrue(pantalla() instanceof FragMenuTarjeta);
    }

    /** A logged-in user, with or without a card, taps "gestionar sanción" on the home screen. */
    private void aLasSanciones(String email, boolean conTarjeta) throws Exception {
        crearUsuario(email, "0000" + email.substring(0, 3).toUpperCase());
        if (conTarjeta) {
            servidor.registrarTarjeta(email);
        }
        entrar(email);
        pulsar(R.id.ZonaAzulGestionSancion);
    }

    /** The code typed by hand instead of scanned. */
    private void teclear(String codigo) {
        pulsar(R.id.EntrarCodigoDeBarras);
        escribir(R.id.CodigoDeBarrasManual, codigo);
        pulsar(R.id.CodigoDeBarrasManualContinuar);
    }

    /** The scan button opens the scanner app for CODE_128; it answers with the code it read. */
    private void escanear(String codigo) {
        pulsar(R.id.EscanearCodigoDeBarras);
        Intent escaneo = shadowOf(actividad).getNextStartedActivity();
        // The scan must ask the scanner app for CODE_128 only.
        assertEquals("com.google.zxing.client.android.SCAN", escaneo.getAction());
        assertEquals("CODE_128", escaneo.getStringExtra("SCAN_FORMATS"));
        // receiveResult answers the very intent that was started, so the result goes back to the
        // requester, as a real scan would.
        shadowOf(actividad).receiveResult(escaneo, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        // The fine lookup finishes here, before the screen is checked.
        asentar();
    }
}
