/*
 * Adapts a list of parking stays to ListView rows. Each row shows the entry date, entry time,
 * plate, parking description, a live elapsed-time counter and a button that starts navigation to
 * the car. Rows are recycled through a view holder stored in the row's tag, so view lookups and
 * font application happen only when a new row is inflated. The elapsed counter is derived from the
 * wall clock at bind time and mapped onto the chronometer's elapsed-realtime base. The button's
 * handler reads location state from the host activity.
 */
package com.obnotro.tortosa.fragments.parking_subterraneo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.ParkingEstacionamiento.ItemParkingEstacionamiento;

import java.util.ArrayList;
import java.util.Date;

public class ItemEstanciaSubterraneaAdapter extends BaseAdapter {

    /**
     * The list is held by reference. getCount, getItem and getItemId index it directly, so every
     * position must be in the range 0 to size-1.
     */
    protected ArrayList<ItemParkingEstacionamiento> items;
    protected ActMainFrag mActivity;
    protected AppAparcar mAppAparcar;

    public ItemEstanciaSubterraneaAdapter(ActMainFrag mActivity, ArrayList<ItemParkingEstacionamiento> items, AppAparcar appAparcar) {
        this.mActivity = mActivity;
        this.items = items;
        this.mAppAparcar = appAparcar;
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
        // Row ids come from each item's own id, not from its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemParkingEstacionamiento item = items.get(position);
        ItemEstanciaSubterraneaHolder holder;


        // A new row is inflated here; its child views are looked up and the font is applied once,
        // and the holder is kept in the tag.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.estacionamiento_parking_subterraneo_item, null);

            // Runs only when a row is inflated, not when a recycled row is rebound.
            mActivity.calcularLatLong();

            holder = new ItemEstanciaSubterraneaHolder();
            holder.imgEncontrarMiCoche = (ImageView) convertView.findViewById(R.id.botonMiCoche);
            holder.txtFechaEntrada = (TextView) convertView.findViewById(R.id.txtFecha);
            holder.txtHoraEntrada = (TextView) convertView.findViewById(R.id.txtTiempo);
            holder.txtMatricula = (TextView) convertView.findViewById(R.id.txtMatricula);
            holder.txtTiempo = (Chronometer) convertView.findViewById(R.id.txtTiempoTranscurrido);
            holder.txtParkingDescripcion = (TextView) convertView.findViewById(R.id.txtParkingDescripcion);

            mAppAparcar.applyFont(mActivity, convertView, mAppAparcar.getFontFile());

            convertView.setTag(holder);
        } else {
            // A recycled row already has its views and font set up, so only the data below is
            // rebound.
            holder = (ItemEstanciaSubterraneaHolder)convertView.getTag();
        }

        // Both texts come from the same entry date. The first pattern gives
        // day-month-two-digit-year and the second gives 24-hour time with seconds.
        holder.txtFechaEntrada.setText(mAppAparcar.dateToString(item.getEnterDate(), "dd-MM-yy"));
        holder.txtHoraEntrada.setText(mAppAparcar.dateToString(item.getEnterDate(), "HH:mm:ss"));
        holder.txtMatricula.setText(item.getPlate());
        holder.txtParkingDescripcion.setText(item.getParkingDesc());

        long timeNow = new Date().getTime();
        Log.e("Hora local ", "" + timeNow);

        long horaEntrada = item.getEnterDate().getTime();
        Log.e("Hora de estancia ", "" + horaEntrada);

        // Gives the time since entry in milliseconds. For example, an entry 90 000 ms ago gives
        // tiempoTotal 90000.
        long tiempoTotal = timeNow - horaEntrada;
        Log.e("Diferencia ", "" + tiempoTotal);

        // A Chronometer counts from a base on the elapsedRealtime clock, so moving the base back
        // by the elapsed duration makes it show the time since entry. With tiempoTotal 90000 it
        // starts at 01:30.
        holder.txtTiempo.setBase(SystemClock.elapsedRealtime() - tiempoTotal);
        // Started again on every bind, so a recycled row counts from the new item's base.
        holder.txtTiempo.start();


        // The listener is replaced on every bind so that it captures this row's item rather than
        // the item the recycled view showed before.
        holder.imgEncontrarMiCoche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("location", "         -------> abrir google maps ");
                Log.d("location", "         -------> mi latitd: " + mActivity.getMiLatitud());
                Log.d("location", "         -------> mi longtd: " + mActivity.getMiLongitud());
                Log.d("location", "         -------> car latitd: " + item.getLat());
                Log.d("location", "         -------> car longtd: " + item.getLon());

                // Navigation starts only when the car has a position (either coordinate string
                // differs from "0") and the device location has at least one nonzero coordinate. A
                // car stored as "0","0" skips navigation. The check is string equality, so "0.0"
                // counts as a position.
                if ((!item.getLat().equals("0") || !item.getLon().equals("0")) &&
                        (mActivity.geolocalizacion().getLatitud() != 0 || mActivity.geolocalizacion().getLongitud() != 0)){

                    // To car position
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + item.getLat() + "," + item.getLon());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // The intent is limited to the maps app package. If no activity handles it,
                    // startActivity throws ActivityNotFoundException.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    mActivity.startActivity(mapIntent);
                }
                // The flag is cleared whether or not navigation was started.
                mActivity.setBlnLocalizarCoche(false);
            }
        });


        return convertView;
    }

    /**
     * Caches a row's child views and is created once for each inflated row.
     */
    class ItemEstanciaSubterraneaHolder{
        Chronometer txtTiempo;
        TextView txtFechaEntrada, txtHoraEntrada, txtMatricula, txtParkingDescripcion;
        ImageView imgEncontrarMiCoche;
    }

}
