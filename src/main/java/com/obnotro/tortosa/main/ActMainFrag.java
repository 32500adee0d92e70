/*
 * Hosts the app's single fragment container and its navigation drawer, and routes every screen
 * change through loadFragment, loadTiquetFragment, showLoginFragment or showNormalReplaceFragment.
 * Connection listeners kept in fields receive server replies (server address, parked plate,
 * promotions, charge start, blue-zone start, fine lookup and payment) and turn them into local
 * database writes, new fragments or error dialogs. Push events arrive through broadcast receivers;
 * while the activity is paused, each receiver copies its data into fields and raises a flag that
 * onResume reads to show the pending screen. Before a scan starts, one of three escanear flags is
 * set, and onActivityResult uses it to choose which server call follows.
 */
package com.obnotro.tortosa.main;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnAmersamGetSancion;
import com.obnotro.tortosa.connections.CnnGetEstadoEstacion;
import com.obnotro.tortosa.connections.CnnGetMatriculaEstacionamiento;
import com.obnotro.tortosa.connections.CnnGetQrs;
import com.obnotro.tortosa.connections.CnnGetUsuarioPromocionParking;
import com.obnotro.tortosa.connections.CnnMasterGetServerUrl;
import com.obnotro.tortosa.connections.CnnSetInicioRecarga;
import com.obnotro.tortosa.connections.CnnSetMulta;
import com.obnotro.tortosa.connections.CnnSetPromocion;
import com.obnotro.tortosa.connections.CnnSetZonaAzulInicioEstacionamiento;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.carga_electrica.FragEstadoRecarga;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.login.FragTutorial;
import com.obnotro.tortosa.fragments.menu.menu_ajustes.FragMenuAjustes;
import com.obnotro.tortosa.fragments.menu.menu_ayuda.FragMenuAyuda;
import com.obnotro.tortosa.fragments.menu.menu_consumo.FragMenuConsumos;
import com.obnotro.tortosa.fragments.menu.menu_consumo.FragMenuConsumosSaldos;
import com.obnotro.tortosa.fragments.menu.menu_mi_perfil.FragMenuMiPerfil;
import com.obnotro.tortosa.fragments.menu.menu_notificaciones.FragMenuNotificaciones;
import com.obnotro.tortosa.fragments.menu.menu_promociones.FragMenuComercioPromociones;
import com.obnotro.tortosa.fragments.menu.menu_soporte.FragMenuSoporte;
import com.obnotro.tortosa.fragments.parking.fin_estancia.FragEnd;
import com.obnotro.tortosa.fragments.promocion.FragPromocion;
import com.obnotro.tortosa.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.obnotro.tortosa.fragments.zona_azul.sancion.FragZonaAzulSancionCodigoBarras;
import com.obnotro.tortosa.fragments.zona_azul.sancion.FragZonaAzulSancionDatos;
import com.obnotro.tortosa.fragments.zona_azul.sancion.FragZonaAzulSancionResultado;
import com.obnotro.tortosa.objects.Estancia.ItemEstancia;
import com.obnotro.tortosa.objects.NavigationDrawer.ItemObj;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;
import com.obnotro.tortosa.objects.Qr.ItemQr;
import com.obnotro.tortosa.objects.Sancion.ItemSancion;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.obnotro.tortosa.objects.VehiculoElectrico.EstadoEstacion;
import com.obnotro.tortosa.objects.VehiculoElectrico.ItemInicioRecarga;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.obnotro.tortosa.service.ServiceAparcar;
import com.obnotro.tortosa.service.ServiceEstacionamientoActivo;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A platform Activity, so every fragment here goes through the platform FragmentManager from
 * getFragmentManager, not the support library one.
 */
public class ActMainFrag extends Activity {
    private static final String TAG = "BroadcastTest";
    /**
     * Static, so it is shared by every instance of this activity. It starts true, turns false in
     * onCreate and onResume, and turns true again in onPause. The push receivers throw on it to
     * divert their data to the pending fields.
     */
    private static boolean isPaused = true;
    private Tracker mTracker;
    private NotificationManager mNotifyManager;
    private int notificationID = 1;
    private AppAparcar mAppAparcar;
    /**
     * Cache of the locally stored stay. Each call to getEstacionamientoLatLong,
     * estadoEstanciaZonaAzul or estanciaEsElectrica overwrites it, and it holds null when the
     * database has no stay.
     */
    private ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento;
    private ItemVehiculo itemVehiculo;
    /**
     * The view whose notification icons are refreshed when the parked plate arrives or the balance
     * flag changes. If it is still null, hideShowNotificacionMatriculaEstacionamientoIcon throws
     * inside its own try and does nothing.
     */
    public View getActiveView() {return mActiveView;}
    public void setActiveView(View mActiveView) {this.mActiveView = mActiveView;}
    private View mActiveView;

    /**
     * Asks the server for the plate of the active stay only when a non-empty login token exists.
     * The reply arrives asynchronously in setOnGetMatriculaEstacionamientoListener.
     */
    private void obtenerMatriculaEstacionamiento() {
        if (this.mAppAparcar.getLoginTokenUsuario() != null && this.mAppAparcar.getLoginTokenUsuario().length() > 0) {
            new CnnGetMatriculaEstacionamiento(ActMainFrag.this, setOnGetMatriculaEstacionamientoListener)
                    .getMatriculaEstacionamiento(this.mAppAparcar.getLoginTokenUsuario());
        }
    }

