/*
 * List adapter for the parking rows, built over the sorted copy from FragMenuParkings. Each row
 * shows the name, free spaces unless hidden by city, and the distance when it is non-zero. Item
 * ids are parking ids, which FragMenuParkings relies on to find the clicked parking.
 */
package com.obnotro.tortosa.fragments.menu.menu_parkings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Parking.ItemParking;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemParkingAdapter extends BaseAdapter {

    protected Activity activity;
    protected List<ItemParking> items;

    public ItemParkingAdapter(Activity activity, ArrayList<ItemParking> items) {

        this.activity = activity;
        this.items = items;
    }

    public int getCount() {

        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Returns the parking's own id, not the row position; the fragment's row click relies on
        // this to find the parking again.
        return items.get(position).getId();
    }

    /**
     * Builds a row from a fresh inflate on every call, without reusing convertView. The last step
     * applies the application font to the row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi;
        ItemParking item = items.get(position);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        vi = inflater.inflate(R.layout.menu_listado_pakings_list_item, null);

        TextView descripcion = (TextView) vi.findViewById(R.id.ParkingDescripcion);
        descripcion.setText(item.getDescripcion());

        // For city id 2 both the free-spaces text and the full label are hidden, so no
        // availability is shown at all.
        if (item.getIdCiudad()  == 2) {
            TextView plazas = (TextView) vi.findViewById(R.id.ParkingPlazasDisponibles);
            plazas.setVisibility(View.GONE);

            plazas = (TextView) vi.findViewById(R.id.ParkingCompleto);
            plazas.setVisibility(View.GONE);
        }
        else {
            // With free spaces the count is shown and the full label is hidden; with zero or fewer
            // spaces only the full label stays visible.
            if (item.getPlazasDisponibles() > 0) {
                TextView plazas = (TextView) vi.findViewById(R.id.ParkingPlazasDisponibles);
                plazas.setText((item.getPlazasDisponibles()) + " " + activity.getResources().getString(R.string.plazasLibres));

                plazas = (TextView) vi.findViewById(R.id.ParkingCompleto);
                plazas.setVisibility(View.GONE);
            }
            else {
                TextView plazas = (TextView) vi.findViewById(R.id.ParkingPlazasDisponibles);
                plazas.setVisibility(View.GONE);
            }
        }

        ImageView imgGps = (ImageView) vi.findViewById(R.id.ParkingImgGps);
        TextView distancia = (TextView) vi.findViewById(R.id.ParkingDistancia);
        // A distance of exactly 0 means none was computed, or the parking has no position, so the
        // GPS icon and the distance text are hidden.
        if (item.getDistancia() != 0) {

            // Distances are treated as kilometres: 1 or more is shown with two decimals, so 2.5
            // becomes "2.50"; the decimal separator follows the default locale.
            if (item.getDistancia() >= 1) {
                distancia.setText(activity.getResources().getString(R.string.a) + " " + String.format("%.2f",item.getDistancia()) + " " + activity.getResources().getString(R.string.km));
            }
            else {
                // Below one kilometre the value is converted to metres with up to two decimals and
                // grouping, so 0.3456 becomes "345.6" metres.
                double dblDistancia = item.getDistancia() * 1000;
                NumberFormat numberFormat = new DecimalFormat("#,##0.##");
                distancia.setText(activity.getResources().getString(R.string.a) + " " + numberFormat.format(dblDistancia) + " " + activity.getResources().getString(R.string.m));
            }

            imgGps.setVisibility(View.VISIBLE);
            distancia.setVisibility(View.VISIBLE);
        }
        else {
            distancia.setText("");

            imgGps.setVisibility(View.GONE);
            distancia.setVisibility(View.GONE);
        }

        ((AppAparcar)activity.getApplication()).applyFont(activity, vi, ((AppAparcar)activity.getApplication()).getFontFile());

        return vi;
    }
}
