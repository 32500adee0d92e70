/*
 * Shows a screen where the user picks a vehicle from a spinner and then taps to scan a charging
 * station's QR code. onCreate caches the application and host activity, and onCreateView uses both
 * to inflate and set up the layout, wire the back and scan buttons, and fill the spinner from the
 * DAO with the default vehicle preselected. A scan tap stores the selected vehicle's getMatricula
 * value and id on the activity, then either starts the scanner or asks for camera permission.
 * onResume reports a screen view to the analytics tracker each time the fragment comes back to the
 * front.
 */
package com.obnotro.tortosa.fragments.carga_electrica;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

public class FragSeleccionarEstacionCarga extends Fragment {

    /**
     * Set in onCreate and read by onCreateView; the fragment lifecycle runs onCreate first, so
     * both are ready by then.
     */
    private AppAparcar mAppAparcar;
    private ActMainFrag mActivity;
    /**
     * Assigned in onCreateView; the scan click listener reads its selection only at tap time, not
     * when the listener is wired.
     */
    Spinner mspinnerVehiculos;
    private LinearLayout escanearCodigoQR;
    private Tracker mTracker;

    private static final String TAG = "ANALYTICS";

    /**
     * Reads the vehicle list and the default vehicle in one open/close of the DB, so the
     * connection is closed before the adapter binds. It then selects the first position whose id
     * equals the default's id: for ids [4, 7, 9] and default 7 the selection is 1. If no id
     * matches, the spinner stays on its initial position.
     */
    private void setSpinnersVehiculos(View theView) {

        Spinner mspinnerVehiculos = (Spinner) theView.findViewById(R.id.vehiculosElectricos);
        DAO dao = new DAO(getActivity());
        dao.openDB();
        ArrayList<ItemVehiculo> arrayVehiculos = dao.Vehiculos().getVehiculoElectrico();
        ItemVehiculo dataVehiculoDefecto = dao.Vehiculos().getVehiculoDefecto();
        dao.closeDB();
        MySpinnerVehiculosAdapter spinnerArrayAdapterVehiculos = new MySpinnerVehiculosAdapter(mActivity, R.layout.spinner_item_car_street, arrayVehiculos);
        spinnerArrayAdapterVehiculos.setDropDownViewResource(R.layout.spinner_dropdown_item_car_street);
        mspinnerVehiculos.setAdapter(spinnerArrayAdapterVehiculos);

        // Linear scan over the adapter items; the break keeps the first match when ids repeat.
        for (int i = 0; i < mspinnerVehiculos.getCount(); i++) {
            if (((ItemVehiculo) mspinnerVehiculos.getItemAtPosition(i)).getId() == dataVehiculoDefecto.getId()) {
                mspinnerVehiculos.setSelection(i);
                break;
            }
        }

    }

    /**
     * Asks the host activity to register this view as active and adjust the drawer, notification
     * icons and keyboard handling before any listeners are attached.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_inicio_recarga_electrica, container, false);
        mActivity.setActiveView(view);
        mActivity.hideProgressDialog();
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        mAppAparcar.applyFont(getActivity(), view, mAppAparcar.getFontFile());

        mspinnerVehiculos = (Spinner) view.findViewById(R.id.vehiculosElectricos);
        escanearCodigoQR = (LinearLayout) view.findViewById(R.id.EscanearCodigoQr);
        escanearCodigoQR.setClickable(true);

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever fragment was on the back stack below this one.
                getFragmentManager().popBackStack();
            }
        });


        escanearCodigoQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception in the tap handler is printed and the tap does nothing. One case
                // is an empty vehicle list, where getSelectedItem returns null and the cast item
                // cannot be read.
                try {

                    // Both values are stored before the permission check, so they are already set
                    // on the activity whichever branch runs.
                    mActivity.setMatricula(((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getMatricula());
                    mActivity.setIdVehiculo(((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getId());

                    // Without camera permission, this only asks for it and does not scan. The user
                    // has to tap again after granting it. Request code PERMISSION_CAMERA must match
                    // the value the Activity checks in its permission callback.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                        mActivity.setEscanearEstacionCarga();
                        // initiateScan starts the scanner for a result on mActivity, so the
                        // scanned code is delivered to the activity rather than to this fragment.
                        IntentIntegrator.initiateScan(mActivity);

                    } else {

                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, FragInicio.PERMISSION_CAMERA);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }


            }
        });

        // Filled last; the click listener only reads the selection when tapped, so this order is
        // enough.
        setSpinnersVehiculos(view);
        return view;
    }

    /**
     * The application context must be an AppAparcar and the host an ActMainFrag, or these casts
     * throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();

        mTracker =  mAppAparcar.getDefaultTracker();

    }

    /**
     * Runs on every resume, including after the scanner or a back press, so each return to this
     * screen logs another screen view.
     */
    @Override
    public void onResume() {

        super.onResume();

        Log.i(TAG, "Setting screen name: " + "SELECT RECHARGE STATION FRAGMENT");
        mTracker.setScreenName("SELECT RECHARGE STATION");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Static, so it keeps no reference to the fragment. The context passed in must be an Activity
     * whose Application is an AppAparcar, or the constructor's casts fail.
     */
    private static class MySpinnerVehiculosAdapter extends ArrayAdapter<ItemVehiculo>{

        private Activity mActivity;
        private AppAparcar mAppAparcar;

        private MySpinnerVehiculosAdapter(Context context, int textViewResourceId, ArrayList<ItemVehiculo> objects) {
            super(context, textViewResourceId, objects);
            mActivity = (Activity) context;
            mAppAparcar = (AppAparcar) mActivity.getApplication();
        }

        /**
         * The row layout's root must be a TextView for this cast to work. The font is applied on
         * every bind so that recycled views also get it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // set the item text typeface

            TextView myCustomView = (TextView) super.getView(position, convertView, parent);
            mAppAparcar.applyFont(mActivity, myCustomView, mAppAparcar.getFontFile());
            return myCustomView;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // set the item list text typeface

            TextView myCustomView = (TextView) super.getDropDownView(position, convertView, parent);
            mAppAparcar.applyFont(mActivity, myCustomView, mAppAparcar.getFontFile());
            return myCustomView;
        }
    }


}
