/*
 * Tests of the app's background work, each started the way the app or the system would start it.
 * Push commands come in through push. The tasks they queue are stored in the local database and
 * run by ServiceAparcar. ServiceEstacionamientoActivo checks the saved stay against the server,
 * and MyFirebaseTokenRefresh saves a new token and sends it to the server. Each service started
 * through arrancar is kept in mServicios, so that pararTemporizadores can cancel its timer after
 * the test. The helpers read the task queue, the vehicles and the stay back through DAO, opening
 * and closing the database around each read.
 */
package com.obnotro.tortosa.servicio;

import android.app.Fragment;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.obnotro.tortosa.notifications.MyFirebaseTokenRefresh;
import com.obnotro.tortosa.objects.Qr.ItemQr;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.obnotro.tortosa.service.ServiceAparcar;
import com.obnotro.tortosa.service.ServiceEstacionamientoActivo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background jobs: the task queue service, the active-stay watcher, the push token refresh,
 * and the push commands, each started the way the app or the system starts it.
 */
public class ServiciosTest extends AppTestBase {

    /**
     * Every service started through arrancar, in start order; a test can read the fields of the
     * first one.
     */
    private final List<Service> mServicios = new ArrayList<>();

    /** ServiceAparcar never cancels its 30-minute timer; a later test must not see it fire. */
    @After
    public void pararTemporizadores() {
        // Reads the private mTimer by reflection and cancels it, so each service put in this list
        // needs that field.
        for (Service servicio : mServicios) {
            ((Timer) ReflectionHelpers.getField(servicio, "mTimer")).cancel();
        }
    }

    @Test
    public void tareasEnColaSeEjecutanYSeBorran() throws Exception {
        crearUsuario("tareas@correo.es", "1111BBB");
        entrar("tareas@correo.es");
        File imagen = new File(app.getComercioPromocionesFolder() + "2.jpg");
        assertTrue(imagen.exists());

        // The operator withdraws promotion 2, then publishes it again (twice, one task) and
        // changes the parameters.
        push("comando", "10", "id", "2");
        // Command 10 acts at once: the image of promotion 2 is deleted before any service has run.
        assertFalse(imagen.exists());
        push("comando", "9", "id", "2");
        push("comando", "9", "id", "2");
        push("comando", "6");
        // Each task prints as its columns 1 and 2 joined by a colon. Command 9 sent twice leaves a
        // single 1:2, and command 6 adds 2: with no data.
        assertEquals("[1:2, 2:]", tareas().toString());

        // The service works through the queue in the background, so the test polls until one task
        // is left and the image is back.
        arrancar(ServiceAparcar.class, servicioIniciado(ServiceAparcar.class));
        esperar("la promoción guardada", () -> tareas().size() == 1);
        assertTrue(imagen.exists());
        assertEquals("[2:]", tareas().toString());

        // The phone restarts: the receiver of BOOT_COMPLETED starts the service again, and the
        // parameters stored here (made stale) come anew from the server.
        app.setParametroZonaAzulRadioMetros(0);
        // The radius was stored as 0 just before, so reading 300 once the queue is empty proves
        // the parameters came anew from the server.
        arrancarTelefono();
        arrancar(ServiceAparcar.class, servicioIniciado(ServiceAparcar.class));
        esperar("los parámetros guardados", () -> tareas().isEmpty());
        assertEquals(300, app.getParametroZonaAzulRadioMetros());
    }

    @Test
    public void tareaQueElServidorRechazaQuedaEnCola() throws Exception {
        // No session: the server refuses the call, and the task waits for a later run.
        push("comando", "6");
        // Without a login token the server refuses the parameters call, and the 2: task has to
        // stay queued.
        arrancarTelefono();
        arrancar(ServiceAparcar.class, servicioIniciado(ServiceAparcar.class));
        // The task in flight (mintTareaId) is released once the server's answer is handled.
        for (int i = 0; ReflectionHelpers.<Integer>getField(mServicios.get(0), "mintTareaId") == 0; i++) {
            // Allows 500 checks of 10 ms, about five seconds, for the service to take the task,
            // shown by mintTareaId leaving 0.
            assertTrue("la tarea no se toma", i < 500);
            Thread.sleep(10);
        }
        // mintTareaId going back to 0 means the refusal was handled, so the queue is only checked
        // after that.
        esperar("la respuesta", () -> ReflectionHelpers.<Integer>getField(mServicios.get(0), "mintTareaId") == 0);
        assertEquals("[2:]", tareas().toString());
    }

    @Test
    public void estanciaTerminadaEnElServidorSeBorraYRecargaElInicio() throws Exception {
        // The stay is started on the server from another device (imei "otro") and reaches this
        // phone through the login, which also posts the ongoing notification 1.
        entrarConEstancia("vigilada@correo.es", "2222CCC");
        assertNotNull(estancia());
        assertNotNull(bandeja().getNotification(1));
        // Kept so the test can show the home screen is rebuilt and not just left in place.
        Fragment inicio = pantalla();

        servidor.finalizarEstanciaZonaAzul("vigilada@correo.es");
        // Only create is called, with no start command, and that is enough here for the service to
        // query the server.
        Service servicio = Robolectric.buildService(ServiceEstacionamientoActivo.class,
                servicioIniciado(ServiceEstacionamientoActivo.class)).create().get();
        esperar("la estancia borrada", () -> estancia() == null);
        // An extra second for the screen to reload after the stay is deleted.
        pasar(1000);

        assertTrue(pantalla() instanceof FragInicio);
        assertNotSame(inicio, pantalla());
        assertNull(bandeja().getNotification(1));
        // The service stops itself once the stay is gone.
        assertTrue(shadowOf(servicio).isStoppedBySelf());
    }

