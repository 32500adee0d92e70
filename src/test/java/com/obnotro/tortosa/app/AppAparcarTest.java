package com.obnotro.tortosa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;

/**
 * The rules the jobs rest on: stored dates, parsing of bad input, what a logout clears and keeps,
 * and what survives a restart of the application.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAparcarTest {

    private AppAparcar mAppAparcar;

    @Before
    public void setUp() {
        mAppAparcar = (AppAparcar) RuntimeEnvironment.getApplication();
    }

    /** A new application object over the same storage, as after the process is restarted. */
    private AppAparcar reiniciar() {
        AppAparcar app = new AppAparcar();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, mAppAparcar.getBaseContext()));
        app.onCreate();
        return app;
    }

    @Test
    public void estacionamientoGuardadoSeLeeConLasMismasFechas() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.DECEMBER, 31, 23, 59, 58);
        calendar.set(Calendar.MILLISECOND, 0);
        Date datEntrada = calendar.getTime();
        Date datLimite = new Date(datEntrada.getTime() + 90 * 60 * 1000);

        DAO dao = new DAO(mAppAparcar);
        dao.openDB();
        dao.ZonaAzulEstacionamiento().setEstacionamiento(new ItemZonaAzulEstacionamiento(0, 3, "1234ABC",
                datEntrada, datLimite, 7, "Calle", 1, "Tortosa", 40.8, 0.5, false, 0));
        ItemZonaAzulEstacionamiento leido = dao.ZonaAzulEstacionamiento().getEstacionamiento();
        dao.closeDB();

        assertEquals(datEntrada, leido.getFechaHoraEntrada());
        assertEquals(datLimite, leido.getFechaHoraLimite());
    }

    @Test
    public void entradasMalasNoLanzan() {
        assertEquals(0, mAppAparcar.parseInt(null));
        assertEquals(0, mAppAparcar.parseInt("abc"));
        assertEquals(12, mAppAparcar.parseInt(" 12 "));
        assertEquals(0, mAppAparcar.parseDouble(""), 0);
        assertEquals(3.2, mAppAparcar.parseDouble("3.2"), 0);

        assertNull(mAppAparcar.stringToDate(null));
        assertNull(mAppAparcar.stringToDate(""));
        assertNull(mAppAparcar.stringToDate("31/12/2024"));
        assertNull(mAppAparcar.dateToString(null));
        assertEquals("", mAppAparcar.dateToString(null, "dd/MM/yyyy"));

        // Stored as date and time, read back as a date: only the prefix is parsed.
        Date dia = mAppAparcar.stringToDate("2024-03-05 10:20:30", "yyyy-MM-dd");
        assertEquals(mAppAparcar.getDate(2024, Calendar.MARCH, 5), dia);
    }

    @Test
    public void cerrarSesionBorraLaSesionYGuardaElDispositivo() {
        mAppAparcar.setLoginTokenUsuario("token");
        mAppAparcar.setLoginPreferences();
        mAppAparcar.setPerfilIdioma("ca");
        mAppAparcar.setPerfilPreferences();
        mAppAparcar.setParametroPromociones(true);
        mAppAparcar.setParametrosPreferences();
        mAppAparcar.setEstadoTarjeta(true);
        mAppAparcar.getSharedPreferences("Device", Context.MODE_PRIVATE).edit()
                .putString("firebase_sender_id", "sender").commit();
        String strImei = mAppAparcar.getImei();
        mAppAparcar.getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putString("version_min", String.valueOf(mAppAparcar.parseDouble(mAppAparcar.getAppVersion()) + 1)).commit();

        mAppAparcar.clearAllPreferences();

        for (AppAparcar app : new AppAparcar[] {mAppAparcar, reiniciar()}) {
            assertEquals("", app.getLoginTokenUsuario());
            assertEquals("", app.getPerfilIdioma());
            assertFalse(app.isParametroPromociones());
            assertFalse(app.getTarjetaActiva());
            assertEquals("sender", app.getFirebaseSenderId());
            assertEquals(strImei, app.getImei());
            // The minimum version is not part of the session: the update is still required.
            assertTrue(app.actualizarVersion());
        }
    }

    @Test
    public void losValoresSinGuardadoPosteriorSobrevivenAlReinicio() {
        assertFalse(mAppAparcar.actualizarVersion());
        mAppAparcar.setEstadoTarjeta(true);
        mAppAparcar.setPerfilValidado(true);
        mAppAparcar.setNotificacionesPendientes(4);
        mAppAparcar.incNotificacionesPendientes();
        mAppAparcar.decNotificacionesPendientes();
        mAppAparcar.incNotificacionesPendientes();
        mAppAparcar.setStoredAppVersion(mAppAparcar.getAppVersion());
        // Only the profile and parameter setters wait for their save.
        mAppAparcar.setPerfilIdioma("en");
        mAppAparcar.setParametroVehiculoElectrico(true);

        AppAparcar app = reiniciar();
        assertTrue(app.getTarjetaActiva());
        assertTrue(app.getPerfilValidado());
        assertEquals(5, app.getNotificacionesPendientes());
        assertEquals(mAppAparcar.getAppVersion(), app.getStoredAppVersion());
        assertEquals("", app.getPerfilIdioma());
        assertFalse(app.isParametroVehiculoElectrico());
    }

    @Test
    public void laFuenteSeAplicaATodosLosTextos() {
        LinearLayout layout = new LinearLayout(mAppAparcar);
        LinearLayout interior = new LinearLayout(mAppAparcar);
        TextView texto = new TextView(mAppAparcar);
        Button boton = new Button(mAppAparcar);
        boton.setTypeface(Typeface.DEFAULT_BOLD);
        interior.addView(boton);
        layout.addView(texto);
        layout.addView(interior);

        // Reading the font from the assets throws if it is not there.
        mAppAparcar.applyFont(null, layout, mAppAparcar.getFontFile());

        assertNotSame(Typeface.DEFAULT, texto.getTypeface());
        assertNotSame(Typeface.DEFAULT_BOLD, boton.getTypeface());
        assertEquals(Typeface.BOLD, boton.getTypeface().getStyle());
    }
}
