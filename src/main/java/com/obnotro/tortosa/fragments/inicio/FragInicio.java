/*
 * Builds the start screen: it sets up the zona azul, charging and promotion buttons from the
 * current stay state, and runs the chain of asynchronous server and location callbacks that leads
 * to starting a stay. A start tap first runs a version check, then card and default-vehicle
 * checks. From there it either opens charging-station selection, or switches WiFi on, forces a
 * network location, restores WiFi, checks the card state and fetches streets before opening the
 * confirmation screen. When location fails, a manual popup sets esManual so the same card-state
 * callback fetches streets through the manual request instead. Fields such as esManual,
 * iniciarRecargaElectrica, mblnWifiActivada and the coordinates carry state between these
 * callbacks, and the start buttons are made unclickable on tap and re-enabled on most exit paths.
 */
package com.obnotro.tortosa.fragments.inicio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetCalles;
import com.obnotro.tortosa.connections.CnnGetCallesManual;
import com.obnotro.tortosa.connections.CnnGetEstacionamientoParking;
import com.obnotro.tortosa.connections.CnnGetEstacionamientoParkingCounter;
import com.obnotro.tortosa.connections.CnnGetQrs;
import com.obnotro.tortosa.connections.CnnGetTarjetaEstado;
import com.obnotro.tortosa.connections.CnnGetVersionApp;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.carga_electrica.FragEstadoRecarga;
import com.obnotro.tortosa.fragments.carga_electrica.FragSeleccionarEstacionCarga;
import com.obnotro.tortosa.fragments.menu.menu_notificaciones.FragMenuNotificaciones;
import com.obnotro.tortosa.fragments.menu.menu_tarjeta.FragMenuTarjeta;
import com.obnotro.tortosa.fragments.menu.menu_vehiculos.FragMenuVehiculos;
import com.obnotro.tortosa.fragments.parking.estancia.FragResume;
import com.obnotro.tortosa.fragments.parking.inicio_estancia.FragIniQR;
import com.obnotro.tortosa.fragments.parking_subterraneo.FragEstanciasSubterraneas;
import com.obnotro.tortosa.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.obnotro.tortosa.fragments.zona_azul.inicio_estancia.FragZonaAzulConfirmacion;
import com.obnotro.tortosa.fragments.zona_azul.sancion.FragZonaAzulSancionInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.main.Geolocalizacion;
import com.obnotro.tortosa.objects.Calle.ItemCalle;
import com.obnotro.tortosa.objects.Calle.ItemTarifa;
import com.obnotro.tortosa.objects.Filtro.ItemFiltro;
import com.obnotro.tortosa.objects.ParkingEstacionamiento.CounterParkingEstacionamiento;
import com.obnotro.tortosa.objects.ParkingEstacionamiento.ItemParkingEstacionamiento;
import com.obnotro.tortosa.objects.Qr.ItemQr;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.List;

/**
 * FRAGMENTO PRINCIPAL
 */
public class FragInicio extends Fragment {
	/**
	 * Application object cast from the activity's application context; it supplies server
	 * addresses, login token, font, feature flags and card state for every step below.
	 */
	private AppAparcar mAppAparcar;
	/**
	 * Hosting activity cast to ActMainFrag; navigation, progress dialogs, geolocation and
	 * stay-state queries all go through it.
	 */
	private ActMainFrag mActivity;

	private LinearLayout zonaAzulIniciarEstancia, zonaAzulIniciarEstanciaBig;
	private RelativeLayout buttonConsultarPromocion;
	private LinearLayout iniciarRecarga;
	private RelativeLayout imgNotificacionEstancia;
	private RelativeLayout activeParkingLayout;
	private TextView parkingActive;
	
	/**
	 * Screen to open straight after the view is built, one of the ActMainFrag.OPEN_LAYOUT_*
	 * values; 0 opens nothing extra. onCreateView clears it once it has been used.
	 */
	private int mintOpenLayout = 0;

	/**
	 * Analytics tracker taken from the application; every button event and the HOME screen view
	 * are sent through it.
	 */
	private Tracker mTracker; // Google Analytics
	private static final String TAG = "ANALYTICS";

	/**
	 * Coordinates handed to the street lookup and to FragZonaAzulConfirmacion; they are -1 until a
	 * location is obtained, and the manual flow replaces them with the first street's position.
	 */
	Double mdblLatitud = -1d, mdblLongitud = -1d;
	String mstrCalleActual = "";
	/**
	 * WiFi state saved just before enableWifi is called, so the location callback knows whether to
	 * switch WiFi off again afterwards.
	 */
	boolean mblnWifiActivada = false;
	boolean returnToOptions = false;
	/**
	 * True when streets must come from CnnGetCallesManual instead of the location-based
	 * CnnGetCalles; the card-state callback and callesObtenidas read it to pick their branch.
	 */
	private boolean esManual = false;
	/**
	 * Marks that the pending version check was started from the charging button, so the version
	 * callback opens charging-station selection instead of the location flow; it is reset there
	 * once used.
	 */
	private boolean iniciarRecargaElectrica = false;

	/**
	 * Underground parking stays copied from the server and passed to FragEstanciasSubterraneas
	 * when the counter badge is tapped; it stays null until the first list arrives.
	 */
	private ArrayList<ItemParkingEstacionamiento> data;

	public FragInicio() {
	}

	/**
	 * Lets the caller pick a screen to open right after the view is built. The system recreates
	 * fragments through the no-argument constructor, so a recreated instance starts with
	 * mintOpenLayout 0.
	 */
	@SuppressLint("ValidFragment")
	public FragInicio(int intInicioFrag) {
		mintOpenLayout = intInicioFrag;
	}

	/**
	 * Caches the application, activity and tracker here because onCreateView dereferences
	 * mActivity and mAppAparcar from its first lines.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtener apalicacion
		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();

		// Obtener actividad
		mActivity = (ActMainFrag) getActivity();
		
		mTracker = mAppAparcar.getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflaterLayout, ViewGroup container, Bundle savedInstanceState) {
		// The activity helpers that follow all receive this root view, to lock the drawer, toggle
		// the stay and parking notification icons and hide the keyboard on touch.
		View rootView = inflaterLayout.inflate(R.layout.frag_ini, container, false);

		/* Guardar vista actual para mostrar enganches */
		mActivity.setActiveView(rootView);

		/* Bloqueo menu de navegacion */
		mActivity.lockUnlockNavigationDrawer(rootView);

		/* Icono estancia */
		mActivity.hideShowNotificacionEstanciaIcon(rootView);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(rootView);


		mActivity.hideSoftKeyboardOnTouch(rootView);

		/* Aplicar formato a todos los textView */
		mAppAparcar.applyFont (mActivity, rootView, mAppAparcar.getFontFile());


		/* Mostrar el fragmento seleccionado en el menu lateral */
		((ActMainFrag)getActivity()).setFragmentVisible(ActMainFrag.OPCION_MENU_INICIO);

