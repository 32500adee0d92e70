/*
 * Binds shop items to the rows of a ListView. Each row shows the shop name on an alternating
 * translucent background, with a map icon that opens the shop's coordinates in a maps app. Rows
 * are recycled through a ViewHolder stored as the view's tag, so inflation and font setup happen
 * only for new rows. Every bind still resets the name, the background, the icon visibility and the
 * click listener.
 */
package com.obnotro.tortosa.fragments.menu.menu_promociones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercio;

import java.util.ArrayList;
import java.util.List;

public class ItemComercioAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * Held by reference as passed in, not copied.
     */
    protected List<ItemComercio> items;
    protected AppAparcar mAppAparcar;

    public ItemComercioAdapter(Activity activity, ArrayList<ItemComercio> items) {
        this.activity = activity;
        this.items = items;
        this.mAppAparcar = (AppAparcar)activity.getApplicationContext();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's getMintId value, not from its position.
        return items.get(position).getMintId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemComercio item = items.get(position);

        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in the holder.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.menu_listado_comercios_list_item, null);

            holder = new ViewHolder();

            // Asignaciones variables - componentes
            holder.layItem = (RelativeLayout) convertView.findViewById(R.id.layout_item_comercio);
            holder.ivMaps = (ImageView) convertView.findViewById(R.id.ivMaps);
            holder.txtComercio = (TextView) convertView.findViewById(R.id.txtComercio);

            // The font is applied only at inflation; a recycled row keeps the font it got then.
            mAppAparcar.applyFont(activity, convertView, mAppAparcar.getFontFile());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listener click ivMaps
        holder.ivMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a geo URI with a labelled query, e.g. latitude 40.81, longitude 0.52 and
                // name "Bar" give "geo:40.81,0.52?q=40.81,0.52(Label+Bar)".
                Uri gmmIntentUri = Uri.parse("geo:" + item.getMdblLatitud() + "," + item.getMdblLongitud() + "?q=" + item.getMdblLatitud() + "," + item.getMdblLongitud() + "(Label+" + item.getMstrNombre() + ")" );
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the intent to that one maps package, so startActivity can resolve only
                // to it.
                mapIntent.setPackage("com.google.android.apps.maps");
                activity.startActivity(mapIntent);
            }
        });

        // Coordinates of exactly 0,0 count as having no location, so the icon is hidden but keeps
        // its space (INVISIBLE, not GONE) and stops taking clicks.
        if(item.getMdblLatitud() == 0 && item.getMdblLongitud() == 0) {
            holder.ivMaps.setVisibility(View.INVISIBLE);
            holder.ivMaps.setClickable(false);
        }else {
            holder.ivMaps.setVisibility(View.VISIBLE);
            holder.ivMaps.setClickable(true);
        }

        // Background sección
        if (position % 2 != 0) { // alternate row background
            holder.layItem.setBackgroundColor(Color.argb(0, 255, 255, 255));
        } else {
            holder.layItem.setBackgroundColor(Color.argb(50, 255, 255, 255));
        }

        holder.txtComercio.setText(item.getMstrNombre());

        return convertView;
    }

    /**
     * Caches a row's child views so that rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        RelativeLayout layItem;
        ImageView ivMaps;
        TextView txtComercio;
    }
}
