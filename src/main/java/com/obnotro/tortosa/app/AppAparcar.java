package com.obnotro.tortosa.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Ciudad.ItemCiudad;
import com.obnotro.tortosa.objects.Estancia.ItemEstancia;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 *****************************************************
 * Detalle: Aplicacion. Guarda la sesion, el perfil de usuario,
 *          los parametros del servidor y las utilidades
 *          comunes (fechas, fuentes, idioma, carpetas)
 *****************************************************
 */
public class AppAparcar extends Application {

    // Sesion, perfil, parametros y tarjeta: lo que borra clearAllPreferences
    private static final String PREFS_USUARIO = "Usuario";
    // Version minima (comando push 13) y version guardada de la app
    private static final String PREFS_CONFIG = "Config";
    // Datos del dispositivo (firebase_sender_id, IMEI): se mantienen al cerrar sesion
    private static final String PREFS_DEVICE = "Device";

    /**
     * Format shared by the server exchange and the local tables. dateToString and stringToDate
     * without a format both use it, so changing it changes what is written and what can be read
     * back.
     */
    private static final String FORMATO_FECHA = "yyyy-MM-dd HH:mm:ss";
    // The app's resources are in Spanish, and an empty profile language is shown as "es"
    private static final String IDIOMA_DEFECTO = "es";
    /**
     * IDIOMAS and NOMBRES_IDIOMAS go by position: getLanguageName takes the name at the code's
     * index, so both arrays must keep the same order and length.
     */
    private static final String[] IDIOMAS = {"es", "ca", "en"};
    private static final String[] NOMBRES_IDIOMAS = {"Español", "Català", "English"};
    private static final String FONT_FILE = "fonts/DejaVuSans.ttf";
    /**
     * Default warning minutes for a new user. The stored profile value is kept apart in
     * mintPerfilMinutosAvisoZonaAzul.
     */
    private static final int MINUTOS_AVISO_ZONA_AZUL = 15;
    private static final int BUFFER_QR = 10;

    //Sesion
    private String mstrLoginTokenUsuario;
    private boolean mblnTarjetaActiva;

    //Perfil
    private String mstrPerfilNombre;
    private String mstrPerfilApellido1;
    private String mstrPerfilApellido2;
    private int mintPerfilTipoDocumento;
    private String mstrPerfilNif;
    private String mstrPerfilEmail;
    private String mstrPerfilTelefono;
    private boolean mblnPerfilNotificaciones;
    private boolean mblnPerfilRecibirTicket;
    private boolean mblnPerfilValidado;
    private String mstrPerfilIdioma;
    private int mintPerfilMinutosAvisoZonaAzul;
    private int mintNotificacionesPendientes;

    //Parametros
    private int mintParametroZonaAzulRadioMetros;
    private int mintParametroSegundosBanner;
    private int mintParametroConfirmacionEmailDias;
    private boolean mblnParametroVehiculoElectrico;
    private boolean mblnParametroControlParking;
    private boolean mblnParametroPromociones;
    private ArrayList<ItemCiudad> mlistCiudades = new ArrayList<ItemCiudad>();

    //Servidor
    private String mstrServerIp;

    //Referencias
    private volatile ActMainFrag mActivity;
    private ItemEstancia mMatriculaEstacionamientoActivo;
    private boolean mblnIsUserParkingPromo;
    private boolean mblnIsNotification;
    private String mstrImei;
    private Tracker mTracker;
    private Typeface mTypeface;

    @Override
    public void onCreate() {
        super.onCreate();
        // The server address is read from the resources on every start. setServerIp changes it
        // only in memory, so its value is gone when the process restarts.
        mstrServerIp = getString(R.string.server_ip);
        // The Application's onCreate runs before any activity, service or receiver of the process
        // is created, so those already see the loaded fields.
        cargarPreferencias();
    }

