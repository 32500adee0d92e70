/*
 * Shows one fine's details and lets the user pay it. The fine comes in through the one-argument
 * constructor. onCreate then caches the application object, the host activity and the analytics
 * tracker, which onCreateView, the click handlers and onResume all use, so onCreate has to run
 * first. onCreateView fills the labels and uses two flags on the fine to pick which buttons and
 * panels show. Tapping Pagar opens a yes/no dialog; yes starts a CnnSetMulta request whose integer
 * result comes back to setOnSetMultaListener, which either opens the result screen or shows one of
 * three error dialogs.
 */
package com.obnotro.tortosa.fragments.zona_azul.sancion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnSetMulta;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Sancion.ItemSancion;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;

/**
 * The fine this screen shows is kept only in a field, set by a non-default constructor, and is not
 * stored in the arguments bundle.
 */
@SuppressLint({ "ValidFragment", "SdCardPath" })
public class FragZonaAzulSancionDatos extends Fragment {

	// Application object, cast from the activity's application context; it supplies the login
	// token, date formatting, the font file and the tracker.
	private AppAparcar mAppAparcar;
	// Host activity, cast to ActMainFrag in onCreate; used for shared view setup, the progress
	// dialog and fragment navigation.
	private ActMainFrag mActivity;
	// Fine being shown and sent for payment; it stays null when the fragment was built with the
	// no-argument constructor.
	private ItemSancion mItemSancion;
	
	// OBTAIN THE DEFAULT APP TRACKER (GOOGLE ANALYTICS)
	private Tracker mTracker;
	// Log tag, used only for the screen-name log line in onResume.
	private static final String TAG = "ANALYTICS";

	// No-argument constructor, used when the system recreates the fragment; it leaves mItemSancion
	// null, which onCreateView handles by leaving the screen.
	public FragZonaAzulSancionDatos() {
	}

