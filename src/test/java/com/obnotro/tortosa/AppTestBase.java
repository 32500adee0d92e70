package com.obnotro.tortosa;

import android.Manifest;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.notifications.MyFirebaseMessageReceived;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the program as a phone would: the real AppAparcar and ActMainFrag started from the launcher
 * intent, the runtime permissions granted, the parking server replacement on this machine, and
 * the user's taps and typing on the views that the screens show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.Gps.class)
public abstract class AppTestBase {

    /**
     * The password of every account made by crearUsuario; entrar types it.
     */
    protected static final String CLAVE = "clave123";
    protected static ParkingServer servidor;
    /**
     * Tasks queued or running on hilos. asentar treats the app as settled only while this is 0.
     */
    private static final AtomicInteger enCurso = new AtomicInteger();
    /**
     * Cached pool: each task gets a thread at once, so one blocked connection does not hold back
     * the others.
     */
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
                // Up to 900 tries one second apart, about 15 minutes, before the error is passed
                // on.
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
        // Back to null so the next class's arrancarServidor starts a new server, since its loop
        // runs only while this is null.
        servidor = null;
    }

    /** The phone's location: while it knows where it is, an app that asks for updates gets that fix. */
    @Implements(LocationManager.class)
    public static class Gps extends ShadowLocationManager {
        /**
         * Static because Robolectric builds the shadow itself. null means no known position;
         * posicion sets it.
         */
        static Location fix;

        @Implementation
        protected void requestLocationUpdates(String proveedor, long minTime, float minDistance, LocationListener oyente) {
            // The listener is registered first, so later simulateLocation calls reach it as well.
            super.requestLocationUpdates(proveedor, minTime, minDistance, oyente);
            if (fix != null) {
                oyente.onLocationChanged(fix);
            }
        }
    }

    @Before
    public void prepararApp() {
        app = (AppAparcar) RuntimeEnvironment.getApplication();
        // A fix left by an earlier test would otherwise reach this test's first location request.
        Gps.fix = null;
        // The AsyncTasks of the connections run on real threads; counting them tells when the
        // program has settled.
        ShadowPausedAsyncTask.overrideExecutor(tarea -> {
            // Counted before the task is handed to the pool, so asentar never sees 0 between
            // queueing and start.
            enCurso.incrementAndGet();
            hilos.execute(() -> {
                try {
                    tarea.run();
                } finally {
                    enCurso.decrementAndGet();
                }
            });
        });
        // Granted before the activity starts, so no permission dialog comes up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the program from the launcher and lets it settle. */
    protected ActMainFrag iniciar() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, as a launch would.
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

    /** An account whose e-mail is validated, logged in on this phone; the home screen shows. */
    protected void entrarValidado(String email, String matricula) throws Exception {
        crearUsuario(email, matricula);
        servidor.validarUsuario(email);
        entrar(email);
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
        // Three quiet rounds in a row are required, since a finished task can post new work. The
        // cap is 1500 rounds of at least 10 ms, about 15 s.
        for (int i = 0; i < 1500 && quietas < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quietas = enCurso.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quietas + 1 : 0;
            dormir(10);
        }
    }

    /** Lets the given time pass on the main looper, then settles. */
    protected void pasar(long milisegundos) {
        // idleFor moves the fake clock forward, so delayed posts due in that time run without real
        // waiting.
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
        // Windows are searched from the last added to the first, so a dialog over the activity is
        // searched before the activity.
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
        // A hidden view hides its whole subtree, so none of its children is returned either.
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
        // performClick calls the click listener directly, with no touch events.
        v.performClick();
        asentar();
    }

    protected String texto(int id) {
        View v = vista(id);
        // null when no visible view has the id. A view that is not a TextView throws
        // ClassCastException.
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
        // Empty texts are left out here, unlike in textosDe.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Every text shown by a view and its children, empty ones included. */
    protected static String textosDe(View v) {
        // Visibility is not checked, so hidden children count too.
        String texto = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texto += textosDe(((ViewGroup) v).getChildAt(i));
        }
        return texto;
    }

    protected ListView lista(int id) {
        return (ListView) vista(id);
    }

    /** The texts of every row of a list, shown or further down. */
    protected String filas(int id) {
        ListView lista = lista(id);
        String texto = "";
        for (int i = 0; i < lista.getCount(); i++) {
            // getView with no recycled view builds every row, including those off screen, without
            // changing the list.
            texto += textosDe(lista.getAdapter().getView(i, null, lista));
        }
        return texto;
    }

    /** The shown row of a list with this text. */
    protected View fila(ListView lista, String texto) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Only the rows the list has laid out are searched; elegir also reaches rows further
            // down.
            if (textosDe(lista.getChildAt(i)).contains(texto)) {
                return lista.getChildAt(i);
            }
        }
        fail("ninguna fila con " + texto);
        return null;
    }

    /** Taps the row of a list with this text, scrolled to if it is not shown. */
    protected void elegir(ListView lista, String texto) {
        for (int i = 0; i < lista.getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            if (textosDe(fila).contains(texto)) {
                // setSelection scrolls the row into view. After settling, its shown view is at i
                // minus the first visible position.
                lista.setSelection(i);
                asentar();
                View mostrada = lista.getChildAt(i - lista.getFirstVisiblePosition());
                // Falls back to the detached row when the list did not lay it out, so the listener
                // still gets the right position and id.
                lista.performItemClick(mostrada != null ? mostrada : fila, i, lista.getItemIdAtPosition(i));
                asentar();
                return;
            }
        }
        fail("ninguna fila con " + texto);
    }

    /** A finger's tap on a switch (they toggle on touch, not on click), then the switch's animation. */
    protected void tocar(int id) {
        View v = vista(id);
        long t = SystemClock.uptimeMillis();
        // Both events share one down time, making one gesture at the centre of the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        pasar(1000);
    }

    /** Taps the menu icon; answers the drawer's list once the drawer has slid in. */
    protected ListView abrirMenu() {
        pulsar(R.id.imgMenu);
        deslizarMenu(true);
        return lista(R.id.left_drawer);
    }

    /** Opens the drawer and picks its row with this title ("Mi perfil", "Ajustes"...); the drawer slides out. */
    protected void menu(String titulo) {
        elegir(abrirMenu(), titulo);
        deslizarMenu(false);
    }

    /**
     * Robolectric draws no frames, and the drawer moves only when one is drawn (computeScroll):
     * runs those that a screen would draw, one every 16 ms, until the drawer is open or closed.
     */
    private void deslizarMenu(boolean abierto) {
        DrawerLayout menu = (DrawerLayout) actividad.findViewById(R.id.drawer_layout);
        View lista = actividad.findViewById(R.id.left_drawer);
        // At most 200 frames, 3.2 s of fake time. The assert below fails if the drawer has not
        // arrived.
        for (int i = 0; i < 200 && (abierto ? !menu.isDrawerOpen(lista) : menu.isDrawerVisible(lista)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            menu.computeScroll();
        }
        asentar();
        assertEquals("menu abierto", abierto, menu.isDrawerOpen(lista));
    }

    /** The fragment that the main container shows. */
    protected Fragment pantalla() {
        return actividad.getFragmentManager().findFragmentById(R.id.frag_container);
    }

    protected String cadena(int id) {
        return app.getString(id);
    }

    /** A data message as the push service delivers it to the app's messaging service. */
    protected void push(String... campos) {
        Intent mensaje = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "servidor").putExtra("app", "1");
        // The fields come in pairs, key then value. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < campos.length; i += 2) {
            mensaje.putExtra(campos[i], campos[i + 1]);
        }
        // startCommand runs onStartCommand after create, as the system would.
        Robolectric.buildService(MyFirebaseMessageReceived.class, mensaje).create().startCommand(0, 1);
        asentar();
    }

    /** The intent with which the program asked the system to start this service. */
    protected Intent servicioIniciado(Class<?> servicio) {
        // getNextStartedService removes each intent it returns, so intents of other services
        // passed over here are gone for later calls.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (servicio.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(servicio.getSimpleName() + " no iniciado");
    }

    /** The phone is here: a fix from the network provider, now and on each request for updates. */
    protected void posicion(double latitud, double longitud) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitud);
        fix.setLongitude(longitud);
        fix.setTime(System.currentTimeMillis());
        Gps.fix = fix;
        // This also delivers the fix now to listeners already registered; Gps.fix covers those
        // that register later.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        asentar();
    }

    /** The phone's notification tray. */
    protected ShadowNotificationManager bandeja() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The payment gateway's last page, under the address the app watches for. */
    protected void paginaDeVuelta() {
        WebView web = (WebView) vista(R.id.webView);
        // Only onPageFinished is called, with the gateway address plus "pagoTarjeta". No page is
        // loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, app.getUrlPasarelaBancaria() + "pagoTarjeta");
        asentar();
    }

    /** The QR codes stored on the phone. */
    protected int qrs() {
        // Opens its own connection to the app's database and closes it after counting.
        DAO dao = new DAO(app);
        dao.openDB();
        int qrs = dao.Qr().getNumQRs();
        dao.closeDB();
        return qrs;
    }

    /** A form POST to the parking server, the way the operator's web or another device reaches it. */
    protected static JSONObject post(String ruta, String... campos) throws Exception {
        StringBuilder cuerpo = new StringBuilder();
        for (int i = 0; i < campos.length; i += 2) {
            // Values are URL-encoded; keys are written as they are.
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
        // ISO-8859-1 maps every byte to one char. Text in another charset comes out as one char
        // per byte.
        return new JSONObject(leido.toString("ISO-8859-1"));
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
