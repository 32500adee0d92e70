// Stand-in for the operator's parking server that the app's connections (Cnn*, HttpPostAux) call:
// the same form POSTs and JSON replies, state kept in memory on 127.0.0.1:8089, with a small fixed
// data set for the city of Tortosa built at start.
package parkingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the app's HTTP calls from state held in this object: handle merges the query and the
 * form body into one map and, under the object's lock, ends overdue blue-zone stays before atender
 * routes by path. Apart from a few open paths, the user is found by a login token, or by e-mail
 * and password when no token is sent; an unknown user gets retCode 2 (1 for /setPromo) and a
 * blocked one gets 9. Replies are JSON built by o from key-value pairs, and an exception gives
 * retCode 500, still with HTTP status 200. The public synchronized methods change the same state
 * from outside the app, and one counter numbers users, vehicles, stays, notifications and QR
 * codes.
 */
public class ParkingServer implements HttpHandler {

    public static final int PUERTO = 8089;
    public static final String CIUDAD = "Tortosa";
    public static final int ID_CIUDAD = 1;
    /** The app reads the station id from character 59 of the station's QR code. */
    public static final String PREFIJO_QR_ESTACION = "https://recarrega.tortosa.example/app/punt-de-recarrega?id=";

    private static final BigDecimal SESENTA = new BigDecimal(60);
    private static final BigDecimal PRECIO_KWH = new BigDecimal("0.30");
    private static final BigDecimal PRECIO_MINUTO_PARKING = new BigDecimal("0.03");
    private static final String IMAGEN_PROMOCION = "iVBORw0KGgoAAAANSUhEUgAAAPAAAABQCAIAAACoK28rAAAAsElEQVR42u3SAQ0AAAjDsItALIrRgY+nSRUsy+1AjUiA"
            + "ocHQYGgwNIYGQ4OhwdBgaAwNhgZDg6HB0BgaDA2GBkODoTE0GBoMDYYGQ2NoMDQYGgwNhsbQYGgwNBgaDI2hwdBgaDA0hgZDg6HB0GBoDA2GBkOD"
            + "ocHQGBoMDYYGQ4OhMTQYGgwNhgZDY2gwNBgaDA2GxtBgaDA0GBoMjaHB0GBoMDQYGkODocHQYGgMDR0eDVNsVdd7JDgAAAAASUVORK5CYII=";

    private HttpServer mServer;
    private int mSecuencia = 0;
    private final Map<String, Usuario> mUsuarios = new LinkedHashMap<>();
    private final Map<String, Usuario> mTokens = new HashMap<>();
    private final Map<String, String> mParametros = new LinkedHashMap<>();
    private final Map<Integer, Calle> mCalles = new LinkedHashMap<>();
    private final Map<Integer, Estacion> mEstaciones = new LinkedHashMap<>();
    private final Map<Integer, Parking> mParkings = new LinkedHashMap<>();
    private final Map<String, Multa> mMultas = new LinkedHashMap<>();
    private final Map<Integer, Comercio> mComercios = new LinkedHashMap<>();
    private final List<Promocion> mPromociones = new ArrayList<>();
    private final Map<String, Promocion> mCodigosPromocion = new LinkedHashMap<>();
    private final Set<String> mCodigosUsados = new HashSet<>();
    private final List<Banner> mBanners = new ArrayList<>();
    private final List<String[]> mCorreos = new ArrayList<>();

    static class Usuario {
        int id, tipoDocumento = 1, minutosAviso;
        String email, password, nombre, apellido1 = "", apellido2 = "", nif = "", telefono = "", idioma = "es";
        boolean notificaciones = true, recibirTicket = true, validado, bloqueado;
        Date alta, caducidadTarjeta;
        Estancia activa;
        final List<Vehiculo> vehiculos = new ArrayList<>();
        final List<Estancia> estancias = new ArrayList<>();
        final List<EstanciaParking> parkings = new ArrayList<>();
        final List<Notificacion> notificacionesLista = new ArrayList<>();
        final List<Qr> qrs = new ArrayList<>();
        final Map<String, String> dispositivos = new LinkedHashMap<>();
    }

    static class Vehiculo {
        int id;
        String descripcion, matricula;
        boolean defecto, electrico, parking;
    }

    static class Zona {
        int id, tiempoMaximo;
        String descripcion, tarifa;
        BigDecimal precioHora;
    }

    static class Calle {
        int id;
        String descripcion, descripcionApp;
        boolean area;
        double latitud, longitud;
        Zona zona;
    }

    /** A blue-zone stay, or a recharge outside the blue zone (calle null). */
    static class Estancia {
        int id, idVehiculo, idEstacion;
        Usuario usuario;
        String matricula, lugar;
        Calle calle;
        double latitud, longitud;
        Date entrada, limite, salida;
        boolean electrico;
        Recarga recarga;
        final JSONArray promos = new JSONArray();
        BigDecimal importePromos = BigDecimal.ZERO, sinDescuento, total;
        String consumo = "0";
        long tiempoRecarga;
    }

    static class Estacion {
        int id, kw;
        String nombre;
        double latitud, longitud;
        boolean ultrarapida, fueraDeServicio;
        Calle calle;
        Recarga recarga;
    }

    static class Recarga {
        Usuario usuario;
        Estacion estacion;
        int idVehiculo;
        String matricula;
        Date inicio, fin;
    }

    static class Parking {
        int id;
        String nombre;
        double latitud, longitud;
    }

    static class EstanciaParking {
        int id, idVehiculo;
        Usuario usuario;
        String matricula, idQr;
        Parking parking;
        Date entrada, salida;
        BigDecimal precio;
    }

    static class Qr {
        String id, imei;
        Date generacion, entrada;
        Parking parking;
    }

    static class Multa {
        String codigo, matricula, calle, descripcion, marca, color;
        int numero, vigilante;
        Date fecha, limite, anulacion;
        BigDecimal importe;
        Usuario pagador;
    }

    static class Comercio {
        int id;
        String nombre;
        double latitud, longitud;
        BigDecimal saldo;
    }

    static class Promocion {
        int id, minutos;
        Comercio comercio;
        String descripcion;
        Date desde, hasta;
    }

    static class Banner {
        int id;
        Date desde, hasta;
        int[] parkings;
    }

    static class Notificacion {
        int id;
        String titulo, descripcion;
        boolean leido;
    }

    // ---------------------------------------------------------------------------------------
    // Start, stop and the calls a test makes as something outside the app

    /** Binds 127.0.0.1:8089 (the JDK's server channel sets SO_REUSEADDR) with fresh state. */
    public static ParkingServer start() {
        ParkingServer servidor = new ParkingServer();
        servidor.sembrar();
        try {
            servidor.mServer = HttpServer.create();
            servidor.mServer.bind(new InetSocketAddress("127.0.0.1", PUERTO), 0);
        } catch (IOException e) {
            throw new IllegalStateException("No se puede abrir el puerto " + PUERTO, e);
        }
        servidor.mServer.createContext("/", servidor);
        servidor.mServer.start();
        return servidor;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) {
        start();
        System.out.println("Servidor de aparcamiento en http://127.0.0.1:" + PUERTO);
    }

    /** E-mails are kept trimmed and in lower case. */
    private Usuario usuarioPorEmail(String email) {
        return mUsuarios.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** The user opens the link of the validation e-mail. */
    public synchronized boolean validarUsuario(String email) {
        Usuario u = usuarioPorEmail(email);
        if (u == null) return false;
        u.validado = true;
        return true;
    }

    /** The payment gateway registers a card for the user (valid for three years). */
    public synchronized boolean registrarTarjeta(String email) {
        Usuario u = usuarioPorEmail(email);
        if (u == null) return false;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 3);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        u.caducidadTarjeta = c.getTime();
        return true;
    }

    public synchronized boolean bloquearUsuario(String email) {
        Usuario u = usuarioPorEmail(email);
        if (u == null) return false;
        u.bloqueado = true;
        return true;
    }