		/* Obtener controles*/
		zonaAzulIniciarEstancia    = (LinearLayout) rootView.findViewById(R.id.ZonaAzulIniciarEstancia);
		zonaAzulIniciarEstanciaBig =(LinearLayout) rootView.findViewById(R.id.ZonaAzulIniciarEstanciaBig);
		buttonConsultarPromocion =  (RelativeLayout) rootView.findViewById(R.id.buttonConsultarPromocion);
		// These four controls are fields because the asynchronous callbacks later toggle their
		// clickable state.
		iniciarRecarga = (LinearLayout) rootView.findViewById(R.id.IniciarRecarga);

		/* Lanzar a manager de QR de descuentos*/
		if (mAppAparcar.getServerIp().length() > 0 && mAppAparcar.getServerIp2().length() > 0) {
			((ActMainFrag)getActivity()).obtenerPromoParking();
			new CnnGetEstacionamientoParkingCounter(getActivity(), setOnGetEstacionamientoParkingCounterListener).getEstacionamientoParkingCounter(mAppAparcar.getLoginTokenUsuario());
		}

		// Clickable again on every view creation; the listener disables it on tap so a second tap
		// cannot start another version check while one is pending.
		iniciarRecarga.setClickable(true);

		iniciarRecarga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					iniciarRecarga.setClickable(false);

