package com.obnotro.tortosa;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import parkingserver.ParkingServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the program as a phone would: the real AppAparcar and ActMainFrag started from the launcher
 * intent, the runtime permissions granted, the parking server replacement on this machine, and
 * the user's taps and typing on the views that the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String CLAVE = "clave123";
    protected static ParkingServer servidor;
    private static final AtomicInteger enCurso = new AtomicInteger();
    private static final ExecutorService hilos = Executors.newCachedThreadPool();

    protected AppAparcar app;
    protected ActivityController<ActMainFrag> controlador;
    protected ActMainFrag actividad;

    @BeforeClass
    public static void arrancarServidor() throws InterruptedException {
        // Another run on this machine may hold the port for a while: wait for it.
        for (int i = 0; servidor == null; i++) {
            try {
                servidor = ParkingServer.start();
            } catch (IllegalStateException e) {
                if (i == 900) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void pararServidor() {
        servidor.stop();
        servidor = null;
    }

    @Before
    public void prepararApp() {
        app = (AppAparcar) RuntimeEnvironment.getApplication();
        // The AsyncTasks of the connections run on real threads; counting them tells when the
        // program has settled.
        ShadowPausedAsyncTask.overrideExecutor(tarea -> {
            enCurso.incrementAndGet();
            hilos.execute(() -> {
                try {
                    tarea.run();
                } finally {
                    enCurso.decrementAndGet();
                }
            });
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the program from the launcher and lets it settle. */
    protected ActMainFrag iniciar() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controlador = Robolectric.buildActivity(ActMainFrag.class, lanzador).setup();
        actividad = controlador.get();
        asentar();
        return actividad;
    }

    /** An account made on the server, as from another phone or the operator's web. */
    protected static void crearUsuario(String email, String matricula) throws Exception {
        post("/crear_usuario_login", "nombre", "Marta", "email", email, "matricula", matricula,
                "descripcion_vehiculo", "Mi coche", "notificaciones", "1", "recibir_ticket", "1",
                "idioma", "es", "minutos_aviso_zona_azul", "15", "password", CLAVE);
    }

    /** Starts the program and logs in through the login screen; the home screen follows. */
    protected void entrar(String email) {
        iniciarSinSesion();
        escribir(R.id.email, email);
        escribir(R.id.password, CLAVE);
        pulsar(R.id.Login);
        esperar("la pantalla de inicio", () -> pantalla() instanceof FragInicio);
    }

    /** A start with no session: the tutorial shows over the login screen, and the user skips it. */
    protected void iniciarSinSesion() {
        iniciar();
        pasar(3000);
        pulsar(R.id.saltarTutorial);
    }

    /** Runs the main looper until no connection is under way and nothing is due. */
    protected void asentar() {
        int quietas = 0;
        for (int i = 0; i < 1500 && quietas < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quietas = enCurso.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quietas + 1 : 0;
            dormir(10);
        }
    }

    /** Lets the given time pass on the main looper, then settles. */
    protected void pasar(long milisegundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
        asentar();
    }

    /** Settles until the condition holds; fails after 20 s. */
    protected void esperar(String que, BooleanSupplier condicion) {
        for (int i = 0; i < 200; i++) {
            asentar();
            if (condicion.getAsBoolean()) {
                return;
            }
            dormir(100);
        }
        fail("no llega: " + que);
    }

    /** The visible view with this id in the topmost window that has one (dialogs, popups, activity). */
    protected View vista(int id) {
        String[] nombres = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = nombres.length - 1; i >= 0; i--) {
            View raiz = WindowManagerGlobal.getInstance().getRootView(nombres[i]);
            View v = buscar(raiz, id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View buscar(View v, int id) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View encontrada = buscar(((ViewGroup) v).getChildAt(i), id);
                if (encontrada != null) {
                    return encontrada;
                }
            }
        }
        return null;
    }

    protected void escribir(int id, String texto) {
        TextView campo = (TextView) vista(id);
        assertNotNull("campo " + id, campo);
        campo.requestFocus();
        // Robolectric keeps the activity's focused view apart from the view tree's focus.
        shadowOf(actividad).setCurrentFocus(campo);
        campo.setText(texto);
    }

    protected void pulsar(int id) {
        View v = vista(id);
        assertNotNull("vista " + id, v);
        v.performClick();
        asentar();
    }

    protected String texto(int id) {
        View v = vista(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Every visible text of every window, topmost last. */
    protected String textos() {
        StringBuilder sb = new StringBuilder();
        for (String nombre : WindowManagerGlobal.getInstance().getViewRootNames()) {
            textos(WindowManagerGlobal.getInstance().getRootView(nombre), sb);
        }
        return sb.toString();
    }

    private static void textos(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The fragment that the main container shows. */
    protected Fragment pantalla() {
        return actividad.getFragmentManager().findFragmentById(R.id.frag_container);
    }

    protected String cadena(int id) {
        return app.getString(id);
    }

    /** A form POST to the parking server, the way the operator's web or another device reaches it. */
    protected static JSONObject post(String ruta, String... campos) throws Exception {
        StringBuilder cuerpo = new StringBuilder();
        for (int i = 0; i < campos.length; i += 2) {
            cuerpo.append(i == 0 ? "" : "&").append(campos[i]).append('=')
                    .append(URLEncoder.encode(campos[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ParkingServer.PUERTO + ruta).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(cuerpo.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream leido = new ByteArrayOutputStream();
        try (InputStream is = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = is.read(b)) > 0; ) {
                leido.write(b, 0, n);
            }
        }
        return new JSONObject(leido.toString("ISO-8859-1"));
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
