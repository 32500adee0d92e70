/*
 * Turns a list of InformacionPromocion into rows for the promotions dialog's ListView. Each row
 * shows the discount amount, the free minutes and the shop text, with the application font
 * applied.
 */
package com.obnotro.tortosa.fragments.zona_azul.fin_estancia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;

import java.util.ArrayList;

public class ItemPromocionAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * The same list object the caller passed in, not a copy.
     */
    protected ArrayList<InformacionPromocion> items;

    private TextView tvImporte;
    private TextView tvTiempo;
    private TextView tvDescripcion;

    public ItemPromocionAdapter(Activity activity, ArrayList<InformacionPromocion> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        try{
            // A null list makes size() throw, and the catch turns that into zero rows.
            return items.size();
        }catch(Exception e){
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row. The amount is concatenated as it prints, with no
        // two-decimal formatting, and a getTiempo of 30 gives "30 minutos gratis".
        InformacionPromocion item = items.get(position);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.promocion_list_item, null);

        // Coger referencias al layout
        tvImporte = (TextView) vi.findViewById(R.id.TiquetParkingPromocionPrecio);
        tvImporte.setText("- " + item.getImporte() + " €");

        tvTiempo = (TextView) vi.findViewById(R.id.TiquetParkingPromocionDescripcion1);
        tvTiempo.setText(item.getTiempo() + " minutos gratis");

        tvDescripcion = (TextView) vi.findViewById(R.id.TiquetParkingPromocionDescripcion2);
        tvDescripcion.setText(item.getComercio());
		
	    // Aplicar fuente
	    ((AppAparcar)activity.getApplication()).applyFont(activity, vi, ((AppAparcar)activity.getApplication()).getFontFile());

        return vi;
    }
}
