/*
 * Shows the user's notifications in a list split into two tabs, new and archived, fetched from the
 * server each time the view is created. onCreate captures the application, the host activity and
 * the analytics tracker. onCreateView builds the layout, wires the two tab labels and starts the
 * fetch; its listener stores the full list and fills the ListView through mostrarNotificaciones.
 * The full list is shared with ItemNotificacionAdapter, which sets an item's archived flag there
 * after a successful archive call. Switching tabs then re-filters that same list and shows the
 * change without another fetch.
 */
package com.obnotro.tortosa.fragments.menu.menu_notificaciones;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetNotificaciones;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Notificacion.ItemNotificacion;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FragMenuNotificaciones extends Fragment {

    /**
     * Which tab is showing. mostrarNotificaciones filters the shared list by comparing each item's
     * archived flag to whether this is NOTIFICACIONES_ARCHIVADAS.
     */
    private enum ModoVista {
        NOTIFICACIONES_NUEVAS,
        NOTIFICACIONES_ARCHIVADAS
    };

    /**
     * Starts on the new tab. Each tab listener acts only when this value changes, so tapping the
     * tab that is already active does nothing.
     */
    private ModoVista menmModoVista = ModoVista.NOTIFICACIONES_NUEVAS;

    private ActMainFrag mActivity;

    private AppAparcar mAppAparcar;

    /**
     * Full list from the last successful fetch. It stays null until the fetch listener receives
     * code 0, and it is the same object the adapter updates when archiving.
     */
    private ArrayList<ItemNotificacion> mlistNotificaciones;

    /**
     * Replaced by a new adapter on every call to mostrarNotificaciones.
     */
    private ItemNotificacionAdapter adapter;

    private Tracker mTracker;
    /**
     * Log tag for the screen-name message written in onResume.
     */
    private static final String TAG = "ANALYTICS";

    /**
     * Rebuilds the visible list from the full list for the current tab. Example: with archived
     * flags [false, true, false], the new tab gets items 1 and 3 and the archived tab gets item 2.
     * The adapter receives both the filtered list and the full list, so it can remove a row from
     * one and mark it archived in the other.
     */
    private void mostrarNotificaciones(View view)
    {
        ArrayList<ItemNotificacion> list = new ArrayList<>();
        // Any exception is only printed. For instance, if a tab is tapped before the fetch has
        // stored mlistNotificaciones, the loop over null throws, setAdapter is never reached, and
        // the ListView keeps its previous adapter.
        try
        {
            ListView lv = (ListView) view.findViewById(R.id.ListNotificaciones);
            boolean blnArchivadas = (menmModoVista == ModoVista.NOTIFICACIONES_ARCHIVADAS);
            for (ItemNotificacion itemNotificacion : mlistNotificaciones)
            {
                if (itemNotificacion.getArchivada() == blnArchivadas)
                {
                    list.add(itemNotificacion);
                }
            }
            adapter = new ItemNotificacionAdapter(getActivity(), list, blnArchivadas, mlistNotificaciones);
            lv.setAdapter(adapter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.frag_menu_notificaciones, container, false);

        // Hands the new root view to the host activity's setup helpers before this fragment wires
        // its own views.
        mActivity.setActiveView(rootView);
        mActivity.lockUnlockNavigationDrawer(rootView);
        mActivity.hideShowNotificacionEstanciaIcon(rootView);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        mActivity.hideSoftKeyboardOnTouch(rootView);

        // Marks this menu option as visible. onDestroyView clears the same option, so the two
        // calls must stay paired.
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_NOTIFICACIONES);

        // Applies the app's configured font file to the inflated view.
        mAppAparcar.applyFont(mActivity, rootView, mAppAparcar.getFontFile());

        TextView txtvwNotificacionesNuevas = (TextView) rootView.findViewById(R.id.NotificacionesNuevas);
        txtvwNotificacionesNuevas.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reacts only when switching away from the archived tab. It swaps the active and
                // inactive backgrounds and text colors of both labels, then re-filters the list.
                if (menmModoVista != ModoVista.NOTIFICACIONES_NUEVAS)
                {
                    menmModoVista = ModoVista.NOTIFICACIONES_NUEVAS;
                    // Looks the labels up through getView(), the fragment's current root at tap
                    // time, rather than the captured rootView.
                    TextView textView = (TextView) getView().findViewById(R.id.NotificacionesNuevas);
                    textView.setBackgroundResource(R.drawable.button_left_active);
                    textView.setTextColor(getResources().getColor(R.color.gray_blue));
                    textView = (TextView) getView().findViewById(R.id.NotificacionesArchivadas);
                    textView.setBackgroundResource(R.drawable.button_right_inactive);
                    textView.setTextColor(getResources().getColor(R.color.blancoTrasparente));
                    mostrarNotificaciones(getView());
                }
            }
        });

        TextView txtvwNotificacionesArchivadas = (TextView) rootView.findViewById(R.id.NotificacionesArchivadas);
        txtvwNotificacionesArchivadas.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Mirror of the new-tab listener: the archived label takes the active right-hand
                // background, and the new label turns inactive.
                if (menmModoVista != ModoVista.NOTIFICACIONES_ARCHIVADAS)
                {
                    menmModoVista = ModoVista.NOTIFICACIONES_ARCHIVADAS;
                    TextView textView = (TextView) getView().findViewById(R.id.NotificacionesNuevas);
                    textView.setBackgroundResource(R.drawable.button_left_inactive);
                    textView.setTextColor(getResources().getColor(R.color.blancoTrasparente));
                    textView = (TextView) getView().findViewById(R.id.NotificacionesArchivadas);
                    textView.setBackgroundResource(R.drawable.button_right_active);
                    textView.setTextColor(getResources().getColor(R.color.gray_blue));
                    mostrarNotificaciones(getView());
                }
            }
        });

        // The progress dialog opened here is closed by the fetch listener on every return code,
        // success or error.
        mActivity.showProgressDialog(getResources().getString(R.string.cargando));
        // The request is authenticated with the stored login token. Its result is delivered to
        // setOnGetNotificacionesListener.
        new CnnGetNotificaciones(getActivity(), setOnGetNotificacionesListener)
                .getNotificaciones(mAppAparcar.getLoginTokenUsuario());

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both casts assume the fragment is hosted by ActMainFrag inside the AppAparcar
        // application. onCreateView, the listeners and onDestroyView all rely on this.
        mAppAparcar = (AppAparcar)getActivity().getApplicationContext();
        mActivity = (ActMainFrag)getActivity();
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume()
    {
        // Reports a screen view to Analytics on every resume, not only on first display.
        super.onResume();
        Log.i(TAG, "Setting screen name: NOTIFICATIONS FRAGMENT");
        mTracker.setScreenName("NOTIFICATIONS");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Created as a field initializer, so it already exists when onCreateView passes it to the
     * fetch. Code 0 stores the list and shows it. Codes 9, 2, 3 and any other value each open the
     * same OK dialog with a different message; these dialogs are skipped when the fragment is no
     * longer attached to an activity.
     */
    CnnGetNotificaciones.OnGetNotificacionesListener setOnGetNotificacionesListener = new CnnGetNotificaciones.OnGetNotificacionesListener()
    {
        @Override
        public void OnGetNotificaciones(int intCodigoRetorno, ArrayList<ItemNotificacion> listNotificaciones)
        {
            mActivity.hideProgressDialog();
            if (intCodigoRetorno == 0)
            {
                mlistNotificaciones = listNotificaciones;
                // Filters for whichever tab is selected when the reply arrives, not when the
                // request was sent.
                mostrarNotificaciones(getView());
            }
            else if (getActivity() == null)
            {
                // Error dialogs need an activity context, so an error reply that arrives after the
                // fragment is detached is dropped.
                return;
            }
            else if (intCodigoRetorno == 9)
            {
                // Builds the custom OK dialog with the errorUsuarioBloqueado message. The three
                // branches below repeat these steps with another message.
                final Dialog dialog_error = new Dialog(getActivity());
                // The no-title feature must be requested before content is added, which is why
                // this comes before show and setContentView.
                dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate_dialog = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog_error_layout = inflate_dialog.inflate(R.layout.custom_dialog_ok,null,false);
                // Touching outside does not close the dialog; the OK button dismisses it.
                dialog_error.setCanceledOnTouchOutside(false);
                dialog_error.setTitle(R.string.error);
                dialog_error.show();
                // Content is set after show. The title, text and button are looked up only after
                // this line, because before it the dialog holds none of them.
                dialog_error.setContentView(dialog_error_layout);
                // A transparent window background leaves only the custom layout's own drawing
                // visible.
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
                final Dialog dialog_error = new Dialog(getActivity());
                dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate_dialog = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                final Dialog dialog_error = new Dialog(getActivity());
                dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate_dialog = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                // Any other nonzero code lands here and shows errorGetNotificacion.
                final Dialog dialog_error = new Dialog(getActivity());
                dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate_dialog = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog_error_layout = inflate_dialog.inflate(R.layout.custom_dialog_ok,null,false);
                dialog_error.setCanceledOnTouchOutside(false);
                dialog_error.setTitle(R.string.error);
                dialog_error.show();
                dialog_error.setContentView(dialog_error_layout);
                dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView txtTitle = (TextView)dialog_error.findViewById(R.id.alert_title);
                txtTitle.setText(R.string.error);
                TextView txtText = (TextView)dialog_error.findViewById(R.id.alert_text);
                txtText.setText(R.string.errorGetNotificacion);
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

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the visibility flag set in onCreateView. The cast again assumes the host is
        // ActMainFrag.
        ActMainFrag activity =  (ActMainFrag)getActivity();
        activity.resetFragmentVisible(ActMainFrag.OPCION_MENU_NOTIFICACIONES);
    }
}
