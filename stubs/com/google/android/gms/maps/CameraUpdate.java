/*
 * Stand-in for Google Maps' CameraUpdate: the target and zoom level of one camera move.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mDestino;
    final float mZoom;

    CameraUpdate(LatLng destino, float zoom) {
        mDestino = destino;
        mZoom = zoom;
    }
}
