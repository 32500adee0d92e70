/*
 * Shows the current parking stay and keeps its elapsed time updated. onCreateView reads the first
 * stored QR row for the entry time, parking description and parking id, and shows the entry date
 * and time and the plate. A Timer started in onStart refreshes the elapsed time once per second on
 * the UI thread, and onStop cancels it. The constructor flags can redirect once to the
 * notifications screen and show a promotions popup once; the popup may close itself after a
 * configured number of seconds. Tapping finish builds a code string from the stored qr_id and
 * opens FragEndQR. onCreate must run before onCreateView because it sets mActivity and
 * mAppAparcar.
 */
package com.obnotro.tortosa.fragments.parking.estancia;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.menu.menu_notificaciones.FragMenuNotificaciones;
import com.obnotro.tortosa.fragments.parking.fin_estancia.FragEndQR;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.ComercioPromocion.ImagePagerAdapter;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragResume extends Fragment {
    private AppAparcar mAppAparcar;
    private TextView mtxtTiempoTranscurrido;
    /**
     * Set by parsing the QR row in onCreateView. It stays null if there is no row or parsing
     * fails, and is then passed as null to dateToString and tiempoTranscurrido.
     */
    private Date mdatFechaHoraEntrada = null;
    /**
     * One-shot request, cleared to 0 after onCreateView checks it.
     */
    private int mintOpenLayout = 0;
    private Timer mtimer;
    private ActMainFrag mActivity;
    /**
     * One-shot flag, cleared after the popup is shown, so a rebuilt view of the same fragment
     * instance does not show it again.
     */
    private boolean mblnMostrarPromociones = false;
    private Handler mHandlerClosePopup;

    /**
     * Leaves both flags at their defaults: no redirect and no popup.
     */
    public FragResume() {
    }

    public FragResume(int intOpenLayout, boolean blnMostrarPromociones){
        mintOpenLayout = intOpenLayout;
        mblnMostrarPromociones = blnMostrarPromociones;
    }

    /**
     * Loads promotions with argument 0 and keeps those whose existeParking accepts this parking
     * id. Each image file is decoded as ARGB_8888 from the promotions folder joined directly with
     * the file name. Any exception is printed and no popup appears.
     */
    private void showPopup(View view, int intIdParking){
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
            final View popupView = layoutInflater.inflate(R.layout.frag_popup_promociones, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ArrayList<Bitmap> bitmapImages = new ArrayList<Bitmap>();
            DAO mDAO = new DAO(getActivity());
            mDAO.openDB();
            ArrayList<ItemComercioPromocion> comercioPromociones = mDAO.ComercioPromociones().getComercioPromociones(0);
            for (ItemComercioPromocion comercioPromocion : comercioPromociones) {
                Log.d("showPopup","intIdParking: "+intIdParking);
                if (comercioPromocion.existeParking(intIdParking)){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(mAppAparcar.getComercioPromocionesFolder() + comercioPromocion.getNombreFichero(), options);
                    bitmapImages.add(bitmap);
                }
            }
            mDAO.closeDB();
            // With no matching images nothing is shown, so a parking without promotions gets no
            // empty popup.
            if (bitmapImages.size()>0){
                ViewPager mViewPager = (ViewPager) popupView.findViewById(R.id.view_pager);
                mViewPager.setAdapter(new ImagePagerAdapter(getActivity(), bitmapImages));

                ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                // The popup is MATCH_PARENT in both directions and placed at 0,0, covering the
                // window that holds the given view.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

                // The value is in seconds; for example 5 posts a dismissal after 5000 ms. A value
                // of 0 or less skips the timeout, so the popup stays until imgClose is tapped.
                final int intTimeRefreshSeconds = mAppAparcar.getParametroSegundosBanner();
                if (intTimeRefreshSeconds > 0){
                    mHandlerClosePopup = new Handler();
                    // Cerrar el popup
                    mHandlerClosePopup.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    }, intTimeRefreshSeconds * 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_resume, container, false);

        mActivity.setActiveView(view);
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view, false);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);

        mAppAparcar.applyFont(getActivity(), view, mAppAparcar.getFontFile());
        ((ActMainFrag) getActivity()).setFragmentVisible(ActMainFrag.OPCION_RESUMEN_ESTANCIA);

        mtxtTiempoTranscurrido = (TextView) view.findViewById(R.id.txtTiempo);

        LinearLayout layFinalizarEstancia = (LinearLayout) view.findViewById(R.id.layFinalizarEstancia);
        layFinalizarEstancia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holds the stored qr_id text; it stays empty if there is no QR row, and the
                // length field then becomes 0000.
                String intIdParking = "";
                DAO mDAO = new DAO(getActivity());
                mDAO.openDB();
                Cursor mCursor = mDAO.Qr().getQr();
                if (mCursor.moveToNext()){
                    intIdParking=mCursor.getString(mCursor.getColumnIndex("qr_id"));
                }
                mCursor.close();
                mDAO.closeDB();

                String strQR = "003";
                // The id length is zero-padded to four digits. For example, qr_id "57" gives
                // "003"+"0002"+"0001"+"0001"+"57"+"0"+"1" = "0030002000100015701".
                strQR = strQR + String.format("%04d",intIdParking.length());
                strQR = strQR + "0001";
                strQR = strQR + "0001";
                strQR = strQR + intIdParking;
                strQR = strQR + "0";
                // The elapsed-time label text is copied at tap time and passed along with the
                // code.
                strQR = strQR + "1";

                ((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragEndQR(strQR, "Tiempo transcurrido: "+mtxtTiempoTranscurrido.getText().toString()), null);
            }
        });

        // Stays 0 when no QR row exists; that id is then what showPopup filters promotions by.
        int intIdParking = 0;
        DAO mDAO = new DAO(getActivity());
        mDAO.openDB();
        Cursor mCursor = mDAO.Qr().getQr();
        // Only the first row of the cursor is used.
        if (mCursor.moveToNext()){
            // If any step throws, the exception is swallowed and the remaining fields are left as
            // the layout defines them.
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strDate = mCursor.getString(mCursor.getColumnIndex("fecha_hora_entrada"));
                mdatFechaHoraEntrada = sdf.parse(strDate);
                TextView txtDescripcion = (TextView) view.findViewById(R.id.EstanciaParkingDescripcion);
                String strDescripcion = mCursor.getString(mCursor.getColumnIndex("parking_descripcion"));
                txtDescripcion.setText(strDescripcion);
                intIdParking=mCursor.getInt(mCursor.getColumnIndex("id_parking"));
                TextView txtMatricula = (TextView) view.findViewById(R.id.txtMatricula);
                txtMatricula.setText(mActivity.getNotificacion().getMatricula());
            }catch (Exception e){}
        }
        mCursor.close();
        mDAO.closeDB();
        TextView txtHoraInicio = (TextView) view.findViewById(R.id.txtHoraInicio);
        // Entry time is shown with an " h" suffix, and the date on the next line as dd/MM/yyyy.
        txtHoraInicio.setText(mAppAparcar.dateToString(mdatFechaHoraEntrada,"HH:mm:ss") + " h");
        TextView txtFechaInicio = (TextView) view.findViewById(R.id.txtFechaInicio);
        txtFechaInicio.setText(mAppAparcar.dateToString(mdatFechaHoraEntrada,"dd/MM/yyyy"));

        // The redirect runs after this view is built, replacing it with the notifications screen.
        if (mintOpenLayout == ActMainFrag.OPEN_LAYOUT_NOTIFICACIONES){
            ((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragMenuNotificaciones(), null);
        }
        mintOpenLayout = 0;

        // Abrir popup de promociones
        if (mblnMostrarPromociones){
            // Receives the parking id read from the QR row above, or 0 if none was read.
            showPopup(view, intIdParking);
            mblnMostrarPromociones = false;
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = ((ActMainFrag) getActivity());
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        ((ActMainFrag) getActivity()).resetFragmentVisible(ActMainFrag.OPCION_RESUMEN_ESTANCIA);
    }

    @Override
    public void onStart() {
        super.onStart();
        MyTimerTask myTask = new MyTimerTask();
        mtimer = new Timer();
        // First tick runs immediately, then every 1000 ms. A new Timer is made on each start
        // because a cancelled java.util.Timer cannot accept new tasks.
        mtimer.schedule(myTask, 0L, 1000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mtimer != null){
            mtimer.cancel();
            // Cleared so the next onStart creates a fresh Timer.
            mtimer = null;
        }
    }

    /**
     * Runs on the Timer's background thread and posts the update to the UI thread, where views may
     * be changed. It looks up txtTiempo through the activity on each tick and prints any
     * exception.
     */
    class MyTimerTask extends TimerTask{
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        String strTiempoTranscurrido = mAppAparcar.tiempoTranscurrido(mdatFechaHoraEntrada, new Date());
                        TextView txtTiempoTranscurrido = (TextView) mActivity.findViewById(R.id.txtTiempo);
                        txtTiempoTranscurrido.setText(strTiempoTranscurrido + " h");
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
