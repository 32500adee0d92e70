/*
 * Lets the user type a sanction barcode by hand, asks the server for that sanction through
 * CnnAmersamGetSancion, and then either opens FragZonaAzulSancionDatos with the result or shows an
 * error dialog. onCreate caches the application, host activity and analytics tracker in fields.
 * onCreateView and the result listener both rely on those fields, so onCreate must run before
 * them. The continue button sends the request, and the listener field setOnGetSancionListener gets
 * the answer back through an integer error code. A nested spinner adapter applies the user's font
 * to filter items.
 */
package com.obnotro.tortosa.fragments.zona_azul.sancion;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnAmersamGetSancion;
import com.obnotro.tortosa.connections.CnnAmersamGetSancion.OnGetSancionListener;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Filtro.ItemFiltro;
import com.obnotro.tortosa.objects.Sancion.ItemSancion;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class FragZonaAzulSancionCodigoBarras extends Fragment {

	private final int FILTRO_REUS = 0;
	private final int FILTRO_CAMBRILS = 1;
	private static final String TAG = "ANALYTICS";
	/**
	 * These three fields are filled in onCreate and read by onCreateView, onResume and the result
	 * listener.
	 */
	private AppAparcar mAppAparcar;
	private ActMainFrag mActivity;
	private Tracker mTracker;
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	// Casting assumes the application class is AppAparcar; any other type throws
    	// ClassCastException here.
    	mAppAparcar = (AppAparcar)getActivity().getApplicationContext();
    	// The host activity must be ActMainFrag, because the drawer, keyboard, progress-dialog and
    	// fragment-replacement helpers used below live there.
    	mActivity = (ActMainFrag)getActivity();
    	mTracker = mAppAparcar.getDefaultTracker();
    }
    
    @Override
	public void onResume()
	{
	  super.onResume();
	  // A screen-view hit goes out on every resume, so coming back to this screen from the back
	  // stack counts as a new view.
	  Log.i(TAG, "Setting screen name: COMPLAINTS MANUAL FRAGMENT");
	  mTracker.setScreenName("COMPLAINTS MANUAL");
	  mTracker.send(new HitBuilders.ScreenViewBuilder().build());	  
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_zona_azul_sancion_codigo_barras,container,false);
		
		// The inflated root is handed to the activity so it can set the drawer lock and
		// notification icons for this screen.
		mActivity.setActiveView(view);
		mActivity.lockUnlockNavigationDrawer(view);
		mActivity.hideShowNotificacionEstanciaIcon(view);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
		
		// Todas estas vistas esconden el teclado cuando se hace click sobre ellas
		mActivity.hideSoftKeyboardOnTouch(view);
		mActivity.hideSoftKeyboardOnTouch((ScrollView)view.findViewById(R.id.Scroll));
		
		// The user's chosen font is applied across the whole inflated tree before listeners are
		// attached.
		mAppAparcar.applyFont(mActivity, view, mAppAparcar.getFontFile());	
		
		ImageView imgBack = (ImageView)view.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Popping one back-stack entry returns to the screen that opened this one.
				getFragmentManager().popBackStack();
			}
		});
		
		
		/***********
		 * Boton continuar 
		 * *********/
		Button CodigoDeBarrasManualContinuar = (Button)view.findViewById(R.id.CodigoDeBarrasManualContinuar);
		CodigoDeBarrasManualContinuar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					// Obtenemos el campo de texto
					EditText CodigoDeBarrasManual = (EditText)getView().findViewById(R.id.CodigoDeBarrasManual);
					final String codigoDeBarras = CodigoDeBarrasManual.getText().toString();

					// Only the trimmed length is checked, and the untrimmed text is what gets
					// sent. For example, " 1234" trims to length 4 and is sent with its leading
					// space, while "123" is ignored with no message.
					if (codigoDeBarras.trim().length() > 3)
					{
						// Obtenemos la sancion
						mActivity.showProgressDialog(getResources().getString(R.string.obteniendoDatos));
						CnnAmersamGetSancion cnnGetSancion = new CnnAmersamGetSancion(mActivity,setOnGetSancionListener);
						// The request carries the logged-in user's token from the application
						// object along with the typed code.
						cnnGetSancion.getSancion(mAppAparcar.getLoginTokenUsuario(),codigoDeBarras);
					}
				}
				catch (Exception e)
				{
					// Any exception is only printed, and the screen stays as it is.
					e.printStackTrace();
				}
			}
		});
		
		return view;
	}	
    
	/** 
	 * Obtener Sancion
	 * */
	OnGetSancionListener setOnGetSancionListener = new OnGetSancionListener()
	{
		// Branches on the error code. 0 means success; 1 and 2 each get their own red-alert dialog
		// with specific texts; any other value, negatives included, gets a generic error dialog.
		@Override
		public void OnGetSancion (int a_ERROR,ItemSancion a_oSancion)
		{	
		    try
		    {	
		    	// Cerramos el dialogo de carga
		    	mActivity.hideProgressDialog();
		    	
				// The progress dialog is hidden before this check, so it closes for success and
				// every error alike.
				if (a_ERROR == 0)
				{	
			    	// Two back-stack entries are popped before the data fragment replaces the
			    	// content.
			    	getFragmentManager().popBackStack();
					getFragmentManager().popBackStack();
					mActivity.showNormalReplaceFragment(new FragZonaAzulSancionDatos(a_oSancion),null);
				}
				else
					if (a_ERROR == 1)
					{
						// Creamos el custom dialog y valoramos el tipo de error
						final Dialog dialogError = new Dialog(mActivity);
						// The no-title feature is requested before any content is set on the
						// dialog, as Android requires for window features.
						dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);		
						dialogError.setCanceledOnTouchOutside(false);
						dialogError.setTitle(R.string.error);
						// The dialog is shown first, then its content is set. A transparent window
						// background lets the layout's own shape show, and the width fills the
						// screen.
						dialogError.show();
						dialogError.setContentView(view);
						dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					
						// Codes 1 and 2 set a red alert icon and a red title. The fallback branch
						// leaves both at the layout's defaults.
						ImageView alert_image = (ImageView)dialogError.findViewById(R.id.alert_image);
						alert_image.setImageResource(R.drawable.ic_red_alert);
						
						TextView alert_title = (TextView)dialogError.findViewById(R.id.alert_title);
						alert_title.setTextColor(getResources().getColor(R.color.rojo));
						alert_title.setText(R.string.denunciaNoAnulable1);
						
						TextView alert_text = (TextView)dialogError.findViewById(R.id.alert_text);
						alert_text.setText(R.string.denunciaNoAnulable2);
						
						Button dialogButtonOK = (Button) dialogError.findViewById(R.id.dialogButtonOK);
						dialogButtonOK.setText(R.string.button_ok);
						dialogButtonOK.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								dialogError.dismiss();
							}
						});
					}
					else if (a_ERROR == 2)
					{
							// Creamos el custom dialog y valoramos el tipo de error
							final Dialog dialogError = new Dialog(mActivity);
							dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
							LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);		
							dialogError.setCanceledOnTouchOutside(false);
							dialogError.setTitle(R.string.error);
							dialogError.show();
							dialogError.setContentView(view);
							dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						
							ImageView alert_image = (ImageView)dialogError.findViewById(R.id.alert_image);
							alert_image.setImageResource(R.drawable.ic_red_alert);
							
							TextView alert_title = (TextView)dialogError.findViewById(R.id.alert_title);
							alert_title.setTextColor(getResources().getColor(R.color.rojo));
							alert_title.setText(R.string.atencion);
							
							TextView alert_text = (TextView)dialogError.findViewById(R.id.alert_text);
							alert_text.setText(R.string.denunciaAbonada);
							
							Button dialogButtonOK = (Button) dialogError.findViewById(R.id.dialogButtonOK);
							dialogButtonOK.setText(R.string.button_ok);
							dialogButtonOK.setOnClickListener(new OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									dialogError.dismiss();
								}
							});
					}
					else
					{
						// Creamos el custom dialog y valoramos el tipo de error
						final Dialog dialogError = new Dialog(getActivity());
						dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);		
						dialogError.setCanceledOnTouchOutside(false);
						dialogError.setTitle(R.string.error);
						dialogError.show();
						dialogError.setContentView(view);
						dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					
						TextView alert_title = (TextView)dialogError.findViewById(R.id.alert_title);
						alert_title.setText(R.string.error);
						
						TextView alert_text = (TextView)dialogError.findViewById(R.id.alert_text);
						alert_text.setText(R.string.errorMulta);
						
						Button dialogButtonOK = (Button) dialogError.findViewById(R.id.dialogButtonOK);
						dialogButtonOK.setText(R.string.button_ok);
						dialogButtonOK.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								dialogError.dismiss();
							}
						});					
					}
				}
				catch (Exception e)
				{
					// Any exception here is printed and no dialog is shown, although the progress
					// dialog may already be closed.
					e.printStackTrace();
				}
				
		}
	};
	
    /************
     * Adaptador que aplica la fuente del usuario
     * 
     ************/
    static private class MySpinnerAdapter extends ArrayAdapter<ItemFiltro>
    {
        private Activity mActivity;
        private List<ItemFiltro> mlistFiltros;
        
        /**
         * The context is cast to Activity, so callers must pass an activity and not an application
         * context.
         */
        private MySpinnerAdapter(Context context, int ResourceId, List<ItemFiltro> listFiltros)
		{
			super(context, ResourceId, listFiltros);
			
			this.mActivity = (Activity)context;
			// This is the same list passed to super, so positions in getDropDownView match the
			// adapter's items.
			mlistFiltros = listFiltros;
		}
		
		@Override
        public View getView(int Position, View ConvertView, ViewGroup Parent)
		{
			TextView TipoMulta;
			// The superclass builds the row from ResourceId, and the cast below needs that
			// layout's root to be a TextView.
			View view = super.getView(Position, ConvertView, Parent);
			TipoMulta = (TextView)view;
			((AppAparcar) (mActivity.getApplication())).applyFont(mActivity, TipoMulta, ((AppAparcar) (mActivity.getApplication())).getFontFile());
			// The closed spinner's text is fixed at 15sp whatever size the layout sets.
			TipoMulta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			
            return  TipoMulta;
        }
             
        @Override
        public View getDropDownView(int Position, View ConvertView, ViewGroup Parent)
        {
        	TextView TipoMulta;
            // A new row is inflated on every call and ConvertView is never reused. The text comes
            // from each item's getDescripcion rather than its toString.
            View row = mActivity.getLayoutInflater().inflate(R.layout.spinner_dropdown_item_filtro_multa, Parent, false);
            TipoMulta = (TextView)row.findViewById(R.id.TipoFiltroMulta);
            TipoMulta.setText(mlistFiltros.get(Position).getDescripcion());
            
            ((AppAparcar) (mActivity.getApplication())).applyFont(mActivity, row, ((AppAparcar) (mActivity.getApplication())).getFontFile());
            return row;
        }
     }  
}
