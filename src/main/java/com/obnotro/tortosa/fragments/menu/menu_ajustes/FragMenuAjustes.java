/*
 * Drives the settings screen: it shows the stored profile flags, language, warning minutes and app
 * version, and lets the user change them, open legal texts or log the device out. Each settings
 * change copies the stored profile values into the pending fields, overrides the one being
 * changed, shows a progress dialog and sends the whole profile through CnnSetPerfilUsuario. The
 * shared save listener later commits those pending fields to AppAparcar and redraws the screen.
 * Legal-text and logout buttons follow the same pattern: a progress dialog, a server call, then a
 * listener that hides the dialog and either moves on or shows an error dialog chosen by the return
 * code. The fragment must be hosted by ActMainFrag inside an AppAparcar application.
 */
package com.obnotro.tortosa.fragments.menu.menu_ajustes;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnDelDispositivo;
import com.obnotro.tortosa.connections.CnnDelQrsNoUsados;
import com.obnotro.tortosa.connections.CnnGetTextosLegales;
import com.obnotro.tortosa.connections.CnnSetPerfilUsuario;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.login.FragLogin;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.TextoLegal.ItemTextoLegal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.suke.widget.SwitchButton;

import java.io.File;

/**
 * Keeps no stored settings of its own; current values live in AppAparcar and are read again
 * whenever a control changes or the screen is drawn, while the m-prefixed pending fields only
 * carry one request's values from trigger to callback.
 */
public class FragMenuAjustes extends Fragment {
    /**
     * Host activity, cast in onCreate; used for progress dialogs, fragment navigation, the drawer
     * and the visible-screen bookkeeping.
     */
    private ActMainFrag mActivity;
    /**
     * Application object holding the stored profile, login token, language list and helpers; every
     * read of a current setting goes through it.
     */
    private AppAparcar mAppAparcar;
    /**
     * Group id given to each language item in onCreateContextMenu; onContextItemSelected tests it
     * to pick out language choices from any other item.
     */
    private final int MENU_IDIOMA = 1;
    private final int MENU_MINUTOS_ALERTA_ZONA_AZUL = 2;
    /**
     * Pending values for the profile request in flight: each trigger fills all of them before
     * calling CnnSetPerfilUsuario, and setOnSetPerfilUsuarioListener writes them into AppAparcar
     * only when the call returns code 0. They hold whatever the most recent trigger set.
     */
    private boolean mblnNotificaciones, mblnRecibirTicket, mblnValidado;
    /**
     * mintMinutosAvisoZonaAzul is pending in the same way as the flags above; notificationID is
     * the id cancelled on a successful logout, 1 as initialised here.
     */
    private int mintMinutosAvisoZonaAzul, notificationID = 1;
    /**
     * Pending language code; the save listener also compares it with the stored one to decide
     * whether the whole view must be rebuilt.
     */
    private String mstrIdioma;
    /**
     * Which legal text was asked for; set by the tapped button before the request and read by the
     * legal-text listener when it builds FragTextosLegales.
     */
    private FragTextosLegales.TextoLegal mTextoLegal;
    /**
     * Analytics tracker taken from AppAparcar in onCreate, used for the screen view on resume and
     * the logout event.
     */
    private Tracker mTracker;
    private static final String TAG = "ANALYTICS";
    /**
     * Obtained only on logout success, to cancel the notification with notificationID.
     */
    private NotificationManager mNotifyManager;

    /**
     * The framework recreates fragments through a public no-argument constructor, so everything
     * this screen needs is read from AppAparcar at runtime rather than passed in.
     */
    public FragMenuAjustes() {
        super();
    }

    //region *Evento onCreate*
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts throw ClassCastException unless the application class is AppAparcar and the
        // host activity is ActMainFrag; onCreateView and every listener rely on these fields being
        // set here first.
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
        // Obtain the shared Tracker instance.
        mTracker = mAppAparcar.getDefaultTracker();
    }
//endregion

