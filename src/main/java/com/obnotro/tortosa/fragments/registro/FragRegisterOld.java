/*
 * Shows a user-profile form in one of two modes: registration, with email and two password fields
 * and a Continue button, or editing, with those fields hidden, the rest prefilled from the
 * application object and a Save button. Each button validates the visible fields through the
 * validarCampos chain, which returns the first failing code. On success it shows a progress dialog
 * and sends the data through CnnSetPerfilUsuario, sharing one result listener. The listener hides
 * the progress dialog and, by result code, stores the edited profile, moves on to adding a vehicle
 * after registration, or shows an error dialog. onCreateView must set mAppAparcar before the
 * spinner setup and the edit prefill, because both read the stored profile.
 */
package com.obnotro.tortosa.fragments.registro;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnSetPerfilUsuario;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.TipoDocumento.ItemTipoDocumento;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FragRegisterOld extends Fragment {

	/**
	 * Chosen once at construction; it decides which button and fields are shown, which validation
	 * overload runs and what the listener does on a successful result.
	 */
	public enum Modo {REGISTRO,EDICION};

	/**
	 * Application object assigned in onCreateView; the spinner setup, the click handlers and the
	 * listener read or write the stored profile through it, so none of them may run before the
	 * first view is created.
	 */
	private AppAparcar mAppAparcar;

    /**
     * Kept in the fragment instead of the view, so it survives view recreation and later views
     * reuse the same two items.
     */
    private ArrayList<ItemTipoDocumento> listTiposDocumento;

	/**
	 * Null when the no-argument constructor was used, which makes onCreateView return no view at
	 * all.
	 */
	private Modo menmModo;

    /**
     * Leaves the mode null; a fragment built this way shows nothing.
     */
    public FragRegisterOld() {
    }

    /**
     * The mode is kept only in this field and is not saved in a Bundle, so a fragment that the
     * system recreates has no mode.
     */
    public FragRegisterOld(Modo pModo) {
        super();
        menmModo = pModo;
    }

    private Fragment mfragment;

	/**
	 * Reassigned on every onCreateView, so the click handlers and the registration branch of the
	 * listener always read the widgets of the current view.
	 */
	private EditText nombre;
	private EditText apellido1;
	private EditText apellido2;
	private EditText nif;
	private EditText email;
	private EditText telefono;
	private EditText password;
	private EditText password2;

	/**
	 * Its selected item supplies the document-type id sent to the service;
	 * setSpinnerTiposDocumento fills and preselects it.
	 */
	private Spinner mSpinnerTiposDocumento;

	// posibles errores en la validación del formulario
	private final int ERROR_VALIDACION_OK = 0;
	/**
	 * Codes 1 to 6 each name a single failed check; since the checks stop at the first failure,
	 * only one code is reported per click, and mostrarAlerta picks its message by this value.
	 */
	private final int ERROR_VALIDACION_NOMBRE_REQUERIDO = 1;
	private final int ERROR_VALIDACION_APELLIDO1_REQUERIDO = 2;
	private final int ERROR_VALIDACION_EMAIL_REQUERIDO = 3;
	private final int ERROR_VALIDACION_PASSWORD_REQUERIDO = 4;
	private final int ERROR_VALIDACION_EMAIL_NO_VALIDO = 5;
	private final int ERROR_VALIDACION_PASSWORD_NO_COINCIDE = 6;
	/**
	 * Returned when a check throws; no case in mostrarAlerta matches it, so it falls to the
	 * default generic message.
	 */
	private final int ERROR_VALIDACION_OTROS_ERRORES = 999;

	/**
	 * Builds a fresh form on each call and binds both buttons and the back arrow; the host
	 * activity is cast to ActMainFrag, so this fragment only works inside that activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated by the system without its data: nothing to show.
		if (menmModo == null) {
			return null;
		}

		// The view is not attached here (false), because the fragment manager adds the returned
		// view to the container itself; the host then registers it for drawer, icon and keyboard
		// handling.
		View v = inflater.inflate(R.layout.frag_register, container, false);
		((ActMainFrag)getActivity()).setActiveView(v);
		((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(v);
		((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(v);
		((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(v);
		((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(v);
		((AppAparcar)getActivity().getApplication()).applyFont(getActivity(), v, ((AppAparcar)getActivity().getApplication()).getFontFile());

		// Must come before setSpinnerTiposDocumento and the edit-mode prefill, which both read
		// profile values from it.
		mAppAparcar = (AppAparcar)getActivity().getApplicationContext();

		// These are the same views that the mode block below looks up again by id, so text set
		// there is what the handlers later read.
		nombre = (EditText)v.findViewById(R.id.MiPerfilNombre);
		apellido1 = (EditText)v.findViewById(R.id.MiPerfilApellido1);
		apellido2 = (EditText)v.findViewById(R.id.MiPerfilApellido2);
		nif = (EditText)v.findViewById(R.id.MiPerfilNif);
		email = (EditText)v.findViewById(R.id.MiPerfilEmail);
		telefono = (EditText)v.findViewById(R.id.MiPerfilTelefono);
		password = (EditText)v.findViewById(R.id.MiPerfilPassword);
		password2 = (EditText)v.findViewById(R.id.MiPerfilPassword2);

		mSpinnerTiposDocumento = (Spinner)v.findViewById(R.id.PerfilTipoDocumento);
		// The document-type list is built only on the first view creation; each new view's
		// spinner gets its adapter and preselected item.
		if (listTiposDocumento == null) {
			listTiposDocumento = new ArrayList<ItemTipoDocumento>();
			// setSpinnerTiposDocumento compares these ids with the stored profile document type,
			// so they must match the ids the profile keeps.
			listTiposDocumento.add(new ItemTipoDocumento(1,"DNI"));
			listTiposDocumento.add(new ItemTipoDocumento(2,"Pasaporte"));
		}
		// Uses mAppAparcar and listTiposDocumento, so it must follow both assignments above.
		setSpinnerTiposDocumento(v);

		//
		// Modo edicion o registro
		//
		if (menmModo == Modo.EDICION) {
			((Button)v.findViewById(R.id.MiPerfilContinuar)).setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.MiPerfilEmail)).setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.MiPerfilPassword)).setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.MiPerfilPassword2)).setVisibility(View.GONE);
			// establecemos los valores del perfil previamente guardados
			((TextView)v.findViewById(R.id.MiPerfilNombre)).setText(mAppAparcar.getPerfilNombre());
			((TextView)v.findViewById(R.id.MiPerfilApellido1)).setText(mAppAparcar.getPerfilApellido1());
			((TextView)v.findViewById(R.id.MiPerfilApellido2)).setText(mAppAparcar.getPerfilApellido2());
			((TextView)v.findViewById(R.id.MiPerfilNif)).setText(mAppAparcar.getPerfilNif());
			((TextView)v.findViewById(R.id.MiPerfilTelefono)).setText(mAppAparcar.getPerfilTelefono());
		} else {
			// vaciamos los campos del formulario
			((Button)v.findViewById(R.id.MiPerfilGuardar)).setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.MiPerfilNombre)).setText("");
			((TextView)v.findViewById(R.id.MiPerfilApellido1)).setText("");
			((TextView)v.findViewById(R.id.MiPerfilApellido2)).setText("");
			((TextView)v.findViewById(R.id.MiPerfilNif)).setText("");
			((TextView)v.findViewById(R.id.MiPerfilTelefono)).setText("");
		}

		((ImageView)v.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {				
			// The back arrow pops this fragment without saving; any typed data is dropped.
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});


		((Button)v.findViewById(R.id.MiPerfilContinuar)).setOnClickListener(new View.OnClickListener() {				
			// Registration handler: all four checks must pass before anything is sent.
			@Override
			public void onClick(View v) {
				// validamos los campos y llamamos al webservice de registro de usuario
		    	int resultado = ERROR_VALIDACION_OK;			
				// Five-argument overload: name, first surname, email format and password match are
				// checked in that order.
				resultado = validarCampos(nombre.getText().toString(),apellido1.getText().toString(), email.getText().toString(), password.getText().toString(), password2.getText().toString());
				// Any other code skips the request and only shows the matching alert.
				if (resultado == ERROR_VALIDACION_OK) {
					((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.guardandoDatos));
					// Registration sends an empty token, turns both boolean flags on and takes
					// language and minutes from the application object; the listener finishes the
					// flow.
					new CnnSetPerfilUsuario(getActivity(),setOnSetPerfilUsuarioListener,CnnSetPerfilUsuario.Modo.REGISTRO).setPerfilUsuario(
							"",
							nombre.getText().toString(),
							apellido1.getText().toString(),
							apellido2.getText().toString(),
							((ItemTipoDocumento)mSpinnerTiposDocumento.getSelectedItem()).getId(),
							nif.getText().toString(),
							email.getText().toString(),
							telefono.getText().toString(),
							true,
							true,
							mAppAparcar.getPerfilIdioma(),
							mAppAparcar.getMinutosAvisoZonaAzul(),
							password.getText().toString());
				} else {
					// Shows one dialog describing the first failed check.
					mostrarAlerta(resultado);
				}
			}
		});

		((Button)v.findViewById(R.id.MiPerfilGuardar)).setOnClickListener(new View.OnClickListener() {				
			// Edit handler: email and password are hidden in this mode, so they are neither
			// checked nor sent.
			@Override
			public void onClick(View v) {
				// validamos los campos y llamamos al webservice de edición del perfil
		    	int resultado = ERROR_VALIDACION_OK;			
				// Two-argument overload: only name and first surname are required when editing.
				resultado = validarCampos(nombre.getText().toString(),apellido1.getText().toString());
				if (resultado == ERROR_VALIDACION_OK) {
					((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.guardandoDatos));
					// Edit sends the login token, empty email and password, and reuses the stored
					// notification, ticket, language and minutes values so only the visible fields
					// change.
					new CnnSetPerfilUsuario(getActivity(),setOnSetPerfilUsuarioListener,CnnSetPerfilUsuario.Modo.EDICION).setPerfilUsuario(
							((AppAparcar)getActivity().getApplicationContext()).getLoginTokenUsuario(),
							nombre.getText().toString(),
							apellido1.getText().toString(),
							apellido2.getText().toString(),
							((ItemTipoDocumento)mSpinnerTiposDocumento.getSelectedItem()).getId(),
							nif.getText().toString(),
							"",
							telefono.getText().toString(),
							mAppAparcar.getPerfilNotificaciones(),
							mAppAparcar.getPerfilRecibirTicket(),
							mAppAparcar.getPerfilIdioma(),
							mAppAparcar.getPerfilMinutosAvisoZonaAzul(),
							"");
				} else {
					// Only codes 1, 2 or 999 can reach here, since only name and surname are
					// checked.
					mostrarAlerta(resultado);
				}
			}
		});
		
		return v;
	}
	
    /**
     * Runs before onCreateView; keeps a reference to this fragment in mfragment.
     */
    @Override
	public void onCreate(Bundle  savedInstanceState) { 
        super.onCreate(savedInstanceState);
        mfragment = this;
    }

	/**
	 * One listener serves both buttons; it relies on menmModo, not on the CnnSetPerfilUsuario
	 * mode, to decide the success action.
	 */
	CnnSetPerfilUsuario.OnSetPerfilUsuarioListener setOnSetPerfilUsuarioListener = new CnnSetPerfilUsuario.OnSetPerfilUsuarioListener() {
		// Receives the service result code plus profile values, then hides the progress dialog
		// that either button opened before any branch runs.
		@Override
		public void OnSetPerfilUsuario(int codigo, String nombre, String apellido1, String apellido2, int tipoDocumento, String nif, String email, String telefono, boolean recibirNotificaciones, boolean recibirTicket, String idioma, int minutosAvisoZonaAzul, String strPassword) {
			((ActMainFrag)getActivity()).hideProgressDialog();
			// Result codes map as follows: 0 success, 1 required field missing, 2 invalid user, 3
			// email already registered, 9 user blocked, and anything else a generic profile error
			// that is also logged.
			if (codigo == 0) {
				// In edit mode the values delivered by the callback are stored and the fragment
				// pops; in registration it pops and opens FragAddCar with the email and password
				// read from this fragment's own fields, not from the callback.
				if (menmModo == Modo.EDICION) {
					//  actualizamos los nuevos datos del perfil
					mAppAparcar.setPerfilNombre(nombre);
	    			// Every profile field arrives through the callback parameters, so what is
	    			// stored is what the callback delivers, not a re-read of the form.
	    			mAppAparcar.setPerfilApellido1(apellido1);
	    			mAppAparcar.setPerfilApellido2(apellido2);
	    			mAppAparcar.setPerfilNif(nif);
	    			mAppAparcar.setPerfilTipoDocumento(tipoDocumento);
	    			mAppAparcar.setPerfilTelefono(telefono);
	    			mAppAparcar.setPerfilNotificaciones(recibirNotificaciones);
	    			mAppAparcar.setPerfilRecibirTicket(recibirTicket);
	    			mAppAparcar.setPerfilIdioma(idioma);
	    			mAppAparcar.setPerfilMinutosAvisoZonaAzul(minutosAvisoZonaAzul);		    			
					// Comes after every setter, so it runs once all new values are in place; the
					// drawer name is then refreshed from the profile.
					mAppAparcar.setPerfilPreferences();
	    			((ActMainFrag)getActivity()).setNombreUsuarioNavigationDrawer();
	    			// desapilamos este fragment de la pila
	    			getFragmentManager().popBackStack();
				} else {    					    					    				
					// no se trata de una edicion
					// se trata de un registro
					//  simplemente desapilamos este fragment de la pila
					getFragmentManager().popBackStack();
					// añadimos un nuevo vehículo con los datos obligatorios necesarios para el registro completo en el servicio
					((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragAddCar(FragAddCar.Modo.REGISTRO,FragRegisterOld.this.email.getText().toString(),password.getText().toString(),0), null);
				}
			} else if (codigo == 1) {
				// se ha producido un error, alguno de los campos requeridos estaba vacío
		    	final Dialog dialog = new Dialog(getActivity());    	
		    	// Window features must be requested before content is added, so this call has to
		    	// stay ahead of show and setContentView.
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
		    	// Inflated with no parent because the dialog becomes its parent once
		    	// setContentView runs.
		    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
				// establecemos la vista como contenido de nuestro diálogo
		    	dialog.setCanceledOnTouchOutside(false);
		    	dialog.setTitle(R.string.error);
				// mostramos el dialogo
				dialog.show();
				// The layout is set only after show; findViewById on the dialog below finds the
				// title, text and button only once this has run.
				dialog.setContentView(alert_dialog);
				// fondo transparente
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Both title and text come from custom_dialog_ok; only the text resource differs
				// between result codes.
				TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
				titulo_alerta.setText(R.string.error);
				TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
				texto_alerta.setText(R.string.errorCampoRequerido);

				// boton ok
				final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
				// The dialog cannot be closed by touching outside, so this button is the way out.
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View vs) {
						dialog.dismiss();
					}
				});
			} else if (codigo == 2) {
				// se ha producido un error
				//     el usuario no es válido
		    	final Dialog dialog = new Dialog(getActivity());    	
		    	// Same dialog construction as the code-1 branch; only the message text differs.
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
		    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
				// establecemos la vista como contenido de nuestro diálogo
		    	dialog.setCanceledOnTouchOutside(false);
		    	dialog.setTitle(R.string.error);
				// mostramos el dialogo
				dialog.show();
				dialog.setContentView(alert_dialog);
				// fondo transparente
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
				titulo_alerta.setText(R.string.error);
				TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
				// Shown for result code 2.
				texto_alerta.setText(R.string.errorUsuarioNoValido);

				// boton ok
				final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View vs) {
						dialog.dismiss();
					}
				});
			} else if (codigo == 3) {
				// se ha producido un error
				//     el email introducido ya existe en el sistema de usuarios
		    	final Dialog dialog = new Dialog(getActivity());    	
		    	// Same dialog construction as the other error branches.
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
		    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
				// establecemos la vista como contenido de nuestro diálogo
		    	dialog.setCanceledOnTouchOutside(false);
		    	dialog.setTitle(R.string.error);
				// mostramos el dialogo
				dialog.show();
				dialog.setContentView(alert_dialog);
				// fondo transparente
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
				titulo_alerta.setText(R.string.error);
				TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
				// Shown for result code 3, when the email is already registered.
				texto_alerta.setText(R.string.errorEmailRepetido);

				// boton ok
				final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View vs) {
						dialog.dismiss();
					}
				});
			} else if (codigo == 9) {
				// se ha producido un error
				//     el usuario está bloqueado
		    	final Dialog dialog = new Dialog(getActivity());    	
		    	// Same dialog construction as the other error branches.
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
		    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
				// establecemos la vista como contenido de nuestro diálogo
		    	dialog.setCanceledOnTouchOutside(false);
		    	dialog.setTitle(R.string.error);
				// mostramos el dialogo
				dialog.show();
				dialog.setContentView(alert_dialog);
				// fondo transparente
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
				titulo_alerta.setText(R.string.error);
				TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
				// Shown for result code 9, when the user is blocked.
				texto_alerta.setText(R.string.errorUsuarioBloqueado);

				// boton ok
				final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View vs) {
						dialog.dismiss();
					}
				});
			} else {
				// se ha producido un error desconocido
		    	final Dialog dialog = new Dialog(getActivity());    	
		    	// Reached for every code not handled above, including negative ones.
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
		    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
				// establecemos la vista como contenido de nuestro diálogo
		    	dialog.setCanceledOnTouchOutside(false);
		    	dialog.setTitle(R.string.error);
				// mostramos el dialogo
				dialog.show();
				dialog.setContentView(alert_dialog);
				// fondo transparente
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
				titulo_alerta.setText(R.string.error);
				TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
				texto_alerta.setText(R.string.errorSetPerfil);

				// boton ok
				final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
				btnOk.setText(R.string.button_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View vs) {
						dialog.dismiss();
					}
				});

				// Only this generic branch writes a log entry; the known codes show their dialog
				// silently.
				Log.d("ERRORWS","algo ha ido mal");
			}

		}			
	};

	/**
	 * Runs name, first surname, email and password checks in order and keeps the first non-zero
	 * code. Example: an empty name with a malformed email returns 1, and the email is never
	 * checked.
	 */
	private int validarCampos(String Nombre, String Apellido1, String Email, String Password, String Password2) {
		int resultado = ERROR_VALIDACION_OK;
		
		try {
			resultado = validarNombre(Nombre);
			if (resultado == ERROR_VALIDACION_OK) {
				resultado = validarApellido1(Apellido1);
			}
			if (resultado == ERROR_VALIDACION_OK) {
				resultado = validarEmail(Email);
			}
			if (resultado == ERROR_VALIDACION_OK) {
				resultado = validarPassword(Password,Password2);
			}
		} catch (Exception ex) {
			// Any exception escaping the chain becomes 999, which mostrarAlerta shows as the
			// generic message.
			resultado = ERROR_VALIDACION_OTROS_ERRORES;
			ex.printStackTrace();
		}
		
		return resultado;
	}

	/**
	 * Edit-mode variant: same first two steps as above, so an empty name returns 1 and a missing
	 * surname returns 2.
	 */
	private int validarCampos(String Nombre, String Apellido1) {
		int resultado = ERROR_VALIDACION_OK;
		
		try {
			resultado = validarNombre(Nombre);
			if (resultado == ERROR_VALIDACION_OK) {
				resultado = validarApellido1(Apellido1);
			}
		} catch (Exception ex) {
			resultado = ERROR_VALIDACION_OTROS_ERRORES;
			ex.printStackTrace();
		}
		
		return resultado;
	}

	/**
	 * Trims before comparing, so a name of only spaces such as "   " returns 1; a null argument
	 * throws inside the try and returns 999.
	 */
	private int validarNombre(String Nombre) {
		int resultado = ERROR_VALIDACION_OK;
		try {
			if (Nombre.trim().equals("")) {
				resultado = ERROR_VALIDACION_NOMBRE_REQUERIDO;
			}
		} catch (Exception ex) {
			resultado = ERROR_VALIDACION_OTROS_ERRORES;
			ex.printStackTrace();
		}
		return resultado;
	}
	
	/**
	 * Same rule as validarNombre: whitespace-only returns 2, any other text returns 0.
	 */
	private int validarApellido1(String Apellido1) {
		int resultado = ERROR_VALIDACION_OK;
		try {
			if (Apellido1.trim().equals("")) {
				resultado = ERROR_VALIDACION_APELLIDO1_REQUERIDO;
			}
		} catch (Exception ex) {
			resultado = ERROR_VALIDACION_OTROS_ERRORES;
			ex.printStackTrace();
		}
		return resultado;
	}

	private int validarEmail(String Email) {
		int resultado = ERROR_VALIDACION_OK;
		try {
			if (Email.trim().equals("")) {
				resultado = ERROR_VALIDACION_EMAIL_REQUERIDO;
			} else {
				// Patterns.EMAIL_ADDRESS with matches() requires the whole string to be an
				// address; trailing or leading spaces make it fail.
				if (!Patterns.EMAIL_ADDRESS.matcher(Email).matches()) {
					resultado = ERROR_VALIDACION_EMAIL_NO_VALIDO;
				}
			}
		} catch (Exception ex) {
			resultado = ERROR_VALIDACION_OTROS_ERRORES;
			ex.printStackTrace();
		}
		return resultado;
	}

	/**
	 * Whitespace-only returns 4; otherwise the two entries must be equal character for character,
	 * untrimmed, so "abc" against "abc " returns 6.
	 */
	private int validarPassword(String Password, String Password2) {
		int resultado = ERROR_VALIDACION_OK;
		try {
			if (Password.trim().equals("")) {
				resultado = ERROR_VALIDACION_PASSWORD_REQUERIDO;
			} else {
				if (!Password.equals(Password2)) {
					resultado = ERROR_VALIDACION_PASSWORD_NO_COINCIDE;
				}
			}
		} catch (Exception ex) {
			resultado = ERROR_VALIDACION_OTROS_ERRORES;
			ex.printStackTrace();
		}
		return resultado;
	}

	/**
	 * Maps a validation code to one error dialog; 0 shows nothing and every unlisted code,
	 * including 999, falls to the default case.
	 */
	private void mostrarAlerta(int codigoError) {
		switch (codigoError) {
			// Listed so a zero code never reaches the default dialog.
			case ERROR_VALIDACION_OK:
				break;
			// Each case below builds the same dialog as the listener branches; only the message
			// resource changes.
			case ERROR_VALIDACION_NOMBRE_REQUERIDO:
				{
					// se ha producido un error, alguno de los campos requeridos estaba vacío
			    	final Dialog dialog = new Dialog(getActivity());    	
			    	// Must precede show and setContentView, as in the listener branches.
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
			    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
					// establecemos la vista como contenido de nuestro diálogo
			    	dialog.setCanceledOnTouchOutside(false);
			    	dialog.setTitle(R.string.error);
					// mostramos el dialogo
					dialog.show();
					dialog.setContentView(alert_dialog);
					// fondo transparente
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
					titulo_alerta.setText(R.string.error);
					TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
					// Message for code 1.
					texto_alerta.setText(R.string.elNombreEsObligatorio);

					// boton ok
					final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override 
						public void onClick(View vs) {
							dialog.dismiss();
						}
					});
				}
				break;
			// Reached only when the name passed and the first surname is blank.
			case ERROR_VALIDACION_APELLIDO1_REQUERIDO:
				{
					// se ha producido un error, alguno de los campos requeridos estaba vacío
			    	final Dialog dialog = new Dialog(getActivity());    	
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
			    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
					// establecemos la vista como contenido de nuestro diálogo
			    	dialog.setCanceledOnTouchOutside(false);
			    	dialog.setTitle(R.string.error);
					// mostramos el dialogo
					dialog.show();
					dialog.setContentView(alert_dialog);
					// fondo transparente
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
					titulo_alerta.setText(R.string.error);
					TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
					// Message for code 2.
					texto_alerta.setText(R.string.elPrimerApellidoEsObligatorio);

					// boton ok
					final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override 
						public void onClick(View vs) {
							dialog.dismiss();
						}
					});
				}
				break;
			// Only from registration, since editing never checks email.
			case ERROR_VALIDACION_EMAIL_REQUERIDO:
				{
					// se ha producido un error, alguno de los campos requeridos estaba vacío
			    	final Dialog dialog = new Dialog(getActivity());    	
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
			    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
					// establecemos la vista como contenido de nuestro diálogo
			    	dialog.setCanceledOnTouchOutside(false);
			    	dialog.setTitle(R.string.error);
					// mostramos el dialogo
					dialog.show();
					dialog.setContentView(alert_dialog);
					// fondo transparente
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
					titulo_alerta.setText(R.string.error);
					TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
					// Message for code 3.
					texto_alerta.setText(R.string.elEmailEsObligatorio);

					// boton ok
					final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override 
						public void onClick(View vs) {
							dialog.dismiss();
						}
					});
				}
				break;
			// Only from registration, after name, surname and email have passed.
			case ERROR_VALIDACION_PASSWORD_REQUERIDO:
				{
					// se ha producido un error, alguno de los campos requeridos estaba vacío
			    	final Dialog dialog = new Dialog(getActivity());    	
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
			    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
					// establecemos la vista como contenido de nuestro diálogo
			    	dialog.setCanceledOnTouchOutside(false);
			    	dialog.setTitle(R.string.error);
					// mostramos el dialogo
					dialog.show();
					dialog.setContentView(alert_dialog);
					// fondo transparente
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
					titulo_alerta.setText(R.string.error);
					TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
					// Message for code 4.
					texto_alerta.setText(R.string.elPasswordEsObligatorio);

					// boton ok
					final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override 
						public void onClick(View vs) {
							dialog.dismiss();
						}
					});
				}
				break;
			// The email is non-blank but does not match the address pattern.
			case ERROR_VALIDACION_EMAIL_NO_VALIDO:
				{
					// se ha producido un error, el email no es válido
			    	final Dialog dialog = new Dialog(getActivity());    	
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
			    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
					// establecemos la vista como contenido de nuestro diálogo
			    	dialog.setCanceledOnTouchOutside(false);
			    	dialog.setTitle(R.string.error);
					// mostramos el dialogo
					dialog.show();
					dialog.setContentView(alert_dialog);
					// fondo transparente
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
					titulo_alerta.setText(R.string.error);
					TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
					// Message for code 5.
					texto_alerta.setText(R.string.elEmailNoEsValido);

					// boton ok
					final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override 
						public void onClick(View vs) {
							dialog.dismiss();
						}
					});
				}
				break;
			// The first password is non-blank but differs from the confirmation.
			case ERROR_VALIDACION_PASSWORD_NO_COINCIDE:
				{
					// se ha producido un error, las contraseñas no coinciden
			    	final Dialog dialog = new Dialog(getActivity());    	
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
			    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
					// establecemos la vista como contenido de nuestro diálogo
			    	dialog.setCanceledOnTouchOutside(false);
			    	dialog.setTitle(R.string.error);
					// mostramos el dialogo
					dialog.show();
					dialog.setContentView(alert_dialog);
					// fondo transparente
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
					titulo_alerta.setText(R.string.error);
					TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
					// Message for code 6.
					texto_alerta.setText(R.string.elPasswordNoCoincide);

					// boton ok
					final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override 
						public void onClick(View vs) {
							dialog.dismiss();
						}
					});
				}
				break;
			// Reached for 999 and any other code; title and text both show the generic error
			// resource.
			default:
				{
					// se ha producido un error desconocido
			    	final Dialog dialog = new Dialog(getActivity());    	
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    		
			    	View alert_dialog = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_ok, null,false);
					// establecemos la vista como contenido de nuestro diálogo
			    	dialog.setCanceledOnTouchOutside(false);
			    	dialog.setTitle(R.string.error);
					// mostramos el dialogo
					dialog.show();
					dialog.setContentView(alert_dialog);
					// fondo transparente
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView titulo_alerta = (TextView)dialog.findViewById(R.id.alert_title);
					titulo_alerta.setText(R.string.error);
					TextView texto_alerta = (TextView)dialog.findViewById(R.id.alert_text);
					texto_alerta.setText(R.string.error);

					// boton ok
					final Button btnOk = (Button)dialog.findViewById(R.id.dialogButtonOK);
					btnOk.setText(R.string.button_ok);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override 
						public void onClick(View vs) {
							dialog.dismiss();
						}
					});
				}
				break;
		}
	}

    /**
     * Creates a new adapter over the shared list for each view, then selects the first item whose
     * id equals the stored document type. Example: a stored type of 2 selects index 1; if nothing
     * matches, the spinner stays on its first item.
     */
    private void setSpinnerTiposDocumento(View v) {
    	MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_item, listTiposDocumento);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerTiposDocumento.setAdapter(adapter);
        // Stops at the first match, so a repeated id in the list would select its earliest
        // position.
        for (int i = 0; i < mSpinnerTiposDocumento.getCount(); i++) {	
        	if (((ItemTipoDocumento)mSpinnerTiposDocumento.getItemAtPosition(i)).getId() == mAppAparcar.getPerfilTipoDocumento()) {
        		mSpinnerTiposDocumento.setSelection(i);
        		break;
        	}
        }
	}	

	/**
	 * Applies the application font to each spinner row; being static it holds no reference to the
	 * fragment, only to the Activity it was given.
	 */
	private static class MySpinnerAdapter extends ArrayAdapter<ItemTipoDocumento> {
    	private Activity mActivity;
        /**
         * The context is cast to Activity, so it must be one; getActivity() satisfies this when
         * called from the fragment.
         */
        private MySpinnerAdapter(Context context, int resource, List<ItemTipoDocumento> objects) {
            super(context, resource, objects);
            mActivity = (Activity) context;
        } 

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout's root must be a TextView for this cast and for ArrayAdapter to set
            // the item text.
            TextView view = (TextView) super.getView(position, convertView, parent);
			((AppAparcar)mActivity.getApplication()).applyFont(mActivity, view, ((AppAparcar)mActivity.getApplication()).getFontFile());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Same font handling for the open drop-down list, whose rows use
            // spinner_dropdown_item.
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
			((AppAparcar)mActivity.getApplication()).applyFont(mActivity, view, ((AppAparcar)mActivity.getApplication()).getFontFile());
            return view;
        } 
    } 
}
