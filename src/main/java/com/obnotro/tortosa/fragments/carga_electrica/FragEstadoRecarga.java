/*
 * Shows the state of an electric-vehicle charge tied to the locally stored parking record, and
 * lets the user end it. onCreateView reads that record through the DAO and asks the server for the
 * station state; the reply listener fills the text views and starts a once-per-second timer for
 * the elapsed time. Ending goes through a confirmation dialog to stopRecarga, which either ends
 * the charge directly or first ends the blue-zone stay and, on success, then the charge. The
 * listeners share state through fields: mEstadoEstacion from the status reply feeds the
 * end-of-charge request, and mitmZonaAzulEstancia, set when the stay ends, decides what the ticket
 * shows.
 */
package com.obnotro.tortosa.fragments.carga_electrica;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetEstadoEstacionId;
import com.obnotro.tortosa.connections.CnnSetFinalizarRecarga;
import com.obnotro.tortosa.connections.CnnSetZonaAzulFinEstacionamiento;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.VehiculoElectrico.EstadoEstacion;
import com.obnotro.tortosa.objects.VehiculoElectrico.ItemInicioRecarga;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.obnotro.tortosa.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragEstadoRecarga extends Fragment {
	/**
	 * Log tag used only for the screen-name line written in onResume.
	 */
	private static final String TAG = "ANALYTICS";

	private TextView txtLugarRecarga;
	private TextView txtMatricula;
	private TextView txtHoraInicio;
	private TextView txtFechaInicio;
	private TextView txtEstadoBateria;
	private TextView txtConsumo;
	private TextView txtTiempoTranscurrido;
	private LinearLayout layFinalizarRecarga;
	private Tracker mTracker;

	private AppAparcar mAppAparcar;

	/**
	 * Parking record read once in onCreateView; stopRecarga and all three listeners read it
	 * without a null check, so it must be non-null before any of them runs.
	 */
	private ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento;
	/**
	 * Set only when ending the blue-zone stay returns code 0; while null, the ticket is built from
	 * the parking record alone with zero amounts.
	 */
	private ItemZonaAzulEstancia mitmZonaAzulEstancia;

	/**
	 * Station state from the status reply, passed to every CnnSetFinalizarRecarga request; it
	 * holds null until that reply arrives.
	 */
	private EstadoEstacion mEstadoEstacion;

	/**
	 * Created in startContador and cancelled and cleared in onStop.
	 */
	private Timer mtimer;
	private TextView mtxtTiempoTranscurrido;
	/**
	 * Instant the elapsed-time counter counts from, set by whichever display method the status
	 * reply selects.
	 */
	private Date mdatFechaHoraEntrada = null;
	private Date mdatFechaHoraLimite = null;

	private ActMainFrag mActivity;
	private Context mContext;
	private String matricula = "";
	/**
	 * Opening mode given to the constructor, 0 when the no-argument constructor is used.
	 */
	private int mintOpenLayout = 0;

	/**
	 * The system recreates fragments through this constructor, so a recreated instance always has
	 * mintOpenLayout 0 and does not open the popup.
	 */
	public FragEstadoRecarga(){}

	@SuppressLint("ValidFragment")
	public FragEstadoRecarga(int OpenLayout) {
		this.mintOpenLayout = OpenLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application and activity are cast to app-specific types, so the fragment only works
		// hosted by ActMainFrag inside AppAparcar.
		mAppAparcar = (AppAparcar)getActivity().getApplicationContext();
		mActivity = ((ActMainFrag) getActivity());
		mContext = getActivity().getApplicationContext();
		mTracker = ((AppAparcar) getActivity().getApplicationContext()).getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Setting screen name: " + "RECHARGE STATUS FRAGMENT");
		// Each resume reports one screen view under this name to the analytics tracker.
		mTracker.setScreenName("RECHARGE STATUS");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.frag_detalle_recarga_electrica, container, false);
		((ActMainFrag)getActivity()).setActiveView(rootView);
		((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(rootView);
		((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(rootView, false);
		((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
		((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(rootView);
		((AppAparcar) getActivity().getApplication()).applyFont(getActivity(), rootView, ((AppAparcar) getActivity().getApplication()).getFontFile());

		((ActMainFrag) getActivity()).setFragmentVisible(ActMainFrag.OPCION_RESUMEN_RECARGA);

		// Looked up before the status request is sent, because its listener writes straight into
		// these views.
		txtTiempoTranscurrido               = (TextView) rootView.findViewById(R.id.txtTiempo);
		txtLugarRecarga                     = (TextView)rootView.findViewById(R.id.lugarRecarga);
		txtMatricula                        = (TextView)rootView.findViewById(R.id.txtMatricula);
		txtHoraInicio                       = (TextView)rootView.findViewById(R.id.txtHoraInicio);
		txtFechaInicio                      = (TextView)rootView.findViewById(R.id.txtFechaInicio);
		txtEstadoBateria                    = (TextView)rootView.findViewById(R.id.txtEstadoBateria);
		txtConsumo                          = (TextView)rootView.findViewById(R.id.txtConsumo);


		// The progress dialog stays up until a display method or an error path hides it.
		mActivity.showProgressDialog(getResources().getString(R.string.obteniendoDatos));

		DAO oDao = new DAO(getActivity());
		oDao.openDB();
		itemZonaAzulEstacionamiento = oDao.ZonaAzulEstacionamiento().getEstacionamiento();

		// With no stored parking no request is sent: the views keep their layout text, no timer
		// starts and no notification is shown.
		if(itemZonaAzulEstacionamiento != null){
			CnnGetEstadoEstacionId oCnnGetEstadoEstacionId = new CnnGetEstadoEstacionId(mContext, getEstadoEstacionIdListener);
			// The station id is sent as a string by concatenating it onto an empty literal.
			oCnnGetEstadoEstacionId.getEstado(mAppAparcar.getLoginTokenUsuario(), "" + itemZonaAzulEstacionamiento.getMintEstacionId());

			// Starts the ongoing notification for this parking; setFinalizarRecargaListener stops
			// it on both its success and error paths.
			mActivity.getNotificacion().startNotification(getActivity().getBaseContext(), mAppAparcar, itemZonaAzulEstacionamiento, ((ActMainFrag) getActivity()));
		}
		oDao.closeDB();

		ImageView imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});

		layFinalizarRecarga = (LinearLayout)rootView.findViewById(R.id.layFinalizarRecarga);
		layFinalizarRecarga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button never ends the charge itself; it only opens the confirmation dialog.
				openPopupStopRecarga();
			}
		});

		// finish recharge if param openLayout == 7
		if(mintOpenLayout == ActMainFrag.OPEN_LAYOUT_ESTADO_RECARGA_POPUP) openPopupStopRecarga();
		// Cleared after use so a later rebuild of this instance's view does not open the
		// confirmation again.
		mintOpenLayout = 0;

		return rootView;
	}

	/**
	 * Builds a title-less yes/no dialog that cannot be closed by touching outside it. Only the
	 * confirm button calls stopRecarga; the cross only dismisses. The dialog is shown before its
	 * content view is set, and the window background and size are set after that.
	 */
	public void openPopupStopRecarga(){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_si_no, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(R.string.error);
		dialog.show();
		dialog.setContentView(layout);

		// A transparent window background lets the custom layout's own shape show; the width fills
		// the screen and the height wraps the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
		alertTitle.setText(R.string.estanciaConfirmarTitulo);

		TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
		alertText.setText(R.string.estanciaConfirmarStopEstancia);

		Button dialogButtonSI = (Button) dialog.findViewById(R.id.dialogButtonSI);
		dialogButtonSI.setBackground(getResources().getDrawable(R.drawable.button_aparcar_red));
		dialogButtonSI.setText(R.string.confirmarFinEstancia);
		dialogButtonSI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// stopRecarga puts up its own progress dialog before this one is dismissed.
				stopRecarga();
				dialog.dismiss();
			}
		});

		ImageView imgCerrar = (ImageView) dialog.findViewById(R.id.ivCross);
		imgCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reads itemZonaAzulEstacionamiento and mEstadoEstacion, so it depends on onCreateView having
	 * found a parking and, for a complete request, on the status reply having arrived.
	 */
	private void stopRecarga(){


		mActivity.showProgressDialog(getResources().getString(R.string.finalizandoEstancia));

		// An entry time equal to the limit time marks a charge with no blue-zone stay. In that
		// case the charge is closed directly. Otherwise the blue-zone stay is ended first. The
		// same test picks the display path in getEstadoEstacionIdListener, so both places must
		// agree.
		if(itemZonaAzulEstacionamiento.getFechaHoraEntrada().equals(itemZonaAzulEstacionamiento.getFechaHoraLimite())){
			// This path never sets mitmZonaAzulEstancia, so the success listener builds the ticket
			// from the parking record with zero amounts.
			CnnSetFinalizarRecarga oCnnSetFinalizarRecarga = new CnnSetFinalizarRecarga(mContext, setFinalizarRecargaListener, mEstadoEstacion, matricula, ""+itemZonaAzulEstacionamiento.getVehiculoId());
			oCnnSetFinalizarRecarga.finalizarRecarga(mAppAparcar.getLoginTokenUsuario(), mEstadoEstacion);
		}else{
			// The stay is ended by login token and device IMEI rather than by parking id; the
			// outcome goes to setOnSetZonaAzulFinEstacionamientoListener.
			CnnSetZonaAzulFinEstacionamiento oCnnSetEstanciaFin = new CnnSetZonaAzulFinEstacionamiento(mContext, setOnSetZonaAzulFinEstacionamientoListener);
			oCnnSetEstanciaFin.setZonaAzulFinEstacionamiento(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.getImei());
		}
	}

	/**
	 * Keeps the reply for the end-of-charge request whatever the error code, then fills the screen
	 * along one of two paths chosen by the same entry-equals-limit test as stopRecarga.
	 */
	CnnGetEstadoEstacionId.OnGetEstadoEstacionIdListener getEstadoEstacionIdListener = new CnnGetEstadoEstacionId.OnGetEstadoEstacionIdListener() {
		@Override
		public void OnGetEstadoId(int error, EstadoEstacion oEstadoEstacion) {
			mEstadoEstacion = oEstadoEstacion;
			if(itemZonaAzulEstacionamiento.getFechaHoraEntrada().equals(itemZonaAzulEstacionamiento.getFechaHoraLimite()))
				estanciaSinZonaAzul(oEstadoEstacion);
			else
				estanciaConZonaAzul(oEstadoEstacion);
		}
	};


	/**
	 * Code 0 goes on to end the charge and leaves the progress dialog up for that request. Codes 2
	 * and 9 show an OK dialog for an invalid or blocked user. Code 3 and any negative code delete
	 * the stored parking and return to the start screen. Every other code shows a generic
	 * end-of-parking error. Every non-zero code hides the progress dialog here.
	 */
	CnnSetZonaAzulFinEstacionamiento.OnSetZonaAzulFinEstacionamientoListener setOnSetZonaAzulFinEstacionamientoListener = new CnnSetZonaAzulFinEstacionamiento.OnSetZonaAzulFinEstacionamientoListener() {
		@Override
		public void OnSetZonaAzulFinEstacionamiento(int error, ItemZonaAzulEstancia result) {
			// On success the stay result is kept for the ticket, and the charge is ended next.
			if (error == 0) {
				mitmZonaAzulEstancia = result;
				// Same request as the direct path in stopRecarga, sent only after the stay result
				// has been stored.
				CnnSetFinalizarRecarga oCnnSetFinalizarRecarga = new CnnSetFinalizarRecarga(mContext, setFinalizarRecargaListener, mEstadoEstacion, matricula, ""+itemZonaAzulEstacionamiento.getVehiculoId());
				oCnnSetFinalizarRecarga.finalizarRecarga(mAppAparcar.getLoginTokenUsuario(), mEstadoEstacion);
			}
			else if (error == 2) {
				// Built like the confirmation dialog but with a single OK button; the progress
				// dialog is hidden so the message can be read.
				final Dialog dialog = new Dialog(getActivity());

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(layout);

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
				alertTitle.setText(R.string.error);

				TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
				alertText.setText(R.string.errorUsuarioNoValido);

				Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButtonOK.setText(R.string.button_ok);
				dialogButtonOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				mActivity.hideProgressDialog();
			}
			else if (error == 3) {
				// The user is sent back to start with the stored parking deleted, so this screen
				// cannot be reopened for it.
				DAO oDao = new DAO(mActivity);
				oDao.openDB();
				oDao.ZonaAzulEstacionamiento().deleteAll();
				oDao.closeDB();
				mActivity.hideProgressDialog();
				mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
			}
			else if (error == 9) {
				final Dialog dialog = new Dialog(getActivity());

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(layout);

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
				alertTitle.setText(R.string.error);

				TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
				alertText.setText(R.string.errorUsuarioBloqueado);

				Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButtonOK.setText(R.string.button_ok);
				dialogButtonOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				mActivity.hideProgressDialog();
			}
			else if (error < 0) {
				// Handled like code 3, and the stay notification icon on the active view is also
				// refreshed.
				DAO oDao = new DAO(mActivity);
				oDao.openDB();
				oDao.ZonaAzulEstacionamiento().deleteAll();
				oDao.closeDB();
				mActivity.hideShowNotificacionEstanciaIcon(mActivity.getActiveView());
				mActivity.hideProgressDialog();
				mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
			}
			else{
				// Any other positive code, for example 1 or 4, ends here with the generic error
				// and keeps the stored parking.
				final Dialog dialog = new Dialog(getActivity());

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(layout);

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
				alertTitle.setText(R.string.error);

				TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
				alertText.setText(R.string.errorFinalizarEstacionamiento);

				Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButtonOK.setText(R.string.button_ok);
				dialogButtonOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				mActivity.hideProgressDialog();
			}
		}
	};

	/**
	 * Reached from both ending paths. On success it builds a ticket fragment; on any other code it
	 * returns to the start screen. Both branches delete the stored parking and stop the
	 * notification.
	 */
	CnnSetFinalizarRecarga.OnSetFinalizarRecargaListener setFinalizarRecargaListener = new CnnSetFinalizarRecarga.OnSetFinalizarRecargaListener() {
		@Override
		public void onSetFinalizarRecarga(int errorCode, ItemInicioRecarga result) {
			if (errorCode == 0) {
				// The charge is over: the locally stored parking and the ongoing notification go,
				// as on the error path below.
				DAO oDao = new DAO(mActivity);
				oDao.openDB();
				oDao.ZonaAzulEstacionamiento().deleteAll();
				oDao.closeDB();
				mActivity.getNotificacion().stopNotification();

				FragZonaAzulEnd fragZonaAzulEnd;
				// A stay result means a blue-zone stay was ended first, so its exit time, totals,
				// promotions and city go on the ticket alongside the charge figures.
				if(mitmZonaAzulEstancia != null){
					fragZonaAzulEnd = new FragZonaAzulEnd(itemZonaAzulEstacionamiento.getId(),
							itemZonaAzulEstacionamiento.getCalleDescripcion(),
							itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
							mitmZonaAzulEstancia.getFechaHoraSalida(),
							mitmZonaAzulEstancia.getTotal(),
							mitmZonaAzulEstancia.getTotalEuros(),
							mitmZonaAzulEstancia.getTotalPuntos(),
							mitmZonaAzulEstancia.getTotalSinDescuento(),
							mitmZonaAzulEstancia.getPromociones(),
							itemZonaAzulEstacionamiento.getMatricula(),
							mitmZonaAzulEstancia.getCiudad(),
							true,
							result.getMstrConsumo(),
							result.getMstrTiempoRecarga());
				}else{
					// Without a stay, the entry time serves as both entry and exit, the four
					// totals are zero and the promotion list is empty; only consumption and charge
					// time come from the reply.
					fragZonaAzulEnd = new FragZonaAzulEnd(itemZonaAzulEstacionamiento.getId(),
							itemZonaAzulEstacionamiento.getCalleDescripcion(),
							itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
							itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
							new BigDecimal(0),
							new BigDecimal(0),
							new BigDecimal(0),
							new BigDecimal(0),
							new ArrayList<>(),
							itemZonaAzulEstacionamiento.getMatricula(),
							"Reus",
							true,
							result.getMstrConsumo(),
							result.getMstrTiempoRecarga());
				}

				// The "TICKET" tag check stops a second ticket fragment from being loaded when one
				// is already present.
				if(mActivity.getFragmentManager().findFragmentByTag("TICKET") == null)
					mActivity.loadTiquetFragment(fragZonaAzulEnd, true);
			}
			else{
				// A failed end request also discards the local record and notification, so nothing
				// points back to this charge afterwards.
				DAO oDao = new DAO(mActivity);
				oDao.openDB();
				oDao.ZonaAzulEstacionamiento().deleteAll();
				oDao.closeDB();

				mActivity.getNotificacion().stopNotification();

				mActivity.hideProgressDialog();
				mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
			}
		}
	};


	/**
	 * Display path for a charge without a blue-zone stay. The counter does not start at the stored
	 * entry time but at now minus the charge duration the server reports in seconds. The start
	 * time and date labels still show the stored entry time.
	 */
	private void estanciaSinZonaAzul(EstadoEstacion oEstadoEstacion){
		if(itemZonaAzulEstacionamiento.getCalleDescripcion().isEmpty() || itemZonaAzulEstacionamiento.getCalleDescripcion() == "" || itemZonaAzulEstacionamiento.getCalleDescripcion() == " ")
			txtLugarRecarga.setText("Testing!!!!");
		else
			txtLugarRecarga.setText(itemZonaAzulEstacionamiento.getCalleDescripcion());

		//restar a ahora() ==> oEstadoEstacion.getMstrTiempoRecarga() para saber la fecha en que se inicia
		Calendar cal = Calendar.getInstance();
		// Example: a reported charge time of "90" at 10:00:00 moves the calendar to 09:58:30.
		// parseInt throws NumberFormatException on any text that is not a whole number.
		cal.add(Calendar.SECOND, -Integer.parseInt(oEstadoEstacion.getMstrTiempoRecarga()));
		// The derived instant is formatted with this fixed pattern and then converted back to a
		// Date through the app's stringToDate.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String fechaInicioRecarga = format.format(cal.getTime());

		mdatFechaHoraEntrada = mAppAparcar.stringToDate(fechaInicioRecarga);

		txtMatricula.setText(itemZonaAzulEstacionamiento.getMatricula());
		txtHoraInicio.setText(mAppAparcar.dateToString(itemZonaAzulEstacionamiento.getFechaHoraEntrada(), "HH:mm:ss"));
		txtFechaInicio.setText(mAppAparcar.dateToString(itemZonaAzulEstacionamiento.getFechaHoraEntrada(), "dd/MM/yyyy"));
		// The battery value is upper-cased after the prefix is added, so the whole label is in
		// capitals.
		txtEstadoBateria.setText("BATERIA " + oEstadoEstacion.getMstrBateria().toUpperCase());
		txtConsumo.setText(oEstadoEstacion.getMstrConsumo() + "kW consumidos");

		mtxtTiempoTranscurrido = txtTiempoTranscurrido;
		mActivity.hideProgressDialog();
		startContador();
	}

	/**
	 * Display path for a charge with a blue-zone stay: the counter and the start labels all use
	 * the stored entry time.
	 */
	private void estanciaConZonaAzul(EstadoEstacion oEstadoEstacion){
		if(itemZonaAzulEstacionamiento.getCalleDescripcion().isEmpty() || itemZonaAzulEstacionamiento.getCalleDescripcion() == "" || itemZonaAzulEstacionamiento.getCalleDescripcion() == " ")
			txtLugarRecarga.setText("Testing!!!!");
		else
			txtLugarRecarga.setText(itemZonaAzulEstacionamiento.getCalleDescripcion());

		mdatFechaHoraEntrada = itemZonaAzulEstacionamiento.getFechaHoraEntrada();

		txtMatricula.setText(itemZonaAzulEstacionamiento.getMatricula());
		txtHoraInicio.setText(mAppAparcar.dateToString(itemZonaAzulEstacionamiento.getFechaHoraEntrada(), "HH:mm:ss"));
		txtFechaInicio.setText(mAppAparcar.dateToString(itemZonaAzulEstacionamiento.getFechaHoraEntrada(), "dd/MM/yyyy"));
		txtEstadoBateria.setText("BATERIA " + oEstadoEstacion.getMstrBateria().toUpperCase());
		txtConsumo.setText(oEstadoEstacion.getMstrConsumo() + "kW consumidos");

		mtxtTiempoTranscurrido = txtTiempoTranscurrido;
		mActivity.hideProgressDialog();
		startContador();
	}

	/**
	 * Each call creates a new Timer whose first tick runs at once and then every 1000 ms on the
	 * timer's own background thread.
	 */
	private void startContador(){
		MyTimerTask myTask = new MyTimerTask();

		mtimer = new Timer();
		mtimer.schedule(myTask, 0, 1000);
		mActivity.hideProgressDialog();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ActMainFrag)getActivity()).resetFragmentVisible(ActMainFrag.OPCION_RESUMEN_RECARGA);
	}

	@Override
	public void onStop() {
		if(mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		super.onStop();
	}

	/**
	 * Timer task that refreshes the elapsed-time label on the UI thread once per tick.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// A timer started after onStop is still running once the screen has gone: it ends here.
			if (getActivity() == null) {
				// Cancelling the task from inside run stops further ticks of this task.
				cancel();
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					try {

						// Elapsed time runs from mdatFechaHoraEntrada to the current time; the
						// label is found through the activity on each tick rather than through a
						// stored field.
						String strNuevoTiempoTranscurrido = mAppAparcar.tiempoTranscurrido(mdatFechaHoraEntrada, new Date());
						TextView txtTiempo = (TextView) getActivity().findViewById(R.id.txtTiempo);
						txtTiempo.setText(strNuevoTiempoTranscurrido + " h");

					} catch (Exception e) {
						// Any exception on a tick, such as a missing view or a null start time, is
						// only printed, so it does not crash the UI thread.
						e.printStackTrace();
					}
				}
			});
		}
	}
}