	// Normal entry point: the caller passes in the fine to display.
	@SuppressLint("ValidFragment")
	public FragZonaAzulSancionDatos(ItemSancion mItemSancion) {
		this.mItemSancion = mItemSancion;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;

		// Recreated by the system without a fine: leave this screen.
		if (mItemSancion == null) {
			getFragmentManager().popBackStack();
			// Returning null gives the fragment no view, so none of the lookups below run without
			// a fine.
			return null;
		}

		v = inflater.inflate(R.layout.frag_zona_azul_sancion_datos, container, false);
		
		// Shared activity setup for the new view: active view, drawer lock, notification icons and
		// keyboard hiding. mActivity is only set here because onCreate has already run.
		mActivity.setActiveView(v);
		mActivity.lockUnlockNavigationDrawer(v);
		mActivity.hideShowNotificacionEstanciaIcon(v);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(v);
		mActivity.hideSoftKeyboardOnTouch(v);
		mAppAparcar.applyFont(getActivity(), v, mAppAparcar.getFontFile());

		// --------------------------------------------------------------------------------------------------------------------------------------//
		// **************************************************************************************************************************************//
		// IMAGEN VOLVER
		// **************************************************************************************************************************************//
		// --------------------------------------------------------------------------------------------------------------------------------------//
		ImageView mImgBack = (ImageView) v.findViewById(R.id.imgBack);
		mImgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes this screen by popping the back stack.
				getFragmentManager().popBackStack();
			}
		});

		// --------------------------------------------------------------------------------------------------------------------------------------//
		// **************************************************************************************************************************************//
		// BOTÓN PAGAR
		// **************************************************************************************************************************************//
		// --------------------------------------------------------------------------------------------------------------------------------------//
		Button mPagar = (Button) v.findViewById(R.id.Pagar);
		// Pay button: logs an analytics event, then asks for confirmation. Nothing is sent until
		// the user taps yes.
		mPagar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// [ANALYTICS:EVENT] TRACK THE USER TAPPING THE PAY COMPLAINT BUTTON
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Denuncia")
						.setAction("Pagar Denuncia")
						.setLabel("btn Pagar Denuncia (Gestión Denuncias)")
						.setValue(1).build());
				
				// Ask the user to confirm the payment
				final Dialog dialog_pregunta = new Dialog(getActivity());
				// The no-title feature must be requested before any content is added to the
				// window, so this call comes first.
				dialog_pregunta.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater_pregunta  = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				View v_pregunta = inflater_pregunta.inflate(R.layout.custom_dialog_si_no, null, false);
				// Touches outside the dialog are ignored; only the yes button or the cross closes
				// it.
				dialog_pregunta.setCanceledOnTouchOutside(false);
				dialog_pregunta.setTitle(R.string.error);
				dialog_pregunta.show();
				dialog_pregunta.setContentView(v_pregunta);
				// The transparent background lets the custom layout draw its own frame. After
				// show, the window is widened to full width and its height wraps the content.
				dialog_pregunta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog_pregunta.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
				final TextView alert_title_pregunta = (TextView) dialog_pregunta.findViewById(R.id.alert_title);
				alert_title_pregunta.setText(R.string.pagarSancionTitulo);
				final TextView alert_text_pregunta = (TextView) dialog_pregunta.findViewById(R.id.alert_text);
				alert_text_pregunta.setText(R.string.pagarSancionTexto);
		        final Button dialog_button_pregunta = (Button) dialog_pregunta.findViewById(R.id.dialogButtonSI);
		        dialog_button_pregunta.setText(R.string.siMayus);
		        dialog_button_pregunta.setOnClickListener(new View.OnClickListener()  { 
					@Override 
					public void onClick(View v) {  
						try {
							
							// The progress dialog stays up until OnSetMulta hides it once the
							// request answers.
							mActivity.showProgressDialog(getResources().getString(R.string.realizandoElPagoDeLaSancion));
							
							// Sends the login token plus every field of the fine. The two dates go
							// through dateToString with no pattern, while the screen below formats
							// them as dd/MM/yyyy HH:mm. The answer arrives through
							// setOnSetMultaListener.
							new CnnSetMulta(mActivity, setOnSetMultaListener).setMulta(
									/* TokenUsuario */ 					mAppAparcar.getLoginTokenUsuario(),
									/* CodigoMulta */ 					mItemSancion.getCodigo(),
									/* Matricula */ 					mItemSancion.getMatricula(),
									/* Calle */ 						mItemSancion.getCalle(),
									/* NumCalle */ 					mItemSancion.getNumCalle(),  
									/* Tipo */ 						mItemSancion.getDescripcion(),
									/* Fecha */ 						mAppAparcar.dateToString(mItemSancion.getFechaHora()), 
									/* HoraLimite */ 					mItemSancion.getHoraLimite(),
									/* FechaHoraAnulacion */ 			mAppAparcar.dateToString(mItemSancion.getFechaHoraAnulacion()), 
									/* Vigilante */ 					mItemSancion.getVigilante(),
									/* Marca */ 						mItemSancion.getMarca(),
									/* Color */ 						mItemSancion.getColor(),
									/* Anulada */ 						mItemSancion.getAnulada(),
									/* Anulable */ 						mItemSancion.getAnulable(),
									/* Ciudad */ 						mItemSancion.getCiudad(),
									/* CodiCiudad */ 					mItemSancion.getCodiCiudad(),
									/* Importe */ 						mItemSancion.getImporte());
								
							} catch (Exception e) {
								
							} finally {
								// Runs whether the request started or threw, so the confirmation
								// dialog closes after every tap on yes.
								dialog_pregunta.dismiss();
							} 
						}  
	            }); 
		        
		        // The cross closes the dialog without sending anything.
		        ImageView cross = (ImageView) dialog_pregunta.findViewById(R.id.ivCross);
		        cross.setOnClickListener(new View.OnClickListener()  { 
					@Override 
					public void onClick(View v) {  
						dialog_pregunta.dismiss();
					}  
	            }); 
				
			}
		});

		// --------------------------------------------------------------------------------------------------------------------------------------//
		// **************************************************************************************************************************************//
		// BOTÓN VOLVER
		// **************************************************************************************************************************************//
		// --------------------------------------------------------------------------------------------------------------------------------------//
		Button mVolver = (Button) v.findViewById(R.id.Volver);
		// Volver is the alternative to Pagar; in each of the four cases below, exactly one of the
		// two is visible.
		mVolver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// --------------------------------------------------------------------------------------------------------------------------------------//
		// **************************************************************************************************************************************//
		// Asignar valores a la ventana
		// **************************************************************************************************************************************//
		// --------------------------------------------------------------------------------------------------------------------------------------//
		((TextView) v.findViewById(R.id.txtMarca)).setText(mItemSancion.getMarca());
		((TextView) v.findViewById(R.id.txtColor)).setText(mItemSancion.getColor());
		((TextView) v.findViewById(R.id.txtMatricula)).setText(mItemSancion.getMatricula());
		((TextView) v.findViewById(R.id.txtTipo)).setText(mItemSancion.getDescripcion());
		((TextView) v.findViewById(R.id.txtFecha)).setText(mAppAparcar.dateToString(mItemSancion.getFechaHora(), "dd/MM/yyyy HH:mm") + " h");
		((TextView) v.findViewById(R.id.txtHoraLimite)).setText(mItemSancion.getHoraLimite() + " h");
		((TextView) v.findViewById(R.id.txtCalle)).setText(mItemSancion.getCalle());
		((TextView) v.findViewById(R.id.txtImporte)).setText(new DecimalFormat("#,##0.00").format(mItemSancion.getImporte()) + " €");

		// The anulable flag decides whether the time-limit and state panels show; the anulada flag
		// then picks the state. For example, anulable true with anulada false leaves only Pagar,
		// with the state text pendiente in red.
		if (mItemSancion.getAnulable() == true) {

			((LinearLayout)v.findViewById(R.id.layoutHoraLimite)).setVisibility(View.VISIBLE);
			((LinearLayout)v.findViewById(R.id.layoutEstado)).setVisibility(View.VISIBLE);
			((LinearLayout)v.findViewById(R.id.layoutTextoNoAnulable)).setVisibility(View.GONE);
			
			// Already paid: Pagar is hidden, Volver shows, and the state reads abonada in green.
			if (mItemSancion.getAnulada() == true) {
				((TextView) v.findViewById(R.id.Pagar)).setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.Volver)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.Estado)).setText(getResources().getString(R.string.abonada));
				((TextView) v.findViewById(R.id.Estado)).setTextColor(getResources().getColor(R.color.verde));
			}
			else {
				((TextView) v.findViewById(R.id.Pagar)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.Volver)).setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.Estado)).setText(getResources().getString(R.string.pendiente));
				((TextView) v.findViewById(R.id.Estado)).setTextColor(getResources().getColor(R.color.rojo));
			}

		}
		else { 
			
			 ((LinearLayout)v.findViewById(R.id.layoutHoraLimite)).setVisibility(View.GONE);
			 ((TextView) v.findViewById(R.id.Pagar)).setVisibility(View.GONE);
			 ((TextView) v.findViewById(R.id.Volver)).setVisibility(View.VISIBLE);
			
			// Not anulable: Pagar is already hidden. A paid fine still shows the green abonada
			// state; otherwise the state panel gives way to the fine's error description, in
			// uppercase and bold.
			if (mItemSancion.getAnulada() == true) {
				((LinearLayout)v.findViewById(R.id.layoutTextoNoAnulable)).setVisibility(View.GONE);
				((LinearLayout)v.findViewById(R.id.layoutEstado)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.Estado)).setText(getResources().getString(R.string.abonada));
				((TextView) v.findViewById(R.id.Estado)).setTextColor(getResources().getColor(R.color.verde));
			}
			else {
				((LinearLayout)v.findViewById(R.id.layoutTextoNoAnulable)).setVisibility(View.VISIBLE);
				((LinearLayout)v.findViewById(R.id.layoutEstado)).setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.textoDescripcionError)).setText(mItemSancion.getDescripcionError().toUpperCase());
				((TextView) v.findViewById(R.id.textoDescripcionError)).setTypeface(null, Typeface.BOLD);
			}
			
		}
		
		return v;
	}

	// Caches the application, activity and tracker. This runs before onCreateView, so the fields
	// are set by the time the view and its handlers use them.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		mActivity = (ActMainFrag) getActivity();
		mTracker = mAppAparcar.getDefaultTracker();
	}

	// Callback for CnnSetMulta, created together with the fragment so it already exists when the
	// yes button hands it to the request. Result 0 opens the result screen; 3 and 9 each show
	// their own message; any other value shows the generic payment error.
	CnnSetMulta.OnSetMultaListener setOnSetMultaListener = new CnnSetMulta.OnSetMultaListener() {

		@Override
		public void OnSetMulta(int resultado) {
			try {
				// The progress dialog is hidden first, whatever the result code.
				mActivity.hideProgressDialog();
				if (resultado == 0) {
					// Pops this data screen, then opens the result screen in its place.
					getFragmentManager().popBackStack();
					mActivity.showNormalReplaceFragment(new FragZonaAzulSancionResultado(), null);
				} else if (resultado == 3) {
					final Dialog dialog_alerta = new Dialog(getActivity());
					dialog_alerta.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater_alerta  = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					View v_alerta = inflater_alerta.inflate(R.layout.custom_dialog_ok, null, false);
					dialog_alerta.setCanceledOnTouchOutside(false);
					dialog_alerta.setTitle(R.string.error);
					dialog_alerta.show();
					dialog_alerta.setContentView(v_alerta);
					dialog_alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog_alerta.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					final TextView alert_title_alerta = (TextView) dialog_alerta.findViewById(R.id.alert_title);
					alert_title_alerta.setText(R.string.error);
					final TextView alert_text_alerta = (TextView) dialog_alerta.findViewById(R.id.alert_text);
					alert_text_alerta.setText(R.string.laSancionYaHaSidoAbonadaAnteriormente);
			        final Button dialog_button_alerta = (Button) dialog_alerta.findViewById(R.id.dialogButtonOK);
			        dialog_button_alerta.setText(R.string.button_ok);
			        dialog_button_alerta.setOnClickListener(new View.OnClickListener()  {
						@Override 
						public void onClick(View v) {  
							dialog_alerta.dismiss();
		                }
		            });  
				}
				else if (resultado == 9) {
					final Dialog dialog_alerta = new Dialog(getActivity());
					dialog_alerta.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater_alerta  = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					View v_alerta = inflater_alerta.inflate(R.layout.custom_dialog_ok, null, false);
					dialog_alerta.setCanceledOnTouchOutside(false);
					dialog_alerta.setTitle(R.string.error);
					dialog_alerta.show();
					dialog_alerta.setContentView(v_alerta);
					dialog_alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog_alerta.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					final TextView alert_title_alerta = (TextView) dialog_alerta.findViewById(R.id.alert_title);
					alert_title_alerta.setText(R.string.error);
					final TextView alert_text_alerta = (TextView) dialog_alerta.findViewById(R.id.alert_text);
					alert_text_alerta.setText(R.string.errorUsuarioBloqueado);
			        final Button dialog_button_alerta = (Button) dialog_alerta.findViewById(R.id.dialogButtonOK);
			        dialog_button_alerta.setText(R.string.button_ok);
			        dialog_button_alerta.setOnClickListener(new View.OnClickListener()  {
						@Override 
						public void onClick(View v) {  
							dialog_alerta.dismiss();
		                }
		            });  
				}
				else {
					final Dialog dialog_alerta = new Dialog(getActivity());
					dialog_alerta.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater_alerta  = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					View v_alerta = inflater_alerta.inflate(R.layout.custom_dialog_ok, null, false);
					dialog_alerta.setCanceledOnTouchOutside(false);
					dialog_alerta.setTitle(R.string.error);
					dialog_alerta.show();
					dialog_alerta.setContentView(v_alerta);
					dialog_alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog_alerta.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					final TextView alert_title_alerta = (TextView) dialog_alerta.findViewById(R.id.alert_title);
					alert_title_alerta.setText(R.string.error);
					final TextView alert_text_alerta = (TextView) dialog_alerta.findViewById(R.id.alert_text);
					alert_text_alerta.setText(R.string.errorAbonarMulta);
			        final Button dialog_button_alerta = (Button) dialog_alerta.findViewById(R.id.dialogButtonOK);
			        dialog_button_alerta.setText(R.string.button_ok);
			        dialog_button_alerta.setOnClickListener(new View.OnClickListener()  {
						@Override 
						public void onClick(View v) {  
							dialog_alerta.dismiss();
		                }
		            });  
				}
			} catch (Exception e) {
				// An exception while handling the result is only printed, so no dialog appears in
				// that case.
				e.printStackTrace();
			}
		}
	};
	
	// Sends a screen view each time the fragment resumes, including when the user comes back to
	// it.
	@Override
	public void onResume() {
		super.onResume();
		// [ANALYTICS:SCREEN_VIEW] SET THE NAME OF THIS CLASS AS THE
		// APPLICATION SCREEN
		Log.i(TAG, "Setting screen name: " + "COMPLAINT DATA FRAGMENT");
		mTracker.setScreenName("COMPLAINT DATA");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