    /** A warden or the operator ends the user's active blue-zone stay now. */
    public synchronized boolean finalizarEstanciaZonaAzul(String email) {
        Usuario u = usuarioPorEmail(email);
        caducarEstancias();
        if (u == null || u.activa == null) return false;
        cerrar(u.activa, ahora());
        return true;
    }

    /** The plate camera of a car park lets in a vehicle whose parking access is enabled. */
    public synchronized boolean entradaParking(String matricula, int idParking) {
        Parking parking = mParkings.get(idParking);
        for (Usuario u : mUsuarios.values()) {
            for (Vehiculo v : u.vehiculos) {
                if (parking != null && v.parking && v.matricula.equalsIgnoreCase(matricula)
                        && parkingActivo(v.matricula) == null) {
                    abrirParking(u, v.id, v.matricula, parking, null);
                    return true;
                }
            }
        }
        return false;
    }

    /** The plate camera of the exit: the stay ends and its price is computed. */
    public synchronized boolean salidaParking(String matricula) {
        EstanciaParking e = parkingActivo(matricula);
        if (e == null) return false;
        cerrarParking(e);
        return true;
    }

    /** The e-mails sent to an address, each as "subject: text", oldest first. */
    public synchronized List<String> getCorreos(String email) {
        List<String> correos = new ArrayList<>();
        for (String[] c : mCorreos) {
            if (c[0].equalsIgnoreCase(email.trim())) correos.add(c[1] + ": " + c[2]);
        }
        return correos;
    }

