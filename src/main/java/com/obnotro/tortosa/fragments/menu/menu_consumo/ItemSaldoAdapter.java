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
import com.obnotro.tortosa.objects.Consumo.ItemSaldo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for balance entries: amount, expiry date, description and city per row.
 */
public class ItemSaldoAdapter extends BaseAdapter {
    protected Activity activity;
    protected List<ItemSaldo> items;
    protected AppAparcar mAppAparcar;

    //Cargar los items
    public ItemSaldoAdapter(Activity activity, ArrayList<ItemSaldo> items) {
        this.activity = activity;
        this.items = items;
        mAppAparcar = (AppAparcar)activity.getApplicationContext();
    }

    //Determina el numero de items
    @Override
    public int getCount() {
        return items.size();
    }

    //Obtiene el item de una posicion
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    //Obtiene el id del item de una posicion
    @Override
    public long getItemId(int position) {
        // Ids come from the item, so they are only as stable and unique as getId().
        return items.get(position).getId();
    }

    //Devuelve la vista especifica para el item de esa posicion
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Convertir layout del item.
        View vi = convertView;

        //Inflacion del layout para cada item
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.menu_listado_saldos_list_item, null);

            //Vincular referencias a controles de vista y ViewHolder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.layItem = (LinearLayout) vi.findViewById(R.id.layout_item_saldo);
            viewHolder.txtPuntos = (TextView)vi.findViewById(R.id.txtValor);
            viewHolder.txtFechaCaducidad = (TextView)vi.findViewById(R.id.txtFechaCaducidad);
            viewHolder.txtDescripcion = (TextView)vi.findViewById(R.id.txtDescripcion);
            viewHolder.txtDescripcionCiudad = (TextView)vi.findViewById(R.id.txtDescripcionCiudad);
            viewHolder.ivFlecha = (ImageView)vi.findViewById(R.id.arrow_go_estancia);
            // Font applied once per inflated view, not on reuse.
            mAppAparcar.applyFont(activity, vi, mAppAparcar.getFontFile());

            //Registrar la instancia ViewHolder
            vi.setTag(viewHolder);

        }
        // Recycled views reuse the holder set at inflation, so every field below must be set on
        // each call; otherwise values from a previous row would remain.
        ViewHolder holder = (ViewHolder) vi.getTag();

        ItemSaldo item = items.get(position);

        // Expiry date shown with a two-digit year, e.g. 05/03/24.
        holder.txtFechaCaducidad.setText(mAppAparcar.dateToString(item.getFechaCaducidad(), "dd/MM/yy"));
        DecimalFormat df = new DecimalFormat("#,##0.00");
        String strPuntos = df.format(item.getPuntos()) + "€";
        holder.txtPuntos.setText(strPuntos);
        String puntos = holder.txtPuntos.getText().toString();
        //Quitar el separador de miles y normalizar el decimal antes de convertir
        DecimalFormatSymbols simbolos = df.getDecimalFormatSymbols();
        // The sign is read back from the formatted text, not from getPuntos(). Drop the trailing
        // "€" and the locale's grouping separator, and turn its decimal separator into '.' so
        // parseDouble accepts it. With a comma decimal locale, "1.234,50€" becomes 1234.50.
        double dblPuntos = Double.parseDouble(puntos.substring(0, puntos.length()-1)
                .replace(String.valueOf(simbolos.getGroupingSeparator()), "")
                .replace(simbolos.getDecimalSeparator(),'.'));
        // Only strictly positive amounts get a "+" and green text. A value that rounds to 0,00
        // shows neither sign nor colour change.
        if(dblPuntos>0){
            holder.txtPuntos.setText("+" + holder.txtPuntos.getText());
            holder.txtPuntos.setTextColor(Color.rgb(5,193,124));
        }
        // Negative amounts already carry the "-" from the formatter, so only the colour is set
        // here.
        if(dblPuntos<0){
            holder.txtPuntos.setTextColor(Color.rgb(239,83,105));
        }

        holder.txtDescripcion.setText(item.getDescripcion());

        holder.txtDescripcionCiudad.setText(item.getDescripcionCiudad());

        // The arrow shows only when the entry is linked to a stay, i.e. getIdEstancia() is above
        // zero.
        if(item.getIdEstancia() > 0){ holder.ivFlecha.setVisibility(View.VISIBLE); }
        else{ holder.ivFlecha.setVisibility(View.GONE); }

        // Rows alternate background: odd positions are fully transparent and even ones get a light
        // white overlay of alpha 50.
        if((position % 2) != 0)
            holder.layItem.setBackgroundColor(Color.argb(0, 255, 255, 255));
        else
            holder.layItem.setBackgroundColor(Color.argb(50, 255, 255, 255));

        //Devolver la vista del item correspondiente
        return vi;
    }

    //ViewHolder que guarda una referencia a cada vista individual en el layout de item
    class ViewHolder {
        LinearLayout layItem;
        TextView txtFechaCaducidad, txtPuntos, txtDescripcion, txtDescripcionCiudad;
        ImageView ivFlecha;
    }

}
