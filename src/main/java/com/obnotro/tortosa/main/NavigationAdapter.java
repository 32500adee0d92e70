/*
 * Supplies the rows of a navigation drawer list built from ItemObj entries, each with a title and
 * an icon. getView inflates a fresh row and then styles it by menu slot. It highlights the entry
 * whose option the host ActMainFrag reports as visible, shows badges for an unvalidated profile
 * and for pending notifications, draws a divider under slot 7, and lays out the slot 8 row with
 * its own weights. The host activity must be an ActMainFrag and its application an AppAparcar,
 * because the styling casts to both. The isParametroPromociones flag shifts slot numbers.
 */
package com.obnotro.tortosa.main;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.NavigationDrawer.ItemObj;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {
    private Activity activity;
    ArrayList<ItemObj> arrayitms;
    /**
     * When false, list positions above 2 are raised by one before the slot switch, so slot 3 is
     * never reached.
     */
    boolean isParametroPromociones = false;

    public NavigationAdapter(Activity activity, ArrayList<ItemObj> arrayitms, boolean isParametroPromociones) {
        this.activity = activity;
        this.arrayitms = arrayitms;
        this.isParametroPromociones = isParametroPromociones;
    }


    public Object getItem(int position) {
        return arrayitms.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return arrayitms.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        View row = null;
        Fila fila = null;
        // Rows are configured when they are inflated. A new row is inflated for every position,
        // since the styling differs per slot, so highlights, badges and title/icon always match
        // their position. Callers must refresh the list to update them.
        if (row == null) {
            fila = new Fila();
            ItemObj itm = arrayitms.get(position);
            // Inflated with a null parent, so the root's XML layout parameters are not resolved
            // against the list.
            row = layoutInflater.inflate(R.layout.drawer_list_item, null);
            fila.titulo_itm = (TextView) row.findViewById(R.id.title_item);
            fila.titulo_itm.setText(itm.getTitulo());
            fila.icono = (ImageView) row.findViewById(R.id.icon);
            fila.icono.setImageResource(itm.getIcono());
            row.setTag(fila);
            fila.bottomDivider = row.findViewById(R.id.bottomDivider);
                final TextView red_ball = (TextView) row.findViewById(R.id.red_ball_alert);

                // without the promotions entry, later rows map one position further
                if (!isParametroPromociones && position > 2) {
                    position++;
                }
            // Slots without a case keep the title and icon set from ItemObj and the layout's
            // default styling.
            switch (position) {
                case 0:
                    // The visible entry gets white text and the selected icon variant, which
                    // replaces the icon set from ItemObj above.
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_INICIO){
                        fila.titulo_itm.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        fila.icono.setImageResource(R.drawable.ic_menu_inicio_selected);
                    }
                    break;

                case 1:
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_MI_PERFIL){
                        fila.titulo_itm.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        fila.icono.setImageResource(R.drawable.ic_menu_user_selected);
                    }
                    // The badge shows an exclamation mark until the application reports the
                    // profile as validated.
                    if(!((AppAparcar) activity.getApplication()).getPerfilValidado()){
                        red_ball.setText("!");
                        red_ball.setVisibility(View.VISIBLE);
                    }else{
                        red_ball.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_NOTIFICACIONES){
                        fila.titulo_itm.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        fila.icono.setImageResource(R.drawable.ic_menu_notificaciones_selected);
                    }
                    int intNotifnumber = ((AppAparcar)activity.getApplication()).getNotificacionesPendientes();
                    if (intNotifnumber > 0) {

                        // Counts above 99 show as +99, so 100 gives +99 while 99 gives 99; zero or
                        // less hides the badge.
                        if (intNotifnumber > 99) {
                            red_ball.setText("+99");
                        } else {
                            red_ball.setText(intNotifnumber + "");
                        }

                        red_ball.setVisibility(View.VISIBLE);
                    } else {
                        red_ball.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_SOPORTE){
                        fila.titulo_itm.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        fila.icono.setImageResource(R.drawable.ic_menu_soporte_selected);
                    }
                    break;
                case 6:
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_AJUSTES){
                        fila.titulo_itm.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        fila.icono.setImageResource(R.drawable.ic_menu_ajustes_selected);
                    }
                    break;
                case 7:
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_AYUDA){
                        fila.titulo_itm.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        fila.icono.setImageResource(R.drawable.ic_menu_ayuda_selected);
                    }
                    // Only this slot makes the bottom divider visible, which sets it apart from
                    // the slot 8 row that follows.
                    fila.bottomDivider.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    // This row splits its width 15/85 between the icon and text containers, with
                    // zero widths so the weights decide. It also gets a square icon of
                    // padding_large size and its own text padding.
                    fila.imageContainer = (FrameLayout) row.findViewById(R.id.ImageContainer);
                    fila.imageContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.15f));

                    fila.textContainer = (RelativeLayout) row.findViewById(R.id.TextContainer);
                    fila.textContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.85f));
                    fila.textContainer.setVerticalGravity(Gravity.CENTER);

                    fila.icono.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.padding_large);
                    fila.icono.getLayoutParams().width = activity.getResources().getDimensionPixelSize(R.dimen.padding_large);

                    fila.titulo_itm.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_small_medium), 0, 0, 0);
                    fila.titulo_itm.setGravity(Gravity.CENTER_VERTICAL);

                    // Uses blancoTrasparente with the ic_menu_localizar icon when
                    // estadoEstanciaZonaAzul returns true, and otherwise blancoTrasparentePlus
                    // with the disabled icon.
                    if (((ActMainFrag) activity).estadoEstanciaZonaAzul()) {
                        fila.titulo_itm.setTextColor(activity.getResources().getColor(R.color.blancoTrasparente));
                        fila.icono.setImageResource(R.drawable.ic_menu_localizar);
                    }else{
                        fila.titulo_itm.setTextColor(activity.getResources().getColor(R.color.blancoTrasparentePlus));
                        fila.icono.setImageResource(R.drawable.ic_menu_localizar_disabled);
                    }
                    break;
            }

            ((AppAparcar) activity.getApplication()).applyFont(activity, row, ((AppAparcar) activity.getApplication()).getFontFile());

        } else {
            fila = (Fila) row.getTag();
        }
        return row;
    }

    /**
     * Holds one row's views and is stored as the row tag; imageContainer and textContainer are
     * filled only for slot 8.
     */
    public static class Fila {
        TextView titulo_itm;
        ImageView icono;
        FrameLayout imageContainer;
        RelativeLayout textContainer;
        View bottomDivider;
    }
}