    /** The user's registered devices: IMEI to push sender id. */
    public synchronized Map<String, String> getDispositivos(String email) {
        Usuario u = usuarioPorEmail(email);
        return u == null ? new HashMap<String, String>() : new LinkedHashMap<>(u.dispositivos);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] respuesta;
        String tipo = "application/json; charset=utf-8";
        try {
            Map<String, String> p = parametros(ex);
            String ruta = ex.getRequestURI().getPath();
            synchronized (this) {
                caducarEstancias();
                if (ruta.startsWith("/webapp/")) {
                    respuesta = ayuda(p.get("idioma")).getBytes("UTF-8");
                    tipo = "text/html; charset=utf-8";
                } else {
                    respuesta = atender(ruta, p).toString().getBytes("UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            respuesta = "{\"retCode\":500}".getBytes("ISO-8859-1");
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(200, respuesta.length);
        OutputStream os = ex.getResponseBody();
        os.write(respuesta);
        os.close();
    }

    private static Map<String, String> parametros(HttpExchange ex) throws IOException {
        ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) cuerpo.write(buf, 0, n);
        String consulta = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String par : ((consulta == null ? "" : consulta) + "&" + cuerpo.toString("ISO-8859-1")).split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private JSONObject atender(String ruta, Map<String, String> p) throws JSONException {
        switch (ruta) {
            case "/get_version":
                return o("retCode", 0, "version_min_android", "1.0", "version_min_ios", "1.0");
            case "/login":
                return login(p);
            case "/crear_usuario_login":
            case "/crear_usuario":
                return crearUsuario(p);
            case "/recuperar_password":
                return recuperarPassword(p);
            case "/get_textos_legales":
                return textosLegales(p.get("lang"));
        }
        Usuario u = usuario(p);
        if (u == null) return o("retCode", ruta.equals("/setPromo") ? 1 : 2, "descripcion", "Usuario no valido",
                "descripcion_error", "Usuario no valido");
        if (u.bloqueado) return o("retCode", 9, "descripcion", "Usuario bloqueado", "descripcion_error", "Usuario bloqueado");
        switch (ruta) {
            case "/set_sender_id":
                u.dispositivos.put(s(p, "imei"), s(p, "sender_id"));
                return r(0);
            case "/del_dispositivo":
                if (u.dispositivos.remove(s(p, "imei")) == null) return r(3);
                mTokens.remove(s(p, "token"));
                return r(0);
            case "/get_perfil_usuario":
                return o("retCode", 0, "perfil_usuario", perfil(u));
            case "/modificar_usuario":
                return modificarUsuario(u, p);
            case "/get_usuario_activo":
                return r(u.validado ? 0 : 1);
            case "/enviar_correo_validacion":
                correo(u, "Valida tu cuenta", "Pulsa el enlace de este correo para validar tu cuenta.");
                return r(0);
            case "/get_promo_user":
                return r(0);
            case "/get_parametros":
                return parametrosApp();
            case "/get_soportes":
                return soportes();
            case "/get_notificaciones":
                return notificaciones(u);
            case "/set_notificacion_leida":
                for (Notificacion n : u.notificacionesLista) {
                    if (n.id == i(p, "id_notificacion")) {
                        n.leido = i(p, "leido") != 0;
                        return r(0);
                    }
                }
                return r(3);
            case "/getComercios":
                return comercios();
            case "/get_comercio_promociones":
                return banners(i(p, "id_comercio_promocion"));
            case "/get_promociones_validas":
                return promocionesValidas();
            case "/get_vehiculos":
                return vehiculos(u);
            case "/set_vehiculo":
                return setVehiculo(u, p);
            case "/del_vehiculo":
                return delVehiculo(u, i(p, "vehiculo_id"));
            case "/set_vehicle_parking_enabled":
                return accesoParking(u, s(p, "plate"), Boolean.parseBoolean(s(p, "enable")));
            case "/get_tarjeta_estado":
                return o("retCode", 0, "estado", estadoTarjeta(u),
                        "caducidad", u.caducidadTarjeta == null ? "" : fecha(u.caducidadTarjeta, "yyyy-MM-dd"));
            case "/get_tarjeta_valida":
                return o("retCode", 0, "tarjeta_valida", estadoTarjeta(u) == 2 ? 1 : 0);
            case "/del_tarjetas":
                if (u.caducidadTarjeta == null) return r(3);
                u.caducidadTarjeta = null;
                u.qrs.removeIf(q -> q.entrada == null);
                return r(0);
            case "/generar_qrs":
                return generarQrs(u, s(p, "imei"), i(p, "cantidad"));
            case "/validar_qr":
                return validarQr(u, s(p, "qr"), i(p, "parking_id"));
            case "/get_calles_tarifas":
                return callesCercanas(u, d(p, "latitud"), d(p, "longitud"), i(p, "radio"));
            case "/get_calles_tarifas_manual":
                return callesCiudad(u, i(p, "id_ciudad"));
            case "/set_zona_azul_inicio_estacionamiento":
                return iniciarEstancia(u, p);
            case "/get_zona_azul_estacionamiento":
                return u.activa == null ? r(0) : o("retCode", 0, "estacionamiento", estanciaActiva(u.activa));
            case "/get_estacionamiento_activo":
                return r(u.activa == null ? 1 : 0);
            case "/set_zona_azul_fin_estacionamiento":
                if (u.activa == null) return o("retCode", 3, "descripcion_error", "No hay ninguna estancia activa");
                Estancia fin = u.activa;
                cerrar(fin, ahora());
                return o("retCode", 0, "estancia", estanciaCerrada(fin));
            case "/setPromo":
                return aplicarPromocion(u, s(p, "promoCode"), i(p, "stayCode"));
            case "/get_estancias":
                return historial(u);
            case "/get_estancia":
                Estancia estancia = buscarEstancia(u, i(p, "id_estancia"));
                return estancia == null ? r(5) : o("retCode", 0, "estancia", estanciaCerrada(estancia));
            case "/send_ticket":
                return enviarTicket(u, i(p, "tipo"), i(p, "codigo"));
            case "/send_tickets":
                return enviarTickets(u, p);
            case "/get_multa":
                return consultarMulta(s(p, "id_multa").trim());
            case "/set_multa":
                return pagarMulta(u, s(p, "codigo_ean").trim());
            case "/get_station_state":
            case "/get_station_state_id":
                Estacion estacion = mEstaciones.get(i(p, "idequip"));
                return estacion == null ? r(3) : o("retCode", 0, "id", estacion.id, "stationState", estadoEstacion(estacion));
            case "/start_recharge":
                return iniciarRecarga(u, p);
            case "/end_recharge":
                return finalizarRecarga(u, i(p, "idequip"));
            case "/get_count_parking":
                return o("retCode", 0, "count", parkingsActivos(u).size());
            case "/get_active_parking":
                return parkingsActivosJson(u);
            case "/get_estacionamiento_activo_matricula":
                return parkingActivoMatricula(u);
        }
        return r(404);
    }

    // ---------------------------------------------------------------------------------------
    // Users

    private Usuario usuario(Map<String, String> p) {
        Usuario u = mTokens.get(s(p, "token"));
        if (u == null && s(p, "token").isEmpty() && !s(p, "email").isEmpty()) {
            u = usuarioPorEmail(s(p, "email"));
            if (u != null && !u.password.equals(s(p, "password"))) u = null;
        }
        return u;
    }

    private JSONObject login(Map<String, String> p) {
        Usuario u = usuarioPorEmail(s(p, "email"));
        if (u == null || !u.password.equals(s(p, "password"))) return r(1);
        if (u.bloqueado) return r(9);
        long plazo = Long.parseLong(mParametros.get("confirmacion_email_dias")) * 24 * 3600 * 1000;
        if (!u.validado && ahora().getTime() - u.alta.getTime() > plazo) return r(2);
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, u);
        return o("retCode", 0, "token", token);
    }

    /** /crear_usuario_login also creates the first vehicle; /crear_usuario sends no plate. */
    private JSONObject crearUsuario(Map<String, String> p) {
        String email = s(p, "email").trim().toLowerCase(Locale.ROOT);
        String matricula = s(p, "matricula").trim().toUpperCase(Locale.ROOT);
        if (s(p, "nombre").trim().isEmpty() || email.isEmpty() || s(p, "password").isEmpty()
                || (p.containsKey("matricula") && matricula.isEmpty())) return r(1);
        if (mUsuarios.containsKey(email)) return r(3);
        if (p.containsKey("matricula") && !matriculaValida(matricula)) return r(4);
        Usuario u = new Usuario();
        u.id = ++mSecuencia;
        u.email = email;
        u.password = s(p, "password");
        u.alta = ahora();
        u.minutosAviso = 15;
        actualizarPerfil(u, p);
        if (!matricula.isEmpty()) {
            Vehiculo v = new Vehiculo();
            v.id = ++mSecuencia;
            v.descripcion = s(p, "descripcion_vehiculo");
            v.matricula = matricula;
            v.defecto = true;
            u.vehiculos.add(v);
        }
        notificar(u, "Bienvenido a Aparcar Tortosa", "Ya puedes pagar la zona azul de Tortosa desde la app.");
        notificar(u, "Valida tu correo", "Te hemos enviado un correo para validar tu cuenta.");
        mUsuarios.put(email, u);
        correo(u, "Valida tu cuenta", "Pulsa el enlace de este correo para validar tu cuenta.");
        return r(0);
    }

    /** Empty e-mail and password keep the current ones (the app never sends them here). */
    private JSONObject modificarUsuario(Usuario u, Map<String, String> p) {
        String email = s(p, "email").trim().toLowerCase(Locale.ROOT);
        if (s(p, "nombre").trim().isEmpty()) return r(1);
        if (!email.isEmpty() && !email.equals(u.email)) {
            if (mUsuarios.containsKey(email)) return r(3);
            mUsuarios.remove(u.email);
            u.email = email;
            mUsuarios.put(email, u);
        }
        if (!s(p, "password").isEmpty()) u.password = s(p, "password");
        actualizarPerfil(u, p);
        return r(0);
    }

    private static void actualizarPerfil(Usuario u, Map<String, String> p) {
        u.nombre = s(p, "nombre").trim();
        if (p.containsKey("apellido_1")) {
            u.apellido1 = s(p, "apellido_1");
            u.apellido2 = s(p, "apellido_2");
            u.tipoDocumento = i(p, "id_tipo_documento") == 2 ? 2 : 1;
            u.nif = s(p, "nif");
            u.telefono = s(p, "telefono");
        }
        u.notificaciones = !"0".equals(p.get("notificaciones"));
        u.recibirTicket = !"0".equals(p.get("recibir_ticket"));
        if (!s(p, "idioma").isEmpty()) u.idioma = s(p, "idioma");
        if (p.containsKey("minutos_aviso_zona_azul")) u.minutosAviso = i(p, "minutos_aviso_zona_azul");
    }

    private JSONObject perfil(Usuario u) {
        int pendientes = 0;
        for (Notificacion n : u.notificacionesLista) if (!n.leido) pendientes++;
        return o("nombre", u.nombre, "apellido_1", u.apellido1, "apellido_2", u.apellido2,
                "id_tipo_documento", String.valueOf(u.tipoDocumento), "nif", u.nif, "email", u.email,
                "telefono", u.telefono, "notificaciones", u.notificaciones ? 1 : 0,
                "recibir_ticket", u.recibirTicket ? 1 : 0, "idioma", u.idioma,
                "minutos_aviso_zona_azul", String.valueOf(u.minutosAviso), "validado", u.validado ? 1 : 0,
                "notificaciones_pendientes", String.valueOf(pendientes));
    }

    /** A new password is set and sent to the user's address. */
    private JSONObject recuperarPassword(Map<String, String> p) {
        Usuario u = usuarioPorEmail(s(p, "email"));
        if (u == null) return r(1);
        if (u.bloqueado) return r(9);
        u.password = UUID.randomUUID().toString().substring(0, 8);
        correo(u, "Nueva contrasena", "Tu nueva contrasena es " + u.password);
        return r(0);
    }

    private void correo(Usuario u, String asunto, String texto) {
        mCorreos.add(new String[]{u.email, asunto, texto});
    }

    private void notificar(Usuario u, String titulo, String descripcion) {
        Notificacion n = new Notificacion();
        n.id = ++mSecuencia;
        n.titulo = titulo;
        n.descripcion = descripcion;
        u.notificacionesLista.add(n);
    }

    private JSONObject notificaciones(Usuario u) {
        JSONArray lista = new JSONArray();
        for (Notificacion n : u.notificacionesLista) {
            lista.put(o("id", n.id, "titulo", n.titulo, "descripcion", n.descripcion, "leido", n.leido ? 1 : 0));
        }
        return o("retCode", 0, "notificaciones", lista);
    }

    // ---------------------------------------------------------------------------------------
    // Vehicles and card

    private static boolean matriculaValida(String matricula) {
        return matricula.matches("[A-Z0-9]{4,10}");
    }

    private JSONObject vehiculos(Usuario u) {
        JSONArray lista = new JSONArray();
        for (Vehiculo v : u.vehiculos) {
            lista.put(o("id", v.id, "descripcion_vehiculo", v.descripcion, "matricula_vehiculo", v.matricula,
                    "defecto", v.defecto ? 1 : 0, "electrico", v.electrico ? 1 : 0, "parking", v.parking ? 1 : 0));
        }
        return o("retCode", 0, "vehiculos", lista);
    }

    /** vehiculo_id 0 adds a vehicle; a default vehicle takes the flag from the others. */
    private JSONObject setVehiculo(Usuario u, Map<String, String> p) {
        String matricula = s(p, "vehiculo_matricula").trim().toUpperCase(Locale.ROOT);
        if (s(p, "vehiculo_descripcion").trim().isEmpty() || matricula.isEmpty()) return r(1);
        Vehiculo v = vehiculo(u, i(p, "vehiculo_id"));
        if (i(p, "vehiculo_id") != 0 && v == null) return r(3);
        if (!matriculaValida(matricula)) return r(4);
        for (Vehiculo otro : u.vehiculos) {
            if (otro != v && otro.matricula.equals(matricula)) return r(4);
        }
        if (v == null) {
            v = new Vehiculo();
            v.id = ++mSecuencia;
            u.vehiculos.add(v);
        }
        v.descripcion = s(p, "vehiculo_descripcion").trim();
        v.matricula = matricula;
        v.electrico = "1".equals(p.get("vehiculo_electrico"));
        v.defecto = "1".equals(p.get("vehiculo_defecto"));
        if (v.defecto) {
            for (Vehiculo otro : u.vehiculos) otro.defecto = otro == v;
        }
        unDefecto(u);
        return r(0);
    }

    private JSONObject delVehiculo(Usuario u, int id) {
        Vehiculo v = vehiculo(u, id);
        if (v == null) return r(3);
        u.vehiculos.remove(v);
        unDefecto(u);
        return r(0);
    }

    /** Keeps exactly one default vehicle while the user has any. */
    private static void unDefecto(Usuario u) {
        for (Vehiculo v : u.vehiculos) if (v.defecto) return;
        if (!u.vehiculos.isEmpty()) u.vehiculos.get(0).defecto = true;
    }

    private static Vehiculo vehiculo(Usuario u, int id) {
        for (Vehiculo v : u.vehiculos) if (v.id == id) return v;
        return null;
    }

    private JSONObject accesoParking(Usuario u, String matricula, boolean activar) {
        for (Vehiculo v : u.vehiculos) {
            if (v.matricula.equalsIgnoreCase(matricula.trim())) {
                v.parking = activar;
                return o("retCode", 0, "parking", activar ? 1 : 0, "descripcion",
                        activar ? "Acceso a los parkings activado" : "Acceso a los parkings desactivado");
            }
        }
        return o("retCode", 3, "parking", 0, "descripcion", "El vehiculo no existe");
    }

    /** 0 no card, 1 expired, 2 active. */
    private static int estadoTarjeta(Usuario u) {
        if (u.caducidadTarjeta == null) return 0;
        return u.caducidadTarjeta.before(inicioDelDia(new Date())) ? 1 : 2;
    }

    // ---------------------------------------------------------------------------------------
    // Blue zone

    private JSONObject callesCercanas(Usuario u, double latitud, double longitud, int radio) {
        if (radio <= 0) radio = Integer.parseInt(mParametros.get("zona_azul_radio_metros"));
        List<Calle> calles = new ArrayList<>();
        for (Calle c : mCalles.values()) {
            if (distancia(latitud, longitud, c.latitud, c.longitud) <= radio) calles.add(c);
        }
        calles.sort(Comparator.comparingDouble(c -> distancia(latitud, longitud, c.latitud, c.longitud)));
        return calles(u, calles);
    }

    private JSONObject callesCiudad(Usuario u, int idCiudad) {
        List<Calle> calles = new ArrayList<>();
        if (idCiudad == 0 || idCiudad == ID_CIUDAD) calles.addAll(mCalles.values());
        return calles(u, calles);
    }

    /** The streets, and one tariff per vehicle of the user and zone of those streets. */
    private JSONObject calles(Usuario u, List<Calle> calles) {
        JSONArray lista = new JSONArray();
        JSONArray tarifas = new JSONArray();
        List<Zona> zonas = new ArrayList<>();
        for (Calle c : calles) {
            lista.put(o("id", c.id, "descripcion", c.descripcion, "descripcion_app", c.descripcionApp,
                    "area", c.area ? "1" : "0", "latitud", c.latitud, "longitud", c.longitud,
                    "id_ciudad", ID_CIUDAD, "ciudad_nombre", CIUDAD, "zona_id", c.zona.id,
                    "zona_descripcion", c.zona.descripcion));
            if (!zonas.contains(c.zona)) zonas.add(c.zona);
        }
        for (Zona z : zonas) {
            for (Vehiculo v : u.vehiculos) {
                tarifas.put(o("matricula", v.matricula, "zona", String.valueOf(z.id), "ciudad", CIUDAD,
                        "tarifa", z.tarifa, "tiempo_maximo", z.tiempoMaximo, "precio_hora", z.precioHora.doubleValue()));
            }
        }
        return o("retCode", 0, "calles", lista, "tarifas", tarifas);
    }

    /** Metres between two points (haversine). */
    private static double distancia(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** One active stay per user; its limit is the entry plus the maximum time of the zone. */
    private JSONObject iniciarEstancia(Usuario u, Map<String, String> p) {
        if (u.activa != null) return o("retCode", 3, "descripcion_error", "Ya tiene una estancia activa");
        if (estadoTarjeta(u) != 2) return o("retCode", 1, "descripcion_error", "No tiene ninguna tarjeta activa");
        Vehiculo v = vehiculo(u, i(p, "id_vehiculo"));
        if (v == null) return o("retCode", 1, "descripcion_error", "Vehiculo no valido");
        Calle calle = mCalles.get(i(p, "id_calle"));
        if (calle == null) return o("retCode", 1, "descripcion_error", "Calle no valida");
        Estancia e = new Estancia();
        e.id = ++mSecuencia;
        e.usuario = u;
        e.idVehiculo = v.id;
        e.matricula = v.matricula;
        e.calle = calle;
        e.lugar = calle.descripcion;
        e.latitud = d(p, "latitud_usuario");
        e.longitud = d(p, "longitud_usuario");
        e.entrada = ahora();
        e.limite = new Date(e.entrada.getTime() + calle.zona.tiempoMaximo * 60000L);
        e.electrico = "1".equals(p.get("electrico"));
        e.idEstacion = i(p, "id_estacion");
        Estacion estacion = mEstaciones.get(e.idEstacion);
        if (estacion != null && estacion.recarga != null && estacion.recarga.usuario == u) e.recarga = estacion.recarga;
        u.activa = e;
        return o("retCode", 0, "estacionamiento", o("id", e.id, "fecha_hora_entrada", fecha(e.entrada),
                "fecha_hora_limite", fecha(e.limite)));
    }

    /** Stays whose limit has passed end at their limit. */
    private void caducarEstancias() {
        Date ahora = ahora();
        for (Usuario u : mUsuarios.values()) {
            if (u.activa != null && !u.activa.limite.after(ahora)) cerrar(u.activa, u.activa.limite);
        }
    }

    /** Price: the zone's hourly price per started minute, plus the energy of a recharge, less promotions. */
    private void cerrar(Estancia e, Date salida) {
        e.salida = salida;
        BigDecimal precio = BigDecimal.ZERO;
        if (e.calle != null) {
            precio = e.calle.zona.precioHora.multiply(new BigDecimal(minutos(e.entrada, salida)))
                    .divide(SESENTA, 2, RoundingMode.HALF_UP);
        }
        if (e.recarga != null) {
            if (e.recarga.fin == null) terminarRecarga(e.recarga, salida);
            BigDecimal kwh = kwh(e.recarga);
            e.consumo = kwh.toPlainString();
            e.tiempoRecarga = (e.recarga.fin.getTime() - e.recarga.inicio.getTime()) / 1000;
            precio = precio.add(kwh.multiply(PRECIO_KWH).setScale(2, RoundingMode.HALF_UP));
        }
        e.sinDescuento = precio;
        e.total = precio.subtract(e.importePromos.min(precio));
        if (e.usuario.activa == e) e.usuario.activa = null;
        e.usuario.estancias.add(e);
    }

    private static long minutos(Date desde, Date hasta) {
        return (hasta.getTime() - desde.getTime() + 59999) / 60000;
    }

    private JSONObject estanciaActiva(Estancia e) {
        return o("id", e.id, "id_vehiculo", e.idVehiculo, "matricula", e.matricula,
                "fecha_hora_entrada", fecha(e.entrada), "fecha_hora_limite", fecha(e.limite),
                "id_calle", e.calle.id, "calle_descripcion", e.calle.descripcion, "id_ciudad", ID_CIUDAD,
                "ciudad_nombre", CIUDAD, "latitud", String.valueOf(e.latitud), "longitud", String.valueOf(e.longitud),
                "electrico", e.electrico ? "1" : "0", "id_estacion", e.idEstacion);
    }

    /** The street is sent under both names the app reads (calle_descripcion, descripcion_calle). */
    private JSONObject estanciaCerrada(Estancia e) {
        return o("id", e.id, "id_vehiculo", e.idVehiculo, "matricula", e.matricula,
                "fecha_hora_entrada", fecha(e.entrada), "fecha_hora_salida", fecha(e.salida),
                "id_calle", e.calle == null ? 0 : e.calle.id, "calle_descripcion", e.lugar,
                "descripcion_calle", e.lugar, "ciudad_nombre", CIUDAD, "total", euros(e.total),
                "total_euros", euros(e.total), "total_puntos", "0.00", "total_sin_descuento", euros(e.sinDescuento),
                "electrico", e.electrico ? "1" : "0", "consumo", e.consumo,
                "tiempo_recarga", String.valueOf(e.tiempoRecarga), "promos", e.promos);
    }

    /** Codes: 1 user not valid, 2 unknown or expired code, 3 stay not active, 4 used, 5 shop out of balance. */
    private JSONObject aplicarPromocion(Usuario u, String codigo, int idEstancia) {
        Promocion promocion = mCodigosPromocion.get(codigo.trim());
        Date ahora = ahora();
        if (promocion == null || ahora.before(promocion.desde) || ahora.after(promocion.hasta)) return r(2);
        Estancia e = u.activa;
        if (e == null || e.id != idEstancia || e.calle == null) return r(3);
        if (mCodigosUsados.contains(codigo.trim())) return r(4);
        BigDecimal importe = e.calle.zona.precioHora.multiply(new BigDecimal(promocion.minutos))
                .divide(SESENTA, 2, RoundingMode.HALF_UP);
        if (promocion.comercio.saldo.compareTo(importe) < 0) return r(5);
        promocion.comercio.saldo = promocion.comercio.saldo.subtract(importe);
        mCodigosUsados.add(codigo.trim());
        e.limite = new Date(e.limite.getTime() + promocion.minutos * 60000L);
        e.importePromos = e.importePromos.add(importe);
        e.promos.put(o("descripcion", promocion.comercio.nombre, "tiempo", promocion.minutos, "importe", euros(importe)));
        return o("retCode", 0, "comercio", promocion.comercio.nombre, "tiempo", String.valueOf(promocion.minutos));
    }

    // ---------------------------------------------------------------------------------------
    // History and tickets

    private JSONObject historial(Usuario u) {
        JSONArray parkings = new JSONArray();
        for (EstanciaParking e : u.parkings) {
            if (e.salida == null) continue;
            // The app takes "descuento" as the amount charged and "total" as the part paid with points.
            parkings.put(o("id", e.id, "matricula", e.matricula, "id_parking", String.valueOf(e.parking.id),
                    "descripcion_parking", e.parking.nombre, "fecha_hora_entrada", fecha(e.entrada),
                    "fecha_hora_salida", fecha(e.salida), "precio", euros(e.precio), "descuento", euros(e.precio),
                    "total", "0.00"));
        }
        JSONArray estancias = new JSONArray();
        for (Estancia e : u.estancias) estancias.put(estanciaCerrada(e));
        JSONArray multas = new JSONArray();
        for (Multa m : mMultas.values()) {
            if (m.pagador != u) continue;
            multas.put(o("codigo_ean", m.codigo, "matricula", m.matricula, "calle_descripcion", m.calle,
                    "calle_numero", m.numero, "ciudad_id", ID_CIUDAD, "ciudad_nombre", CIUDAD,
                    "descripcion", m.descripcion, "fecha_hora", fecha(m.fecha), "vigilante", m.vigilante,
                    "hora_limite", fecha(m.limite, "HH:mm"), "vehiculo_marca", m.marca, "vehiculo_color", m.color,
                    "fecha_hora_anulacion", fecha(m.anulacion), "anulada", "1", "anulable", "1",
                    "importe", euros(m.importe)));
        }
        return o("retCode", 0, "estancias", parkings, "zona_azul_estancias", estancias, "multas", multas);
    }

    private static Estancia buscarEstancia(Usuario u, int id) {
        for (Estancia e : u.estancias) if (e.id == id) return e;
        return null;
    }

    /** tipo 1 car-park stay, 2 blue-zone stay, 3 recharge, 4 fine (by its code). */
    private JSONObject enviarTicket(Usuario u, int tipo, int codigo) {
        String ticket = null;
        if (tipo == 1) {
            for (EstanciaParking e : u.parkings) {
                if (e.id == codigo && e.salida != null) ticket = ticketParking(e);
            }
        } else if (tipo == 2 || tipo == 3) {
            Estancia e = buscarEstancia(u, codigo);
            if (e != null) ticket = ticketEstancia(e);
        } else if (tipo == 4) {
            Multa m = mMultas.get(String.valueOf(codigo));
            if (m != null && m.pagador == u) ticket = ticketMulta(m);
        }
        if (ticket == null) return r(3);
        correo(u, "Ticket", ticket);
        return r(0);
    }

    /** All tickets of one type (0 all) between two days, both included, in one e-mail; 5 when none. */
    private JSONObject enviarTickets(Usuario u, Map<String, String> p) {
        Date uno = dia(p, "1");
        Date dos = dia(p, "2");
        Date desde = uno.before(dos) ? uno : dos;
        Calendar c = Calendar.getInstance();
        c.setTime(uno.before(dos) ? dos : uno);
        c.add(Calendar.DAY_OF_MONTH, 1);
        Date hasta = c.getTime();
        int tipo = i(p, "tipo");
        StringBuilder tickets = new StringBuilder();
        for (EstanciaParking e : u.parkings) {
            if ((tipo == 0 || tipo == 1) && e.salida != null && entre(e.salida, desde, hasta)) {
                tickets.append(ticketParking(e)).append('\n');
            }
        }
        for (Estancia e : u.estancias) {
            if ((tipo == 0 || tipo == (e.electrico ? 3 : 2)) && entre(e.salida, desde, hasta)) {
                tickets.append(ticketEstancia(e)).append('\n');
            }
        }
        for (Multa m : mMultas.values()) {
            if ((tipo == 0 || tipo == 4) && m.pagador == u && entre(m.fecha, desde, hasta)) {
                tickets.append(ticketMulta(m)).append('\n');
            }
        }
        if (tickets.length() == 0) return r(5);
        correo(u, "Tickets", tickets.toString().trim());
        return r(0);
    }

    private static Date dia(Map<String, String> p, String n) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(i(p, "year" + n), i(p, "month" + n) - 1, i(p, "day" + n));
        return c.getTime();
    }

    private static boolean entre(Date fecha, Date desde, Date hasta) {
        return !fecha.before(desde) && fecha.before(hasta);
    }

    private String ticketParking(EstanciaParking e) {
        return "Parking " + e.parking.nombre + " " + e.matricula + " " + fecha(e.entrada) + " - " + fecha(e.salida)
                + " " + euros(e.precio) + " EUR";
    }

    private String ticketEstancia(Estancia e) {
        return (e.calle == null ? "Recarga " : "Zona azul ") + e.lugar + " " + e.matricula + " " + fecha(e.entrada)
                + " - " + fecha(e.salida) + " " + euros(e.total) + " EUR";
    }

    private String ticketMulta(Multa m) {
        return "Denuncia " + m.codigo + " " + m.matricula + " " + fecha(m.fecha) + " anulada " + fecha(m.anulacion)
                + " " + euros(m.importe) + " EUR";
    }

    // ---------------------------------------------------------------------------------------
    // Fines

    /** The fine in the shape of the wardens' service: EsAnulableResult 0 = can be cancelled by paying. */
    private JSONObject consultarMulta(String codigo) {
        Multa m = mMultas.get(codigo);
        if (m == null) return o("retCode", 3, "descripcion_error", "Denuncia inexistente");
        Date ahora = ahora();
        int codigoRetorno = m.pagador != null ? 2 : ahora.after(m.limite) ? 1 : 0;
        String error = codigoRetorno == 2 ? "Denuncia ya abonada" : codigoRetorno == 1 ? "Fuera del plazo de anulacion" : "";
        JSONObject denuncia = o("plate", m.matricula, "streets_name", m.calle, "street_number", String.valueOf(m.numero),
                "sanctions_name", m.descripcion, "date_complaint", fecha(m.fecha, "yyyy-MM-dd HH:mm"),
                "agents_code", String.valueOf(m.vigilante), "time_limit", fecha(m.limite, "HH:mm"),
                "brands_name", m.marca, "colors_name", m.color,
                "annulment_date", fecha(m.anulacion != null ? m.anulacion : ahora));
        return o("retCode", String.valueOf(codigoRetorno), "multa_usuario", o("DatosDenuncia", new JSONArray().put(denuncia),
                "description_error", error, "EsAnulableResult", codigoRetorno == 0 ? "0" : "1",
                "Importe", euros(m.importe).replace('.', ',')));
    }

    private JSONObject pagarMulta(Usuario u, String codigo) {
        Multa m = mMultas.get(codigo);
        if (m == null) return r(1);
        if (m.pagador != null) return r(3);
        if (ahora().after(m.limite) || estadoTarjeta(u) != 2) return r(1);
        m.pagador = u;
        m.anulacion = ahora();
        return r(0);
    }

    // ---------------------------------------------------------------------------------------
    // Electric charging

    /** 0 free, 1 charging, 2 out of service; time in seconds and energy in kWh of the current charge. */
    private JSONObject estadoEstacion(Estacion e) {
        Recarga r = e.recarga;
        int estado = e.fueraDeServicio ? 2 : r != null ? 1 : 0;
        return estadoEstacion(e, estado, r == null ? 0 : (ahora().getTime() - r.inicio.getTime()) / 1000,
                r == null ? "0" : kwh(r).toPlainString());
    }

    private JSONObject estadoEstacion(Estacion e, int estado, long segundos, String consumo) {
        String[] estados = {"Lliure", "Carregant", "Fora de servei"};
        return o("id_estat", estado, "estat", estados[estado], "temps_recarrega", String.valueOf(segundos),
                "consum", consumo, "bateria", estado == 1 ? "Carregant" : "-", "ultrarapid", e.ultrarapida ? 1 : 0,
                "zonablava", e.calle != null ? 1 : 0, "id_carrer_zb", e.calle != null ? String.valueOf(e.calle.id) : "",
                "nom", e.nombre, "longitud", e.longitud, "latitud", e.latitud);
    }

    private JSONObject iniciarRecarga(Usuario u, Map<String, String> p) {
        Estacion e = mEstaciones.get(i(p, "idequip"));
        if (e == null) return r(3);
        Vehiculo v = vehiculo(u, i(p, "id_coche"));
        if (e.fueraDeServicio || e.recarga != null || v == null || !v.electrico || estadoTarjeta(u) != 2) {
            return o("retCode", 1, "stationState", estadoEstacion(e));
        }
        Recarga r = new Recarga();
        r.usuario = u;
        r.estacion = e;
        r.idVehiculo = v.id;
        r.matricula = v.matricula;
        r.inicio = ahora();
        e.recarga = r;
        return o("retCode", 0, "stationState", estadoEstacion(e));
    }

    /** A recharge outside the blue zone is kept as a stay of its own (electrico 1) for the history. */
    private JSONObject finalizarRecarga(Usuario u, int idEstacion) {
        Estacion e = mEstaciones.get(idEstacion);
        if (e == null) return r(3);
        Recarga r = e.recarga;
        Estancia ultima = u.estancias.isEmpty() ? null : u.estancias.get(u.estancias.size() - 1);
        if (r == null && ultima != null && ultima.recarga != null && ultima.recarga.estacion == e) {
            // The end of its blue-zone stay has just ended it: its figures.
            r = ultima.recarga;
        } else if (r == null || r.usuario != u) {
            return o("retCode", 3, "stationState", estadoEstacion(e));
        } else if (u.activa != null && u.activa.recarga == r) {
            cerrar(u.activa, ahora());
        } else {
            Estancia estancia = new Estancia();
            estancia.id = ++mSecuencia;
            estancia.usuario = u;
            estancia.idVehiculo = r.idVehiculo;
            estancia.matricula = r.matricula;
            estancia.lugar = e.nombre;
            estancia.latitud = e.latitud;
            estancia.longitud = e.longitud;
            estancia.entrada = r.inicio;
            estancia.limite = r.inicio;
            estancia.electrico = true;
            estancia.idEstacion = e.id;
            estancia.recarga = r;
            cerrar(estancia, ahora());
        }
        return o("retCode", 0, "stationState", estadoEstacion(e, 0, (r.fin.getTime() - r.inicio.getTime()) / 1000,
                kwh(r).toPlainString()));
    }

    private static void terminarRecarga(Recarga r, Date fin) {
        r.fin = fin;
        if (r.estacion.recarga == r) r.estacion.recarga = null;
    }

    private BigDecimal kwh(Recarga r) {
        long ms = (r.fin != null ? r.fin : ahora()).getTime() - r.inicio.getTime();
        return new BigDecimal(r.estacion.kw).multiply(new BigDecimal(ms)).divide(new BigDecimal(3600000), 2, RoundingMode.HALF_UP);
    }

    // ---------------------------------------------------------------------------------------
    // Car parks: entry QR codes and stays

    /** Tops the device's unused codes up to the amount asked for; answers every code of the device. */
    private JSONObject generarQrs(Usuario u, String imei, int cantidad) {
        if (estadoTarjeta(u) != 2) return r(1);
        int libres = 0;
        for (Qr q : u.qrs) if (q.imei.equals(imei) && q.entrada == null) libres++;
        for (; libres < cantidad; libres++) {
            Qr q = new Qr();
            q.id = String.format(Locale.ROOT, "%08d", ++mSecuencia);
            q.imei = imei;
            q.generacion = ahora();
            u.qrs.add(q);
        }
        JSONArray lista = new JSONArray();
        for (Qr q : u.qrs) {
            if (!q.imei.equals(imei)) continue;
            lista.put(o("id_qr", q.id, "fecha_hora_generacion", fecha(q.generacion), "entrada", q.entrada == null ? "0" : "1",
                    "fecha_hora_entrada", q.entrada == null ? "" : fecha(q.entrada),
                    "parking_descripcion", q.parking == null ? "" : q.parking.nombre,
                    "id_parking", String.valueOf(q.parking == null ? 0 : q.parking.id)));
        }
        return o("retCode", 0, "qrs", lista);
    }

    /**
     * A car-park reader reads the app's QR: "003", length of the code, length of the vehicle id, "0001",
     * the code, the vehicle id, then 0 at the entry or 1 at the exit.
     */
    private JSONObject validarQr(Usuario u, String texto, int idParking) {
        try {
            int largoQr = Integer.parseInt(texto.substring(3, 7));
            int largoVehiculo = Integer.parseInt(texto.substring(7, 11));
            String idQr = texto.substring(15, 15 + largoQr);
            String idVehiculo = texto.substring(15 + largoQr, 15 + largoQr + largoVehiculo);
            boolean salida = texto.endsWith("1");
            for (Qr q : u.qrs) {
                if (!q.id.equals(idQr)) continue;
                if (!salida && q.entrada == null && mParkings.containsKey(idParking)) {
                    Vehiculo v = vehiculo(u, Integer.parseInt(idVehiculo));
                    q.parking = mParkings.get(idParking);
                    q.entrada = ahora();
                    abrirParking(u, v == null ? 0 : v.id, v == null ? "" : v.matricula, q.parking, q.id);
                    return r(0);
                }
                for (EstanciaParking e : u.parkings) {
                    if (salida && idQr.equals(e.idQr) && e.salida == null) {
                        cerrarParking(e);
                        u.qrs.remove(q);
                        return r(0);
                    }
                }
            }
        } catch (RuntimeException e) {
            return r(1);
        }
        return r(3);
    }

    private void abrirParking(Usuario u, int idVehiculo, String matricula, Parking parking, String idQr) {
        EstanciaParking e = new EstanciaParking();
        e.id = ++mSecuencia;
        e.usuario = u;
        e.idVehiculo = idVehiculo;
        e.matricula = matricula;
        e.parking = parking;
        e.idQr = idQr;
        e.entrada = ahora();
        u.parkings.add(e);
    }

    private void cerrarParking(EstanciaParking e) {
        e.salida = ahora();
        e.precio = PRECIO_MINUTO_PARKING.multiply(new BigDecimal(minutos(e.entrada, e.salida))).setScale(2, RoundingMode.HALF_UP);
    }

    private EstanciaParking parkingActivo(String matricula) {
        for (Usuario u : mUsuarios.values()) {
            for (EstanciaParking e : u.parkings) {
                if (e.salida == null && e.matricula.equalsIgnoreCase(matricula)) return e;
            }
        }
        return null;
    }

    private static List<EstanciaParking> parkingsActivos(Usuario u) {
        List<EstanciaParking> activas = new ArrayList<>();
        for (EstanciaParking e : u.parkings) if (e.salida == null) activas.add(e);
        return activas;
    }

    private JSONObject parkingsActivosJson(Usuario u) {
        JSONArray lista = new JSONArray();
        for (EstanciaParking e : parkingsActivos(u)) {
            lista.put(o("id", e.id, "id_usuario", u.id, "id_vehiculo", e.idVehiculo, "matricula", e.matricula,
                    "fecha_hora_entrada", fecha(e.entrada), "id_parking", e.parking.id, "parking", e.parking.nombre,
                    "lat", String.valueOf(e.parking.latitud), "lon", String.valueOf(e.parking.longitud)));
        }
        return o("retCode", 0, "stays", lista);
    }

    private JSONObject parkingActivoMatricula(Usuario u) {
        List<EstanciaParking> activas = parkingsActivos(u);
        if (activas.isEmpty()) return o("retCode", 0, "estacionamiento", 0);
        EstanciaParking e = activas.get(0);
        return o("retCode", 0, "estacionamiento", 1, "matricula", e.matricula, "id_parking", e.parking.id,
                "descripcion_parking", e.parking.nombre, "latitud_parking", e.parking.latitud,
                "longitud_parking", e.parking.longitud, "fecha_hora_entrada", fecha(e.entrada), "id_vehiculo", e.idVehiculo);
    }

    // ---------------------------------------------------------------------------------------
    // Configuration, shops, texts

    private JSONObject parametrosApp() {
        JSONArray parametros = new JSONArray();
        int id = 0;
        for (Map.Entry<String, String> e : mParametros.entrySet()) {
            parametros.put(o("id", ++id, "nombre", e.getKey(), "valor", e.getValue()));
        }
        return o("retCode", 0, "parametros", parametros,
                "ciudades", new JSONArray().put(o("codigo", ID_CIUDAD, "nombre", CIUDAD)));
    }

    private JSONObject soportes() {
        return o("retCode", 0, "soportes", new JSONArray()
                .put(o("id", 1, "descripcion", "Atencion al cliente", "telefono", "977 000 100",
                        "email", "soporte@aparcar-tortosa.example", "horario", "L-V 9:00-14:00"))
                .put(o("id", 2, "descripcion", "Incidencias de zona azul", "telefono", "977 000 200",
                        "email", "zonaazul@aparcar-tortosa.example", "horario", "L-S 8:00-20:00")));
    }

    private JSONObject comercios() {
        JSONArray lista = new JSONArray();
        for (Comercio c : mComercios.values()) {
            lista.put(o("id", c.id, "nombre", c.nombre, "latitud", String.valueOf(c.latitud),
                    "longitud", String.valueOf(c.longitud)));
        }
        return o("retCode", 0, "comercios", lista);
    }

    /** The shops' banners (all, or one by id) with the car parks where each is shown. */
    private JSONObject banners(int id) {
        JSONArray lista = new JSONArray();
        for (Banner b : mBanners) {
            if (id > 0 && b.id != id) continue;
            JSONArray parkings = new JSONArray();
            for (int parking : b.parkings) parkings.put(parking);
            lista.put(o("id", b.id, "id_ciudad", String.valueOf(ID_CIUDAD), "imagen", IMAGEN_PROMOCION,
                    "fecha_inicial", fecha(b.desde, "yyyy-MM-dd"), "fecha_final", fecha(b.hasta, "yyyy-MM-dd"),
                    "parkings", parkings));
        }
        return o("retCode", 0, "comercio_promociones", lista);
    }

    /** Promotions in force: free minutes (valor) given by a shop, with the codes still unused (cantidad). */
    private JSONObject promocionesValidas() {
        JSONArray lista = new JSONArray();
        Date ahora = ahora();
        for (Promocion p : mPromociones) {
            if (ahora.before(p.desde) || ahora.after(p.hasta)) continue;
            int libres = 0;
            for (Map.Entry<String, Promocion> e : mCodigosPromocion.entrySet()) {
                if (e.getValue() == p && !mCodigosUsados.contains(e.getKey())) libres++;
            }
            lista.put(o("id", p.id, "descripcion", p.comercio.nombre + ": " + p.descripcion,
                    "fecha_inicial", fecha(p.desde), "fecha_final", fecha(p.hasta), "periodo", "0",
                    "cantidad", String.valueOf(libres), "tipo_promocion", "1", "valor", String.valueOf(p.minutos),
                    "tipo_importe", "0", "importe", "0.00"));
        }
        return o("retCode", 0, "promociones", lista);
    }

    private static JSONObject textosLegales(String idioma) {
        String[] textos;
        if ("ca".equals(idioma)) {
            textos = new String[]{"Pol\u00edtica de privadesa: les vostres dades nom\u00e9s s'utilitzen per gestionar els estacionaments.",
                    "Aquesta aplicaci\u00f3 no utilitza galetes de tercers.",
                    "Condicions d'\u00fas: el pagament de la zona blava es fa amb la targeta registrada."};
        } else if ("en".equals(idioma)) {
            textos = new String[]{"Privacy policy: your data are used only to manage your parking.",
                    "This app uses no third-party cookies.",
                    "Terms of use: blue-zone parking is paid with the registered card."};
        } else {
            textos = new String[]{"Pol\u00edtica de privacidad: sus datos solo se usan para gestionar sus estacionamientos.",
                    "Esta aplicaci\u00f3n no usa cookies de terceros.",
                    "Condiciones de uso: la zona azul se paga con la tarjeta registrada."};
        }
        return o("retCode", 0, "textos_legales", new JSONArray().put(o("politica_de_privacidad", textos[0],
                "cookies", textos[1], "condiciones_de_uso", textos[2])));
    }

    private static String ayuda(String idioma) {
        String titulo;
        String texto;
        if ("ca".equals(idioma)) {
            titulo = "Ajuda";
            texto = "Inicieu l'estacionament a la zona blava des de la pantalla d'inici i finalitzeu-lo quan marxeu.";
        } else if ("en".equals(idioma)) {
            titulo = "Help";
            texto = "Start a blue-zone stay from the home screen and end it when you leave.";
        } else {
            idioma = "es";
            titulo = "Ayuda";
            texto = "Inicie la estancia en zona azul desde la pantalla de inicio y final\u00edcela al marcharse.";
        }
        return "<!DOCTYPE html><html lang=\"" + idioma + "\"><head><meta charset=\"utf-8\"><title>" + titulo
                + "</title></head><body><h1>" + titulo + "</h1><p>" + texto + "</p></body></html>";
    }

    // ---------------------------------------------------------------------------------------
    // Seed data

    private void sembrar() {
        mParametros.put("zona_azul_radio_metros", "300");
        mParametros.put("segundos_banner", "5");
        mParametros.put("confirmacion_email_dias", "7");
        mParametros.put("vehiculo_electrico", "true");
        mParametros.put("control_parking", "true");
        mParametros.put("promociones", "true");

        Zona centro = zona(1, "Zona azul Centre", "General", 120, "0.90");
        Zona eixample = zona(2, "Zona azul Eixample", "General", 180, "0.60");
        calle(1, "Carrer de la Rosa", "C/ de la Rosa", false, 40.8124, 0.5219, centro);
        calle(2, "Passeig de Ribera", "Pg. de Ribera", false, 40.8112, 0.5230, centro);
        calle(3, "Avinguda de la Generalitat", "Av. de la Generalitat", false, 40.8092, 0.5185, eixample);
        calle(4, "Rambla de Felip Pedrell", "Rbla. de Felip Pedrell", false, 40.8148, 0.5248, eixample);
        calle(5, "Pla\u00e7a d'Alfons XII", "Pl. d'Alfons XII (\u00e0rea)", true, 40.8070, 0.5170, eixample);

        estacion(1, "Punt de recarrega Passeig de Ribera", 40.8110, 0.5233, false, 22, null);
        estacion(2, "Punt de recarrega Carrer de la Rosa", 40.8125, 0.5220, true, 50, mCalles.get(1));
        estacion(3, "Punt de recarrega Estacio", 40.8080, 0.5160, false, 22, null).fueraDeServicio = true;

        parking(101, "Parking Centre", 40.8131, 0.5225);
        parking(5, "Parking del Mercat", 40.8105, 0.5210);

        Date ahora = ahora();
        multa("10000001", "1234BCD", "Carrer de la Rosa", 12, "Exceso de tiempo en zona azul", "Seat", "Blanco",
                new Date(ahora.getTime() - 10 * 60000L), "9.50");
        multa("10000002", "5678CDF", "Passeig de Ribera", 3, "Estacionar sin ticket en zona azul", "Renault", "Rojo",
                new Date(ahora.getTime() - 20 * 60000L), "12.00");
        multa("10000003", "9012DFG", "Avinguda de la Generalitat", 40, "Exceso de tiempo en zona azul", "Ford", "Gris",
                new Date(ahora.getTime() - 2 * 24 * 3600000L), "9.50");

        Comercio farmacia = comercio(1, "Farmacia Central", 40.8127, 0.5221, "50.00");
        Comercio llibreria = comercio(2, "Llibreria La Rosa", 40.8123, 0.5217, "50.00");
        Comercio forn = comercio(3, "Forn de Pa Ribera", 40.8113, 0.5231, "0.00");
        Date haceUnMes = new Date(ahora.getTime() - 30 * 24 * 3600000L);
        Date dentroDeUnAno = new Date(ahora.getTime() + 365 * 24 * 3600000L);
        Date ayer = new Date(ahora.getTime() - 24 * 3600000L);
        promocion(1, farmacia, "30 minutos gratis", 30, haceUnMes, dentroDeUnAno, "PROMO-1-A", "PROMO-1-B");
        promocion(2, llibreria, "1 hora gratis", 60, haceUnMes, dentroDeUnAno, "PROMO-2-A");
        promocion(3, forn, "15 minutos gratis", 15, haceUnMes, dentroDeUnAno, "PROMO-3-A");
        promocion(4, farmacia, "Promocion de verano", 30, haceUnMes, ayer, "PROMO-4-A");
        banner(1, haceUnMes, dentroDeUnAno, 101);
        banner(2, haceUnMes, dentroDeUnAno);
    }

    private Zona zona(int id, String descripcion, String tarifa, int tiempoMaximo, String precioHora) {
        Zona z = new Zona();
        z.id = id;
        z.descripcion = descripcion;
        z.tarifa = tarifa;
        z.tiempoMaximo = tiempoMaximo;
        z.precioHora = new BigDecimal(precioHora);
        return z;
    }

    private void calle(int id, String descripcion, String descripcionApp, boolean area, double latitud, double longitud, Zona zona) {
        Calle c = new Calle();
        c.id = id;
        c.descripcion = descripcion;
        c.descripcionApp = descripcionApp;
        c.area = area;
        c.latitud = latitud;
        c.longitud = longitud;
        c.zona = zona;
        mCalles.put(id, c);
    }

    private Estacion estacion(int id, String nombre, double latitud, double longitud, boolean ultrarapida, int kw, Calle calle) {
        Estacion e = new Estacion();
        e.id = id;
        e.nombre = nombre;
        e.latitud = latitud;
        e.longitud = longitud;
        e.ultrarapida = ultrarapida;
        e.kw = kw;
        e.calle = calle;
        mEstaciones.put(id, e);
        return e;
    }

    private void parking(int id, String nombre, double latitud, double longitud) {
        Parking p = new Parking();
        p.id = id;
        p.nombre = nombre;
        p.latitud = latitud;
        p.longitud = longitud;
        mParkings.put(id, p);
    }

    /** A fine issued by a warden; it can be cancelled by paying it within an hour. */
    private void multa(String codigo, String matricula, String calle, int numero, String descripcion, String marca,
                       String color, Date fecha, String importe) {
        Multa m = new Multa();
        m.codigo = codigo;
        m.matricula = matricula;
        m.calle = calle;
        m.numero = numero;
        m.descripcion = descripcion;
        m.marca = marca;
        m.color = color;
        m.vigilante = 101;
        m.fecha = new Date(fecha.getTime() / 60000 * 60000);
        m.limite = new Date(m.fecha.getTime() + 3600000L);
        m.importe = new BigDecimal(importe);
        mMultas.put(codigo, m);
    }

    private Comercio comercio(int id, String nombre, double latitud, double longitud, String saldo) {
        Comercio c = new Comercio();
        c.id = id;
        c.nombre = nombre;
        c.latitud = latitud;
        c.longitud = longitud;
        c.saldo = new BigDecimal(saldo);
        mComercios.put(id, c);
        return c;
    }

    private void promocion(int id, Comercio comercio, String descripcion, int minutos, Date desde, Date hasta, String... codigos) {
        Promocion p = new Promocion();
        p.id = id;
        p.comercio = comercio;
        p.descripcion = descripcion;
        p.minutos = minutos;
        p.desde = desde;
        p.hasta = hasta;
        mPromociones.add(p);
        for (String codigo : codigos) mCodigosPromocion.put(codigo, p);
    }

    private void banner(int id, Date desde, Date hasta, int... parkings) {
        Banner b = new Banner();
        b.id = id;
        b.desde = desde;
        b.hasta = hasta;
        b.parkings = parkings;
        mBanners.add(b);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static JSONObject r(int retCode) {
        return o("retCode", retCode);
    }

    private static JSONObject o(Object... claveValor) {
        JSONObject json = new JSONObject();
        try {
            for (int n = 0; n < claveValor.length; n += 2) json.put((String) claveValor[n], claveValor[n + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static String s(Map<String, String> p, String clave) {
        String valor = p.get(clave);
        return valor == null ? "" : valor;
    }

    private static int i(Map<String, String> p, String clave) {
        try {
            return Integer.parseInt(s(p, clave).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(Map<String, String> p, String clave) {
        try {
            return Double.parseDouble(s(p, clave).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Now, to the second, so the dates sent read back equal. */
    private static Date ahora() {
        return new Date(System.currentTimeMillis() / 1000 * 1000);
    }

    private static Date inicioDelDia(Date fecha) {
        Calendar c = Calendar.getInstance();
        c.setTime(fecha);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String fecha(Date fecha) {
        return fecha(fecha, "yyyy-MM-dd HH:mm:ss");
    }

    private static String fecha(Date fecha, String patron) {
        return new SimpleDateFormat(patron, Locale.ROOT).format(fecha);
    }

    private static String euros(BigDecimal importe) {
        return importe.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
