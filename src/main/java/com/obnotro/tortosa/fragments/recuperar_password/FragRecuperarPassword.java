/*
 * Runs the password-recovery screen: the user types an email, presses the send button, and a
 * CnnRecuperarPassword request starts with this fragment's listener as the callback. The listener
 * turns the numeric result into either a switch to the confirmation layout or one of three error
 * dialogs. The mintPantalla field is the state shared between the listener and the button: once
 * the confirmation is shown, the same button stops sending and instead leaves the screen. onCreate
 * must run before onCreateView because the view setup uses the application object and activity it
 * stores, and each time the screen resumes it is reported to the analytics tracker.
 */
package com.obnotro.tortosa.fragments.recuperar_password;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnRecuperarPassword;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragRecuperarPassword extends Fragment {
    /**
     * Log tag for the screen-name message written in onResume.
     */
    private static final String TAG = "ANALYTICS";

    AppAparcar mAppAparcar;
    ActMainFrag mActivity;
    // The {@link Tracker} used to record screen views.
    private Tracker mTracker;
    /**
     * Only the listener's success branch sets it to 1 and nothing sets it back, so one instance
     * never returns to sending.
     */
    private int mintPantalla = 0; //0 = Pantalla de envio email; 1 = Pantalla de email enviado

    public FragRecuperarPassword() {
    }

    /**
     * Receives the result code of the recovery request. 0 shows the confirmation, 2 the inactive-user
     * dialog, 9 the blocked-user dialog, and any other code the generic error dialog.
     */
    CnnRecuperarPassword.OnRecuperarPasswordListener setOnRecuperarPasswordListener = new CnnRecuperarPassword.OnRecuperarPasswordListener() {

        @Override
        public void OnRecuperarPassword(int intRes) {

            // The reply can arrive after the fragment has been detached; without an activity the
            // callback does nothing at all, not even hide the progress dialog.
            if (getActivity() == null) {
                return;
            }

            // Ocultar progressbar
            ((ActMainFrag) (getActivity())).
                    hideProgressDialog();

            // With the activity present but the view destroyed, the progress dialog is still
            // hidden, but this early return also skips the error dialogs, even though those only
            // need the activity.
            if (getView() == null) {
                return;
            }

            if (intRes == 0) //Todo correcto
            {
                //Ocultar layout de formulario
                LinearLayout lLayEmail = (LinearLayout) getView().findViewById(R.id.LayoutEmail);
                lLayEmail.setVisibility(View.GONE);

                //Mostrar layout de resultado
                LinearLayout lLayResultado = (LinearLayout) getView().findViewById(R.id.LayoutResultado);
                lLayResultado.setVisibility(View.VISIBLE);

                //Cambiar botón
                TextView mButton = (TextView) getView().findViewById(R.id.Enviar);
                // The send button is relabelled with the entrar string; its click handler reads
                // mintPantalla, set just below, to decide what a press does.
                mButton.setText(getResources().getString(R.string.entrar));

                //Poner el email dentro del textview de resultado
                TextView txtEmail = (TextView) getView().findViewById(R.id.email);
                String mstrEmail = txtEmail.getText().toString().trim();

                TextView txtResultado = (TextView) getView().findViewById(R.id.TextResultado);
                String mstrResultado = getResources().getString(R.string.textoRecuperarPassword1) + " " + mstrEmail + " " + getResources().getString(R.string.textoRecuperarPassword2);
                txtResultado.setText(mstrResultado);

                //Guardar pantalla en la que estamos
                mintPantalla = 1;

            } else if (intRes == 2) //Usuario no activo (se queda en la pantalla de formulario y se muestra el diálogo de error)
            {
                // Each error branch builds the same custom_dialog_ok dialog and differs only in
                // the message string; touching outside does not close it, while the OK button
                // dismisses it.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.custom_dialog_ok, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                // The content view, transparent window background and full-width size are applied
                // after show(), so the inflated layout supplies the look and spans the screen
                // width.
                dialog.setContentView(v);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView t = (TextView) dialog.findViewById(R.id.alert_title);
                t.setText(R.string.error);

                TextView message = (TextView) dialog.findViewById(R.id.alert_text);
                message.setText(R.string.errorUsuarioNoValido);

                Button mButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                mButton.setText(R.string.button_ok);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

            } else if (intRes == 9) //Usuario bloqueado (se queda en la pantalla de formulario y se muestra el diálogo de error)
            {
                // Same dialog as for code 2, with the blocked-user message instead.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.custom_dialog_ok, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(v);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView t = (TextView) dialog.findViewById(R.id.alert_title);
                t.setText(R.string.error);

                TextView message = (TextView) dialog.findViewById(R.id.alert_text);
                message.setText(R.string.errorUsuarioBloqueado);

                Button mButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                mButton.setText(R.string.button_ok);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

            } else   // Error. Mostrar diálogo de error
            {
                // Reached for any code other than 0, 2 or 9, including negative ones, and shows
                // the generic recovery-failure message.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.custom_dialog_ok, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(v);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView t = (TextView) dialog.findViewById(R.id.alert_title);
                t.setText(R.string.error);

                TextView message = (TextView) dialog.findViewById(R.id.alert_text);
                message.setText(R.string.errorRecuperarPassword);

                Button mButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                mButton.setText(R.string.button_ok);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the container attaches the returned view itself.
        View mView = inflater.inflate(R.layout.frag_recuperar_password, container, false);

        //###########################################################
        //Poner esta vista como activa y bloquear el navigation drawer
        //###########################################################
        ((ActMainFrag) getActivity()).setActiveView(mView);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(mView);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(mView);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(mView);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(mView);
        // mAppAparcar is only set in onCreate, which the framework calls before onCreateView, so
        // the font can be applied here.
        mAppAparcar.applyFont(getActivity(), mView, mAppAparcar.getFontFile());

        Button mButton = (Button) mView.findViewById(R.id.Enviar);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In state 0 a press validates and sends; after a successful reply the same button
                // leaves the screen instead.
                if (mintPantalla == 0) {
                    //Obtener el valor de email
                    TextView mTextView = (TextView) getView().findViewById(R.id.email);
                    // A blank or whitespace-only email does nothing: no progress dialog, no
                    // analytics event and no request.
                    String mstrEmail = mTextView.getText().toString().trim();

                    //Si el email está vacío no hacer nada.
                    if (!mstrEmail.trim().isEmpty()) {
                        //Abrir progressbar indicando que se está recuperando la contraseña
                        mActivity.showProgressDialog(getResources().getString(R.string.recuperandoPassword));

                        //Analytics
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Sesión")
                                .setAction("Recuperar Contraseña")
                                .setLabel("btn Enviar (Reset Password)")
                                .setValue(1)
                                .build());

                        //Obtener nueva password
                        new CnnRecuperarPassword(mActivity, setOnRecuperarPasswordListener).recuperarPassword(mstrEmail);
                    }
                } else {
                    // Pops twice, removing this fragment and the entry below it, whereas Cancelar
                    // pops only once.
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                }
            }
        });

        TextView mTextCancelar = (TextView) mView.findViewById(R.id.Cancelar);
        mTextCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves with a single pop, whatever the value of mintPantalla.
                getFragmentManager().popBackStack();
            }
        });

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for the view setup and click handlers; the host activity is cast to ActMainFrag,
        // so any other host makes this cast fail.
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();

        // Obtain the shared Tracker instance.
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Analytics
        Log.i(TAG, "Setting screen name: " + "RECOVER PASSWORD FRAGMENT");
        // The screen name is set on the shared tracker before the hit, so the screen view is
        // recorded under RECOVER PASSWORD, and it stays set for later hits from that tracker.
        mTracker.setScreenName("RECOVER PASSWORD");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
