/*
 * Stand-in for Google Maps' GoogleMap (the renderer is not rebuilt): keeps its markers and the
 * last camera move in memory and writes them on the MapFragment's placeholder. A placeholder has
 * no map or markers to tap, so the click listeners and the info-window adapter are accepted and
 * never called.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final ArrayList<Marker> mMarcadores = new ArrayList<Marker>();
    private CameraUpdate mCamara;
    private TextView mVista;

    GoogleMap() {
    }

    void setVista(TextView vista) {
        mVista = vista;
        mostrar();
    }

    public Marker addMarker(MarkerOptions opciones) {
        // A marker with no position is kept here; the real map throws IllegalArgumentException.
        Marker marcador = new Marker(opciones);
        mMarcadores.add(marcador);
        mostrar();
        return marcador;
    }

    public void clear() {
        mMarcadores.clear();
        mostrar();
    }

    public void animateCamera(CameraUpdate camara) {
        // The move applies at once here; the real map animates it over time.
        mCamara = camara;
        mostrar();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    private void mostrar() {
        if (mVista == null) {
            return;
        }
        StringBuilder texto = new StringBuilder("Mapa");
        if (mCamara != null) {
            texto.append("\n").append(mCamara.mDestino.latitude).append(", ")
                    .append(mCamara.mDestino.longitude).append(" (zoom ").append(mCamara.mZoom).append(")");
        }
        for (Marker marcador : mMarcadores) {
            texto.append("\n* ").append(marcador.getPosition().latitude).append(", ")
                    .append(marcador.getPosition().longitude);
            if (marcador.getTitle() != null) {
                texto.append(" ").append(marcador.getTitle());
            }
        }
        mVista.setText(texto);
    }
}
