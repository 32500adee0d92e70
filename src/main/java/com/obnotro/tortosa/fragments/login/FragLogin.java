/*
 * Drives the sign-in screen and the chain of server requests that follows a successful login. A
 * tap on the login button sends the credentials. Each callback below, on result 0, stores what it
 * received and starts the next request, in this order: login, sender id, profile, vehicles,
 * parking, parameters, card state, promotions. The promotions callback then opens the start
 * screen. Every request after login reuses the token held in mstrTokenUsuario. A non-zero result
 * hides the progress dialog and shows an error dialog, and from the sender-id step onward it also
 * clears the stored preferences first.
 */
package com.obnotro.tortosa.fragments.login;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetComercioPromociones;
import com.obnotro.tortosa.connections.CnnGetComercioPromociones.OnGetComercioPromocionesListener;
import com.obnotro.tortosa.connections.CnnGetParametros;
import com.obnotro.tortosa.connections.CnnGetParametros.OnGetParametrosListener;
import com.obnotro.tortosa.connections.CnnGetPerfilUsuario;
import com.obnotro.tortosa.connections.CnnGetPerfilUsuario.OnGetPerfilUsuarioListener;
import com.obnotro.tortosa.connections.CnnGetQrs;
import com.obnotro.tortosa.connections.CnnGetQrs.OnGetQrsListener;
import com.obnotro.tortosa.connections.CnnGetTarjetaEstado;
import com.obnotro.tortosa.connections.CnnGetTarjetaEstado.OnGetTarjetaEstadoListener;
import com.obnotro.tortosa.connections.CnnGetVehiculos;
import com.obnotro.tortosa.connections.CnnGetVehiculos.OnGetVehiculosListener;
import com.obnotro.tortosa.connections.CnnGetZonaAzulEstacionamiento;
import com.obnotro.tortosa.connections.CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener;
import com.obnotro.tortosa.connections.CnnLogin;
import com.obnotro.tortosa.connections.CnnLogin.OnLoginListener;
import com.obnotro.tortosa.connections.CnnSetSenderId;
import com.obnotro.tortosa.connections.CnnSetSenderId.OnSetFirebaseSenderIdListener;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.recuperar_password.FragRecuperarPassword;
import com.obnotro.tortosa.fragments.registro.FragRegister;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.ComercioPromocion.ComercioPromocion;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocion;
import com.obnotro.tortosa.objects.Parametros.Parametros;
import com.obnotro.tortosa.objects.PerfilUsuario.ItemPerfilUsuario;
import com.obnotro.tortosa.objects.PerfilUsuario.PerfilUsuario;
import com.obnotro.tortosa.objects.Qr.ItemQr;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.obnotro.tortosa.service.ServiceEstacionamientoActivo;
import com.obnotro.tortosa.service.ServiceValidatedUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;

/**
 * Uses the framework Fragment. onCreate casts the host activity to ActMainFrag and the application
 * context to AppAparcar, so any other host or application class fails with a ClassCastException
 * before a view is built.
 */
public class FragLogin extends Fragment {
	/**
	 * Log tag used for the screen-name message written in onResume.
	 */
	private static final String TAG = "ANALYTICS";
	/**
	 * Chooses the branch in onCreateView. True inflates the login form. False returns no view and
	 * only refreshes the user name in the navigation drawer.
	 */
	private boolean mblnMostrarPantallaLogin = true;
	private int mintOpenLayout = 0;
	/**
	 * Set in onCreate, which the fragment lifecycle runs before onCreateView. Every callback of
	 * the login chain reaches the host activity through this field.
	 */
	private ActMainFrag mActivity;
	/**
	 * Application object cast in onCreate. It supplies the font, IMEI, sender id and analytics
	 * tracker, and it receives the stored session data.
	 */
	private AppAparcar mAppAparcar;
	private Fragment mfragment;
	private Date mdatFechaHoraEntrada;
	/**
	 * Root of the inflated login layout. It is also handed to the host activity as its active
	 * view.
	 */
	private View view;

	// Progess Notification
	private Notification foregroundNote;
	private NotificationManager mNotifyManager;
	private Notification.Builder mBuilder;
	private RemoteViews bigView;
	private int notificationID = 1;

	// Tracker Analytics
	private Tracker mTracker;

	// Login Views
	private EditText email, password;

