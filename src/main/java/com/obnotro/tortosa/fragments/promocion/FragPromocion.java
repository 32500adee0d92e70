/*
 * Shows a promotion: the shop name, the free parking time built from the promotion's hours and
 * minutes, and a close button that loads FragInicio. The data comes through the constructor. The
 * system's empty constructor leaves it null, and onCreateView then returns no view. onCreate
 * caches the application, the host activity and the Analytics tracker, and onResume sends a
 * screen-view hit on every resume, so onCreate must set the tracker first.
 */
package com.obnotro.tortosa.fragments.promocion;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragPromocion extends Fragment {

    /**
     * Log tag for the screen-view message written in onResume.
     */
    private static final String TAG = "ANALYTICS";

    private AppAparcar mAppAparcar;
    private ActMainFrag mActivity;
    private InformacionPromocion mInfoPromo;
    private Tracker mTracker; // Google Analytics

    public FragPromocion() {
    }

    /**
     * The activity passed here is overwritten in onCreate with getActivity().
     */
    public FragPromocion(ActMainFrag activity, InformacionPromocion infoPromo) {
        mActivity = activity;
        mInfoPromo = infoPromo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Recreated by the system without its data: nothing to show.
        if (mInfoPromo == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.frag_promocion, container, false);

        ((ActMainFrag) getActivity()).setActiveView(rootView);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(rootView);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(rootView);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(rootView);

        ((ActMainFrag) getActivity()).setFragmentVisible(ActMainFrag.OPCION_PROMOCION);
        ((AppAparcar) getActivity().getApplication())
                .applyFont(getActivity(), rootView, ((AppAparcar) getActivity().getApplication()).getFontFile());

        // Mostramos el Progress Dialog
        ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.cargando));

        Button closeButton = (Button) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.loadFragment(new FragInicio(), true);
            }
        });

        TextView promoShop = (TextView) rootView.findViewById(R.id.promotionShop);
        promoShop.setText(mInfoPromo.getComercio());

        TextView promoText = (TextView) rootView.findViewById(R.id.promotionTitle);
        String horas = "";
        String minutos = "";

        // Exactly 1 hour takes the singular string, and any larger count takes the plural.
        if (mInfoPromo.getHoras() > 0) {
            if (mInfoPromo.getHoras() == 1)
                horas = mInfoPromo.getHoras() + " " + getString(R.string.promo_hora);
            else
                horas = mInfoPromo.getHoras() + " " + getString(R.string.promo_horas);
        }
        if (mInfoPromo.getMinutos() > 0) {
            minutos = mInfoPromo.getMinutos() + " " + getString(R.string.promo_minutos);
        }

        // Joins the parts. For example, 2 h and 15 min gives the hours text, the "and" string,
        // then the minutes text. With 0 h and 30 min only the minutes text is used, and with 0 and
        // 0 promo_0_minutos is used. Values of 0 or below are treated as absent.
        if (mInfoPromo.getHoras() > 0) {
            if (mInfoPromo.getMinutos() > 0) {
                horas += " " + getString(R.string.promo_y) + " " + minutos;
            }
        } else {

            if (mInfoPromo.getMinutos() > 0) {
                horas = minutos;
            } else {
                horas = getString(R.string.promo_0_minutos);
            }
        }
        // The same time phrase goes into both the title and the sentence below it.
        promoText.setText(horas + " " + getString(R.string.promo_gratis));

        TextView promoRealText = (TextView) rootView.findViewById(R.id.promotionText);
        promoRealText.setText(getString(R.string.promo_has_acumulado) + " " + horas + " " + getString(R.string.promo_de_tiempo));

        // Uses the activity cached in onCreate, which is the same one that showed the dialog.
        mActivity.hideProgressDialog();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();

        // onResume uses this tracker without a null check.
        mTracker = mAppAparcar.getDefaultTracker();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Send a screen view.
        Log.i(TAG, "Setting screen name: USE PROMOTION FRAGMENT");
        // The screen name is set on the shared tracker before each hit, so the hit is recorded for
        // this screen.
        mTracker.setScreenName("USE PROMOTION");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