//region *Evento onResume*
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the legal-text screen or from the background
        // reports another screen view.
        Log.i(TAG, "Setting screen name: CONFIGURATION FRAGMENT");
        mTracker.setScreenName("CONFIGURATION");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    //endregion

//region *Evento onDestroyView*
    @Override
    public void onDestroyView() {
        // Undoes the setFragmentVisible call made in onCreateView with the same option, so the
        // activity stops treating this screen as shown once its view is gone.
        super.onDestroyView();

        //Se indica que el fragment no es visible
        mActivity.resetFragmentVisible(ActMainFrag.OPCION_MENU_AJUSTES);
    }
    //endregion

    //region *Evento onCreateView*
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; adding it here as well would attach it twice.
        View view = inflater.inflate(R.layout.frag_ajustes, container, false);
        //Se define la vista actual
        mActivity.setActiveView(view);

        // Passes the new root view to the activity helpers that set the drawer lock, the two
        // notification icons and keyboard hiding for this screen.
        mActivity.lockUnlockNavigationDrawer(view);

        mActivity.hideShowNotificacionEstanciaIcon(view);

        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);

        mActivity.hideSoftKeyboardOnTouch(view);

        mAppAparcar.applyFont(getActivity(), view, mAppAparcar.getFontFile());

        //Se indica que el fragment es visible
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_AJUSTES);

        // Runs before any OnCheckedChangeListener is attached, so setting the switches to their
        // stored state here cannot reach the listeners and start a save request.
        this.pintarDatos(view);

        SwitchButton switchNotificaciones = (SwitchButton) view.findViewById(R.id.Notificaciones);
        // A toggle sends the whole profile with only the notification flag taken from the switch;
        // the stored flag changes only when the server answers with code 0.
        switchNotificaciones.setOnCheckedChangeListener(
                new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        mblnNotificaciones = isChecked;
                        // The other pending fields are reloaded from the stored profile so the
                        // save listener does not write back values left over from an earlier
                        // request.
                        mblnRecibirTicket = mAppAparcar.getPerfilRecibirTicket();
                        mblnValidado = mAppAparcar.getPerfilValidado();
                        mstrIdioma = mAppAparcar.getPerfilIdioma();
                        mintMinutosAvisoZonaAzul = mAppAparcar.getPerfilMinutosAvisoZonaAzul();

                        // The progress dialog stays on screen until setOnSetPerfilUsuarioListener
                        // hides it, whatever code it receives. In the call below, empty strings
                        // fill the two positions that the listener's parameters name strEmail and
                        // strPassword.
                        mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));

                        //ESTABLECER DATOS DE USUARIO
                        new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener, CnnSetPerfilUsuario.Modo.EDICION).setPerfilUsuario(
                                mAppAparcar.getLoginTokenUsuario(),
                                mAppAparcar.getPerfilNombre(),
                                mAppAparcar.getPerfilApellido1(),
                                mAppAparcar.getPerfilApellido2(),
                                mAppAparcar.getPerfilTipoDocumento(),
                                mAppAparcar.getPerfilNif(),
                                "",
                                mAppAparcar.getPerfilTelefono(),
                                isChecked,
                                mAppAparcar.getPerfilRecibirTicket(),
                                mAppAparcar.getPerfilIdioma(),
                                mAppAparcar.getPerfilMinutosAvisoZonaAzul(),
                                "");
                    }
                });

        // Same flow as the notifications switch, but the ticket flag comes from the switch and the
        // notification flag from the stored profile.
        SwitchButton switchRecibirTicket = (SwitchButton) view.findViewById(R.id.RecibirTicket);
        switchRecibirTicket.setOnCheckedChangeListener(
                new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        // Only mblnRecibirTicket takes the new state; the rest are reloaded so the
                        // commit after success leaves them as stored.
                        mblnRecibirTicket = isChecked;
                        mblnNotificaciones = mAppAparcar.getPerfilNotificaciones();
                        mblnValidado = mAppAparcar.getPerfilValidado();
                        mstrIdioma = mAppAparcar.getPerfilIdioma();
                        mintMinutosAvisoZonaAzul = mAppAparcar.getPerfilMinutosAvisoZonaAzul();

                        mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));

                        //ESTABLECER DATOS DE USUARIO
                        new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener, CnnSetPerfilUsuario.Modo.EDICION).setPerfilUsuario(
                                mAppAparcar.getLoginTokenUsuario(),
                                mAppAparcar.getPerfilNombre(),
                                mAppAparcar.getPerfilApellido1(),
                                mAppAparcar.getPerfilApellido2(),
                                mAppAparcar.getPerfilTipoDocumento(),
                                mAppAparcar.getPerfilNif(),
                                "",
                                mAppAparcar.getPerfilTelefono(),
                                mAppAparcar.getPerfilNotificaciones(),
                                isChecked,
                                mAppAparcar.getPerfilIdioma(),
                                mAppAparcar.getPerfilMinutosAvisoZonaAzul(),
                                "");
                    }
                });

        LinearLayout LayoutIdioma = (LinearLayout) view.findViewById(R.id.LayoutIdioma);
        // Registered for a context menu and opened on a plain tap, so one tap shows the language
        // list built in onCreateContextMenu.
        registerForContextMenu(LayoutIdioma);
        LayoutIdioma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });

        LinearLayout LayoutMinutosAvisoZonaAzul = (LinearLayout) view.findViewById(R.id.LayoutMinutosAvisoZonaAzul);
        // Works like the language row: a tap opens the menu of warning minutes built in
        // onCreateContextMenu.
        registerForContextMenu(LayoutMinutosAvisoZonaAzul);
        LayoutMinutosAvisoZonaAzul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });

        ImageView LeerPoliticaPrivacidad = (ImageView) view.findViewById(R.id.LeerPoliticaPrivacidad);
        LeerPoliticaPrivacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //MOSTRAR TEXTOS LEGALES
                mActivity.showProgressDialog(getResources().getString(R.string.cargando));

                // Set before the request so the listener knows which text to show; both legal
                // buttons fetch the same data and differ only in this value.
                mTextoLegal = FragTextosLegales.TextoLegal.POLITICA_PRIVACIDAD;

                // The answer reaches setOnGetTextosLegalesListener, which hides the progress
                // dialog and either opens the legal-text screen or shows an error.
                new CnnGetTextosLegales(mActivity, setOnGetTextosLegalesListener).getTextosLegales(mAppAparcar.getLoginTokenUsuario(), "");
            }
        });

        ImageView LeerCondicionesUso = (ImageView) view.findViewById(R.id.LeerCondicionesUso);
        LeerCondicionesUso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //MOSTRAR TEXTOS LEGALES
                mActivity.showProgressDialog(getResources().getString(R.string.cargando));

                mTextoLegal = FragTextosLegales.TextoLegal.CONDICIONES_USO;

                new CnnGetTextosLegales(mActivity, setOnGetTextosLegalesListener).getTextosLegales(mAppAparcar.getLoginTokenUsuario(), "");
            }
        });

        // Logout runs in a fixed order: progress dialog, analytics event, local database cleanup,
        // then the device deletion request, whose listener finishes the logout.
        Button MiPerfilDesconectar = (Button) view.findViewById(R.id.MiPerfilDesconectar);
        MiPerfilDesconectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DESCONECTAR DISPOSITIVO
                mActivity.showProgressDialog(getResources().getString(R.string.cerrandoSesion));

                //Send an event
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Sesi\u00f3n")
                        .setAction("Cerrar Sesi\u00f3n")
                        .setLabel("btn Cerrar Sesi\u00f3n (Configuraci\u00f3n)")
                        .setValue(1)
                        .build());

                /*Eliminar qrs no usados en base de datos*/
                DAO controlador = new DAO(getActivity());
                // deleteQrsNoUsados runs on the local database before the server call, so its rows
                // are removed even if the device deletion later fails; the database is opened just
                // for this call and closed before the request starts.
                controlador.openDB();
                controlador.Qr().deleteQrsNoUsados();
                controlador.closeDB();

                // Sends the login token and getImei() from AppAparcar; the stored login is cleared
                // only when setOnDelDispositivoListener receives code 0.
                new CnnDelDispositivo(getActivity(), setOnDelDispositivoListener).delDispositivo(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.getImei());
            }
        });

        return view;
    }
    //endregion

    //region *Eventos del menu contextual*
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Builds one of two menus depending on which registered row opened it; any other view adds
        // nothing beyond what super added.
        switch (v.getId()) {
            case R.id.LayoutIdioma:
                // Item ids are positions in getIdiomas(), so onContextItemSelected maps an id back
                // with getIdiomas()[id]; e.g. the third language gets id 2. The order of
                // getIdiomas() must be the same when the menu is built and when an item is chosen.
                int i = 0;
                for (String idioma : mAppAparcar.getIdiomas()) {
                    menu.add(MENU_IDIOMA, i, 0, mAppAparcar.getLanguageName(idioma));
                    i++;
                }
                break;
            case R.id.LayoutMinutosAvisoZonaAzul:
                // The minute options come from R.menu.context_menu; their titles must be plain
                // integers, because the click handler reads them with Integer.parseInt, which
                // throws NumberFormatException on any other text.
                MenuInflater inflater = mActivity.getMenuInflater();
                inflater.inflate(R.menu.context_menu, menu);
                // Reloaded from the stored profile so the check mark set below follows the saved
                // value, not a pending one from an earlier request.
                mintMinutosAvisoZonaAzul = mAppAparcar.getPerfilMinutosAvisoZonaAzul();
                for (int j = 0; j < menu.size(); j++) {
                    MenuItem item = menu.getItem(j);
                    // Each item gets its own click listener, which the menu calls before
                    // onContextItemSelected.
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Sends only when the title differs from the stored minutes; picking
                            // the current value starts no request and shows no dialog. E.g. stored
                            // 10, item titled 15: the pending minutes become 15 and the request
                            // carries 15.
                            if (Integer.parseInt(item.getTitle().toString()) != mAppAparcar.getPerfilMinutosAvisoZonaAzul()) {
                                mblnNotificaciones = mAppAparcar.getPerfilNotificaciones();
                                mblnRecibirTicket = mAppAparcar.getPerfilRecibirTicket();
                                mblnValidado = mAppAparcar.getPerfilValidado();
                                mstrIdioma = mAppAparcar.getPerfilIdioma();
                                mintMinutosAvisoZonaAzul = Integer.parseInt(item.getTitle().toString());

                                mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));

                                //ESTABLECER DATOS DE USUARIO
                                new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener, CnnSetPerfilUsuario.Modo.EDICION).setPerfilUsuario(
                                        mAppAparcar.getLoginTokenUsuario(),
                                        mAppAparcar.getPerfilNombre(),
                                        mAppAparcar.getPerfilApellido1(),
                                        mAppAparcar.getPerfilApellido2(),
                                        mAppAparcar.getPerfilTipoDocumento(),
                                        mAppAparcar.getPerfilNif(),
                                        "",
                                        mAppAparcar.getPerfilTelefono(),
                                        mAppAparcar.getPerfilNotificaciones(),
                                        mAppAparcar.getPerfilRecibirTicket(),
                                        mAppAparcar.getPerfilIdioma(),
                                        mintMinutosAvisoZonaAzul,
                                        "");
                            }
                            // Returning false lets the menu go on to onContextItemSelected, which
                            // handles only items in group MENU_IDIOMA and passes the rest to
                            // super.
                            return false;
                        }
                    });
                    // Checks the item whose fixed value equals the stored minutes: itemN stands
                    // for (N-1)×5 minutes, from item1 = 0 to item13 = 60. E.g. a stored 25 checks
                    // item6; a value outside these thirteen steps checks none.
                    switch (item.getItemId()) {
                        case R.id.item1:
                            if (mintMinutosAvisoZonaAzul == 0) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item2:
                            if (mintMinutosAvisoZonaAzul == 5) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item3:
                            if (mintMinutosAvisoZonaAzul == 10) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item4:
                            if (mintMinutosAvisoZonaAzul == 15) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item5:
                            if (mintMinutosAvisoZonaAzul == 20) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item6:
                            if (mintMinutosAvisoZonaAzul == 25) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item7:
                            if (mintMinutosAvisoZonaAzul == 30) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item8:
                            if (mintMinutosAvisoZonaAzul == 35) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item9:
                            if (mintMinutosAvisoZonaAzul == 40) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item10:
                            if (mintMinutosAvisoZonaAzul == 45) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item11:
                            if (mintMinutosAvisoZonaAzul == 50) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item12:
                            if (mintMinutosAvisoZonaAzul == 55) {
                                item.setChecked(true);
                            }
                            break;
                        case R.id.item13:
                            if (mintMinutosAvisoZonaAzul == 60) {
                                item.setChecked(true);
                            }
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only language items are handled here; every item, handled or not, is still passed to
        // super for its return value.
        if (item.getGroupId() == MENU_IDIOMA) {
            // Sends only if the chosen code differs from the stored language, so picking the
            // current language starts no request.
            if (!mAppAparcar.getIdiomas()[item.getItemId()].equals(mAppAparcar.getPerfilIdioma())) {
                mblnNotificaciones = mAppAparcar.getPerfilNotificaciones();
                mblnRecibirTicket = mAppAparcar.getPerfilRecibirTicket();
                mblnValidado = mAppAparcar.getPerfilValidado();
                // The chosen code is kept as pending so the save listener can commit it and also
                // see that the language changed.
                mstrIdioma = mAppAparcar.getIdiomas()[item.getItemId()];
                mintMinutosAvisoZonaAzul = mAppAparcar.getPerfilMinutosAvisoZonaAzul();

                // Same request as the other triggers, with the chosen language in the language
                // position and every other value from the stored profile.
                mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));

                //ESTABLECER DATOS DE USUARIO
                new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener, CnnSetPerfilUsuario.Modo.EDICION).setPerfilUsuario(
                        mAppAparcar.getLoginTokenUsuario(),
                        mAppAparcar.getPerfilNombre(),
                        mAppAparcar.getPerfilApellido1(),
                        mAppAparcar.getPerfilApellido2(),
                        mAppAparcar.getPerfilTipoDocumento(),
                        mAppAparcar.getPerfilNif(),
                        "",
                        mAppAparcar.getPerfilTelefono(),
                        mAppAparcar.getPerfilNotificaciones(),
                        mAppAparcar.getPerfilRecibirTicket(),
                        mAppAparcar.getIdiomas()[item.getItemId()],
                        mAppAparcar.getPerfilMinutosAvisoZonaAzul(),
						"");
            }
        }

        return super.onContextItemSelected(item);
    }
    //endregion

    //region *Eventos Interfaz de Retrollamada*

	//region ** Del Qrs No Usados  **
    CnnDelQrsNoUsados.OnDelQrsNoUsadosListener setOnDelQrsNoUsadosListener = new CnnDelQrsNoUsados.OnDelQrsNoUsadosListener() {
        @Override
        public void OnDelQrsNoUsados(int intRetCode) {
            // Code 0 does nothing here, not even hiding the progress dialog; any other code hides
            // it and shows one error dialog: 2 shows errorUsuarioNoValido, 9
            // errorUsuarioBloqueado, anything else errorDelQrs.
            if (intRetCode != 0)
            {
                mActivity.hideProgressDialog();

                if (intRetCode == 2)
                {
                    final Dialog dialog = new Dialog(getActivity());
                    // requestWindowFeature must run before any content is set on the dialog, so it
                    // comes first; the visible title then comes from the alert_title view rather
                    // than a window title bar.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    // Touching outside does not close the dialog; the OK button wired below
                    // dismisses it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    // setContentView comes after show(), and the window background and size are
                    // set after that, so they apply to the window already on screen.
                    dialog.setContentView(dialogView);
                    // A transparent window background leaves only the inflated layout's own
                    // drawing visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Makes the dialog as wide as the screen, while its height follows the
                    // content.
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These lookups work only after setContentView, because the views belong to
                    // the inflated custom_dialog_ok layout.
                    TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    alertTitle.setText(R.string.error);
                    TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                    alertText.setText(R.string.errorUsuarioNoValido);
                    Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    b.setText(R.string.button_ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else if (intRetCode == 9)
                {
                    // Same dialog construction as above; only the message resource differs.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    alertTitle.setText(R.string.error);
                    TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                    alertText.setText(R.string.errorUsuarioBloqueado);
                    Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    b.setText(R.string.button_ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    alertTitle.setText(R.string.error);
                    TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                    alertText.setText(R.string.errorDelQrs);
                    Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    b.setText(R.string.button_ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    };
	//endregion

	//region ** Del Dispositivo **
    CnnDelDispositivo.OnDelDispositivoListener setOnDelDispositivoListener = new CnnDelDispositivo.OnDelDispositivoListener() {
        @Override
        public void OnDelDispositivo(int intRetCode) {
            // Only code 0 completes the logout: preferences and the promotions folder are cleared,
            // the screen stack is emptied, language and drawer are set again, the notification is
            // cancelled and the login fragment is loaded.
            if (intRetCode == 0)
            {
                //BORRAMOS EL LOGIN DE LAS PREFERENCIAS DE USUARIO
                mAppAparcar.clearAllPreferences();

                //Eliminar la carpeta de promociones de comercios
                File file = new File(mAppAparcar.getComercioPromocionesFolder());
                // The folder path is read from AppAparcar and passed to deleteFolder, which
                // receives it as a File.
                mAppAparcar.deleteFolder(file);

                mActivity.hideProgressDialog();

                // Runs before loadFragment, so the login fragment is added after the activity has
                // cleared its stack.
                mActivity.clearStack();

                /*ESTABLECEMOS DE NUEVO EL IDIOMA*/
                mAppAparcar.setLanguage(getActivity(), mAppAparcar.getPerfilIdioma());
                mActivity.inicializarNavigationDrawer();

                mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the notification posted under notificationID and resets AppAparcar's
                // notification flag to match.
                mNotifyManager.cancel(notificationID);
                mAppAparcar.setIsNotification(false);

                //INICIAMOS EL FRAGMENT DE LOGIN
                mActivity.loadFragment(new FragLogin(0), true);
            }
            else
            {
                // Any nonzero code hides the progress dialog and shows one error dialog while the
                // stored login stays in place: 2 shows errorUsuarioNoValido, 3
                // errorRegistroInexistente, 9 errorUsuarioBloqueado, any other
                // errorDelDispositivo.
                mActivity.hideProgressDialog();

                if (intRetCode == 2)
                {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    alertTitle.setText(R.string.error);
                    TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                    alertText.setText(R.string.errorUsuarioNoValido);
                    Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    b.setText(R.string.button_ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else if (intRetCode == 3)
                {
                    // Same dialog construction as above; only the message resource differs.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    alertTitle.setText(R.string.error);
                    TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                    alertText.setText(R.string.errorRegistroInexistente);
                    Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    b.setText(R.string.button_ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else if (intRetCode == 9)
                {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    alertTitle.setText(R.string.error);
                    TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                    alertText.setText(R.string.errorUsuarioBloqueado);
                    Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    b.setText(R.string.button_ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    alertTitle.setText(R.string.error);
                    TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                    alertText.setText(R.string.errorDelDispositivo);
                    Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    b.setText(R.string.button_ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    };
	//endregion

	//region ** Set Perfil Usuario [AJUSTES] **
    // Al confirmar el servicio, guarda en las preferencias los ajustes enviados
    CnnSetPerfilUsuario.OnSetPerfilUsuarioListener setOnSetPerfilUsuarioListener = new CnnSetPerfilUsuario.OnSetPerfilUsuarioListener() {
        @Override
        public void OnSetPerfilUsuario(int intRetCode, String strNombre, String strApellido1, String strApellido2, int intTipoDocumento, String strNif, String strEmail, String strTelefono, boolean blnNotificaciones, boolean blnRecibirTicket, String strIdioma, int intMinutosAvisoZonaAzul, String strPassword) {
            // Computed before the commit below: once setPerfilIdioma stores mstrIdioma, the two
            // would always match and the rebuild would never run. E.g. stored "es" and a different
            // pending code give true; a flag or minutes change gives false.
            boolean blnRefrescar = false;
            if (!mstrIdioma.equals(mAppAparcar.getPerfilIdioma())) {
                blnRefrescar = true;
            }

            // Hidden for every code, so each save request started by this fragment ends its
            // progress dialog here.
            mActivity.hideProgressDialog();

            // Commits the pending fields, not the values echoed in the parameters, which this
            // listener does not read.
            if (intRetCode == 0)
            {
                //ESTABLECEMOS EL VALOR EN LAS PREFERENCIAS DEL LOGIN SERVICES
                mAppAparcar.setPerfilNotificaciones(mblnNotificaciones);

                //ESTABLECEMOS EL VALOR EN LAS PREFERENCIAS DEL LOGIN SERVICES
                mAppAparcar.setPerfilRecibirTicket(mblnRecibirTicket);

                //ESTABLECEMOS EL VALOR EN LAS PREFERENCIAS DEL LOGIN SERVICES
                mAppAparcar.setPerfilValidado(mblnValidado);

                //ESTABLECEMOS EL VALOR EN LAS PREFERENCIAS DEL LOGIN SERVICES
                mAppAparcar.setPerfilIdioma(mstrIdioma);

                // The minutes are stored like the other pending values, and setPerfilPreferences
                // then saves them all together.
                mAppAparcar.setPerfilMinutosAvisoZonaAzul(mintMinutosAvisoZonaAzul);

                //ESTABLECEMOS EL VALOR EN LAS PREFERENCIAS DEL LOGIN SERVICES
                mAppAparcar.setPerfilPreferences();

                //PINTAMOS LOS DATOS
                pintarDatos(getView());

                // On a language change the view is rebuilt so its texts load in the new language,
                // and the drawer is initialised again for the same reason.
                if (blnRefrescar) {
                    mAppAparcar.setLanguage(mActivity, mstrIdioma);

                    FragmentManager manager = getFragmentManager();
                    // Found by the tag "9", OPCION_MENU_AJUSTES (see setFragmentVisible). If no
                    // fragment has that tag, frag is null.
                    Fragment frag = manager.findFragmentByTag(String.valueOf(ActMainFrag.OPCION_MENU_AJUSTES));
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Detaching and attaching in one transaction destroys and recreates the view,
                    // so onDestroyView and onCreateView run again and reset the visible flag,
                    // listeners and displayed values.
                    ft.detach(frag);
                    ft.attach(frag);
                    ft.commit();
                    mActivity.inicializarNavigationDrawer();
                }
            }
            else if (intRetCode == 1)
            {
                // Error codes map to messages: 1 shows errorCampoRequerido, 2
                // errorUsuarioNoValido, 9 errorUsuarioBloqueado, anything else errorSetPerfil. In
                // every error case the stored profile is left unchanged and pintarDatos is not
                // called.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                alertTitle.setText(R.string.error);
                TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                alertText.setText(R.string.errorCampoRequerido);
                Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                b.setText(R.string.button_ok);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            else if (intRetCode == 2)
            {
                // Same dialog construction as the other error branches; only the message resource
                // differs.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                alertTitle.setText(R.string.error);
                TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                alertText.setText(R.string.errorUsuarioNoValido);
                Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                b.setText(R.string.button_ok);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            else if (intRetCode == 9)
            {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                alertTitle.setText(R.string.error);
                TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                alertText.setText(R.string.errorUsuarioBloqueado);
                Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                b.setText(R.string.button_ok);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                alertTitle.setText(R.string.error);
                TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                alertText.setText(R.string.errorSetPerfil);
                Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                b.setText(R.string.button_ok);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };
	//endregion

	//region ** Get Textos Legales **
    CnnGetTextosLegales.OnGetTextosLegalesListener setOnGetTextosLegalesListener = new CnnGetTextosLegales.OnGetTextosLegalesListener() {
        @Override
        public void OnGetTextosLegales(int intRetCode, ItemTextoLegal itemTextoLegal) {
            // Hidden first for every code, before either the new screen or an error dialog
            // appears.
            mActivity.hideProgressDialog();

            Log.d("intRetCode","retcode: " + intRetCode);

            if (intRetCode == 0)
            {
                Log.d("setOnGetTextosLegalesLi","texto: " + itemTextoLegal.getPoliticaPrivacidad());
                // mTextoLegal, set by whichever button started the request, is passed together
                // with the whole itemTextoLegal returned by the server.
                FragTextosLegales fragTextosLegales = new FragTextosLegales(mTextoLegal, itemTextoLegal);

                mActivity.showNormalReplaceFragment(fragTextosLegales, null);
            }
            else if (intRetCode == 2)
            {
                // Error codes map to messages: 2 shows errorUsuarioNoValido, 9
                // errorUsuarioBloqueado, anything else errorGetTextosLegales.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                alertTitle.setText(R.string.error);
                TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                alertText.setText(R.string.errorUsuarioNoValido);
                Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                b.setText(R.string.button_ok);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            else if (intRetCode == 9)
            {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                alertTitle.setText(R.string.error);
                TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                alertText.setText(R.string.errorUsuarioBloqueado);
                Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                b.setText(R.string.button_ok);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
                alertTitle.setText(R.string.error);
                TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
                alertText.setText(R.string.errorGetTextosLegales);
                Button b = (Button) dialog.findViewById(R.id.dialogButtonOK);
                b.setText(R.string.button_ok);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };
	//endregion
    //endregion

    //region *Método para pintar los datos de Mi Perfil*
    private void pintarDatos(View view) {
        // Any exception, such as one from a null view when getView() is read after the view is
        // gone, is caught and printed; controls after the failing line keep their old content.
        try {
            SwitchButton switchNotificaciones = (SwitchButton) view.findViewById(R.id.Notificaciones);
            // Mirrors the stored flags into the switches; onCreateView calls this before the
            // listeners exist, and the save listener calls it after a successful commit.
            switchNotificaciones.setChecked(mAppAparcar.getPerfilNotificaciones());

            SwitchButton switchRecibirTicket = (SwitchButton) view.findViewById(R.id.RecibirTicket);
            switchRecibirTicket.setChecked(mAppAparcar.getPerfilRecibirTicket());

            // An empty stored language shows the name for "es" instead. The minutes line below
            // shows the stored number followed by the R.string.min text, e.g. 15 becomes "15 "
            // plus that text.
            if (!mAppAparcar.getPerfilIdioma().isEmpty())
                ((TextView) view.findViewById(R.id.Idioma)).setText(mAppAparcar.getLanguageName(mAppAparcar.getPerfilIdioma()));
            else
                ((TextView) view.findViewById(R.id.Idioma)).setText(mAppAparcar.getLanguageName("es"));

            ((TextView) view.findViewById(R.id.MinutosAvisoZonaAzul)).setText(String.valueOf(mAppAparcar.getPerfilMinutosAvisoZonaAzul()) + " " + getResources().getString(R.string.min));

            ((TextView) view.findViewById(R.id.VersionApp)).setText(mAppAparcar.getAppVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
}