	/**
	 * Session token from a successful login. Each later request in the chain sends it, and it is
	 * saved app-wide only once promotions have loaded. onCreateView resets it to empty.
	 */
	private String mstrTokenUsuario;

	private BroadcastReceiver receiver;

	/**
	 * Empty constructor, which the framework calls when it re-creates the fragment.
	 */
	public FragLogin() {

	}

	/**
	 * Suppresses the lint check that flags fragments with constructor arguments. When the system
	 * re-creates the fragment it uses the empty constructor, so the layout value stored here falls
	 * back to 0.
	 */
	@SuppressLint("ValidFragment")
	public FragLogin(int intLayout) {
		this.mintOpenLayout = intLayout;
	}

	/**
	 * Relies on mActivity and mAppAparcar set in onCreate, which always runs before this method in
	 * the fragment lifecycle. The notification manager is obtained through the host activity each
	 * time the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		// Progess Notification
		mNotifyManager = (NotificationManager) mActivity
				.getSystemService(Service.NOTIFICATION_SERVICE);

		// Clears any token left from an earlier attempt, so the chain only ever works with the
		// token of the newest login result.
		mstrTokenUsuario = "";

		// Inflate the layout for this fragment
		if (mblnMostrarPantallaLogin) {

			// attachToRoot is false because the fragment manager adds the returned view to parent
			// itself; attaching here as well would add it twice.
			view = inflater.inflate(R.layout.frag_login, parent, false);

			// Each of these host-activity helpers receives the login layout as its argument. They
			// run before the listeners are wired, against the freshly inflated view.
			mActivity.setActiveView(view);
			mActivity.lockUnlockNavigationDrawer(view);
			mActivity.hideShowNotificacionEstanciaIcon(view);
			mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);

			mActivity.hideSoftKeyboardOnTouch(view);

			// Applies the application's font file to the inflated layout, using the activity as
			// context.
			mAppAparcar.applyFont(getActivity(), view,
					mAppAparcar.getFontFile());

			// Obtenim les views del Login
			email = (EditText) view.findViewById(R.id.email);
			password = (EditText) view.findViewById(R.id.password);

			// The login button starts the whole chain: progress dialog, analytics event, keyboard
			// dismissal, then the login request.
			final Button btnLogin = (Button) view.findViewById(R.id.Login);
			btnLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Comprovem que tots els Camps estiguin plens
					if (!email.getText().toString().trim().isEmpty()
							&& !password.getText().toString().trim().isEmpty()) {
						// Mostrem el loading Progress Dialog
						mActivity.showProgressDialog(getResources().getString(
								R.string.autenticando));

						// Analytics
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Sesión").setAction("Login")
								.setLabel("btn Entrar (Login)").setValue(1)
								.build());

						// Ocultar teclado
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard through the window token of the view that
						// currently has focus in the activity.
						inputManager.hideSoftInputFromWindow(
								getActivity().getCurrentFocus()
										.getWindowToken(),
								0);

						// Llançar Login
						CnnLogin mCnnLogin = new CnnLogin(getActivity(),
								setOnLoginListener);
						// Sends the raw EditText contents, not the trimmed strings used in the
						// check above.
						mCnnLogin.login(email.getText().toString(), password
								.getText().toString());

					}

				}
			});

			final Button btnRegistre = (Button) view
					.findViewById(R.id.Register);
			// Opens the registration screen through the activity's two-argument replace call. The
			// recover-password link below uses the three-argument form with false.
			btnRegistre.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					mActivity.showNormalReplaceFragment(new FragRegister(),
							null);

				}
			});

			final TextView txtRecuperarPassword = (TextView) view
					.findViewById(R.id.RecuperarPassword);
			// Opens the password-recovery screen, passing false as the extra argument to the
			// activity's replace call.
			txtRecuperarPassword.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					mActivity.showNormalReplaceFragment(
							new FragRecuperarPassword(), null, false);

				}
			});

			return view;
		} else {
			// No login form in this branch: the drawer's user-name view is looked up on the
			// activity, not on a fragment layout.
			TextView drawerNombreUsuario = (TextView) mActivity
					.findViewById(R.id.drawer_nombre_usuario);
			// The null check covers an activity layout without that view. The text is then left
			// unchanged.
			if (drawerNombreUsuario != null) {
				// Joins first name and first surname with one space. Example: "Ana" and "Ruiz"
				// give "Ana Ruiz".
				drawerNombreUsuario.setText(mAppAparcar.getPerfilNombre() + " "
						+ mAppAparcar.getPerfilApellido1());
			}
			// Returning null gives the fragment no UI of its own.
			return null;
		}

	}

	/*------------------------------------------- MÉTODOS GENERALES ----------------------------------------------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Resolves the application, activity and tracker here, so onCreateView and every callback
		// below can use them without looking them up again.
		super.onCreate(savedInstanceState);

		// getApplicationContext must return the AppAparcar subclass, or this cast throws.
		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		mActivity = (ActMainFrag) getActivity();
		mfragment = this;
		// Tracker shared through the application, used for the screen view in onResume and for the
		// login button event.
		mTracker = mAppAparcar.getDefaultTracker();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Set screen name.
		Log.i(TAG, "Setting screen name: LOGIN FRAGMENT");
		// The tracker keeps this screen name, so the screen view sent next, and later hits from
		// the same tracker, carry "LOGIN".
		mTracker.setScreenName("LOGIN");

		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	private boolean estacionamientoServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ServiceEstacionamientoActivo.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/*********************************************************************************************/
	private boolean userServiceRunning() {
		// Looks up the activity manager through the application context.
		ActivityManager manager = (ActivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every running service the system reports. The match is on the
		// fully qualified class name of ServiceValidatedUser. On newer Android releases the list
		// holds only the app's own services, which still covers this check.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ServiceValidatedUser.class.getName().equals(
					service.service.getClassName())) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Starts ServiceValidatedUser only when it is not already running and the stored profile is
	 * not marked validated. In both other cases it only logs. It is called from the promotions
	 * callback, after the profile from this login has been saved.
	 */
	private void iniciarServeiUsuari() {
		if (userServiceRunning() == false) {
			Log.d("ActMainFrag", "User Service not running");
			// Compared with != true, so any value other than true starts the service.
			if (mAppAparcar.getPerfilValidado() != true) {
				Log.d("ActMainFrag", "perfil validado != true");
				Intent intent = new Intent(mAppAparcar,
						ServiceValidatedUser.class);

				// The service is started through the application context.
				mAppAparcar.getApplicationContext().startService(intent);
				Log.d("ActMainFrag", "Start service");
			} else {
				Log.d("ActMainFrag", "perfil validado == true");
			}

		} else {
			Log.d("ActMainFrag", "User Service Running");
		}
	}

