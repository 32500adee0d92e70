/*
 * Shows a form to register, edit or delete one vehicle and sends each change to the server through
 * the connection classes, whose replies arrive in the listener fields declared at the top. The
 * mode set at construction decides the layout. Registration shows Continue and sends the account
 * email and password. Edit mode shows Save, plus Delete when a stored vehicle id was given, and
 * sends the login token. After a successful edit or delete, the vehicle list is fetched again and
 * written to the local database before the screen closes, while the parking switch sends its own
 * request at once and is flipped back if the server refuses.
 */
package com.obnotro.tortosa.fragments.registro;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnDelVehiculo;
import com.obnotro.tortosa.connections.CnnGetVehiculos;
import com.obnotro.tortosa.connections.CnnSetEnabledParkingCar;
import com.obnotro.tortosa.connections.CnnSetVehiculo;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

/**
 * Expects to be hosted by ActMainFrag, because every handler casts getActivity() to it to show or
 * hide the progress dialog. Each reply path ends with that dialog hidden, either directly or
 * through the list fetch that a successful edit or delete chains to.
 */
public class FragAddCar extends Fragment {

    /**
     * Log tag used only for the screen-name message written in onResume.
     */
    private static final String TAG = "ANALYTICS";

    /**
     * Analytics tracker taken from the application in onCreate; the Continue and Save handlers and
     * onResume send hits through it.
     */
    private Tracker mTracker;

    /**
     * Free-text description; Continue sends only when this or the plate field holds non-blank
     * text.
     */
    private EditText carName;
    /**
     * Plate field, upper-cased as typed; its text is also what the parking switch request sends to
     * identify the car.
     */
    private EditText carRegistration;

    /**
     * Save, Continue and Delete are shown or hidden by mode in onCreateView; their click handlers
     * are attached to fresh lookups of the same view ids.
     */
    private Button buttonGuardar;
    private Button buttonContinuar;
    private Button buttonEliminar;

    /**
     * Application object set in onCreate; supplies the login token, the electric and parking
     * feature flags, the font and the tracker.
     */
    private AppAparcar mAppAparcar;
    /**
     * Stored copy of the vehicle being edited, read from the local database; the delete
     * confirmation reads its description and plate, and a successful parking change reloads it.
     */
    private ItemVehiculo itemVehiculo;

    /**
     * Account email and password passed in for the registration path; only the Continue request
     * sends them, together with an empty token.
     */
    private String mstrEmail;
    private String mstrPassword;
    /**
     * Id of the vehicle being edited, where 0 means no stored vehicle and hides Delete in edit
     * mode; Save and Delete send it, and a successful parking change updates the local row with
     * it.
     */
    private int mintIdVehiculo;

