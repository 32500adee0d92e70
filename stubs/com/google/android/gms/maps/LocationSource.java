/*
 * Stand-in for Google Maps' LocationSource: only the listener type for location updates.
 */
package com.google.android.gms.maps;

import android.location.Location;

/**
 * The real interface also declares activate and deactivate.
 */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
