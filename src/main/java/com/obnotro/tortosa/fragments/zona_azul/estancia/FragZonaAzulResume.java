/*
 * Shows the driver's active blue-zone parking stay and lets them end it. When the view is built,
 * it reads the stored stay from the local database, fills the entry, limit and today labels, and
 * starts the ongoing notification. While the fragment is started, a Timer posts a refresh of the
 * elapsed time to the UI thread once a second. Ending the stay goes through a confirmation dialog,
 * or starts straight away when the open-layout code asks for it. stopEstancia sends the end
 * request, and the connection's listener passes the integer result to finalitzarEstada, which
 * either clears the stored stay and shows the ticket or shows an error dialog. onCreate must run
 * before onCreateView because it caches the application, activity and tracker that every other
 * method uses.
 */
package com.obnotro.tortosa.fragments.zona_azul.estancia;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnSetZonaAzulFinEstacionamiento;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.menu.menu_notificaciones.FragMenuNotificaciones;
import com.obnotro.tortosa.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.ComercioPromocion.ImagePagerAdapter;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocion;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.obnotro.tortosa.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;
import com.obnotro.tortosa.service.ServiceEstacionamientoActivo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields below are shared between view setup in onCreateView, the once-a-second timer task and the
 * end-of-stay callback, all of which run on or post to the UI thread.
 */
public class FragZonaAzulResume extends Fragment {

    private AppAparcar mAppAparcar;
    private Tracker mTracker;

    private TextView mtxtTiempoTranscurrido;
    /**
     * Created in onStart and cancelled and nulled in onStop, so each start gets a fresh Timer,
     * since a cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer mtimer;
    /**
     * Null until onCreateView finds a stored stay; both the start labels and the timer task format
     * this value.
     */
    private Date mdatFechaHoraEntrada = null;
    /**
     * Read from the stored stay in onCreateView and shown with date and time in the maximum-time
     * label.
     */
    private Date mdatFechaHoraLimite = null;

    private ActMainFrag mActivity;
    private ItemZonaAzulEstacionamiento itmZonaAzulEstacionamiento;

    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    private static final String TAG = "ANALYTICS";

    public final static int PERMISSION_CAMERA = 50002;

    private Notification foregroundNote;

    private RemoteViews bigView;
    private LinearLayout layFinalizarEstancia;
    private Handler mHandlerClosePopup;
    /**
     * Action code from the constructor, acted on once in onCreateView and then reset to 0 so that
     * recreating the view does not repeat it, for example ending the stay a second time.
     */
    private int mintOpenLayout = 0;
    private boolean mblnMostrarPromociones = false;

    /**
     * Same id that stopEstancia cancels when the stay is ended.
     */
    private int notificationID = 1;
    private boolean isNotification = false;

    private String matricula = "";

    /**
     * Bridges the end-of-parking connection's result into finalitzarEstada; it is handed to every
     * CnnSetZonaAzulFinEstacionamiento created in stopEstancia.
     */
    CnnSetZonaAzulFinEstacionamiento.OnSetZonaAzulFinEstacionamientoListener setOnSetZonaAzulFinEstacionamientoListener =
            new CnnSetZonaAzulFinEstacionamiento.OnSetZonaAzulFinEstacionamientoListener() {
                @Override
                public void OnSetZonaAzulFinEstacionamiento(int resultado, ItemZonaAzulEstancia objEstancia) {
                    finalitzarEstada(resultado, objEstancia);
                }
            };

    /**
     * Keeps the default open-layout code of 0, so onCreateView runs none of its extra actions
     * unless a constant equals 0.
     */
    public FragZonaAzulResume(){

    }

    /**
     * Stores the open-layout code that onCreateView dispatches on after the view is filled.
     */
    public FragZonaAzulResume(int intOpenLayout, boolean blnMostrarPromociones){

        mintOpenLayout = intOpenLayout;

    }

