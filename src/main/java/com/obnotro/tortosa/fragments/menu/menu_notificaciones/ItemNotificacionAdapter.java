/*
 * Adapts one tab's filtered notification list to rows showing a title, a description and an
 * archive icon. Tapping the icon sends an archive request for that item's id. When the reply
 * reports success, the item is marked archived in the full list shared with
 * FragMenuNotificaciones, the app's pending-notification count is lowered, and the row is removed
 * from this adapter's list. Codes 9, 2, 3 and any other value each show an OK dialog with their
 * own message and leave both lists unchanged.
 */
package com.obnotro.tortosa.fragments.menu.menu_notificaciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnSetNotificacionArchivada;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Notificacion.ItemNotificacion;

import java.util.ArrayList;
import java.util.List;

public class ItemNotificacionAdapter extends BaseAdapter
{

    private Activity activity;
    /**
     * Rows shown for the current tab. Removing an entry from this list on archive success is what
     * makes the row disappear.
     */
    private List<ItemNotificacion> items;
    private AppAparcar mAppAparcar;

    /**
     * Position of the most recent archive tap, read by the response listener. The listener relies
     * on the row still being at that index when the reply comes back.
     */
    private int mintposition;

    private boolean mblnArchivadas;

    /**
     * Full list held by the fragment. Only the archived flag of its items is changed here.
     */
    private ArrayList<ItemNotificacion> mlistNotificaciones;

