/*
 * Shows the signed-in user's payment card status and lets them add, replace or delete the card.
 * onCreate caches the application, the host activity and the analytics tracker. onCreateView then
 * builds the screen, wires the buttons and starts a card-status request. The status and delete
 * requests report back through listener fields. Those listeners hide the progress dialog, redraw
 * the card area and record the card state on the application object, or show an error dialog.
 * pintarTarjeta switches the layout from the intro text to the card panel.
 */
package com.obnotro.tortosa.fragments.menu.menu_tarjeta;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnDelTarjetas;
import com.obnotro.tortosa.connections.CnnDelTarjetas.OnDelTarjetasListener;
import com.obnotro.tortosa.connections.CnnGetTarjetaEstado;
import com.obnotro.tortosa.connections.CnnGetTarjetaEstado.OnGetTarjetaEstadoListener;
import com.obnotro.tortosa.connections.CnnGetTarjetaValida.OnGetTarjetaValidaListener;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.registro.FragAddCreditCard;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragMenuTarjeta extends Fragment {

	/**
	 * Application object holding the login token, the font, the date helpers and the shared
	 * card-state flag. The cast assumes the application class is AppAparcar.
	 */
	private AppAparcar mAppAparcar;
	/**
	 * Host activity, cast once here. It requires the fragment to be attached to an ActMainFrag,
	 * because every progress dialog, navigation and chrome call goes through it.
	 */
	private ActMainFrag mActivity;

	/**
	 * Analytics tracker taken from the application and reused for every screen and event hit.
	 */
	private Tracker mTracker;
	/**
	 * Used only as the log tag for the screen-name message in onResume.
	 */
	private static final String TAG = "ANALYTICS";

	/**
	 * Runs before onCreateView, so every field read there and in the listeners is already set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		mActivity = (ActMainFrag) getActivity();
		mTracker = mAppAparcar.getDefaultTracker();
	}

	/**
	 * Sends a screen-view hit on every resume, not only the first, so returning to this screen
	 * counts again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Setting screen name: " + "CREDIT CARD FRAGMENT");
		mTracker.setScreenName("CREDIT CARD");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Builds the view, hands it to the activity for its shared chrome handling, and wires back,
	 * add and delete. It then opens a progress dialog and starts the card-status request. The
	 * request runs each time the view is created, and setOnGetTarjetaActivaListener closes the
	 * dialog when the result arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.frag_menu_tarjetas, container,
				false);
		mActivity.setActiveView(mView);
		mActivity.lockUnlockNavigationDrawer(mView);
		mActivity.hideShowNotificacionEstanciaIcon(mView);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(mView);
		mActivity.hideSoftKeyboardOnTouch(mView);
		// Applies the application's font file to the newly inflated tree before any text is
		// changed by the listeners.
		mAppAparcar.applyFont(mActivity, mView, mAppAparcar.getFontFile());

		ImageView imgVolver = (ImageView) mView.findViewById(R.id.imgBack);
		imgVolver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});
		// Introducir Nueva tarjeta
		ImageView btnAniadirTarjeta = (ImageView) mView
				.findViewById(R.id.NuevaTarjeta);
		// Logs an analytics event and opens the card form in EDICION mode with two empty strings,
		// for both a first card and a replacement.
		btnAniadirTarjeta.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Tarjeta").setAction("Añadir Tarjeta")
						.setLabel("btn Añadir Tarjeta (Tarjeta)").setValue(1)
						.build());
				mActivity.showNormalReplaceFragment(
						new FragAddCreditCard(FragAddCreditCard.Modo.EDICION,
								"", ""), null);
			}
		});

		ImageView btnEliminarTarjeta = (ImageView) mView.findViewById(R.id.EliminarTarjeta);
		
		// Builds a yes/no confirmation dialog by hand on each tap.
		btnEliminarTarjeta.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View ChoiceDialogView = inflater.inflate(R.layout.custom_dialog_si_no, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				// The dialog is shown before its content is set. Every dialog.findViewById below
				// depends on setContentView having run first, or it would find nothing.
				dialog.show();
				dialog.setContentView(ChoiceDialogView);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);				
								
				TextView mTitle = (TextView) dialog.findViewById(R.id.alert_title);
				mTitle.setText(R.string.eliminarTarjetaTitulo);

				TextView mText = (TextView) dialog.findViewById(R.id.alert_text);
				mText.setText(R.string.eliminarTarjetaTexto);

				TextView mText1 = (TextView) dialog.findViewById(R.id.alert_text1);
				// The yes/no layout has two extra text lines that this confirmation does not use,
				// so they are removed from the layout.
				mText1.setVisibility(View.GONE);

				TextView mText2 = (TextView) dialog.findViewById(R.id.alert_text2);
				mText2.setVisibility(View.GONE);

				
				
				Button button = (Button) dialog.findViewById(R.id.dialogButtonSI);
				button.setText(R.string.confirmar);
				// On confirm, a progress dialog opens and the delete request is sent with the
				// login token. The result comes to setOnDelTarjetasListener. The finally block
				// closes the confirmation whether or not starting the request threw.
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							mActivity.showProgressDialog(getResources().getString(R.string.cargando));
							mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Tarjeta").setAction("Eliminar Tarjeta")
							.setLabel("btn Eliminar Tarjeta (Tarjeta)").setValue(1)
							.build());
							CnnDelTarjetas mCnnDelTarjetas = new CnnDelTarjetas(getActivity(), setOnDelTarjetasListener);
							mCnnDelTarjetas.delTarjetas(mAppAparcar.getLoginTokenUsuario());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}

					}
				});

				ImageView cancel = (ImageView) dialog.findViewById(R.id.ivCross);
				// The cross icon only closes the dialog; no request is made.
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		mActivity.showProgressDialog(getResources().getString(R.string.cargando));
		CnnGetTarjetaEstado cnnGetEstadoTarjeta = new CnnGetTarjetaEstado(getActivity(), setOnGetTarjetaActivaListener);
		cnnGetEstadoTarjeta.getTarjetaEstado(mAppAparcar.getLoginTokenUsuario());

		return mView;
	}

	/**
	 * Handles a card-validity result. Only returnCode 0 together with isValida true marks the card
	 * as valid on the application. Any other combination, such as code 0 with isValida false,
	 * hides the progress dialog and shows the blocked-user error.
	 */
	OnGetTarjetaValidaListener setOnGetTarjetaValidaListener = new OnGetTarjetaValidaListener() {

		@Override
		public void OnGetTarjetaValida(int returnCode, boolean isValida) {

			if (returnCode == 0 && isValida) {
				// isValida = true
				mAppAparcar.setEstadoTarjeta(true);
				mActivity.hideProgressDialog();
			} else {
				mActivity.hideProgressDialog();
				((ActMainFrag) getActivity()).hideProgressDialog();
				// Same hand-built one-button dialog pattern as elsewhere: show, set content, make
				// the window transparent and full width, then fill the views.
				Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View ChoiceDialogView = inflater.inflate(
						R.layout.custom_dialog_ok, null, false);
				dialog.setCanceledOnTouchOutside(false);

				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(ChoiceDialogView);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				TextView mTitle = (TextView) dialog
						.findViewById(R.id.alert_title);
				mTitle.setText(R.string.error);

				TextView mText = (TextView) dialog.findViewById(R.id.alert_text);
				mText.setText(R.string.errorUsuarioBloqueado);

				Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
				button.setText(R.string.button_ok);
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

			}
		}
	};

	/**
	 * Handles the card-status result. It always hides the progress dialog first, then branches on
	 * returnCode: 0 is success, 9 is a blocked user, and any other value is a generic failure. Any
	 * exception is printed and dropped. That includes getView() returning null if the view is gone
	 * before the response arrives.
	 */
	OnGetTarjetaEstadoListener setOnGetTarjetaActivaListener = new OnGetTarjetaEstadoListener() {

		@Override
		public void OnGetTarjetaEstado(int returnCode, int intEstadoTarjeta,
				String strFechaCaducidad) {
			try {
				mActivity.hideProgressDialog();
				if (returnCode == 0) {
					// State 2 is the only value treated as an active card. It draws the card with
					// its expiry date and relabels the add button as modify. Every other state
					// leaves the intro visible and clears the shared flag.
					if (intEstadoTarjeta == 2) {
						// Hay tarjeta activa
						pintarTarjeta(getView(), strFechaCaducidad);
						TextView NuevaTarjeta = (TextView) getView().findViewById(R.id.NuevaTarjetaText);
						NuevaTarjeta.setText(getResources().getString(R.string.modificarTarjeta));
						NuevaTarjeta.setVisibility(View.VISIBLE);
						mAppAparcar.setEstadoTarjeta(true);
					} else {
						// No hay tarjeta activa
						TextView NuevaTarjeta = (TextView) getView().findViewById(R.id.NuevaTarjetaText);
						NuevaTarjeta.setText(getResources().getString(
								R.string.introducirNuevaTarjeta));
						NuevaTarjeta.setVisibility(View.VISIBLE);
						mAppAparcar.setEstadoTarjeta(false);
					}
				} else if (returnCode == 9) {
					Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View ChoiceDialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(ChoiceDialogView);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					
					TextView mTitle = (TextView) dialog.findViewById(R.id.alert_title);
					mTitle.setText(R.string.error);

					TextView mText = (TextView) dialog.findViewById(R.id.alert_text);
					mText.setText(R.string.errorUsuarioBloqueado);

					Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
					button.setText(R.string.button_ok);
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					ImageView NuevaTarjeta = (ImageView) getView().findViewById(R.id.NuevaTarjeta);
					NuevaTarjeta.setVisibility(View.GONE);
				} else {
					Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View ChoiceDialogView = inflater.inflate(R.layout.custom_dialog_ok, null, false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(ChoiceDialogView);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					

					TextView mTitle = (TextView) dialog.findViewById(R.id.alert_title);
					mTitle.setText(R.string.error);

					TextView mText = (TextView) dialog.findViewById(R.id.alert_text);
					mText.setText(R.string.errorGetTarjetaEstado);

					Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
					button.setText(R.string.button_ok);
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					ImageView NuevaTarjeta = (ImageView) getView().findViewById(R.id.NuevaTarjeta);
					NuevaTarjeta.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the delete result. Like the status listener, it hides the progress dialog first and
	 * swallows any exception.
	 */
	OnDelTarjetasListener setOnDelTarjetasListener = new OnDelTarjetasListener() {

		@Override
		public void OnDelTarjetas(int returnCode) {
			try {
				mActivity.hideProgressDialog();
				// On success the shared flag is cleared and the local database is opened to drop
				// QR records not yet used. The layout then returns to the no-card form: card panel
				// hidden, intro and bottom button shown, and the add label restored.
				if (returnCode == 0) {
					// SE ha eliminado la tarjeta correctamente
					mAppAparcar.setEstadoTarjeta(false);
					// Borramos los qr no usados
					DAO bd = new DAO(mActivity);
					bd.openDB();
					bd.Qr().deleteQrsNoUsados();
					bd.closeDB();					
					
					LinearLayout linearTarjeta = (LinearLayout) getView().findViewById(R.id.LayoutTarjeta);
					linearTarjeta.setVisibility(View.GONE);
					TextView intro = (TextView) getView().findViewById(R.id.tvIntroTargeta);
					intro.setVisibility(View.VISIBLE);
					RelativeLayout layoutBottomButton = (RelativeLayout) getView().findViewById(R.id.layoutButtonBottom);					
					layoutBottomButton.setVisibility(View.VISIBLE);
					TextView NuevaTarjeta = (TextView) getView().findViewById(R.id.NuevaTarjetaText);
					NuevaTarjeta.setText(getResources().getString(R.string.introducirNuevaTarjeta));
				} else if (returnCode == 2) {
					// Usuario no válido
					Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View ChoiceDialogView = inflater.inflate(
							R.layout.custom_dialog_ok, null, false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(ChoiceDialogView);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					

					TextView mTitle = (TextView) dialog
							.findViewById(R.id.alert_title);
					mTitle.setText(R.string.error);

					TextView mText = (TextView) dialog
							.findViewById(R.id.alert_text);
					mText.setText(R.string.errorUsuarioNoValido);

					Button button = (Button) dialog
							.findViewById(R.id.dialogButtonOK);
					button.setText(R.string.button_ok);
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
				} else {
					Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View ChoiceDialogView = inflater.inflate(
							R.layout.custom_dialog_ok, null, false);
					dialog.setCanceledOnTouchOutside(false);

					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(ChoiceDialogView);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					

					TextView mTitle = (TextView) dialog
							.findViewById(R.id.alert_title);
					mTitle.setText(R.string.error);

					TextView mText = (TextView) dialog
							.findViewById(R.id.alert_text);
					mText.setText(R.string.errorDelTarjeta);

					Button button = (Button) dialog
							.findViewById(R.id.dialogButtonOK);
					button.setText(R.string.button_ok);
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the card panel and hides the intro text and bottom button, the reverse of the
	 * delete-success branch. The bottom button is looked up through getView() rather than the view
	 * parameter. The only caller passes getView(), so both refer to the same tree.
	 */
	private void pintarTarjeta(View view, final String fechaCaducidad) {
		LinearLayout linearTarjeta = (LinearLayout) view.findViewById(R.id.LayoutTarjeta);
		linearTarjeta.setVisibility(View.VISIBLE);
		TextView intro = (TextView) view.findViewById(R.id.tvIntroTargeta);
		intro.setVisibility(View.GONE);
		RelativeLayout layoutBottomButton = (RelativeLayout) getView().findViewById(R.id.layoutButtonBottom);		
		layoutBottomButton.setVisibility(View.GONE);

		TextView CaducidadTarjeta = (TextView) view
				.findViewById(R.id.CaducidadTarjeta);
		// The expiry arrives as yyyy-MM-dd and is parsed then reformatted as MM/yyyy, so the day
		// is dropped and only the two-digit month and four-digit year are shown.
		CaducidadTarjeta.setText(mAppAparcar.dateToString(
				mAppAparcar.stringToDate(fechaCaducidad, "yyyy-MM-dd"), "MM/yyyy"));
	}
}