	/*--------------------- CONNEXIÓ Login --------------------*/
	// ----------------------------LOGIN---------------------------------
	OnLoginListener setOnLoginListener = new OnLoginListener() {

		@Override
		public void OnLogin(int intResultadoOperacion, String strToken) {

			if (intResultadoOperacion == 0) {

				// Stored before registerFIREBASE because that call, and every request after it,
				// reads this field.
				mstrTokenUsuario = strToken;
				registerFIREBASE();

			} else if (intResultadoOperacion == 1) {
				// Code 1: the progress dialog is hidden before the error dialog appears over the
				// login form.
				mActivity.hideProgressDialog();

				// requestWindowFeature must come before any content is set, or the framework
				// throws. The dialog is shown, then given its content view. Only after
				// setContentView can findViewById locate alert_title, alert_text and
				// dialogButtonOK.
				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				// Touching outside does not close the dialog; only the OK button below dismisses
				// it.
				dialogError.setCanceledOnTouchOutside(false);

				// With FEATURE_NO_TITLE requested, the heading the user sees is the alert_title
				// text set further down.
				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				// The transparent window background lets the custom layout draw its own frame. The
				// MATCH_PARENT size makes the dialog window fill the screen.
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				// Message chosen by code 1: the loginError string.
				texto.setText(R.string.loginError);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			} else if (intResultadoOperacion == 2) {
				// Code 2 builds the same dialog, with the validateError text.
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.validateError);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			} else if (intResultadoOperacion == 9) {
				// Code 9 builds the same dialog, with the errorUsuarioBloqueado text.
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.errorUsuarioBloqueado);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			} else {
				// Every other code, negative or unknown values included, falls through to the
				// errorLogin text.
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.errorLogin);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			}

		}
	};

	/**
	 * Handles a sender-id result inline with the same three branches as setSenderIdListenerAction.
	 * Code 0 requests the profile. Code 9 and every other code clear preferences and show
	 * errorUsuarioBloqueado or GCMError. Here each error dialog is also sized to MATCH_PARENT.
	 */
	OnSetFirebaseSenderIdListener setOnSetSenderIdListener = new CnnSetSenderId.OnSetFirebaseSenderIdListener() {

		@Override
		public void OnSetFirebaseSenderId(int intResultadoOperacion) {

			if (intResultadoOperacion == 0) {

				// llançar getPerfilUsuario
				mActivity.showProgressDialog(getResources().getString(
						R.string.obteniendoDatos));
				CnnGetPerfilUsuario cnnGetPerfilUsuario = new CnnGetPerfilUsuario(
						getActivity(), setOnLoginGetPerfilUsuarioListener);
				// The profile reply goes to setOnLoginGetPerfilUsuarioListener, the same listener
				// the method-based handler uses.
				cnnGetPerfilUsuario.getPerfilUsuario(mstrTokenUsuario);

			} else if (intResultadoOperacion == 9) {
				// Preferences are cleared before the dialog, so data written to them earlier in
				// the session does not survive this failure.
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);

				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.errorUsuarioBloqueado);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			} else {
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);

				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.GCMError);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			}
		}
	};
	
	/**
	 * Sends the session token, device IMEI and Firebase sender id to the server. The reply reaches
	 * setSenderIdListenerAction through setOnSetFirebaseSenderIdListener. It reads
	 * mstrTokenUsuario, so it needs a successful login to have set the token first.
	 */
	public void registerFIREBASE(){
		CnnSetSenderId mCnnSetFirebaseSenderId = new CnnSetSenderId(mActivity, setOnSetFirebaseSenderIdListener);
		mCnnSetFirebaseSenderId.setSenderId(mstrTokenUsuario, mAppAparcar.getImei(), mAppAparcar.getFirebaseSenderId());
	}
	
	/**
	 * Branches on the sender-id result. Code 0 changes the progress text to obteniendoDatos and
	 * requests the profile. Code 9 and every other code clear preferences, hide the progress
	 * dialog and show errorUsuarioBloqueado or GCMError.
	 */
	public void setSenderIdListenerAction(int intResultadoOperacion){
		if(intResultadoOperacion == 0)
        {
			// llançar getPerfilUsuario
			mActivity.showProgressDialog(getResources().getString(
					R.string.obteniendoDatos));
			// The host activity field serves as the connection context here.
			CnnGetPerfilUsuario cnnGetPerfilUsuario = new CnnGetPerfilUsuario(
					mActivity, setOnLoginGetPerfilUsuarioListener);
			cnnGetPerfilUsuario.getPerfilUsuario(mstrTokenUsuario);
        }
        else if(intResultadoOperacion == 9) 
        {
        	// Clearing comes before hiding the progress dialog and building the error dialog, in
        	// that order.
        	mAppAparcar.clearAllPreferences();
    		mActivity.hideProgressDialog();
    		
        	final Dialog dialogError = new Dialog(getActivity());
    		dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		LayoutInflater inflaterError = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View vError = inflaterError.inflate(R.layout.custom_dialog_ok, null, false);

    		dialogError.setCanceledOnTouchOutside(false);

    		dialogError.setTitle(R.string.error);
    		dialogError.show();
    		dialogError.setContentView(vError);
    		// No setLayout call follows in this method's two dialogs, so their windows keep the
    		// default dialog size instead of filling the screen.
    		dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    		TextView mensaje = (TextView) dialogError.findViewById(R.id.alert_title);
    		mensaje.setText(R.string.error);
    		TextView texto = (TextView) dialogError.findViewById(R.id.alert_text);
    		texto.setText(R.string.errorUsuarioBloqueado);
    		
    		Button btnOk = (Button) dialogError.findViewById(R.id.dialogButtonOK);
    		btnOk.setText(R.string.button_ok);
    		btnOk.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialogError.dismiss();
    			}
    		});
        }
        else 
        {
        	// Any code other than 0 and 9 takes this branch, with the GCMError text.
        	mAppAparcar.clearAllPreferences();
    		mActivity.hideProgressDialog();
    		
        	final Dialog dialogError = new Dialog(getActivity());
    		dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		LayoutInflater inflaterError = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View vError = inflaterError.inflate(R.layout.custom_dialog_ok, null, false);

    		dialogError.setCanceledOnTouchOutside(false);

    		dialogError.setTitle(R.string.error);
    		dialogError.show();
    		dialogError.setContentView(vError);
    		dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    		TextView mensaje = (TextView) dialogError.findViewById(R.id.alert_title);
    		mensaje.setText(R.string.error);
    		TextView texto = (TextView) dialogError.findViewById(R.id.alert_text);
    		texto.setText(R.string.GCMError);
    		
    		Button btnOk = (Button) dialogError.findViewById(R.id.dialogButtonOK);
    		btnOk.setText(R.string.button_ok);
    		btnOk.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialogError.dismiss();
    			}
    		});
        }
	}

	// ----------------------------GET PERFIL USUARIO---------------------------------
	OnGetPerfilUsuarioListener setOnLoginGetPerfilUsuarioListener = new CnnGetPerfilUsuario.OnGetPerfilUsuarioListener() {

		@Override
		public void OnGetPerfilUsuario(int intResultadoOperacion,
				ItemPerfilUsuario itemPerfilUsuario) {

			if (intResultadoOperacion == 0) {

				// Storam les dades del perfil a les preferencies
				PerfilUsuario.guardarPerfilUsuario(mAppAparcar,
						itemPerfilUsuario);
				// The language is taken from the application's profile getter right after the save
				// above.
				mAppAparcar.setLanguage(getActivity(),
						mAppAparcar.getPerfilIdioma());

				// The drawer is initialised here, once the profile is stored, ahead of the
				// remaining requests.
				mActivity.inicializarNavigationDrawer();

				// llançar getVehiculos
				CnnGetVehiculos mCnnGetVehiculos = new CnnGetVehiculos(
						getActivity(), setOnGetVehiculosListener);
				// Vehicles are requested with the same token. Their reply goes to
				// setOnGetVehiculosListener.
				mCnnGetVehiculos.getVehiculos(mstrTokenUsuario);

			} else if (intResultadoOperacion == 9) {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.errorUsuarioBloqueado);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			} else {

				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.LoginGetPerfilUsuarioError);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			}
		}
	};

	// ----------------------------GET VEHICULOS---------------------------------
	OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {

		@Override
		public void OnGetVehiculos(int intResultadoOperacion,
				ArrayList<ItemVehiculo> arrayListVehiculo) {

			if (intResultadoOperacion == 0) {

				// On code 0 the list is read directly, so the connection has to deliver a non-null
				// list. An empty list logs nothing.
				for (int i = 0; i < arrayListVehiculo.size(); i++) {
					Log.d("OnLoginGetVehiculos", "id: "
							+ arrayListVehiculo.get(i).getId());
					Log.d("OnLoginGetVehiculos", "descripcion: "
							+ arrayListVehiculo.get(i).getDescripcion());
					Log.d("OnLoginGetVehiculos", "matricula: "
							+ arrayListVehiculo.get(i).getMatricula());
					Log.d("OnLoginGetVehiculos", "defecto: "
							+ arrayListVehiculo.get(i).getDefecto());
				}

				// Borrar y insertar todos los datos de vehiculos
				DAO dbDAO = new DAO(getActivity());
				// The database opens and closes within this callback. deleteVehiculos runs before
				// setVehiculos, so the new list is written after the old rows are removed.
				dbDAO.openDB();
				dbDAO.Vehiculos().deleteVehiculos();
				dbDAO.Vehiculos().setVehiculos(arrayListVehiculo);
				dbDAO.closeDB();

				// llançar getZonaAzulEstacionamiento
				CnnGetZonaAzulEstacionamiento mCnnGetZonaAzulEstacionamiento = new CnnGetZonaAzulEstacionamiento(
						getActivity(), setOnGetZonaAzulEstacionamientoListener);
				// The parking request sends the device IMEI along with the token. The reply goes
				// to setOnGetZonaAzulEstacionamientoListener.
				mCnnGetZonaAzulEstacionamiento.getZonaAzulEstacionamiento(
						mstrTokenUsuario, mAppAparcar.getImei());

			} else if (intResultadoOperacion == 9) {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.errorUsuarioBloqueado);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			} else {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.LoginGetPerfilUsuarioError);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			}
		}
	};

	/**
	 * Handles a QR list. Codes 0 and 8 are treated alike: both replace the stored QR entries and
	 * go on to the parking request. Code 9 and every other code clear preferences and show an
	 * error.
	 */
	OnGetQrsListener setOnGetQrsListener = new CnnGetQrs.OnGetQrsListener() {

		@Override
		public void OnGetQrs(int intResultadoOperacion,
				ArrayList<ItemQr> arrayListQr) {

			if (intResultadoOperacion == 0
					|| intResultadoOperacion == 8) {

				// Borrar y insertar todos los QR
				DAO dbDAO = new DAO(getActivity());
				dbDAO.openDB();
				// deleteQrs runs first, so on an empty list the table ends with no rows from this
				// list.
				dbDAO.Qr().deleteQrs();

				// The size check skips the loop for an empty list; the loop bounds alone would
				// skip it too.
				if (arrayListQr.size() > 0) {
					for (int i = 0; i < arrayListQr.size(); i++) {
						Log.d("SQLITE",
								"QR: " + arrayListQr.get(i).getQrId() + "");
						// Each QR is written one at a time while the same DAO connection stays
						// open.
						dbDAO.Qr().setQr(arrayListQr.get(i));
					}
				}
				dbDAO.closeDB();

				// llançar getZonaAzulEstacionamiento
				CnnGetZonaAzulEstacionamiento mCnnGetZonaAzulEstacionamiento = new CnnGetZonaAzulEstacionamiento(
						getActivity(), setOnGetZonaAzulEstacionamientoListener);
				mCnnGetZonaAzulEstacionamiento.getZonaAzulEstacionamiento(
						mstrTokenUsuario, mAppAparcar.getImei());

			} else if (intResultadoOperacion == 9) {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.errorUsuarioBloqueado);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			} else {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.LoginGetPerfilUsuarioError);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			}
		}
	};

	// ----------------------------GET ZONA AZUL ESTACIONAMIENTO---------------------------------
	OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener = new CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener() {

		@Override
		public void OnGetZonaAzulEstacionamiento(int intResultadoOperacion,
												 ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento) {

			if (intResultadoOperacion == 0) {

				// A null item on code 0 skips the database write and the notification, but the
				// chain still moves on to the parameters request.
				if (itemZonaAzulEstacionamiento != null) {

				// Ficam el estacionament a la BBDD
				DAO dbDAO = new DAO(getActivity());
				dbDAO.openDB();
				// Stores the parking item within a single open and close of the DAO.
				dbDAO.ZonaAzulEstacionamiento().setEstacionamiento(
						itemZonaAzulEstacionamiento);
				dbDAO.closeDB();

				// Notification tray
				mActivity.getNotificacion().startNotification(
						getActivity().getBaseContext(), mAppAparcar,
						itemZonaAzulEstacionamiento, ((ActMainFrag)getActivity()));

				}

				// Cridar al Get Parametros
				CnnGetParametros mCnnGetParametros = new CnnGetParametros(
						getActivity(), setOnGetParametrosListener);
				// The parameters reply goes to setOnGetParametrosListener.
				mCnnGetParametros.getParametros(mstrTokenUsuario);

			} else if (intResultadoOperacion == 9) {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.errorUsuarioBloqueado);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			} else {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflaterError = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
						null, false);


				dialogError.setCanceledOnTouchOutside(false);

				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(vError);
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow()
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

				TextView mensaje = (TextView) dialogError
						.findViewById(R.id.alert_title);
				mensaje.setText(R.string.error);
				TextView texto = (TextView) dialogError
						.findViewById(R.id.alert_text);
				texto.setText(R.string.LoginGetPerfilUsuarioError);

				Button btnOk = (Button) dialogError
						.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});

			}
		}
	};

	// ----------------------------GET PARAMETROS---------------------------------
	OnGetParametrosListener setOnGetParametrosListener = new CnnGetParametros.OnGetParametrosListener() {

		@Override
		public void OnGetParametros(int intResultadoOperacion,
				ArrayList<Object> arrayListParametros) {

			if (intResultadoOperacion == 0) {

				// Storam els parametres a les preferencies
				Parametros.guardarParametros(mAppAparcar, arrayListParametros);

				// Cridar al Get Tarjeta Activa
				CnnGetTarjetaEstado mCnnGetTarjetaActiva = new CnnGetTarjetaEstado(
						getActivity(), setOnGetTarjetaActivaListener);
				mCnnGetTarjetaActiva.getTarjetaEstado(mstrTokenUsuario);

			} else {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				if (intResultadoOperacion == 2) {

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterError = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
							null, false);


					dialogError.setCanceledOnTouchOutside(false);

					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(vError);
					dialogError.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					TextView mensaje = (TextView) dialogError
							.findViewById(R.id.alert_title);
					mensaje.setText(R.string.error);
					TextView texto = (TextView) dialogError
							.findViewById(R.id.alert_text);
					texto.setText(R.string.errorUsuarioNoValido);

					Button btnOk = (Button) dialogError
							.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogError.dismiss();
						}
					});

				}

				else if (intResultadoOperacion == 9) {

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterError = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
							null, false);


					dialogError.setCanceledOnTouchOutside(false);

					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(vError);
					dialogError.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					TextView mensaje = (TextView) dialogError
							.findViewById(R.id.alert_title);
					mensaje.setText(R.string.error);
					TextView texto = (TextView) dialogError
							.findViewById(R.id.alert_text);
					texto.setText(R.string.errorUsuarioBloqueado);

					Button btnOk = (Button) dialogError
							.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogError.dismiss();
						}
					});

				}

				else {

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterError = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
							null, false);


					dialogError.setCanceledOnTouchOutside(false);

					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(vError);
					dialogError.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					TextView mensaje = (TextView) dialogError
							.findViewById(R.id.alert_title);
					mensaje.setText(R.string.error);
					TextView texto = (TextView) dialogError
							.findViewById(R.id.alert_text);
					// Fallback message for any failure code other than 2 and 9.
					texto.setText(R.string.errorGetParams);

					Button btnOk = (Button) dialogError
							.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogError.dismiss();
						}
					});

				}

			}
		}
	};

	// ----------------------------GET TARJETA ACTIVA---------------------------------
	OnGetTarjetaEstadoListener setOnGetTarjetaActivaListener = new CnnGetTarjetaEstado.OnGetTarjetaEstadoListener() {

		@Override
		public void OnGetTarjetaEstado(int intResultadoOperacion,
				int intEstadoTarjeta, String strTextoTarjeta) {

			if (intResultadoOperacion == 0) {

				// Starts false, so only the branch below can make it true.
				boolean blnEstadoTarjeta = false;

				// Estado 2: tarjeta activa
				if (intEstadoTarjeta == 2) {
					blnEstadoTarjeta = true;
				} else {
					blnEstadoTarjeta = false;
				}

				// Estado de la tarjeta
				mAppAparcar.setEstadoTarjeta(blnEstadoTarjeta);

				// Cridar al Get Comercios Promociones
				CnnGetComercioPromociones mCnnGetComercioPromociones = new CnnGetComercioPromociones(
						getActivity(), setOnGetComercioPromocionesListener);
				// The promotions reply goes to setOnGetComercioPromocionesListener, the last step
				// of the chain.
				mCnnGetComercioPromociones
						.getComercioPromociones(mstrTokenUsuario);

			} else {
				// Buidem preferencies
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				if (intResultadoOperacion == 2) {

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterError = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
							null, false);


					dialogError.setCanceledOnTouchOutside(false);

					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(vError);
					dialogError.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					TextView mensaje = (TextView) dialogError
							.findViewById(R.id.alert_title);
					mensaje.setText(R.string.error);
					TextView texto = (TextView) dialogError
							.findViewById(R.id.alert_text);
					texto.setText(R.string.errorUsuarioNoValido);

					Button btnOk = (Button) dialogError
							.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogError.dismiss();
						}
					});

				}

				else if (intResultadoOperacion == 9) {

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterError = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
							null, false);


					dialogError.setCanceledOnTouchOutside(false);

					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(vError);
					dialogError.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					TextView mensaje = (TextView) dialogError
							.findViewById(R.id.alert_title);
					mensaje.setText(R.string.error);
					TextView texto = (TextView) dialogError
							.findViewById(R.id.alert_text);
					texto.setText(R.string.errorUsuarioBloqueado);

					Button btnOk = (Button) dialogError
							.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogError.dismiss();
						}
					});

				}

				else {

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterError = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
							null, false);


					dialogError.setCanceledOnTouchOutside(false);

					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(vError);
					dialogError.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					TextView mensaje = (TextView) dialogError
							.findViewById(R.id.alert_title);
					mensaje.setText(R.string.error);
					TextView texto = (TextView) dialogError
							.findViewById(R.id.alert_text);
					// Fallback message for any card-state failure code other than 2 and 9.
					texto.setText(R.string.errorGetTarjetaEstado);

					Button btnOk = (Button) dialogError
							.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogError.dismiss();
						}
					});

				}

			}
		}
	};

	/*--------------------------------------------------------------------------------------------*/
	// ----------------------------GET COMERCIO PROMOCIONES---------------------------------
	OnGetComercioPromocionesListener setOnGetComercioPromocionesListener = new CnnGetComercioPromociones.OnGetComercioPromocionesListener() {

		@Override
		public void OnGetComercioPromociones(int intResultadoOperacion,
				final ArrayList<ItemComercioPromocion> arrayListItemComercioPromocion) {
			// The try covers every branch. An exception anywhere hides the progress dialog and
			// prints the stack trace, shows no dialog and leaves preferences as they are.
			try {
				if (intResultadoOperacion == 0) {

					// Storam les promocions als SharedPreferences
					ComercioPromocion.guardarPromociones(getActivity(),
							arrayListItemComercioPromocion);

					// The progress dialog is hidden before the session is committed and the screen
					// changes.
					mActivity.hideProgressDialog();
					// Storam el tokenusuario a la preferencia general
					mAppAparcar.setLoginTokenUsuario(mstrTokenUsuario);

					// Setejam les preferencies de login completat amb
					// Usuario/Password
					mAppAparcar.setLoginPreferences();

					// The drawer name is set after the profile saved earlier in the chain.
					mActivity.setNombreUsuarioNavigationDrawer();
					// The service check runs before the fragment is replaced, while the profile's
					// validated flag reflects this login.
					iniciarServeiUsuari();

					// Replaces the login screen with FragInicio opened on OPEN_LAYOUT_INICIO, with
					// true as the activity's second argument.
					mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);

				} else if (intResultadoOperacion == 9) {
					// Buidem preferencies
					mAppAparcar.clearAllPreferences();
					mActivity.hideProgressDialog();

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterError = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
							null, false);


					dialogError.setCanceledOnTouchOutside(false);

					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(vError);
					dialogError.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					TextView mensaje = (TextView) dialogError
							.findViewById(R.id.alert_title);
					mensaje.setText(R.string.error);
					TextView texto = (TextView) dialogError
							.findViewById(R.id.alert_text);
					texto.setText(R.string.errorUsuarioBloqueado);

					Button btnOk = (Button) dialogError
							.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogError.dismiss();
						}
					});

				} else {
					// Buidem preferencies
					mAppAparcar.clearAllPreferences();
					mActivity.hideProgressDialog();

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterError = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vError = inflaterError.inflate(R.layout.custom_dialog_ok,
							null, false);


					dialogError.setCanceledOnTouchOutside(false);

					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(vError);
					dialogError.getWindow().setBackgroundDrawable(
							new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					TextView mensaje = (TextView) dialogError
							.findViewById(R.id.alert_title);
					mensaje.setText(R.string.error);
					TextView texto = (TextView) dialogError
							.findViewById(R.id.alert_text);
					// Any code other than 0 and 9 shows the LoginGetPerfilUsuarioError text here
					// as well.
					texto.setText(R.string.LoginGetPerfilUsuarioError);

					Button btnOk = (Button) dialogError
							.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogError.dismiss();
						}
					});

				}
			} catch (Exception e) {

				mActivity.hideProgressDialog();
				e.printStackTrace();
			}
		}
	};

	/**
	 * The listener registerFIREBASE passes to CnnSetSenderId. It forwards the result code
	 * unchanged to setSenderIdListenerAction, which holds all the branching.
	 */
	OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener = new CnnSetSenderId.OnSetFirebaseSenderIdListener()
	{	
		@Override
		public void OnSetFirebaseSenderId(int intResultadoOperacion)
		{
			setSenderIdListenerAction(intResultadoOperacion);
		}
	};
	
}
