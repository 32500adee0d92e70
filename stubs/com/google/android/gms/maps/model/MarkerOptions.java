/*
 * Stand-in for Google Maps' MarkerOptions: the position and title of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosicion;
    String mstrTitulo;

    public MarkerOptions position(LatLng posicion) {
        mPosicion = posicion;
        return this;
    }

    public MarkerOptions title(String titulo) {
        mstrTitulo = titulo;
        return this;
    }
}
