/*
 * Supplies Google Maps info-window content for markers by inflating a popup layout and filling its
 * two text views with the marker's title and snippet. Because getInfoWindow returns null, the map
 * keeps its default frame and asks getInfoContents for the inner view.
 */
package com.obnotro.tortosa.fragments.menu.menu_parkings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    LayoutInflater mLayoutInflater=null;

    // Contructor
    CustomInfoWindowAdapter(LayoutInflater layoutInflater){
        mLayoutInflater = layoutInflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null; // use default InfoWindow frame
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Getting view from the popup layout file
        View v = mLayoutInflater.inflate(R.layout.menu_listado_parkings_map_popup, null);

        // Populate fields
        TextView txtPopuptitle = (TextView) v.findViewById(R.id.ParkingMapPopupTitle);
        txtPopuptitle.setText(marker.getTitle());

        TextView txtPopupSnippet = (TextView) v.findViewById(R.id.ParkingMapPopupSnippet);
        // The snippet can span several lines, since FragMenuParking joins the address, email and
        // phone with newline characters.
        txtPopupSnippet.setText(marker.getSnippet());
        // Return info window contents
        return v;
    }
}
