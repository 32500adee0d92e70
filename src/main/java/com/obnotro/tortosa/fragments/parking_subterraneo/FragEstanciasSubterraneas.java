/*
 * Shows a list of underground-parking stays that is passed in through the constructor, and uses
 * ItemEstanciaSubterraneaAdapter to draw each row. onCreate caches the application and the host
 * activity, and onCreateView later hands both to the adapter, so onCreate must run first.
 * onCreateView registers the inflated view with the host activity, wires the back icon to pop the
 * back stack, and applies the app font. onDestroyView reports option 0 to the host.
 */
package com.obnotro.tortosa.fragments.parking_subterraneo;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.ParkingEstacionamiento.ItemParkingEstacionamiento;

import java.util.ArrayList;

/**
 * The lint suppression is needed because the class has a constructor with arguments. When the
 * system recreates the fragment it uses only the empty constructor, which leaves data null.
 */
@SuppressLint("ValidFragment")
public class FragEstanciasSubterraneas extends Fragment {

    private AppAparcar mAppAparcar;
    private ActMainFrag mActivity;
    private ListView ListEstanciasSubterraneas;
    private ArrayList<ItemParkingEstacionamiento> data;
    private ItemEstanciaSubterraneaAdapter adapter;


    public FragEstanciasSubterraneas() {
    }

    /**
     * The list is kept by reference, and the adapter later reads this same list.
     */
    public FragEstanciasSubterraneas(ArrayList<ItemParkingEstacionamiento> data) {
        super();
        this.data = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both casts throw ClassCastException unless the app runs as AppAparcar and the host
        // activity is an ActMainFrag.
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system without its data: nothing to show.
        if (data == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.frag_estancias_subterraneas, container, false);

        ((ActMainFrag) getActivity()).setActiveView(rootView);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(rootView);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(rootView);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(rootView);

        ImageView backIcon = (ImageView) rootView.findViewById(R.id.imgBack);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever fragment transaction was on the back stack before this
                // screen.
                getFragmentManager().popBackStack();
            }
        });

        ListEstanciasSubterraneas = (ListView)rootView.findViewById(R.id.ListEstanciasSubterraneas);

        // Rows read the list given to the constructor, while the activity and application come
        // from onCreate.
        ItemEstanciaSubterraneaAdapter adapter = new ItemEstanciaSubterraneaAdapter(mActivity, data, mAppAparcar);
        ListEstanciasSubterraneas.setAdapter(adapter);

        mAppAparcar.applyFont(getActivity(), rootView, mAppAparcar.getFontFile());


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((ActMainFrag) getActivity()).setFragmentVisible(0);
    }


}