    /**
     * Keeps references to both lists rather than copies, so the fragment sees these changes when
     * it re-filters on a tab switch.
     */
    public ItemNotificacionAdapter(Activity activity, ArrayList<ItemNotificacion> items, boolean blnArchivadas,
                                   ArrayList<ItemNotificacion> listNotificaciones)
    {
        this.activity = activity;
        this.items = items;
        mAppAparcar = (AppAparcar)activity.getApplicationContext();
        mblnArchivadas = blnArchivadas;
        mlistNotificaciones = listNotificaciones;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row id is the notification's id, the same value sent in the archive request.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row view is inflated on every call; convertView is overwritten instead of reused.
        ItemNotificacion itemNotificacion = items.get(position);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.menu_listado_notificaciones_list_item, null);
        TextView txtvwTitulo = (TextView) convertView.findViewById(R.id.NotificacionesTitulo);
        txtvwTitulo.setText(itemNotificacion.getTitulo());
        TextView txtvwDescripcion = (TextView) convertView.findViewById(R.id.NotificacionesDescripcion);
        txtvwDescripcion.setText(itemNotificacion.getDescripcion());
        ImageView imgvwArchivar = (ImageView) convertView.findViewById(R.id.NotificacionesArchivar);
        // Captures the final position parameter, so each row's listener archives its own item.
        imgvwArchivar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stored in a field because the response listener receives no position argument.
                mintposition = position;
                ((ActMainFrag)activity).showProgressDialog(activity.getResources().getString(R.string.archivando));
                // Sends the login token and the item's id. The result arrives in
                // setOnSetNotificacionArchivadaListener, which hides the progress dialog shown
                // just above.
                new CnnSetNotificacionArchivada(activity, setOnSetNotificacionArchivadaListener)
                        .setNotificacionArchivada(mAppAparcar.getLoginTokenUsuario(), items.get(position).getId());
            }
        });
        mAppAparcar.applyFont(activity, convertView, mAppAparcar.getFontFile());
        return convertView;
    }

    /**
     * Handles the archive reply. It always hides the progress dialog first, and only code 0
     * changes any data.
     */
    CnnSetNotificacionArchivada.OnSetNotificacionArchivadaListener setOnSetNotificacionArchivadaListener = new CnnSetNotificacionArchivada.OnSetNotificacionArchivadaListener()
    {

        @Override
        public void OnSetNotificacionArchivada(int intCodigoRetorno)
        {
            ((ActMainFrag)activity).hideProgressDialog();
            // Example: items [A id 5, B id 8]; tapping row 1 sets mintposition to 1. On code 0,
            // the full list's entry with id 8 is flagged archived, the search stops at the first
            // match, and items becomes [A].
            if (intCodigoRetorno == 0)
            {
                for (ItemNotificacion itemNotificacion : mlistNotificaciones)
                {
                    if (itemNotificacion.getId() == items.get(mintposition).getId())
                    {
                        itemNotificacion.setArchivada(true);
                        break;
                    }
                }
                // Lowers the pending count once per successful archive.
                mAppAparcar.decNotificacionesPendientes();
                // Removal comes after the id lookup, because the lookup reads
                // items.get(mintposition) and would otherwise find a different item.
                items.remove(mintposition);
                // Redraws the ListView with one row fewer.
                notifyDataSetChanged();
            }
            else if (intCodigoRetorno == 9)
            {
                // Builds the same custom OK dialog as the fragment does, here with the
                // errorUsuarioBloqueado message. The no-title request precedes show and
                // setContentView, and the views are looked up only after the content is set.
                final Dialog dialog_error = new Dialog(activity);
                dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate_dialog = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog_error_layout = inflate_dialog.inflate(R.layout.custom_dialog_ok,null,false);
                dialog_error.setCanceledOnTouchOutside(false);
                dialog_error.setTitle(R.string.error);
                dialog_error.show();
                dialog_error.setContentView(dialog_error_layout);
                dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView txtTitle = (TextView)dialog_error.findViewById(R.id.alert_title);
                txtTitle.setText(R.string.error);
                TextView txtText = (TextView)dialog_error.findViewById(R.id.alert_text);
                txtText.setText(R.string.errorUsuarioBloqueado);
                Button boton_aceptar = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
                boton_aceptar.setText(R.string.button_ok);
                boton_aceptar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog_error.dismiss();
                    }
                });
            }
            else if (intCodigoRetorno == 2)
            {
                // Same dialog steps, with the errorUsuarioNoValido message.
                final Dialog dialog_error = new Dialog(activity);
                dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate_dialog = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog_error_layout = inflate_dialog.inflate(R.layout.custom_dialog_ok,null,false);
                dialog_error.setCanceledOnTouchOutside(false);
                dialog_error.setTitle(R.string.error);
                dialog_error.show();
                dialog_error.setContentView(dialog_error_layout);
                dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView txtTitle = (TextView)dialog_error.findViewById(R.id.alert_title);
                txtTitle.setText(R.string.error);
                TextView txtText = (TextView)dialog_error.findViewById(R.id.alert_text);
                txtText.setText(R.string.errorUsuarioNoValido);
                Button boton_aceptar = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
                boton_aceptar.setText(R.string.button_ok);
                boton_aceptar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog_error.dismiss();
                    }
                });
            }
            else if (intCodigoRetorno == 3)
            {
                // Same dialog steps, with the errorRegistroInexistente message.
                final Dialog dialog_error = new Dialog(activity);
                dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate_dialog = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog_error_layout = inflate_dialog.inflate(R.layout.custom_dialog_ok,null,false);
                dialog_error.setCanceledOnTouchOutside(false);
                dialog_error.setTitle(R.string.error);
                dialog_error.show();
                dialog_error.setContentView(dialog_error_layout);
                dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView txtTitle = (TextView)dialog_error.findViewById(R.id.alert_title);
                txtTitle.setText(R.string.error);
                TextView txtText = (TextView)dialog_error.findViewById(R.id.alert_text);
                txtText.setText(R.string.errorRegistroInexistente);
                Button boton_aceptar = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
                boton_aceptar.setText(R.string.button_ok);
                boton_aceptar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog_error.dismiss();
                    }
                });
            }
            else
            {
                // Any other nonzero code lands here and shows errorArchivarNotificacion. The row
                // stays in place, so the user can tap it again.
                final Dialog dialog_error = new Dialog(activity);
                dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate_dialog = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog_error_layout = inflate_dialog.inflate(R.layout.custom_dialog_ok,null,false);
                dialog_error.setCanceledOnTouchOutside(false);
                dialog_error.setTitle(R.string.error);
                dialog_error.show();
                dialog_error.setContentView(dialog_error_layout);
                dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView txtTitle = (TextView)dialog_error.findViewById(R.id.alert_title);
                txtTitle.setText(R.string.error);
                TextView txtText = (TextView)dialog_error.findViewById(R.id.alert_text);
                txtText.setText(R.string.errorArchivarNotificacion);
                Button boton_aceptar = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
                boton_aceptar.setText(R.string.button_ok);
                boton_aceptar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog_error.dismiss();
                    }
                });
            }
        }
    };
}
