/*
 * Stand-in for Google Maps' Marker: a marker that GoogleMap keeps, with its position, title,
 * snippet and icon.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosicion;
    private final String mstrTitulo;
    private String mstrSnippet;
    private BitmapDescriptor mIcono;

    public Marker(MarkerOptions opciones) {
        mPosicion = opciones.mPosicion;
        mstrTitulo = opciones.mstrTitulo;
    }

    public LatLng getPosition() {
        return mPosicion;
    }

    public String getTitle() {
        return mstrTitulo;
    }

    public String getSnippet() {
        return mstrSnippet;
    }

    public void setSnippet(String snippet) {
        mstrSnippet = snippet;
    }

    public void setIcon(BitmapDescriptor icono) {
        mIcono = icono;
    }
}