    /**
     * Scans the running services and matches ServiceEstacionamientoActivo by fully qualified class
     * name; Integer.MAX_VALUE asks for every running service, and false is returned when none
     * matches.
     */
    private boolean estacionamientoServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceEstacionamientoActivo.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a full-screen popup holding a pager of promotion images for the stay's city, anchored
     * at the given view's screen position. Images are decoded from the app's promotion folder by
     * file name. The popup appears only if at least one image was collected, and it can close
     * itself after the configured number of seconds. Any exception is printed and no popup is
     * shown.
     */
    private void showPopup(View anchorView) {

        try {

            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View popupView = inflater.inflate(R.layout.frag_popup_promociones, null);
            // Width and height of -1 are MATCH_PARENT, so the popup covers the whole window.
            final PopupWindow popupWindow = new PopupWindow(popupView, -1, -1);

            ArrayList<Bitmap> imagenes = new ArrayList<Bitmap>();
            DAO mDAO = new DAO(getActivity());
            mDAO.openDB();
            for (ItemComercioPromocion comercioPromocion : mDAO.ComercioPromociones().getComercioPromociones(itmZonaAzulEstacionamiento.getCiudadId())) {
                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Path is the folder string joined directly to the file name, so the folder value
                // has to end with a path separator; decoding is forced to ARGB_8888.
                bitmap = BitmapFactory.decodeFile(mAppAparcar.getComercioPromocionesFolder() + comercioPromocion.getNombreFichero(), options);
                imagenes.add(bitmap);
            }
            // The database is closed before the UI work, since all promotion bitmaps are already
            // in the list.
            mDAO.closeDB();

            // When the city has no promotions, nothing is shown and no auto-close handler is
            // posted.
            if (imagenes.size() > 0) {

                ViewPager vp = (ViewPager) popupView.findViewById(R.id.view_pager);
                ImagePagerAdapter adapterImagenes = new ImagePagerAdapter(getActivity(), imagenes);
                vp.setAdapter(adapterImagenes);

                ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                //Set some additional properties
                popupWindow.setFocusable(true);
                // A non-null background goes together with focusability; on older platform
                // versions PopupWindow handles back presses and outside touches only when a
                // background is set.
                popupWindow.setBackgroundDrawable(new ColorDrawable());

                // If the anchor is not on screen, locateView returns null, the field access below
                // throws, and the outer catch ends the method without a popup.
                Rect location = locateView(anchorView);

                //Display the popupWindow
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location.left, location.top);

                //Handler&Runnable to remove the popup after X seconds
                int segundos = 0;
                segundos = mAppAparcar.getParametroSegundosBanner();
                // With a setting of 5 the popup is dismissed after 5 * 1000 = 5000 ms; zero or a
                // negative value leaves it open until the close image is tapped.
                if (segundos > 0) {
                    mHandlerClosePopup = new Handler();
                    mHandlerClosePopup.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    }, segundos * 1000);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view or one that
     * getLocationOnScreen cannot place. For example, a 200x50 view at screen position (40,120)
     * gives left 40, top 120, right 240, bottom 170.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            //Happens when the view doesn't exist on screen anymore.
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();

        return location;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Shows the progress dialog first because finalitzarEstada hides it on every result path. The
     * notification is cancelled and the app's notification flag is cleared as soon as the request
     * is issued, before the server result is known. mNotifyManager must already be set, which
     * happens in onCreateView.
     */
    private void stopEstancia(){

        mActivity.showProgressDialog(getResources().getString(R.string.finalizandoEstancia));
        (new CnnSetZonaAzulFinEstacionamiento(getActivity(), setOnSetZonaAzulFinEstacionamientoListener)).
                setZonaAzulFinEstacionamiento(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.getImei());
        mNotifyManager.cancel(notificationID);
        mAppAparcar.setIsNotification(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Obtained here through mActivity, which onCreate set; the open-layout dispatch further
        // down can call stopEstancia, which needs this manager.
        mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        View mView = inflater.inflate(R.layout.frag_resume, container, false);
        ((ActMainFrag)getActivity()).setActiveView(mView);
        ((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(mView);
        ((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(mView, false);
        ((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(mView);
        ((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(mView);
        ((AppAparcar)getActivity().getApplication()).applyFont(getActivity(), mView, ((AppAparcar)getActivity().getApplication()).getFontFile());

        ((ActMainFrag)getActivity()).setFragmentVisible(ActMainFrag.OPCION_RESUMEN_ESTANCIA);

        mtxtTiempoTranscurrido = (TextView) mView.findViewById(R.id.txtTiempo);

        LinearLayout btnMiCoche = (LinearLayout) mView.findViewById(R.id.botonMiCoche);
        btnMiCoche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mActivity.localizarVehiculo();

            }
        });


        //button Finalizar estancia
        TextView bTextButton = (TextView) mView.findViewById(R.id.TextoBotonFinalizar);
        // Only the label is hidden; the surrounding layout below is the click target that opens
        // the confirmation dialog.
        bTextButton.setVisibility(View.GONE);

        layFinalizarEstancia = (LinearLayout) mView.findViewById(R.id.layFinalizarEstancia);
        layFinalizarEstancia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openPopupStopEstancia();

            }
        });


        // The DAO is opened and closed around the lookup of the single stored stay.
        DAO mDaoZA = new DAO(getActivity());

        mDaoZA.openDB();
        // Null when no stay is stored; then the entry and limit dates stay null and no
        // notification is started.
        itmZonaAzulEstacionamiento = mDaoZA.ZonaAzulEstacionamiento().getEstacionamiento();
        if(itmZonaAzulEstacionamiento != null){
            // A failure while filling these labels is printed, and the view is still returned with
            // whatever was set before the failure.
            try {

                mdatFechaHoraEntrada = itmZonaAzulEstacionamiento.getFechaHoraEntrada();
                TextView txtNombreParking = (TextView) mView.findViewById(R.id.EstanciaParkingDescripcion);
                String servicio = itmZonaAzulEstacionamiento.getCiudadNombre() + " / " + itmZonaAzulEstacionamiento.getCalleDescripcion();
                txtNombreParking.setText(servicio);

                //NOTIFICACION
                Log.d("MATRICULA", "  ---> ditre izae no null");
                // Must run before the plate is read below, because the plate shown comes from the
                // notification helper and not from the stored stay.
                mActivity.getNotificacion().startNotification(getActivity().getBaseContext(), mAppAparcar, itmZonaAzulEstacionamiento,(ActMainFrag)getActivity());

                TextView textMatricula = (TextView) mView.findViewById(R.id.txtMatricula);
                // This local variable is independent of the field of the same name, which keeps
                // its empty initial value.
                String matricula = mActivity.getNotificacion().getMatricula();

                textMatricula.setText(matricula);

                TextView txtTiempoMax = (TextView) mView.findViewById(R.id.txtTiempoMax);
                mdatFechaHoraLimite = itmZonaAzulEstacionamiento.getFechaHoraLimite();
                // Two spaces separate the date and time, followed by a trailing " h".
                txtTiempoMax.setText(mAppAparcar.dateToString(mdatFechaHoraLimite, "dd/MM/yyyy  HH:mm") + " h");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mDaoZA.closeDB();

        TextView txtHoraInicio = (TextView) mView.findViewById(R.id.txtHoraInicio);
        // Formats mdatFechaHoraEntrada, which is still null here if no stay was found above.
        txtHoraInicio.setText(mAppAparcar.dateToString(mdatFechaHoraEntrada, "HH:mm:ss") + " h");

        TextView txtFechaInicio = (TextView) mView.findViewById(R.id.txtFechaInicio);
        txtFechaInicio.setText(mAppAparcar.dateToString(mdatFechaHoraEntrada, "dd/MM/yyyy"));

        TextView txtFechaElapsed = (TextView) mView.findViewById(R.id.txtFechaElapsed);
        // This label shows the current day, not the entry date; the elapsed time itself is filled
        // by the timer task.
        Date hoy = new Date();
        txtFechaElapsed.setText(mAppAparcar.dateToString(hoy, "dd/MM/yyyy"));

        // Acts on the code given to the constructor, after the labels are filled, so a stop
        // started from here runs against a fully built view.
        if (mintOpenLayout == ActMainFrag.OPEN_LAYOUT_NOTIFICACIONES) {
            // NOTIFICATIONS
            ((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragMenuNotificaciones(), null);
        }else if (mintOpenLayout == ActMainFrag.OPEN_LAYOUT_FINALIZAR_ESTANCIA) {
            // STOP ESTANCIA
            stopEstancia();
        }else if (mintOpenLayout == ActMainFrag.OPEN_LAYOUT_ESTADO_ESTANCIA_POPUP) {
            // STOP ESTANCIA CON CONFIRMACION DLG
            openPopupStopEstancia();
        }
        // Reset so the action above runs once per fragment instance.
        mintOpenLayout = 0;
        RelativeLayout buttonPromociones = (RelativeLayout) mView.findViewById(R.id.buttonConsultarPromocion);
        // Visibility follows the app-wide promotions setting; the click handler is attached in
        // either case.
        if (!mAppAparcar.isParametroPromociones()){
            buttonPromociones.setVisibility(View.GONE);
        }else{
            buttonPromociones.setVisibility(View.VISIBLE);
        }
        // Button Promociones
        buttonPromociones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Send Tracker
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Promoción")
                            .setAction("Consultar Promoción")
                            .setLabel("btn Consultar Promoción (Resume Stay)")
                            .setValue(1).build());
                    // Launch EScanner
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // Permission is granted
                        mActivity.setEscanearPromocion();
                        IntentIntegrator.initiateScan(mActivity);
                    } else {
                        // Permission is not granted, request it
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return mView;
    }

    /**
     * Confirmation dialog for ending the stay. Only the confirm button calls stopEstancia, the
     * cross just dismisses, and touches outside the dialog do not close it.
     */
    public void openPopupStopEstancia() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_dialog_si_no, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.error);
        // The dialog is shown before its content and window size are set; the MATCH_PARENT width
        // and WRAP_CONTENT height are applied to the window after it exists.
        dialog.show();
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) dialog.findViewById(R.id.alert_title);
        title.setText(R.string.estanciaConfirmarTitulo);

        TextView text = (TextView) dialog.findViewById(R.id.alert_text);
        text.setText(R.string.estanciaConfirmarStopEstancia);

        final Button yesBtn = (Button) dialog.findViewById(R.id.dialogButtonSI);
        yesBtn.setText(R.string.confirmarFinEstancia);
        yesBtn.setBackground(getResources().getDrawable(R.drawable.button_aparcar_red));

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The request starts before the dialog closes; the progress dialog opened by
                // stopEstancia then stays until finalitzarEstada runs.
                stopEstancia();
                dialog.dismiss();

            }
        });


        ImageView closeButton = (ImageView) dialog.findViewById(R.id.ivCross);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


    }