					// With an active electric stay the button opens the charging status; otherwise
					// it starts the same version check as the stay button, flagged with
					// iniciarRecargaElectrica so the callback branches to station selection.
					if (mActivity.estadoEstanciaZonaAzul() && mActivity.estanciaEsElectrica()) {
						mActivity.showNormalReplaceFragment(new FragEstadoRecarga(ActMainFrag.OPCION_RESUMEN_RECARGA), null);
					} else {
						esManual = false;
						iniciarRecargaElectrica = true;
						mActivity.showProgressDialog(getResources().getString(R.string.conectando));
						new CnnGetVersionApp(getActivity(), setOnGetVersionAppListener).getVersionApp();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mActivity.hideProgressDialog();
					showPopupEstanciaManual(getView());
				}
			}
		});

		imgNotificacionEstancia = (RelativeLayout) rootView.findViewById(R.id.imgNotificacionEstancia);
		activeParkingLayout = (RelativeLayout) rootView.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);
		// Opens the list of underground stays; data is filled only after the counter callback has
		// fetched it, so a tap before that passes null.
		activeParkingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showNormalReplaceFragment(new FragEstanciasSubterraneas(data), "ESTANCIAS_SUBTERRANEAS");
			}
		});

		// Badge text showing how many underground stays are active, written by the counter
		// callback.
		parkingActive = (TextView) rootView.findViewById(R.id.counter);

		final TextView tvBotonEstancia =    (TextView) rootView.findViewById(R.id.tvBotonEstancia);
		final TextView tvBotonEstanciaBig = (TextView) rootView.findViewById(R.id.tvBotonEstanciaBig);
		final TextView tvBotonRecarga = (TextView) rootView.findViewById(R.id.tvBotonRecarga);

		//Si no existe estancia se cargan los botones por defecto, si no, se configuran segun el tipo de estancia.
		if (!mActivity.estadoEstanciaZonaAzul()) {
			tvBotonEstancia.setText(getResources().getString(R.string.iniciarEstancia));
			tvBotonEstanciaBig.setText(getResources().getString(R.string.iniciarEstancia));
			tvBotonRecarga.setText(getResources().getString(R.string.iniciarRecarga));
			buttonConsultarPromocion.setVisibility(View.GONE);

			if (mActivity.vehiculoElectrico() && mAppAparcar.isParametroVehiculoElectrico()) {
				//Boton recargar
				iniciarRecarga.setVisibility(View.VISIBLE);
				//Boton estancia
				zonaAzulIniciarEstancia.setVisibility(View.VISIBLE);
				zonaAzulIniciarEstanciaBig.setVisibility(View.GONE);
				iniciarRecarga.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_carga_electrica));
				iniciarRecarga.setClickable(true);
			} else {
				//Ocultar boton recarga
				iniciarRecarga.setVisibility(View.GONE);
				zonaAzulIniciarEstancia.setVisibility(View.GONE);
				zonaAzulIniciarEstanciaBig.setVisibility(View.VISIBLE);
			}
		} else {
			if((mAppAparcar.isParametroVehiculoElectrico() && mActivity.estanciaEsElectrica())){
				zonaAzulIniciarEstancia.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_desactivado));
				zonaAzulIniciarEstancia.setEnabled(false);
				zonaAzulIniciarEstanciaBig.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_desactivado));
				zonaAzulIniciarEstanciaBig.setEnabled(false);
				iniciarRecarga.setClickable(true);

				tvBotonRecarga.setText(getResources().getString(R.string.consultarRecarga));
				tvBotonEstancia.setText(getResources().getString(R.string.iniciarEstancia));
				tvBotonEstanciaBig.setText(getResources().getString(R.string.iniciarEstancia));

				// The promotion button appears only when a stay exists and the promotions flag is
				// on; without a stay it is always hidden.
				if(!mAppAparcar.isParametroPromociones()){
					buttonConsultarPromocion.setVisibility(View.GONE);
				} else {
					buttonConsultarPromocion.setVisibility(View.VISIBLE);
				}
				zonaAzulIniciarEstanciaBig.setVisibility(View.VISIBLE);
				zonaAzulIniciarEstancia.setVisibility(View.GONE);
				iniciarRecarga.setVisibility(View.GONE);
			}
			else{
				// The start buttons keep their listeners in this branch; on tap they see the
				// active stay and open FragZonaAzulResume instead of starting a new one.
				iniciarRecarga.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_desactivado));
				iniciarRecarga.setEnabled(false);
				zonaAzulIniciarEstancia.setClickable(true);
				zonaAzulIniciarEstanciaBig.setClickable(true);
				tvBotonEstancia.setText(getResources().getString(R.string.consultarEstancia));
				tvBotonEstanciaBig.setText(getResources().getString(R.string.consultarEstancia));
				tvBotonRecarga.setText(getResources().getString(R.string.iniciarRecarga));

				if(!mAppAparcar.isParametroPromociones()){
					buttonConsultarPromocion.setVisibility(View.GONE);
				} else {
					buttonConsultarPromocion.setVisibility(View.VISIBLE);
				}

				zonaAzulIniciarEstanciaBig.setVisibility(View.VISIBLE);
				zonaAzulIniciarEstancia.setVisibility(View.GONE);
				iniciarRecarga.setVisibility(View.GONE);
				imgNotificacionEstancia.setVisibility(View.VISIBLE);
			}
		}

		// Both buttons are made clickable whatever branch ran above; a button disabled with
		// setEnabled(false) still ignores taps.
		zonaAzulIniciarEstancia.setClickable(true);
		zonaAzulIniciarEstanciaBig.setClickable(true);


		// Listeners are attached only while no parking stay is active; with one, the buttons get
		// no listener, are dimmed to 40% alpha and the parking clock animation is shown.
		if(!mActivity.estadoEstanciaParking()){
			/* Iniciar estancia */
			View.OnClickListener OnClickIniciarEstancia = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Both buttons are disabled first to block double taps; the flow
						// re-enables them in callesObtenidas, in several error dialogs and popups,
						// or when a permission or GPS is missing.
						zonaAzulIniciarEstancia.setClickable(false);
						zonaAzulIniciarEstanciaBig.setClickable(false);

							if(mActivity.estadoEstanciaZonaAzul()){
								// **************** ANALYTICS ********************
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("Estancia")
										.setAction("Consultar Estancia")
										.setLabel("btn Consultar Estancia (Home)")
										.setValue(1).build());
								// **************** ANALYTICS ********************
								/*
								 * Ja tenim Estancia iniciada Zona Azul.
								 * Canvia fragment (Frada Estat Estancia Zona Azul).
								 */
								mActivity.showNormalReplaceFragment(new FragZonaAzulResume(0, false), null);
							}
							else{
								// **************** ANALYTICS ********************
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("Estancia")
										.setAction("Pre Estancia")
										.setLabel("btn Iniciar Estancia (Home)")
										.setValue(1).build());
								// **************** ANALYTICS ********************
								/*
								 * NO tenim Estancia iniciada.
								 * Comprovem la versió de l'app abans de continuar.
								 */
								esManual = false;
								iniciarRecargaElectrica = false;
								mActivity.showProgressDialog(getResources().getString(R.string.conectando));
								// Starting a stay always begins with the version check;
								// setOnGetVersionAppListener continues the flow from there.
								new CnnGetVersionApp(getActivity(), setOnGetVersionAppListener).getVersionApp();
							}
						} catch (Exception e) {
							e.printStackTrace();
							mActivity.hideProgressDialog();
							showPopupEstanciaManual(getView());
						}
					}
			};
			zonaAzulIniciarEstancia.setOnClickListener(OnClickIniciarEstancia);
			zonaAzulIniciarEstanciaBig.setOnClickListener(OnClickIniciarEstancia);
		}
		else{
			iniciarRecarga.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_desactivado));
			zonaAzulIniciarEstancia.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_zona_azul_disabled));
			zonaAzulIniciarEstanciaBig.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_zona_azul_disabled));
			((ImageView)rootView.findViewById(R.id.imgZonaAzul)).setAlpha(.4f);
			((TextView)rootView.findViewById(R.id.txtZonaAzul)).setAlpha(.4f);
			((TextView)rootView.findViewById(R.id.txtZonaAzulIniciarEstancia)).setAlpha(.4f);
			((ImageView)rootView.findViewById(R.id.AnimClockParking)).setVisibility(View.VISIBLE);
		}

		// Gestionar sanción
		RelativeLayout zonaAzulGestionSancion = (RelativeLayout) rootView.findViewById(R.id.ZonaAzulGestionSancion);
		// Penalty management needs an active card; without one, an error dialog's OK button leads
		// to the card menu.
		zonaAzulGestionSancion.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{

					// **************** ANALYTICS ********************
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Denuncia")
							.setAction("Gestionar Denuncias")
							.setLabel("btn Gestión Denuncias (Home)")
							.setValue(1).build());
					// **************** ANALYTICS ********************
					if (mAppAparcar.getTarjetaActiva()) {
						// Mostrar fragmento
						mActivity.showNormalReplaceFragment(new FragZonaAzulSancionInicio(), null);
					} else {
						// Dialog personalizado fragamento
						final Dialog dialog = new Dialog(getActivity());
						// The shared custom_dialog_ok layout is installed after show(); the
						// transparent window background leaves the drawing to the layout and the
						// MATCH_PARENT width stretches it across the screen. Every dialog in this
						// class follows these same steps.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setTitle(R.string.error);
						dialog.show();
						mActivity.hideProgressDialog();
						dialog.setContentView(layout);
						dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
						dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

						// Titulo y texto
						TextView title = (TextView) dialog.findViewById(R.id.alert_title);
						title.setText(R.string.error);
						TextView message = (TextView) dialog.findViewById(R.id.alert_text);
						message.setText(R.string.textoTarjetaNoValidaSancion);

						// Boton Continuar
						Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButton.setText(R.string.button_ok);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mActivity.showNormalReplaceFragment(new FragMenuTarjeta(), null);
								dialog.dismiss();
							}
						});
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});


		// Incialitzar Layout per defecte
		if(mintOpenLayout == ActMainFrag.OPEN_LAYOUT_NOTIFICACIONES){
			// Obrir menú Notificacions
			try {
				// Requested start screen: notifications replace this fragment right away.
				mActivity.showNormalReplaceFragment(new FragMenuNotificaciones(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(mintOpenLayout == ActMainFrag.OPEN_LAYOUT_RESUME || mintOpenLayout == ActMainFrag.OPEN_LAYOUT_RESUME_CON_PROMOCIONES
				|| mintOpenLayout == ActMainFrag.OPEN_LAYOUT_FINALIZAR_ESTANCIA || mintOpenLayout == ActMainFrag.OPEN_LAYOUT_ESTADO_ESTANCIA
				|| mintOpenLayout == ActMainFrag.OPEN_LAYOUT_ESTADO_ESTANCIA_POPUP || mintOpenLayout == ActMainFrag.OPEN_LAYOUT_ESTADO_RECARGA
				|| mintOpenLayout == ActMainFrag.OPEN_LAYOUT_ESTADO_RECARGA_POPUP){
			// Obrir Estat estancia
			try {

				if(mintOpenLayout == ActMainFrag.OPEN_LAYOUT_ESTADO_ESTANCIA_POPUP || mintOpenLayout == ActMainFrag.OPEN_LAYOUT_ESTADO_RECARGA_POPUP)
				{
				}
				// The resume screen is chosen by stay type in fixed priority: parking first, then
				// electric charging, then zona azul; with no stay nothing opens. Only
				// OPEN_LAYOUT_RESUME_CON_PROMOCIONES turns on the promotions flag of the resume
				// fragments.
				if(mActivity.estadoEstanciaParking()){
					mActivity.showNormalReplaceFragment(new FragResume(0, mintOpenLayout == ActMainFrag.OPEN_LAYOUT_RESUME_CON_PROMOCIONES),null);
				}
				else if(mActivity.estanciaEsElectrica()){
					mActivity.showNormalReplaceFragment(new FragEstadoRecarga(mintOpenLayout),null);
				}
				else if(mActivity.estadoEstanciaZonaAzul()){
					mActivity.showNormalReplaceFragment(new FragZonaAzulResume(mintOpenLayout, mintOpenLayout == ActMainFrag.OPEN_LAYOUT_RESUME_CON_PROMOCIONES), null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Scanning needs the camera permission; without it, permission is requested with
		// PERMISSION_CAMERA and the result is delivered to the activity, not to this fragment.
		buttonConsultarPromocion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// **************** ANALYTICS ********************
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Promoción")
							.setAction("Consultar Promoción")
							.setLabel("btn Consultar Promoción (Home)")
							.setValue(1).build());
					// **************** ANALYTICS ********************
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						// The activity is flagged before IntentIntegrator.initiateScan launches
						// the scanner, whose result also returns to the activity.
						mActivity.setEscanearPromocion();
						IntentIntegrator.initiateScan(mActivity);
					}
					else{
						ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// Cleared after use so a later onCreateView on this same instance does not open the
		// requested screen again.
		mintOpenLayout = 0;
		// Runs last so the update popup, if required, covers the fully configured screen.
		controlarVersio(rootView);
		return rootView;
	}

	/* Callback obtener Counter Parkings Estacionamiento */
	CnnGetEstacionamientoParkingCounter.OnGetEstacionamientoParkingCounterListener setOnGetEstacionamientoParkingCounterListener = new
	CnnGetEstacionamientoParkingCounter.OnGetEstacionamientoParkingCounterListener() {
		@Override
		public void OnGetEstacionamientoParkingCounter(int intRetCode, CounterParkingEstacionamiento parkings) {
			// A null result or a count of 0 hides the badge; a positive count shows it and fetches
			// the stays themselves for the badge's click target.
			if (parkings != null && parkings.getCount() > 0) {
				activeParkingLayout.setVisibility(View.VISIBLE);
				parkingActive.setText(String.valueOf(parkings.getCount()));
				new CnnGetEstacionamientoParking(mActivity, setOnGetEstacionamientoParkingListener).getParkingEstacionamiento(mAppAparcar.getLoginTokenUsuario());
			} else {
				activeParkingLayout.setVisibility(View.GONE);
			}
		}
	};

	CnnGetEstacionamientoParking.OnGetEstacionamientoParkingListener setOnGetEstacionamientoParkingListener = new CnnGetEstacionamientoParking.OnGetEstacionamientoParkingListener() {
		@Override
		public void OnGetEstacionamientoParking(int intRetCode, ArrayList<ItemParkingEstacionamiento> parkings) {
			// A null list keeps the previous data; otherwise data is replaced by a new list
			// holding the received items.
			if (parkings != null) {
				data = new ArrayList<>();
				for (ItemParkingEstacionamiento item : parkings) {
					data.add(item);
				}
			}
		}
	};

	/**
	 * Shows the blocking update popup when the application reports that an update is required.
	 */
	public void controlarVersio(View rootView)
	{
		if(mAppAparcar.actualizarVersion())
		{
			this.showPopup(rootView);
		}
	}

	/**
	 * Full-screen update popup. Closing it, or any other dismissal through the dismiss listener,
	 * finishes the activity; the update button opens the R.string.market_app link and leaves the
	 * popup open.
	 */
	private void showPopup(final View viewtoShowPopup)
	{

		try {
			Toast.makeText(getActivity(), "ACTUALITZAR APP!!!" , Toast.LENGTH_LONG).show();
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View viewFrag = inflater.inflate(R.layout.frag_popup_actualizar_app, null);
			final PopupWindow popupWindow = new PopupWindow(viewFrag, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			ImageView imgClose = (ImageView) viewFrag.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					getActivity().finish();
				}
			});

			TextView botonActualizar = (TextView) viewFrag.findViewById(R.id.botonActualizar);
			botonActualizar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getResources().getString(R.string.market_app)));
					startActivity(browserIntent);
				}
			});
			//Event Listeners
			popupWindow.setFocusable(true);
			// A background drawable is set so the focusable popup can also be dismissed by back or
			// an outside touch, which then finishes the activity through the listener below.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					getActivity().finish();
				}
			});
			// Posting defers showAtLocation until the root view is attached to a window, whose
			// token it needs; this method is called during onCreateView, before that attachment.
			viewtoShowPopup.post(new Runnable() {
						@Override
						public void run() {
							popupWindow.showAtLocation(viewtoShowPopup, 0, 0, 0);
						}
					}
			);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * Reports a HOME screen view to Analytics each time the fragment resumes.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "Setting screen name: " + "HOME FRAGMENT");
		mTracker.setScreenName("HOME");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Leaving this screen resets the visible menu entry, unless the next screen has already set its
	 * own, and, when both server addresses are set, starts the background version check and the
	 * parking counter request.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		((ActMainFrag)getActivity()).resetFragmentVisible(ActMainFrag.OPCION_MENU_INICIO);
		try {
			wait(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mAppAparcar.getServerIp().length() > 0 && mAppAparcar.getServerIp2().length() > 0) {
			new CnnGetVersionApp(getActivity(), setOnGetVersionAppBackListener).getVersionApp();
			new CnnGetEstacionamientoParkingCounter(getActivity(), setOnGetEstacionamientoParkingCounterListener).getEstacionamientoParkingCounter(mAppAparcar.getLoginTokenUsuario());
		}
	}

	/**
	 * Builds the QR payload from the first stored QR id and the default vehicle id: prefix, two
	 * four-digit length fields, a fixed 0001 block, both values and a trailing 0. For qr_id ABC
	 * and vehicle 12 it returns 003, 0003, 0002, 0001, ABC, 12, 0 joined without separators. With
	 * no stored id, or on any error, it returns an empty string.
	 */
	private String generarCodigoQR() {
		try {
			int intIdVehiculo = 0;
			String strQrId = "";

			// Obtener base de datos
			DAO Database = new DAO(getActivity());
			Database.openDB();

			// Obtener qr Id
			Cursor cursor = Database.Qr().getQr();
			if (cursor.moveToNext()) {
				strQrId = cursor.getString(cursor.getColumnIndex("qr_id"));
			}

			// Obtener vehiculo por defecto
			ItemVehiculo itemVehiculo = Database.Vehiculos().getVehiculoDefecto();
			// No default vehicle leaves the id at 0, which is still encoded as a one-digit value
			// with length field 0001.
			if (itemVehiculo != null)
				intIdVehiculo = itemVehiculo.getId();

			// Cerrar base de datos
			cursor.close();
			Database.closeDB();

			// Devolver código QR Spain = 003 (España)
			if (!strQrId.isEmpty())
				return "003" + String.format("%04d", strQrId.length()) + String.format("%04d", String.valueOf(intIdVehiculo).length()) + "0001" + strQrId + intIdVehiculo + "0";
			else
				return "";

		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the default vehicle's id, or 0 when there is none or the lookup throws anything;
	 * callers treat a value above 0 as having a usable vehicle.
	 */
	private int vehiculoDefecto(){
		try{
			// Obtener base de datos
			DAO Database = new DAO(getActivity());
			Database.openDB();
			//Obtener vehiculo por defecto
			ItemVehiculo itemVehiculo = Database.Vehiculos().getVehiculoDefecto();
			//Cerrar base de datos y devolver el id.
			Database.closeDB();
			return itemVehiculo != null ? itemVehiculo.getId() : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} catch (Throwable t) {
			return 0;
		}
	}



	/* Callback obtener QRs */
	CnnGetQrs.OnGetQrsListener setOnGetQrsListener = new CnnGetQrs.OnGetQrsListener() {
		// Stores each received QR locally, then builds the payload and opens FragIniQR; an empty
		// payload opens nothing. The finally block hides the progress dialog in every case, and a
		// null list throws into the catch.
		@Override
		public void OnGetQrs(int intRetCode, ArrayList<ItemQr> listQr) {
			intRetCodes = intRetCode;
			DAO Database = null;
			try {
				//Establecer base de datos
				Database = new DAO(getActivity());
				Database.openDB();
				for (int i = 0; i < listQr.size(); i++) {
					Log.d("SQLITE", "QR: " + listQr.get(i).getQrId());
					Database.Qr().setQr(listQr.get(i));
				}

				Database.closeDB();

				String barcode = generarCodigoQR();
				if (!barcode.isEmpty()) {
					mActivity.showNormalReplaceFragment(new FragIniQR(barcode), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mActivity.hideProgressDialog();
			}
		}
	};

	/* Escancha de eventos para Wifi, Location, e arrencada de estancia */
	int intRetCodeLocation;
	int intRetCodes;
	/**
	 * Step after WiFi is switched on: the location method is set to network and a fresh fix is
	 * forced, answered by setOnLocationListener.
	 */
	Geolocalizacion.OnWifiEnableListener setOnWifiEnableListener = new Geolocalizacion.OnWifiEnableListener() {
		@Override
		public void OnWifiEnableListener(boolean blnResult) {
			try {
				Log.d("NEWMETHOD"," *********************************************************>  ( wifi activada )");
				mActivity.geolocalizacion().setMethod(Geolocalizacion.METHOD_NETWORK);
				mActivity.geolocalizacion().forceUpdateLocation(setOnLocationListener);
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.hideProgressDialog();
				showPopupEstanciaManual(getView());
			}
		}
	};

	/**
	 * Runs after WiFi has been switched back off; it continues with the location code saved in
	 * intRetCodeLocation, since this callback receives only the WiFi result.
	 */
	Geolocalizacion.OnWifiDisableListener setOnWifiDisableListener = new Geolocalizacion.OnWifiDisableListener() {
		@Override
		public void OnWifiDisableListener(boolean blnResult) {
			try {

				Log.d("NEWMETHOD"," *********************************************************>  ( wifi desactivada )");
				procesarResultadoLocalizacion(intRetCodeLocation);
			} catch (Exception e) {
				// Algo a fallado al intentar desactivar la conexion wifi
				Log.d("DISABLE WIFI", "ERROR procesarResultadoLocalizacion");
			}

		}
	};

	/**
	 * Receives the forced location update. The WiFi state saved before enableWifi decides the next
	 * step: if WiFi was off before the lookup, it is turned off again first, and
	 * procesarResultadoLocalizacion runs from that callback with the code stored in
	 * intRetCodeLocation.
	 */
	Geolocalizacion.OnLocationListener setOnLocationListener = new Geolocalizacion.OnLocationListener() {
		@Override
		public void OnLocationListener(int intRetCode) {
			try
			{
				intRetCodeLocation = intRetCode;
				if (!mblnWifiActivada) {
					mActivity.geolocalizacion().disableWifi(setOnWifiDisableListener);
				} else {
					procesarResultadoLocalizacion(intRetCode);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Log.d("onLocationListener", " location listener catch");
				mActivity.hideProgressDialog();
				showPopupEstanciaManual(getView());
			}
		}
	};

	/**
	 * Routes the location result: success stores the fix and asks for the card state; GPS disabled
	 * shows both the manual-start popup and the GPS popup; code 9 shows the blocked-user dialog;
	 * any other code shows only the manual-start popup.
	 */
	public void procesarResultadoLocalizacion(final int intRetCode) {
		// 0 = localizacion obtenida, 2 = localizacion desactivada, 9 = usuario bloqueado
		if (intRetCode == mActivity.geolocalizacion().CODE_OK) {
			// Obtener la localizacion actual
			mdblLatitud = mActivity.geolocalizacion().getLatitud();
			mdblLongitud = mActivity.geolocalizacion().getLongitud();

			// Mostrar progreso
			mActivity = (ActMainFrag) getActivity();
			mActivity.showProgressDialog(getResources().getString(R.string.obteniendoDatos));

			// Obtener tarjeta activa
			new CnnGetTarjetaEstado(getActivity(), setOnGetTarjetaActivaListener).getTarjetaEstado(mAppAparcar.
					getLoginTokenUsuario());
		} else if (intRetCode == mActivity.geolocalizacion().CODE_GPS_DISABLED) {
			mActivity.hideProgressDialog();
			// The manual popup is opened first and the GPS popup after it, so the GPS popup lies
			// on top.
			showPopupEstanciaManual(getView());
			// Mostrar popup GPS desactivado
			showPopup(getView(), getResources().getString(R.string.loSentimos), getResources().getString(R.string
					.notificacionGpsDesactivado), true);
			returnToOptions = true;
		} else if (intRetCode == 9) {
			mActivity.hideProgressDialog();
			// Mostrar bloqueo usuario
			Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(R.string.error);
			dialog.show();
			mActivity.hideProgressDialog();
			dialog.setContentView(layout);
			dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

			// Mostrar texto
			TextView message = (TextView) dialog.findViewById(R.id.alert_text);
			message.setText(R.string.errorUsuarioBloqueado);
			TextView title = (TextView) dialog.findViewById(R.id.alert_title);
			title.setText(R.string.error);

			// Dialog button OK
			Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			dialogButton.setText(R.string.button_ok);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			mActivity.hideProgressDialog();
			showPopupEstanciaManual(getView());
		}
	}

	/* Callback obtener Estado Tarjeta */
	CnnGetTarjetaEstado.OnGetTarjetaEstadoListener setOnGetTarjetaActivaListener = new CnnGetTarjetaEstado.OnGetTarjetaEstadoListener() {
		// Only estado 2 counts as active. It lets the street lookup proceed: the manual flow calls
		// CnnGetCallesManual with 0, and the location flow resolves the address and calls
		// CnnGetCalles with the configured radio around the fix. Other estados show a toast and
		// re-enable the start buttons.
		@Override
		public void OnGetTarjetaEstado(int intRetCode, int intEstadoId, String strEstado) {
			try {
				if (intRetCode == 0) // Activa?
				{
					// The outcome is stored through setEstadoTarjeta on every successful reply,
					// whatever the estado.
					mAppAparcar.setEstadoTarjeta(intEstadoId == 2);
					if (intEstadoId == 2) {
						if (esManual)
							new CnnGetCallesManual(getActivity(), setOnGetCallesManualListener).getCalles(mAppAparcar
									.getLoginTokenUsuario(), 0);
						else {
							// The street name is resolved before the request so it can reach the
							// confirmation screen together with the streets.
							mstrCalleActual = mActivity.geolocalizacion().getAddress(mdblLatitud, mdblLongitud);
							new CnnGetCalles(getActivity(), setOnGetCallesListener).getCalles(mAppAparcar.getLoginTokenUsuario(), mdblLatitud, mdblLongitud, mAppAparcar.getParametroZonaAzulRadioMetros());
						}
					} else {
						mActivity.hideProgressDialog();
						Toast.makeText(getActivity(), R.string.textoTarjetaNoValida, Toast.LENGTH_LONG).show();
						zonaAzulIniciarEstancia.setClickable(true);
						zonaAzulIniciarEstanciaBig.setClickable(true);
					}
				} else if (intRetCode == 9) // Bloqueada
				{
					mActivity.hideProgressDialog();
					// Mostrar bloqueo usuario
					Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					mActivity.hideProgressDialog();
					dialog.setContentView(layout);
					dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

					// Mostrar texto
					TextView message = (TextView) dialog.findViewById(R.id.alert_text);
					message.setText(R.string.errorUsuarioBloqueado);
					TextView title = (TextView) dialog.findViewById(R.id.alert_title);
					title.setText(R.string.error);

					// Dialog button OK
					Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
					dialogButton.setText(R.string.button_ok);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else if (intRetCode == 2) // Usuario no valido
				{
					mActivity.hideProgressDialog();
					// Mostrar usuario no valido
					Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					mActivity.hideProgressDialog();
					dialog.setContentView(layout);
					dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

					// Mostrar texto
					TextView title = (TextView) dialog.findViewById(R.id.alert_title);
					title.setText(R.string.error);
					TextView message = (TextView) dialog.findViewById(R.id.alert_text);
					message.setText(R.string.errorUsuarioNoValido);


					// Boton OK
					Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
					dialogButton.setText(R.string.button_ok);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mActivity.showNormalReplaceFragment(new FragMenuTarjeta(), null);
							dialog.dismiss();
						}
					});
				} else // Error
				{
					mActivity.hideProgressDialog();
					// Mostrar error
					Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					mActivity.hideProgressDialog();
					dialog.setContentView(layout);
					dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

					// Mostrar texto
					TextView message = (TextView) dialog.findViewById(R.id.alert_text);
					message.setText(R.string.errorConexion);
					TextView title = (TextView) dialog.findViewById(R.id.alert_title);
					title.setText(R.string.error);

					// Boton OK
					Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
					dialogButton.setText(R.string.button_ok);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.hideProgressDialog();

				// Mostrar error
				Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				mActivity.hideProgressDialog();
				dialog.setContentView(layout);
				dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

				// Mostrar texto
				TextView message = (TextView) dialog.findViewById(R.id.alert_text);
				message.setText(R.string.errorGetTarjetaEstado);
				TextView title = (TextView) dialog.findViewById(R.id.alert_title);
				title.setText(R.string.error);

				// Dialog button
				Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	};

	/* Callback obtener calles (Consulta Estado estancia) */
	CnnGetCalles.OnGetCallesListener setOnGetCallesListener = new CnnGetCalles.OnGetCallesListener() {
		// Both street callbacks funnel into callesObtenidas, which uses esManual to tell the two
		// flows apart.
		@Override
		public void OnGetCalles(int intRetCode, ArrayList<ItemCalle> listCalles, ArrayList<ItemTarifa> listTarifas) {
			callesObtenidas(intRetCode, listCalles, listTarifas);
		}
	};
	/* Callback obtener calles (Consulta Estado estancia) */
	CnnGetCallesManual.OnGetCallesManualListener setOnGetCallesManualListener = new CnnGetCallesManual.OnGetCallesManualListener() {
		@Override
		public void OnGetCallesManual(int intRetCode, ArrayList<ItemCalle> listCalles, ArrayList<ItemTarifa> listTarifas) {
			callesObtenidas(intRetCode, listCalles, listTarifas);
		}
	};

	/**
	 * Final step of the start flow: progress is hidden and the start buttons re-enabled before
	 * branching. Code 0 with streets opens FragZonaAzulConfirmacion; code 0 with none shows the
	 * informative popup, whose OK button can continue manually; codes 2, 9 and any other code show
	 * error dialogs. A null street list throws into the catch and shows errorGetCalles.
	 */
	public void callesObtenidas(int intRetCode, ArrayList<ItemCalle> listCalles, ArrayList<ItemTarifa> listTarifas) {
		try {
			mActivity.hideProgressDialog();
			zonaAzulIniciarEstancia.setClickable(true);
			zonaAzulIniciarEstanciaBig.setClickable(true);
			if (intRetCode == 0) {
				if (listCalles.size() > 0) {

					// The manual flow has no fix, so the first street's coordinates and their
					// resolved address are used as the position.
					if (esManual) {
						mdblLatitud = listCalles.get(0).getLatitud();
						mdblLongitud = listCalles.get(0).getLongitud();
						mstrCalleActual = mActivity.geolocalizacion().getAddress(mdblLatitud, mdblLongitud);
					}

					// Mostrar fragmento
					mActivity.showNormalReplaceFragment(new FragZonaAzulConfirmacion(mdblLatitud, mdblLongitud, mstrCalleActual, listCalles, listTarifas, esManual), null);

				} else // No hay calles
				{
					showPopup(getView(), getResources().getString(R.string.loSentimos), getResources().getString(R
							.string.textoNingunaCalleDetectada), false);
				}
			} else if (intRetCode == 2) // Usuario no valido
			{
				// Mostrar usuario no valido
				Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				mActivity.hideProgressDialog();
				dialog.setContentView(layout);
				dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

				// Mostrar texto
				TextView title = (TextView) dialog.findViewById(R.id.alert_title);
				title.setText(R.string.error);
				TextView message = (TextView) dialog.findViewById(R.id.alert_text);
				message.setText(R.string.errorUsuarioNoValido);

				// Boton OK
				Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else if (intRetCode == 9) // Bloqueada
			{
				// Mostrar bloqueo usuario
				Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				mActivity.hideProgressDialog();
				dialog.setContentView(layout);
				dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

				// Mostrar texto
				TextView title = (TextView) dialog.findViewById(R.id.alert_title);
				title.setText(R.string.error);
				TextView message = (TextView) dialog.findViewById(R.id.alert_text);
				message.setText(R.string.errorUsuarioBloqueado);

				// Boton OK
				Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else // Error
			{
				// Mostrar error
				Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				mActivity.hideProgressDialog();
				dialog.setContentView(layout);
				dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

				// Mostrar texto
				TextView title = (TextView) dialog.findViewById(R.id.alert_title);
				title.setText(R.string.error);
				TextView message = (TextView) dialog.findViewById(R.id.alert_text);
				message.setText(R.string.errorGetCalles);

				// Boton OK
				Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			mActivity.hideProgressDialog();

			// Mostrar error
			Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(R.string.error);
			dialog.show();
			mActivity.hideProgressDialog();
			dialog.setContentView(layout);
			dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

			// Mostrar texto
			TextView title = (TextView) dialog.findViewById(R.id.alert_title);
			title.setText(R.string.error);
			TextView message = (TextView) dialog.findViewById(R.id.alert_text);
			message.setText(R.string.errorGetCalles);

			// Boton OK
			Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			dialogButton.setText(R.string.button_ok);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/* Mostrat popup informativo */
	private void showPopup(View view, String strTitulo, String strMensaje, boolean blnErrorGeolocalizacion)
	{
		try
		{
			// Mostrar error gps
			if(blnErrorGeolocalizacion)
			{
				mActivity.hideProgressDialog();

				// Mostrar fragmento Error Geolocalización
				LayoutInflater inflater = LayoutInflater.from(mActivity);
				View viewFrag = inflater.inflate(R.layout.frag_popup_error_geolocalizacion, null);
				final PopupWindow popupWindow = new PopupWindow(viewFrag, RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				TextView title = (TextView) viewFrag.findViewById(R.id.ErrorGeolocalizacionTitulo);
				title.setText(strTitulo);

				TextView message = (TextView) viewFrag.findViewById(R.id.ErrorGeolocalizacionTexto);
				message.setText(strMensaje);

				ImageView imgClose = (ImageView) viewFrag.findViewById(R.id.imgClose);
				imgClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						zonaAzulIniciarEstancia.setClickable(true);
						zonaAzulIniciarEstanciaBig.setClickable(true);
						popupWindow.dismiss();
					}
				});

				Button dialogButton = (Button) viewFrag.findViewById(R.id.dialogButtonOK);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						zonaAzulIniciarEstancia.setClickable(true);
						zonaAzulIniciarEstanciaBig.setClickable(true);
						openLocationSettings();
						popupWindow.dismiss();
					}
				});

				//Event Listeners
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.getContentView().setFocusableInTouchMode(true);
				popupWindow.getContentView().setFocusable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable());
				popupWindow.showAtLocation(view, 0, 0, 0);
			}
			// Mostrar informativo
			else
			{
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View viewFrag = inflater.inflate(R.layout.frag_popup_estancia_manual, null);
			// Reuses the frag_popup_estancia_manual layout, replacing its texts with the given
			// title and message.
			final PopupWindow popupWindow = new PopupWindow(viewFrag, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			TextView title = (TextView) viewFrag.findViewById(R.id.alert_title);
			title.setText(strTitulo);

			TextView message = (TextView) viewFrag.findViewById(R.id.alert_text);
			message.setText(strMensaje);

			ImageView imgClose = (ImageView) viewFrag.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			Button dialogButton = (Button) viewFrag.findViewById(R.id.dialogButtonOK);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (mActivity.estadoEstanciaZonaAzul()) {
							mActivity.showNormalReplaceFragment(new FragZonaAzulResume(0, false), null);
						}
						else{
							// Without an active card or a default vehicle the tap does nothing and
							// the popup stays open.
							if (mAppAparcar.getTarjetaActiva() && vehiculoDefecto() > 0) {
								// The city's street list follows, as from the manual-start popup.
								esManual = true;
								getCallesManual();
								popupWindow.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mActivity.hideProgressDialog();
						showPopupEstanciaManual(getView());
					}
				}
			});

			//Event Listeners
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.showAtLocation(view, 0, 0, 0);
		}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Abrir ajustes de localización
	public void openLocationSettings()
	{
		// Opens the system screen for location sources; it is reached from the GPS error popup's
		// OK button.
		startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * Manual-start popup shown when location fails. esManual is set as soon as it is called, so
	 * any card-state result from then on takes the manual street path. Close re-enables the start
	 * buttons; OK opens the current stay or, with an active card and a default vehicle, runs
	 * getCallesManual and closes.
	 */
	private void showPopupEstanciaManual(View view){
		esManual = true;
		try
		{
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View viewFrag = inflater.inflate(R.layout.frag_popup_estancia_manual, null);
			final PopupWindow popupWindow = new PopupWindow(viewFrag, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			TextView title = (TextView) viewFrag.findViewById(R.id.alert_title);
			title.setText(getResources().getText(R.string.errorGPS));

			TextView message = (TextView) viewFrag.findViewById(R.id.alert_text);
			message.setText(getResources().getText(R.string.errorGPStext));


			ImageView imgClose = (ImageView) viewFrag.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					(getView().findViewById(R.id.ZonaAzulIniciarEstancia)).setClickable(true);
					(getView().findViewById(R.id.ZonaAzulIniciarEstanciaBig)).setClickable(true);
					popupWindow.dismiss();
				}
			});

			Button dialogButton = (Button) viewFrag.findViewById(R.id.dialogButtonOK);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (mActivity.estadoEstanciaZonaAzul()) {
							mActivity.showNormalReplaceFragment(new FragZonaAzulResume(0, false), null);
						}
						else{
							if (mAppAparcar.getTarjetaActiva() && vehiculoDefecto() > 0) {
								getCallesManual();
								popupWindow.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mActivity.hideProgressDialog();
						// A failure opens another copy of this popup on top of the current one.
						showPopupEstanciaManual(getView());
					}
				}
			});

			//Event Listeners
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.showAtLocation(view, 0, 0, 0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reuses the card-state request; with esManual already true, its callback fetches streets
	 * through CnnGetCallesManual rather than by location.
	 */
	public void getCallesManual(){
		mActivity.showProgressDialog(getResources().getString(R.string.obteniendoDatos));
		new CnnGetTarjetaEstado(getActivity(), setOnGetTarjetaActivaListener).getTarjetaEstado(mAppAparcar.getLoginTokenUsuario());
	}


	/* SPINNER CIUDAD */
	private static class MySpinnerAdapter extends ArrayAdapter<ItemFiltro> {
		private List<ItemFiltro> mlistFiltros;
		private Activity mActivity;

		private MySpinnerAdapter(Context context, int textViewResourceId, List<ItemFiltro> list) {
			super(context, textViewResourceId, list);
			mActivity = (Activity) context;
			mlistFiltros = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = (TextView) super.getView(position, convertView, parent);

			((AppAparcar)mActivity.getApplication()).applyFont(mActivity, txtView, ((AppAparcar)mActivity.getApplication()).getFontFile());
			// The size is set after the font so the closed spinner text is always 15dip, whatever
			// the layout declares.
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			return txtView;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
			// A new row is inflated on every call; cnvtView is not reused.
			View mySpinner = layoutInflater.inflate(R.layout.spinner_dropdown_item_filtro_ciudades, prnt, false);
			TextView tvDescripcion = (TextView) mySpinner.findViewById(R.id.TipoCiudadDescripcion);
			tvDescripcion.setText(mlistFiltros.get(position).getDescripcion());
			((AppAparcar)mActivity.getApplication()).applyFont(mActivity, mySpinner, ((AppAparcar)mActivity.getApplication()).getFontFile());
			return mySpinner;
		}
	}


	/* Callback comprobar versión de la app en segundo plano */
	CnnGetVersionApp.OnGetVersionAppListener setOnGetVersionAppBackListener = new CnnGetVersionApp.OnGetVersionAppListener() {
		@Override
		public void OnGetVersionApp(int intRetCode, double[] dblResults) {
			try {
				Log.d("GET VERSION APP BACK", "min: " + dblResults[0] + "      found:" + mAppAparcar.getAppVersion());

				// Error en la conexión
				if (intRetCode == 999) {
					mActivity.mostrarPopupSenseInternet();
				} else {
					// Versión mínima superior a la actual
					if (dblResults[0] > mAppAparcar.parseDouble(mAppAparcar.getAppVersion())) {
						mostrarPopupActualitzarApp(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Update dialog whose dismissal, by any path, finishes the activity; OK opens the
	 * R.string.market_app link first and then dismisses. blnPrincipal picks the text: true from
	 * the check before starting a stay, false from the background check.
	 */
	private void mostrarPopupActualitzarApp(boolean blnPrincipal) {

		// Dialog personalizado fragamento
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(R.string.error);
		dialog.show();
		mActivity.hideProgressDialog();
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getActivity().finish();
			}
		});

		// Titulo y texto
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(R.string.error);
		TextView message = (TextView) dialog.findViewById(R.id.alert_text);
		if (blnPrincipal)
			message.setText(R.string.textoActualizarApp);
		else
			message.setText(R.string.textoActualizarAppBack);


		// Boton Continuar
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setText(R.string.button_ok);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_app)));
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks for a city with a fixed message and re-enables both start buttons at once, not when the
	 * dialog is dismissed.
	 */
	private void mostrarPopupSeleccioCiutat() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(R.string.error);
		dialog.show();
		mActivity.hideProgressDialog();
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// Mostrar texto
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(R.string.error);
		TextView message = (TextView) dialog.findViewById(R.id.alert_text);
		message.setText("Por favor, seleccione una ciudad.");

		// Boton OK
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setText(R.string.button_ok);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		(getView().findViewById(R.id.ZonaAzulIniciarEstancia)).setClickable(true);
		(getView().findViewById(R.id.ZonaAzulIniciarEstanciaBig)).setClickable(true);
	}

	/**
	 * Gate for both start buttons. 999 shows no-internet and re-enables only the charging button.
	 * An up-to-date app needs an active card and then a default vehicle, and each missing one
	 * shows a dialog leading to its menu and re-enables all three buttons. Past those checks,
	 * charging opens station selection, and a stay starts the location flow if GPS is on and both
	 * location permissions are granted.
	 */
	CnnGetVersionApp.OnGetVersionAppListener setOnGetVersionAppListener = new CnnGetVersionApp.OnGetVersionAppListener() {
		@Override
		public void OnGetVersionApp(final int intRetCode, final double[] dblResults) {
			try {
				Log.d("GET VERSION APP", "min: " + dblResults[0] + "      found:" + mAppAparcar.getAppVersion());
				// Error en la conexión
				if (intRetCode == 999) {
					mActivity.mostrarPopupSenseInternet();
					iniciarRecarga.setClickable(true);
				} else {
					// Versión actual es correcta
					if (dblResults[0] <= mAppAparcar.parseDouble(mAppAparcar.getAppVersion())) {
						// Comprobar si existe alguna tarjeta
						if (mAppAparcar.getTarjetaActiva()) {
							// Comprobar si existe vehiculo seleccionado
							if (vehiculoDefecto() > 0) {
								if(iniciarRecargaElectrica){
									// Reset before navigating; the stay button also sets it false
									// on its own tap.
									iniciarRecargaElectrica = false;
									mActivity.showNormalReplaceFragment(new FragSeleccionarEstacionCarga(), null);
								}
								else{
									// Obtener localizacion actualizada
									mActivity.geolocalizacion().setMethod(Geolocalizacion.METHOD_NETWORK);

									// Comprobar si gps activado
									if (mActivity.geolocalizacion().gpsActivado()) {
										// Comprobar permisos de localización
										if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
												&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
											// Guardar estado WIFI
											mActivity.showProgressDialog(getResources().getString(R.string.obteniendoGeoposicion));
											// The WiFi state is saved before enableWifi so the
											// location callback can restore it; the location
											// request itself starts from the WiFi callback.
											mblnWifiActivada = mActivity.geolocalizacion().wifiEnabled();
											mActivity.geolocalizacion().enableWifi(setOnWifiEnableListener);
										} else {
											mActivity.hideProgressDialog();
											// Only fine location is requested, with
											// PERMISSION_GPS, and the result goes to the activity;
											// the flow stops here with the start buttons
											// re-enabled.
											ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_GPS);
											zonaAzulIniciarEstancia.setClickable(true);
											zonaAzulIniciarEstanciaBig.setClickable(true);
										}
									} else {
										mActivity.hideProgressDialog();
										// With GPS off, the GPS popup with its settings shortcut
										// is shown and the start buttons are re-enabled; no manual
										// popup is offered on this path.
										showPopup(getView(), getResources().getString(R.string.loSentimos), getResources().getString(R.string.notificacionGpsDesactivado), true);
										zonaAzulIniciarEstancia.setClickable(true);
										zonaAzulIniciarEstanciaBig.setClickable(true);
									}
								}
							} else {
								// Dialog personalizado fragamento
								final Dialog dialog = new Dialog(getActivity());
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
								dialog.setCanceledOnTouchOutside(false);
								dialog.setTitle(R.string.error);
								dialog.show();
								mActivity.hideProgressDialog();
								dialog.setContentView(layout);
								dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
								dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

								// Titulo y texto
								TextView title = (TextView) dialog.findViewById(R.id.alert_title);
								title.setText(R.string.error);
								TextView message = (TextView) dialog.findViewById(R.id.alert_text);
								message.setText(R.string.textoVehiculoNoValido);

								// Boton Continuar
								Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
								dialogButton.setText(R.string.button_ok);
								dialogButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mActivity.showNormalReplaceFragment(new FragMenuVehiculos(), null);
										dialog.dismiss();
									}
								});
								zonaAzulIniciarEstancia.setClickable(true);
								zonaAzulIniciarEstanciaBig.setClickable(true);
								iniciarRecarga.setClickable(true);
							}
						} else {
							// Tarjeta no valida, introducir nueva?
							Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.custom_dialog_ok, null);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setTitle(R.string.error);
							dialog.show();
							mActivity.hideProgressDialog();
							dialog.setContentView(layout);
							dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
							dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

							// Titulo y texto
							TextView title = (TextView) dialog.findViewById(R.id.alert_title);
							title.setText(R.string.error);
							TextView message = (TextView) dialog.findViewById(R.id.alert_text);
							message.setText(R.string.textoTarjetaNoValida);

							// Boton Continuar
							Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
							dialogButton.setText(R.string.button_ok);
							dialogButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mActivity.showNormalReplaceFragment(new FragMenuTarjeta(), null);
									dialog.dismiss();
								}
							});
							zonaAzulIniciarEstancia.setClickable(true);
							zonaAzulIniciarEstanciaBig.setClickable(true);
							iniciarRecarga.setClickable(true);
						}
					}
					// Versión mínima superior a la actual
					else {
						mostrarPopupActualitzarApp(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Request codes passed to ActivityCompat.requestPermissions for location and camera; public
	 * and static, so they can be read without an instance.
	 */
	public static final int PERMISSION_GPS = 50001;
	public static final int PERMISSION_CAMERA = 50002;


}
