/*
 * Shows one calendar month of the user's parking stays, blue-zone stays, electric charges and
 * sanctions as a sorted list with a money total, and lets the user request that tickets for a
 * chosen date range be sent. On first display, onCreateView starts CnnGetEstancias; its listener
 * stores the three lists and chains to CnnGetPromociones, whose listener finally calls
 * pintarDatos. pintarDatos builds the month window, lets the pintar* helpers append ItemConsumo
 * rows and add to mdecTotal, sorts the rows and binds them to the ListView. The month arrows and
 * the filter spinner re-run pintarDatos against the cached lists. onCreate must run first because
 * it resolves the application, activity and tracker that every later step uses.
 */
package com.obnotro.tortosa.fragments.menu.menu_consumo;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetEstancias;
import com.obnotro.tortosa.connections.CnnGetPromociones;
import com.obnotro.tortosa.connections.CnnSendTickets;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Consumo.ItemConsumo;
import com.obnotro.tortosa.objects.Estancia.ItemEstancia;
import com.obnotro.tortosa.objects.Filtro.ItemFiltro;
import com.obnotro.tortosa.objects.Promocion.ItemPromocion;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;
import com.obnotro.tortosa.objects.Sancion.ItemSancion;
import com.obnotro.tortosa.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The fragment keeps its loaded lists in instance fields, so when it returns from the back stack
 * onCreateView redraws from them without fetching again.
 */
public class FragMenuConsumos extends Fragment {

	 /**
	  * Used only by the screen-name log line in onResume.
	  */
	 private static final String TAG = "ANALYTICS";

	//Activity
	private ActMainFrag mActivity;
	//App
	private AppAparcar mAppAparcar;
	//Datos
	private ArrayList<ItemConsumo> mlistConsumos;
	/**
	 * Null until the first successful fetch; onCreateView treats null as "not loaded yet" and
	 * starts the network chain.
	 */
	private ArrayList<ItemEstancia> mlistEstancias;
	private ArrayList<ItemPromocion> mlistPromociones;
	/**
	 * Feeds two kinds of rows: every blue-zone stay in the month, and the electric-charge subset
	 * of those same stays.
	 */
	private ArrayList<ItemZonaAzulEstancia> mlistZonaAzulEstancias;
	private ArrayList<ItemSancion> mlistSanciones;
	/**
	 * Always a first-of-month date: set to day 1 of the current month on first load, then moved by
	 * whole months from the header arrows.
	 */
	private Date mdatFechaSeleccionada;
	/**
	 * Running sum for the visible month; pintarDatos resets it to zero and each pintar helper adds
	 * its own subtotal once after its loop.
	 */
	private BigDecimal mdecTotal;

	//List
	private ItemEstanciaAdapter adapter;
	/**
	 * Bound to a new adapter on every pintarDatos call, so row positions match the current
	 * mlistConsumos.
	 */
	private ListView lv;

	//Filtro
	private Spinner mSpinnerFiltro;
	/**
	 * Filter ids double as the type code each pintar helper stores in its ItemConsumo rows:
	 * parking 1, blue zone 2, charge 3, sanctions 4; FILTRO_TODO adds no rows of its own and only
	 * combines the others.
	 */
	private static final int FILTRO_TODO= 0;
	private static final int FILTRO_PARKING = 1;
	private static final int FILTRO_ZONA_AZUL = 2;
	private static final int FILTRO_RECARGA_ELECTRICA = 3;
	private static final int FILTRO_SANCIONES = 4;

	//PopUp
	private PopupWindow popupWindow;
	/**
	 * Inflated again each time the send tab is tapped; the send button later takes its Context
	 * from it.
	 */
	private View popupView;
	//Fecha
	private int tYear1, tMonth1, tDay1;
	/**
	 * Date range for the ticket request; months are 0-based to match DatePicker, and the picker
	 * listeners overwrite these fields as the user scrolls.
	 */
	private int tYear2, tMonth2, tDay2;
	/**
	 * Filter id captured when the popup opens; changing the spinner afterwards does not change
	 * what the send button requests.
	 */
	private int tTipo;

	//Analytics
	private Tracker mTracker;
	
	/**
	 * Static, so it holds no reference to the fragment, only to the Activity it was built with,
	 * which it needs for the application font and the layout inflater.
	 */
	private static class MySpinnerAdapter extends ArrayAdapter<ItemFiltro> {

        private List<ItemFiltro> mlistFiltros;
        private Activity mActivity;

   	    /**
   	     * The context is cast to Activity, so callers must pass an Activity rather than an
   	     * application context.
   	     */
   	    private MySpinnerAdapter(Context context,int resource, List<ItemFiltro> filtros) {
   	       super(context, resource, filtros);
   	       this.mActivity= (Activity) context;
   	       this.mlistFiltros = filtros;
   	    }

   	    @Override
   	    public View getView(int position, View convertView, ViewGroup parent) {
   	    	// The cast requires the item layout passed as resource to have a TextView as its root;
   	    	// the 15 dip size overrides whatever that layout sets.
   	    	TextView view_ppal = (TextView)super.getView(position, convertView, parent);
            ((AppAparcar) mActivity.getApplication()).applyFont(mActivity, view_ppal, ((AppAparcar) mActivity.getApplication()).getFontFile());
   	        view_ppal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
   	        return view_ppal;
   	    }

