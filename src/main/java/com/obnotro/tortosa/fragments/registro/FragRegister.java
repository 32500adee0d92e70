/*
 * Runs the sign-up screen: it checks name, email, plate and password locally, sends the new
 * profile to the server, and on success chains a login and a series of server reads that fill
 * local storage before opening the home screen. Each request is started from the previous
 * listener's code 0 branch, so the order is fixed: create profile, login, register the push sender
 * id, then read the profile, vehicles, active blue-zone parking, parameters, card state and
 * promotions. The token from login is kept in mstrTokenUsuario and passed to every later request,
 * and the name, email and password typed at click time are kept for the login call and the welcome
 * popup. A non-zero code stops the chain, hides the progress dialog and shows an OK-only dialog;
 * from the sender-id step onward it also clears all stored preferences. A separate button fetches
 * the legal texts and shows them in a full-screen popup.
 */
package com.obnotro.tortosa.fragments.registro;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetComercioPromociones;
import com.obnotro.tortosa.connections.CnnGetParametros;
import com.obnotro.tortosa.connections.CnnGetPerfilUsuario;
import com.obnotro.tortosa.connections.CnnGetQrs;
import com.obnotro.tortosa.connections.CnnGetTarjetaEstado;
import com.obnotro.tortosa.connections.CnnGetTextosLegales;
import com.obnotro.tortosa.connections.CnnGetVehiculos;
import com.obnotro.tortosa.connections.CnnGetZonaAzulEstacionamiento;
import com.obnotro.tortosa.connections.CnnLogin;
import com.obnotro.tortosa.connections.CnnSetPerfilUsuarioLogin;
import com.obnotro.tortosa.connections.CnnSetSenderId;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.ComercioPromocion.ComercioPromocion;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocion;
import com.obnotro.tortosa.objects.Parametros.Parametros;
import com.obnotro.tortosa.objects.PerfilUsuario.ItemPerfilUsuario;
import com.obnotro.tortosa.objects.PerfilUsuario.PerfilUsuario;
import com.obnotro.tortosa.objects.Qr.ItemQr;
import com.obnotro.tortosa.objects.TextoLegal.ItemTextoLegal;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.obnotro.tortosa.service.ServiceEstacionamientoActivo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Lifecycle order matters here: onCreate captures the application, activity and tracker before
 * onCreateView runs, so the view setup and every click handler can use mActivity and mTracker, and
 * onResume then reports the screen view each time the fragment comes back to the foreground.
 */
public class FragRegister extends Fragment	{
	/**
	 * Log tag used only for the screen-name message written in onResume; the network listeners log
	 * under their own literal tags.
	 */
	private static final String TAG = "ANALYTICS";

	/**
	 * Input fields bound in onCreateView and read again on every press of the register button, so
	 * their content at click time is what gets validated and sent.
	 */
	private EditText nombre;
	private EditText email;
	private EditText password;
	private EditText matricula;

	/**
	 * Application object that holds preferences, profile data and helpers; it is assigned in
	 * onCreate and again in onCreateView, both times from getActivity().getApplicationContext().
	 */
	private AppAparcar mAppAparcar;
	/**
	 * Host activity captured once in onCreate. The listeners that run after this fragment has been
	 * popped use this reference for dialogs, progress and navigation instead of calling
	 * getActivity().
	 */
	private ActMainFrag mActivity;
	private Fragment mfragment;

	/**
	 * Analytics tracker obtained in onCreate; it must be set before onResume and before the
	 * register click, since both send hits through it.
	 */
	private Tracker mTracker;

	/**
	 * Result codes returned by the validar methods and switched on in mostrarAlerta. They are
	 * final fields with literal values, which makes them compile-time constants and lets them
	 * appear as case labels; making any of them non-constant would break the switch. Zero means
	 * every checked field passed.
	 */
	private final int ERROR_VALIDACION_OK		 					= 0;
	private final int ERROR_VALIDACION_NOMBRE_REQUERIDO 			= 1;
	private final int ERROR_VALIDACION_APELLIDO1_REQUERIDO			= 2;
	private final int ERROR_VALIDACION_EMAIL_REQUERIDO 				= 3;
	private final int ERROR_VALIDACION_PASSWORD_REQUERIDO 			= 4;
	private final int ERROR_VALIDACION_EMAIL_NO_VALIDO 				= 5;
	private final int ERROR_VALIDACION_PASSWORD_NO_COINCIDE			= 6;
	private final int ERROR_VALIDACION_MATRICULA_REQUERIDA			= 7;

	/**
	 * Returned when a validator throws, for example on a null string; mostrarAlerta has no case
	 * for it, so it falls into the default branch and shows the generic error text.
	 */
	private final int ERROR_VALIDACION_OTROS_ERRORES 				= 999;

	/**
	 * Kept as a field because the privacy checkbox listener enables, disables and restyles it
	 * after onCreateView has returned.
	 */
	private Button buttonNext;
	/**
	 * Snapshots taken on the register click. The callback chain runs later and reads these instead
	 * of the EditTexts: email and password feed the login request, and name and email are written
	 * into the welcome popup.
	 */
	private String mstrNombre		= "";
	private String mstrEmail		= "";
	private String mstrPassword 	= "";
	/**
	 * Session token set in OnLogin and passed to every later request; it is stored in the
	 * application through setLoginTokenUsuario only at the end of the chain, after promotions have
	 * loaded.
	 */
	private String mstrTokenUsuario = "";


	/**
	 * Checks the four register fields in a fixed order, name, email, plate, password, and stops at
	 * the first failure, so one error is reported per press. For example, an empty name together
	 * with a malformed email returns the name code 1 and the email is never examined.
	 */
	private int validarCampos(String strNombre, String strEmail, String strMatricula, String strPassword)	{
		int ret  = ERROR_VALIDACION_OK;

		try	{
			// Each later check runs only while ret is still OK, which is how the first failing
			// field decides the result.
			ret = validarNombre(strNombre);

			if (ret == ERROR_VALIDACION_OK)
				ret = validarEmail(strEmail);

			if (ret == ERROR_VALIDACION_OK)
				ret = validarMatricula(strMatricula);

			if (ret == ERROR_VALIDACION_OK)
				ret = validarPassword(strPassword);
		}
		catch (Exception e) {
			// Anything thrown here is printed and mapped to the catch-all code, so the caller
			// still receives a number it can pass to mostrarAlerta.
			e.printStackTrace();
			ret = ERROR_VALIDACION_OTROS_ERRORES;
		}
		finally {
			// Returning from finally means the method always yields a code: whatever ret holds
			// when the try or catch block ends is returned, and any throwable still in flight is
			// discarded instead of reaching the click handler.
			return ret;
		}
	}

	/**
	 * Two-field variant that checks only name and plate, in that order, with the same
	 * first-failure rule and the same mapping of exceptions to 999.
	 */
	private int validarCampos(String strNombre, String strMatricula)	{
		int ret  = ERROR_VALIDACION_OK;

		try	{
			ret = validarNombre(strNombre);

			if (ret == ERROR_VALIDACION_OK)
				ret = validarMatricula(strMatricula);
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = ERROR_VALIDACION_OTROS_ERRORES;
		}
		finally {
			return ret;
		}
	}

	/**
	 * Returns the name-required code when the name is empty or whitespace only; a null name throws
	 * inside the try and comes back as 999 through the catch.
	 */
	private int validarNombre(String strNombre)	{
		int ret  = ERROR_VALIDACION_OK;

		try	{
			// trim() makes input such as three spaces count as empty, so it returns 1 instead of
			// passing.
			if (strNombre.trim().equals(""))
				ret = ERROR_VALIDACION_NOMBRE_REQUERIDO;
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = ERROR_VALIDACION_OTROS_ERRORES;
		}
		finally {
			return ret;
		}
	}

	/**
	 * Same rule as validarNombre applied to the plate: empty or blank gives 7, null gives 999. The
	 * AllCaps filter set in onCreateView has already upper-cased what was typed, and no format is
	 * checked here.
	 */
	private int validarMatricula(String strMatricula)	{
		int ret  = ERROR_VALIDACION_OK;

		try	{
			if (strMatricula.trim().equals(""))
				ret = ERROR_VALIDACION_MATRICULA_REQUERIDA;
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = ERROR_VALIDACION_OTROS_ERRORES;
		}
		finally {
			return ret;
		}
	}

