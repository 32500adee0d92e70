/*
 * Renders each profile menu row from parallel lists of titles and subtitles and an icon
 * TypedArray, all read by row position. For each row it also picks a check or a warning mark:
 * personal data is always checked, credit cards follow the application's active-card flag, and
 * vehicles follow whether the local database holds any vehicle. getItemId returns the position
 * itself, so id and position are the same number for every row.
 */
package com.obnotro.tortosa.fragments.menu.menu_mi_perfil;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.dao.DAO;

import java.util.ArrayList;

public class ItemMiPerfilAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<String> items;
    protected ArrayList<String> itemsDesc;
    /**
     * Icon resource ids, read by row position through getResourceId in getView.
     */
    protected TypedArray navIcons;
    protected AppAparcar mAppAparcar;

    //Se carga los items
    public ItemMiPerfilAdapter(Activity activity, AppAparcar appAparcar, ArrayList<String> items, ArrayList<String> itemsDesc, TypedArray navIcons) {
        this.activity = activity;
        this.mAppAparcar = appAparcar;
        this.items = items;
        this.itemsDesc = itemsDesc;
        this.navIcons = navIcons;
    }

    //Devuelve el numero de items
    @Override
    public int getCount() {
        return items.size();
    }

    //Se coge el valor de una posicion
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    //Se obtiene el identificador
    @Override
    public long getItemId(int position) {
        return position;
    }

    //Se devuelve la vista especifica del item de la posicion
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Textos del item
        String title = items.get(position);
        // getCount only looks at items, so itemsDesc needs at least as many entries as items or
        // this call goes out of range.
        String subtitle = itemsDesc.get(position);
        View v;

        //Inflar layout para cada item
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so the work in the switch below, including the
        // database count for the vehicles row, runs each time a row is drawn.
        v = inflater.inflate(R.layout.menu_mi_perfil_list_item, null);

        //Enlazar controles con su vista
        TextView lblTitulo = (TextView)v.findViewById(R.id.txtOpcion);
        lblTitulo.setText(title);

        TextView lblSubtitulo = (TextView)v.findViewById(R.id.txtDescripcion);
        lblSubtitulo.setText(subtitle);

        ImageView imageView = (ImageView) v.findViewById(R.id.icon_perfil);

        // When the array holds no resource at this position, getResourceId returns the fallback
        // -1, which is not a valid resource id.
        imageView.setImageResource(navIcons.getResourceId(position, -1));

        ImageView imgChecked = (ImageView) v.findViewById(R.id.checked_perfil);
        ImageView imgWarning = (ImageView) v.findViewById(R.id.warning_perfil);

        // Positions are compared with the fragment's menu constants; any position past 2 leaves
        // both marks as the row layout defines them.
        switch(position){
            case FragMenuMiPerfil.MENU_DATOS_PERSONALES://Datos Personales
                imgChecked.setVisibility(View.VISIBLE);
                imgWarning.setVisibility(View.GONE);
                break;
            case FragMenuMiPerfil.MENU_TARJETAS_CREDITO://Tarjetas de Credito
                if(mAppAparcar.getTarjetaActiva()){
                    imgChecked.setVisibility(View.VISIBLE);
                    imgWarning.setVisibility(View.GONE);
                }else{
                    imgWarning.setVisibility(View.VISIBLE);
                    imgChecked.setVisibility(View.GONE);
                }
                break;
            case FragMenuMiPerfil.MENU_VEHICULOS://Vehiculos
                // The database is opened only for this vehicle count and closed again before
                // leaving the case, so no connection stays open between rows.
                DAO dao = new DAO(activity);
                dao.openDB();
                    int numeroVehiculos = dao.Vehiculos().getVehiculos().size();
                    if(numeroVehiculos>0){
                        imgChecked.setVisibility(View.VISIBLE);
                        imgWarning.setVisibility(View.GONE);
                    }else{
                        imgWarning.setVisibility(View.VISIBLE);
                        imgChecked.setVisibility(View.GONE);
                    }
                dao.closeDB();
                break;
        }


        LinearLayout layMenuMiPerfil = (LinearLayout) v.findViewById(R.id.layoutMiPerfil);


        ((AppAparcar) activity.getApplication()).applyFont(activity, v, ((AppAparcar) activity.getApplication()).getFontFile());

        //Mostrar v
        return v;
    }
}