   	    @Override
   	    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // A new row is inflated on every call and cnvtView is never reused, so each dropdown
            // row starts from the layout's defaults.
            View view_ppal = inflater.inflate(R.layout.spinner_dropdown_item_filtro_consumos, prnt, false);

            view_ppal.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            ImageView ivTipoFiltro = (ImageView) view_ppal.findViewById(R.id.TipoFiltro);

   	     	// FILTRO_TODO has no case, so its row keeps whatever image the dropdown layout
   	     	// declares.
   	     	switch (mlistFiltros.get(position).getId()){

				case FILTRO_PARKING:
	   	            ivTipoFiltro.setImageResource(R.drawable.ic_estancia_parking);

					break;
	   	     	case FILTRO_ZONA_AZUL:
	   	     		ivTipoFiltro.setImageResource(R.drawable.ic_estancia_zona_azul);
	   	     		break;

	   	     	case FILTRO_SANCIONES:
	   	     		ivTipoFiltro.setImageResource(R.drawable.ic_multa);
	   	     		break;

	   	     	case FILTRO_RECARGA_ELECTRICA:
	   	     		ivTipoFiltro.setImageResource(R.drawable.electric_ico);
	   	     		break;
	   	     }
   	     	//Asignar filtro
   	     	TextView mtxtDescripcion = (TextView) view_ppal.findViewById(R.id.TipoFiltroDescripcion);
   	     	mtxtDescripcion.setText(mlistFiltros.get(position).getDescripcion());
   	     	((AppAparcar) mActivity.getApplication()).applyFont(mActivity,view_ppal, ((AppAparcar) mActivity.getApplication()).getFontFile());

