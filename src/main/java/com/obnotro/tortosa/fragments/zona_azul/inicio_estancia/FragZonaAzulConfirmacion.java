/*
 * Runs the confirmation screen for starting a blue-zone parking stay. The user picks a vehicle and
 * a street in two spinners, sees the matching hourly price and maximum stay, and a map marks their
 * position and/or the chosen street. The start button sends a start request through
 * CnnSetZonaAzulInicioEstacionamiento; its listener either saves the returned stay through DAO and
 * loads FragInicio, or shows an error dialog. For reply code 3 it also fetches the current stay
 * through CnnGetZonaAzulEstacionamiento, whose listener saves it, starts the notification and pops
 * back. onCreate must run before onCreateView, which fills the spinners before pintarInfoCalle
 * reads their selections.
 */
package com.obnotro.tortosa.fragments.zona_azul.inicio_estancia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetZonaAzulEstacionamiento;
import com.obnotro.tortosa.connections.CnnSetZonaAzulInicioEstacionamiento;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Calle.ItemCalle;
import com.obnotro.tortosa.objects.Calle.ItemTarifa;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.obnotro.tortosa.service.ServiceEstacionamientoActivo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * The no-argument constructor leaves the position, street name and both lists unset, so only an
 * instance built with the six-argument constructor has the data that onCreateView and
 * pintarInfoCalle read.
 */
public class FragZonaAzulConfirmacion extends Fragment {
	
	//region VARIABLES, CLASES..
	private ActMainFrag mActivity;
	/**
	 * Application object, set in onCreate; it supplies the login token, the IMEI, the font file
	 * and the analytics tracker used below.
	 */
	private AppAparcar mAppAparcar;
	/**
	 * Stays null until the map callback in onCreateView stores it; pintarMapa clears and redraws
	 * it on every spinner change.
	 */
	GoogleMap googleMap;
	/**
	 * Bound in the finally block of onCreateView; both reply listeners and pintarInfoCalle read
	 * their current selections.
	 */
	Spinner mspinnerVehiculos, mspinnerCalles;
	/**
	 * The same list object the caller passed in; in manual mode index 0 holds the placeholder
	 * street with id 0.
	 */
	private ArrayList<ItemCalle> mlistCalles;
	/**
	 * Searched by pintarInfoCalle for the tariff matching the selected city, zone and plate.
	 */
	private ArrayList<ItemTarifa> mlistTarifas;
	/**
	 * Position given to the constructor; it centres the map, places the walker marker and is
	 * stored as the car's position when the stay is not manual.
	 */
	private double mdblLatitud, mdblLongitud;
	/**
	 * Compared with street descriptions to preselect a street and to decide whether the chosen
	 * street gets its own marker.
	 */
	private String mstrCalleActual;
	/**
	 * True when the user must choose the street by hand; it adds the placeholder, moves the camera
	 * to the chosen street and blocks the start while the placeholder is selected.
	 */
	private boolean esManual;
	private Tracker mTracker; //Instancia Google Analytics
	private static final String TAG = "ANALYTICS";
	//Listeners Conexion
	
	CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener =  new CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener() {
        @Override
        public void OnGetZonaAzulEstacionamiento(int intCodigo, ItemZonaAzulEstacionamiento itemEstacionamiento){
            switch(intCodigo)
            {
                case 0: if(itemEstacionamiento != null)
						{
							// The database is opened for this single write and closed straight
							// after.
							DAO mDao = new DAO(getActivity());
							mDao.openDB();
							mDao.ZonaAzulEstacionamiento().setEstacionamiento(itemEstacionamiento);
							mDao.closeDB();
	                
							// The notification is started with the app object and this stay, so it
							// reflects what was just saved.
							mActivity.getNotificacion().startNotification(getActivity().getBaseContext(), mAppAparcar, itemEstacionamiento, (ActMainFrag)getActivity());

							mActivity.estadoEstanciaZonaAzul();
							
							// Popping the back stack takes the user off this confirmation screen
							// once the stay is known.
							getFragmentManager().popBackStack();
		                }
                		break;
                    
                // Code 9 hides the progress dialog and shows the blocked-user message.
                case 9: mActivity.hideProgressDialog();
	                	Dialog dialog2 = new Dialog(getActivity());
	        			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        			LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        			View row2 = inflater2.inflate(R.layout.custom_dialog_ok, null, false);
	        			dialog2.setCanceledOnTouchOutside(false);
	        	        dialog2.setTitle(R.string.error);
	        	  	     	
	        			// The dialog is shown before its content is set; the window is then made
	        			// transparent and full width so only the custom layout's own look appears,
	        			// and the views are looked up inside that layout.
	        			dialog2.show();
	        			dialog2.setContentView(row2);
	        			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        			dialog2.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	        			TextView title2 = (TextView) dialog2.findViewById(R.id.alert_title);
	        			title2.setText(R.string.error);
	        			TextView txt2 = (TextView) dialog2.findViewById(R.id.alert_text);
	        	    	txt2.setText(R.string.errorUsuarioBloqueado);
	        		    Button dialogButton2 = (Button) dialog2.findViewById(R.id.dialogButtonOK);
	        		    dialogButton2.setText(R.string.button_ok);
	        			dialogButton2.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				dialog2.dismiss();
	        			}
	        		    });
	        	     	break;
                    
                // Any code other than 0 and 9 ends in the same dialog with a fixed error text, not
                // a server message.
                default: mActivity.hideProgressDialog();
		                	Dialog dialog = new Dialog(getActivity());
		        			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        			View row = inflater.inflate(R.layout.custom_dialog_ok, null, false);
		        			dialog.setCanceledOnTouchOutside(false);
		        	        dialog.setTitle(R.string.error);
		        	  	     	
		        			dialog.show();
		        			