    @Test
    public void sinEstanciaGuardadaElServicioSePara() throws Exception {
        // A session with no stay saved on the phone, so the service has nothing to watch.
        sesion("sinestancia@correo.es", "3333DDD");
        arrancarTelefono();
        Service servicio = Robolectric.buildService(ServiceEstacionamientoActivo.class,
                servicioIniciado(ServiceEstacionamientoActivo.class)).create().get();
        esperar("el servicio parado", () -> shadowOf(servicio).isStoppedBySelf());
    }

    @Test
    public void nuevoTokenSeGuardaYSeEnvia() throws Exception {
        sesion("token@correo.es", "4444FFF");
        // The token is saved on the phone at once, and it reaches the server later, stored under
        // the phone's IMEI, so the test polls for it.
        Robolectric.buildService(MyFirebaseTokenRefresh.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String token = app.getFirebaseSenderId();
        assertFalse(token.isEmpty());
        esperar("el token en el servidor",
                () -> token.equals(servidor.getDispositivos("token@correo.es").get(app.getImei())));
    }

    @Test
    public void avisosVanALaBandejaYCuentanPendientes() {
        // With notifications on in the profile, command 3 posts notification 1, whose tap intent
        // carries IdNotificacion 1, and raises the pending count.
        app.setPerfilNotificaciones(true);

        push("comando", "3", "titulo", "Tienes un mensaje");
        Notification aviso = bandeja().getNotification(1);
        assertEquals("Tienes un mensaje", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, shadowOf(aviso.contentIntent).getSavedIntent().getIntExtra("IdNotificacion", 0));
        assertEquals(1, app.getNotificacionesPendientes());

        // Commands 8 and 17 both post under id 3, so the second replaces the first. Only command 8
        // raises the count, which stays at 2.
        push("comando", "8", "titulo", "Quedan 15 minutos");
        assertEquals("Quedan 15 minutos", titulo(3));
        assertEquals(2, app.getNotificacionesPendientes());

        push("comando", "17", "titulo", "Quedan 5 minutos");
        assertEquals("Quedan 5 minutos", titulo(3));
        assertEquals(2, app.getNotificacionesPendientes());
    }

    @Test
    public void vehiculosYPerfilSeRefrescanDelServidor() throws Exception {
        // The server data is changed directly with the session token. Commands 4 and 5 together
        // make the app fetch the profile and the vehicles, which arrive asynchronously.
        String token = sesion("refresco@correo.es", "5555GGG");
        post("/set_vehiculo", "token", token, "vehiculo_id", "0", "vehiculo_descripcion", "Furgoneta",
                "vehiculo_matricula", "6666HHH", "vehiculo_defecto", "0", "vehiculo_electrico", "0");
        post("/modificar_usuario", "token", token, "nombre", "Laura", "email", "refresco@correo.es",
                "notificaciones", "1", "recibir_ticket", "1", "idioma", "es", "minutos_aviso_zona_azul", "10");

        push("comando", "4");
        push("comando", "5");
        esperar("el perfil", () -> "Laura".equals(app.getPerfilNombre()));
        esperar("los vehículos", () -> matriculas().equals("[5555GGG, 6666HHH]"));
        assertTrue(app.getPerfilNotificaciones());
        assertEquals(10, app.getPerfilMinutosAvisoZonaAzul());
    }

    @Test
    public void tarjetaVersionMinimaYCuentaValidada() {
        // Command 11 marks the card active.
        push("comando", "11");
        assertTrue(app.getTarjetaActiva());

        DAO dao = new DAO(app);
        dao.openDB();
        dao.Qr().setQr(new ItemQr(0, "QR-USADO", new Date(), true, new Date(), "Parking Centre", 101));
        dao.Qr().setQr(new ItemQr(0, "QR-LIBRE", new Date(), false, null, "", 0));
        dao.closeDB();
        // Command 7 marks the card inactive and deletes the unused QR codes while keeping the used
        // one.
        push("comando", "7");
        assertFalse(app.getTarjetaActiva());
        dao.openDB();
        assertTrue(dao.Qr().existe("QR-USADO"));
        assertFalse(dao.Qr().existe("QR-LIBRE"));
        dao.closeDB();

        assertFalse(app.actualizarVersion());
        // Command 13 with a minimum version of 99.0 makes actualizarVersion report that an update
        // is needed.
        push("comando", "13", "version_min", "99.0");
        assertTrue(app.actualizarVersion());

        // Command 15 marks the account as validated.
        push("comando", "15");
        assertTrue(app.getPerfilValidado());
    }

    @Test
    public void finDeEstanciaAbreSuTique() throws Exception {
        entrarConEstancia("fin@correo.es", "7777JJJ");
        int pendientes = app.getNotificacionesPendientes();

        // Command 12 ends the stay the phone holds. It removes the stay and notification 1, posts
        // notification 3 with the title, adds one pending notification and opens the ticket with
        // the stay's street, plate and total.
        push("comando", "12", "titulo", "Estancia finalizada", "id", "77",
                "entrada", "2024-05-02 10:00:00", "salida", "2024-05-02 10:30:00", "total", "0.45",
                "total_euros", "0.45", "total_puntos", "0", "total_sin_descuento", "0.45", "promos", "");

        assertNull(estancia());
        assertNull(bandeja().getNotification(1));
        assertEquals("Estancia finalizada", titulo(3));
        assertEquals(pendientes + 1, app.getNotificacionesPendientes());
        assertTrue(pantalla() instanceof FragZonaAzulEnd);
        assertEquals("Carrer de la Rosa", texto(R.id.TiquetParkingDescripcion));
        assertEquals("7777JJJ", texto(R.id.TiquetMatricula));
        assertEquals("0,45 €", texto(R.id.TiquetTotalPagar).trim());
    }

    @Test
    public void mensajesQueNoTocanNoCambianNada() {
        // A message for another app of the operator.
        push("comando", "11", "app", "2");
        // Tagged for app 2, command 11 is ignored and the card stays inactive.
        assertFalse(app.getTarjetaActiva());

        // Notifications off in the profile: nothing in the tray, but the inbox still counts it.
        push("comando", "3", "titulo", "Tienes un mensaje");
        // This test never turns the profile's notifications on, so nothing is posted, but the
        // message is still counted.
        assertNull(bandeja().getNotification(1));
        assertEquals(1, app.getNotificacionesPendientes());

        // The end of a stay that this phone does not hold.
        iniciar();
        Fragment antes = pantalla();
        push("comando", "14", "id", "5", "entrada", "2024-05-02 10:00:00", "salida", "2024-05-02 10:30:00",
                "total", "0.45", "total_euros", "0.45", "total_puntos", "0", "total_sin_descuento", "0.45", "promos", "");
        // Command 14 for stay 5, which the phone does not hold, leaves the very same screen
        // instance.
        assertEquals(antes, pantalla());
    }

    // -------------------------------------------------------------------------------------------

    /** The system's broadcast once the phone has started. */
    private void arrancarTelefono() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        asentar();
    }

