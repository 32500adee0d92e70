/*
 * Turns a list of ItemConsumo records into list rows, each showing a type icon, entry date and
 * time, duration, cost, place, city and plate. Rows are recycled through a ViewHolder stored as
 * the view's tag, so the layout is inflated, its views looked up and the font applied once per
 * created row. The fields are then rewritten on every getView call. The item type picks the icon
 * and how the duration is worked out.
 */
package com.obnotro.tortosa.fragments.menu.menu_consumo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Consumo.ItemConsumo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemEstanciaAdapter extends BaseAdapter {

    protected Activity activity;
    protected List<ItemConsumo> items;
    protected AppAparcar mAppAparcar;

    /**
     * Keeps the given list itself as the data source, and reads the application object for fonts
     * and date helpers.
     */
    public ItemEstanciaAdapter(Activity activity, ArrayList<ItemConsumo> items) {
        this.activity = activity;
        this.items = items;

        mAppAparcar = (AppAparcar) activity.getApplicationContext();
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
        // Row ids are the items' own ids rather than positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vista = convertView;
        ViewHolder holder;

        // A new row is inflated only when there is no view to recycle; otherwise the holder saved
        // in its tag is reused.
        if(convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vista = inf.inflate(R.layout.menu_listado_estancias_list_item, null);

            holder = new ViewHolder();

            holder.layItem = (LinearLayout)vista.findViewById(R.id.layout_item_estancia);

            holder.ivTipo = (ImageView)vista.findViewById(R.id.ivTipo);
            holder.txtFechaEntrada = (TextView)vista.findViewById(R.id.txtFechaEntrada);
            holder.txtHoraEntrada = (TextView)vista.findViewById(R.id.txtHoraEntrada);
            holder.txtTiempo = (TextView)vista.findViewById(R.id.txtTiempo);
            holder.txtCoste = (TextView)vista.findViewById(R.id.txtCoste);
            holder.txtCalle = (TextView)vista.findViewById(R.id.txtParkingDescripcion);
            holder.txtCiudad = (TextView)vista.findViewById(R.id.txtDescripcionCiudad);
            holder.txtMatricula = (TextView)vista.findViewById(R.id.txtMatricula);

            mAppAparcar.applyFont(activity, vista, mAppAparcar.getFontFile());

            vista.setTag(holder);
        } else {
            holder = (ViewHolder) vista.getTag();
        }

        // The background is set on every bind so recycled rows alternate correctly: odd positions
        // are transparent and even ones get a faint white (alpha 50).
        if (position%2 != 0)
            holder.layItem.setBackgroundColor(Color.argb(0, 255, 255, 255));
        else
            holder.layItem.setBackgroundColor(Color.argb(50, 255, 255, 255));

        ItemConsumo item = items.get(position);

        // Types 1 and 2 show the elapsed time between entry and exit, type 3 the recharge time,
        // and type 4 no time. Any other type leaves the icon and time from the recycled row.
        if(item.getTipo() == 1) {
            holder.ivTipo.setImageResource(R.drawable.ic_estancia_parking);
            holder.txtTiempo.setText(mAppAparcar.tiempoTranscurrido(item.getFechaHoraEntrada(),item.getFechaHoraSalida()) + " h");
        } else if(item.getTipo() == 2) {
            holder.ivTipo.setImageResource(R.drawable.ic_estancia_zona_azul);

            holder.txtTiempo.setText(mAppAparcar.tiempoTranscurrido(item.getFechaHoraEntrada(),item.getFechaHoraSalida())  + " h");
        } else if(item.getTipo() == 3) {
            holder.ivTipo.setImageResource(R.drawable.electric_ico);
            holder.txtTiempo.setText(String.valueOf(item.getTiempoRecarga())  + " h");
        } else if(item.getTipo() == 4) {
            holder.ivTipo.setImageResource(R.drawable.ic_multa);
            holder.txtTiempo.setText("");        }

        holder.txtFechaEntrada.setText(mAppAparcar.dateToString(item.getFechaHoraEntrada(),"dd/MM/yy"));
        holder.txtHoraEntrada.setText(mAppAparcar.dateToString(item.getFechaHoraEntrada(),"HH:mm:ss"));
        // Cost always shows two decimals with no grouping, so 3.5 becomes "3.50 €".
        holder.txtCoste.setText(new DecimalFormat("#0.00").format(item.getTotalEuros()) + " €");
        holder.txtCalle.setText(item.getParkingDescripcion());
        holder.txtCiudad.setText(item.getCiudad());
        holder.txtMatricula.setText(item.getMatricula());

        return vista;
    }


    /**
     * Caches a row's child views so binding does not repeat the findViewById lookups.
     */
    class ViewHolder {
        TextView txtFechaEntrada;
        TextView txtHoraEntrada;
        TextView txtTiempo;
        TextView txtMatricula;
        TextView txtCoste;
        TextView txtCalle;
        TextView txtCiudad;
        LinearLayout layItem;
        ImageView ivTipo;
    }
}