    /**
     * Scans every running service (Integer.MAX_VALUE puts no cap on the list) and compares class
     * names. onCreate uses it so that ServiceAparcar is started only once.
     */
    private boolean serviceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceAparcar.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as serviceRunning, but for ServiceEstacionamientoActivo. estadoEstanciaZonaAzul
     * uses it to decide whether that service has to be started.
     */
    private boolean estacionamientoServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceEstacionamientoActivo.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a full-window popup from the given vehicle, plate, start time and parking data, then
     * centres the embedded map on the parking coordinates. Any exception while building it is
     * logged and the popup is not shown.
     */
    private void showPopup(View anchorView, String strVehiculoDescripcion, String strMatricula, Date datInicioEstancia,
                           String strParkingDescripcion,final double dblParkingLatitud, final double dblParkingLongitud) {
        try {
            final View v = LayoutInflater.from(this).inflate(R.layout.frag_popup_estacionamiento_matricula, null);
            final PopupWindow popup = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            final ImageView imgClose = (ImageView) v.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            // The map is a fragment declared inside the inflated layout and registered in the
            // activity's fragment manager. Removing it on dismiss keeps it from staying attached
            // after the popup is gone.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    try {
                        MapFragment map = ((MapFragment)getFragmentManager().findFragmentById(R.id.PopupEstacionamientoMatriculaMapa));
                        if (map != null) {
                            // Committing after the activity has saved its state throws
                            // IllegalStateException; that case is caught below and only logged.
                            getFragmentManager().beginTransaction().remove(map).commit();
                        }
                    } catch(IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

            TextView textViewVehiculoDescripcion = (TextView) v.findViewById(R.id.VehiculoDescripcion);
            textViewVehiculoDescripcion.setText(strVehiculoDescripcion);

            TextView textViewMatricula = (TextView) v.findViewById(R.id.Matricula);
            textViewMatricula.setText(strMatricula);

            TextView textViewInicioEstancia = (TextView) v.findViewById(R.id.InicioEstancia);
            textViewInicioEstancia.setText(mAppAparcar.dateToString(
                    datInicioEstancia, "dd/MM/yyyy HH:mm:ss"));

            // Elapsed time from the stay start to now, as formatted by the application helper,
            // shown with an " h" suffix.
            String strPeriodo = mAppAparcar.tiempoTranscurrido(
                    datInicioEstancia,
                    new Date());
            TextView textViewTiempo = (TextView) v.findViewById(R.id.Tiempo);
            textViewTiempo.setText(strPeriodo + " h");

            TextView textViewParkingDescripcion = (TextView) v.findViewById(R.id.ParkingDescripcion);
            textViewParkingDescripcion.setText(strParkingDescripcion);

            // Looked up after inflation, because the layout is what declares this map fragment. If
            // it is not found, getMapAsync throws, the outer catch logs it, and the popup is never
            // shown.
            MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.PopupEstacionamientoMatriculaMapa);
            mapFrag.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Zoom level 16 frames the streets around the parking; the marker is placed at
                    // the same coordinates.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dblParkingLatitud, dblParkingLongitud), 16));
                    LatLng Marker = new LatLng(dblParkingLatitud, dblParkingLongitud);

                    googleMap.addMarker(new MarkerOptions().position(Marker));
                }
            });
            // A focusable popup with a background drawable can be dismissed by the back key and by
            // touches outside it, and the dismiss listener then removes the map.
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new ColorDrawable());

            // NO_GRAVITY with offset 0,0 places the popup at the window's top-left corner; with
            // MATCH_PARENT on both sides it covers the window.
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns {latitude, longitude} of the stored stay. When there is no stay, the null item
     * throws, the exception is logged, and {0, 0} comes back. abrirGoogleMaps treats {0, 0} as "no
     * car position".
     */
    public double[] getEstacionamientoLatLong() {
        double dblLatitud = 0;
        double dblLongitud = 0;
        try {
            DAO mDAO = new DAO(this);
            mDAO.openDB();
            // Also refreshes the shared itemZonaAzulEstacionamiento field as a side effect.
            itemZonaAzulEstacionamiento = mDAO.ZonaAzulEstacionamiento().getEstacionamiento();
            dblLatitud = itemZonaAzulEstacionamiento.getLatitud();
            dblLongitud = itemZonaAzulEstacionamiento.getLongitud();
            mDAO.closeDB();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Returning from finally means the method always yields the array, with defaults of 0
            // for any value not reached.
            return new double[] {dblLatitud, dblLongitud};
        }
    }

    /**
     * True only when the first stored QR row has a non-zero "entrada" column. With no rows it
     * returns false, and any database error also gives false.
     */
    public boolean estadoEstanciaParking() {
        boolean blnRetVal = false;
        try {
            DAO mDAO = new DAO(this);
            mDAO.openDB();
            Cursor oCursor = mDAO.Qr().getQr();
            // Only the first row is read; any further QR rows do not affect the result.
            if (oCursor.moveToNext()) {
                blnRetVal = (oCursor.getInt(oCursor.getColumnIndex("entrada")) != 0);
            }
            oCursor.close();
            mDAO.closeDB();
        } catch (Exception ex) {
            ex.printStackTrace();
            blnRetVal = false;
        } finally {
            return blnRetVal;
        }
    }

    /**
     * True when a blue-zone stay is stored locally. As a side effect, it starts
     * ServiceEstacionamientoActivo when a stay exists and that service is not running, so any
     * caller, including the log call in onResume, may start the service.
     */
    public boolean estadoEstanciaZonaAzul() {
        boolean blnRetVal = false;
        try {
            DAO mDAO = new DAO(this);
            mDAO.openDB();
            itemZonaAzulEstacionamiento = mDAO.ZonaAzulEstacionamiento().getEstacionamiento();
            blnRetVal = (itemZonaAzulEstacionamiento != null);
            mDAO.closeDB();
            // Both conditions are needed: a running service is not started twice, and with no stay
            // no service is started.
            if (blnRetVal && !estacionamientoServiceRunning()) {
                Log.d(ActMainFrag.class.getSimpleName(), "estacionamiento local: ");
                Log.d(ActMainFrag.class.getSimpleName(), itemZonaAzulEstacionamiento.getMatricula());
                Log.d(ActMainFrag.class.getSimpleName(), itemZonaAzulEstacionamiento.getCiudadNombre());
                Log.d(ActMainFrag.class.getSimpleName(), "" + itemZonaAzulEstacionamiento.getFechaHoraEntrada());
                Log.d(ActMainFrag.class.getSimpleName(), "" + itemZonaAzulEstacionamiento.getFechaHoraLimite());
                Log.d(ActMainFrag.class.getSimpleName(), "Service get estacionamiento activo 7");
                // Started with a plain Intent and no extras; the service has to read the stay
                // itself.
                Intent serviceIntent = new Intent(ActMainFrag.this, ServiceEstacionamientoActivo.class);
                startService(serviceIntent);
                Log.d(ActMainFrag.class.getSimpleName(), "Start service");
            } else {
                Log.d(ActMainFrag.class.getSimpleName(), "Service estacionamiento Running 7");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            blnRetVal = false;
        } finally {
            return blnRetVal;
        }
    }

    /**
     * True only when a stay is stored and that stay is flagged as electric. No stay, or a database
     * error, gives false.
     */
    public boolean estanciaEsElectrica() {
        boolean blnRetVal = false;
        try {
            DAO mDAO = new DAO(this);
            mDAO.openDB();
            itemZonaAzulEstacionamiento = mDAO.ZonaAzulEstacionamiento().getEstacionamiento();
            // Refreshes the shared stay cache the same way as the other stay checks.
            blnRetVal = ((itemZonaAzulEstacionamiento != null) && (itemZonaAzulEstacionamiento.isMblnElectrico()));
            mDAO.closeDB();
        } catch (Exception ex) {
            ex.printStackTrace();
            blnRetVal = false;
        } finally {
            return blnRetVal;
        }
    }

    /**
     * Besides answering callers, this flag decides whether the drawer hides its fourth entry and
     * whether click ids are shifted.
     */
    public boolean isParametroPromociones() {
        return this.mAppAparcar.isParametroPromociones();
    }

    /**
     * True when the database holds at least one electric vehicle; an empty list or any database
     * error gives false.
     */
    public boolean vehiculoElectrico() {
        boolean blnRetVal = false;
        try {
            DAO mDAO = new DAO(this);
            mDAO.openDB();

            blnRetVal = (mDAO.Vehiculos().getVehiculoElectrico().size() > 0);

            mDAO.closeDB();
        } catch (Exception ex) {
            ex.printStackTrace();
            blnRetVal = false;
        } finally {
            return blnRetVal;
        }
    }

    /**
     * Request code passed with every READ_PHONE_STATE permission request made in
     * checkPhonePermisions.
     */
    public static final int PERMISSION_READ_STATE = 1000;

    /**
     * Titulos del menu
     */
    private TypedArray NavIcons;
    /**
     * Indexed in parallel with NavIcons: title i goes with the icon resource at index i.
     */
    private String[] titulos;
    /**
     * ArrayList de objetos Items
     */
    private ArrayList<ItemObj> NavItms;
    /**
     * Layout
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer menu list. A header view sits at position 0, so list positions and item ids do
     * not line up with the titulos indexes.
     */
    private ListView mDrawerList;
    /**
     * El adaptador del menu personalizado
     */
    NavigationAdapter NavAdapter;
    /**
     * ActionBarDrawerToggle es el elemento que lee las acciones
     * sobre el icono de navegación dentro del action bar
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Number of the menu screen currently shown, one of the OPCION_MENU values; 0 means the home
     * screen. Drawer clicks use it to skip reopening the same screen and to decide whether to pop
     * the back stack first.
     */
    private int mintFragmentVisible = 0;

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * The fragment last added by loadFragment, loadTiquetFragment or showLoginFragment; the next
     * of those calls removes it. showNormalReplaceFragment does not change it.
     */
    private Fragment mFragment = null;
    /**
     * Set through setMatricula and setIdVehiculo before a charging-station scan. They travel to
     * CnnGetEstadoEstacion and then to CnnSetInicioRecarga.
     */
    private String matriculaVehiculo;
    private int idVehiculo;
    /**
     * The setters below keep at most one of these three flags true. onActivityResult clears the
     * charge and promotion flags when it uses them, but leaves escanearDenuncia set.
     */
    private boolean escanearEstacionCarga = false;
    private boolean escanearPromocion = false;
    private boolean escanearDenuncia = false;
    /**
     * Pending-screen flags raised by paused push receivers. onResume handles only the first true
     * one, in the order entrada, salida, zone-area exit, and clears it.
     */
    private boolean mblnEntrada = false;
    private boolean mblnSalida = false;
    private boolean mblnZASalida = false;
    /**
     * Saved parking-exit data that onResume passes to FragEnd when mblnSalida is set.
     */
    private String mstrParking;
    private Date mdatEntrada;
    private Date mdatSalida;
    private BigDecimal mdecPrecio;
    /**
     * Saved blue-zone end data that onResume passes to FragZonaAzulEnd when mblnZASalida is set.
     */
    private int mintId;
    private String mstrZACalle;
    private String mstrZACiudad;
    private Date mdatZAEntrada, mdatZASalida;
    private String mstrZAMatricula;
    private BigDecimal mdecZAPrecioEuros, mdecZAPrecioPuntos, mdecZAPrecioSinDescuento;
    private BigDecimal mdecZAPrecioEstancia;

    private boolean boolCrearHandler=false;

    /**
     * Screen numbers stored in mintFragmentVisible. String.valueOf of each one is also used as the
     * fragment tag in showNormalReplaceFragment.
     */
    public static final int OPCION_MENU_INICIO = 1;
    public static final int OPCION_MENU_MI_PERFIL = 2;
    public static final int OPCION_MENU_NOTIFICACIONES = 3;
    public static final int OPCION_MENU_PROMOCIONES = 4;
    public static final int OPCION_MENU_LOCALIZAR_COCHE = 5;
    public static final int OPCION_MENU_LISTADO_PARKINGS = 6;
    public static final int OPCION_MENU_CONSUMO = 7;
    public static final int OPCION_MENU_SOPORTE = 8;
    public static final int OPCION_MENU_AJUSTES = 9;
    public static final int OPCION_MENU_AYUDA = 10;
    public static final int OPCION_RESUMEN_ESTANCIA = 11;
    public static final int OPCION_RESUMEN_RECARGA = 12;
    public static final int OPCION_PROMOCION = 13;

    //Opciones del metodo OpenLayout del FragInicio
    public static final int OPEN_LAYOUT_INICIO = 0;
    /**
     * Layout codes passed to the FragInicio constructor to choose which panel it opens.
     */
    public static final int OPEN_LAYOUT_NOTIFICACIONES = 1;
    public static final int OPEN_LAYOUT_RESUME = 2;
    public static final int OPEN_LAYOUT_RESUME_CON_PROMOCIONES = 3;
    public static final int OPEN_LAYOUT_FINALIZAR_ESTANCIA = 4;
    public static final int OPEN_LAYOUT_ESTADO_ESTANCIA = 5;
    public static final int OPEN_LAYOUT_ESTADO_ESTANCIA_POPUP = 6;
    public static final int OPEN_LAYOUT_ESTADO_RECARGA_POPUP = 7;
    public static final int OPEN_LAYOUT_ESTADO_RECARGA = 8;

    /**
     * Reply to the server-address request. Code 0 stores the address, then repeats the plate and
     * promotion requests that onCreate also makes, now sent after the address is stored. Any other
     * code shows the no-internet popup.
     */
    CnnMasterGetServerUrl.OnGetServerUrlListener setOnGetServerUrlListener = new CnnMasterGetServerUrl.OnGetServerUrlListener() {
        @Override
        public void OnGetServerUrl(int retCode, String strServerUrl) {
            try {
                Log.d("GET SERVER URL", "SERVER URL: " + strServerUrl + "      retcode:" + retCode);
                switch (retCode) {
                    case 0:
                        mAppAparcar.setServerIp(strServerUrl);
                        obtenerMatriculaEstacionamiento();
                        obtenerPromoParking();
                        break;
                    default:
                        // mostrarPopupSenseInternet reads views from the current fragment. If they
                        // are missing, it throws, and the catch below logs the error.
                        mostrarPopupSenseInternet();
                        break;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Stores the promotion flag whatever retCode is, so a failed call still overwrites the
     * application's value with the boolean delivered.
     */
    CnnGetUsuarioPromocionParking.OnGetUsuarioPromocionParkingListener setOnGetUsuarioPromocionParkingListener = new CnnGetUsuarioPromocionParking.OnGetUsuarioPromocionParkingListener() {
        @Override
        public void OnGetUsuarioPromocionParking(int retCode, boolean blnIsPromocion) {
            Log.e("Retcode", retCode + "");
            Log.e("Is Promo", blnIsPromocion + "");
            mAppAparcar.setIsUserParkingPromo(blnIsPromocion);
        }
    };

    //Receptor para la recepción de mensajes
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate for a global refresh action. Each event reloads the home
            // fragment without animation, which also clears the back stack.
            Log.d(ActMainFrag.class.getSimpleName(), " R E F R E S H   V I E W");
            try {
                loadFragment(new FragInicio(OPEN_LAYOUT_INICIO), false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Inserts every received QR whose id is not stored yet, so repeated replies never duplicate
     * rows. retCode is not checked, and a null list throws and is logged.
     */
    CnnGetQrs.OnGetQrsListener setOnGetQrsListener = new CnnGetQrs.OnGetQrsListener() {
        @Override
        public void OnGetQrs(int retCode, ArrayList<ItemQr> QrLista) {
            try {
                DAO mDAO = new DAO(mcontext);
                mDAO.openDB();
                for (int i = 0; i < QrLista.size(); i++) {
                    if (!mDAO.Qr().existe(QrLista.get(i).getQrId())) {
                        Log.d("SQLITE", "QR: " + QrLista.get(i).toString());
                        mDAO.Qr().setQr(QrLista.get(i));
                    }
                }
                mDAO.closeDB();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Logs every returned stay, but only the first one becomes the application's active plate. An
     * empty list leaves the previous value untouched.
     */
    CnnGetMatriculaEstacionamiento.OnGetMatriculaEstacionamientoListener setOnGetMatriculaEstacionamientoListener =
            new CnnGetMatriculaEstacionamiento.OnGetMatriculaEstacionamientoListener() {
                @Override
                public void OnGetMatriculaEstacionamiento(int retCode, ArrayList<ItemEstancia> arrMatriculas) {
                    try {
                        Log.d(ActMainFrag.class.getSimpleName(), "get matricula estacionamiento");
                        for(ItemEstancia matricula: arrMatriculas) {
                            Log.d(ActMainFrag.class.getSimpleName(), "id_vehiculo: " + matricula.getVehiculoId());
                            Log.d(ActMainFrag.class.getSimpleName(), "matricula: " + matricula.getMatricula());
                            Log.d(ActMainFrag.class.getSimpleName(), "fecha_hora_entrada: " + matricula.getFechaHoraEntrada());
                            Log.d(ActMainFrag.class.getSimpleName(), "id_parking: " + matricula.getParkingId());
                            Log.d(ActMainFrag.class.getSimpleName(), "descripcion_parking: " + matricula.getParkingDescripcion());
                        }
                        // After storing the plate, the icons on the active view are refreshed; a
                        // null active view is absorbed by that method's own catch.
                        if(arrMatriculas.size()>0) {
                            mAppAparcar.setMatriculaEstacionamientoActivo(arrMatriculas.get(0));
                            hideShowNotificacionMatriculaEstacionamientoIcon(getActiveView());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

    /**
     * Reply to the charging-station state query. A state id other than 0 shows the
     * charge-impossible dialog; 0 pops the top back-stack entry and asks the server to start
     * charging.
     */
    CnnGetEstadoEstacion.OnGetEstadoEstacionListener setOnGetEstadoEstacionListener = new CnnGetEstadoEstacion.OnGetEstadoEstacionListener() {
        @Override
        public void OnGetEstacion(int retCode, EstadoEstacion estacion) {
            if ((estacion.getMintIdEstado()+"" != "0" && (estacion.getMintIdEstado() != 0))) {
                final Dialog alertDialog = new Dialog(mcontext);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle(R.string.error);
                alertDialog.show();
                alertDialog.setContentView(view1);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.errorChargeImposible);
                Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                btnOK.setText(R.string.button_ok);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog from the scan stays up behind this error dialog
                        // until OK is tapped.
                        hideProgressDialog();
                        alertDialog.dismiss();
                    }
                });

            } else {
                // Popped before the charge request, so the screen that started the scan does not
                // remain on top.
                getFragmentManager().popBackStack();
                // Sends the station together with the plate and vehicle id saved before the scan;
                // the vehicle id is sent as a string.
                new CnnSetInicioRecarga(mcontext, setOnInicioRecargaListener, estacion, matriculaVehiculo, "" + idVehiculo).iniciarRecarga(mAppAparcar.getLoginTokenUsuario(), estacion, matriculaVehiculo, "" + idVehiculo);
                Log.d("Hola", "Que tal");
            }
        }
    };

    /**
     * Reply to a scanned promotion code. On success it loads the promotion fragment; otherwise it
     * maps the code to a message. For example, retCode 4 shows errorPromocionGastada, and 7 falls
     * through to errorStandar.
     */
    CnnSetPromocion.OnSetPromocionListener setOnSetPromocionListener = new CnnSetPromocion.OnSetPromocionListener() {
        @Override
        public void OnSetPromocion(int retCode, InformacionPromocion infoPromo) {
            // On success, loadFragment clears the back stack and replaces the current fragment
            // with the promotion screen.
            if (retCode == 0) {
                loadPromotionFragment(infoPromo);
            } else {
                String error = "";
                switch (retCode) {
                    case 1:
                        error = getResources().getString(R.string.errorUsuarioNoValido);
                        break;
                    case 2:
                        error = getResources().getString(R.string.errorPromocionNoValida);
                        break;
                    case 3:
                        error = getResources().getString(R.string.errorEstanciaNoValida);
                        break;
                    case 4:
                        error = getResources().getString(R.string.errorPromocionGastada);
                        break;
                    case 5:
                        error = getResources().getString(R.string.errorSaldoInsuficiente);
                        break;
                    default:
                        error = getResources().getString(R.string.errorStandar);
                        break;
                }
                final Dialog alertDialog = new Dialog(mcontext);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle(R.string.error);
                alertDialog.show();
                alertDialog.setContentView(view1);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(error);
                Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                btnOK.setText(R.string.button_ok);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideProgressDialog();
                        alertDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Reply to the charge start. The charge data is saved for the next listener. If the station
     * belongs to a blue zone, a blue-zone stay is requested; otherwise an electric stay is stored
     * locally right away. retCode is not checked here.
     */
    CnnSetInicioRecarga.OnSetInicioRecargaListener setOnInicioRecargaListener = new CnnSetInicioRecarga.OnSetInicioRecargaListener() {
        @Override
        public void onSetInicioRecarga(int retCode, ItemInicioRecarga recarga) {
            Log.d("INICIO RECARGA: ", recarga + " ");
            // Must be stored before the blue-zone request, because
            // setZonaAzulInicioEstacionamientoListener reads it back through getItemInicioRecarga.
            setItemInicioRecarga(recarga);
            if (recarga.getMintZonaAzul() == 1) {
                Log.d("ZONA AZUL", "YES");
                Log.d("FECHA: ", ""+mAppAparcar.dateToString(mAppAparcar.fechaHoraActual()));
                // The station coordinates are sent twice, as both pairs of coordinates the call
                // takes, with a fixed 1 before the station id.
                new CnnSetZonaAzulInicioEstacionamiento(mcontext, setZonaAzulInicioEstacionamientoListener).setZonaAzulInicioEstacionamiento(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.getImei(), recarga.getMintIdVehiculo(), recarga.getMintIdCalle(), recarga.getLatLong().latitude, recarga.getLatLong().longitude, recarga.getLatLong().latitude, recarga.getLatLong().longitude, 1, recarga.getMintIdEstacion());
            } else {
                Log.d("ZONA AZUL", "NO");
                Log.d("FECHA: ", ""+mAppAparcar.dateToString(mAppAparcar.fechaHoraActual()));
                // Without a blue-zone stay, a local electric stay is stored straight away, with
                // both its entry and its limit time set to now, and the station's name as its place.
                ItemZonaAzulEstacionamiento item = new ItemZonaAzulEstacionamiento(0, recarga.getMintIdVehiculo(), recarga.getMstrMatricula(), mAppAparcar.fechaHoraActual(), mAppAparcar.fechaHoraActual(), recarga.getMintIdCalle(), recarga.getMstrNombreCalle(), 1, "Reus", recarga.getLatLong().latitude, recarga.getLatLong().longitude, true, recarga.getMintIdEstacion());
                // Storing the stay locally makes estanciaEsElectrica and estadoEstanciaZonaAzul
                // report it from now on.
                DAO mDAO = new DAO(mcontext);
                mDAO.openDB();
                mDAO.ZonaAzulEstacionamiento().setEstacionamiento(item);
                mDAO.closeDB();
                // The progress dialog shown for the scan is closed only here, right before the
                // charge-status screen is pushed onto the back stack.
                hideProgressDialog();
                showNormalReplaceFragment(new FragEstadoRecarga(OPCION_RESUMEN_RECARGA), null);
            }
        }
    };

    /**
     * Reply to the blue-zone stay request made for a charge. Code 0 stores the stay using the
     * server's id and times; 1 shows the server's own error text; 9 shows the blocked-user
     * message; any other code shows a generic profile error.
     */
    CnnSetZonaAzulInicioEstacionamiento.OnSetZonaAzulInicioEstacionamientoListener setZonaAzulInicioEstacionamientoListener = new CnnSetZonaAzulInicioEstacionamiento.OnSetZonaAzulInicioEstacionamientoListener() {
        @Override
        public void OnSetZonaAzulInicioEstacionamiento(int retCode, String strError, int idzonaAzulEstacionamiento, Date datEntrada, Date datSalida) {
            if (retCode == 0) {
                ItemInicioRecarga recarga = getItemInicioRecarga();
                // Built from the charge saved earlier, with the entry and limit times the server
                // returned and the electric flag set to true.
                ItemZonaAzulEstacionamiento estacion = new ItemZonaAzulEstacionamiento(idzonaAzulEstacionamiento, recarga.getMintIdVehiculo(), recarga.getMstrMatricula(), datEntrada, datSalida, recarga.getMintIdCalle(), recarga.getMstrNombreCalle(), 1, "Reus", recarga.getLatLong().latitude, recarga.getLatLong().longitude, true, recarga.getMintIdEstacion());
                DAO mDAO = new DAO(mcontext);
                mDAO.openDB();
                mDAO.ZonaAzulEstacionamiento().setEstacionamiento(estacion);
                mDAO.closeDB();
                hideProgressDialog();
                showNormalReplaceFragment(new FragEstadoRecarga(OPCION_RESUMEN_RECARGA), null);
            } else if (retCode == 1) {
                // Each error branch closes the progress dialog before showing its own dialog.
                hideProgressDialog();
                final Dialog alertDialog = new Dialog(mcontext);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle(R.string.error);
                alertDialog.show();
                alertDialog.setContentView(view1);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(strError);
                Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                btnOK.setText(R.string.button_ok);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideProgressDialog();
                        alertDialog.dismiss();
                    }
                });
            } else if (retCode == 9) {
                // Code 9 means a blocked user, the same code the payment and location listeners
                // treat that way.
                hideProgressDialog();
                final Dialog alertDialog = new Dialog(mcontext);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle(R.string.error);
                alertDialog.show();
                alertDialog.setContentView(view1);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
                Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                btnOK.setText(R.string.button_ok);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideProgressDialog();
                        alertDialog.dismiss();
                    }
                });
            } else {
                // In this generic branch, OK only closes the dialog, because the progress dialog
                // was already hidden just above.
                hideProgressDialog();
                final Dialog alertDialog = new Dialog(mcontext);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle(R.string.error);
                alertDialog.show();
                alertDialog.setContentView(view1);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);
                Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                btnOK.setText(R.string.button_ok);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Reply to a fine lookup by barcode. The progress dialog is hidden first. Code 0 pops the scan
     * screen and shows the fine data; 1 and 2 show red-alert notices; anything else reports an
     * unreadable barcode.
     */
    CnnAmersamGetSancion.OnGetSancionListener setOnGetSancionListener = new CnnAmersamGetSancion.OnGetSancionListener() {
        @Override
        public void OnGetSancion(int retCode, ItemSancion sancion) {
            try {
                hideProgressDialog();
                // On success, the back-stack entry on top is popped before
                // FragZonaAzulSancionDatos is pushed, so back from the fine data skips the scan
                // screen.
                if (retCode == 0) {
                    getFragmentManager().popBackStack();
                    showNormalReplaceFragment(new FragZonaAzulSancionDatos(sancion), null);
                } else if (retCode == 1) {
                    // Code 1 shows the not-cancellable notice, with the red alert image and a red
                    // title.
                    final Dialog alertDialog = new Dialog(mcontext);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.show();
                    alertDialog.setContentView(view1);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ImageView img = (ImageView) alertDialog.findViewById(R.id.alert_image);
                    img.setImageResource(R.drawable.ic_red_alert);
                    TextView title = ((TextView) alertDialog.findViewById(R.id.alert_title));
                    title.setText(R.string.denunciaNoAnulable1);
                    title.setTextColor(getResources().getColor(R.color.rojo));
                    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.denunciaNoAnulable2);
                    Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
                else if (retCode == 2) {
                    // Code 2 shows the already-paid notice, with the same red styling.
                    final Dialog alertDialog = new Dialog(mcontext);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.show();
                    alertDialog.setContentView(view1);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ImageView img = (ImageView) alertDialog.findViewById(R.id.alert_image);
                    img.setImageResource(R.drawable.ic_red_alert);
                    TextView title = ((TextView) alertDialog.findViewById(R.id.alert_title));
                    title.setTextColor(getResources().getColor(R.color.rojo));
                    title.setText(R.string.atencion);
                    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.denunciaAbonada);
                    Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
                else {
                    // For any other code, OK pushes a new barcode screen so another scan can be
                    // made.
                    final Dialog alertDialog = new Dialog(mcontext);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.show();
                    alertDialog.setContentView(view1);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.textoErrorLecturaCodigoBarras);
                    Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNormalReplaceFragment(new FragZonaAzulSancionCodigoBarras(), null);
                            alertDialog.dismiss();
                        }
                    });
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Reply to a fine payment. Code 0 pops the top entry and shows the result screen; 3 means
     * already paid; 9 means a blocked user; anything else shows the payment error.
     */
    CnnSetMulta.OnSetMultaListener setOnSetMultaListener = new CnnSetMulta.OnSetMultaListener() {
        @Override
        public void OnSetMulta(int retCode) {
            try {
                // Hidden before any branch, so no outcome leaves the progress dialog on screen.
                hideProgressDialog();
                if (retCode == 0) {
                    getFragmentManager().popBackStack();
                    showNormalReplaceFragment(new FragZonaAzulSancionResultado(), null);
                } else if (retCode == 3) {
                    final Dialog alertDialog = new Dialog(mcontext);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.show();
                    alertDialog.setContentView(view1);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.laSancionYaHaSidoAbonadaAnteriormente);
                    Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else if (retCode == 9) {
                    final Dialog alertDialog = new Dialog(mcontext);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.show();
                    alertDialog.setContentView(view1);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
                    Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    final Dialog alertDialog = new Dialog(mcontext);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.show();
                    alertDialog.setContentView(view1);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.errorAbonarMulta);
                    Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    //Receptor para la recepción de mensajes
    private BroadcastReceiver mGCMParkingEntrada = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the fragment cannot be loaded right now (the activity is paused), the flag
            // makes onResume show the arrival summary instead.
            try {
                // loadFragment catches its own exceptions, so this explicit throw while paused is
                // the only way into the fallback that raises mblnEntrada.
                if (isPaused) throw new IllegalStateException("paused");
                loadFragment(new FragInicio(OPEN_LAYOUT_RESUME_CON_PROMOCIONES), true);
            } catch (Exception ex) {
                mblnEntrada = true;
            }
        }
    };

    /**
     * Push for leaving a parking. The end screen is built first, so a missing or non-numeric
     * "precio" also lands in the fallback. Unlike the blue-zone receiver, the price is parsed
     * without replacing commas.
     */
    private BroadcastReceiver mGCMParkingSalida = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                FragEnd EndFragment = new FragEnd(intent.getStringExtra("ic_parking"),
                        mAppAparcar.stringToDate(intent.getStringExtra("entrada")),
                        mAppAparcar.stringToDate(intent.getStringExtra("salida")),
                        new BigDecimal(intent.getStringExtra("precio")));
                // Reached only after the fragment was built; while paused, the data goes to the
                // fallback instead of being shown.
                if (isPaused) throw new IllegalStateException("paused");
                loadFragment(EndFragment, true);
            } catch (Exception ex) {
                // The fallback parses the extras again into fields for onResume; the dates come
                // from the application's string-to-date helper.
                mblnSalida = true;
                mstrParking = intent.getStringExtra("ic_parking");
                mdatEntrada = mAppAparcar.stringToDate(intent.getStringExtra("entrada"));
                mdatSalida = mAppAparcar.stringToDate(intent.getStringExtra("salida"));
                try {
                    // If the price still cannot be parsed, the flag is cleared again, so onResume
                    // never builds an end screen without a price.
                    mdecPrecio = new BigDecimal(intent.getStringExtra("precio"));
                } catch (Exception e) {
                    mblnSalida = false;
                }
            }
        }
    };

    /**
     * Push for the end of a blue-zone stay. Promotions come as one semicolon-separated string of
     * triples, and all totals accept a decimal comma. A ticket is shown now, or deferred to
     * onResume while paused or on any parse failure.
     */
    private BroadcastReceiver mGCMZonaAzulFinalizarEstancia = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<InformacionPromocion> alPromociones = new ArrayList<>();
            try {
                // A missing "promos" extra makes the tokenizer throw, which sends the whole event
                // to the fallback with an empty promotion list.
                StringTokenizer st = new StringTokenizer(intent.getStringExtra("promos"), ";");
                int count = st.countTokens();
                // Tokens are consumed three at a time while a full triple remains. For example,
                // "A;2;1.5;B;1;0.75" gives count 6, loops at x=0 and x=3, and yields two
                // promotions; with 5 tokens, one promotion is built and the last two tokens are
                // ignored.
                if (count>2) {
                    for(int x=0;x+2<count;x+=3){
                        alPromociones.add(new InformacionPromocion(st.nextToken(),Integer.parseInt(st.nextToken()),new BigDecimal(st.nextToken())));
                    }
                }
                // The id goes through the application's parseInt helper, and the electric flag
                // defaults to false when the extra is absent.
                Fragment fragTicket = new FragZonaAzulEnd(mAppAparcar.parseInt(intent.getStringExtra("id")),
                    intent.getStringExtra("calle"),
                    mAppAparcar.stringToDate(intent.getStringExtra("entrada")),
                    mAppAparcar.stringToDate(intent.getStringExtra("salida")),
                    new BigDecimal(intent.getStringExtra("total").replace(',','.')),
                    new BigDecimal(intent.getStringExtra("total_euros").replace(',','.')),
                    new BigDecimal(intent.getStringExtra("total_puntos").replace(',','.')),
                    new BigDecimal(intent.getStringExtra("total_sin_descuento").replace(',','.')),
                    alPromociones,
                    intent.getStringExtra("matricula"),
                    intent.getStringExtra("ciudad"),
                    intent.getBooleanExtra("electrico",false),
                    "0", "0"
                );
                // Skips the event when a fragment tagged "TICKET" is already attached, so a
                // repeated push cannot stack a second ticket; in that case nothing is deferred
                // either.
                if (getFragmentManager().findFragmentByTag("TICKET") == null){
                    // The pause check sits inside the tag check, so a paused activity with no
                    // ticket attached defers the event.
                    if (isPaused) throw new IllegalStateException("paused");
                    loadTiquetFragment(fragTicket, true);
                Log.d("EDU", " ***************************************** NEW TICKET ");
            }
            } catch (Exception ex) {
                Log.d("EDU", " ----- (7) ----- 1 ERROR mGCMZonaAzulFinalizarEstancia");
                ex.printStackTrace();
                Log.d(" ", " ----- (7) ----- 2 ERROR mGCMZonaAzulFinalizarEstancia");
                // Fallback: copies the event's fields for onResume, which always passes false as
                // the electric flag.
                mblnZASalida = true;
                mintId = mAppAparcar.parseInt(intent.getStringExtra("id"));
                mstrZACalle = intent.getStringExtra("calle");
                mdatZAEntrada = mAppAparcar.stringToDate(intent.getStringExtra("entrada"));
                mdatZASalida = mAppAparcar.stringToDate(intent.getStringExtra("salida"));
                mstrZAMatricula = intent.getStringExtra("matricula");
                mstrZACiudad = intent.getStringExtra("ciudad");
                // If any total fails to parse, the pending ticket is dropped by clearing the flag
                // again.
                try {
                    mdecZAPrecioEstancia = new BigDecimal(intent.getStringExtra("total").replace(',', '.'));
                    mdecZAPrecioEuros = new BigDecimal(intent.getStringExtra("total_euros").replace(',', '.'));
                    mdecZAPrecioPuntos = new BigDecimal(intent.getStringExtra("total_puntos").replace(',', '.'));
                    mdecZAPrecioSinDescuento = new BigDecimal(intent.getStringExtra("total_sin_descuento").replace(',', '.'));
                } catch (Exception e) {
                    mblnZASalida = false;
                }
                // The fallback keeps the promotions parsed from the semicolon string above.
                listaPromociones = alPromociones;
            }
        }
    };

    /**
     * Created in onCreate; onResume starts background location updates and onPause removes them.
     */
    private Geolocalizacion mgeolocalizacion;
    /**
     * Last result code delivered by the geolocation callback.
     */
    private int intRetCodeLocation;
    /**
     * Own position; 0 in a coordinate is treated as "no position yet" by localizarVehiculo,
     * calcularLatLong and abrirGoogleMaps.
     */
    private double miLatitud = 0, miLongitud = 0;
    private Handler handlerLocation;
    /**
     * Drives the 300 ms polling loop of calcularLatLong; cancelled when the progress dialog is
     * cancelled and in onDestroy.
     */
    private Handler handlerLocalizarCoche;

    /**
     * Result of a background location request: CODE_OK shows the coordinates in a toast, 9 shows
     * the blocked-user dialog, and any other code shows an error toast.
     */
    Geolocalizacion.OnLocationListener setOnLocationListener = new Geolocalizacion.OnLocationListener() {
        @Override
        public void OnLocationListener(int retCode) {
            try {
                Log.d("geolocalizacion", " ..... respuesta obtenida de geolocalizacion");
                intRetCodeLocation = retCode;

                // Compared against the geolocation object's CODE_OK constant, reached through the
                // instance.
                if (retCode == mgeolocalizacion.CODE_OK) {
                    Toast.makeText(ActMainFrag.this.getApplicationContext(), mgeolocalizacion.getLatitud() + ", " + mgeolocalizacion.getLongitud(), Toast.LENGTH_SHORT).show();
                } else if (retCode == 9) {
                    // Uses mcontext, which onCreate sets before any location request is made.
                    final Dialog alertDialog = new Dialog(mcontext);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.show();
                    alertDialog.setContentView(view1);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
                    Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    // A fixed Spanish message, not a string resource.
                    Toast.makeText(ActMainFrag.this.getApplicationContext(), "ERROR GEOLOCALIZACIÓN", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Each fix updates the stored position. If a car lookup is pending, navigation is opened at
     * once, and abrirGoogleMaps then clears the pending flag.
     */
    LocationSource.OnLocationChangedListener setOnLocationChangedListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            miLatitud = location.getLatitude();
            miLongitud = location.getLongitude();
            // Only a lookup started by localizarVehiculo raises this flag, so ordinary fixes never
            // open navigation.
            if(isBlnLocalizarCoche()){
                abrirGoogleMaps();
            }
        }
    };

    public double getMiLatitud() {
        return miLatitud;
    }

    public double getMiLongitud() {
        return miLongitud;
    }

    public void setMiLongitud(double miLongitud) {
        this.miLongitud = miLongitud;
    }

    public void setMiLatitud(double miLatitud) {
        this.miLatitud = miLatitud;
    }

    /**
     * True between a car-lookup request and the next navigation attempt.
     */
    public boolean isBlnLocalizarCoche() {
        return blnLocalizarCoche;
    }

    public void setBlnLocalizarCoche(boolean blnLocalizarCoche) {
        this.blnLocalizarCoche = blnLocalizarCoche;
    }

    /**
     * Raised by localizarVehiculo and cleared by abrirGoogleMaps or by cancelling the progress
     * dialog.
     */
    private boolean blnLocalizarCoche=false;

    /**
     * Whether the balance icon is shown; it changes only through hideShowSaldo.
     */
    private boolean mSaldoBool=false;
    /**
     * Created in onCreate and handed out by getNotificacion.
     */
    private Notificacion mNotificacion;

    /**
     * Set to this activity in onCreate; the listeners use it for dialogs, inflaters and DAO
     * access.
     */
    private Context mcontext;

    /**
     * Non-null once checkPhonePermisions has started ServiceEstacionamientoActivo, which keeps
     * later resumes from starting it again.
     */
    private Intent mIntent;

    /**
     * Promotions kept for a deferred blue-zone ticket and passed to FragZonaAzulEnd in onResume.
     */
    private ArrayList<InformacionPromocion> listaPromociones = new ArrayList<>();

    /**
     * Starts turn-by-turn navigation to the stored stay, but only when both the car position and
     * the own position are known. It clears the lookup flag in every case.
     */
    public void abrirGoogleMaps(){
        Log.d("location", "         -------> abrir google maps ");

        // {0, 0} here means no stay or a failed read, and the condition below treats it as
        // unknown.
        double []estacionamiento = getEstacionamientoLatLong();

        Log.d("location", "         -------> mi latitud: " + miLatitud);
        Log.d("location", "         -------> mi longitd: " + miLongitud);
        Log.d("location", "         -------> car latitd: " + estacionamiento[0]);
        Log.d("location", "         -------> car longtd: " + estacionamiento[1]);

        // A position counts as known when at least one coordinate is non-zero; for example, a car
        // at 0,5 with an own position of 3,0 passes.
        if((estacionamiento[0]!=0 || estacionamiento[1]!=0) && (miLatitud != 0 || miLongitud != 0)) {
            // Builds "lat,long" from the doubles; for example, 10.5 and -3.25 give the URI
            // google.navigation:q=10.5,-3.25.
            String strDestino = estacionamiento[0] + "," + estacionamiento[1];

            String uri = "google.navigation:q=" + strDestino;

            Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse(uri));
            // Restricting the intent to the maps package opens navigation there instead of showing
            // an app chooser.
            i.setPackage("com.google.android.apps.maps");

            startActivity(i);
        }

        // Cleared even when navigation could not start, so a later location fix does not open maps
        // unexpectedly.
        blnLocalizarCoche = false;

    }

    /****************************************  ON CREATEEE ***********************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Fabric.with() call initializes Crashlytics and all other Fabric kits
        Fabric.with(this, new Crashlytics());

        Log.d("location", " ON CREATE ");
        // Must be set before any listener runs, because they build dialogs and DAOs from this
        // field.
        mcontext = this;
        mAppAparcar = (AppAparcar) getApplication();
        // Marks the activity as active from creation on, so push events that arrive before the
        // first onResume load directly.
        isPaused = false;

        // Tracker used by the drawer to send a navigation event per menu choice.
        mTracker = mAppAparcar.getDefaultTracker();
        //Asignación de los receptores de mensajes
        //----------------------------------------
        //Notificaciones
        registerReceiver(broadcastReceiver,new IntentFilter("com.websmithing.broadcasttest.displayevent"));
        //Evento push llegada a estacionamiento
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMParkingEntrada, new IntentFilter("GCMParkingEntrada"));
        //Evento push salida de estacionamiento
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMParkingSalida, new IntentFilter("GCMParkingSalida"));
        //Evento push finalización estancia zona azul
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMZonaAzulFinalizarEstancia, new IntentFilter("GCMZonaAzulFinalizarEstancia"));

        // The layout must be set before the drawer views are looked up below.
        setContentView(R.layout.main_layout);

        // Obtenemos el Layout principal
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Obtenemos la ListView, este será nuestro menú
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Applied before the drawer reads its titles from resources.
        this.mAppAparcar.setLanguage(this, this.mAppAparcar.getPerfilIdioma());

        // Needs mAppAparcar and the drawer views, both assigned above.
        inicializarNavigationDrawer();

        // Location access is created here but only started in onResume.
        mgeolocalizacion = new Geolocalizacion(this);
        mNotificacion = new Notificacion();

        // Both requests only go out when a login token exists; the server-address listener repeats
        // them later.
        obtenerMatriculaEstacionamiento();
        obtenerPromoParking();

        // With no extras, the tutorial fragment opens at the home option; with extras, onResume
        // opens it with the notification id instead.
        if (getIntent().getExtras() == null)
            showLoginFragment(OPEN_LAYOUT_INICIO);

        // Starts the background service only when it is not already running.
        if (!serviceRunning()) {
            Log.d(ActMainFrag.class.getSimpleName(), "Service not running");
            Intent serviceIntent2 = new Intent(this, ServiceAparcar.class);
            startService(serviceIntent2);
            Log.d(ActMainFrag.class.getSimpleName(), "Start service");
        } else {
            Log.d(ActMainFrag.class.getSimpleName(), "Service Running");
        }

    }

    /**
     * Sends the city token resource and the test flag as form pairs; the reply goes to
     * setOnGetServerUrlListener.
     */
    private void obtenerUrlServer() {
        CnnMasterGetServerUrl getServerUrl = new CnnMasterGetServerUrl(ActMainFrag.this, setOnGetServerUrlListener);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        // The token comes from a string resource, so each build of the app carries its own value.
        nameValuePairs.add(new BasicNameValuePair("token", getString(R.string.city_token)));
        nameValuePairs.add(new BasicNameValuePair("test", "" + mAppAparcar.isTest()));
        getServerUrl.getServerUrl(nameValuePairs);
    }

    /**
     * Without a token, the promotion flag is set to false directly and no request is made.
     */
    public void obtenerPromoParking() {
        if (this.mAppAparcar.getLoginTokenUsuario() != null && this.mAppAparcar.getLoginTokenUsuario().length() > 0) {
            new CnnGetUsuarioPromocionParking(ActMainFrag.this, setOnGetUsuarioPromocionParkingListener)
                    .getUsuarioPromo(this.mAppAparcar.getLoginTokenUsuario());
        }
        else {
            mAppAparcar.setIsUserParkingPromo(false);
        }
    }

    /**
     * Shows the no-internet dialog, hides any progress dialog, and makes the two start-stay views
     * of the current fragment clickable again. If the current fragment's view lacks either view,
     * the method throws to its caller.
     */
    public void mostrarPopupSenseInternet() {
        final Dialog alertDialog = new Dialog(ActMainFrag.this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(R.string.error);
        alertDialog.show();
        // Called after show, so the progress dialog closes as the error dialog appears.
        hideProgressDialog();
        alertDialog.setContentView(view1);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.error);
        ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.textoSinInternet);
        Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
        btnOK.setText(R.string.button_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Reads views from mFragment, not from fragments pushed by showNormalReplaceFragment.
        LinearLayout prom = (LinearLayout) getFragment().getView().findViewById(R.id.ZonaAzulIniciarEstancia);
        prom.setClickable(true);
        prom = (LinearLayout) getFragment().getView().findViewById(R.id.ZonaAzulIniciarEstanciaBig);
        prom.setClickable(true);
    }

    public Notificacion getNotificacion() {
        return mNotificacion;
    }

    /**
     * Marks the activity as paused for the receivers, detaches it from the application, and stops
     * location updates.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // From here on, the push receivers defer their screens to onResume.
        isPaused=true;
        // Cleared here, and set again in onResume.
        mAppAparcar.setmActivity(null);
        mgeolocalizacion.removeUpdateLocation();
    }


    private Dialog permissionsDialog=null;
    /**
     * Returns true only when READ_PHONE_STATE is granted. In that case it also closes the settings
     * popup and starts ServiceEstacionamientoActivo once. Otherwise it requests the permission or
     * shows the settings popup, and returns false.
     */
    private boolean checkPhonePermisions(){

        // A grant may have been given in system settings while the popup was open, so the popup is
        // closed here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {//el permiso de leer estado ya está autorizado

            if(permissionsDialog!=null && permissionsDialog.isShowing()) {
                permissionsDialog.dismiss();
            }

            // mIntent doubles as the started-once marker for the service.
            if(mIntent==null) {
                mIntent = new Intent(this, ServiceEstacionamientoActivo.class);
                startService(mIntent);
            }

            return true;
        }//cómo no está autorizado compruebo la versión
        else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

            /**
             *   shouldShowRequestPermissionRationale()
             *   Indica si debe mostrar UI con una explicación de la razón para solicitar un permiso.
             *   Si devuelve true, o no hay IMEIs guardados, se vuelve a solicitar el permiso;
             *   si no, se muestra un popup que lleva a los ajustes de la aplicación.
             **/
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) || mAppAparcar.isImeisEmpty() ) {
                // Stored IMEIs are reset before the permission is asked for again.
                mAppAparcar.resetImei();

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_READ_STATE);

            }
            else {
                // When the platform advises against asking again and IMEIs are stored, only the
                // app-settings route is offered.
                showPopupPermissions();

            }
        }
        else {//Android 5 para abajo, toca dejar que haga lo que quiera.
            // Below API 23 there is no runtime prompt, so this request only reports the
            // install-time state.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_READ_STATE);
        }
        // Reached on every path where the permission is not granted yet.
        return false;

    }

    /**
     * Yes/no dialog that opens the app's system settings page. Because its dismiss listener runs
     * checkPhonePermisions again, the popup comes back after each dismissal while the permission
     * stays denied.
     */
    private void showPopupPermissions(){

        try {

            permissionsDialog = new Dialog(mcontext);
            permissionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = inflater.inflate(R.layout.custom_dialog_si_no, null, false);
            permissionsDialog.setCanceledOnTouchOutside(false);
            permissionsDialog.setTitle(R.string.error);
            permissionsDialog.show();
            permissionsDialog.setContentView(view1);
            permissionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            permissionsDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((TextView) permissionsDialog.findViewById(R.id.alert_title)).setText(R.string.permisosTitulo);
            ((TextView) permissionsDialog.findViewById(R.id.alert_text)).setText(R.string.permisosTexto);

            Button bAceptar = (Button) permissionsDialog.findViewById(R.id.dialogButtonSI);
            bAceptar.setText(R.string.activarPermisoTelefono);
            bAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI for this app makes the settings screen open on its own
                    // details page.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    startActivity(i);

                    permissionsDialog.dismiss();
                }
            });

            ImageView ivCross = (ImageView) permissionsDialog.findViewById(R.id.ivCross);
            ivCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionsDialog.dismiss();
                }
            });

            // This listener runs for the settings button, the cross and programmatic dismissals
            // alike.
            permissionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkPhonePermisions();
                }
            });

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /****************************************  ON RESUMEEE ***************************************************************************/
    @Override
    protected void onResume() {
        // Checks the phone permission, marks the activity active, opens any notification passed in
        // the intent, then shows at most one deferred push screen. Without a deferred screen, it
        // clears the back stack. Location updates start at the end.
        super.onResume();

        Log.d("location", " ON RESUME ");

        // Skipped while the popup is already showing, so two permission popups are never stacked.
        if(permissionsDialog == null || !permissionsDialog.isShowing()) {
            checkPhonePermisions();
        }

        // Set before the deferred screens load, because the receivers read this flag.
        isPaused=false;
        // Lets the application reach this activity until onPause clears it.
        mAppAparcar.setmActivity(ActMainFrag.this);
        try {
            Log.d("location", " ** try  ");
            Intent intent = getIntent();

            // Refreshes the user name in the drawer header on every resume.
            setNombreUsuarioNavigationDrawer();

            // Extras come from a notification launch or from onNewIntent.
            if (intent.getExtras() != null) {
                Log.d("actmainfrag", "id notificacion: " + intent.getIntExtra("IdNotificacion", 0));
                showLoginFragment(intent.getIntExtra("IdNotificacion", 0));
                // Clearing the extras stops the next resume from opening the same notification
                // again.
                intent.replaceExtras((Bundle) null);
            }

            // Deferred screens are checked in a fixed order; only the first raised flag is handled
            // per resume.
            if (mblnEntrada) {
                loadFragment(new FragInicio(OPEN_LAYOUT_RESUME_CON_PROMOCIONES), true);
                mblnEntrada = false;
                Log.d("location", " ** mblnEntrada ");

            } else if (mblnSalida) {
                // The flag is cleared before the fragment is built from the saved parking-exit
                // fields.
                Log.d("location", " ** mblnSalida ");
                mblnSalida = false;

                FragEnd EndFragment = new FragEnd(mstrParking,
                        mdatEntrada,
                        mdatSalida,
                        mdecPrecio);
                loadFragment(EndFragment, true);
            } else if (mblnZASalida) {
                Log.d("location", " ** mblnZASalida ");
                mblnZASalida = false;

                FragZonaAzulEnd EndFragment = new FragZonaAzulEnd(mintId,
                        mstrZACalle,
                        mdatZAEntrada,
                        mdatZASalida,
                        mdecZAPrecioEstancia,
                        mdecZAPrecioEuros,
                        mdecZAPrecioPuntos,
                        mdecZAPrecioSinDescuento,
                        listaPromociones,
                        mstrZAMatricula,
                        mstrZACiudad,
                        false,
                        "0", "0");
                loadFragment(EndFragment, true);
            }
            else {

                // The check runs inside the log call, so its side effect of starting the stay
                // service happens on every plain resume.
                Log.d("location", " ** estado estancia: " + estadoEstanciaZonaAzul());

                // Every plain resume drops all screens pushed with showNormalReplaceFragment and
                // returns to the fragment in mFragment.
                clearStack();
            }
            // Restarted on each resume because onPause removes the updates.
            mgeolocalizacion.backgroundUpdateLocation(setOnLocationListener);
            Log.d("location", "         -------> onLocationCreated ");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Arms a charging-station scan; the scan's result is read in onActivityResult.
     */
    public void setEscanearEstacionCarga() {
        escanearDenuncia = false;
        escanearPromocion = false;
        escanearEstacionCarga = true;
    }

    public void setEscanearPromocion() {
        escanearDenuncia = false;
        escanearEstacionCarga = false;
        escanearPromocion = true;
    }

    public void setEscanearDenuncia() {
        escanearEstacionCarga = false;
        escanearPromocion = false;
        escanearDenuncia = true;
    }

    /**
     * Clears the active plate, unregisters all four receivers, and stops the car-lookup polling.
     */
    @Override
    protected void onDestroy() {
        // The active plate is cleared in the application, so a new activity fetches it again.
        mAppAparcar.setMatriculaEstacionamientoActivo(null);
        Log.d("location destroy", "ondestroy ActMainFrag");
        super.onDestroy();

        //Desvinculación de los receptores de mensajes
        //--------------------------------------------
        //GCM
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMParkingEntrada);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMParkingSalida);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMZonaAzulFinalizarEstancia);
        //----------------------------------------

        unregisterReceiver(broadcastReceiver);
        // Stops a pending 300 ms poll, so it cannot run against the destroyed activity.
        if (handlerLocalizarCoche != null) {
            handlerLocalizarCoche.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Replacing the stored intent lets onResume read the extras of the newest launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    //NavigationDrawer
    public void inicializarNavigationDrawer() {
        //Posem el HeaderView al listView de manera condicional.
        View mHeaderView = getLayoutInflater().inflate(R.layout.drawer_header, null);

        // The method also runs on every drawer open, so the header is added only the first time.
        if (mDrawerList.getHeaderViewsCount() == 0) {
            mDrawerList.addHeaderView(mHeaderView);
        }
        //Iconos
        NavIcons = getResources().obtainTypedArray(R.array.navigation_iconos);
        //Títulos
        titulos = getResources().getStringArray(R.array.nav_options);
        // The item list is rebuilt on each call, so changes to the promotion flag take effect.
        NavItms = new ArrayList<ItemObj>();

        // Agregamos titulos e iconos al ArrayList:
        for (int i = 0; i < this.titulos.length; i++) {
            //Blindem el menú en base a la promoció.
            if(!(i == 3 && !this.isParametroPromociones())){
                // Index 3 is left out when promotions are off, so the list is one item shorter and
                // the later items move up by one.
                NavItms.add(new ItemObj(titulos[i], NavIcons.getResourceId(i, -1)));
            }
        }

        /**
         * AQUI PASAMOS LOS ITEMS AL ADAPTADOR "NavigationAdapter"
         */
        NavAdapter = new NavigationAdapter(this, NavItms, this.isParametroPromociones());

        // ListView del Navigation Drawer se le asigna el Adaptador:
        mDrawerList.setAdapter(NavAdapter);

        // The colour is set again on each rebuild of the drawer.
        mDrawerList.setBackgroundResource(R.color.red_tortosa);

        // Inicializamos el ActionBarDrawerToggle:
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            // Invalidating the options menu on close and on open lets the menu be rebuilt for the
            // new drawer state.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Acciones cuando el drawer está cerrado
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Acciones cuando el drawer está abierto
                invalidateOptionsMenu();
            }
        };

        // The toggle is registered as the drawer's listener, which makes its open and close
        // callbacks run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // OnItemClickListener para el menú (mDrawerList)
        // => Toma acciones en las opciones del menu
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // pos_id is the id reported by the list's adapter. The header row reports -1 and is
            // handled like home.
            public void onItemClick(AdapterView<?> parent, View view, int position, long pos_id) {

                // With promotions off, ids above 2 move up by one to skip the removed promotions
                // case. For example, the row reporting 3 becomes 4 and opens consumption.
                if(!isParametroPromociones() && (pos_id > 2)){
                    pos_id = pos_id+1;
                }

                // Each menu case below does nothing when its screen is already visible. Otherwise
                // it sends a tracker event, pops the current menu screen unless home is shown, and
                // pushes the new screen.
                switch ((int) pos_id) {
                    case 0:
                    case -1:
                        // Home only pops the back stack when a menu screen is open.
                        if (mintFragmentVisible != 0) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Home")
                                    .setLabel("menu Inicio")
                                    .setValue(1)
                                    .build());
                            // Pops only the top entry, which is the menu screen pushed by one of
                            // these cases.
                            getFragmentManager().popBackStack();
                        }
                        break;

                    // Opening a screen from another menu screen pops that screen first, so menu
                    // screens never pile up on the back stack.
                    case 1:
                        if (mintFragmentVisible != OPCION_MENU_MI_PERFIL) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Mi Perfil")
                                    .setLabel("menu Mi Perfil")
                                    .setValue(1)
                                    .build());
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuMiPerfil(), String.valueOf(OPCION_MENU_MI_PERFIL));
                        }
                        break;

                    case 2:
                        if (mintFragmentVisible != OPCION_MENU_NOTIFICACIONES) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Notificaciones")
                                    .setLabel("menu Notificaciones")
                                    .setValue(1)
                                    .build());
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuNotificaciones(), String.valueOf(OPCION_MENU_NOTIFICACIONES));
                        }
                    break;

                    case 3:
                        if(mintFragmentVisible != OPCION_MENU_PROMOCIONES){
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Promociones")
                                    .setLabel("menu Promociones")
                                    .setValue(1)
                                    .build());
                            if (mintFragmentVisible != 0)
                                getFragmentManager().popBackStack();
                            showNormalReplaceFragment(new FragMenuComercioPromociones(), String.valueOf(OPCION_MENU_PROMOCIONES));
                        }
                    break;

                    case 4:
                        if (mintFragmentVisible != OPCION_MENU_CONSUMO) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Consumos")
                                    .setLabel("menu Consumos")
                                    .setValue(1)
                                    .build());
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuConsumos(), String.valueOf(OPCION_MENU_CONSUMO));
                        }
                        break;

                    case 5:
                        if (mintFragmentVisible != OPCION_MENU_SOPORTE) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Soporte")
                                    .setLabel("menu Soporte")
                                    .setValue(1)
                                    .build());
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuSoporte(), String.valueOf(OPCION_MENU_SOPORTE));
                        }
                        break;
                    case 6:
                        if (mintFragmentVisible != OPCION_MENU_AJUSTES) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Ajustes")
                                    .setLabel("menu Ajustes")
                                    .setValue(1)
                                    .build());
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuAjustes(), String.valueOf(OPCION_MENU_AJUSTES));
                        }
                        break;
                    case 7:
                        if (mintFragmentVisible != OPCION_MENU_AYUDA) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Ayuda")
                                    .setLabel("menu Ayuda")
                                    .setValue(1)
                                    .build());
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuAyuda(), String.valueOf(OPCION_MENU_AYUDA));
                        }
                        break;
                    // Locating the car starts navigation and changes no fragment, so
                    // mintFragmentVisible stays as it is.
                    case 8:
                        if (mintFragmentVisible != OPCION_MENU_LOCALIZAR_COCHE) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Navegación")
                                    .setAction("go Localizar Vehículo")
                                    .setLabel("menu Dónde está mi coche")
                                    .setValue(1)
                                    .build());
                            localizarVehiculo();
                        }
                        break;

                    default:
                        break;

                }
                // The drawer closes after every click, including clicks on a screen already
                // visible.
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        // The font is applied to the header view inflated on this call.
        mAppAparcar.applyFont(this, mHeaderView, mAppAparcar.getFontFile());
    }

    /**
     * Without a local blue-zone stay, shows a notice. Otherwise it raises the lookup flag and
     * opens navigation at once if a position is known, or shows a cancellable progress dialog and
     * polls every 300 ms.
     */
    public void localizarVehiculo(){
        // This stay check may also start the stay service as a side effect.
        if(!estadoEstanciaZonaAzul()){
            final Dialog alertDialog = new Dialog(mcontext);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = inflater.inflate(R.layout.custom_dialog_ok, null, false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(R.string.aviso);
            alertDialog.show();
            alertDialog.setContentView(view1);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            alertDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((TextView) alertDialog.findViewById(R.id.alert_title)).setText(R.string.aviso);
            ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(R.string.errorEstanciaInexistente);
            Button btnOK = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
            btnOK.setText(R.string.button_ok);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        else {
            // Raised before any position is read, so an onLocationChanged callback can also finish
            // the lookup.
            blnLocalizarCoche = true;
            Log.d("location", "         -------> donde esta mi coche?");

            // Uses the last position the geolocation object holds, instead of waiting for a new
            // fix.
            miLatitud = mgeolocalizacion.getLatitud();
            miLongitud = mgeolocalizacion.getLongitud();

            // Both coordinates must be non-zero here, a stricter test than the one abrirGoogleMaps
            // applies.
            if (miLatitud != 0 && miLongitud != 0) {
                abrirGoogleMaps();
            } else {
                Log.d("location", "         -------> lat long == 0 0");
                // If a progress dialog already exists, only its message changes, and the cancel
                // settings below apply to that existing dialog.
                showProgressDialog(getResources().getString(R.string.obteniendoGeoposicion));
                // Overrides the non-cancellable default of showProgressDialog, so back can stop
                // the search.
                pDialog.setCancelable(true);
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops polling and drops the lookup, so a later fix will not
                        // open navigation.
                        handlerLocalizarCoche.removeCallbacksAndMessages(null);
                        blnLocalizarCoche = false;
                        // Nulling the field makes the next showProgressDialog create a new dialog.
                        pDialog = null;
                    }
                });
                calcularLatLong();
            }
        }

    }

    // Reintenta cada 300 ms hasta tener posición y entonces abre la navegación
    public void calcularLatLong(){
        // Cancels any pending poll before scheduling a new one, so at most one poll is waiting at
        // a time.
        if (handlerLocalizarCoche!=null){
            handlerLocalizarCoche.removeCallbacksAndMessages(null);
        }
        // A new handler on each call; the cancel and onDestroy paths reach it through this field.
        handlerLocalizarCoche = new Handler();
        // There is no attempt limit: polling continues until a position appears, the dialog is
        // cancelled, or the activity is destroyed.
        handlerLocalizarCoche.postDelayed(new Runnable(){
            @Override
            public void run() {

                miLatitud = mgeolocalizacion.getLatitud();
                miLongitud = mgeolocalizacion.getLongitud();

                // On success, the progress dialog is hidden before navigation opens.
                if(miLatitud!=0 &&  miLongitud!=0){
                    hideProgressDialog();
                    abrirGoogleMaps();
                }
                else {
                    // Schedules the next try through a fresh call, which replaces the handler
                    // again.
                    calcularLatLong();
                }
            }
        }, 300);

    }

    /**
     * The header view may not exist yet; in that case nothing is written.
     */
    public void setNombreUsuarioNavigationDrawer () {
        TextView txtNOmbre = (TextView) findViewById(R.id.drawer_nombre_usuario);
        if (txtNOmbre != null) {
            // Shows the profile's first name and first surname, separated by a space.
            txtNOmbre.setText(((AppAparcar) getApplication()).getPerfilNombre() + " " + ((AppAparcar) getApplication()).getPerfilApellido1());
        }
    }

    /**
     * Rebuilds the drawer before each open, so its items follow the current promotion flag.
     */
    public void openNavigationDrawer() {
        inicializarNavigationDrawer();
        mDrawerLayout.openDrawer(mDrawerList);
    }

    /**
     * Screens whose view has no imgMenu keep the drawer locked closed; screens that have it unlock
     * the drawer and open it from that icon.
     */
    public void lockUnlockNavigationDrawer(View user) {
        View menu = user.findViewById(R.id.imgMenu);
        if (menu == null) {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNavigationDrawer();
                }
            });
        }
    }

    /**
     * Short form that always wires the click handler.
     */
    public void hideShowNotificacionEstanciaIcon(View view) {
        hideShowNotificacionEstanciaIcon(view, true);
    }

    /**
     * Shows the stay icon when a parking or blue-zone stay exists. When neither icon is shown, one
     * stays INVISIBLE to keep its space and the other is GONE. For example, with no stay and the
     * plate icon GONE, the stay icon becomes INVISIBLE.
     */
    public void hideShowNotificacionEstanciaIcon(View view, boolean boolOnclick) {
        try {
            View imgMatricula = view.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);
            View imgEstancia = view.findViewById(R.id.imgNotificacionEstancia);
            if(imgEstancia != null) {
                boolean blnEstadoEstanciaParking = estadoEstanciaParking();
                // Each refresh reads the database twice, and the blue-zone check may start the
                // stay service.
                boolean blnEstadoEstanciaZonaAzul = estadoEstanciaZonaAzul();

                // When the plate icon only holds space (INVISIBLE), it collapses to GONE while the
                // stay icon is visible.
                if (blnEstadoEstanciaParking || blnEstadoEstanciaZonaAzul) {
                    imgEstancia.setVisibility(View.VISIBLE);
                    if (imgMatricula.getVisibility()==View.INVISIBLE) {
                        imgMatricula.setVisibility(View.GONE);
                    }
                    if (boolOnclick && (blnEstadoEstanciaParking || blnEstadoEstanciaZonaAzul)) {
                        imgEstancia.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                loadFragment(new FragInicio(OPEN_LAYOUT_RESUME), true);
                            }
                        });
                    }
                } else {
                    // If the other icon still takes space, this one collapses; if it is GONE, this
                    // one keeps the space as INVISIBLE.
                    if (imgMatricula.getVisibility() != View.GONE) {
                        imgEstancia.setVisibility(View.GONE);
                    } else {
                        imgEstancia.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Despite the name, only the balance flag decides here: when it is set, the balance icon is
     * shown and opens the balance screen. Otherwise it applies the same GONE/INVISIBLE pairing as
     * the stay icon.
     */
    public void hideShowNotificacionMatriculaEstacionamientoIcon(View view) {
        try {
            View imgMatricula = view.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);
            View imgEstancia = view.findViewById(R.id.imgNotificacionEstancia);
            if(imgMatricula != null) {
                // mSaldoBool is set only through hideShowSaldo, which calls this method on each
                // change.
                if (mSaldoBool) {
                    ((ImageView) imgMatricula).setImageResource(R.drawable.icono_saldo);
                    imgMatricula.setVisibility(View.VISIBLE);
                    if (imgEstancia.getVisibility() == View.INVISIBLE) {
                        imgEstancia.setVisibility(View.GONE);
                    }
                    imgMatricula.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Pops the top entry before pushing the balance screen, so the screen
                            // it replaces is not kept underneath.
                            getFragmentManager().popBackStack();
                            showNormalReplaceFragment(new FragMenuConsumosSaldos(), String.valueOf(OPCION_MENU_CONSUMO));
                        }
                    });
                } else {
                    // A missing stay icon makes this throw, and the catch below logs it.
                    if (imgEstancia.getVisibility() != View.GONE) {
                        imgMatricula.setVisibility(View.GONE);
                    } else {
                        imgMatricula.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Short form that always animates.
     */
    public void showNormalReplaceFragment(Fragment newFragment, String valor){
        showNormalReplaceFragment(newFragment, valor, true);
    }

    /**
     * Pushes a fragment onto the back stack with an optional tag; back returns to the previous
     * screen. mFragment is not updated, so loadFragment later removes the older base fragment. A
     * failing commit is logged and nothing is shown.
     */
    public void showNormalReplaceFragment(Fragment newFragment, String valor, boolean blnAnimar) {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Slide animations apply only when blnAnimar is true. The one-argument overload
            // always passes true.
            if(blnAnimar) {
                // Enter and exit animations slide left, and the pop animations slide right.
                ft.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit,  R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit);
            }
            // Replace whatever is in the fragment_container view with this fragment,
            ft.replace(R.id.frag_container, newFragment,valor);

            // and add the transaction to the back stack so the user can navigate back
            ft.addToBackStack(null);

            // Commit the transaction
            ft.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the base fragment: it first empties the back stack, removes the fragment in mFragment,
     * adds the new one without a back-stack entry, and records it as current. Back from it
     * therefore leaves the screen instead of returning.
     */
    public void loadFragment(Fragment frag, boolean blnAnimar) {
        try {

            // Emptying the stack first keeps screens pushed by showNormalReplaceFragment from
            // covering the new base fragment.
            clearStack();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if(blnAnimar) {
                ft.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit);
            }
            // Removes only the tracked base fragment; any untracked fragment in the container
            // stays.
            ft.remove(getFragment());
            ft.add(R.id.frag_container, frag);
            ft.commit();
            // Recorded so that the next base swap and mostrarPopupSenseInternet find this
            // fragment.
            setFragment(frag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as loadFragment, but tags the fragment "TICKET", which lets the blue-zone receiver see
     * that a ticket is already shown.
     */
    public void loadTiquetFragment(Fragment frag, boolean blnAnimar) {
        try {

            clearStack();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if(blnAnimar) {
                ft.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit);
            }
            ft.remove(getFragment());
            // This tag is the one findFragmentByTag checks in the blue-zone receiver.
            ft.add(R.id.frag_container, frag, "TICKET");
            ft.commit();
            setFragment(frag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the back stack and makes a new tutorial fragment, opened with the given option, the
     * base fragment. It checks for a missing current fragment, so it also works for the first
     * screen in onCreate.
     */
    public void showLoginFragment(int intOpcion) {
        clearStack();
        // Create new fragment and transaction
        Fragment newFragment = new FragTutorial(intOpcion);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Remove the current fragment, if any, and add the new one
        if (getFragment() != null) {
            // On first creation there is no base fragment yet, so nothing is removed.
            transaction.remove(getFragment());
        }
        transaction.add(R.id.frag_container, newFragment);

        // Commit the transaction
        transaction.commit();
        // From here on, loadFragment and loadTiquetFragment remove this tutorial fragment when
        // they swap screens.
        setFragment(newFragment);
    }

    /**
     * Pops every back-stack entry while leaving the base fragment from loadFragment in place.
     */
    public void clearStack() {
        try {
            int i = getFragmentManager().getBackStackEntryCount();
            // The count is read once; the pops are queued, so the stack does not shrink during the
            // loop.
            for (int j = 0; j < i; j++) {
                // Popping the first entry inclusively already removes every entry above it; the
                // later iterations ask for ids that are already gone and have no effect.
                int id = getFragmentManager().getBackStackEntryAt(j).getId();
                getFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The single shared progress dialog; null means none is shown.
     */
    private ProgressDialog pDialog;

    /**
     * Creates a non-cancellable dialog only when none exists. Otherwise it just changes the
     * message, so nested operations share one dialog.
     */
    public void showProgressDialog(String strMessage) {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(strMessage);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        } else {
            // The existing dialog keeps its cancel settings and listeners.
            pDialog.setMessage(strMessage);
        }

    }

    /**
     * Safe to call repeatedly; many listeners call it on every path.
     */
    public void hideProgressDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            // Nulling lets the next showProgressDialog create a new dialog.
            pDialog = null;
        }
    }

    public void hideSoftKeyboardOnTouch(View viewLayout) {
        viewLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so the view still gets normal touch
                // handling.
                return false;
            }
        });
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested first, so the keyboard attaches to this view.
        v.requestFocus();
        inputMethodManager.showSoftInput(v, 0);
    }

    public Geolocalizacion geolocalizacion() {
        return mgeolocalizacion;
    }

    /**
     * Called by menu screens to record which screen is visible; drawer clicks compare against it.
     */
    public void setFragmentVisible(int intFragmentVisible) {
        this.mintFragmentVisible = intFragmentVisible;
    }

    /** Clears the visible screen's number, unless another screen has already set its own. */
    public void resetFragmentVisible(int intFragmentVisible) {
        if (this.mintFragmentVisible == intFragmentVisible) {
            this.mintFragmentVisible = 0;
        }
    }

    /**
     * Read by the drawer clicks.
     */
    public int getFragmentVisible() {
        return this.mintFragmentVisible;
    }

    /**
     * The base fragment, which can still be tracked here after screens were pushed on top of it.
     */
    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment frag) {
        this.mFragment = frag;
    }

    /**
     * Must be called before a charging-station scan; the value is passed to the state query and
     * then to the charge start.
     */
    public void setMatricula(String data) {
        this.matriculaVehiculo = data;
    }

    public void setIdVehiculo(int data) {
        this.idVehiculo = data;
    }

    /**
     * Turns a barcode scan result into a server call chosen by the armed scan flag. Each chosen
     * path shows the progress dialog, and the matching listener hides it. Any exception is logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the result does not come from a scan, which only gets logged below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        try {
            if (scanResult != null) {
                // Tested in a fixed order: charging station, then promotion, then fine.
                if (escanearEstacionCarga) {
                    // Cleared before the request, so a later unrelated scan result is not taken as
                    // a station.
                    escanearEstacionCarga = false;
                    String strFormato = scanResult.getFormatName();
                    Log.e("QR", strFormato);
                    showProgressDialog(getResources().getString(R.string.obteniendoDatos));
                    CnnGetEstadoEstacion getEstadoEstacion = new CnnGetEstadoEstacion(this, setOnGetEstadoEstacionListener, matriculaVehiculo, idVehiculo);
                    // The station code sent is the scanned text from index 59 to its end; shorter
                    // text throws and is caught below.
                    String codigo = scanResult.getContents().substring(59);
                    getEstadoEstacion.getEstado(mAppAparcar.getLoginTokenUsuario(), codigo);
                } else if (escanearPromocion) {
                    escanearPromocion = false;
                    String strFormato = scanResult.getFormatName();
                    Log.e("QR", strFormato);
                    showProgressDialog(getResources().getString(R.string.obteniendoDatos));
                    DAO mDAO = new DAO(this);
                    mDAO.openDB();
                    // The promotion is tied to the locally stored stay; if there is no stay,
                    // reading its id throws and is caught.
                    ItemZonaAzulEstacionamiento estacion = mDAO.ZonaAzulEstacionamiento().getEstacionamiento();
                    mDAO.closeDB();
                    // The whole scanned text is sent as the promotion code.
                    new CnnSetPromocion(this, setOnSetPromocionListener).setPromocion(mAppAparcar.getLoginTokenUsuario(), scanResult.getContents(), estacion.getId());
                } else if (escanearDenuncia
                        && scanResult.getFormatName() != null
                        && scanResult.getContents() != null
                        ) {
                    // Runs only when the scan returned both a format name and contents;
                    // escanearDenuncia stays set afterwards.
                    Log.d("RESULTADO CODIGO BARRAS", "codigo barras ----> " + scanResult.getContents());
                    // Both format checks below only log; the request is sent whatever the format
                    // is.
                    if (scanResult.getFormatName().compareTo(BarcodeFormat.CODE_39.toString()) == 0) {
                        Log.d("CODIGO BARRAS", "codigo barras ----> ES CODE39");
                    } else {
                        Log.d("CODIGO BARRAS", "codigo barras ----> NO ES CODE39");
                    }
                    if (scanResult.getFormatName().equals("CODE_39")) {
                        Log.d("CODIGO BARRAS", "codigo barras ----> ES CODE39");
                    } else {
                        Log.d("CODIGO BARRAS", "codigo barras ----> NO ES CODE39");
                    }
                    // Shown before the request; setOnGetSancionListener hides it first.
                    showProgressDialog(getResources().getString(R.string.obteniendoDatos));
                    // The whole scanned text is sent as the fine code.
                    new CnnAmersamGetSancion(this, setOnGetSancionListener).getSancion(mAppAparcar.getLoginTokenUsuario(), scanResult.getContents());
                }
            }
            else {
                // Cancelled scans and other activity results end up here.
                Log.d("RESULTADO CODIGO BARRAS", "codigo barras ----> NULL");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the icon only when the balance flag actually changes. For example, false to true
     * refreshes, while true to true does nothing.
     */
    public void hideShowSaldo(boolean saldo) {
        // Computed before the assignment, so the old value can be compared with the new one.
        boolean blnCambio = !(this.mSaldoBool == saldo);
        this.mSaldoBool = saldo;
        if(blnCambio) {
            hideShowNotificacionMatriculaEstacionamientoIcon(getActiveView());
        }
    }

    /**
     * Loaded through loadFragment, so it becomes the base fragment with an empty back stack.
     */
    public void loadPromotionFragment(InformacionPromocion infoPromo) {
        loadFragment(new FragPromocion(this, infoPromo), true);
    }

    /**
     * Charge returned by the charge-start reply, kept for the blue-zone stay reply that follows.
     */
    private ItemInicioRecarga itemInicioRecarga;

    /**
     * Called from the charge-start listener before the blue-zone request is sent.
     */
    private void setItemInicioRecarga(ItemInicioRecarga item) {
        this.itemInicioRecarga = item;
    }

    private ItemInicioRecarga getItemInicioRecarga() {
        return this.itemInicioRecarga;
    }

    /**
     * Exposes the platform density constants on this class.
     */
    public static final int DENSITY_HDPI = DisplayMetrics.DENSITY_HIGH;
    public static final int DENSITY_MDPI = DisplayMetrics.DENSITY_MEDIUM;
    public static final int DENSITY_LDPI = DisplayMetrics.DENSITY_LOW;
    public static final int DENSITY_XHDPI = DisplayMetrics.DENSITY_XHIGH;
    public static final int DENSITY_XXHDPI = DisplayMetrics.DENSITY_XXHIGH;

    /**
     * The promotion screen was added without a back-stack entry, so the default back action would
     * leave the activity. This override loads the home screen instead.
     */
    @Override
    public void onBackPressed() {
        // Only the tracked base fragment is checked; pushed screens take the default back
        // handling.
        if(getFragment() instanceof FragPromocion) {
            loadFragment(new FragInicio(), true);
        }
        else {
            super.onBackPressed();
        }
    }
}