    /**
     * Loads the persisted session, profile, parameters and card state; missing keys give the
     * logged-out defaults.
     */
    private void cargarPreferencias() {
        SharedPreferences prefs = getSharedPreferences(PREFS_USUARIO, MODE_PRIVATE);
        // Every key read here is cleared by clearAllPreferences, which then calls this method
        // again. An absent key gives the default written here.
        mstrLoginTokenUsuario = prefs.getString("login_token_usuario", "");
        mblnTarjetaActiva = prefs.getBoolean("tarjeta_activa", false);

        mstrPerfilNombre = prefs.getString("perfil_nombre", "");
        mstrPerfilApellido1 = prefs.getString("perfil_apellido1", "");
        mstrPerfilApellido2 = prefs.getString("perfil_apellido2", "");
        mintPerfilTipoDocumento = prefs.getInt("perfil_tipo_documento", 0);
        mstrPerfilNif = prefs.getString("perfil_nif", "");
        mstrPerfilEmail = prefs.getString("perfil_email", "");
        mstrPerfilTelefono = prefs.getString("perfil_telefono", "");
        mblnPerfilNotificaciones = prefs.getBoolean("perfil_notificaciones", false);
        mblnPerfilRecibirTicket = prefs.getBoolean("perfil_recibir_ticket", false);
        mblnPerfilValidado = prefs.getBoolean("perfil_validado", false);
        // Empty means no language chosen yet; defaultLanguage fills it from the device.
        mstrPerfilIdioma = prefs.getString("perfil_idioma", "");
        mintPerfilMinutosAvisoZonaAzul = prefs.getInt("perfil_minutos_aviso_zona_azul", 0);
        mintNotificacionesPendientes = prefs.getInt("notificaciones_pendientes", 0);

        mintParametroZonaAzulRadioMetros = prefs.getInt("zona_azul_radio_metros", 0);
        mintParametroSegundosBanner = prefs.getInt("segundos_banner", 0);
        mintParametroConfirmacionEmailDias = prefs.getInt("confirmacion_email_dias", 0);
        mblnParametroVehiculoElectrico = prefs.getBoolean("vehiculo_electrico", false);
        mblnParametroControlParking = prefs.getBoolean("control_parking", false);
        mblnParametroPromociones = prefs.getBoolean("promociones", false);
    }

    /**
     * Each call gives a new editor. commit writes synchronously, so the calling thread waits until
     * the file is written.
     */
    private SharedPreferences.Editor editarUsuario() {
        return getSharedPreferences(PREFS_USUARIO, MODE_PRIVATE).edit();
    }

    //region *Numeros y fechas*

