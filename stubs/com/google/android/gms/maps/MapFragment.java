/*
 * Stand-in for Google Maps' MapFragment (the map renderer is not rebuilt): a framework Fragment
 * whose view is a plain coloured placeholder that writes out what the map holds, and whose
 * getMapAsync hands its GoogleMap to the callback on the main thread.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

    private final GoogleMap mMapa = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView vista = new TextView(inflater.getContext());
        vista.setBackgroundColor(0xFFCFE3C4);
        vista.setTextColor(0xFF1E3A14);
        vista.setGravity(Gravity.CENTER);
        mMapa.setVista(vista);
        return vista;
    }

    /**
     * This can be called from any thread here; the real getMapAsync must be called on the main
     * thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMapa);
            }
        });
    }
}