    /**
     * Handles the reply to a save from either Continue or Save. In edit mode, result 0 chains a
     * list fetch so the local table matches the server before the screen closes; in registration
     * mode it closes at once. Code 9 has its own dialog, and the switch below picks the message
     * for every other code.
     */
    CnnSetVehiculo.OnSetVehiculoListener setOnSetVehiculoListener = new CnnSetVehiculo.OnSetVehiculoListener() {
        @Override
        public void OnSetVehiculo(int result) {
            if (result == 0) {
                if (menmModo == Modo.EDICION) {
                    CnnGetVehiculos setCnnGetVehiculos =
                            new CnnGetVehiculos(getActivity(), setOnGetVehiculosListener);
                    // The fetch uses the session token, and its listener hides the progress dialog
                    // and pops the back stack, so nothing else is done here.
                    setCnnGetVehiculos.getVehiculos(mAppAparcar.getLoginTokenUsuario());
                }
                else {
                    ((ActMainFrag)getActivity()).hideProgressDialog();
                    // Two pops remove this screen and the back-stack entry below it, unlike the
                    // single pop after an edit in the list handler.
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                }
            }
            else {
                // Code 9 shows the blocked-user text; the list and delete handlers give the same
                // code the same text.
                if (result == 9) {
                    ((ActMainFrag) getActivity()).hideProgressDialog();
                    // Builds the shared OK dialog from custom_dialog_ok. The window title bar is
                    // removed, so the visible heading comes from alert_title, and a touch outside
                    // does not close it.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    // Content is set after show(), then the window background is made transparent
                    // so only the inflated layout is drawn, and the window is stretched to full
                    // width with its height wrapping the content.
                    dialog.setContentView(mylayout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
                    // The OK button only dismisses the dialog; nothing else runs after an error,
                    // so the form stays as it was.
                    Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    bAceptar.setText(R.string.button_ok);
                    bAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    ((ActMainFrag) getActivity()).hideProgressDialog();
                    int mintErrorMensaje;
                    // Maps the server code to message text. For example, 1 gives fieldMiss, 4
                    // gives errorMatriculaIncorrecta, and any other code such as 2 falls through
                    // to the generic error; 9 never reaches here because it was handled above.
                    switch (result) {
                        case 1:
                            mintErrorMensaje = R.string.fieldMiss;
                            break;

                        case 4:
                            mintErrorMensaje = R.string.errorMatriculaIncorrecta;
                            break;

                        default:
                            mintErrorMensaje = R.string.error;
                            break;
                    }
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(mylayout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(mintErrorMensaje);
                    Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    bAceptar.setText(R.string.button_ok);
                    bAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Logged for every non-zero save result except code 9.
                    Log.d("ERRORWS", "algo ha ido mal");
                }
            }
        }
    };

    /**
     * Handles the refreshed vehicle list after an edit or delete. On 0 the local vehicles table is
     * rewritten from the server's list, the progress dialog is hidden and one back-stack entry is
     * popped to leave this screen.
     */
    CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {
        @Override
        public void OnGetVehiculos(int result, ArrayList<ItemVehiculo> parrVehiculos) {
            // Only code 0 touches the database; on any failure the local list is left as it was
            // and the screen stays open.
            if (result == 0) {
                DAO dao = new DAO(getActivity());
                dao.openDB();
                // The stored vehicles are cleared before the new list is written, and both steps
                // run between openDB and closeDB on the same DAO.
                dao.Vehiculos().deleteVehiculos();
                dao.Vehiculos().setVehiculos(parrVehiculos);
                dao.closeDB();
                ((ActMainFrag) getActivity()).hideProgressDialog();
                getFragmentManager().popBackStack();
            }
            else {
                // Code 9 shows the blocked-user text, as in the save and delete handlers.
                if (result == 9) {
                    ((ActMainFrag) getActivity()).hideProgressDialog();
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(mylayout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
                    Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    bAceptar.setText(R.string.button_ok);
                    bAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    ((ActMainFrag) getActivity()).hideProgressDialog();
                    // Any other non-zero code shows LoginGetPerfilUsuarioError instead of a save
                    // or delete message, and no pop happens, so this screen remains visible.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(mylayout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);
                    Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    bAceptar.setText(R.string.button_ok);
                    bAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    };

    /**
     * Handles the reply to a parking switch change. On success, enabled is written to the local
     * row; mensaje is the server text shown in the failure dialog.
     */
    CnnSetEnabledParkingCar.OnSetEnabledParkingCarListener setOnSetEnabledParkingCarListener =
            new CnnSetEnabledParkingCar.OnSetEnabledParkingCarListener() {

        @Override
        public void OnSetEnabledParking(int result, String mensaje, boolean enabled) {
            // Success needs no change on screen, because the switch already shows the new state;
            // only the progress dialog and the local copy are updated.
            if (result == 0) {
                ((ActMainFrag)getActivity()).hideProgressDialog();
                DAO dao = new DAO(getActivity());
                dao.openDB();
                // Writes the flag to the row for mintIdVehiculo and then re-reads that row into
                // itemVehiculo, so the field matches what is stored.
                dao.Vehiculos().setVehiculoIsParking(mintIdVehiculo, enabled);
                itemVehiculo = dao.Vehiculos().getVehiculo(mintIdVehiculo);
                dao.closeDB();
            }
            else {
                // On failure the switch is flipped back to the state before the user's tap, so the
                // screen keeps showing what the server still holds. The flip is made without the
                // switch's effect, whose end would call the listener again with the old value.
                ((ActMainFrag)getActivity()).hideProgressDialog();
                parkingCar.setEnableEffect(false);
                parkingCar.setChecked(!parkingCar.isChecked());
                parkingCar.setEnableEffect(true);
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(mylayout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialog.findViewById(R.id.alert_text)).setText(mensaje);
                Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                bAceptar.setText(R.string.button_ok);
                bAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // Runs after both branches, so every reply shows mensaje in a toast, and a failure
            // shows it in the dialog as well.
            Toast.makeText(getActivity().getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the reply to a delete. On 0 the vehicle list is fetched again, and that listener
     * hides the progress dialog and closes the screen. Any other code hides the progress dialog
     * first and then shows one message chosen by the code.
     */
    CnnDelVehiculo.OnDelVehiculoListener setOnDelVehiculoListener = new CnnDelVehiculo.OnDelVehiculoListener() {

        @Override
        public void OnDelVehiculo(int result) {

            // The chained fetch goes to the same list handler used after an edit, so a deleted
            // vehicle leaves the local table through that refresh.
            if (result == 0) {
                CnnGetVehiculos setCnnGetVehiculos =
                        new CnnGetVehiculos(getActivity(), setOnGetVehiculosListener);
                setCnnGetVehiculos.getVehiculos(mAppAparcar.getLoginTokenUsuario());
            }
            else {
                ((ActMainFrag) getActivity()).hideProgressDialog();
                // Codes map as 1 required field, 2 invalid user, 3 missing record, 4 wrong plate
                // and 9 blocked user; anything else, for example 7, shows errorAnadirVehiculo.
                if (result == 1) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(mylayout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorCampoRequerido);
                    Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    bAceptar.setText(R.string.button_ok);
                    bAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    if (result == 2) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(mylayout);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                        ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);
                        Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        bAceptar.setText(R.string.button_ok);
                        bAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    else {
                        if (result == 3) {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setTitle(R.string.error);
                            dialog.show();
                            dialog.setContentView(mylayout);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                            ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorRegistroInexistente);
                            Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                            bAceptar.setText(R.string.button_ok);
                            bAceptar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        else {
                            if (result == 4) {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setTitle(R.string.error);
                                dialog.show();
                                dialog.setContentView(mylayout);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                                ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorMatriculaIncorrecta);
                                Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                bAceptar.setText(R.string.button_ok);
                                bAceptar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            else {
                                if (result == 9) {
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setTitle(R.string.error);
                                    dialog.show();
                                    dialog.setContentView(mylayout);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
                                    Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                    bAceptar.setText(R.string.button_ok);
                                    bAceptar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                else {
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setTitle(R.string.error);
                                    dialog.show();
                                    dialog.setContentView(mylayout);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorAnadirVehiculo);
                                    Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                    bAceptar.setText(R.string.button_ok);
                                    bAceptar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                // Logged once for every non-zero delete result, after whichever dialog was shown.
                Log.d("ERRORWS", "algo ha ido mal");
            }
        }
    };

    /**
     * Display mode from the constructor. The no-arg constructor leaves it null, and onCreateView
     * then takes the registration layout, because only EDICION is tested there.
     */
    private Modo menmModo;

    /**
     * Heading text, replaced with misVehiculos only when edit mode is given a non-zero vehicle id.
     */
    private TextView tvCarTitle;

    //Layouts
    private RelativeLayout layoutPredeterminado;
    /**
     * Hidden when the matching application parameter is off.
     */
    private RelativeLayout layoutVehiculoElectrico;
    private RelativeLayout layoutHabilitarParking;

    //SwitchButton
    private SwitchButton defaultCar;
    private SwitchButton electricCar;
    /**
     * Unlike the other two switches, a change here is sent to the server at once; its state is
     * also included in the Save and Continue requests.
     */
    private SwitchButton parkingCar;

    /*
     * Define el modo en el que se muestra FragAddCar
     **/
    public enum Modo {
        /**
         * Shows Continue and hides Save, Delete and the default row; Continue then sends the
         * vehicle as default.
         */
        REGISTRO,                //En modo registro
        /**
         * Shows Save, and Delete only when the vehicle id is not 0.
         */
        EDICION                  //En modo edición
    }

    /**
     * Leaves the mode null, the credentials null and the vehicle id 0.
     */
    public FragAddCar() {
    }

    /**
     * Takes the mode, the credentials that only Continue sends, and the vehicle id to edit, or 0
     * for none.
     */
    public FragAddCar(Modo pmodo, String pstrMail, String pstrPwd, int pintIdVeh) {
        menmModo = pmodo;
        mstrEmail = pstrMail;
        mstrPassword = pstrPwd;
        mintIdVehiculo = pintIdVeh;
    }

    /**
     * Builds the form, applies the mode and wires every button and the parking switch. It relies
     * on mAppAparcar and mTracker, which onCreate sets earlier in the Fragment lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is handed to the host for its shared screen setup, and the app font is
        // then applied to the whole view tree.
        View v = inflater.inflate(R.layout.frag_addvehicle, container, false);
        ((ActMainFrag)getActivity()).setActiveView(v);
        ((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(v);
        ((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(v);
        ((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(v);
        ((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(v);
        ((AppAparcar)getActivity().getApplication()).applyFont(getActivity(), v,
                ((AppAparcar)getActivity().getApplication()).getFontFile());

        carName = (EditText) v.findViewById(R.id.VehiculoDescripcion);
        carRegistration = (EditText) v.findViewById(R.id.VehiculoMatricula);
        tvCarTitle = (TextView) v.findViewById(R.id.tv_car_title);

        //Layouts
        layoutPredeterminado = (RelativeLayout) v.findViewById(R.id.VehiculoDefecto);
        layoutVehiculoElectrico = (RelativeLayout) v.findViewById(R.id.VehiculoElectrico);
        layoutHabilitarParking = (RelativeLayout) v.findViewById(R.id.VehiculoParking);

        //SwitchButton
        defaultCar = (SwitchButton) v.findViewById(R.id.SwitchVehiculoDefecto);
        electricCar = (SwitchButton) v.findViewById(R.id.SwitchVehiculoElectrico);
        // With the electric parameter off, the row is hidden and the switch cleared; a stored
        // vehicle loaded further down can still set the switch again.
        if (!mAppAparcar.isParametroVehiculoElectrico()) {
            layoutVehiculoElectrico.setVisibility(View.GONE);
            electricCar.setChecked(false);
        }

        parkingCar = (SwitchButton) v.findViewById(R.id.SwitchVehiculoParking);
        // Same rule for parking. No request is sent here, because the switch's listener is
        // attached only at the end of this method.
        if (!mAppAparcar.isParametroControlParking()) {
            layoutHabilitarParking.setVisibility(View.GONE);
            parkingCar.setChecked(false);
        }

        buttonGuardar = (Button) v.findViewById(R.id.VehiculoGuardar);
        buttonContinuar = (Button) v.findViewById(R.id.VehiculoContinuar);
        buttonEliminar = (Button) v.findViewById(R.id.VehiculoEliminar);

        // Accepts an insert only if every inserted character is a letter or digit. Returning null
        // keeps the text as typed, while returning "" drops the whole insert, so pasting "12-AB"
        // adds nothing.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces any filters set earlier, such as filters from the layout, with
        // upper-casing alone, so typing "ab12" shows "AB12".
        carRegistration.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Fields start blank each time the view is built, before edit mode may fill them from the
        // database.
        carName.setText("");
        carRegistration.setText("");
        defaultCar.setChecked(false);

        // Dependiendo del modo, muestra una interfaz de registro o edición de datos de vehiculo
        if (menmModo == Modo.EDICION) {
            // Edit mode hides Continue. With id 0 it also hides Delete and leaves the form empty,
            // so Save sends a vehicle with id 0.
            buttonContinuar.setVisibility(View.GONE);
            if (mintIdVehiculo == 0) {
                buttonEliminar.setVisibility(View.GONE);
            }
            else {
                tvCarTitle.setText(R.string.misVehiculos);
                // Reads the stored vehicle by id. If none is found, the fields stay blank and
                // itemVehiculo holds null.
                DAO dao = new DAO(getActivity());
                dao.openDB();
                itemVehiculo =  dao.Vehiculos().getVehiculo(mintIdVehiculo);
                if (itemVehiculo != null) {
                    carName.setText(itemVehiculo.getDescripcion());
                    carRegistration.setText(itemVehiculo.getMatricula());
                    defaultCar.setChecked(itemVehiculo.getDefecto());
                    electricCar.setChecked(itemVehiculo.isMblnElectrico());
                    // Loading the stored parking state does not send a request, because the switch
                    // listener is not attached yet.
                    parkingCar.setChecked(itemVehiculo.isParking());
                }
                // The database is closed whether or not a vehicle was found.
                dao.closeDB();
            }
        }
        else {
            // Registration hides Save, Delete and the default row; Continue sends default as true
            // in REGISTRO mode whatever the hidden switch holds.
            buttonGuardar.setVisibility(View.GONE);
            buttonEliminar.setVisibility(View.GONE);
            layoutPredeterminado.setVisibility(View.GONE);
        }

        ImageView imgBack = (ImageView) v.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow pops one entry and sends nothing.
                getFragmentManager().popBackStack();
            }
        });

        Button continuar = (Button)(v.findViewById(R.id.VehiculoContinuar));
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Al hacer click registramos el vehículo y llamamos al servicio web.
                //Comprobamos que al menos uno de los campos no esté vacío.
                if (!carName.getText().toString().trim().equals("") ||
                        !carRegistration.getText().toString().trim().equals("")) {
                    ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.guardandoDatos));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Vehículo")
                            .setAction("Set Vehículo")
                            .setLabel("btn Continuar (Vehículo)")
                            .setValue(1)
                            .build());
                    Log.d("fragaddcar", "email: " + mstrEmail);
                    CnnSetVehiculo setCnnSetVehiculo = new CnnSetVehiculo(getActivity(), setOnSetVehiculoListener);
                    // Sends an empty token with the email and password, vehicle id 0, and the raw
                    // field text rather than the trimmed text checked above; the default flag is
                    // true in REGISTRO mode and otherwise follows the switch.
                    setCnnSetVehiculo.setVehiculo("", mstrEmail, mstrPassword, new ItemVehiculo(0, carName.getText().toString(),
                            carRegistration.getText().toString(), menmModo == Modo.REGISTRO || defaultCar.isChecked(),
                            electricCar.isChecked(), parkingCar.isChecked()));
                } else {
                    // Both fields blank: no request is made, no progress dialog is shown and
                    // crearVehiculoObligatorio is displayed.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mylayout = li1.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(mylayout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.crearVehiculoObligatorio);
                    Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    bAceptar.setText(R.string.button_ok);
                    bAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        Button guardar = (Button)(v.findViewById(R.id.VehiculoGuardar));
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Al hacer click guardamos el vehículo y llamamos al servicio web.
                ((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.guardandoDatos));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Vehículo")
                        .setAction("Añadir Vehículo")
                        .setLabel("btn Guardar (Vehículo)")
                        .setValue(1)
                        .build());
                // Save has no blank check of its own and sends whatever the fields hold.
                CnnSetVehiculo setCnnSetVehiculo = new CnnSetVehiculo(getActivity(), setOnSetVehiculoListener);
                // Sends the session token with empty email and password, the edited id and every
                // switch as shown, including the default switch.
                setCnnSetVehiculo.setVehiculo(mAppAparcar.getLoginTokenUsuario(), "", "",
                        new ItemVehiculo(mintIdVehiculo, carName.getText().toString(),
                                carRegistration.getText().toString(), defaultCar.isChecked(),
                                electricCar.isChecked(), parkingCar.isChecked()));
            }
        });

        Button eliminar = (Button)(v.findViewById(R.id.VehiculoEliminar));
        eliminar.setOnClickListener(new View.OnClickListener() {
            // Asks for confirmation in custom_dialog_si_no, showing the stored description and
            // plate from itemVehiculo; a touch outside or the cross closes it without deleting.
            @Override
            public void onClick(View v) {
                //Pide confirmación antes de eliminar el vehículo
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater li1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mylayout = li1.inflate(R.layout.custom_dialog_si_no, null, false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(mylayout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.eliminarVehiculoTexto);
                ((TextView) dialog.findViewById(R.id.alert_text)).setVisibility(View.GONE);
                // The single text line is hidden, and the two extra lines show the stored
                // description and plate.
                TextView tv = (TextView) dialog.findViewById(R.id.alert_text1);
                tv.setVisibility(View.VISIBLE);
                tv.setText(itemVehiculo.getDescripcion());

                tv = (TextView) dialog.findViewById(R.id.alert_text2);
                tv.setVisibility(View.VISIBLE);
                tv.setText(itemVehiculo.getMatricula());

                Button bAceptar = (Button) dialog.findViewById(R.id.dialogButtonSI);
                bAceptar.setText(R.string.confirmar);
                bAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request start is wrapped so that finally dismisses the confirmation
                        // even if creating or starting the connection throws; the exception is
                        // only printed.
                        try {
                            ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.eliminando));
                            CnnDelVehiculo delVehiculo = new CnnDelVehiculo(getActivity(), setOnDelVehiculoListener);
                            // Deletes by the stored id with the session token; the reply goes to
                            // setOnDelVehiculoListener.
                            delVehiculo.delVehiculo(mAppAparcar.getLoginTokenUsuario(), mintIdVehiculo);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });
                ImageView iv = (ImageView) dialog.findViewById(R.id.ivCross);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        //Controla el estado de habilitado o no para los parkings
        parkingCar.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            // A change of the switch sends the plate text, token and new state at once, and the
            // progress dialog stays up until the reply. Because this listener is attached last,
            // the setChecked calls made while the form was filled send nothing.
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                ((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.guardandoDatos));
                CnnSetEnabledParkingCar setEnabledParkingCar = new CnnSetEnabledParkingCar(getActivity(), setOnSetEnabledParkingCarListener);
                // The car is named by the plate currently in the field, while the success handler
                // updates the local row chosen by mintIdVehiculo.
                setEnabledParkingCar.setEnabledParkingCar(carRegistration.getText().toString(),
                        mAppAparcar.getLoginTokenUsuario(), isChecked);
            }
        });

        return v;
    }

    /**
     * Runs before onCreateView in the Fragment lifecycle, so the application object and tracker
     * are ready when the view code and its handlers use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is the app's Application object, and the cast needs it to be
        // AppAparcar.
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume() {
        // A screen name and a screen-view hit are sent on every resume, so each return to this
        // screen counts as another view.
        super.onResume();
        Log.i(TAG, "Setting screen name: " + "ADD CAR FRAGMENT");
        mTracker.setScreenName("ADD CAR");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