		        			dialog.setContentView(row);
		        			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		        			dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		        			TextView title1 = (TextView) dialog.findViewById(R.id.alert_title);
		        			title1.setText(R.string.error);
		        			TextView txt1 = (TextView) dialog.findViewById(R.id.alert_text);
		        	    	txt1.setText(R.string.LoginGetPerfilUsuarioError);
		        		    Button dialogButton1 = (Button) dialog.findViewById(R.id.dialogButtonOK);
		        		    dialogButton1.setText(R.string.button_ok);
		        			dialogButton1.setOnClickListener(new View.OnClickListener() {
			        			@Override
			        			public void onClick(View v) {
			        				dialog.dismiss();
			        			}
		        		    });
		        	     	
		                	
		                break;
            }
        }
	};
	
	/**
	 * Handles the reply to the start request. Code 0 saves the new stay and goes to the home
	 * screen, code 9 reports a blocked user, and any other code shows the server's error text or
	 * the timeout text. Code 3 shows that dialog and also asks the server for the current stay.
	 */
	CnnSetZonaAzulInicioEstacionamiento.OnSetZonaAzulInicioEstacionamientoListener setOnSetZonaAzulInicioEstacionamientoListener = new CnnSetZonaAzulInicioEstacionamiento.OnSetZonaAzulInicioEstacionamientoListener() {
	    @Override
	    public void OnSetZonaAzulInicioEstacionamiento(int intCodigo, String strError, int idServicio, Date fchInicio, Date fchFin) 
	    {      
	        
	        try
	        {
	            if (intCodigo == 0) 
	            {
	                // strError must not be null here, since equals is called on it; a null would
	                // throw and end in the catch below.
	                if(strError.equals(""))
	                    strError = getResources().getString(R.string.errorTimeOut);
	                
	                // Vehicle and street data come from the spinners' selections at the moment the
	                // reply arrives, combined with the service id and start and end times sent
	                // back by the server.
	                int idVehiculo = ((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getId();
	                String matricula = ((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getMatricula();
	                int zonaServicioId = ((ItemCalle) mspinnerCalles.getSelectedItem()).getId(); 
					// The zone id and the parking-meter flag are fixed at 0 and false for stays
					// started from this screen.
					int zonaId = 0;
	                String zonaServicioNombre = ((ItemCalle) mspinnerCalles.getSelectedItem()).getDescripcion();
	                int areaId = ((ItemCalle) mspinnerCalles.getSelectedItem()).getCiudadId();
	                String areaNombre = ((ItemCalle) mspinnerCalles.getSelectedItem()).getCiudadNombre();
					boolean esParquimetro = false;
	                // The car's position: the street picked by hand, otherwise the position passed to
	                // the constructor, not the fresh device position that was sent with the request.
	                double latitud = esManual ? ((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud() : mdblLatitud;
	                double longitud = esManual ? ((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud() : mdblLongitud;
	                // The stay is built from the server's values and the local selections, then
	                // written to the local database before navigating.
	                ItemZonaAzulEstacionamiento mItemEstacionamiento = new ItemZonaAzulEstacionamiento(idServicio, idVehiculo, matricula, fchInicio, fchFin, zonaServicioId, zonaServicioNombre, areaId, areaNombre, latitud, longitud, esParquimetro, zonaId);
	                //actualizar base datos
					DAO mDao = new DAO(getActivity());
					mDao.openDB();
					mDao.ZonaAzulEstacionamiento().setEstacionamiento(mItemEstacionamiento);
					mDao.closeDB();
					
					// The progress dialog shown when the button was pressed is hidden only after
					// the stay is saved.
					mActivity.hideProgressDialog();

	    			//ir al inicio
					mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_RESUME_CON_PROMOCIONES), true);
	                
	            }
	            else if (intCodigo == 9) 
	            {
	            	// Code 9 gets the same blocked-user dialog as the current-stay listener.
	            	mActivity.hideProgressDialog();
                	Dialog dialog2 = new Dialog(getActivity());
        			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        			LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        			View row2 = inflater2.inflate(R.layout.custom_dialog_ok, null, false);
        			dialog2.setCanceledOnTouchOutside(false);
        	        dialog2.setTitle(R.string.error);
        	  	     	
        			dialog2.show();
        			dialog2.setContentView(row2);
        			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        			dialog2.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        			TextView title2 = (TextView) dialog2.findViewById(R.id.alert_title);
        			title2.setText(R.string.error);
        			TextView txt2 = (TextView) dialog2.findViewById(R.id.alert_text);
        	    	txt2.setText(R.string.errorUsuarioBloqueado);
        		    Button dialogButton2 = (Button) dialog2.findViewById(R.id.dialogButtonOK);
        		    dialogButton2.setText(R.string.button_ok);
        			dialogButton2.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				dialog2.dismiss();
        			}
        		    });
	            	
	            }
	            else     
	            {   
	            	mActivity.hideProgressDialog();
	                // An empty server message is replaced by the timeout text, so the dialog never
	                // shows an empty body.
	                if(strError.equals(""))
	                    strError = getResources().getString(R.string.errorTimeOut);
	                
	                Dialog dialog = new Dialog(getActivity());
	    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			View row = inflater.inflate(R.layout.custom_dialog_ok, null, false);
	    			dialog.setCanceledOnTouchOutside(false);
	    	        dialog.setTitle(R.string.error);
	    	  	     	
	    			dialog.show();
	    			
	    			dialog.setContentView(row);
	    			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    			dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    			TextView title = (TextView) dialog.findViewById(R.id.alert_title);
	    			title.setText(R.string.error);
	    			TextView txt = (TextView) dialog.findViewById(R.id.alert_text);
	    	    	txt.setText(strError);
	    		    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
	    		    dialogButton.setText(R.string.button_ok);
	    			dialogButton.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				dialog.dismiss();
	    			}
	    		    });
                    
	                // Code 3 keeps the error dialog open and also asks the server for the user's
	                // current stay, which the first listener then saves and shows.
	                if(intCodigo == 3)
	                {
	                    
	                    Activity activity = getActivity();
	                    // The request is authenticated with the stored login token and the device
	                    // IMEI.
	                    CnnGetZonaAzulEstacionamiento mCnnGetZonaAzulEstacionamiento = new CnnGetZonaAzulEstacionamiento(activity, setOnGetZonaAzulEstacionamientoListener);
	                    
	                    mCnnGetZonaAzulEstacionamiento.getZonaAzulEstacionamiento(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.getImei());
	                    
	                }
	            }
	                
	            
	        }
	        catch(Exception e)
	        {
	             
	            ((ActMainFrag)getActivity()).hideProgressDialog();
	            // Any exception in the reply handling, such as a failed cast or a null selection,
	            // hides the progress dialog and is printed, so the screen is not left waiting.
	            e.printStackTrace();
	        }
	        
	    }
		
	};
	
	//endregion
	
	//region CONSTRUCTORES
	public FragZonaAzulConfirmacion() {
	}
	/**
	 * Stores the references it receives. The street list is not copied, so the placeholder
	 * inserted below also appears in the caller's list. Example: manual with [A, B] becomes
	 * [placeholder, A, B].
	 */
	public FragZonaAzulConfirmacion(double latitud, double longitud, String calleActual, ArrayList<ItemCalle> listCalles, ArrayList<ItemTarifa> listTarifas, boolean manual) {
		this.mdblLatitud = latitud;
		this.mdblLongitud = longitud;
		this.mstrCalleActual = calleActual;
		this.mlistCalles = listCalles;
		this.mlistTarifas = listTarifas;
		this.esManual = manual;

		// The placeholder has id 0; the start button and pintarMapa treat id 0 as no street
		// chosen.
		if(esManual) //añadir opción "Selecciona una calle" al inicio
			mlistCalles.add(0,
				new ItemCalle(
					0, "Selecciona una calle", "Selecciona una calle",
					false, 0, 0, 0, "Selecciona una calle", 0, ""));
	}
	//endregion
	
	
	//region METODOS PRIVADOS
	private void setSpinnersVehiculos(View view)
	{
		// Loads every vehicle and the default vehicle in one database session, then selects the
		// first spinner row whose id equals the default's id. If none matches, the spinner keeps
		// its first row.
		Spinner spinnerVehiculos = (Spinner) view.findViewById(R.id.ZonaAzulConfirmacionVehiculos);
		
		DAO mDao = new DAO(getActivity());
		mDao.openDB();
		ArrayList<ItemVehiculo> listVehiculos = mDao.Vehiculos().getVehiculos();
		ItemVehiculo itemVehiculoDefecto = mDao.Vehiculos().getVehiculoDefecto();
		mDao.closeDB();
		// creating adapter for spinner
		MySpinnerVehiculosAdapter dataAdapter = new MySpinnerVehiculosAdapter(mActivity,
				R.layout.spinner_item_car_street, listVehiculos);

		// Drop down layout style
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_car_street);
		// attaching data adapter to spinner
		spinnerVehiculos.setAdapter(dataAdapter);
		//seleccionar vehículo por defecto
		for(int y = 0 ; y < spinnerVehiculos.getCount() ; y++)
		{
		    // Matching is by id only, not by plate.
		    if (((ItemVehiculo)spinnerVehiculos.getItemAtPosition(y)).getId() == itemVehiculoDefecto.getId() ) {
		    	spinnerVehiculos.setSelection(y);
		        break;
		    }
		}
	}
		
		/**
		 * Spinner adapter that applies the app font to each row and each drop-down row. The
		 * context must be an Activity whose application is AppAparcar, or the casts in the
		 * constructor fail.
		 */
		private static class MySpinnerVehiculosAdapter extends ArrayAdapter<ItemVehiculo> {

			private Activity mActivity;
			private AppAparcar mAppAparcar;
			
            private MySpinnerVehiculosAdapter(final Context context, final int txtViewResourceId, final ArrayList<ItemVehiculo> entries) {
                super(context, txtViewResourceId, entries);
            	mActivity = (Activity) context;
				mAppAparcar = ((AppAparcar) mActivity.getApplication());
            }

            @Override
            public View getView(int pos, View cnvtView, ViewGroup prnt) {
                // The row layouts must have a TextView as root, since the inherited view is cast
                // to one before the font is set.
                TextView v = (TextView) super.getView(pos, cnvtView, prnt);
                mAppAparcar.applyFont(mActivity, v, mAppAparcar.getFontFile());
                return v;
            }
            @Override
            public View getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
                TextView v = (TextView) super.getDropDownView(pos, cnvtView, prnt);
                mAppAparcar.applyFont(mActivity, v, mAppAparcar.getFontFile());
                return v;
            }
        }
	

	/**
	 * Binds mlistCalles to the street spinner and, when a current street name is given, selects
	 * the first row whose description equals it exactly. Example: name "X" with rows [placeholder,
	 * "Y", "X"] selects row 2.
	 */
	private void setSpinnersCalles(View view)
	{
		Spinner spinnerCalles = (Spinner) view.findViewById(R.id.ZonaAzulConfirmacionCalles);

		// creating adapter for spinner
		MySpinnerCallesAdapter dataAdapter = new MySpinnerCallesAdapter(mActivity,
				R.layout.spinner_item_car_street, mlistCalles);

		// Drop down layout style
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_car_street);
		// attaching data adapter to spinner
		spinnerCalles.setAdapter(dataAdapter);

		//seleccionar calle actual
        if(!mstrCalleActual.isEmpty())
        {
            // The name search runs only when the first row is not an area; otherwise the default
            // selection stays.
            if(!((ItemCalle)spinnerCalles.getItemAtPosition(0)).isArea()) {
                for(int i = 0 ; i < spinnerCalles.getCount() ; i++)
                {
                    ItemCalle item = (ItemCalle)spinnerCalles.getItemAtPosition(i);
                    String desc = item.getDescripcion();
                    if (desc.equals(mstrCalleActual)) {
                        spinnerCalles.setSelection(i);
                        break;
                    }
                }
            }
        }
        
	}

	/**
	 * Same font-applying adapter as the vehicle one, for street rows.
	 */
	private static class MySpinnerCallesAdapter extends ArrayAdapter<ItemCalle> {

        private Activity mActivity;
		private AppAparcar mAppAparcar;
        
        private MySpinnerCallesAdapter(final Context context, final int txtViewResourceId, final ArrayList<ItemCalle> entries) {
            super(context, txtViewResourceId, entries);
            mActivity = (Activity) context;
        	mAppAparcar = ((AppAparcar) mActivity.getApplication());
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
        	TextView txtView =  (TextView) super.getView(pos, cnvtView, prnt); 
        	mAppAparcar.applyFont(mActivity, txtView, mAppAparcar.getFontFile());
            return txtView;
        }
        @Override
        public View getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
        	TextView txtView =  (TextView) super.getDropDownView(pos, cnvtView, prnt); 
        	mAppAparcar.applyFont(mActivity, txtView, mAppAparcar.getFontFile());
			return txtView;
        }
    }
	
	/**
	 * Finds the tariff for the current selection and shows its price and maximum stay, then
	 * redraws the map. A tariff matches when its city name equals the street's (ignoring case),
	 * its zone text equals the street's zone id as text and its plate equals the selected
	 * vehicle's. Example: zone id 2 matches zone "2". The first match wins; with no match both
	 * values stay 0.
	 */
	private void pintarInfoCalle(View view)
	{
		try
		{
	        int tiempoMaximo = 0;
	        BigDecimal mPrecioHora = new BigDecimal("0");
	        Iterator<ItemTarifa> iterator;
	        ItemTarifa itemTarifa;
	        boolean encontrada = false;
	        
	        iterator = mlistTarifas.iterator();
	        
	        while(iterator.hasNext())
	        {
	        	itemTarifa = iterator.next();
	        	
	        	// Once a tariff is found, later entries are still iterated but no longer checked.
	        	if(!encontrada)
	        	{
		        	if (itemTarifa.getCiudadNombre().equalsIgnoreCase(((ItemCalle) mspinnerCalles.getSelectedItem()).getCiudadNombre()))
		        	{
						String itemZona = itemTarifa.getZona();
						String calleZona = ((ItemCalle) mspinnerCalles.getSelectedItem()).getZonaDescripcion();

		        		if (itemZona.equalsIgnoreCase(""+((ItemCalle) mspinnerCalles.getSelectedItem()).getZonaId()) && itemTarifa.getMatricula().equalsIgnoreCase(((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getMatricula()))
		                {
		                    tiempoMaximo = itemTarifa.getTiempoMaximo();
		                    mPrecioHora = itemTarifa.getPrecioHora();
		                    encontrada = true;
		                }
		        	}
	        	}
	        }
			
			
			
			//resto de datos
			TextView mTxtTiempoMaximo = (TextView)view.findViewById(R.id.ZonaAzulConfirmacionTiempoMaximo);
			
			TextView mTxtPrecioHora = (TextView)view.findViewById(R.id.ZonaAzulConfirmacionPrecioHora);
			// Two decimals with grouping, using the default locale's symbols: a price of 1.5 is
			// printed as 1.50 in an English locale.
			DecimalFormat df = new DecimalFormat("#,##0.00");
			
			mTxtPrecioHora.setText(df.format(mPrecioHora)+" \u20ac/"+getResources().getString(R.string.hora));
	        mTxtTiempoMaximo.setText(tiempoMaximo+" "+getResources().getString(R.string.min)+" "+getResources().getString(R.string.estanciaMaxima));
	                
	
	        // The chosen street gets its own marker when its description differs from the current
	        // street name, for example after the user picks another street.
	        boolean pintarMapa = false;
	        if(!mstrCalleActual.equals(((ItemCalle) mspinnerCalles.getSelectedItem()).getDescripcion()))
	        	pintarMapa = true;
	        
	        pintarMapa(pintarMapa);
		}
		catch(Exception e)
		{

			e.printStackTrace();
		}
        
	}
	
	/**
	 * Clears the map, then adds the walker marker at the stored position in automatic mode. The
	 * chosen street gets a plain marker when in manual mode or when asked, but never for the
	 * placeholder with id 0, and the camera moves to that street at zoom 17 only in manual mode.
	 * Any exception, including one from a map not yet delivered, is caught and printed.
	 */
	private void pintarMapa(boolean pintarMapa)
	{
		try
		{
			googleMap.clear();
			if(!esManual)
			{
				LatLng miPosicion = new LatLng(mdblLatitud, mdblLongitud);
				Marker m = googleMap.addMarker(new MarkerOptions().position(miPosicion));
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_walker));
			}
			if(esManual || pintarMapa)
			{
				if(((ItemCalle) mspinnerCalles.getSelectedItem()).getId() != 0) {
					LatLng miPosicion = new LatLng(((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud());
					googleMap.addMarker(new MarkerOptions().position(miPosicion));
					if(esManual)
					{
						//centrar mapa
						CameraUpdate center =
								CameraUpdateFactory.newLatLngZoom(new LatLng(((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud()), 17);
						googleMap.animateCamera(center);//animat
					}
				}
			}
		}
		catch(Exception e)

		{

			e.printStackTrace();
		}
	}

	/**
	 * Reports whether ServiceEstacionamientoActivo is running by scanning every running service
	 * for its class name; it returns false as soon as the list is exhausted.
	 */
	private boolean estacionamientoServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ServiceEstacionamientoActivo.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	//endreigon

	
	//region CICLO DE VIDA
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// The app object, activity and tracker are cached here, before onCreateView and the
		// listeners use them.
		super.onCreate(savedInstanceState);
		mAppAparcar = ((AppAparcar) getActivity().getApplicationContext());
		mActivity = (ActMainFrag) getActivity();
		// Get tracker.
	    mTracker = mAppAparcar.getDefaultTracker();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_zona_azul_confirmacion, container, false);
        
        //Coger referencia al fragmento actual.
		mActivity.setActiveView(view);

		// Location updates are stopped while this screen shows; the start request still reads the
		// last latitude and longitude from the same geolocation object.
		mActivity.geolocalizacion().removeUpdateLocation();

		mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);

        mActivity.hideSoftKeyboardOnTouch(view);
        
        //cambiar tipografía
        mAppAparcar.applyFont(getActivity(), view, mAppAparcar.getFontFile());

		//listener del botón atrás.
		((ImageView) view.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				getFragmentManager().popBackStack();
			}
		});

		// The map fragment is looked up in the activity's fragment manager first and in the child
		// manager if that throws. Either callback stores the map and centres it on the constructor
		// position at zoom 17.
		try {
			Log.d("getFragment", " getFragment try 9");
			// Obtenemos el mapa del fragment por medio de su identificador
			((MapFragment) getFragmentManager().findFragmentById(R.id.ZonaAzulMapa)).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(final GoogleMap googleMap) {
					FragZonaAzulConfirmacion.this.googleMap = googleMap;
					CameraUpdate center =
							CameraUpdateFactory.newLatLngZoom(new LatLng(mdblLatitud, mdblLongitud), 17);
					FragZonaAzulConfirmacion.this.googleMap.animateCamera(center);
				}
			});
		} catch (Exception e) {
			Log.d("getFragment", " getFragment catch 9");
			((MapFragment) getChildFragmentManager().findFragmentById(R.id.ZonaAzulMapa)).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(final GoogleMap googleMap) {
					FragZonaAzulConfirmacion.this.googleMap = googleMap;
					CameraUpdate center =
							CameraUpdateFactory.newLatLngZoom(new LatLng(mdblLatitud, mdblLongitud), 17);
					FragZonaAzulConfirmacion.this.googleMap.animateCamera(center);
				}
			});
		} finally {
			// The finally block runs whichever lookup succeeded, so the spinners and button are
			// always bound and the view is always returned.
			mspinnerVehiculos = (Spinner) view.findViewById(R.id.ZonaAzulConfirmacionVehiculos);
			mspinnerCalles = (Spinner) view.findViewById(R.id.ZonaAzulConfirmacionCalles);

			// Vehicles are loaded before the street spinner is filled, because pintarInfoCalle
			// reads the vehicle selection for the plate match.
			setSpinnersVehiculos(view);

			// llamada listener boton iniciar estancia
			LinearLayout btnIniciar = (LinearLayout) view.findViewById(R.id.ZonaAzulConfirmacionIniciar);
			btnIniciar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//Google Analytics
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Estancia")
							.setAction("Iniciar Estancia")
							.setLabel("btn Iniciar Estancia (Stay Confirmation)")
							.setValue(1)
							.build());

					// The street selection is checked for null before any request, which covers an
					// empty street list.
					if(((ItemCalle) mspinnerCalles.getSelectedItem()) != null) {


						// In manual mode the request goes out only for a real street. Both
						// requests send the device's current position and the chosen street's
						// position, followed by two zeros.
						if (esManual &&
								((ItemCalle) mspinnerCalles.getSelectedItem()).getId() != 0) {
							mActivity.showProgressDialog(getResources().getString(R.string.iniciandoEstancia));
							CnnSetZonaAzulInicioEstacionamiento mCnn = new CnnSetZonaAzulInicioEstacionamiento(getActivity(), setOnSetZonaAzulInicioEstacionamientoListener);

							mCnn.setZonaAzulInicioEstacionamiento(
								mAppAparcar.getLoginTokenUsuario(),
								mAppAparcar.getImei(),
								((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getId(),
								((ItemCalle) mspinnerCalles.getSelectedItem()).getId(),
								mActivity.geolocalizacion().getLatitud(),
								mActivity.geolocalizacion().getLongitud(),
								((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(),
								((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud(),
								0,
								0);

						} else if(esManual)
						{
							// Manual mode with the placeholder still selected only shows the
							// select-a-street popup.
							mostrarPopupSeleccioCarrer();
						}
						else
						{
							// In automatic mode the request is sent for whatever street is
							// selected.
							mActivity.showProgressDialog(getResources().getString(R.string.iniciandoEstancia));

							CnnSetZonaAzulInicioEstacionamiento mCnn = new CnnSetZonaAzulInicioEstacionamiento(getActivity(), setOnSetZonaAzulInicioEstacionamientoListener);

							mCnn.setZonaAzulInicioEstacionamiento(
								mAppAparcar.getLoginTokenUsuario(),
								mAppAparcar.getImei(),
								((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getId(),
								((ItemCalle) mspinnerCalles.getSelectedItem()).getId(),
								mActivity.geolocalizacion().getLatitud(),
								mActivity.geolocalizacion().getLongitud(),
								((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(),
								((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud(),
								0,
								0);

						}
					}
				}
			});

			// Any change of street or vehicle redraws the tariff info and the map through
			// getView(), which is set by the time a selection event arrives.
			mspinnerCalles
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
											   View send, int position, long id) {

							pintarInfoCalle(getView());

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});

			mspinnerVehiculos
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
											   View send, int position, long id) {

							pintarInfoCalle(getView());
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});

			// pintarInfoCalle is given the view directly, because getView() has no value until
			// onCreateView returns.
			setSpinnersCalles(view);
			pintarInfoCalle(view);
			
			
			return view;
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen comes to the front it is logged and sent to analytics as one screen
		// view.
		Log.i(TAG, "Setting screen name: "+"STAY CONFIRMATION FRAGMENT");
		mTracker.setScreenName("STAY CONFIRMATION");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Shows the same custom dialog as the reply errors, with a fixed Spanish text asking the user
	 * to choose a street.
	 */
	private void mostrarPopupSeleccioCarrer() {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.custom_dialog_ok, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(R.string.error);

		dialog.show();

		dialog.setContentView(row);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(R.string.error);
		TextView txt = (TextView) dialog.findViewById(R.id.alert_text);
		txt.setText("Por favor, seleccione una calle.");
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setText(R.string.button_ok);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onDestroyView() {

		// Removes the map fragment stored under ZonaAzulMapa, looking in the activity's fragment
		// manager first and the child manager if that throws. It returns early when no map
		// fragment is found, and an IllegalStateException from the commit is caught and printed.
		super.onDestroyView();
        
	     try
	     {
	    	 MapFragment m;
	    	 try {
		    	 Log.d("getFragment", " getFragment try 1");
		    	 m = ((MapFragment) getFragmentManager().findFragmentById(R.id.ZonaAzulMapa)); 
				 if (m == null) return;
	    	 } catch (Exception e) {
	    		 Log.d("getFragment", " getFragment catch 1");
		    	 m = ((MapFragment) getChildFragmentManager().findFragmentById(R.id.ZonaAzulMapa));
		    	 if (m == null) return;
	    	 }
	    	 try {
		    	 Log.d("getFragment", " getFragment try 2");
		    	 // Removal is tried through the activity's fragment manager, with the child
		    	 // manager as the fallback when that throws.
		    	 getFragmentManager().beginTransaction().remove(m).commit();
	    	 } catch (Exception e) {
	    		 Log.d("getFragment", " getFragment catch 2");
	    		 getChildFragmentManager().beginTransaction().remove(m).commit();
	    	 }
	         
	     }
	     catch(IllegalStateException e)
	     {
             e.printStackTrace();
	     }
	}
	//endregion
	
	
}
