/*
 * Adapts a list of ItemVehiculo to a ListView. It keeps the caller's list by reference, so count
 * and item lookups always read that same list. getItemId returns each vehicle's id rather than its
 * position, and the vehicles screen relies on this when opening the editor. getView builds a row
 * showing the description, the plate and an optional default label, then applies the app font.
 */
package com.obnotro.tortosa.fragments.menu.menu_vehiculos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;
import java.util.List;

public class ItemVehiculoAdapter extends BaseAdapter {
    protected  Activity activity;
    /**
     * Assigned directly from the constructor argument, not copied.
     */
    protected List<ItemVehiculo> items;

    public ItemVehiculoAdapter(Activity activity, ArrayList<ItemVehiculo> lote){
        this.activity = activity;
        this.items = lote;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the vehicle's id rather than the position, so the row id seen by item-click
     * listeners is the database vehicle id.
     */
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ItemVehiculo item = items.get(position);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Every call inflates a new row, and the incoming convertView value is replaced.
        vi = inflater.inflate(R.layout.menu_listado_vehiculos_list_item, null);

        TextView txtVehiculoDescripcion = (TextView) vi.findViewById(R.id.txtVehiculoDescripcion);
        txtVehiculoDescripcion.setText(item.getDescripcion());

        TextView txtVehiculoMatricula = (TextView) vi.findViewById(R.id.txtVehiculoMatricula);
        txtVehiculoMatricula.setText(item.getMatricula());

        TextView txtVehiculoPredeterminado = (TextView) vi.findViewById(R.id.txtVehiculoPredeterminado);
        // Only the default vehicle shows the localized label; every other row gets an empty
        // string, so no stale text remains.
        if (item.getDefecto()){
            txtVehiculoPredeterminado.setText(activity.getResources().getString(R.string.predeterminado));
        }else{
            txtVehiculoPredeterminado.setText("");
        }

        LinearLayout layVehiculo = (LinearLayout)vi.findViewById(R.id.layoutVehiculo);

        ((AppAparcar)activity.getApplication()).applyFont(activity, vi, ((AppAparcar) activity.getApplication()).getFontFile());

        return vi;
    }
}