    private void arrancar(Class<? extends Service> clase, Intent intent) {
        // Creates the service, gives it one start command and records it so its timer is cancelled
        // after the test.
        mServicios.add(Robolectric.buildService(clase, intent).create().startCommand(0, 1).get());
    }

    /** The app's state after a login on the server: its session token. */
    private String sesion(String email, String matricula) throws Exception {
        crearUsuario(email, matricula);
        // Logs in on the server directly and stores only the token in the app, without going
        // through the login screen.
        String token = post("/login", "email", email, "password", CLAVE).getString("token");
        app.setLoginTokenUsuario(token);
        return token;
    }

    /** A user with a card and a blue-zone stay in Carrer de la Rosa logs in on this phone. */
    private void entrarConEstancia(String email, String matricula) throws Exception {
        crearUsuario(email, matricula);
        servidor.registrarTarjeta(email);
        String token = post("/login", "email", email, "password", CLAVE).getString("token");
        // The stay started from another device uses the account's first vehicle.
        JSONObject vehiculo = post("/get_vehiculos", "token", token).getJSONArray("vehiculos").getJSONObject(0);
        post("/set_zona_azul_inicio_estacionamiento", "token", token, "imei", "otro", "id_vehiculo",
                vehiculo.getString("id"), "id_calle", "1", "electrico", "0");
        entrar(email);
    }

    private List<String> tareas() {
        List<String> tareas = new ArrayList<>();
        DAO dao = new DAO(app);
        dao.openDB();
        Cursor c = dao.Tareas().getTareas();
        while (c.moveToNext()) {
            // Column 1 and column 2 of each task row, joined by a colon, for example 1:2 or 2:.
            tareas.add(c.getInt(1) + ":" + c.getString(2));
        }
        c.close();
        dao.closeDB();
        return tareas;
    }

    private String matriculas() {
        List<String> matriculas = new ArrayList<>();
        DAO dao = new DAO(app);
        dao.openDB();
        for (ItemVehiculo v : dao.Vehiculos().getVehiculos()) {
            matriculas.add(v.getMatricula());
        }
        dao.closeDB();
        // Plates in the order the DAO returns them, as a list string such as [5555GGG, 6666HHH].
        return matriculas.toString();
    }

    private Object estancia() {
        DAO dao = new DAO(app);
        dao.openDB();
        // The tests read null here as no stay saved on the phone.
        Object estancia = dao.ZonaAzulEstacionamiento().getEstacionamiento();
        dao.closeDB();
        return estancia;
    }

    private String titulo(int id) {
        // The title of the tray notification with this id; the call throws if no such notification
        // is posted.
        return bandeja().getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
