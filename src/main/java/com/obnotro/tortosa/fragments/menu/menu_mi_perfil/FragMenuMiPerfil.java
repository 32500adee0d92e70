/*
 * Shows the profile menu as a three-row list leading to personal data, credit cards and vehicles,
 * and shows a popup offering to send a validation email when the profile is not validated.
 * onCreate caches the application, the host ActMainFrag and the analytics tracker. onCreateView
 * builds the list and the popup and marks this option as visible in the host, and onDestroyView
 * clears that mark. Tapping the popup's yes button starts CnnSendValidationEmail, whose result
 * reaches the listener field, which hides the progress dialog and picks an error dialog by return
 * code.
 */
package com.obnotro.tortosa.fragments.menu.menu_mi_perfil;

import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnSendValidationEmail;
import com.obnotro.tortosa.fragments.menu.menu_tarjeta.FragMenuTarjeta;
import com.obnotro.tortosa.fragments.menu.menu_vehiculos.FragMenuVehiculos;
import com.obnotro.tortosa.fragments.registro.FragRegisterComplet;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

public class FragMenuMiPerfil extends Fragment {

    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, so the adapter built
     * there receives a non-null application object.
     */
    private AppAparcar mAppAparcar;
    private ActMainFrag mActivity;
    private TypedArray NavIcons;
    private ItemMiPerfilAdapter adapter;
    private Tracker mTracker;
    private static final String TAG = "ANALYTICS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the host activity then registers it as the
        // active view and wires the drawer, notification icons and keyboard hiding to it.
        View rootView = inflater.inflate(R.layout.frag_menu_mi_perfil, container, false);

