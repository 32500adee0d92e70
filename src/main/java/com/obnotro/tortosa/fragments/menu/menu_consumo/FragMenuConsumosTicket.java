/*
 * Shows a parking or charging ticket for one finished stay, built entirely from values handed to
 * the argument constructor. onCreate fetches the application object and analytics tracker, and
 * onCreateView then fills the layout from the stored fields. The fragment also wires three
 * actions: going back, showing a dialog of applied promotions, and asking the server to email the
 * ticket through CnnSendTicket. The result of that email request comes back through the
 * setOnSendTicketListener field, which reuses the activity reference saved during onCreateView.
 */
package com.obnotro.tortosa.fragments.menu.menu_consumo;

import android.app.Dialog;
import android.app.Fragment;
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
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnSendTicket;
import com.obnotro.tortosa.fragments.zona_azul.fin_estancia.ItemPromocionAdapter;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class FragMenuConsumosTicket extends Fragment
{
	/**
	 * Used only as the log tag for the screen-name message in onResume.
	 */
	private static final String TAG = "ANALYTICS";
	private Tracker mTracker;
	private AppAparcar mAppAparcar;
	private ActMainFrag mActivity;
	private String mstrParking;
	private String mstrCiudad;
	private String mstrMatricula;
	/**
	 * Entry and exit times: entry always fills the entry row, while exit is used either for
	 * elapsed time or, when the type is 4, as the shown end time.
	 */
	private Date mdatEntrada, mdatSalida;
	private BigDecimal mdecTotalEstancia, mdecConsumoSaldo, mdecTotalSinDescuento,
		mdecTotalPagar;
	private ItemPromocionAdapter adapter;
	/**
	 * Starts as an empty list, and the argument constructor replaces it with the given list or a
	 * fresh empty one, so code after construction never sees null here.
	 */
	private ArrayList<InformacionPromocion> mlistPromociones = new ArrayList<InformacionPromocion>();
	/**
	 * Identifies the ticket; it is sent with mintTipo when the user asks for the ticket by email.
	 */
	private int  mintId;
	/**
	 * A value of 4 switches onCreateView to an alternative set of labels and figures; every other
	 * value uses the elapsed-time layout.
	 */
	private int  mintTipo;
	private boolean     mblnElectrico;
	private String      mstrConsumo;
	/**
	 * Charging time as a string of whole seconds, parsed only when mblnElectrico is true.
	 */
	private String      mstrTiempoCarga;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Recreated by the system without its data: nothing to show.
		if (mstrCiudad == null) {
			return null;
		}

		View mRootView = inflater.inflate(R.layout.frag_end,
				container, false);

		((ActMainFrag) getActivity()).setActiveView(mRootView);
		((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(mRootView);
		((ActMainFrag) getActivity())
				.hideShowNotificacionEstanciaIcon(mRootView);
		((ActMainFrag) getActivity())
				.hideShowNotificacionMatriculaEstacionamientoIcon(mRootView);
		((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(mRootView);
		// mAppAparcar is set in onCreate, which runs before onCreateView, so it is available here.
		mAppAparcar.applyFont(getActivity(), mRootView, mAppAparcar.getFontFile());
		// Kept in a field because the email confirmation and the send listener use it after this
		// method returns.
		mActivity = ((ActMainFrag)getActivity());

		ImageView mivBack = (ImageView) mRootView.findViewById(R.id.imgBack);
		mivBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});

		TextView mtvTiquetParkingDescripcion = (TextView) mRootView
				.findViewById(R.id.TiquetParkingDescripcion);
		mtvTiquetParkingDescripcion.setText(mstrParking);

		TextView mtvCiudad = (TextView) mRootView.findViewById(R.id.TiquetCiudad);
		// An empty city hides both the city caption and its value instead of showing a blank row.
		if(mstrCiudad.equals("")) {
			TextView mtvCiudadPre = (TextView) mRootView.findViewById(R.id.TiquetCiudadPre);
			mtvCiudadPre.setVisibility(View.GONE);
			mtvCiudad.setVisibility(View.GONE);
		} else {
			mtvCiudad.setText(mstrCiudad);
		}

		TextView mtvTiquetTiempo = (TextView) mRootView
				.findViewById(R.id.TiquetTiempo);

		// For type 4 the captions are replaced, the total shows mdecTotalEstancia instead of
		// mdecTotalPagar, and the time row shows the exit moment, e.g. "14:05h   21/03/24",
		// instead of elapsed hours.
		if(mintTipo == 4){
			TextView mtvTicketTitulo = (TextView) mRootView.findViewById(R.id.ticketTitulo);
			mtvTicketTitulo.setText(R.string.ticketTitulo);

			TextView mtvTicketInicio = (TextView) mRootView.findViewById(R.id.TiquetEntradaPre);
			mtvTicketInicio.setText(R.string.ticketIntroduccion);

			TextView mtvTicketFin = (TextView) mRootView.findViewById(R.id.TiquetTiempoPre);
			mtvTicketFin.setText(R.string.ticketAnulacion);

			TextView mtvTiquetTotalPagar = (TextView) mRootView
					.findViewById(R.id.TiquetTotalPagar);
			// Pattern gives grouping and exactly two decimals using the default locale's
			// separators, e.g. 1234.5 becomes "1,234.50" in an English locale.
			DecimalFormat formateadorStay = new DecimalFormat("#,##0.00");
			mtvTiquetTotalPagar.setText("   "
					+ formateadorStay.format(mdecTotalEstancia)
					+ " \u20ac");
			mtvTiquetTiempo.setText(mAppAparcar
					.dateToString(mdatSalida, "HH:mm").trim() +"h" +  "   " + mAppAparcar.dateToString(
					mdatSalida, "dd/MM/yy"));
		} else {
			// Elapsed time between entry and exit comes from the application object, with " h"
			// appended.
			mtvTiquetTiempo.setText(mAppAparcar.tiempoTranscurrido(
					mdatEntrada, mdatSalida) + " h");
			TextView mtvTiquetTotalPagar = (TextView) mRootView
					.findViewById(R.id.TiquetTotalPagar);
			DecimalFormat formateadorStay = new DecimalFormat("#,##0.00");
			mtvTiquetTotalPagar.setText(" "
					+ formateadorStay.format(mdecTotalPagar)
					+ " \u20ac");
		}

		TextView mtvTiquetEntrada = (TextView) mRootView.findViewById(R.id.TiquetEntrada);
		mtvTiquetEntrada.setText(mAppAparcar
				.dateToString(mdatEntrada, "HH:mm").trim() +"h" +  "   " + mAppAparcar.dateToString(
				mdatEntrada, "dd/MM/yy"));

		TextView mtvTicketMatricula = (TextView) mRootView.findViewById(R.id.TiquetMatricula);
		mtvTicketMatricula.setText(mstrMatricula);

		TextView mtvTiquetParkingEstanciaPrecio = (TextView) mRootView
				.findViewById(R.id.TiquetParkingEstanciaPrecio);

		DecimalFormat formateadorEstancia = new DecimalFormat("#,##0.00");
		mtvTiquetParkingEstanciaPrecio.setText(" "
				+ formateadorEstancia.format(mdecTotalSinDescuento)
				+ " \u20ac");

		LinearLayout mllPromo = (LinearLayout) mRootView.findViewById(R.id.layoutPromos);

		// The discount shown is the sum of every promotion amount, added as doubles, e.g. 1.50 and
		// 0.75 give "-2.25€"; with no promotions the whole block is hidden and no click handler is
		// set.
		if(mlistPromociones != null && mlistPromociones.size() > 0) {
			mllPromo.setVisibility(View.VISIBLE);
			Double promo = 0.0;
			for(int i = 0; i < mlistPromociones.size(); i++) {
				promo = promo + mlistPromociones.get(i).getImporte().doubleValue();
			}

			TextView mtvTiquetParkingPromocionPrecio = (TextView) mRootView
					.findViewById(R.id.TiquetParkingPromocionPrecio);
			mtvTiquetParkingPromocionPrecio.setText("-" + String.format("%.2f", promo) + "\u20ac");

			TextView mtvPromocion = (TextView) mRootView.findViewById(R.id.tvVerPromos);
			mtvPromocion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					verLayoutPromociones();
				}
			});

		} else {
			mllPromo.setVisibility(View.GONE);
		}



		TextView mtvTiquetCerrar = (TextView) mRootView.findViewById(R.id.TiquetCerrar);
		mtvTiquetCerrar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});

		TextView mtvTiquetEnviarPorCorreo = (TextView) mRootView
				.findViewById(R.id.TiquetEnviarPorCorreo);
		mtvTiquetEnviarPorCorreo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// custom dialog
				final Dialog dialog = new Dialog(getActivity());
				// The title feature must be removed before any content is set on the dialog.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				View myLayout = inflater.inflate(
						R.layout.custom_dialog_si_no, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				// The dialog is shown before its content and window size are set, and the width
				// only takes full-screen effect once the window exists.
				dialog.show();
				dialog.setContentView(myLayout);

				// A transparent window background lets the rounded or custom background of the
				// inflated layout show instead of the default dialog frame.
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				ImageView mivAlertImage = (ImageView) dialog
						.findViewById(R.id.alert_image);
				mivAlertImage.setImageResource(R.drawable.ic_send_email);

				TextView mtvAlertTitle = (TextView) dialog
						.findViewById(R.id.alert_title);
				mtvAlertTitle.setText(R.string.ticketConfirmarTitulo);

				TextView mtvAlertText = (TextView) dialog
						.findViewById(R.id.alert_text);
				mtvAlertText.setText(R.string.ticketConfirmarTextoUno);

				Button mbDialogButtonSI = (Button) dialog
						.findViewById(R.id.dialogButtonSI);
				mbDialogButtonSI.setText(R.string.siMayus);
				mbDialogButtonSI.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The progress dialog is hidden again by the send listener; the
						// confirmation is dismissed in finally so it closes even if starting the
						// request throws.
						try{
							mActivity.showProgressDialog(getResources()
									.getString(R.string.enviandoTiquetPorMail));
							CnnSendTicket mCnnSendTicket = new CnnSendTicket(mActivity, setOnSendTicketListener);
							// The request carries the user's login token along with the ticket id
							// and type.
							mCnnSendTicket.sendTicket(mAppAparcar.getLoginTokenUsuario(), mintId, mintTipo);

						}catch (Exception e){
							e.printStackTrace();
						}finally {
							dialog.dismiss();
						}
					}
				});

				// The cross closes the confirmation without sending anything.
				ImageView mivCross = (ImageView) dialog.findViewById(R.id.ivCross);
				mivCross.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();

					}
				});

			}
		});

		TextView mtvConsumo = (TextView) mRootView.findViewById(R.id.TiquetConsumoElectrico);
		TextView mtvTiempoCarga = (TextView) mRootView.findViewById(R.id.TiquetTiempoRecarga);
		TableRow mtrRowConsumo = (TableRow) mRootView.findViewById(R.id.rowConsumo);
		TableRow mtrRowTiempoCarga = (TableRow) mRootView.findViewById(R.id.rowTiempoRecarga);

		// For electric stays the charging time is read as seconds and printed as a clock, e.g.
		// "3725" gives 01:02:05; a null or non-numeric string makes parseInt throw
		// NumberFormatException.
		if(mblnElectrico){
			mtrRowConsumo.setVisibility(View.VISIBLE);
			mtrRowTiempoCarga.setVisibility(View.VISIBLE);
			mtvConsumo.setText(mstrConsumo);
			int intTimeInSeconds = Integer.parseInt(mstrTiempoCarga);
			Date date =new Date(intTimeInSeconds *1000L);
			SimpleDateFormat sfd = new SimpleDateFormat("HH:mm:ss");
			// Formatting in GMT makes the epoch-based date print as a plain duration; values of 24
			// hours or more wrap around, e.g. 90000 seconds shows 01:00:00.
			sfd.setTimeZone(TimeZone.getTimeZone("GMT"));
			mtvTiempoCarga.setText(sfd.format(date));
		} else {
			mtrRowConsumo.setVisibility(View.GONE);
			mtrRowTiempoCarga.setVisibility(View.GONE);
		}

		return mRootView;
	}

	/**
	 * Opens a dialog listing every stored promotion through ItemPromocionAdapter; the adapter
	 * field is replaced with a new one each time the dialog opens.
	 */
	public void verLayoutPromociones() {
		// custom dialog
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View myLayout = inflater.inflate(
				R.layout.custom_dialog_promos, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(myLayout);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		TextView mtvAlertTitle = (TextView) dialog
				.findViewById(R.id.alert_title);
		mtvAlertTitle.setText(R.string.promociones);

		ListView mlvListPromociones = (ListView) dialog.findViewById(R.id.listPromotions);
		// The list is only for reading, so rows do not respond to clicks.
		mlvListPromociones.setClickable(false);
		adapter = new ItemPromocionAdapter(getActivity(), mlistPromociones);
		mlvListPromociones.setAdapter(adapter);

		Button mbDialogButtonOK = (Button) dialog
				.findViewById(R.id.dialogButtonOK);
		mbDialogButtonOK.setText(R.string.button_ok);
		mbDialogButtonOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * Android recreates fragments through this no-argument constructor, which leaves every data
	 * field unset; onCreateView then returns no view because the city is null.
	 */
	public FragMenuConsumosTicket() {
	}

	/**
	 * Only entry point for the ticket data; every value is stored as given, without copying or
	 * validation, apart from the promotions list.
	 */
	public FragMenuConsumosTicket(
			int intTipo,
			String strParking,
			Date datFechaInicio,
			Date datFechaFin,
			BigDecimal decTotalEstancia,
			BigDecimal decTotalPagar,
			BigDecimal decConsumoSaldo,
			BigDecimal decTotalSinDescuento,
			String strCiudad, String strMatricula, int intId,
			boolean blnElectrico, String strConsumo, String strTiempoCarga, ArrayList<InformacionPromocion> listPromociones)
	{
		super();
		mintTipo = intTipo;
		mstrParking = strParking;
		mstrCiudad = strCiudad;
		mstrMatricula = strMatricula;
		mdatEntrada = datFechaInicio;
		mdatSalida = datFechaFin;
		mdecTotalEstancia = decTotalEstancia;
		mdecConsumoSaldo = decConsumoSaldo;
		mdecTotalSinDescuento = decTotalSinDescuento;
		mdecTotalPagar = decTotalPagar;
		mintId = intId;
		mblnElectrico = blnElectrico;
		mstrConsumo = strConsumo;
		mstrTiempoCarga = strTiempoCarga;
		// A null list becomes an empty one so later size checks and the adapter never receive
		// null.
		if(listPromociones != null){
			mlistPromociones = listPromociones;
		} else {
			mlistPromociones = new ArrayList<InformacionPromocion>();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application object is cast to AppAparcar, and it supplies fonts, date formatting,
		// the login token and the tracker.
		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		mTracker = mAppAparcar.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A screen view is sent each time the fragment resumes, not only on first display.
		Log.i(TAG, "Setting screen name: " + "TICKET STAY FRAGMENT");
		mTracker.setScreenName("TICKET STAY");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	/**
	 * On send ticket listener
	 */
	CnnSendTicket.OnSendTicketListener setOnSendTicketListener = new CnnSendTicket.OnSendTicketListener()
	{
		// Receives the outcome of the email request started from the confirmation dialog.
		@Override
		public void OnSendTicket(int intResult)
		{
			try{
				// The progress dialog is hidden first, whatever the result.
				mActivity.hideProgressDialog();
				// Zero counts as success and shows nothing; any other result opens an error dialog
				// with a single OK button.
				if (intResult != 0) {

					// custom dialog
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
					View myLayout = inflater.inflate(
							R.layout.custom_dialog_ok, null, false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(myLayout);

					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					TextView mtvAlertTitle = (TextView) dialog
							.findViewById(R.id.alert_title);
					mtvAlertTitle.setText(R.string.error);

					TextView mtvAlertText = (TextView) dialog
							.findViewById(R.id.alert_text);
					mtvAlertText.setText(R.string.errorCorreoTiquet);

					Button mbDialogButtonOK = (Button) dialog
							.findViewById(R.id.dialogButtonOK);
					mbDialogButtonOK.setText(R.string.button_ok);
					mbDialogButtonOK.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});

				}
			}catch (Exception e) {
				// Any exception while building the error dialog is only printed, so the failure
				// leaves no visible message.
				e.printStackTrace();
			}
		}
	};

}
