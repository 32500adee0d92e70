/*
 * Shows the parkings from a server call as a list sorted by distance and as map markers, and can
 * launch turn-by-turn navigation to a chosen marker. On first display, onCreateView starts the
 * fetch. setOnGetParkingsListener stores the list and asks the activity for a network location.
 * setOnLocationListener records the device position, then calls pintarListaParkings and
 * pintarMapa. The fetched list and the position stay in fields after the view is destroyed, so a
 * later onCreateView redraws from them without fetching again. Coordinates of exactly 0,0 mean
 * "unknown" throughout, both for the device and for the marker selected on the map.
 */
package com.obnotro.tortosa.fragments.menu.menu_parkings;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetParkings;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.main.Geolocalizacion;
import com.obnotro.tortosa.objects.Parking.ItemParking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragMenuParkings extends Fragment {

    /**
     * Analytics tracker taken from the application in onCreate; onResume uses it to send a screen
     * view.
     */
    private Tracker mTracker;
    private static final String TAG = "ANALYTICS";

    private AppAparcar mAppAparcar;
    private ActMainFrag mActivity;
    private ItemParkingAdapter adapter;

    /**
     * Null until the first fetch answers, which is how onCreateView decides between fetching and
     * redrawing. After that it holds the server list in server order, while the list view shows a
     * sorted copy.
     */
    private ArrayList<ItemParking> mlistParkings;

    /**
     * Position of the last clicked map marker, reset to 0,0 by a click on empty map; the
     * directions button navigates only when this is non-zero.
     */
    private double mdblLatitudParking = 0;
    private double mdblLongitudParking = 0;
    /**
     * Device position, written only when a location request returns CODE_OK. It stays 0,0 when
     * location is unknown, and that turns off distances, the own-position marker and navigation.
     */
    private double mdblLatitudGps = 0;
    private double mdblLongitudGps = 0;

    /**
     * Adds one marker per parking, centres the camera on the mean of their coordinates and wires
     * the marker and map clicks that enable or dim the directions button. The viewRoot argument is
     * not read; the map comes from a fragment manager.
     */
    private void pintarMapa (View viewRoot) {
        try {
            Log.d("getFragment", " getFragment try 5");
            // The map fragment is looked up through the activity's fragment manager first; if this
            // lookup or getMapAsync throws, the catch branch repeats the same drawing through the
            // child fragment manager. Exceptions thrown later inside onMapReady are not caught by
            // this try.
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.ParkingsMapa);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // Running sums for the camera centre, divided after the loop. For example,
                    // latitudes 40.80 and 40.90 give a centre latitude of 40.85.
                    double dblLatitudMedia = 0;
                    double dblLongitudMedia = 0;

                    for (ItemParking parking : mlistParkings) {

                        LatLng posicion = new LatLng(parking.getLatitud(), parking.getLongitud());

                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(posicion)
                                .title(parking.getDescripcion()));

                        // The info window snippet packs address, email and phone into one string
                        // separated by newlines, for the custom info window adapter set below.
                        marker.setSnippet(parking.getDireccion() + "\n" + parking.getEmail() + "\n" + parking.getTelefono());

                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_parking));

                        dblLatitudMedia = dblLatitudMedia + parking.getLatitud();
                        dblLongitudMedia = dblLongitudMedia + parking.getLongitud();
                    }

                    // Guards the division: with an empty list no markers are drawn and the camera
                    // is aimed at 0,0.
                    if (mlistParkings.size() > 0) {
                        dblLatitudMedia = dblLatitudMedia / mlistParkings.size();
                        dblLongitudMedia = dblLongitudMedia / mlistParkings.size();
                    }

                    LatLng posicionCentro = new LatLng(dblLatitudMedia, dblLongitudMedia);

                    // Fixed zoom applied with the centre; it is not computed from how far apart
                    // the parkings are.
                    float zoom = 11.5f;

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(posicionCentro, zoom);

                    // The device's own position gets a marker with the default icon, so it can be
                    // told apart from the parking icons. Clicking it also goes through the marker
                    // listener below and selects the device position as a destination.
                    if (mdblLatitudGps != 0 || mdblLongitudGps != 0) {

                        LatLng selfPos = new LatLng(mdblLatitudGps, mdblLongitudGps);

                        googleMap.addMarker(new MarkerOptions().position(selfPos));
                    }

                    googleMap.animateCamera(cameraUpdate);

                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(
                            getActivity().getLayoutInflater()));

                    // Tapping empty map clears the selected destination and dims the directions
                    // button back to its disabled look.
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latlng) {

                            mdblLatitudParking = 0;
                            mdblLongitudParking = 0;

                            Button boton = (Button) getView().findViewById(R.id.ParkingsComoLlegar);

                            boton.setAlpha(0.4f);
                        }
                    });

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker markerPulsado) {

                            // Stores the tapped marker as the destination. The button is
                            // brightened only when the device position is known, because the click
                            // handler also requires it.
                            mdblLatitudParking = markerPulsado.getPosition().latitude;
                            mdblLongitudParking = markerPulsado.getPosition().longitude;

                            if (mdblLatitudGps != 0 || mdblLongitudGps != 0) {

                                Button boton = (Button) getView().findViewById(R.id.ParkingsComoLlegar);

                                boton.setAlpha(1f);
                            }

                            // Returning false keeps the map's default marker behaviour, which
                            // shows the info window and moves the camera to the marker.
                            return false;
                        }
                    });
                }
            });
        }
        catch (Exception ex) {
            // Fallback path, identical to the try branch except that the map fragment is looked up
            // through the child fragment manager.
            Log.d("getFragment", " getFragment catch 5");
            MapFragment mapFragment = (MapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.ParkingsMapa);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    double dblLatitudMedia = 0;
                    double dblLongitudMedia = 0;

                    for (ItemParking parking : mlistParkings) {

                        LatLng posicion = new LatLng(parking.getLatitud(), parking.getLongitud());

                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(posicion)
                                .title(parking.getDescripcion()));

                        marker.setSnippet(parking.getDireccion() + "\n" + parking.getEmail() + "\n" + parking.getTelefono());

                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_parking));

                        dblLatitudMedia = dblLatitudMedia + parking.getLatitud();
                        dblLongitudMedia = dblLongitudMedia + parking.getLongitud();
                    }

                    if (mlistParkings.size() > 0) {
                        dblLatitudMedia = dblLatitudMedia / mlistParkings.size();
                        dblLongitudMedia = dblLongitudMedia / mlistParkings.size();
                    }

                    LatLng posicionCentro = new LatLng(dblLatitudMedia, dblLongitudMedia);

                    float zoom = 11.5f;

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(posicionCentro, zoom);

                    if (mdblLatitudGps != 0 || mdblLongitudGps != 0) {

                        LatLng selfPos = new LatLng(mdblLatitudGps, mdblLongitudGps);

                        googleMap.addMarker(new MarkerOptions().position(selfPos));
                    }

                    googleMap.animateCamera(cameraUpdate);

                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(
                            getActivity().getLayoutInflater()));

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latlng) {

                            mdblLatitudParking = 0;
                            mdblLongitudParking = 0;

                            Button boton = (Button) getView().findViewById(R.id.ParkingsComoLlegar);

                            boton.setAlpha(0.4f);
                        }
                    });

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker markerPulsado) {

                            mdblLatitudParking = markerPulsado.getPosition().latitude;
                            mdblLongitudParking = markerPulsado.getPosition().longitude;

                            if (mdblLatitudGps != 0 || mdblLongitudGps != 0) {

                                Button boton = (Button) getView().findViewById(R.id.ParkingsComoLlegar);

                                boton.setAlpha(1f);
                            }

                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Updates each parking's distance from the device, copies the parkings into a new list, sorts
     * the copy nearest first and binds it to the list view. Both mlistParkings and the map keep
     * the server order.
     */
    private void pintarListaParkings (View ViewRoot) {

        ArrayList<ItemParking> mlistListado = new ArrayList();
        double dblDistancia = 0;

        try {

            ListView ListParkings = (ListView) ViewRoot.findViewById(R.id.ListParkings);

            for (int i = 0; i < mlistParkings.size(); i++) {

                // When the device position is unknown, setDistancia is not called, so each parking
                // keeps whatever distance it already carried and the sort below uses those values.
                if (mdblLatitudGps != 0 || mdblLongitudGps != 0) {

                    // A parking stored at 0,0 is treated as having no position and gets distance
                    // 0, which the adapter shows as no distance and which sorts to the top.
                    if (mlistParkings.get(i).getLatitud() != 0 || mlistParkings.get(i).getLongitud() != 0) {
                        dblDistancia = mAppAparcar.calcularDistancia(mdblLatitudGps, mdblLongitudGps, mlistParkings.get(i).getLatitud(), mlistParkings.get(i).getLongitud());

                    }
                    else {
                        dblDistancia = 0;
                    }

                    mlistParkings.get(i).setDistancia(dblDistancia);
                }

                // A new ItemParking is built from every field, including the freshly set distance,
                // so sorting the copy leaves mlistParkings in its original order.
                mlistListado.add(new ItemParking(mlistParkings.get(i).getId(),
                        mlistParkings.get(i).getDescripcion(),
                        mlistParkings.get(i).getDireccion(),
                        mlistParkings.get(i).getTelefono(),
                        mlistParkings.get(i).getEmail(),
                        mlistParkings.get(i).getLatitud(),
                        mlistParkings.get(i).getLongitud(),
                        mlistParkings.get(i).getPlazasTotales(),
                        mlistParkings.get(i).getPlazasDisponibles(),
                        mlistParkings.get(i).getDistancia(),
                        mlistParkings.get(i).getIdCiudad()));
            }

            // The comparator orders the parkings by ascending distance.
            Collections.sort(mlistListado, new Comparator<ItemParking>() {

                @Override
                public int compare(ItemParking obj1, ItemParking obj2) {

                    // Ascending order by distance: for example, 0.35 comes before 2.5, and items
                    // with distance 0 come before both.
                    return Double.compare(obj1.getDistancia(), obj2.getDistancia());
                }
            });

            adapter = new ItemParkingAdapter(getActivity(), mlistListado);

            ListParkings.setAdapter(adapter);
        }
        catch (Exception ex)
        {
            // Any failure is only printed, which leaves the list view without a new adapter.
            ex.printStackTrace();
        }
    }

    /**
     * Linear search for the first parking with the given id; returns -1 when no parking matches.
     * It maps a row of the sorted list back to its entry in mlistParkings.
     */
    private int getIndex(ArrayList<ItemParking> mlist, int id) {

        int iIndex = -1;

        for (int index = 0; index < mlist.size(); index++) {
            if (id == mlist.get(index).getId()) {
                iIndex = index;
                break;
            }
        }

        return iIndex;
    }

    /**
     * Receives the fetch result and keeps the list even on failure. Only result 0 with at least
     * one parking goes on to the location request, and from there to drawing. Every other path
     * just hides the progress dialog and leaves the list and map empty.
     */
    CnnGetParkings.OnGetParkingsListener setOnGetParkingsListener = new CnnGetParkings.OnGetParkingsListener() {
        @Override
        public void OnGetParkings(int result, ArrayList<ItemParking> listParkings) {

            mlistParkings = listParkings;
            Dialog dialog;

            if (result == 0) {
                if (mlistParkings.size() > 0) {

                    // The loading dialog is replaced by a locating message while a network-based
                    // position is requested; setOnLocationListener hides it.
                    mActivity.showProgressDialog(getResources().getString(R.string.obteniendoGeoposicion));
                    mActivity.geolocalizacion().setMethod(Geolocalizacion.METHOD_NETWORK);
                    mActivity.geolocalizacion().forceUpdateLocation(setOnLocationListener);
                }
                else {
                    mActivity.hideProgressDialog();
                }
            } else {
                // Result code 9 gets a modal dialog with the errorUsuarioBloqueado text and an OK
                // button that dismisses it. Any other non-zero code just closes the progress
                // dialog.
                if (result == 9) {

                    dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);

                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                    View viewDialog = layoutInflater.inflate(R.layout.custom_dialog_ok, null, false);

                    // The dialog is shown before its content view and window size are set, so the
                    // inflated layout's views are looked up from the dialog only after
                    // setContentView.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(getResources().getString(R.string.error));
                    dialog.show();
                    dialog.setContentView(viewDialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    final TextView TVwTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                    TVwTitulo.setText(getResources().getString(R.string.error));

                    final TextView TVwCuerpo = (TextView) dialog.findViewById(R.id.alert_text);
                    TVwCuerpo.setText(getResources().getString(R.string.errorUsuarioBloqueado));

                    final Button dialogOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogOK.setText(getResources().getString(R.string.button_ok));
                    dialogOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    mActivity.hideProgressDialog();
                }
                else {
                    mActivity.hideProgressDialog();
                }
            }
        }
    };

    /**
     * Runs when the location request ends. It hides the progress dialog whatever the outcome, then
     * draws the list and map, using the new position only on CODE_OK.
     */
    Geolocalizacion.OnLocationListener setOnLocationListener = new Geolocalizacion.OnLocationListener() {
        @Override
        public void OnLocationListener(int result) {

            mActivity.hideProgressDialog();

            if (result == mActivity.geolocalizacion().CODE_OK) {
                mdblLatitudGps = mActivity.geolocalizacion().getLatitud();
                mdblLongitudGps = mActivity.geolocalizacion().getLongitud();
            }

            // The user may have left the screen while locating; without a view there is nothing to
            // draw into, but the position already stored is reused by the next onCreateView.
            if (getView() == null) {
                return;
            }

            pintarListaParkings(getView());
            pintarMapa(getView());

            Button boton = (Button) getView().findViewById(R.id.ParkingsComoLlegar);

            // Without a device position navigation can never start, so the directions button is
            // removed instead of just dimmed.
            if (mdblLatitudGps == 0 && mdblLongitudGps == 0) {
                boton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Inflates the layout, registers it with the activity and opens on the list view with the map
     * hidden. It then either starts the fetch or redraws from the stored list and position, and
     * wires the row click, the list/map toggles and the directions button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_menu_parkings, container, false);

        mActivity.setActiveView(root);
        mActivity.lockUnlockNavigationDrawer(root);
        mActivity.hideShowNotificacionEstanciaIcon(root);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(root);
        mActivity.hideSoftKeyboardOnTouch(root);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_LISTADO_PARKINGS);

        mAppAparcar.applyFont(mActivity, root, mAppAparcar.getFontFile());

        LinearLayout linear = (LinearLayout) root.findViewById(R.id.ParkingsLayoutListado);
        linear.setVisibility(View.VISIBLE);

        linear = (LinearLayout) root.findViewById(R.id.ParkingsLayoutMapa);
        linear.setVisibility(View.GONE);

        // A null list means nothing has been fetched yet; the drawing then happens later through
        // the two listeners, after the fetch and the location request.
        if (mlistParkings == null) {
            CnnGetParkings c = new CnnGetParkings(root.getContext(), setOnGetParkingsListener);
            c.GetParkings(mAppAparcar.getLoginTokenUsuario());

            ((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
        }
        else {
            // Redraw path for a recreated view: it uses the stored list and the last known device
            // position without asking for location again.
            pintarListaParkings(root);
            pintarMapa(root);
        }

        ListView ListParkings = (ListView) root.findViewById(R.id.ListParkings);

        ListParkings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                // The id passed in is the parking id, because ItemParkingAdapter.getItemId returns
                // it. That lets a row of the sorted list be matched to the right parking in the
                // unsorted list.
                int iIndex = getIndex(mlistParkings, (int)id);

                ((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragMenuParking(mlistParkings.get(iIndex).getDescripcion(), mlistParkings.get(iIndex).getDireccion(), mlistParkings.get(iIndex).getTelefono(),
                        mlistParkings.get(iIndex).getEmail(), mlistParkings.get(iIndex).getLatitud(), mlistParkings.get(iIndex).getLongitud(), mlistParkings.get(iIndex).getPlazasTotales(),
                        mlistParkings.get(iIndex).getPlazasDisponibles(), mdblLatitudGps, mdblLongitudGps), null);

            }
        });

        // The two icons swap which of the list layout and the map layout is visible; both are kept
        // built.
        ImageView imwViewMapa = (ImageView) root.findViewById(R.id.ParkingsVerMapa);
        imwViewMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LinearLayout linear = (LinearLayout) getView().findViewById(R.id.ParkingsLayoutListado);
                linear.setVisibility(View.GONE);

                linear = (LinearLayout) getView().findViewById(R.id.ParkingsLayoutMapa);
                linear.setVisibility(View.VISIBLE);
            }
        });

        ImageView imwViewListado = (ImageView) root.findViewById(R.id.ParkingsVerListado);
        imwViewListado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LinearLayout linear = (LinearLayout) getView().findViewById(R.id.ParkingsLayoutListado);
                linear.setVisibility(View.VISIBLE);

                linear = (LinearLayout) getView().findViewById(R.id.ParkingsLayoutMapa);
                linear.setVisibility(View.GONE);
            }
        });

        Button boton = (Button) root.findViewById(R.id.ParkingsComoLlegar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Navigation starts only when a marker has been selected and the device position
                // is known; otherwise the click does nothing.
                if (mdblLatitudParking != 0 || mdblLongitudParking != 0) {

                    if (mdblLatitudGps != 0 || mdblLongitudGps != 0) {

                        // The navigation URI carries only the destination, so the maps app routes
                        // from its own current location, not from the stored device coordinates.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+mdblLatitudParking+","+ mdblLongitudParking);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                        mapIntent.setPackage("com.google.android.apps.maps");

                        startActivity(mapIntent);
                    }
                }
            }
        });

        // Starts dimmed because no marker is selected yet; a marker click brightens it.
        boton.setAlpha(0.4f);

        return root;
    }

    /**
     * Caches the application and the hosting activity before onCreateView, which uses both right
     * away; the host is assumed to be ActMainFrag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = ((ActMainFrag)getActivity());
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "Setting screen name: PARKING2 FRAGMENT");
        mTracker.setScreenName("PARKING2");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Removes the map fragment kept under ParkingsMapa when the view goes, trying the activity's
     * fragment manager first and the child manager second, and swallows an IllegalStateException
     * from either. It then resets the visible-option marker that onCreateView set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Remove the map fragment, falling back to the child fragment manager
        try {
            MapFragment mapFragment;
            try {
                Log.d("getFragment", " getFragment try 7");
                mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.ParkingsMapa);
            } catch (Exception ex) {
                Log.d("getFragment", " getFragment catch 7");
                mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.ParkingsMapa);
            }

            if (mapFragment != null) {
                try {
                    Log.d("getFragment", " getFragment try 8");
                    getFragmentManager().beginTransaction().remove(mapFragment).commit();
                } catch (Exception ex) {
                    Log.d("getFragment", " getFragment catch 8");
                    getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        ((ActMainFrag)getActivity()).setFragmentVisible(0);
    }
}