   	        return view_ppal;
   	    }
   	}
	
	/**
	 * Appends a type-1 row for each parking stay whose exit time lies strictly after tDesde and
	 * strictly before tHasta, and adds their euro amounts to mdecTotal; a null list adds neither
	 * rows nor money.
	 */
	private void pintarDatosParking(Date tDesde, Date tHasta){
		BigDecimal tTotal = new BigDecimal("0");
		
		if(mlistEstancias!= null) {
			for (int i=0; i<mlistEstancias.size();i++){
				// Rows are assigned to a month by exit time, not entry time, so a stay that starts
				// on the last evening of a month and ends the next morning appears in the later
				// month.
				if (mlistEstancias.get(i).getFechaHoraSalida().after(tDesde) && mlistEstancias.get(i).getFechaHoraSalida().before(tHasta)){
					mlistConsumos.add(new ItemConsumo(mlistEstancias.get(i).getId(), 1, mlistEstancias.get(i).getParkingId(), 
							mlistEstancias.get(i).getParkingDescripcion(), 
							mlistEstancias.get(i).getFechaHoraEntrada(), 
							mlistEstancias.get(i).getFechaHoraSalida(), 
							mlistEstancias.get(i).getTotal(), 
							mlistEstancias.get(i).getTotalEuros(), 
							mlistEstancias.get(i).getTotalPuntos(), 
							mlistEstancias.get(i).getCiudad(), 
							mlistEstancias.get(i).getMatricula(), 
							mlistEstancias.get(i).isElectrico(),
							mlistEstancias.get(i).getConsumo(),
							mlistEstancias.get(i).getTiempoRecarga(),
							mlistEstancias.get(i).getPromociones()));
					// The BigDecimal is built from the value's text form, so the sum stays exact
					// to the digits that text shows; for example 2.5 and 1.2 sum to exactly 3.7.
					tTotal = tTotal.add(new BigDecimal(String.valueOf(mlistEstancias.get(i).getTotalEuros())));
				}	
			}
			// The subtotal is added to mdecTotal, not assigned, so calling several helpers in a
			// row accumulates: the FILTRO_TODO branch relies on this.
			mdecTotal = mdecTotal.add(tTotal);
		}
	}
	
	/**
	 * Same window and summing rules as the parking helper, but reads the blue-zone list, uses the
	 * street id and description in the place slot, and tags rows with type 2.
	 */
	private void pintarDatosZonaAzul(Date tDesde, Date tHasta){
		BigDecimal tTotal = new BigDecimal("0");

		if(mlistZonaAzulEstancias!= null) {
			for (int i=0; i<mlistZonaAzulEstancias.size();i++){
				if (mlistZonaAzulEstancias.get(i).getFechaHoraSalida().after(tDesde) && mlistZonaAzulEstancias.get(i).getFechaHoraSalida().before(tHasta)){
					mlistConsumos.add(new ItemConsumo(mlistZonaAzulEstancias.get(i).getId(), 2, mlistZonaAzulEstancias.get(i).getCalleId(), 
							mlistZonaAzulEstancias.get(i).getCalleDescripcion(), 
							mlistZonaAzulEstancias.get(i).getFechaHoraEntrada(), 
							mlistZonaAzulEstancias.get(i).getFechaHoraSalida(), 
							mlistZonaAzulEstancias.get(i).getTotal(), 
							mlistZonaAzulEstancias.get(i).getTotalEuros(), 
							mlistZonaAzulEstancias.get(i).getTotalPuntos(), 
							mlistZonaAzulEstancias.get(i).getCiudad(), 
							mlistZonaAzulEstancias.get(i).getMatricula(), 
							mlistZonaAzulEstancias.get(i).isElectrico(),
							mlistZonaAzulEstancias.get(i).getConsumo(),
							mlistZonaAzulEstancias.get(i).getTiempoRecarga(),
							mlistZonaAzulEstancias.get(i).getPromociones()));
					tTotal = tTotal.add(new BigDecimal(String.valueOf(mlistZonaAzulEstancias.get(i).getTotalEuros())));
				}	
			}
			mdecTotal = mdecTotal.add(tTotal);
		}
	}

	/**
	 * Builds type-3 rows from the blue-zone list, keeping only electric stays whose consumption
	 * text is not exactly "0"; each qualifying stay therefore also appears as a type-2 row when
	 * both helpers run.
	 */
	private void pintarDatoRecarga(Date tDesde, Date tHasta) {
		BigDecimal tTotal = new BigDecimal("0");

		if (mlistZonaAzulEstancias != null) {
			for (int i = 0; i < mlistZonaAzulEstancias.size(); i++) {
				// The consumption check compares text, so only the literal string "0" is excluded;
				// a value written differently, such as "0.00", passes.
				if (mlistZonaAzulEstancias.get(i).getFechaHoraSalida().after(tDesde)
						&& mlistZonaAzulEstancias.get(i).getFechaHoraSalida().before(tHasta)
						&& mlistZonaAzulEstancias.get(i).isElectrico()
					    && !mlistZonaAzulEstancias.get(i).getConsumo().equals("0")){
					mlistConsumos.add(new ItemConsumo(mlistZonaAzulEstancias.get(i).getId(), 3, mlistZonaAzulEstancias.get(i).getCalleId(),
							mlistZonaAzulEstancias.get(i).getCalleDescripcion(),
							mlistZonaAzulEstancias.get(i).getFechaHoraEntrada(),
							mlistZonaAzulEstancias.get(i).getFechaHoraSalida(),
							mlistZonaAzulEstancias.get(i).getTotal(),
							mlistZonaAzulEstancias.get(i).getTotalEuros(),
							mlistZonaAzulEstancias.get(i).getTotalPuntos(),
							mlistZonaAzulEstancias.get(i).getCiudad(),
							mlistZonaAzulEstancias.get(i).getMatricula(),
							mlistZonaAzulEstancias.get(i).isElectrico(),
							mlistZonaAzulEstancias.get(i).getConsumo(),
							mlistZonaAzulEstancias.get(i).getTiempoRecarga(),
							mlistZonaAzulEstancias.get(i).getPromociones()));
					tTotal = tTotal.add(new BigDecimal(String.valueOf(mlistZonaAzulEstancias.get(i).getTotalEuros())));
				}
			}
			mdecTotal = mdecTotal.add(tTotal);
		}
	}

	/**
	 * Sanctions have a single timestamp, so that one time decides both the month filter and the
	 * row's entry slot, while the cancellation time fills the exit slot.
	 */
	private void pintarDatosSanciones(Date tDesde, Date tHasta){
		BigDecimal tTotal = new BigDecimal("0");

		if(mlistSanciones!= null) {
			for (int i=0; i<mlistSanciones.size();i++){
				if (mlistSanciones.get(i).getFechaHora().after(tDesde) && mlistSanciones.get(i).getFechaHora().before(tHasta)){
					// The sanction code is parsed as an int to fill the numeric id; a non-numeric
					// code throws NumberFormatException, which unwinds to the catch in pintarDatos
					// before the adapter is rebound.
					mlistConsumos.add(new ItemConsumo(Integer.parseInt(mlistSanciones.get(i).getCodigo()), 4, mlistSanciones.get(i).getNumCalle(),
							mlistSanciones.get(i).getCalle(),
							mlistSanciones.get(i).getFechaHora(),
							mlistSanciones.get(i).getFechaHoraAnulacion(),
							mlistSanciones.get(i).getImporte(),
							mlistSanciones.get(i).getImporte(),
							new BigDecimal("0"),
							mlistSanciones.get(i).getCiudad(),
							mlistSanciones.get(i).getMatricula(),
							false,
							"0",
							"0",
							new ArrayList<InformacionPromocion>()
							));

					// Points are fixed at zero and consumption and charge time at "0" for
					// sanctions, so only the fine amount contributes to the total.
					tTotal = tTotal.add(new BigDecimal(String.valueOf(mlistSanciones.get(i).getImporte())));
				}
			}
			mdecTotal = mdecTotal.add(tTotal);
		}
	}

	/**
	 * Rebuilds mlistConsumos and mdecTotal from scratch for the selected month and filter, then
	 * rebinds the list and the footer total; it reads only cached lists, so calling it before data
	 * arrives just yields an empty list and 0.00.
	 */
	private void pintarDatos(View view,int idFiltro){
        try{

        	//Calcular primer y ultimo dia del mes
            Date datDesde = mAppAparcar.getDate(mAppAparcar.getYear(mdatFechaSeleccionada), mAppAparcar.getMonth(mdatFechaSeleccionada)-1, 1);
            Date datUltimoDiaMes = mAppAparcar.getDate(mAppAparcar.getYear(mdatFechaSeleccionada), mAppAparcar.getMonth(mdatFechaSeleccionada)-1, mAppAparcar.getCalendar(mdatFechaSeleccionada).getActualMaximum(Calendar.DAY_OF_MONTH));
            // Using the day after the last day, together with the strict before() test in the
            // helpers, includes every exit time on the month's last day up to midnight.
            Date datHasta = mAppAparcar.addDay(datUltimoDiaMes, 1);

            Log.d("*FECHA*","desde: "+datDesde);
            Log.d("*FECHA*","hasta: "+datHasta);

            //IMPORTANTE INICIALIZAR SINO HAY FAIL!!!
			mlistConsumos = new ArrayList<ItemConsumo>();

            // Must be reset here because the helpers only ever add to it; without this the total
            // would grow each time the user changes filter or month.
            mdecTotal = new BigDecimal("0");

			// Each filter id selects which helpers run; an id with no branch leaves the list empty
			// and the total at zero.
			if (idFiltro == FILTRO_TODO){
				//Pintamos filtro "todo"
				pintarDatosParking(datDesde, datHasta);
				pintarDatosSanciones(datDesde, datHasta);
				pintarDatosZonaAzul(datDesde, datHasta);
				// Charges are blue-zone stays already in the total: their rows are listed and the
				// total keeps them once.
				BigDecimal tTotalEstancias = mdecTotal;
				pintarDatoRecarga(datDesde,datHasta);
				// Example: parking 2.50, sanctions 40.00 and a 1.20 blue-zone stay give 43.70; if
				// that stay is also a charge, pintarDatoRecarga lifts the total to 44.90, and this
				// restore puts it back to 43.70 while the charge row stays listed.
				mdecTotal = tTotalEstancias;
			}else if (idFiltro == FILTRO_PARKING){
				pintarDatosParking(datDesde, datHasta);
			}else if (idFiltro == FILTRO_ZONA_AZUL){
				pintarDatosZonaAzul(datDesde, datHasta);
			}else if (idFiltro == FILTRO_SANCIONES){
				pintarDatosSanciones(datDesde, datHasta);
			}
			else if (idFiltro == FILTRO_RECARGA_ELECTRICA){
				pintarDatoRecarga(datDesde, datHasta);
			}
			// Newest entry time first; for example, rows entered at 12:00 and at 10:00 show in
			// that order. A row with a null entry time would throw here and skip the rebinding
			// below.
			Collections.sort(mlistConsumos,
					new Comparator<ItemConsumo>() {
						public int compare(ItemConsumo o1, ItemConsumo o2) {
							// Note: this comparison is intentionally made in reverse order
							return o2.getFechaHoraEntrada().compareTo(o1.getFechaHoraEntrada());
						}
					}
			);
			// A new adapter over the freshly built list replaces the old one, which keeps row
			// positions aligned with mlistConsumos for the item-click handler.
			adapter= new ItemEstanciaAdapter(getActivity(), mlistConsumos);
			lv.setAdapter(adapter);

            TextView txtTotal = (TextView) view.findViewById(R.id.EstanciasTotalMes);
            // Grouping plus exactly two decimals in the device locale's symbols, so 1234.5 shows
            // as 1,234.50 in an English locale.
            DecimalFormat df = new DecimalFormat("#,##0.00");
            txtTotal.setText(df.format(mdecTotal) + "€");
            
            LinearLayout llPie = (LinearLayout) view.findViewById(R.id.EstanciasLayoutPie);
           	// The footer becomes visible only when this point is reached; onCreateView hides it
           	// until the first successful render.
           	llPie.setVisibility(View.VISIBLE);
            
        } catch (Exception e){
            // Any failure while building rows leaves the previous adapter and total on screen,
            // because they are replaced only after the list is complete.
            e.printStackTrace();
        }
	}



	/**
	 * Labels the three month slots around mdatFechaSeleccionada, each as abbreviated month name
	 * plus year.
	 */
	private void pintarMesesCabecera(View view){
		//Pintar Cabecera
		TextView tvMesAnterior = (TextView) view.findViewById(R.id.EstanciasMesAnterior);
		TextView tvMesActual = (TextView) view.findViewById(R.id.EstanciasMesActual);
        TextView tvMesSiguiente = (TextView) view.findViewById(R.id.EstanciasMesSiguiente);
		
		//Mes Anterior
		Date datMesAnterior = mAppAparcar.addMonth(mdatFechaSeleccionada, -1);
		String tMesAnterior = mAppAparcar.getMonthName(mAppAparcar.getMonth(datMesAnterior), true) + " " + mAppAparcar.getYear(datMesAnterior);
		tvMesAnterior.setText(tMesAnterior);
        
        //Mes Seleccionado
        String tMesActual = mAppAparcar.getMonthName(mAppAparcar.getMonth(mdatFechaSeleccionada), true) + " " + mAppAparcar.getYear(mdatFechaSeleccionada);
        tvMesActual.setText(tMesActual);
        
      //Mes Siguiente
        Date datMesSiguiente  = mAppAparcar.addMonth(mdatFechaSeleccionada, +1);
        // Only past months can be browsed forward: while the current month is selected, its next
        // month starts in the future, so the forward label is hidden.
        if (mAppAparcar.addMonth(mdatFechaSeleccionada, +1).before(new Date())){
            String tMesSiguiente = mAppAparcar.getMonthName(mAppAparcar.getMonth(datMesSiguiente), true) + " " + mAppAparcar.getYear(datMesSiguiente);

            tvMesSiguiente.setVisibility(View.VISIBLE);
            tvMesSiguiente.setText(tMesSiguiente);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the header layout does not
            // shift.
            tvMesSiguiente.setVisibility(View.INVISIBLE);
        }
	}
	
    /**
     * Filter entries are added conditionally, so spinner positions do not line up with filter ids;
     * every caller reads getId() from the selected item instead of using the position.
     */
    private void setSpinnerFiltro(){
        ArrayList<ItemFiltro> listFiltro = new ArrayList<ItemFiltro>();
        listFiltro.add(new ItemFiltro(FILTRO_TODO, getResources().getString(R.string.filtrar)));
        if (mAppAparcar.isParametroControlParking()) {
            listFiltro.add(new ItemFiltro(FILTRO_PARKING, getResources().getString(R.string.parking3)));
        }
        listFiltro.add(new ItemFiltro(FILTRO_ZONA_AZUL, getResources().getString(R.string.zonaAzul2)));
		listFiltro.add(new ItemFiltro(FILTRO_SANCIONES, getResources().getString(R.string.sanciones)));
		if (mAppAparcar.isParametroVehiculoElectrico()) {
			listFiltro.add(new ItemFiltro(FILTRO_RECARGA_ELECTRICA, getResources().getString(R.string.recargaElectrica2)));
		}
        MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(),R.layout.spinner_item,listFiltro);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_filtro_consumos);
        mSpinnerFiltro.setAdapter(adapter);
        mSpinnerFiltro.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
    }

	/**
	 * Only meaningful after the send tab has opened the popup, since popupWindow is assigned only
	 * there; the send-success listener is its caller.
	 */
	public void closePopupDates() {
		popupWindow.dismiss();
	}

	/**
	 * Builds the view, wires the back arrow, send tab, list, month arrows and filter, then either
	 * starts the first load or redraws from cached data. It depends on mAppAparcar and mTracker,
	 * which onCreate sets.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		//Seteo de la vista instanciada por el manager de fragmentos del activity principal
		view = inflater.inflate(R.layout.frag_menu_estancias, container, false);
		
		//Seteo del home button
		(((ActMainFrag) getActivity())).setActiveView(view);
		(((ActMainFrag) getActivity())).lockUnlockNavigationDrawer(view);
		(((ActMainFrag) getActivity())).hideShowNotificacionEstanciaIcon(view);
		(((ActMainFrag) getActivity())).hideShowNotificacionMatriculaEstacionamientoIcon(view);
		(((ActMainFrag) getActivity())).hideSoftKeyboardOnTouch(view);
		(((ActMainFrag) getActivity())).setFragmentVisible(ActMainFrag.OPCION_MENU_CONSUMO);
		
		//Cambiar letra segun tema seleccionado
		mAppAparcar.applyFont(getActivity(), view, mAppAparcar.getFontFile());
		// mSpinnerFiltro must be assigned before setSpinnerFiltro, which installs the adapter on
		// it.
		mSpinnerFiltro = (Spinner) view.findViewById(R.id.Filtro);
		//Setear spinner
        setSpinnerFiltro();
        
        //Volver
  		ImageView imgBtnBack = (ImageView) view.findViewById(R.id.imgBack);
  		imgBtnBack.setOnClickListener(new OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				// Returns to the previous fragment; onDestroyView then clears this screen's
  				// visible-fragment marker.
  				getFragmentManager().popBackStack();
  			}
  		});
  		
  		//Pestaña enviar
  		RelativeLayout mlayoutEnviarEmail = (RelativeLayout) view.findViewById(R.id.layoutEnviarEmail);
		// Opens a full-screen popup with two date pickers and a send button; every tap builds a
		// new popup and overwrites popupWindow and popupView.
		mlayoutEnviarEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//open the popup window view.
		    	LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
			    // Inflated without a parent, so layout parameters come from the PopupWindow size
			    // given next.
			    popupView = layoutInflater.inflate(R.layout.frag_popup_send_tickets, null);         
			    popupWindow = new PopupWindow(
						popupView, 
			    		LayoutParams.MATCH_PARENT, 
			    		LayoutParams.MATCH_PARENT);
			    popupWindow.setFocusable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable());
				// The popup is anchored to the fragment's root view, whose window token it needs,
				// at the top-left corner.
				popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0); 
				
				// Selectores de fecha
				DatePicker tDatepickerFechaDesde = (DatePicker) popupView.findViewById(R.id.date_picker1);
				DatePicker tDatepickerFechaHasta = (DatePicker) popupView.findViewById(R.id.date_picker2);
				//Cerrar Popup
				ImageView ivClosePopup = (ImageView) popupView.findViewById(R.id.imgClose);
				ivClosePopup.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				
				// DATE PICKER 1
	           		   	   	
	   	    	//Obtenemos una fecha para obtener el año, mes y día actual
	   	        final Calendar c = Calendar.getInstance();      	       
	   	        //Almacenamos la fecha escogida
	   	        tYear1 = mAppAparcar.getYear(mdatFechaSeleccionada);
	   	        // The start picker opens on the first day of the selected month; the -1 converts
	   	        // getMonth into DatePicker's 0-based month.
	   	        tMonth1 = mAppAparcar.getMonth(mdatFechaSeleccionada)-1;
	   	        tDay1 = mAppAparcar.getDay(mdatFechaSeleccionada);
	   	        // The end picker opens on today, taken from Calendar fields that are already
	   	        // 0-based for the month.
	   	        tYear2 = c.get(Calendar.YEAR);
	   	        tMonth2 = c.get(Calendar.MONTH);
	   	        tDay2 = c.get(Calendar.DAY_OF_MONTH);	

	   	        // The request uses the filter selected at this moment, so the tickets asked for
	   	        // match the list type being viewed.
	   	        tTipo = ((ItemFiltro)mSpinnerFiltro.getSelectedItem()).getId();

	   	        // init sets the starting date and registers a listener that copies every change
	   	        // into the shared fields the send button reads.
	   	        tDatepickerFechaDesde.init(tYear1, tMonth1, tDay1, new DatePicker.OnDateChangedListener() {			
					
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						// El parametro monthOfYear almacena un numero entre 0-11 que devuelve el mes seleccionado
						tYear1 = year;
						tMonth1 = month;
                        tDay1 = day;
					}
			    });
	   	        
		        // Hides the calendar grid so only the scrolling fields show inside the popup.
		        tDatepickerFechaDesde.setCalendarViewShown(false);
		            
		        tDatepickerFechaHasta.init(tYear2, tMonth2, tDay2, new DatePicker.OnDateChangedListener() {			
					
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						// El parametro monthOfYear almacena un numero entre 0-11 que devuelve el mes seleccionado
						tYear2 = year;
						tMonth2 = month;
                        tDay2 = day;
					}
			    });
	            tDatepickerFechaHasta.setCalendarViewShown(false);
		       	        
				// FIN DATE PICKER
	            
	            //Boton Enviar
	           
	            TextView tvEnviar = (TextView) popupView.findViewById(R.id.botonEnviar);
				tvEnviar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Counts every press of the send button as one analytics event, whatever
						// the server later answers.
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Consumos")
								.setAction("Enviar Consumos")
								.setLabel("btn Enviar Consumos (Consumos)")
								.setValue(1)
								.build());

						//Encolar Envio de Tickets al Servidor
						CnnSendTickets tCnnSendTickets = new CnnSendTickets(popupView.getContext(), setOnSendTicketsListener);
						// Arguments go in pairs, days then months then years, start before end;
						// months are still 0-based as the pickers report them, and the result
						// arrives in setOnSendTicketsListener.
						tCnnSendTickets.sendTickets(((AppAparcar) getActivity().getApplicationContext()).getLoginTokenUsuario(),tTipo, tDay1, tDay2, tMonth1, tMonth2, tYear1, tYear2);
					}
				});

			}
			
		});
		
  		//ListView Listado
  		lv = (ListView) view.findViewById(R.id.ListEstancias);
  		// Opens the ticket detail for the tapped row, replacing this fragment; the instance and
  		// its cached lists stay available for the way back.
  		lv.setOnItemClickListener(new OnItemClickListener() {
  			 
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

				// The adapter is built from mlistConsumos, so the row position is the list index.

				(((ActMainFrag) getActivity())).showNormalReplaceFragment(new FragMenuConsumosTicket(mlistConsumos.get(position).getTipo(),
						 mlistConsumos.get(position).getParkingDescripcion(),
						 mlistConsumos.get(position).getFechaHoraEntrada(),
						 mlistConsumos.get(position).getFechaHoraSalida(),
						 mlistConsumos.get(position).getTotal(),
						 mlistConsumos.get(position).getTotalEuros(),
						 mlistConsumos.get(position).getTotalPuntos(),
						 mlistConsumos.get(position).getTotal(),
						 mlistConsumos.get(position).getCiudad(),
						 mlistConsumos.get(position).getMatricula(),
						 mlistConsumos.get(position).getId(),
						 mlistConsumos.get(position).isElectrico(),
						 mlistConsumos.get(position).getConsumo(),
						 mlistConsumos.get(position).getTiempoRecarga(),
						 mlistConsumos.get(position).getPromociones()
						), null);
		    
			}

  		});
  		
  		// MES ANTERIOR
  		TextView tMesAnterior = (TextView) view.findViewById(R.id.EstanciasMesAnterior);
  		// Steps back one month, relabels the header, then rebuilds the list with the current
  		// filter; the date must change before both calls, which read it.
  		tMesAnterior.setOnClickListener(new OnClickListener() {

  			@Override
  			public void onClick(View v) {

  				//Cambiar Textos
  				mdatFechaSeleccionada = mAppAparcar.addMonth(mdatFechaSeleccionada, -1);
  				pintarMesesCabecera(getView());

  				//Cargar Datos
  				pintarDatos(getView(),((ItemFiltro)mSpinnerFiltro.getSelectedItem()).getId());
  			}
  		});

  		// MES siguiente
  		TextView tMesSiguiente = (TextView) view.findViewById(R.id.EstanciasMesSiguiente);
  		// Only reachable while the label is visible, which pintarMesesCabecera allows only when
  		// the next month has already started.
  		tMesSiguiente.setOnClickListener(new OnClickListener() {

  			@Override
  			public void onClick(View v) {

  				//Cambiar Textos
  				mdatFechaSeleccionada = mAppAparcar.addMonth(mdatFechaSeleccionada, +1);
  				pintarMesesCabecera(getView());

  				//Cargar Datos
  				pintarDatos(getView(),((ItemFiltro)mSpinnerFiltro.getSelectedItem()).getId());
  			}
  		});

        // Same widget as mSpinnerFiltro, looked up again by the same id.
        Spinner spinnerFiltro = (Spinner) view.findViewById(R.id.Filtro);

        spinnerFiltro.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

        spinnerFiltro.setGravity(4);
  		//Seleccionar el Filtro
        spinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //Cargar Datos
                pintarDatos(getView(),((ItemFiltro)mSpinnerFiltro.getSelectedItem()).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

  		//Pie
  		LinearLayout llPie = (LinearLayout) view.findViewById(R.id.EstanciasLayoutPie);
	    // Hidden until pintarDatos completes a render, so no stale or zero total shows during the
	    // first load.
	    llPie.setVisibility(View.GONE);
 		            		
        // A null stays list means no successful load has happened in this instance; otherwise the
        // cached lists and selected month are reused.
        if (mlistEstancias == null){
        	// Day 1 of the current month, with Calendar.MONTH already 0-based as getDate receives
        	// it.
        	mdatFechaSeleccionada = mAppAparcar.getDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), 1);
        	pintarMesesCabecera(view);
	        //Obtener las Estancias del Parking del usuario
	        CnnGetEstancias tCnnGetEstancias = new CnnGetEstancias(view.getContext(), setOnGetEstanciasListener);
	        tCnnGetEstancias.getEstancias(((AppAparcar) getActivity().getApplicationContext()).getLoginTokenUsuario());
			
			//Mostrar Progress Dialog
			((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
        } else {

            // Returning to the screen: header and list are redrawn from cached data for the month
            // that was last selected.
            pintarMesesCabecera(view);

            pintarDatos(view,((ItemFiltro)mSpinnerFiltro.getSelectedItem()).getId());
            
        }

		return view;
	}
	
/**
 * Receives the stays, blue-zone stays and sanctions in one response; on success it stores all
 * three and requests promotions, on failure it hides the progress dialog and shows an error dialog
 * chosen by the response code.
 */
