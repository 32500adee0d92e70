/*
 * Lists the user's vehicles from the local database and routes taps to the vehicle editor. The
 * list is read once each time the view is built, so it is a snapshot until the view is recreated.
 * A row tap passes the row id to FragAddCar; ItemVehiculoAdapter supplies each vehicle's own id as
 * that row id. The add button opens the same editor with 0 instead. onCreate must run before
 * onResume, because it obtains the analytics tracker that onResume uses to report a screen view.
 */
package com.obnotro.tortosa.fragments.menu.menu_vehiculos;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.registro.FragAddCar;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FragMenuVehiculos extends Fragment {
    private AppAparcar mAppAparcar;
    private static final String TAG = "ANALYTICS";
    /**
     * Obtained in onCreate from the application object, so onResume depends on onCreate having run
     * first.
     */
    private Tracker mTracker;
    private ItemVehiculoAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ArrayList<ItemVehiculo> vehiculos = new ArrayList<ItemVehiculo>();

        // Each cast below assumes the host activity is ActMainFrag; any other host throws
        // ClassCastException here.
        View view = inflater.inflate(R.layout.frag_menu_vehiculos, container, false);
        ((ActMainFrag) getActivity()).setActiveView(view);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(view);
        ((AppAparcar) getActivity().getApplication()).applyFont(getActivity(), view, ((AppAparcar) getActivity().getApplication()).getFontFile());

        ListView lisView = (ListView) view.findViewById(R.id.ListVehiculos);
        // The database is opened only for this read and closed straight after. Vehicles added or
        // edited later show up only when this view is rebuilt.
        DAO mDAO = new DAO(getActivity());
        mDAO.openDB();
        vehiculos = mDAO.Vehiculos().getVehiculos();
        mDAO.closeDB();

        adapter = new ItemVehiculoAdapter(getActivity(), vehiculos);
        lisView.setAdapter(adapter);

        // The id argument comes from ItemVehiculoAdapter.getItemId, which returns the vehicle id
        // rather than the position, and it is narrowed to int for FragAddCar.
        lisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
                ((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragAddCar(FragAddCar.Modo.EDICION, "", "", (int) id), null);
            }
        });

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // Uses the same EDICION mode as a row tap, but passes 0 where a tap passes the vehicle id.
        ImageView imgVehiculosAñadir = (ImageView) view.findViewById(R.id.VehiculosAñadir);
        imgVehiculosAñadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragAddCar(FragAddCar.Modo.EDICION, "", "", 0), null);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + "USER CARS FRAGMENT");
        // The screen name is set on the tracker before sending, so the built hit carries it.
        mTracker.setScreenName("USER CARS");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