	/**
	 * Two-stage email check: blank input gives 3, otherwise the untrimmed text must fully match
	 * the platform's Patterns.EMAIL_ADDRESS or the result is 5.
	 */
	private int validarEmail(String strEmail)	{
		int ret  = ERROR_VALIDACION_OK;

		try	{
			if (strEmail.trim().equals(""))
				ret = ERROR_VALIDACION_EMAIL_REQUERIDO;
			else
			if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches())
				ret = ERROR_VALIDACION_EMAIL_NO_VALIDO;
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = ERROR_VALIDACION_OTROS_ERRORES;
		}
		finally {
			return ret;
		}
	}

	/**
	 * Checks only that a password was entered: blank gives 4 and null gives 999. No length or
	 * content rule is applied, and the value sent is the untrimmed text.
	 */
	private int validarPassword(String strPassword)	{
		int ret  = ERROR_VALIDACION_OK;

		try	{
			if (strPassword.trim().equals(""))
				ret = ERROR_VALIDACION_PASSWORD_REQUERIDO;
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = ERROR_VALIDACION_OTROS_ERRORES;
		}
		finally {
			return ret;
		}
	}

	/**
	 * Shows one OK-only dialog for a validation code, picking the message by code; every case
	 * builds the same custom_dialog_ok layout and differs in the text and, for the name case, the
	 * window height. OK (0) shows nothing, and any code without its own case, including 999, uses
	 * the default branch.
	 */
	private void mostrarAlerta(int error)	{
		switch(error) {
			case ERROR_VALIDACION_OK:
				break;
			case ERROR_VALIDACION_NOMBRE_REQUERIDO:
				// The dialog needs an activity context for its window; getActivity() is valid here
				// because this method is reached from the register button while the form is on
				// screen.
				Dialog dialogNombre = new Dialog(getActivity());
				// The title feature is removed before any content is added, which
				// requestWindowFeature requires; calling it after setContentView throws.
				dialogNombre.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterNombre = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent, so layout params on the root of custom_dialog_ok
				// are not applied; the window size is set explicitly a few steps below instead.
				View dialogLayoutNombre = clsLayoutInflaterNombre.inflate(R.layout.custom_dialog_ok, null, false);

				// Touches outside the window do not close it, so the OK button is the normal way
				// out; back can still cancel it, since setCancelable is left unchanged.
				dialogNombre.setCanceledOnTouchOutside(false);
				dialogNombre.setTitle(R.string.error);
				// show() runs before setContentView, and the text views and button are looked up
				// only afterwards, because Dialog.findViewById searches the content view and
				// returns null before it is set.
				dialogNombre.show();
				dialogNombre.setContentView(dialogLayoutNombre);

				// A transparent window background lets only the layout's own background show,
				// without the default dialog frame around it.
				dialogNombre.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				// This name-required dialog fills the full screen height, while the other
				// validation dialogs in this switch use WRAP_CONTENT height; width is full in
				// every case.
				dialogNombre.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogNombre.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogNombre.findViewById(R.id.alert_text)).setText(R.string.elNombreEsObligatorio);
				// The button label is set in code to button_ok; its listener only dismisses the
				// dialog, leaving the form as typed so the user can correct the field.
				Button dialogButton = (Button) dialogNombre.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogNombre.dismiss();
					}
				});
				break;
			case ERROR_VALIDACION_APELLIDO1_REQUERIDO:
				Dialog dialogApellido1 = new Dialog(getActivity());
				dialogApellido1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterAp1 = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutAp1 = clsLayoutInflaterAp1.inflate(R.layout.custom_dialog_ok, null, false);

				dialogApellido1.setCanceledOnTouchOutside(false);
				dialogApellido1.setTitle(R.string.error);
				dialogApellido1.show();
				dialogApellido1.setContentView(dialogLayoutAp1);

				dialogApellido1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogApellido1.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogApellido1.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogApellido1.findViewById(R.id.alert_text)).setText(R.string.elPrimerApellidoEsObligatorio);
				Button dialogButtonAp1 = (Button) dialogApellido1.findViewById(R.id.dialogButtonOK);
				dialogButtonAp1.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButtonAp1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogApellido1.dismiss();
					}
				});
				break;
			// Shown for a blank email (code 3); same construction as the name dialog but with
			// wrap-content height.
			case ERROR_VALIDACION_EMAIL_REQUERIDO:
				Dialog dialogEmail = new Dialog(getActivity());
				dialogEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterEmail = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutEmail = clsLayoutInflaterEmail.inflate(R.layout.custom_dialog_ok, null, false);

				dialogEmail.setCanceledOnTouchOutside(false);
				dialogEmail.setTitle(R.string.error);
				dialogEmail.show();
				dialogEmail.setContentView(dialogLayoutEmail);

				dialogEmail.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogEmail.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogEmail.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogEmail.findViewById(R.id.alert_text)).setText(R.string.elEmailEsObligatorio);
				Button dialogButtonEmail = (Button) dialogEmail.findViewById(R.id.dialogButtonOK);
				dialogButtonEmail.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButtonEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogEmail.dismiss();
					}
				});
				break;
			// Password-required dialog (code 4), reached only when name, email and plate have
			// already passed, since the password is checked last.
			case ERROR_VALIDACION_PASSWORD_REQUERIDO:
				Dialog dialogPassword = new Dialog(getActivity());
				dialogPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterPassword = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutPassword = clsLayoutInflaterPassword.inflate(R.layout.custom_dialog_ok, null, false);

				dialogPassword.setCanceledOnTouchOutside(false);
				dialogPassword.setTitle(R.string.error);
				dialogPassword.show();
				dialogPassword.setContentView(dialogLayoutPassword);

				dialogPassword.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogPassword.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogPassword.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogPassword.findViewById(R.id.alert_text)).setText(R.string.elPasswordEsObligatorio);
				Button dialogButtonPassword = (Button) dialogPassword.findViewById(R.id.dialogButtonOK);
				dialogButtonPassword.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButtonPassword.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogPassword.dismiss();
					}
				});
				break;
			// Shown when the email is non-blank but fails the address pattern (code 5), which
			// includes input with leading or trailing spaces.
			case ERROR_VALIDACION_EMAIL_NO_VALIDO:
				Dialog dialogEmailNoValido = new Dialog(getActivity());
				dialogEmailNoValido.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterEmailNoValido = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutEmailNoValido = clsLayoutInflaterEmailNoValido.inflate(R.layout.custom_dialog_ok, null, false);

				dialogEmailNoValido.setCanceledOnTouchOutside(false);
				dialogEmailNoValido.setTitle(R.string.error);
				dialogEmailNoValido.show();
				dialogEmailNoValido.setContentView(dialogLayoutEmailNoValido);

				dialogEmailNoValido.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogEmailNoValido.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogEmailNoValido.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogEmailNoValido.findViewById(R.id.alert_text)).setText(R.string.elEmailNoEsValido);
				Button dialogButtonEmailNoValido = (Button) dialogEmailNoValido.findViewById(R.id.dialogButtonOK);
				dialogButtonEmailNoValido.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButtonEmailNoValido.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogEmailNoValido.dismiss();
					}
				});
				break;
			case ERROR_VALIDACION_PASSWORD_NO_COINCIDE:
				Dialog dialogPasswordNoCoincide = new Dialog(getActivity());
				dialogPasswordNoCoincide.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterPasswordNoCoincide = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutPasswordNoCoincide = clsLayoutInflaterPasswordNoCoincide.inflate(R.layout.custom_dialog_ok, null, false);

				dialogPasswordNoCoincide.setCanceledOnTouchOutside(false);
				dialogPasswordNoCoincide.setTitle(R.string.error);
				dialogPasswordNoCoincide.show();
				dialogPasswordNoCoincide.setContentView(dialogLayoutPasswordNoCoincide);

				dialogPasswordNoCoincide.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogPasswordNoCoincide.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set informacion alerta
				((TextView) dialogPasswordNoCoincide.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogPasswordNoCoincide.findViewById(R.id.alert_text)).setText(R.string.elPasswordNoCoincide);
				Button dialogButtonPasswordNoCoincide = (Button) dialogPasswordNoCoincide.findViewById(R.id.dialogButtonOK);
				dialogButtonPasswordNoCoincide.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButtonPasswordNoCoincide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogPasswordNoCoincide.dismiss();
					}
				});
				break;
			// Plate-required dialog (code 7), reached when the plate is blank after name and email
			// have passed.
			case ERROR_VALIDACION_MATRICULA_REQUERIDA:
				Dialog dialogMatriculaRequerida = new Dialog(getActivity());
				dialogMatriculaRequerida.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterMatriculaRequerida = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutMatriculaRequerida = clsLayoutInflaterMatriculaRequerida.inflate(R.layout.custom_dialog_ok, null, false);

				dialogMatriculaRequerida.setCanceledOnTouchOutside(false);
				dialogMatriculaRequerida.setTitle(R.string.error);
				dialogMatriculaRequerida.show();
				dialogMatriculaRequerida.setContentView(dialogLayoutMatriculaRequerida);

				dialogMatriculaRequerida.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogMatriculaRequerida.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set informacion alerta
				((TextView) dialogMatriculaRequerida.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogMatriculaRequerida.findViewById(R.id.alert_text)).setText(R.string.laMatriculaEsObligatoria);
				Button dialogButtonMatriculaRequerida= (Button) dialogMatriculaRequerida.findViewById(R.id.dialogButtonOK);
				dialogButtonMatriculaRequerida.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButtonMatriculaRequerida.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogMatriculaRequerida.dismiss();
					}
				});
				break;
			// Catch-all branch: it receives 999 from a validator that threw, plus any code without
			// its own case, and shows the generic error string as both title and message.
			default:
				Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterError = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutError= clsLayoutInflaterError.inflate(R.layout.custom_dialog_ok, null, false);

				dialogError.setCanceledOnTouchOutside(false);
				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(dialogLayoutError);

				dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set informacion alerta
				((TextView) dialogError.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogError.findViewById(R.id.alert_text)).setText(R.string.error);
				Button dialogButtonError= (Button) dialogError.findViewById(R.id.dialogButtonOK);
				dialogButtonError.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButtonError.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});
				break;
		}
	}

	/**
	 * Builds the form, wires its buttons and resets the four fields to empty each time the view is
	 * created. The activity helpers called first register this view as the activity's active view,
	 * which getActiveView() later hands to the popups as their anchor while this form is showing,
	 * and apply drawer lock, notification icons, keyboard hiding and the app font to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.frag_register, container, false);

		((ActMainFrag)getActivity()).setActiveView(view);
		((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(view);
		((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(view);
		((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);
		((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(view);

		((AppAparcar) getActivity().getApplication()).applyFont(getActivity(), view,
				((AppAparcar) getActivity().getApplication()).getFontFile());

		// Obtenemos la referencia a la clase application para compartir datos
		// y preferencias
		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		// mActivity is non-null here because onCreate, which assigns it, always runs before
		// onCreateView.
		mAppAparcar.defaultLanguage(mActivity);

		// Obtenemos la referencia al objeto nativo EditText
		nombre = (EditText)view.findViewById(R.id.MiPerfilNombre);
		email = (EditText) view.findViewById(R.id.MiPerfilEmail);
		matricula = (EditText) view.findViewById(R.id.MiPerfilMatricula);
		password = (EditText) view.findViewById(R.id.MiPerfilPassword);
		// The AllCaps filter upper-cases plate input as it is typed or pasted, so 'ab1234' is
		// validated and sent as 'AB1234'.
		matricula.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

		((TextView)view.findViewById(R.id.MiPerfilNombre)).setText("");
		((TextView)view.findViewById(R.id.MiPerfilEmail)).setText("");
		((TextView)view.findViewById(R.id.MiPerfilMatricula)).setText("");
		((TextView)view.findViewById(R.id.MiPerfilPassword)).setText("");

		// The register button; its initial enabled state comes from the layout, and after that the
		// privacy checkbox listener is the one place that changes it.
		buttonNext = (Button) view.findViewById(R.id.MiPerfilRegistrar);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies are taken before validation and before the request, so the later login
				// and welcome popup use exactly what was typed at this moment, even though the
				// form itself is popped once the account is created.
				mstrNombre = nombre.getText().toString();
				mstrEmail = email.getText().toString();
				mstrPassword = password.getText().toString();

				// Runs the four-field validator; a non-zero code goes to mostrarAlerta and no
				// request is sent.
				int error = validarCampos(nombre.getText().toString(), email.getText().toString(),
						matricula.getText().toString(), password.getText().toString());
				// On success the progress dialog is raised first, then the analytics event is
				// sent, then the request starts; the dialog stays up until OnSetPerfilUsuarioLogin
				// hides it.
				if (error == ERROR_VALIDACION_OK) {
					((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.guardandoDatos));
					// Counts one registration attempt for each press that passes local validation,
					// before the server answers, so attempts the server later rejects are counted
					// too.
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Sesión")
							.setAction("Registrar Usuario")
							.setLabel("btn Registrar (Registrar)")
							.setValue(1)
							.build());

					// The connection reports back through setOnSetPerfilUsuarioLoginListener, a
					// field initialised when the fragment object was constructed, so it already
					// exists when the button is pressed.
					CnnSetPerfilUsuarioLogin cnnSetPerfilUsuarioLogin = new CnnSetPerfilUsuarioLogin
							(getActivity(), setOnSetPerfilUsuarioLoginListener);
					// Sends the new profile: an empty first argument, the typed name, email and
					// plate, the localized miCoche text as the vehicle description, two true
					// flags, the language and blue-zone warning minutes held by the application,
					// and the password. The field texts are read again here, so they match the
					// values just validated.
					cnnSetPerfilUsuarioLogin.setPerfilUsuario("",
							nombre.getText().toString(),
							email.getText().toString(),
							matricula.getText().toString(),
							getResources().getString(R.string.miCoche),
							true, true,
							mAppAparcar.getPerfilIdioma(),
							mAppAparcar.getMinutosAvisoZonaAzul(),
							password.getText().toString());
				} else {
					mostrarAlerta(error);
				}
			}
		});

		// The login link pops this screen off the back stack, returning to the screen that added
		// it; nothing typed here is kept.
		Button logIn = (Button)view.findViewById(R.id.LogIn);
		logIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});


		// Fetching legal texts is independent of the register chain: the reply arrives in
		// setOnGetTextosLegalesListener, which shows the popup only on code 0.
		Button buttonTextosLegales = (Button)view.findViewById(R.id.botonTextosLegales);
		buttonTextosLegales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CnnGetTextosLegales cnnGetTextosLegales = new CnnGetTextosLegales(getActivity(),
						setOnGetTextosLegalesListener);
				// The texts are requested in the language returned by
				// mAppAparcar.getPerfilIdioma(), with an empty first argument.
				cnnGetTextosLegales.getTextosLegales("", mAppAparcar.getPerfilIdioma());
			}
		});

		final CheckBox checkBoxPrivacidad = (CheckBox)view.findViewById(R.id.check_privacidad);
		checkBoxPrivacidad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button follows the checkbox on every click: checked enables it and sets the
				// green background, unchecked disables it and sets the disabled background, so
				// enabled state and look change together.
				buttonNext.setEnabled(checkBoxPrivacidad.isChecked());

				if (checkBoxPrivacidad.isChecked()) {
					buttonNext.setBackground(getResources().getDrawable(R.drawable.button_aparcar_green));
				}
				else {
					buttonNext.setBackground(getResources().getDrawable(R.drawable.button_aparcar_disabled));
				}
			}
		});

		return view;
	}


	/**
	 * Captures the application, host activity and tracker before any view exists. Every later step
	 * of the login chain, which runs after this fragment has been popped, depends on mActivity and
	 * mAppAparcar set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		mActivity = (ActMainFrag)getActivity();
		mfragment = this;

		// Get tracker.
		mTracker = mAppAparcar.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Google Analytics
		Log.i(TAG, "Setting screen name: " + "REGISTER FRAGMENT");
		// The screen name is set on the tracker before the screen-view hit is built and sent, so
		// the hit is recorded under REGISTER; this runs on every resume, so returning to the form
		// sends another hit.
		mTracker.setScreenName("REGISTER");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	// LISTENER SetPerfilUsuarioLogin
	CnnSetPerfilUsuarioLogin.OnSetPerfilUsuarioLoginListener setOnSetPerfilUsuarioLoginListener = new CnnSetPerfilUsuarioLogin.OnSetPerfilUsuarioLoginListener() {
		// Handles the create-profile reply. Code 0 moves on to login; 1, 2, 3 and 9 show the
		// required-field, invalid-user, repeated-email and blocked-user messages; any other code
		// shows the create-profile error and logs under ERRORWS. The progress dialog is hidden
		// first in every case and, on success, raised again with the authenticating text.
		@Override
		public void OnSetPerfilUsuarioLogin(int codError, String nombre, String email, String matricula, String descripcionVehiculo, boolean notificaciones, boolean recibirTicket, String idioma, int minutosAvisoZonaAzul, String password) {
			((ActMainFrag)getActivity()).hideProgressDialog();
			// popBackStack only queues the pop, so getActivity() still returns the activity for
			// the next two calls here; the later listeners switch to mActivity. Login uses
			// mstrEmail and mstrPassword because the form's fields are being removed with the
			// popped screen.
			if (codError == 0)		{
				//Usuario creado, volvemos atrás y hacemos login
				getFragmentManager().popBackStack();

				((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.autenticando));

				// ** AQUI HACEMOS LOGIN Y REALIZAMOS RESTO DE PETICIONES **
				CnnLogin cnnLogin = new CnnLogin(getActivity(), setOnLoginListener);
				cnnLogin.login(mstrEmail, mstrPassword);

			}
			else if (codError == 1)		{
				//Mostramos error campos requeridos
				Dialog dialogRequeridos = new Dialog(getActivity());
				// Required-field error from the server (code 1), separate from the local
				// validators; the form stays open because only code 0 pops it.
				dialogRequeridos.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterRequeridos = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutRequeridos = clsLayoutInflaterRequeridos.inflate(R.layout.custom_dialog_ok, null, false);

				dialogRequeridos.setCanceledOnTouchOutside(false);
				dialogRequeridos.setTitle(R.string.error);
				dialogRequeridos.show();
				dialogRequeridos.setContentView(dialogLayoutRequeridos);

				dialogRequeridos.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogRequeridos.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogRequeridos.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogRequeridos.findViewById(R.id.alert_text)).setText(R.string.errorCampoRequerido);
				Button dialogButton = (Button) dialogRequeridos.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogRequeridos.dismiss();
					}
				});
			}
			else if (codError == 2)					{
				//Mostramos error usuario no valido
				Dialog dialogUserNoValido = new Dialog(getActivity());
				dialogUserNoValido.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterUserNoValido = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutUserNoValido = clsLayoutInflaterUserNoValido.inflate(R.layout.custom_dialog_ok, null, false);

				dialogUserNoValido.setCanceledOnTouchOutside(false);
				dialogUserNoValido.setTitle(R.string.error);
				dialogUserNoValido.show();
				dialogUserNoValido.setContentView(dialogLayoutUserNoValido);

				dialogUserNoValido.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogUserNoValido.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogUserNoValido.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogUserNoValido.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);
				Button dialogButton = (Button) dialogUserNoValido.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUserNoValido.dismiss();
					}
				});
			}
			else if (codError == 3)					{
				//Mostramos error email repetido
				Dialog dialogEmailRepetido = new Dialog(getActivity());
				// Code 3 means the server already has this email; registration stops here and the
				// user can change the email and press register again.
				dialogEmailRepetido.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterEmailRepetido = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutEmailRepetido = clsLayoutInflaterEmailRepetido.inflate(R.layout.custom_dialog_ok, null, false);

				dialogEmailRepetido.setCanceledOnTouchOutside(false);
				dialogEmailRepetido.setTitle(R.string.error);
				dialogEmailRepetido.show();
				dialogEmailRepetido.setContentView(dialogLayoutEmailRepetido);

				dialogEmailRepetido.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogEmailRepetido.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogEmailRepetido.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogEmailRepetido.findViewById(R.id.alert_text)).setText(R.string.errorEmailRepetido);
				Button dialogButton = (Button) dialogEmailRepetido.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogEmailRepetido.dismiss();
					}
				});
			}
			else if (codError == 9)					{
				//Mostramos usuario bloqueado
				Dialog dialogUserBloqueado = new Dialog(getActivity());
				// Code 9 reports a blocked user; no preferences are cleared at this stage, unlike
				// the same code in the listeners from the sender-id step onward.
				dialogUserBloqueado.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterUserBloqueado = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutUserBloqueado = clsLayoutInflaterUserBloqueado.inflate(R.layout.custom_dialog_ok, null, false);

				dialogUserBloqueado.setCanceledOnTouchOutside(false);
				dialogUserBloqueado.setTitle(R.string.error);
				dialogUserBloqueado.show();
				dialogUserBloqueado.setContentView(dialogLayoutUserBloqueado);

				dialogUserBloqueado.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogUserBloqueado.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogUserBloqueado.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogUserBloqueado.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
				Button dialogButton = (Button) dialogUserBloqueado.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUserBloqueado.dismiss();
					}
				});
			}
			else {
				//Error crear usuario
				//Mostramos error
				Dialog dialogError = new Dialog(getActivity());
				// Any other code lands here and shows the generic create-profile error, plus a
				// debug log line.
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterError = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View dialogLayoutError = clsLayoutInflaterError.inflate(R.layout.custom_dialog_ok, null, false);

				dialogError.setCanceledOnTouchOutside(false);
				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(dialogLayoutError);

				dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogError.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogError.findViewById(R.id.alert_text)).setText(R.string.errorCrearPerfil);
				Button dialogButton = (Button) dialogError.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});
				Log.d("ERRORWS", "algo ha ido mal");
			}
		}
	};

	// LISTENER Login
	CnnLogin.OnLoginListener setOnLoginListener = new CnnLogin.OnLoginListener() {
		// Login reply. Only code 0 continues, storing the token and registering the push sender id
		// with it; 1, 2 and 9 show the login-error, validation-error and blocked messages, and
		// anything else shows the general login error. The progress dialog stays up on success,
		// since the chain continues, and is hidden on each failure.
		@Override
		public void OnLogin(int codError, String tokenUsuario) {
			if (codError == 0)	{
				// The token lives only in this field for now; it reaches the application in the
				// promotions listener, after every read has succeeded.
				mstrTokenUsuario = tokenUsuario;
				//Registramos el sender id de Firebase
				CnnSetSenderId cnnSetFirebaseSenderId = new CnnSetSenderId(mActivity,
						setOnSetFirebaseSenderIdListener);
				// Sends the token together with the values from mAppAparcar.getImei() and
				// getFirebaseSenderId(); the reply arrives in setOnSetFirebaseSenderIdListener.
				cnnSetFirebaseSenderId.setSenderId(mstrTokenUsuario, mAppAparcar.getImei(),
						mAppAparcar.getFirebaseSenderId());
			}
			else if (codError == 1)	{
				// Code 1 shows the loginError text; the account already exists at this point, and
				// the user is left on the screen below the popped register form.
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogAutorizado = new Dialog(mActivity);
				dialogAutorizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterAutorizado = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutAutorizado = clsLayoutInflaterAutorizado.inflate(R.layout.custom_dialog_ok, null, false);

				dialogAutorizado.setCanceledOnTouchOutside(false);
				dialogAutorizado.setTitle(R.string.error);
				dialogAutorizado.show();
				dialogAutorizado.setContentView(dialogLayoutAutorizado);

				dialogAutorizado.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogAutorizado.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogAutorizado.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogAutorizado.findViewById(R.id.alert_text)).setText(R.string.loginError);
				Button dialogButton = (Button) dialogAutorizado.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogAutorizado.dismiss();
					}
				});
			}
			else if (codError == 2)	{
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogRequeridos = new Dialog(mActivity);
				dialogRequeridos.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterRequeridos = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutRequeridos = clsLayoutInflaterRequeridos.inflate(R.layout.custom_dialog_ok, null, false);

				dialogRequeridos.setCanceledOnTouchOutside(false);
				dialogRequeridos.setTitle(R.string.error);
				dialogRequeridos.show();
				dialogRequeridos.setContentView(dialogLayoutRequeridos);

				dialogRequeridos.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogRequeridos.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogRequeridos.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogRequeridos.findViewById(R.id.alert_text)).setText(R.string.validateError);
				Button dialogButton = (Button) dialogRequeridos.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogRequeridos.dismiss();
					}
				});
			}
			else if (codError == 9)	{
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogUserBloqueado = new Dialog(mActivity);
				dialogUserBloqueado.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterUserBloqueado = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutUserBloqueado = clsLayoutInflaterUserBloqueado.inflate(R.layout.custom_dialog_ok, null, false);

				dialogUserBloqueado.setCanceledOnTouchOutside(false);
				dialogUserBloqueado.setTitle(R.string.error);
				dialogUserBloqueado.show();
				dialogUserBloqueado.setContentView(dialogLayoutUserBloqueado);

				dialogUserBloqueado.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogUserBloqueado.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

				//set información alerta
				((TextView) dialogUserBloqueado.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogUserBloqueado.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
				Button dialogButton = (Button) dialogUserBloqueado.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUserBloqueado.dismiss();
					}
				});
			}
			else {
				mActivity.hideProgressDialog();
				//Error ws
				//Mostramos error
				Dialog dialogError = new Dialog(mActivity);
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterError = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutError = clsLayoutInflaterError.inflate(R.layout.custom_dialog_ok, null, false);

				dialogError.setCanceledOnTouchOutside(false);
				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(dialogLayoutError);

				dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				// This fallback login error fills the whole screen height, while the code 1, 2 and
				// 9 dialogs above wrap their content.
				dialogError.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogError.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogError.findViewById(R.id.alert_text)).setText(R.string.errorLogin);
				Button dialogButton = (Button) dialogError.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});
			}
		}
	};

	// LISTENER FirebaseSenderId
	CnnSetSenderId.OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener = new CnnSetSenderId.OnSetFirebaseSenderIdListener() {
		// Sender-id reply. Code 0 raises the progress dialog with the obtaining-data text and
		// requests the profile; code 9 and every other non-zero code clear all stored preferences
		// and hide the progress dialog before showing a blocked or push-registration error.
		@Override
		public void OnSetFirebaseSenderId(int codError) {
			if (codError == 0) {
				//Leemos los datos del usuario
				mActivity.showProgressDialog(mActivity.getResources().getString(R.string.obteniendoDatos));
				CnnGetPerfilUsuario cnnGetPerfilUsuario = new CnnGetPerfilUsuario(mActivity,
						setOnLoginGetPerfilUsuarioListener);
				cnnGetPerfilUsuario.getPerfilUsuario(mstrTokenUsuario);
			}
			else if (codError == 9) {
				// From this step on, each failure calls clearAllPreferences before hiding the
				// progress dialog and showing its message.
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error usuario bloqueado
				Dialog dialog = new Dialog(mActivity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflater = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayout = clsLayoutInflater.inflate(R.layout.custom_dialog_ok, null, false);

				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(dialogLayout);

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
				Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			else {
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogGcm = new Dialog(mActivity);
				dialogGcm.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterGcm = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutGcm = clsLayoutInflaterGcm.inflate(R.layout.custom_dialog_ok, null, false);

				dialogGcm.setCanceledOnTouchOutside(false);
				dialogGcm.setTitle(R.string.error);
				dialogGcm.show();
				dialogGcm.setContentView(dialogLayoutGcm);

				dialogGcm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogGcm.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogGcm.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogGcm.findViewById(R.id.alert_text)).setText(R.string.GCMError);
				Button dialogButtonGcm = (Button) dialogGcm.findViewById(R.id.dialogButtonOK);
				dialogButtonGcm.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButtonGcm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogGcm.dismiss();
					}
				});
			}
		}
	};

	// LISTENER GetPerfilUsuario
	CnnGetPerfilUsuario.OnGetPerfilUsuarioListener setOnLoginGetPerfilUsuarioListener = new CnnGetPerfilUsuario.OnGetPerfilUsuarioListener() {
		// Profile reply. On 0 the profile is saved into the application, the language from the
		// saved profile is applied to the activity and the navigation drawer is rebuilt before
		// vehicles are requested; 9 and other codes clear preferences and show the blocked or
		// profile-error message.
		@Override
		public void OnGetPerfilUsuario(int codError, ItemPerfilUsuario datosUsuario) {
			if (codError == 0)		{
				// The order is kept deliberately: profile saved into mAppAparcar, then
				// getPerfilIdioma() read back from mAppAparcar and applied, then the drawer
				// rebuilt with the new language in place.
				PerfilUsuario.guardarPerfilUsuario(mAppAparcar, datosUsuario);
				mAppAparcar.setLanguage(mActivity, mAppAparcar.getPerfilIdioma());
				mActivity.inicializarNavigationDrawer();

				//Leemos los vehiculos del usuario
				CnnGetVehiculos cnnGetVehiculos = new CnnGetVehiculos(mActivity, setOnGetVehiculosListener);
				// Vehicles are requested with the token from login; the reply arrives in
				// setOnGetVehiculosListener.
				cnnGetVehiculos.getVehiculos(mstrTokenUsuario);

			} else if (codError == 9)		{
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogBloqueado = new Dialog(mActivity);
				dialogBloqueado.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterBloqueado = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutBloqueado = clsLayoutInflaterBloqueado.inflate(R.layout.custom_dialog_ok, null, false);

				dialogBloqueado.setCanceledOnTouchOutside(false);
				dialogBloqueado.setTitle(R.string.error);
				dialogBloqueado.show();
				dialogBloqueado.setContentView(dialogLayoutBloqueado);

				dialogBloqueado.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogBloqueado.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogBloqueado.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogBloqueado.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
				Button dialogButton = (Button) dialogBloqueado.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBloqueado.dismiss();
					}
				});
			}
			else {
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogError = new Dialog(mActivity);
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterError = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutError = clsLayoutInflaterError.inflate(R.layout.custom_dialog_ok, null, false);

				dialogError.setCanceledOnTouchOutside(false);
				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(dialogLayoutError);

				dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogError.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogError.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);
				Button dialogButton = (Button) dialogError.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});
			}
		}
	};

	// LISTENER GetVehiculos
	CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {
		// Vehicle reply. On 0 each vehicle is logged, the local vehicle table is emptied and
		// refilled with the server list, and the active parking is requested next; 9 and other
		// codes clear preferences and stop the chain.
		@Override
		public void OnGetVehiculos(int codError, ArrayList<ItemVehiculo> vehiculos) {
			if (codError == 0)	{
				// Debug logging of id, description, plate and default flag for each vehicle; an
				// empty list logs nothing and still leaves the table replaced by an empty set.
				for (int i = 0; i < vehiculos.size(); i++) {
					Log.d("OnLoginGetVehiculos", "id: " + vehiculos.get(i).getId());
					Log.d("OnLoginGetVehiculos", "descripcion: " + vehiculos.get(i).getDescripcion());
					Log.d("OnLoginGetVehiculos", "matricula: " + vehiculos.get(i).getMatricula());
					Log.d("OnLoginGetVehiculos", "defecto: " + vehiculos.get(i).getDefecto());
				}

				DAO clsDAO = new DAO(mActivity);
				clsDAO.openDB();
				// Deleting before inserting makes the local table mirror the server list: a
				// vehicle removed on the server disappears locally. Both calls run on the same DAO
				// between openDB and closeDB.
				clsDAO.Vehiculos().deleteVehiculos();
				clsDAO.Vehiculos().setVehiculos(vehiculos);
				clsDAO.closeDB();

				//LeerMatriculasEstacionamientoActivo
				CnnGetZonaAzulEstacionamiento cnnGetZonaAzulEstacionamiento = new CnnGetZonaAzulEstacionamiento(mActivity, setOnGetZonaAzulEstacionamientoListener);
				// Parking is requested with the token and the application's getImei() value; the
				// reply arrives in setOnGetZonaAzulEstacionamientoListener.
				cnnGetZonaAzulEstacionamiento.getZonaAzulEstacionamiento(mstrTokenUsuario, mAppAparcar.getImei());

			} else if (codError == 9)		{
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogGetVehiculosbloqueado = new Dialog(mActivity);
				dialogGetVehiculosbloqueado.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterGetVehiculosbloqueado = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutGetVehiculosbloqueado = clsLayoutInflaterGetVehiculosbloqueado.inflate(R.layout.custom_dialog_ok, null, false);

				dialogGetVehiculosbloqueado.setCanceledOnTouchOutside(false);
				dialogGetVehiculosbloqueado.setTitle(R.string.error);
				dialogGetVehiculosbloqueado.show();
				dialogGetVehiculosbloqueado.setContentView(dialogLayoutGetVehiculosbloqueado);

				dialogGetVehiculosbloqueado.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogGetVehiculosbloqueado.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogGetVehiculosbloqueado.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogGetVehiculosbloqueado.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
				Button dialogButton = (Button) dialogGetVehiculosbloqueado.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogGetVehiculosbloqueado.dismiss();
					}
				});
			}
			else {
				// Any other vehicle error reuses the LoginGetPerfilUsuarioError text, the same
				// message the profile step shows.
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogGetVehiculoserror = new Dialog(mActivity);
				dialogGetVehiculoserror.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterGetVehiculoserror = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutGetVehiculoserror = clsLayoutInflaterGetVehiculoserror.inflate(R.layout.custom_dialog_ok, null, false);

				dialogGetVehiculoserror.setCanceledOnTouchOutside(false);
				dialogGetVehiculoserror.setTitle(R.string.error);
				dialogGetVehiculoserror.show();
				dialogGetVehiculoserror.setContentView(dialogLayoutGetVehiculoserror);

				dialogGetVehiculoserror.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogGetVehiculoserror.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogGetVehiculoserror.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogGetVehiculoserror.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);
				Button dialogButton = (Button) dialogGetVehiculoserror.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogGetVehiculoserror.dismiss();
					}
				});
			}
		}
	};

	// LISTENER GetQrs
	CnnGetQrs.OnGetQrsListener setOnGetQrsListener = new CnnGetQrs.OnGetQrsListener() {
		// QR reply. Codes 0 and 8 both take the storing path: stored QRs are deleted and each
		// returned QR is saved one by one, then the active parking is requested just as after
		// vehicles. 9 and other codes clear preferences and stop.
		@Override
		public void OnGetQrs(int codError, ArrayList<ItemQr> qrs) {
			if (codError == 0 || codError == 8)	{
				//Borrar antiguos
				DAO clsDAO = new DAO(mActivity);
				clsDAO.openDB();
				// Old QRs are removed before inserting, so the table holds exactly the list just
				// received; an empty list leaves it empty.
				clsDAO.Qr().deleteQrs();
				for (int i=0; i < qrs.size(); i++)	{
					Log.d("SQLITE", "QR: " + qrs.get(i).getQrId());
					clsDAO.Qr().setQr(qrs.get(i));
				}
				clsDAO.closeDB();

				//Leemos el estacionamiento activo
				CnnGetZonaAzulEstacionamiento cnnGetZonaAzulEstacionamiento = new CnnGetZonaAzulEstacionamiento(mActivity, setOnGetZonaAzulEstacionamientoListener);
				cnnGetZonaAzulEstacionamiento.getZonaAzulEstacionamiento(mstrTokenUsuario, mAppAparcar.getImei());
			} else if (codError == 9)		{
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogGetQrsBloqueado = new Dialog(mActivity);
				dialogGetQrsBloqueado.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterGetQrs = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutGetQrsBloqueado = clsLayoutInflaterGetQrs.inflate(R.layout.custom_dialog_ok, null, false);

				dialogGetQrsBloqueado.setCanceledOnTouchOutside(false);
				dialogGetQrsBloqueado.setTitle(R.string.error);
				dialogGetQrsBloqueado.show();
				dialogGetQrsBloqueado.setContentView(dialogLayoutGetQrsBloqueado);

				dialogGetQrsBloqueado.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogGetQrsBloqueado.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogGetQrsBloqueado.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogGetQrsBloqueado.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
				Button dialogButton = (Button) dialogGetQrsBloqueado.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogGetQrsBloqueado.dismiss();
					}
				});
			}
			else {
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogGetQrsError = new Dialog(mActivity);
				dialogGetQrsError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterGetQrsError = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutGetQrsError = clsLayoutInflaterGetQrsError.inflate(R.layout.custom_dialog_ok, null, false);

				dialogGetQrsError.setCanceledOnTouchOutside(false);
				dialogGetQrsError.setTitle(R.string.error);
				dialogGetQrsError.show();
				dialogGetQrsError.setContentView(dialogLayoutGetQrsError);

				dialogGetQrsError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogGetQrsError.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogGetQrsError.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogGetQrsError.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);
				Button dialogButton = (Button) dialogGetQrsError.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogGetQrsError.dismiss();
					}
				});
			}
		}
	};

	// LISTENER GetZonaAzulEstacionamiento
	CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener = new CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener() {
		// Active-parking reply. On 0 a non-null parking record is saved locally, the background
		// service is started if it is not running, and a notification is started for it; in both
		// the null and non-null cases parameters are read next. 9 and other codes clear
		// preferences and stop.
		@Override
		public void OnGetZonaAzulEstacionamiento(int codError, ItemZonaAzulEstacionamiento datosEstacionamiento) {
			if (codError == 0)	{
				// A null record with code 0 skips storage, the service and the notification, but
				// the chain still continues to the parameters read.
				if (datosEstacionamiento != null) {
					DAO clsDAO = new DAO(mActivity);
					clsDAO.openDB();
					clsDAO.ZonaAzulEstacionamiento().setEstacionamiento(datosEstacionamiento);
					clsDAO.closeDB();

					// startService on a service that is already running would deliver another
					// start command to it; this check skips that, and the logs record which branch
					// ran.
					if (!estacionamientoServiceRunning()) {
						Log.d("ActMainFrag", "Service get estacionamiento activo 1");

						// start the service from here
						Intent intent = new Intent(mActivity, ServiceEstacionamientoActivo.class);
						mActivity.startService(intent);

						Log.d("ActMainFrag", "Start service");
					} else {
						Log.d("ActMainFrag", "Service estacionamiento Running 1");
					}

					//Iniciar notificación
					mActivity.getNotificacion().startNotification(mActivity.getBaseContext(), mAppAparcar, datosEstacionamiento, mActivity);

				}
				//Leer parametros
				CnnGetParametros cnnGetParametros = new CnnGetParametros(mActivity, setOnGetParametrosListener);
				// Parameters are requested whether or not a parking record came back.
				cnnGetParametros.getParametros(mstrTokenUsuario);
			} else if (codError == 9)		{
				// Blocked user at the parking step: preferences are cleared, the progress dialog
				// hidden and the chain stops.
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogbloqueado = new Dialog(mActivity);
				dialogbloqueado.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterbloqueado = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutbloqueadoLeerEstacion = clsLayoutInflaterbloqueado.inflate(R.layout.custom_dialog_ok, null, false);

				dialogbloqueado.setCanceledOnTouchOutside(false);
				dialogbloqueado.setTitle(R.string.error);
				dialogbloqueado.show();
				dialogbloqueado.setContentView(dialogLayoutbloqueadoLeerEstacion);

				dialogbloqueado.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogbloqueado.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogbloqueado.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogbloqueado.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
				Button dialogButton = (Button) dialogbloqueado.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogbloqueado.dismiss();
					}
				});
			}
			else {
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				//Mostramos error
				Dialog dialogError = new Dialog(mActivity);
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater clsLayoutInflaterError = (LayoutInflater) mActivity
						.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
				View dialogLayoutLeerEstacion = clsLayoutInflaterError.inflate(R.layout.custom_dialog_ok, null, false);

				dialogError.setCanceledOnTouchOutside(false);
				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(dialogLayoutLeerEstacion);

				dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogError.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

				//set información alerta
				((TextView) dialogError.findViewById(R.id.alert_title)).setText(R.string.error);
				((TextView) dialogError.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);
				Button dialogButton = (Button) dialogError.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogError.dismiss();
					}
				});
			}
		}
	};

	// LISTENER GetParametros
	CnnGetParametros.OnGetParametrosListener setOnGetParametrosListener = new CnnGetParametros.OnGetParametrosListener() {
		// Parameters reply. On 0 they are saved into the application and the card state is
		// requested; on any other code preferences are cleared and the progress dialog hidden
		// once, before the branch that picks the message: 2 invalid user, 9 blocked, otherwise
		// errorGetParams.
		@Override
		public void OnGetParametros(int codError, ArrayList<Object> parametros) {
			if (codError == 0) {
				// showPopup later reads getParametroConfirmacionEmailDias() from the application,
				// after this save has run.
				Parametros.guardarParametros(mAppAparcar, parametros);

				//Leer estado de la tarjeta
				CnnGetTarjetaEstado cnnGetTarjetaEstado = new CnnGetTarjetaEstado(mActivity, setOnGetTarjetaActivaListener);
				cnnGetTarjetaEstado.getTarjetaEstado(mstrTokenUsuario);
			} else {
				// Clearing and hiding are done once here instead of in each branch below, so every
				// non-zero code gets both.
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();

				if (codError == 2)	{
					//Mostramos usuario no valido
					Dialog dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO = new Dialog(mActivity);
					dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater clsLayoutInflaterparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO = (LayoutInflater) mActivity
							.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
					View dialogLayoutparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO = clsLayoutInflaterparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.inflate(R.layout.custom_dialog_ok, null, false);

					dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.setCanceledOnTouchOutside(false);
					dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.setTitle(R.string.error);
					dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.show();
					dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.setContentView(dialogLayoutparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO);

					dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

					//set información alerta
					((TextView) dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);
					Button dialogButtonparametrosNoValido = (Button) dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.findViewById(R.id.dialogButtonOK);
					dialogButtonparametrosNoValido.setText(R.string.button_ok);
					// if button is clicked, close the custom dialog
					dialogButtonparametrosNoValido.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogparametrosERROR_GETPARAMETROS_USUARIO_NO_VALIDO.dismiss();
						}
					});
				} else if (codError == 9)		{
					//Mostramos error
					Dialog dialogERROR_USUARIO_BLOQUEADO = new Dialog(mActivity);
					dialogERROR_USUARIO_BLOQUEADO.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater clsLayoutInflaterERROR_USUARIO_BLOQUEADO = (LayoutInflater) mActivity
							.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
					View dialogLayoutERROR_USUARIO_BLOQUEADO = clsLayoutInflaterERROR_USUARIO_BLOQUEADO.inflate(R.layout.custom_dialog_ok, null, false);

					dialogERROR_USUARIO_BLOQUEADO.setCanceledOnTouchOutside(false);
					dialogERROR_USUARIO_BLOQUEADO.setTitle(R.string.error);
					dialogERROR_USUARIO_BLOQUEADO.show();
					dialogERROR_USUARIO_BLOQUEADO.setContentView(dialogLayoutERROR_USUARIO_BLOQUEADO);

					dialogERROR_USUARIO_BLOQUEADO.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogERROR_USUARIO_BLOQUEADO.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

					//set información alerta
					((TextView) dialogERROR_USUARIO_BLOQUEADO.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialogERROR_USUARIO_BLOQUEADO.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
					Button dialogButtonERROR_USUARIO_BLOQUEADO = (Button) dialogERROR_USUARIO_BLOQUEADO.findViewById(R.id.dialogButtonOK);
					dialogButtonERROR_USUARIO_BLOQUEADO.setText(R.string.button_ok);
					// if button is clicked, close the custom dialog
					dialogButtonERROR_USUARIO_BLOQUEADO.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogERROR_USUARIO_BLOQUEADO.dismiss();
						}
					});
				} else {
					//Mostramos error
					Dialog dialogParametrosError = new Dialog(mActivity);
					dialogParametrosError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater clsLayoutInflatergetparametros = (LayoutInflater) mActivity
							.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
					View dialogLayoutgetparametros = clsLayoutInflatergetparametros.inflate(R.layout.custom_dialog_ok, null, false);

					dialogParametrosError.setCanceledOnTouchOutside(false);
					dialogParametrosError.setTitle(R.string.error);
					dialogParametrosError.show();
					dialogParametrosError.setContentView(dialogLayoutgetparametros);

					dialogParametrosError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogParametrosError.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

					//set información alerta
					((TextView) dialogParametrosError.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialogParametrosError.findViewById(R.id.alert_text)).setText(R.string.errorGetParams);
					Button dialogButtonparametros = (Button) dialogParametrosError.findViewById(R.id.dialogButtonOK);
					dialogButtonparametros.setText(R.string.button_ok);
					// if button is clicked, close the custom dialog
					dialogButtonparametros.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogParametrosError.dismiss();
						}
					});
				}
			}
		}
	};


	// LISTENER GetTarjeta
	CnnGetTarjetaEstado.OnGetTarjetaEstadoListener setOnGetTarjetaActivaListener = new CnnGetTarjetaEstado.OnGetTarjetaEstadoListener() {
		// Card-state reply. On 0 the card is treated as active only when estadoTarjeta is 2, that
		// flag is stored in the application, and promotions are requested; other codes clear
		// preferences, hide progress and show invalid-user (2), blocked (9) or the card-state
		// error.
		@Override
		public void OnGetTarjetaEstado(int codError, int estadoTarjeta, String caducidad) {
			if (codError == 0) {

				// Any value other than 2 counts as inactive: estadoTarjeta 2 gives true, while 0,
				// 1 or 3 all give false.
				boolean tarjetaActiva = (estadoTarjeta == 2) ? true : false;

				mAppAparcar.setEstadoTarjeta(tarjetaActiva);

				//Leer las promociones que tiene el usuario
				CnnGetComercioPromociones cnnGetComercioPromociones = new CnnGetComercioPromociones(mActivity, setOnGetComercioPromocionesListener);
				// Promotions are the last read; their listener completes the login.
				cnnGetComercioPromociones.getComercioPromociones(mstrTokenUsuario);
			} else {
				mAppAparcar.clearAllPreferences();
				mActivity.hideProgressDialog();
				// As in the parameters listener, clearing and hiding happen once above this
				// branch, so each of these three dialogs only picks the message.
				if (codError == 2)		{
					//Mostramos error
					Dialog dialogGetTarjetaUsuario = new Dialog(mActivity);
					dialogGetTarjetaUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater clsLayoutInflaterGetTarjetaUsuario = (LayoutInflater) mActivity
							.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
					View dialogLayoutGetTarjetaUsuario = clsLayoutInflaterGetTarjetaUsuario.inflate(R.layout.custom_dialog_ok, null, false);

					dialogGetTarjetaUsuario.setCanceledOnTouchOutside(false);
					dialogGetTarjetaUsuario.setTitle(R.string.error);
					dialogGetTarjetaUsuario.show();
					dialogGetTarjetaUsuario.setContentView(dialogLayoutGetTarjetaUsuario);

					dialogGetTarjetaUsuario.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogGetTarjetaUsuario.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

					//set información alerta
					((TextView) dialogGetTarjetaUsuario.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialogGetTarjetaUsuario.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);
					Button dialogButtonGetTarjetaUsuario = (Button) dialogGetTarjetaUsuario.findViewById(R.id.dialogButtonOK);
					dialogButtonGetTarjetaUsuario.setText(R.string.button_ok);
					// if button is clicked, close the custom dialog
					dialogButtonGetTarjetaUsuario.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogGetTarjetaUsuario.dismiss();
						}
					});
				}
				else if (codError == 9)		{
					//Mostramos error
					Dialog dialogGetTarjetaUsuario = new Dialog(mActivity);
					dialogGetTarjetaUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater clsLayoutInflaterGetTarjetaUsuario = (LayoutInflater) mActivity
							.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
					View dialogLayoutGetTarjetaUsuario = clsLayoutInflaterGetTarjetaUsuario.inflate(R.layout.custom_dialog_ok, null, false);
					dialogGetTarjetaUsuario.setCanceledOnTouchOutside(false);
					dialogGetTarjetaUsuario.setTitle(R.string.error);
					dialogGetTarjetaUsuario.show();
					dialogGetTarjetaUsuario.setContentView(dialogLayoutGetTarjetaUsuario);

					dialogGetTarjetaUsuario.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogGetTarjetaUsuario.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

					//set información alerta
					((TextView) dialogGetTarjetaUsuario.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialogGetTarjetaUsuario.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
					Button dialogButtonGetTarjetaUsuario = (Button) dialogGetTarjetaUsuario.findViewById(R.id.dialogButtonOK);
					dialogButtonGetTarjetaUsuario.setText(R.string.button_ok);
					// if button is clicked, close the custom dialog
					dialogButtonGetTarjetaUsuario.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogGetTarjetaUsuario.dismiss();
						}
					});
				}
				else {
					//Mostramos error
					Dialog dialogGetTarjeta = new Dialog(mActivity);
					dialogGetTarjeta.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater clsLayoutInflaterGetTarjeta = (LayoutInflater) mActivity
							.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
					View dialogLayoutGetTarjeta = clsLayoutInflaterGetTarjeta.inflate(R.layout.custom_dialog_ok, null, false);

					dialogGetTarjeta.setCanceledOnTouchOutside(false);
					dialogGetTarjeta.setTitle(R.string.error);
					dialogGetTarjeta.show();
					dialogGetTarjeta.setContentView(dialogLayoutGetTarjeta);

					dialogGetTarjeta.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogGetTarjeta.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

					//set información alerta
					((TextView) dialogGetTarjeta.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialogGetTarjeta.findViewById(R.id.alert_text)).setText(R.string.errorGetTarjetaEstado);
					Button dialogButtonGetTarjeta= (Button) dialogGetTarjeta.findViewById(R.id.dialogButtonOK);
					dialogButtonGetTarjeta.setText(R.string.button_ok);
					// if button is clicked, close the custom dialog
					dialogButtonGetTarjeta.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogGetTarjeta.dismiss();
						}
					});
				}
			}
		}
	};

	// LISTENER GetComercioPromociones
	CnnGetComercioPromociones.OnGetComercioPromocionesListener setOnGetComercioPromocionesListener = new CnnGetComercioPromociones.OnGetComercioPromocionesListener() {
		// Final step of the chain. On 0 promotions are saved, the progress dialog is hidden, the
		// token and login preferences are stored, the drawer shows the user name, the home
		// fragment is loaded and the welcome popup is shown over it; 9 and other codes clear
		// preferences and stop. The whole body is wrapped so an exception still hides the progress
		// dialog.
		@Override
		public void OnGetComercioPromociones(int codError, ArrayList<ItemComercioPromocion> promociones) {
			try {
				if (codError == 0) {
					ComercioPromocion.guardarPromociones(mActivity, promociones);

					mActivity.hideProgressDialog();
					// Storing the token and login preferences only here means the session is
					// recorded once every earlier read has succeeded; a failure at any earlier
					// step leaves it unrecorded and, from the sender-id step on, clears
					// preferences.
					mAppAparcar.setLoginTokenUsuario(mstrTokenUsuario);
					mAppAparcar.setLoginPreferences();

					mActivity.setNombreUsuarioNavigationDrawer();

					// The home fragment is loaded before showPopup, which anchors on whatever
					// getActiveView() returns at that moment.
					mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);

					showPopup(mActivity.getActiveView());
				} else if (codError == 9)		{
					// Blocked user at the final step: nothing from the login is kept, since
					// clearAllPreferences runs before the token would have been stored.
					mAppAparcar.clearAllPreferences();
					mActivity.hideProgressDialog();
					//Mostramos error
					Dialog dialogGetComerciosUsuario = new Dialog(mActivity);
					dialogGetComerciosUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater clsLayoutInflaterGetComerciosUsuario = (LayoutInflater) mActivity
							.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
					View dialogLayoutGetComerciosUsuario = clsLayoutInflaterGetComerciosUsuario.inflate(R.layout.custom_dialog_ok, null, false);

					dialogGetComerciosUsuario.setCanceledOnTouchOutside(false);
					dialogGetComerciosUsuario.setTitle(R.string.error);
					dialogGetComerciosUsuario.show();
					dialogGetComerciosUsuario.setContentView(dialogLayoutGetComerciosUsuario);

					dialogGetComerciosUsuario.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogGetComerciosUsuario.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

					//set información alerta
					((TextView) dialogGetComerciosUsuario.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialogGetComerciosUsuario.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
					Button dialogButtonGetComerciosUsuario = (Button) dialogGetComerciosUsuario.findViewById(R.id.dialogButtonOK);
					dialogButtonGetComerciosUsuario.setText(R.string.button_ok);
					// if button is clicked, close the custom dialog
					dialogButtonGetComerciosUsuario.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogGetComerciosUsuario.dismiss();
						}
					});
				}
				else {
					mAppAparcar.clearAllPreferences();
					mActivity.hideProgressDialog();
					//Mostramos error
					Dialog dialogPerfilError = new Dialog(mActivity);
					dialogPerfilError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater clsLayoutInflaterPerfilError = (LayoutInflater) mActivity
							.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
					View dialogLayoutPerfilError = clsLayoutInflaterPerfilError.inflate(R.layout.custom_dialog_ok, null, false);

					dialogPerfilError.setCanceledOnTouchOutside(false);
					dialogPerfilError.setTitle(R.string.error);
					dialogPerfilError.show();
					dialogPerfilError.setContentView(dialogLayoutPerfilError);

					dialogPerfilError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogPerfilError.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

					//set información alerta
					((TextView) dialogPerfilError.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialogPerfilError.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);
					Button dialogButtonPerfilError = (Button) dialogPerfilError.findViewById(R.id.dialogButtonOK);
					dialogButtonPerfilError.setText(R.string.button_ok);
					// if button is clicked, close the custom dialog
					dialogButtonPerfilError.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogPerfilError.dismiss();
						}
					});
				}
			} catch (Exception e) {
				// On an exception the progress dialog is hidden so it does not stay on screen; no
				// dialog is shown and preferences are not cleared here.
				mActivity.hideProgressDialog();
				e.printStackTrace();
			}
		}
	};



	//////////////////////////////////////////////////////////////////////////
    private boolean estacionamientoServiceRunning()    {
        // Scans the services reported by ActivityManager and returns true as soon as one has
        // ServiceEstacionamientoActivo's class name; an empty list returns false.
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lifts the cap on how many entries are returned. On newer platform
        // versions the list holds only the caller's own services, which still covers this app's
        // own service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Full class names are compared, so a service with the same simple name in another
            // package does not match.
            if (ServiceEstacionamientoActivo.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }




	//////////////////////////////////////////////////////////////////////////
	private void showPopup(View anchorView) {

		// Full-screen welcome popup shown after a successful registration and login. Placeholders
		// in three text views of frag_popup_registro_completado are replaced with the saved name,
		// the saved email and the confirmation-days parameter, and each text is then rendered as
		// HTML. Any exception is caught and printed, so a failure here leaves the home screen
		// without the popup.
		try {
			// Inflate the popup layout
			LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
			// Inflated without a parent because the PopupWindow, not an existing view hierarchy,
			// will hold it.
			View popupView = layoutInflater.inflate(R.layout.frag_popup_registro_completado, null);

			PopupWindow popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			TextView textView1 = (TextView) popupView.findViewById(R.id.registroBienvenido);
			// The name is HTML-encoded before it goes inside bold black font tags, so markup typed
			// as a name shows as text: 'A&B' becomes 'A&amp;B' inside the tags and renders as A&B.
			// replace() swaps every '[nombre]' occurrence; text without the placeholder is only
			// passed through Html.fromHtml.
			textView1.setText(Html.fromHtml(textView1.getText().toString()
					.replace("[nombre]", "<b><font color='#000000'>" + TextUtils.htmlEncode(mstrNombre) + "</font></b>")));

			TextView textView2 = (TextView) popupView.findViewById(R.id.registroTexto1);
			// The email goes into a light-blue font tag as typed; it already matched the address
			// pattern, whose allowed characters are letters, digits and a few symbols, none of
			// them < or >.
			textView2.setText(Html.fromHtml(textView2.getText().toString()
					.replace("[email]", "<font color='#66CCFF'>" + mstrEmail + "</font>")));

			TextView textView3 = (TextView) popupView.findViewById(R.id.registroTexto2);
			// The day count comes from the parameters saved earlier in the chain; with intDias 15
			// the placeholder becomes '<b><font color='#000000'>15</font></b>'.
			int intDias = mAppAparcar.getParametroConfirmacionEmailDias();

			textView3.setText(Html.fromHtml(textView3.getText().toString()
					.replace("[dias]", "<b><font color='#000000'>" + intDias + "</font></b>")));

			ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});

			//Boton agregar tarjeta
			Button buttonAnadirTarjeta = (Button) popupView.findViewById(R.id.buttonAnadirTarjeta);
			// The add-card button opens FragAddCreditCard in EDICION mode with two empty strings
			// through showNormalReplaceFragment, then dismisses the popup.
			buttonAnadirTarjeta.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.showNormalReplaceFragment(new FragAddCreditCard(FragAddCreditCard.Modo.EDICION, "", ""), null);
					popupWindow.dismiss();
				}
			});

			// If touch anywhere outside the popup , dismiss the popup window
			popupWindow.setOutsideTouchable(true);
			// Making the window and its content focusable lets the popup receive key events,
			// including back, instead of the screen underneath.
			popupWindow.setFocusable(true);
			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.getContentView().setFocusable(true);
			// Clear the default translucent background
			popupWindow.setBackgroundDrawable(new ColorDrawable());

			// Shown at the top-left with no gravity; the anchor view supplies only the window
			// token, and because the popup is MATCH_PARENT in both directions it covers the
			// screen.
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//////////////////////////////////////////////////////////////////////////
	private void showTextosLegales(View anchorView, ItemTextoLegal textosLegales) {

		// Shows the privacy policy and terms of use from the server in a full-screen popup with
		// the same window setup as the welcome popup; exceptions, such as one from a null
		// textosLegales, are caught and printed so the register form stays usable.
		try {
			// Inflate the popup layout
			LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
			View popupView = layoutInflater.inflate(R.layout.frag_popup_textos_legales, null);

			PopupWindow popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			TextView textViewPolitica = (TextView) popupView.findViewById(R.id.textosLegales1);
			textViewPolitica.setText(textosLegales.getPoliticaPrivacidad());

			TextView textViewCondiciones = (TextView) popupView.findViewById(R.id.textosLegales2);
			textViewCondiciones.setText(textosLegales.getCondicionesUso());

			ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});

			// If touch anywhere outside the popup , dismiss the popup window
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.getContentView().setFocusable(true);
			// Clear the default translucent background
			popupWindow.setBackgroundDrawable(new ColorDrawable());

			// Anchored on the activity's current active view, which is this form while it is
			// showing.
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// LISTENER GetTextosLegales
	CnnGetTextosLegales.OnGetTextosLegalesListener setOnGetTextosLegalesListener = new CnnGetTextosLegales.OnGetTextosLegalesListener() {
		// Only code 0 shows the texts; any other code does nothing, and there is no progress
		// dialog to hide, since none is raised for this request.
		@Override
		public void OnGetTextosLegales(int codError, ItemTextoLegal textosLegales) {

			if (codError == 0) {
				showTextosLegales(mActivity.getActiveView(), textosLegales);
			}
		}
	};
}
