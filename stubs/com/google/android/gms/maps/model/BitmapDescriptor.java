/*
 * Stand-in for Google Maps' BitmapDescriptor: the drawable resource of a marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mintRecurso;

    BitmapDescriptor(int recurso) {
        mintRecurso = recurso;
    }
}
