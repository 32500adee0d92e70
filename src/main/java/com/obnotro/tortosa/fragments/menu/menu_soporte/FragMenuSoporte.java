/*
 * Shows the support contacts screen. onCreate fetches the analytics tracker. onCreateView inflates
 * the layout, registers it with the host ActMainFrag, starts a CnnGetSoportes request with the
 * login token and shows a loading dialog. setOnGetSoportesListener then either fills the list or
 * shows an error dialog. Result code 0 builds the list, while codes 2, 9 and any other code each
 * open the same one-button dialog layout with a different message. The listener's finally block
 * hides the loading dialog in every case, as long as the fragment still has an activity.
 */
package com.obnotro.tortosa.fragments.menu.menu_soporte;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetSoportes;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Soporte.ItemSoporte;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

 public class FragMenuSoporte extends Fragment {

    /**
     * Holds the adapter from the latest successful response; each response replaces it rather than
     * updating it.
     */
    ItemSoporteAdapter adapter;

    private AppAparcar mAppAparcar;

    private Tracker mTracker;

    private static final String TAG = "ANALYTICS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frag_menu_soporte, container, false);

        ((ActMainFrag)getActivity()).setActiveView(rootView);
        ((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(rootView);
        ((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(rootView);
        ((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        ((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(rootView);

        ((ActMainFrag)getActivity()).setFragmentVisible(ActMainFrag.OPCION_MENU_SOPORTE);

        ((AppAparcar)getActivity().getApplication()).applyFont(getActivity(), rootView, ((AppAparcar)getActivity().getApplication()).getFontFile());

        // The listener is a field initialised when the fragment is constructed, so it already
        // exists when onCreateView passes it here.
        CnnGetSoportes cnnGetSoportes = new CnnGetSoportes(rootView.getContext(), setOnGetSoportesListener);
        // The token is read from the application context, and the result arrives through
        // setOnGetSoportesListener.
        cnnGetSoportes.getSoportes(((AppAparcar) getActivity().getApplicationContext()).getLoginTokenUsuario());

        // Show ProgressDialog
        ((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
        // The loading dialog shown just above stays up until the listener's finally block hides
        // it.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        // Fetched in onCreate so the tracker exists before onResume sends the first screen view
        // hit.
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: SUPPORT FRAGMENT");
        // Runs on every resume, so each return to this screen sends a new "SUPPORT" screen view
        // hit.
        mTracker.setScreenName("SUPPORT");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    CnnGetSoportes.OnGetSoportesListener setOnGetSoportesListener = new CnnGetSoportes.OnGetSoportesListener() {
        @Override
        public void OnGetSoportes(int resultCode, ArrayList<ItemSoporte> lstSoportes) {
            // Any exception while building the list or a dialog is printed and swallowed, e.g. a
            // NullPointerException when getView() or getActivity() returns null; the finally block
            // still runs.
            try {
                // inicializo el arrayList para borrar el anterior
                ArrayList<ItemSoporte> arrayItems = new ArrayList<ItemSoporte>();

                // Result code 0 fills the list; each received item is rebuilt into a new list, so
                // 4 received items become 4 rows.
                if (resultCode == 0) {
                    // creamos el ListView
                    ListView ListSoporte = (ListView) getView().findViewById(R.id.ListSoporte);
                    // Copies each item field by field into a new ItemSoporte, so the adapter never
                    // holds the objects from lstSoportes.
                    for (int i = 0; i < lstSoportes.size(); i++) {
                        ItemSoporte creoItem = new ItemSoporte(lstSoportes.get(i).getId(), lstSoportes.get(i).getDescripcion(), lstSoportes.get(i).getTelefono(), lstSoportes.get(i).getEMail(), lstSoportes.get(i).getHorario());
                        arrayItems.add(creoItem);
                    }
                    adapter = new ItemSoporteAdapter(getActivity(), arrayItems);
                    ListSoporte.setAdapter(adapter);
                    // The list itself is not clickable; taps are handled by the phone and e-mail
                    // layouts that the adapter wires up inside each row.
                    ListSoporte.setClickable(false);

                } else if (resultCode == 2) {
                    // Code 2 shows errorUsuarioNoValido in a one-button dialog.
                    final Dialog dialog = new Dialog(getActivity());
                    // The no-title feature must be requested before any content is set, so it
                    // comes first.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = layoutInflater.inflate(R.layout.custom_dialog_ok, null, false);

                    // Touching outside the dialog does not close it; the OK button dismisses it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);

                    dialog.show();
                    // The content is set after show(), and the window background and size after
                    // that; the findViewById calls below find the dialog's views only once this
                    // content is in place.
                    dialog.setContentView(dialogView);
                    // A transparent window background lets the custom layout's own background
                    // show, and the window then fills the width and wraps its content in height.
                    dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
                    dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Setting texts
                    TextView dialogTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                    dialogTitulo.setText(R.string.error);
                    TextView dialogTexto = (TextView) dialog.findViewById(R.id.alert_text);
                    dialogTexto.setText(R.string.errorUsuarioNoValido);

                    Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    // The button only dismisses the dialog; nothing is retried.
                    btnOK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else if (resultCode == 9) {
                    // Setting Dialog
                    final Dialog dialog = new Dialog(getActivity());
                    // Code 9 builds the same dialog in the same order, but shows
                    // errorUsuarioBloqueado.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = layoutInflater.inflate(R.layout.custom_dialog_ok, null, false);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);

                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
                    dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Setting texts
                    TextView dialogTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                    dialogTitulo.setText(R.string.error);
                    TextView dialogTexto = (TextView) dialog.findViewById(R.id.alert_text);
                    dialogTexto.setText(R.string.errorUsuarioBloqueado);

                    Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Any other code, including negative ones, builds the same dialog with
                    // errorGetSoporte.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = layoutInflater.inflate(R.layout.custom_dialog_ok, null, false);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);

                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
                    dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Setting texts
                    TextView dialogTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                    dialogTitulo.setText(R.string.error);
                    TextView dialogTexto = (TextView) dialog.findViewById(R.id.alert_text);
                    dialogTexto.setText(R.string.errorGetSoporte);

                    Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnOK.setText(R.string.button_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Checked because the callback can arrive after the fragment is detached, and
                // hiding the dialog needs the ActMainFrag cast.
                if (getActivity() != null) {
                    ((ActMainFrag) (getActivity())).hideProgressDialog();
                }
            }

        }
    };

    @Override
    public void onDestroyView() {
        // Clears the OPCION_MENU_SOPORTE mark set in onCreateView.
        super.onDestroyView();
        ((ActMainFrag)getActivity()).resetFragmentVisible(ActMainFrag.OPCION_MENU_SOPORTE);
    }
}
