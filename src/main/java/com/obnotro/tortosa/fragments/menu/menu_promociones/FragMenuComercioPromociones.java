/*
 * Shows the list of shops for the promotions menu. onCreate starts a CnnGetComercios request with
 * the user's login token and keeps the analytics tracker. onCreateView inflates the layout,
 * registers it with the host ActMainFrag and looks up the list and title views. The
 * getComerciosListener callback then fills the list through an ItemComercioAdapter. The fragment
 * marks its menu option as visible when its view is built and clears that mark in onDestroyView,
 * and every host call casts the activity to ActMainFrag.
 */
package com.obnotro.tortosa.fragments.menu.menu_promociones;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetComercios;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercio;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FragMenuComercioPromociones extends Fragment {

    /**
     * Application object, cast from the activity's application context in onCreate; it supplies
     * the font, the login token and the tracker.
     */
    private AppAparcar mAppAparcar;
    private ItemComercioAdapter adapter;
    private ArrayList<ItemComercio> mlistComercios;
    private ListView lvComercios;
    private TextView tvTitleStores;

    private Tracker mTracker;

    private static final String TAG = "ANALYTICS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frag_menu_promociones, container, false);

        ((ActMainFrag)getActivity()).setActiveView(rootView);
        ((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(rootView);
        ((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(rootView);
        ((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        ((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(rootView);
        ((ActMainFrag)getActivity()).setFragmentVisible(ActMainFrag.OPCION_MENU_PROMOCIONES);

        mAppAparcar.applyFont(getActivity(), rootView, mAppAparcar.getFontFile());

        lvComercios = (ListView) rootView.findViewById(R.id.ListComercios);
        tvTitleStores = (TextView) rootView.findViewById(R.id.txtStores);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();

        // Connection to get Comercios (list)
        CnnGetComercios cnnGetComercios = new CnnGetComercios(getActivity(), getComerciosListener);
        // The request carries the current login token, and its result is delivered through
        // getComerciosListener rather than returned here.
        cnnGetComercios.getComercios(mAppAparcar.getLoginTokenUsuario());

        // Google Analytics
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: PROMOTIONS FRAGMENT");
        // Runs on every resume, so each return to this screen sends a new "PROMOTIONS" screen view
        // hit.
        mTracker.setScreenName("PROMOTIONS");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    CnnGetComercios.OnGetComerciosListener getComerciosListener = new CnnGetComercios.OnGetComerciosListener() {
        public void OnGetComercios(int resultCode, ArrayList<ItemComercio> lstComercios) {
            // The callback may run after the fragment has left its activity; returning here skips
            // the casts and the adapter creation below, which need one.
            if (getActivity() == null) {
                return;
            }
            // Result code 0 means success; any other code hides the title and the progress dialog
            // and leaves the list untouched.
            if (resultCode == 0) {
                // Create the adapter and set it to the list
                mlistComercios = lstComercios;
                adapter = new ItemComercioAdapter(getActivity(), mlistComercios);
                lvComercios.setAdapter(adapter);

                ((ActMainFrag)getActivity()).hideProgressDialog();

                // The stores title shows only for a non-empty list, e.g. 3 shops make it VISIBLE
                // and 0 shops make it GONE.
                if(mlistComercios.size() > 0) {
                    tvTitleStores.setVisibility(View.VISIBLE);
                } else {
                    tvTitleStores.setVisibility(View.GONE);
                }
            } else {
                tvTitleStores.setVisibility(View.GONE);
                ((ActMainFrag)getActivity()).hideProgressDialog();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Clears the OPCION_MENU_PROMOCIONES mark set in onCreateView, so each view creation is
        // paired with one reset.
        super.onDestroyView();
        ((ActMainFrag)getActivity()).resetFragmentVisible(ActMainFrag.OPCION_MENU_PROMOCIONES);
    }
}