        ((ActMainFrag)getActivity()).setActiveView(rootView);
        ((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(rootView);
        ((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(rootView);
        ((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        ((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(rootView);

        ((AppAparcar) getActivity().getApplication()).applyFont(getActivity(), rootView, ((AppAparcar) getActivity().getApplication()).getFontFile());
        ((ActMainFrag)getActivity()).setFragmentVisible(ActMainFrag.OPCION_MENU_MI_PERFIL);
        ((AppAparcar) getActivity().getApplication()).applyFont(getActivity(), rootView, ((AppAparcar) getActivity().getApplication()).getFontFile());

        ListView listView = (ListView) rootView.findViewById(R.id.ListMiPerfil);

        // The order of these entries defines the row positions: index 0, 1 and 2 must stay in step
        // with MENU_DATOS_PERSONALES, MENU_TARJETAS_CREDITO and MENU_VEHICULOS, which both the
        // click handler below and ItemMiPerfilAdapter switch on.
        final ArrayList<String> titles = new ArrayList<String> (Arrays.asList(
                getResources().getString(R.string.datosPersonales),
                getResources().getString(R.string.tarjetasDeCredito),
                getResources().getString(R.string.vehiculos)));

        // Subtitles are matched to titles by index, so both lists need the same length and order.
        ArrayList<String> subTitles = new ArrayList<String> (Arrays.asList(
                getResources().getString(R.string.datosPersonalesDesc),
                getResources().getString(R.string.tarjetasDeCreditoDesc),
                getResources().getString(R.string.vehiculosDesc)));
        // The perfil_iconos entries are read by the adapter by row position, so the array needs at
        // least three entries in the same order as the titles.
        NavIcons = getResources().obtainTypedArray(R.array.perfil_iconos);

        // The application object is passed in so the adapter can read the active-card flag when
        // choosing each row's check or warning mark.
        adapter = new ItemMiPerfilAdapter(getActivity(), mAppAparcar, titles, subTitles, NavIcons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case swaps in the matching screen through the host activity; a position
                // outside 0 to 2 does nothing.
                switch (position){
                    case MENU_DATOS_PERSONALES:
                        ((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragRegisterComplet(), null);
                        break;
                    case MENU_TARJETAS_CREDITO:
                        ((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragMenuTarjeta(), null);
                        break;
                    case MENU_VEHICULOS:
                        ((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragMenuVehiculos(), null);
                        break;
                }
            }

        });


        // The application's validation flag decides between showing the popup and hiding the
        // enviar_correo_validacion text.
        if(!((AppAparcar)getActivity().getApplication()).getPerfilValidado()) {
            final Dialog dlgCustom = new Dialog(getActivity());
            // The title feature has to be requested before any content is set, and the content is
            // only set by setContentView below.
            dlgCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View viewPopupCustom = ((LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_email_validacion, null, false);
            // Touches outside the dialog do not close it, so it only goes away through the yes
            // button or the cross.
            dlgCustom.setCanceledOnTouchOutside(false);
            dlgCustom.show();
            dlgCustom.setContentView(viewPopupCustom);
            // The transparent window background lets the custom layout draw its own shape, and
            // setLayout stretches the dialog to full width instead of its default size.
            dlgCustom.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dlgCustom.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView mTitle = (TextView) dlgCustom.findViewById(R.id.alert_title);
            mTitle.setText(R.string.cuentaPendienteValidarTitulo);
            TextView mText = (TextView) dlgCustom.findViewById(R.id.alert_text);
            mText.setText(R.string.cuentaPendienteValidarTexto1);
            TextView mRegistrar = (TextView) dlgCustom.findViewById(R.id.alert_text2);
            mRegistrar.setText(R.string.cuentaPendienteValidarTexto2);
            Button mDialogOK = (Button) dlgCustom.findViewById(R.id.dialogButtonSI);
            mDialogOK.setText(R.string.siMayus);
            mDialogOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dlgCustom.dismiss();

                        // The progress dialog is shown before the request is sent; every branch of
                        // the listener hides it again when the answer arrives.
                        mActivity.showProgressDialog(getResources().getString(R.string.enviandoTiquetPorMail));
                        // The request carries the user's login token, and its result comes back
                        // through setOnEnviarCorreoVerificacionListener.
                        new CnnSendValidationEmail(getActivity(),setOnEnviarCorreoVerificacionListener).enviarCorreoVerificacion(mAppAparcar.getLoginTokenUsuario());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageView mImgClose = (ImageView)dlgCustom.findViewById(R.id.ivCross);
            mImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with the cross sends nothing and leaves the profile list usable.
                    dlgCustom.dismiss();
                }
            });
        }else{
            ((TextView)rootView.findViewById(R.id.enviar_correo_validacion)).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because the email listener and the dialog click handler read these fields,
        // and the listener field itself is created before onCreate runs.
        mAppAparcar = ((AppAparcar)getActivity().getApplicationContext());
        mActivity = (ActMainFrag)getActivity();

        // Obtain the shared Tracker instance.
        mTracker = mAppAparcar.getDefaultTracker();
    }

    // Respuesta del envio del correo de verificacion
    CnnSendValidationEmail.OnEnviarCorreoVerificacionListener setOnEnviarCorreoVerificacionListener = new CnnSendValidationEmail.OnEnviarCorreoVerificacionListener() {
        // Return code 0 only hides the progress dialog; 2 shows errorUsuarioNoValido, 9 shows
        // errorUsuarioBloqueado, and any other code shows errorCorreoTiquet, each in a
        // custom_dialog_ok dialog.
        @Override
        public void OnEnviarCorreoVerificacion(int ReturnCode) {
            try {

                if(ReturnCode ==0){
                    mActivity.hideProgressDialog();

                }else{
                    mActivity.hideProgressDialog();
                    // The three error dialogs are built the same way and differ only in the text
                    // put into alert_text.
                    if(ReturnCode ==2){
                        final Dialog dlgCustom = new Dialog(getActivity());
                        dlgCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        final View viewPopupCustom = ((LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null, false);
                        dlgCustom.setCanceledOnTouchOutside(false);
                        dlgCustom.setTitle(R.string.error);
                        dlgCustom.show();
                        dlgCustom.setContentView(viewPopupCustom);
                        dlgCustom.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dlgCustom.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView mTitle = (TextView) dlgCustom.findViewById(R.id.alert_title);
                        mTitle.setText(R.string.error);
                        TextView mText = (TextView) dlgCustom.findViewById(R.id.alert_text);
                        mText.setText(R.string.errorUsuarioNoValido);
                        Button mDialogOK = (Button) dlgCustom.findViewById(R.id.dialogButtonOK);
                        mDialogOK.setText(R.string.button_ok);
                        mDialogOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlgCustom.dismiss();
                            }
                        });
                    }else if(ReturnCode ==9) {
                        final Dialog dlgCustom = new Dialog(getActivity());
                        dlgCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        final View viewPopupCustom = ((LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null, false);
                        dlgCustom.setCanceledOnTouchOutside(false);
                        dlgCustom.setTitle(R.string.error);
                        dlgCustom.show();
                        dlgCustom.setContentView(viewPopupCustom);
                        dlgCustom.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dlgCustom.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView mTitle = (TextView) dlgCustom.findViewById(R.id.alert_title);
                        mTitle.setText(R.string.error);
                        TextView mText = (TextView) dlgCustom.findViewById(R.id.alert_text);
                        mText.setText(R.string.errorUsuarioBloqueado);
                        Button mDialogOK = (Button) dlgCustom.findViewById(R.id.dialogButtonOK);
                        mDialogOK.setText(R.string.button_ok);
                        mDialogOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlgCustom.dismiss();
                            }
                        });
                    }else{
                        final Dialog dlgCustom = new Dialog(getActivity());
                        dlgCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        final View viewPopupCustom = ((LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null, false);
                        dlgCustom.setCanceledOnTouchOutside(false);
                        dlgCustom.setTitle(R.string.error);
                        dlgCustom.show();
                        dlgCustom.setContentView(viewPopupCustom);
                        dlgCustom.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dlgCustom.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView mTitle = (TextView) dlgCustom.findViewById(R.id.alert_title);
                        mTitle.setText(R.string.error);
                        TextView mText = (TextView) dlgCustom.findViewById(R.id.alert_text);
                        mText.setText(R.string.errorCorreoTiquet);
                        Button mDialogOK = (Button) dlgCustom.findViewById(R.id.dialogButtonOK);
                        mDialogOK.setText(R.string.button_ok);
                        mDialogOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlgCustom.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // If building a dialog throws, the progress dialog is still hidden so it does not
                // stay on screen.
                e.printStackTrace();
                mActivity.hideProgressDialog();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set on the tracker before the hit is built, so the screen view is
        // reported under MY PROFILE.
        Log.i(TAG, "Setting screen name: " + "MY PROFILE FRAGMENT");
        mTracker.setScreenName("MY PROFILE");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroyView() {
        // Clears the visible mark set in onCreateView, so the host no longer treats this option as
        // the one shown.
        super.onDestroyView();
        ((ActMainFrag)getActivity()).resetFragmentVisible(ActMainFrag.OPCION_MENU_MI_PERFIL);
    }

    // Identificadores de Menu
    static final int MENU_DATOS_PERSONALES = 0;
    /**
     * These values are list positions, not ids from any other source; getItemId in
     * ItemMiPerfilAdapter also returns the position.
     */
    static final int MENU_TARJETAS_CREDITO = 1;
    static final int MENU_VEHICULOS = 2;
}