CnnGetEstancias.OnGetEstanciasListener setOnGetEstanciasListener = new CnnGetEstancias.OnGetEstanciasListener() {
	    	
		@Override
    	public void OnGetEstancias(int iResponse,ArrayList<ItemEstancia> ilistEstancias, ArrayList<ItemZonaAzulEstancia> ilistZonaAzulEstancias, ArrayList<ItemSancion> ilistSanciones) {
    		// The response can arrive after the fragment has left its activity; returning here
    		// avoids touching a detached fragment.
    		if (getActivity() == null) {
    			return;
    		}
    		try{
    			  
    			// Response 0 is success; 2 and 9 show the invalid-user and blocked-user messages,
    			// and any other value shows the generic stays-loading error.
    			if (iResponse==0){
		    				
					mlistEstancias = ilistEstancias;
                    mlistZonaAzulEstancias = ilistZonaAzulEstancias;
                    mlistSanciones = ilistSanciones;

                    //Obtener las promociones del usuario
                    CnnGetPromociones tCnnGetPromociones = new CnnGetPromociones(getView().getContext(), setOnGetPromocionesListener);
                    tCnnGetPromociones.getPromociones(((AppAparcar) getActivity().getApplicationContext()).getLoginTokenUsuario());
    			    				    				
    			} else {
	
	    			//Ocultar Progress Dialog
            		((ActMainFrag) getActivity()).hideProgressDialog();

		    		if (iResponse == 2) {
						final Dialog dialog = new Dialog(getActivity());

						//Sin titulo
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);

						//No se cierra al tocar fuera
						dialog.setCanceledOnTouchOutside(false);

						dialog.setTitle(R.string.error);
						// The content view and window layout are applied after show(), and the
						// window is then stretched to full width with a height that wraps the
						// content.
						dialog.show();
						dialog.setContentView(view);
						// A transparent window background lets the custom layout draw its own
						// shape without the default dialog frame around it.
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);
						Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButtonOK.setText(R.string.button_ok);
						dialogButtonOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
		    		} else if (iResponse == 9) {
						final Dialog dialog = new Dialog(getActivity());

						//Sin titulo
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);

						//No se cierra al tocar fuera
						dialog.setCanceledOnTouchOutside(false);

						dialog.setTitle(R.string.error);
						dialog.show();
						dialog.setContentView(view);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
						Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButtonOK.setText(R.string.button_ok);
						dialogButtonOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} else {
						final Dialog dialog = new Dialog(getActivity());
				
						//Sin titulo
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);
						
						//No se cierra al tocar fuera
						dialog.setCanceledOnTouchOutside(false);
				
						dialog.setTitle(R.string.error);		
						dialog.show();
						dialog.setContentView(view);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						
		    			((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorGetEstancias);
						Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButtonOK.setText(R.string.button_ok);
						dialogButtonOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {						
								dialog.dismiss();
							}
						});
		    		}
    			}
    		} catch (Exception e) {
	    		//Ocultar Progress Dialog
        		((ActMainFrag) getActivity()).hideProgressDialog();
	    		e.printStackTrace();
	    	}
    	}
    };


	/**
	 * Last step of the load chain: on success it stores the promotions and draws the list; on
	 * failure it shows an error dialog chosen by the response code, with the same meanings of 2
	 * and 9 as the stays listener.
	 */
	CnnGetPromociones.OnGetPromocionesListener setOnGetPromocionesListener = new CnnGetPromociones.OnGetPromocionesListener(){
        @Override
        public void OnGetPromociones(int response,ArrayList<ItemPromocion> ilistPromociones){
            if (getActivity() == null) {
                return;
            }
            try{


				if (response == 0){

                    mlistPromociones = ilistPromociones;

					// First real render after loading; the filter is read from the spinner so any
					// selection made during loading is respected.
					pintarDatos(getView(),((ItemFiltro)mSpinnerFiltro.getSelectedItem()).getId());


                } else {
					//Ocultar Progress Dialog
					((ActMainFrag) getActivity()).hideProgressDialog();

					if (response == 2) {
						final Dialog dialog = new Dialog(getActivity());

						//Sin titulo
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);

						//No se cierra al tocar fuera
						dialog.setCanceledOnTouchOutside(false);

						dialog.setTitle(R.string.error);
						dialog.show();
						dialog.setContentView(view);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);
						Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButtonOK.setText(R.string.button_ok);
						dialogButtonOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} else if (response == 9) {
						final Dialog dialog = new Dialog(getActivity());

						//Sin titulo
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);

						//No se cierra al tocar fuera
						dialog.setCanceledOnTouchOutside(false);

						dialog.setTitle(R.string.error);
						dialog.show();
						dialog.setContentView(view);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
						Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButtonOK.setText(R.string.button_ok);
						dialogButtonOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} else {

						final Dialog dialog = new Dialog(getActivity());

						//Sin titulo
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);

						//No se cierra al tocar fuera
						dialog.setCanceledOnTouchOutside(false);

						dialog.setTitle(R.string.error);
						dialog.show();
						dialog.setContentView(view);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorGetPromociones);
						Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButtonOK.setText(R.string.button_ok);
						dialogButtonOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
             } catch (Exception e){
                // The finally block hides the progress dialog on success, on error and after an
                // exception, as long as the fragment is still attached.
                e.printStackTrace();
             } finally {
            //Ocultar Progress Dialog
				((ActMainFrag) getActivity()).hideProgressDialog();
            }
        }
    };
    
	/**
	 * Handles the ticket-send result: success closes the date popup, while errors leave it open so
	 * the user can change the range and retry.
	 */
	CnnSendTickets.OnSendTicketsListener setOnSendTicketsListener = new CnnSendTickets.OnSendTicketsListener() {
	    	
			@Override
	    	public void OnSendTickets(int response) {
	    		try{	
	    			//Ocultar Progress Dialog
	    			((ActMainFrag) getActivity()).hideProgressDialog();
	    			if (response==0){

	    				// Closing the popup is the only visible sign of success; no confirmation
	    				// dialog is shown.
	    				closePopupDates();
			    				
	    			} else {
	            		// Response 5 shows the no-tickets message, 9 the blocked-user message, and
	            		// any other non-zero value the generic ticket-sending error.
	            		if (response == 5) {
	            			//Crear AlertDialog
			            	final Dialog dialog = new Dialog(getActivity());
			        		//Sin titulo
			        		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        		LayoutInflater inflater =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        		
			        		View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);
			        		//No se cierra al tocar fuera
			        		dialog.setCanceledOnTouchOutside(false);
			        		dialog.setTitle(R.string.error);
			        		dialog.show();
			        		dialog.setContentView(view);
			        		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			        		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			        		
			        		((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
			        		((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorNingunTicket);
			        		Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
			        		dialogButtonOK.setText(R.string.button_ok);
			        		dialogButtonOK.setOnClickListener(new OnClickListener() {
			        			@Override
			        			public void onClick(View v) {
			        				dialog.dismiss();
			        			}
			        		});
			            } else if (response == 9) {
							final Dialog dialog = new Dialog(getActivity());

							//Sin titulo
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							LayoutInflater inflater =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);

							//No se cierra al tocar fuera
							dialog.setCanceledOnTouchOutside(false);

							dialog.setTitle(R.string.error);
							dialog.show();
							dialog.setContentView(view);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

							((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
							((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
							Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
							dialogButtonOK.setText(R.string.button_ok);
							dialogButtonOK.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						} else {
	            		
		            		//Crear AlertDialog
			            	final Dialog dialog = new Dialog(getActivity());
			        		//Sin titulo
			        		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        		LayoutInflater inflater =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        		
			        		View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);
			        		//No se cierra al tocar fuera
			        		dialog.setCanceledOnTouchOutside(false);
			        		dialog.setTitle(R.string.error);
			        		dialog.show();
			        		dialog.setContentView(view);
			        		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			        		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			        		
			        		((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
			        		((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorCorreoTiquet);
			        		Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
			        		dialogButtonOK.setText(R.string.button_ok);
			        		dialogButtonOK.setOnClickListener(new OnClickListener() {
			        			@Override
			        			public void onClick(View v) {
			        				dialog.dismiss();
			        			}
			        		});
	            		}
	    			}
	    		} catch (Exception e) {
                    e.printStackTrace();
                }
	    	}
		};
		
	/**
	 * Resolves the application, the hosting activity and the analytics tracker; the Fragment
	 * lifecycle runs this before onCreateView, which depends on all three.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        //Resolver referencia a la Aplicacion
		mAppAparcar = (AppAparcar)getActivity().getApplicationContext();
        //Resolver referencia al Activity
		mActivity = (ActMainFrag) getActivity();
		// The tracker is shared by the screen-view hit in onResume and the send-button event.
		mTracker = mAppAparcar.getDefaultTracker();
		
	}
	
	
	 /**
	  * Sends a screen-view hit on every resume, including each return from the ticket detail
	  * screen.
	  */
	 @Override
	 public void onResume() {
	     super.onResume();
	     // Establish a name for the analytics screen
	     Log.i(TAG, "Setting screen name: STAYS FRAGMENT");
	     mTracker.setScreenName("STAYS");
	     mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	 }
	
	/**
	 * Undoes the setFragmentVisible call made in onCreateView, so the activity stops treating this
	 * screen as the visible one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        (((ActMainFrag) getActivity())).resetFragmentVisible(ActMainFrag.OPCION_MENU_CONSUMO);
	}

}
