/*
 * Shows one parking's details (description, address, phone, email and free spaces) and a map with
 * a parking marker, plus a user marker when a position is known. All data arrives through the
 * constructor and lives in fields. onCreate must run before onCreateView, because it fetches the
 * application object used for the font and the analytics tracker used in onResume. In both
 * onCreateView and onDestroyView the map fragment is looked up in the parent fragment manager
 * first and then in the child manager, and onDestroyView removes it. A GPS pair of exactly 0,0
 * means no position throughout.
 */
package com.obnotro.tortosa.fragments.menu.menu_parkings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragMenuParking extends Fragment  {

    private String mstrDireccion;
    private String mstrTelefono;
    private String mstrEmail;
    private double mdblLatitudParking;
    private double mdblLongitudParking;
    private int mintPlazasTotales;
    private int mintPlazasDisponibles;
    /**
     * When both this and mdblLongitudGps are 0, the user marker and the directions button are left
     * out.
     */
    private double mdblLatitudGps;
    private double mdblLongitudGps;
    private ItemParkingAdapter adapter;
    private String mstrDescripcion;
    private AppAparcar mAppAparcar;
    private Tracker mTracker;
    private static final String TAG="ANALYTICS";

    /**
     * Leaves every field at its default, so the strings are null and all coordinates are 0, which
     * the view treats as having no GPS position.
     */
    public FragMenuParking() {
    }

    /**
     * Only sets fields; nothing is written to the fragment's arguments Bundle.
     */
    public FragMenuParking(String strDescripcion,String strDireccion, String strTelefono, String strEmail, double dblLatitudParking, double dblLongitudParking, int intPlazasTotales, int intPlazasDisponibles, double dblLatitudGps, double dblLongitudGps) {
        mstrDescripcion=strDescripcion;
        mstrDireccion=strDireccion;
        mstrTelefono=strTelefono;
        mstrEmail=strEmail;
        mdblLatitudParking =dblLatitudParking;
        mdblLongitudParking =dblLongitudParking;
        mintPlazasTotales=intPlazasTotales;
        mintPlazasDisponibles=intPlazasDisponibles;
        mdblLatitudGps =dblLatitudGps;
        mdblLongitudGps =dblLongitudGps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=null;
        // Passing false attaches nothing yet, and the returned view is added to container by the
        // fragment manager. The casts that follow require the host activity to be an ActMainFrag,
        // otherwise they throw ClassCastException.
        view = inflater.inflate(R.layout.frag_menu_parking, container, false);
        ((ActMainFrag) getActivity()).setActiveView(view);
        ((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(view);
        ((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(view);
        ((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);
        ((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(view);

        //Aplicamos FONT
        mAppAparcar.applyFont(this.getActivity(),view, mAppAparcar.getFontFile());

        //Boton Back
        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(android.view.View v) {
                // Pops the top back-stack entry, returning to the previous back-stack state.
                getFragmentManager().popBackStack();
            }
        });

        //Init Elementos
        TextView txtParkingDescripcion = (TextView) view.findViewById(R.id.ParkingDescripcion);
        txtParkingDescripcion.setText(mstrDescripcion);

        TextView txtParkingDireccion = (TextView) view.findViewById(R.id.ParkingDireccion);
        txtParkingDireccion.setText(mstrDireccion);

        TextView txtParkingTelefono = (TextView) view.findViewById(R.id.ParkingTelefono);
        txtParkingTelefono.setText(mstrTelefono);

        TextView txtParkingEmail = (TextView) view.findViewById(R.id.ParkingEmail);
        txtParkingEmail.setText(mstrEmail);

        TextView txtParkingPlazas = (TextView) view.findViewById(R.id.ParkingPlazas);
        // A free count of 0, or of 1000 or more, leaves the text unset. With 200 total and 35 free
        // it reads "<plazas> 200 / 35 <libres>", with the total first.
        if (mintPlazasDisponibles!=0&&mintPlazasDisponibles<1000)
            txtParkingPlazas.setText(getResources().getString(R.string.plazas) + " " + mintPlazasTotales + " / " + mintPlazasDisponibles + " " + getResources().getString(R.string.libres));

        //Loading the Map Control
        MapFragment mMapFragment=null;

        // Runs once the map is ready, which can be after onCreateView has returned, and reads the
        // fields at that moment.
        OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                //Map Parking
                LatLng postitionParking=new LatLng(mdblLatitudParking, mdblLongitudParking);

                //Map Parking Position
                Marker posParking = googleMap.addMarker(new MarkerOptions()
                        .position(postitionParking)
                        .title(mstrDescripcion));
                // Puts the address, email and phone on separate lines, which
                // CustomInfoWindowAdapter, set at the end of this callback, shows in its snippet
                // view.
                posParking.setSnippet(mstrDireccion+"\n"+mstrEmail+"\n"+mstrTelefono);
                posParking.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_parking));

                //Mi posicion
                if (mdblLatitudGps!=0||mdblLongitudGps!=0){
                    LatLng positionUser=new LatLng(mdblLatitudGps, mdblLongitudGps);

                    //Map My Position
                    googleMap.addMarker(new MarkerOptions()
                            .position(positionUser));
                }

                //Move Camera & Zoom
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mdblLatitudParking, mdblLongitudParking), 15));

                //Popup
                googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity().getLayoutInflater()));

            }
        };

        // If the parent manager has no fragment with that id, getMapAsync on null throws, and so
        // does a failed cast; either way the child manager is searched instead.
        try{
            Log.d("getFragment"," getFragment try 6");
            mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mMapFragment.getMapAsync(mapReadyCallback);
        }catch (Exception e) {
            Log.d("getFragment"," getFragment catch 6");
            mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mMapFragment.getMapAsync(mapReadyCallback);
        }finally {
            //Boton COMO LLEGAR
            Button btnParkingComoLlegar = (Button) view.findViewById(R.id.ParkingComoLlegar);
            // When both are 0 there is no GPS position, so the button is hidden and gets no
            // listener. A nonzero value in either one enables it.
            if (mdblLatitudGps==0&&mdblLongitudGps==0)
                btnParkingComoLlegar.setVisibility(View.GONE);
            else {
                btnParkingComoLlegar.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick (View v){
                        // Rechecks both points, so a parking at exactly 0,0 makes the tap do
                        // nothing.
                        if ( (mdblLatitudParking!=0||mdblLongitudParking!=0) && (mdblLatitudGps!=0||mdblLongitudGps!=0)) {
                            // The navigation target is built from the parking's coordinates.
                            String uri = "google.navigation:q="+mdblLatitudParking+","+mdblLongitudParking;
                            // With the parking at 40.81, 0.52 the URI is
                            // google.navigation:q=40.81,0.52, using Java's default decimal form
                            // for doubles.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            // Restricting the intent to the Google Maps package means only that
                            // app can handle it.
                            intent.setPackage("com.google.android.apps.maps");
                            startActivity(intent);
                        }
                    }
                });
            }
            // Returning from finally returns the view whichever lookup path, parent or child, ran.
            return view;
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework calls onCreate before onCreateView, which reads mAppAparcar to apply the
        // font.
        mAppAparcar = (AppAparcar)getActivity().getApplicationContext();
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + "PARKING FRAGMENT");
        // Sends a screen view on every resume, so coming back to this fragment counts again.
        mTracker.setScreenName("PARKING" );
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An IllegalStateException not already caught by the inner handlers is printed and
        // ignored, so destroying the view goes on.
        try {
            MapFragment fragment = null;
            try{
                Log.d("getFragment"," getFragment try 3");
                fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            }catch (Exception e) {
                Log.d("getFragment"," getFragment catch 3");
                fragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            }
            if (fragment != null){
                try {
                    Log.d("getFragment"," getFragment try 4");
                    // commit schedules the removal rather than running it at once. If the parent
                    // manager throws, the same fragment is removed through the child manager.
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                }catch (Exception e) {
                    Log.d("getFragment"," getFragment catch 4");
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