    /**
     * Null, empty or non-numeric text gives 0 instead of an exception.
     */
    public int parseInt(String strValor) {
        try {
            // " 12 " gives 12. A null value throws here and is caught like bad text.
            return Integer.parseInt(strValor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null, empty or non-numeric text gives 0 instead of an exception.
     */
    public double parseDouble(String strValor) {
        try {
            // Only a dot is taken as the decimal separator: "1.5" gives 1.5, and "1,5" gives 0.
            return Double.parseDouble(strValor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The format of the server and of the local tables. A null date gives null, which is stored
     * as SQL NULL. A new formatter is made each time because SimpleDateFormat keeps mutable state.
     */
    public String dateToString(Date datFecha) {
        return datFecha == null ? null : new SimpleDateFormat(FORMATO_FECHA).format(datFecha);
    }

    /**
     * Display format chosen by the caller; a null date gives "".
     */
    public String dateToString(Date datFecha, String strFormato) {
        // This uses the default locale, so month and day names follow the language that
        // setLanguage set.
        return datFecha == null ? "" : new SimpleDateFormat(strFormato).format(datFecha);
    }

    public Date stringToDate(String strFecha) {
        return stringToDate(strFecha, FORMATO_FECHA);
    }

    /**
     * Null, empty or unparseable text gives null. The parse reads a prefix, so text stored as
     * "yyyy-MM-dd HH:mm:ss" can be read back with "yyyy-MM-dd".
     */
    public Date stringToDate(String strFecha, String strFormato) {
        try {
            // Parsing is lenient, so an out-of-range field such as month 13 rolls into the next
            // year instead of failing.
            return new SimpleDateFormat(strFormato).parse(strFecha);
        } catch (Exception e) {
            return null;
        }
    }

    public Date fechaHoraActual() {
        return new Date();
    }

    /**
     * Time between both dates as "HH:mm:ss", hours not wrapped at 24; a negative span is shown as
     * zero.
     */
    public String tiempoTranscurrido(Date datDesde, Date datHasta) {
        // Integer division drops the milliseconds. For example, 90061 s (25 h, 1 min, 1 s) gives
        // "25:01:01".
        long lngSegundos = Math.max(0, (datHasta.getTime() - datDesde.getTime()) / 1000);
        // Locale.US keeps Latin digits whatever the default locale is.
        return String.format(Locale.US, "%02d:%02d:%02d", lngSegundos / 3600, (lngSegundos / 60) % 60, lngSegundos % 60);
    }

    /**
     * Midnight of the day; the month is 0-based as in Calendar.
     */
    public Date getDate(int intAno, int intMes, int intDia) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time fields of now, so the result is 00:00:00.000 of that day in the
        // default time zone.
        calendar.clear();
        calendar.set(intAno, intMes, intDia);
        return calendar.getTime();
    }

    public Calendar getCalendar(Date datFecha) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datFecha);
        return calendar;
    }

    public int getYear(Date datFecha) {
        return getCalendar(datFecha).get(Calendar.YEAR);
    }

    /**
     * 1-based month (1..12).
     */
    public int getMonth(Date datFecha) {
        return getCalendar(datFecha).get(Calendar.MONTH) + 1;
    }

    public int getDay(Date datFecha) {
        return getCalendar(datFecha).get(Calendar.DAY_OF_MONTH);
    }

    public Date addMonth(Date datFecha, int intMeses) {
        Calendar calendar = getCalendar(datFecha);
        // Calendar.add clamps the day when the target month is shorter: 31 January plus one month
        // gives the last day of February.
        calendar.add(Calendar.MONTH, intMeses);
        return calendar.getTime();
    }

    public Date addDay(Date datFecha, int intDias) {
        Calendar calendar = getCalendar(datFecha);
        calendar.add(Calendar.DAY_OF_MONTH, intDias);
        return calendar.getTime();
    }

    /**
     * Name of a 1-based month in the app language, abbreviated when blnCorto is set (the
     * three-month header).
     */
    public String getMonthName(int intMes, boolean blnCorto) {
        // "L" is the stand-alone month name, without the "de" that some languages put before it
        String strMes = new SimpleDateFormat(blnCorto ? "LLL" : "LLLL", getResources().getConfiguration().locale)
                .format(getDate(2000, intMes - 1, 1));
        // Some languages give month names in lower case, so the first letter is capitalised, e.g.
        // "gener" becomes "Gener". A month outside 1..12 rolls over through the lenient Calendar,
        // so 13 gives January.
        return strMes.substring(0, 1).toUpperCase() + strMes.substring(1);
    }

    /**
     * Great-circle distance in km between two points given in degrees.
     */
    public double calcularDistancia(double dblLat1, double dblLon1, double dblLat2, double dblLon2) {
        double dblDLat = Math.toRadians(dblLat2 - dblLat1);
        double dblDLon = Math.toRadians(dblLon2 - dblLon1);
        double a = Math.sin(dblDLat / 2) * Math.sin(dblDLat / 2)
                + Math.cos(Math.toRadians(dblLat1)) * Math.cos(Math.toRadians(dblLat2)) * Math.sin(dblDLon / 2) * Math.sin(dblDLon / 2);
        // Haversine formula with a mean Earth radius of 6371 km. One degree of latitude is about
        // 6371 × π / 180 ≈ 111.2 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
    //endregion

    //region *Fuentes e idioma*

    public String getFontFile() {
        return FONT_FILE;
    }

    /**
     * Sets the font on the view, if it is a TextView, or on every TextView inside it, keeping each
     * one's style (bold). The font is read from the application's assets, which are the same for
     * every context.
     */
    public void applyFont(Context ctx, View view, String strFontFile) {
        if (view instanceof TextView) {
            // The typeface is created once, from the first file asked for, and reused for every
            // later call whatever file is passed.
            if (mTypeface == null)
                mTypeface = Typeface.createFromAsset(getAssets(), strFontFile);
            TextView textView = (TextView) view;
            textView.setTypeface(mTypeface, textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                applyFont(ctx, ((ViewGroup) view).getChildAt(i), strFontFile);
        }
    }

    /**
     * Changes the locale of the context's resources and of the application's; an empty or unknown
     * code gives the default language. A null context (a fragment already detached) changes only
     * the application's.
     */
    public void setLanguage(Context ctx, String strIdioma) {
        Locale locale = new Locale(Arrays.asList(IDIOMAS).contains(strIdioma) ? strIdioma : IDIOMA_DEFECTO);
        // Setting the default locale also changes the locale that SimpleDateFormat and toUpperCase
        // use in the date helpers.
        Locale.setDefault(locale);
        // The application's resources are updated as well, so getString on the app gives the same
        // language as the screen.
        for (Context contexto : ctx == null ? new Context[] {this} : new Context[] {ctx, this}) {
            Resources resources = contexto.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * With no profile language yet, takes the device's if the app has it, else the default, and
     * applies it.
     */
    public void defaultLanguage(Context ctx) {
        // This runs only while the profile has no language, so a language the user chose is never
        // replaced by the device's. The chosen code stays in memory until setPerfilPreferences
        // stores it.
        if (mstrPerfilIdioma.isEmpty()) {
            // Resources.getSystem gives the device locale, which the app's own updateConfiguration
            // calls do not change.
            String strIdiomaDispositivo = Resources.getSystem().getConfiguration().locale.getLanguage();
            mstrPerfilIdioma = Arrays.asList(IDIOMAS).contains(strIdiomaDispositivo) ? strIdiomaDispositivo : IDIOMA_DEFECTO;
        }
        setLanguage(ctx, mstrPerfilIdioma);
    }

    public String[] getIdiomas() {
        return IDIOMAS;
    }

    public String getLanguageName(String strIdioma) {
        int i = Arrays.asList(IDIOMAS).indexOf(strIdioma);
        // An unknown code is shown as the code itself.
        return i < 0 ? strIdioma : NOMBRES_IDIOMAS[i];
    }
    //endregion

    /**
     * Obtain the shared Tracker instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null)
            mTracker = new Tracker();
        return mTracker;
    }

    //region *Dispositivo y version*

    /**
     * The phone's device id, read once and kept until resetImei. Where the system gives none
     * (no permission yet, or a system that hides it), a random id made once for this install is
     * used instead.
     */
    public synchronized String getImei() {
        SharedPreferences prefs = getSharedPreferences(PREFS_DEVICE, MODE_PRIVATE);
        // Storage is read only while the field is null. After resetImei the field is "", which
        // skips storage and reads from the system below.
        if (mstrImei == null)
            mstrImei = prefs.getString("imei", "");
        if (mstrImei.isEmpty()) {
            try {
                // getDeviceId needs READ_PHONE_STATE. Without it, it throws SecurityException,
                // which is handled like an empty id.
                mstrImei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                mstrImei = null;
            }
            if (mstrImei == null || mstrImei.isEmpty()) {
                // The random id has its own key, so every later fallback gives the same one, even
                // after resetImei removes "imei".
                mstrImei = prefs.getString("id_dispositivo", UUID.randomUUID().toString());
                prefs.edit().putString("id_dispositivo", mstrImei).commit();
            }
            // Whichever id was found is stored, so later starts skip the system call.
            prefs.edit().putString("imei", mstrImei).commit();
        }
        return mstrImei;
    }

    /**
     * Forgets the stored IMEI, so it is read again once the phone permission is granted.
     */
    public synchronized void resetImei() {
        mstrImei = "";
        getSharedPreferences(PREFS_DEVICE, MODE_PRIVATE).edit().remove("imei").commit();
    }

    public boolean isImeisEmpty() {
        // This reads storage, not the field, so it reflects resetImei before getImei runs again.
        return getSharedPreferences(PREFS_DEVICE, MODE_PRIVATE).getString("imei", "").isEmpty();
    }

    /**
     * The token that MyFirebaseTokenRefresh stores on the device.
     */
    public String getFirebaseSenderId() {
        return getSharedPreferences(PREFS_DEVICE, MODE_PRIVATE).getString("firebase_sender_id", "");
    }

    public String getAppVersion() {
        try {
            String strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return strVersion == null ? "" : strVersion;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSistemaVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getStoredAppVersion() {
        return getSharedPreferences(PREFS_CONFIG, MODE_PRIVATE).getString("app_version", "");
    }

    public void setStoredAppVersion(String strVersion) {
        getSharedPreferences(PREFS_CONFIG, MODE_PRIVATE).edit().putString("app_version", strVersion).commit();
    }

    /**
     * True when the running version is below the minimum that push command 13 stored; an
     * unreadable running version counts as 0, so it is below any minimum.
     */
    public boolean actualizarVersion() {
        String strVersionMin = getSharedPreferences(PREFS_CONFIG, MODE_PRIVATE).getString("version_min", "");
        // Versions compare as decimals: "1.10" reads as 1.1, below "1.9". A name with two dots
        // such as "1.2.3" reads as 0.
        return !strVersionMin.isEmpty() && parseDouble(getAppVersion()) < parseDouble(strVersionMin);
    }
    //endregion

    //region *Servidor*

    public String getServerIp() {
        return mstrServerIp;
    }

    public void setServerIp(String strServerIp) {
        mstrServerIp = strServerIp;
    }

    public String getServerIp2() {
        return getString(R.string.server_ip2);
    }

    public String getMasterIp() {
        return getString(R.string.master_ip);
    }

    public String getUrlPasarelaBancaria() {
        return getString(R.string.url_pasarela_bancaria);
    }

    public boolean isTest() {
        return false;
    }

    /**
     * Number of QR codes kept in stock in the local table.
     */
    public int getBufferQr() {
        return BUFFER_QR;
    }
    //endregion

    //region *Sesion y tarjeta*

    public String getLoginTokenUsuario() {
        return mstrLoginTokenUsuario;
    }

    public void setLoginTokenUsuario(String strLoginTokenUsuario) {
        mstrLoginTokenUsuario = strLoginTokenUsuario;
    }

    public void setLoginPreferences() {
        // Only the token is stored. setLoginTokenUsuario changes memory alone, so a token not
        // saved here is lost on restart.
        editarUsuario().putString("login_token_usuario", mstrLoginTokenUsuario).commit();
    }

    /**
     * Removes the session, profile, parameters and card state, stored and in memory. The device
     * data (firebase_sender_id, IMEI) and the version settings are kept.
     */
    public void clearAllPreferences() {
        // After the clear, cargarPreferencias puts every field back to its default, since the
        // stored keys are gone.
        editarUsuario().clear().commit();
        cargarPreferencias();
        // The city list is never stored, so it is reset in memory only.
        mlistCiudades = new ArrayList<ItemCiudad>();
    }

    public void setEstadoTarjeta(boolean blnTarjetaActiva) {
        mblnTarjetaActiva = blnTarjetaActiva;
        // Stored at once, unlike the profile and parameter setters.
        editarUsuario().putBoolean("tarjeta_activa", blnTarjetaActiva).commit();
    }

    public boolean getTarjetaActiva() {
        return mblnTarjetaActiva;
    }
    //endregion

    //region *Perfil*

    public String getPerfilNombre() {
        return mstrPerfilNombre;
    }

    public void setPerfilNombre(String strNombre) {
        mstrPerfilNombre = strNombre;
    }

    public String getPerfilApellido1() {
        return mstrPerfilApellido1;
    }

    public void setPerfilApellido1(String strApellido1) {
        mstrPerfilApellido1 = strApellido1;
    }

    public String getPerfilApellido2() {
        return mstrPerfilApellido2;
    }

    public void setPerfilApellido2(String strApellido2) {
        mstrPerfilApellido2 = strApellido2;
    }

    public int getPerfilTipoDocumento() {
        return mintPerfilTipoDocumento;
    }

    public void setPerfilTipoDocumento(int intTipoDocumento) {
        mintPerfilTipoDocumento = intTipoDocumento;
    }

    public String getPerfilNif() {
        return mstrPerfilNif;
    }

    public void setPerfilNif(String strNif) {
        mstrPerfilNif = strNif;
    }

    public void setPerfilEmail(String strEmail) {
        mstrPerfilEmail = strEmail;
    }

    public String getPerfilTelefono() {
        return mstrPerfilTelefono;
    }

    public void setPerfilTelefono(String strTelefono) {
        mstrPerfilTelefono = strTelefono;
    }

    public boolean getPerfilNotificaciones() {
        return mblnPerfilNotificaciones;
    }

    public void setPerfilNotificaciones(boolean blnNotificaciones) {
        mblnPerfilNotificaciones = blnNotificaciones;
    }

    public boolean getPerfilRecibirTicket() {
        return mblnPerfilRecibirTicket;
    }

    public void setPerfilRecibirTicket(boolean blnRecibirTicket) {
        mblnPerfilRecibirTicket = blnRecibirTicket;
    }

    public boolean getPerfilValidado() {
        return mblnPerfilValidado;
    }

    /**
     * Also stored at once, since the push and the validation service set it with no save after.
     */
    public void setPerfilValidado(boolean blnValidado) {
        mblnPerfilValidado = blnValidado;
        editarUsuario().putBoolean("perfil_validado", blnValidado).commit();
    }

    public String getPerfilIdioma() {
        return mstrPerfilIdioma;
    }

    public void setPerfilIdioma(String strIdioma) {
        mstrPerfilIdioma = strIdioma;
    }

    public int getPerfilMinutosAvisoZonaAzul() {
        return mintPerfilMinutosAvisoZonaAzul;
    }

    public void setPerfilMinutosAvisoZonaAzul(int intMinutos) {
        mintPerfilMinutosAvisoZonaAzul = intMinutos;
    }

    /**
     * Warning minutes sent when a new user is registered.
     */
    public int getMinutosAvisoZonaAzul() {
        return MINUTOS_AVISO_ZONA_AZUL;
    }

    public void setPerfilPreferences() {
        // Writes every profile field in one commit. The setters above change memory only, so this
        // must follow them or the changes are lost at restart.
        editarUsuario()
                .putString("perfil_nombre", mstrPerfilNombre)
                .putString("perfil_apellido1", mstrPerfilApellido1)
                .putString("perfil_apellido2", mstrPerfilApellido2)
                .putInt("perfil_tipo_documento", mintPerfilTipoDocumento)
                .putString("perfil_nif", mstrPerfilNif)
                .putString("perfil_email", mstrPerfilEmail)
                .putString("perfil_telefono", mstrPerfilTelefono)
                .putBoolean("perfil_notificaciones", mblnPerfilNotificaciones)
                .putBoolean("perfil_recibir_ticket", mblnPerfilRecibirTicket)
                .putBoolean("perfil_validado", mblnPerfilValidado)
                .putString("perfil_idioma", mstrPerfilIdioma)
                .putInt("perfil_minutos_aviso_zona_azul", mintPerfilMinutosAvisoZonaAzul)
                .commit();
    }
    //endregion

    //region *Notificaciones*

    public int getNotificacionesPendientes() {
        return mintNotificacionesPendientes;
    }

    /**
     * The counter is stored on every change, since the push service changes it with no save
     * after.
     */
    public synchronized void setNotificacionesPendientes(int intNotificaciones) {
        mintNotificacionesPendientes = intNotificaciones;
        editarUsuario().putInt("notificaciones_pendientes", intNotificaciones).commit();
    }

    public synchronized void incNotificacionesPendientes() {
        // Both counter methods are synchronized on the app, so an increment from the push service
        // and a decrement from a screen cannot lose a count.
        setNotificacionesPendientes(mintNotificacionesPendientes + 1);
    }

    public synchronized void decNotificacionesPendientes() {
        // The counter never goes below 0.
        setNotificacionesPendientes(Math.max(0, mintNotificacionesPendientes - 1));
    }

    /**
     * Whether the ongoing stay notification is posted.
     */
    public boolean getIsNotification() {
        return mblnIsNotification;
    }

    public void setIsNotification(boolean blnIsNotification) {
        mblnIsNotification = blnIsNotification;
    }
    //endregion

    //region *Parametros*

    public int getParametroZonaAzulRadioMetros() {
        return mintParametroZonaAzulRadioMetros;
    }

    public void setParametroZonaAzulRadioMetros(int intRadioMetros) {
        mintParametroZonaAzulRadioMetros = intRadioMetros;
    }

    public int getParametroSegundosBanner() {
        return mintParametroSegundosBanner;
    }

    public void setParametroSegundosBanner(int intSegundos) {
        mintParametroSegundosBanner = intSegundos;
    }

    public int getParametroConfirmacionEmailDias() {
        return mintParametroConfirmacionEmailDias;
    }

    public void setParametroConfirmacionEmailDias(int intDias) {
        mintParametroConfirmacionEmailDias = intDias;
    }

    public boolean isParametroVehiculoElectrico() {
        return mblnParametroVehiculoElectrico;
    }

    public void setParametroVehiculoElectrico(boolean blnVehiculoElectrico) {
        mblnParametroVehiculoElectrico = blnVehiculoElectrico;
    }

    public boolean isParametroControlParking() {
        return mblnParametroControlParking;
    }

    public void setParametroControlParking(boolean blnControlParking) {
        mblnParametroControlParking = blnControlParking;
    }

    public boolean isParametroPromociones() {
        return mblnParametroPromociones;
    }

    public void setParametroPromociones(boolean blnPromociones) {
        mblnParametroPromociones = blnPromociones;
    }

    public void setParametrosPreferences() {
        // Same rule as the profile: the parameter setters change memory only until this runs.
        editarUsuario()
                .putInt("zona_azul_radio_metros", mintParametroZonaAzulRadioMetros)
                .putInt("segundos_banner", mintParametroSegundosBanner)
                .putInt("confirmacion_email_dias", mintParametroConfirmacionEmailDias)
                .putBoolean("vehiculo_electrico", mblnParametroVehiculoElectrico)
                .putBoolean("control_parking", mblnParametroControlParking)
                .putBoolean("promociones", mblnParametroPromociones)
                .commit();
    }

    public void setMlistCiudades(ArrayList<ItemCiudad> listCiudades) {
        // Keeps the caller's list itself, not a copy. It is never stored, and clearAllPreferences
        // replaces it.
        mlistCiudades = listCiudades;
    }
    //endregion

    //region *Referencias*

    /**
     * The main activity while it is resumed, else null.
     */
    public ActMainFrag getmActivity() {
        // The field is volatile, so a background thread sees the latest activity or null. Check
        // for null before each use.
        return mActivity;
    }

    public void setmActivity(ActMainFrag activity) {
        mActivity = activity;
    }

    public void setIsUserParkingPromo(boolean blnIsUserParkingPromo) {
        mblnIsUserParkingPromo = blnIsUserParkingPromo;
    }

    public void setMatriculaEstacionamientoActivo(ItemEstancia estancia) {
        mMatriculaEstacionamientoActivo = estancia;
    }
    //endregion

    //region *Carpetas*

    /**
     * Folder of the promotion images, in internal storage, ending with a separator.
     */
    public String getComercioPromocionesFolder() {
        // Under getFilesDir, so it needs no storage permission and is removed with the app's data.
        return getFilesDir().getAbsolutePath() + "/promociones/";
    }

    public void createFolder(String strRuta) {
        // mkdirs creates the missing parent folders too. An existing folder is left as it is.
        new File(strRuta).mkdirs();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public void deleteFolder(File folder) {
        // listFiles gives null when the path is not a folder or cannot be read. In that case only
        // the delete below runs.
        File[] ficheros = folder.listFiles();
        if (ficheros != null) {
            for (File fichero : ficheros) {
                if (fichero.isDirectory())
                    deleteFolder(fichero);
                else
                    fichero.delete();
            }
        }
        // The folder goes last because File.delete does not remove a folder that still has files
        // in it.
        folder.delete();
    }
    //endregion

}
