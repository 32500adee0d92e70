/*
 * Binds support contacts to list rows showing a description, phone number, e-mail address and
 * opening hours, and makes the phone and e-mail areas respond to taps. Tapping the phone area
 * opens a confirmation dialog. Its confirm button reduces the number to digits and a leading plus,
 * logs an analytics event and places a call. Tapping the e-mail area logs an event and opens a
 * chooser for a send-mail intent addressed to the item's e-mail. The tracker is taken from the
 * application once in the constructor and shared by every row.
 */
package com.obnotro.tortosa.fragments.menu.menu_soporte;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Soporte.ItemSoporte;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class ItemSoporteAdapter extends BaseAdapter {
    protected Activity activity;
    protected List<ItemSoporte> items;
    /**
     * Overwritten on each getView call, so these fields end up pointing at the views of the last
     * row bound.
     */
    private TextView soporteTelefono;
    private TextView soporteEmail;
    private Tracker mTracker;

    public ItemSoporteAdapter(Activity activity, ArrayList<ItemSoporte> items) {
        this.activity = activity;
        this.items = items;
        mTracker = ((AppAparcar)activity.getApplicationContext()).getDefaultTracker();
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
        // Ids are just positions, e.g. the third row has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemSoporte item = items.get(position);

        // A new row is inflated on every call and any recycled convertView is discarded, so no
        // state carries over between rows, but each bind pays for inflation and view lookups.
        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflator.inflate(R.layout.menu_soporte_list_item, null);

        TextView Descripcion = (TextView) convertView.findViewById(R.id.SoporteDescripcion);
        Descripcion.setText(item.getDescripcion());

        soporteTelefono = (TextView) convertView.findViewById(R.id.SoporteTelefono);
        soporteTelefono.setText(item.getTelefono());

        soporteEmail = (TextView) convertView.findViewById(R.id.SoporteEmail);
        soporteEmail.setText(item.getEMail());

        TextView Horario = (TextView) convertView.findViewById(R.id.SoporteHorario);
        Horario.setText(item.getHorario());

        LinearLayout layoutSoporteTelefono = (LinearLayout) convertView.findViewById(R.id.layoutSoporteTelefono);
        // Each tap builds a fresh confirmation dialog, and the captured final item makes its
        // confirm button dial this row's number.
        layoutSoporteTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = layoutInflater.inflate(R.layout.custom_dialog_si_no, null, false);

                // Touching outside does not close it; only the confirm button or the cross does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);

                dialog.show();
                // Same order as the fragment's dialogs: show first, then the content, then the
                // window background and size, so the lookups below find the layout's views.
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Setting texts
                ImageView dialogIcon = (ImageView) dialog.findViewById(R.id.alert_image);
                dialogIcon.setImageResource(R.drawable.ic_telephone);

                TextView dialogTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                dialogTitulo.setText(R.string.soporteLlamarTitulo);
                TextView dialogTexto = (TextView) dialog.findViewById(R.id.alert_text);
                dialogTexto.setText(R.string.soporteLlamarTexto);

                // The yes button of the si_no layout; pressing it places the call.
                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonSI);
                btnOK.setText(R.string.confirmar);
                btnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            String tel = item.getTelefono();
                            // Keeps only the ASCII digits and a leading plus sign, for example
                            // "+34 977-123 456" becomes "+34977123456".
                            String numero = "";
                            for (int i = 0; i < tel.length(); i++) {
                                char caracter = tel.charAt(i);
                                // A plus is kept only while nothing has been kept yet, e.g. "00
                                // +34" gives "0034" and "++1" gives "+1"; every other character,
                                // including non-ASCII digits, is dropped.
                                if (("" + caracter).matches("[0-9]") || (caracter == '+' && numero.isEmpty())) {
                                    numero = numero + tel.charAt(i);
                                }
                            }

                            // The event is sent before the call starts, so it is logged even if
                            // startActivity then throws.
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Soporte")
                                    .setAction("Llamada telefónica")
                                    .setLabel("btn Llamar Soporte (Soporte)")
                                    .setValue(1)
                                    .build());

                            // ACTION_CALL dials with no further system prompt; without the call
                            // permission it throws a SecurityException, which the catch below
                            // prints.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numero));
                            activity.startActivity(callIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Dismissed in finally, so the dialog closes whether the call started
                            // or failed.
                            dialog.dismiss();
                        }
                    }
                });

                // The cross closes the dialog without dialing or logging an event.
                ImageView ivCross = (ImageView) dialog.findViewById(R.id.ivCross);
                ivCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        LinearLayout layoutSoporteEmail = (LinearLayout) convertView.findViewById(R.id.layoutSoporteEmail);
        layoutSoporteEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = item.getEMail();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Soporte")
                        .setAction("Enviar E-mail")
                        .setLabel("btn Enviar E-mail (Soporte)")
                        .setValue(1)
                        .build());

                // Sends the address as a one-element EXTRA_EMAIL array with the fixed subject
                // "Subject" and body "Text"; the chooser asks each time which app should handle
                // it.
                Intent sendEmail = new Intent(Intent.ACTION_SEND);
                sendEmail.setType("plain/text");
                sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ email });
                sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, "Text");
                activity.startActivity(Intent.createChooser(sendEmail, "Send mail..."));
            }
        });

        ((AppAparcar)activity.getApplication()).applyFont(activity, convertView, ((AppAparcar)activity.getApplication()).getFontFile());

        // The font is applied to each freshly inflated row just before it is returned.
        return convertView;
    }
}