    /**
     * Caches the application, host activity and tracker before onCreateView uses them; this relies
     * on the fragment being attached to an ActMainFrag whose application is AppAparcar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
        mTracker  = mAppAparcar.getDefaultTracker();

    }


    /**
     * Sends a screen-view hit every time the fragment resumes, not only the first time.
     */
    @Override
    public void onResume() {
        super.onResume();

        // [START screen_view_hit]
        Log.i(TAG, "Setting screen name: STAY RESUME FRAGMENT");
        mTracker.setScreenName("STAY RESUME");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]

    }

    /**
     * Pairs with setFragmentVisible in onCreateView, so the activity no longer treats this option
     * as visible once the view is gone.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        ((ActMainFrag) getActivity()).resetFragmentVisible(ActMainFrag.OPCION_RESUMEN_ESTANCIA);
    }

    /**
     * Delay 0 and period 1000 ms, so the elapsed time is shown immediately and then refreshed
     * every second until onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        MyTimerTask mMyTimerTask = new MyTimerTask();
        mtimer = new Timer();
        mtimer.schedule(mMyTimerTask, 0, 1000);
    }

    @Override
    public void onStop() {
        // Cancelling stops future ticks; the null check covers an onStop without a matching Timer.
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        super.onStop();
    }

    // Refreshes the elapsed stay time on the UI thread
    class MyTimerTask extends TimerTask {
        MyTimerTask() {
        }
        /**
         * Runs on the Timer's background thread, so the label update is posted to the activity's
         * UI thread.
         */
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Elapsed text runs from the stored entry time to now. A null entry time
                        // or a missing txtTiempo view ends in the catch, and that tick shows
                        // nothing new.
                        String strDuracion = mAppAparcar.tiempoTranscurrido(mdatFechaHoraEntrada, new Date());
                        // The label is looked up through the activity on every tick rather than
                        // through a cached reference.
                        TextView txtTiempo = (TextView) getActivity().findViewById(R.id.txtTiempo);
                        txtTiempo.setText(strDuracion + " h");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Handles the end-of-parking result. 0 clears the stored stay and shows the ticket. 2 and 9
     * show user error dialogs. 3 clears the stored stay and returns to the start screen. Any other
     * value shows a generic end-of-parking error. Every path hides the progress dialog opened by
     * stopEstancia.
     */
    public void finalitzarEstada(int resultado, ItemZonaAzulEstancia objEstancia){

        try {
            // On success the stored stay is deleted before the ticket is built, so a recreated
            // resume screen would find no active stay.
            if(resultado == 0) {
                DAO mDaoZA = new DAO(mActivity);
                mDaoZA.openDB();
                mDaoZA.ZonaAzulEstacionamiento().deleteAll();
                mDaoZA.closeDB();

                mActivity.hideProgressDialog();

                FragZonaAzulEnd mFragZonaAzulEnd = new FragZonaAzulEnd(
                        objEstancia.getId(), objEstancia.getCalleDescripcion(),objEstancia.getFechaHoraEntrada(), objEstancia.getFechaHoraSalida(), objEstancia.getTotal(), objEstancia.getTotalEuros(), objEstancia.getTotalPuntos(),objEstancia.getTotalSinDescuento(), objEstancia.getPromociones(), objEstancia.getMatricula(), objEstancia.getCiudad(), false, "0", "0"
                );
                // Loads the ticket only when no fragment tagged TICKET exists, so a repeated
                // callback does not stack a second ticket.
                if (mActivity.getFragmentManager().findFragmentByTag("TICKET") == null) {
                    // Display TICKET
                    mActivity.loadTiquetFragment(mFragZonaAzulEnd, true);
                    Log.d("ZA_TICKET"," ***************************************** NEW TICKET ");
                }

            }else{
                mActivity.hideProgressDialog();

                // Result 2: OK-only dialog saying the user is not valid; the stored stay is kept.
                if (resultado == 2) {

                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(layout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);

                    TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                    title.setText(R.string.error);

                    TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                    text.setText(R.string.errorUsuarioNoValido);

                    final Button okBtn = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    okBtn.setText(R.string.button_ok);
                    okBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                }else if(resultado == 3){
                    DAO mDaoZA = new DAO(mActivity);
                    mDaoZA.openDB();
                    mDaoZA.ZonaAzulEstacionamiento().deleteAll();
                    mDaoZA.closeDB();
                    mActivity.hideProgressDialog();
                    // back to INICIO
                    mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
                }else if(resultado == 9) {

                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(layout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);

                    TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                    title.setText(R.string.error);

                    TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                    text.setText(R.string.errorUsuarioBloqueado);

                    final Button okBtn = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    okBtn.setText(R.string.button_ok);
                    okBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                }else{

                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(layout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);

                    TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                    title.setText(R.string.error);

                    TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                    text.setText(R.string.errorFinalizarEstacionamiento);

                    final Button okBtn = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    okBtn.setText(R.string.button_ok);
                    okBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                }
            }
        }catch(Exception e){
            e.printStackTrace();
            mActivity.hideProgressDialog();
        }

    }
}
