/*
 * Lets a signed-in user edit and save profile data. onCreate gets the AppAparcar application
 * object and the analytics tracker. onCreateView inflates the form, prefills it from that object's
 * stored profile and wires up the back and save buttons. Saving first runs a chain of field checks
 * that stops at the first failing code: a nonzero code opens a one-button error dialog through
 * mostrarAlerta, while zero shows a progress dialog and sends the form through CnnSetPerfilUsuario
 * in EDICION mode. The reply arrives at setOnSetPerfilUsuarioListener, which either updates
 * AppAparcar and pops the back stack or shows an error dialog.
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
import android.view.View.OnClickListener;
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
import com.obnotro.tortosa.connections.CnnSetPerfilUsuario.OnSetPerfilUsuarioListener;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.TipoDocumento.ItemTipoDocumento;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * State lives in fields rather than in the saved-instance Bundle. The widgets are rebound on every
 * onCreateView, while listTiposDocumento, mAppAparcar and mTracker last for the life of the
 * fragment instance.
 */
public class FragRegisterComplet extends Fragment {

	private Fragment mfragment;

	/**
	 * Bound in onCreateView and read by the save button's click listener. Each newly created view
	 * reassigns them, so they refer to the widgets of the most recently inflated form.
	 */
	private EditText nombre,
					 apellido1,
					 apellido2,
					 nif,
	 				 email,
					 telefono,
					 password,
					 password2;
	/**
	 * validarDNI reads the selected item's id for its nine-character rule, and the save request
	 * sends it. Both casts to ItemTipoDocumento rely on the adapter holding only that type.
	 */
	private Spinner mSpinnerTiposDocumento;
    /**
     * Backs the spinner adapter. It is created only while null, so it survives view re-creation
     * and keeps the same two entries.
     */
    private ArrayList<ItemTipoDocumento> listTiposDocumento;
    
    /**
     * Set in onCreate, so it is ready before onCreateView reads the stored profile from it. The
     * success branch of the save listener writes the returned values back into it.
     */
    private AppAparcar mAppAparcar;  
    
    // BEGIN Validaciones permitidas

    private final int ERROR_VALIDACION_OK  						 	= 0;
    /**
     * A nonzero code names the first check that failed and selects the message in mostrarAlerta.
     * The value 999 means a check threw and falls to that method's default case. Because these are
     * final ints with constant initializers, they are compile-time constants, which the switch
     * requires for its case labels.
     */
    private final int ERROR_VALIDACION_NOMBRE_REQUERIDO 		 	= 1;
    private final int ERROR_VALIDACION_APELLIDO1_REQUERIDO 	 		= 2;
    private final int ERROR_VALIDACION_EMAIL_REQUERIDO			  	= 3;
    private final int ERROR_VALIDACION_PASSWORD_REQUERIDO			= 4;
    private final int ERROR_VALIDACION_EMAIL_NO_VALIDO 			 	= 5;
    private final int ERROR_VALIDACION_PASSWORD_NO_COINCIDE		 	= 6;
    private final int ERROR_VALIDACION_DNI_FORMATO_ERRONEO		 	= 7;
    private final int ERROR_VALIDACION_DNI_NUEVE_DIGITOS		 	= 8;
    private final int ERROR_VALIDACION_OTROS_ERRORES		 	 	= 999;

    // END 	ERROR_VALIDACIONES 
    
    private Tracker mTracker;
    /**
     * Log tag used only by the screen-view log line in onResume.
     */
    private static final String TAG = "ANALYTICS";
	
	/**
	 * Runs the name, first-surname, email and password checks in that order and returns the first
	 * nonzero code. Each later check runs only while the result is still 0. For example, an empty
	 * name together with mismatched passwords returns 1, and the password check never runs.
	 */
	private int validarCampos(String nombre, String apellido1, String email, String password, String password2){
		
		int validacionOK = ERROR_VALIDACION_OK;		
		
		try {
			
			validacionOK = validarNombre(nombre);
			if (validacionOK == ERROR_VALIDACION_OK)
				validacionOK = validarApellido1(apellido1);
			if (validacionOK == ERROR_VALIDACION_OK)
				validacionOK = validarEmail(email);
			if (validacionOK == ERROR_VALIDACION_OK)
				validacionOK = validarPassword(password, password2);			
			
		} catch (Exception e) {
			// The individual checks catch their own exceptions, so this catch only sees failures
			// in the chain itself; it reports them as 999 like the checks do.
			e.printStackTrace();
			validacionOK = ERROR_VALIDACION_OTROS_ERRORES;			
		} finally {		
			
		}	
		
		return validacionOK;		
		
	}


    /**
     * Same first-failure chain as the overload above, but it ends with validarDNI instead of the
     * email and password checks. This is the overload the save button calls, passing the document
     * number already trimmed. For example, name "Ana" with first surname "  " returns 2 and the
     * document is never examined.
     */
    private int validarCampos(String nombre, String apellido1, String nif) {

        int validacionOK = ERROR_VALIDACION_OK;

        try {

            validacionOK = validarNombre(nombre);
            if (validacionOK == ERROR_VALIDACION_OK)
                validacionOK = validarApellido1(apellido1);
            if (validacionOK == ERROR_VALIDACION_OK)
                validacionOK = validarDNI(nif);

        } catch (Exception e) {
            e.printStackTrace();
            validacionOK = ERROR_VALIDACION_OTROS_ERRORES;
        } finally {

        }

        return validacionOK;

    }

    
    /**
     * Returns 1 when the name is empty or only whitespace, otherwise 0. A null argument makes
     * trim() throw, and the catch then returns 999. For example, "  " gives 1 and " Ana " gives 0.
     */
    private int validarNombre(String nombre){
    	
    	int validacionOK = ERROR_VALIDACION_OK;	    			
		
		try {
			if(nombre.trim().equals(""))
				validacionOK = ERROR_VALIDACION_NOMBRE_REQUERIDO;
			
		} catch (Exception e) {
			e.printStackTrace();
			validacionOK = ERROR_VALIDACION_OTROS_ERRORES;			
		} finally {		
			
		}	
		
		return validacionOK;   
    	
    }
    
    /**
     * Same rule as validarNombre, applied to the first surname and yielding 2. The second surname
     * has no check and may be left empty.
     */
    private int validarApellido1(String apellido1){
    	
    	int validacionOK = ERROR_VALIDACION_OK;	    			
		
		try {
			if(apellido1.trim().equals(""))
				validacionOK = ERROR_VALIDACION_APELLIDO1_REQUERIDO;
			
		} catch (Exception e) {
			e.printStackTrace();
			validacionOK = ERROR_VALIDACION_OTROS_ERRORES;			
		} finally {		
			
		}	
		
		return validacionOK;   
    	
    }
    
    private int validarEmail(String email){
    	
    	int validacionOK = ERROR_VALIDACION_OK;	    			
		
		try {			
			if(email.trim().equals(""))
				validacionOK = ERROR_VALIDACION_EMAIL_REQUERIDO;
			else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
				validacionOK = ERROR_VALIDACION_EMAIL_NO_VALIDO;
			
		} catch (Exception e) {
			e.printStackTrace();
			validacionOK = ERROR_VALIDACION_OTROS_ERRORES;			
		} finally {		
			
		}	
		
		return validacionOK;   
    	
    }


    /**
     * Applies two rules, and the first takes precedence. While document type id 1 is selected, a
     * trimmed number whose length is not exactly 9 gives 8. Otherwise, any character that is not
     * an ASCII letter, digit or space gives 7. Under type 2 only the character rule applies, so an
     * empty number passes. If the spinner has no selected item, the cast and getId() throw and the
     * catch returns 999.
     */
    private int validarDNI(String nif){

        int validacionOK = ERROR_VALIDACION_OK;

        try {
            // Un DNI (tipo 1) debe tener exactamente 9 caracteres
            if(((ItemTipoDocumento) mSpinnerTiposDocumento.getSelectedItem()).getId() == 1
                    && nif.trim().length() != 9){
                // For example, under type 1 "1234567Z" has 8 characters and returns 8 without its
                // characters being examined. "12345678Z" moves on to the character rule.
                validacionOK = ERROR_VALIDACION_DNI_NUEVE_DIGITOS;
            }
            else if(nif.matches("^.*[^a-zA-Z0-9 ].*$")){
                // The pattern matches when at least one character falls outside letters, digits
                // and space. Under type 1, "1234-678Z" is 9 characters long yet gives 7 because of
                // the hyphen. Under type 2, "AB 12345" gives 0.
                validacionOK = ERROR_VALIDACION_DNI_FORMATO_ERRONEO;
            }


        } catch (Exception e) {
            e.printStackTrace();
            validacionOK = ERROR_VALIDACION_OTROS_ERRORES;
        } finally {

        }

        return validacionOK;

    }

    
    /**
     * An empty or whitespace-only first password gives 4. Otherwise the two strings must be
     * exactly equal, counting case and surrounding spaces, or the result is 6. For example, "abc"
     * against "abc " gives 6.
     */
    private int validarPassword(String password, String password2){
    	
    	int validacionOK = ERROR_VALIDACION_OK;	    			
		
		try {
			// Only the first password is checked for emptiness; an empty confirmation against a
			// filled first password fails as a mismatch with 6.
			if(password.trim().equals(""))
				validacionOK = ERROR_VALIDACION_PASSWORD_REQUERIDO;
			else if (!password.equals(password2))
				validacionOK = ERROR_VALIDACION_PASSWORD_NO_COINCIDE;
				
		} catch (Exception e) {
			e.printStackTrace();
			validacionOK = ERROR_VALIDACION_OTROS_ERRORES;			
		} finally {		
			
		}	
		
		return validacionOK;
    	
    }
    
    /**
     * Maps a validation code to a one-button error dialog built from custom_dialog_ok. Code 0
     * shows nothing, codes 1 to 8 each set their own message, and any other value, including 999,
     * gets the generic error text. Every case repeats the same construction, so a change to the
     * dialog's look must be made in each one.
     */
    private void mostrarAlerta(int validacion){
    	switch(validacion){
    		case ERROR_VALIDACION_OK:        	
    			break;
    		case ERROR_VALIDACION_NOMBRE_REQUERIDO:
    			final Dialog dialog1 = new Dialog(getActivity());
    			// Android requires window features to be requested before content is added to the
    			// window, so this call must stay ahead of setContentView.
    			dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

    			View layout1 = inflater1.inflate(R.layout.custom_dialog_ok, null, false);

    			// Touching outside the dialog does not close it; the OK button's listener is the
    			// dialog's own way to dismiss it.
    			dialog1.setCanceledOnTouchOutside(false);
    			dialog1.setTitle(R.string.error);
    			dialog1.show();
    			// The content view is set only after show(). The findViewById calls below search
    			// this content, so they must stay after this line or they return null.
    			dialog1.setContentView(layout1);	   
    			// Replaces the default window background so that only the inflated layout's own
    			// drawing is visible.
    			dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			// The cases for 8 and the default skip this call and keep the dialog's default size.
    			dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    			// custom_dialog_ok must contain alert_title, alert_text and dialogButtonOK. A
    			// missing id yields null, and the setText call that follows then throws.
    			TextView titulo1 = (TextView) dialog1.findViewById(R.id.alert_title);
    			titulo1.setText(R.string.error);
    			TextView text1 = (TextView) dialog1.findViewById(R.id.alert_text);
    			text1.setText(R.string.elNombreEsObligatorio);
    			
    			Button dialogButton1 = (Button) dialog1.findViewById(R.id.dialogButtonOK);
    			dialogButton1.setText(R.string.button_ok);
    			// The anonymous listener captures the dialog1 local, which is why each case
    			// declares its dialog final.
    			dialogButton1.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog1.dismiss();
    				}        
    			});        	
    			break;
    		case ERROR_VALIDACION_APELLIDO1_REQUERIDO:
    			final Dialog dialog2 = new Dialog(getActivity());
    			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

    			View layout2 = inflater2.inflate(R.layout.custom_dialog_ok, null, false);

    			dialog2.setCanceledOnTouchOutside(false);
    			dialog2.setTitle(R.string.error);
    			dialog2.show();
    			dialog2.setContentView(layout2);	   
    			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    			TextView titulo2 = (TextView) dialog2.findViewById(R.id.alert_title);
    			titulo2.setText(R.string.error);
    			TextView text2 = (TextView) dialog2.findViewById(R.id.alert_text);
    			text2.setText(R.string.elPrimerApellidoEsObligatorio);
    			
    			Button dialogButton2 = (Button) dialog2.findViewById(R.id.dialogButtonOK);
    			dialogButton2.setText(R.string.button_ok);
    			dialogButton2.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog2.dismiss();
    				}        
    			});   
    			break;
    		case ERROR_VALIDACION_EMAIL_REQUERIDO:
    			final Dialog dialog3 = new Dialog(getActivity());
    			dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			LayoutInflater inflater3 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

    			View layout3 = inflater3.inflate(R.layout.custom_dialog_ok, null, false);

    			dialog3.setCanceledOnTouchOutside(false);
    			dialog3.setTitle(R.string.error);
    			dialog3.show();
    			dialog3.setContentView(layout3);	   
    			dialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			dialog3.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    			TextView titulo3 = (TextView) dialog3.findViewById(R.id.alert_title);
    			titulo3.setText(R.string.error);
    			TextView text3 = (TextView) dialog3.findViewById(R.id.alert_text);
    			text3.setText(R.string.elEmailEsObligatorio);
    			
    			Button dialogButton3 = (Button) dialog3.findViewById(R.id.dialogButtonOK);
    			dialogButton3.setText(R.string.button_ok);
    			dialogButton3.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog3.dismiss();
    				}        
    			});   
    			break;
    		case ERROR_VALIDACION_PASSWORD_REQUERIDO:
    			final Dialog dialog4 = new Dialog(getActivity());
    			dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			LayoutInflater inflater4 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

    			View layout4 = inflater4.inflate(R.layout.custom_dialog_ok, null, false);

    			dialog4.setCanceledOnTouchOutside(false);
    			dialog4.setTitle(R.string.error);
    			dialog4.show();
    			dialog4.setContentView(layout4);	   
    			dialog4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			dialog4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    			TextView titulo4 = (TextView) dialog4.findViewById(R.id.alert_title);
    			titulo4.setText(R.string.error);
    			TextView text4 = (TextView) dialog4.findViewById(R.id.alert_text);
    			text4.setText(R.string.elPasswordEsObligatorio);
    			
    			Button dialogButton4 = (Button) dialog4.findViewById(R.id.dialogButtonOK);
    			dialogButton4.setText(R.string.button_ok);
    			dialogButton4.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog4.dismiss();
    				}        
    			});   
    			break;
    		case ERROR_VALIDACION_EMAIL_NO_VALIDO:
    			final Dialog dialog5 = new Dialog(getActivity());
    			dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			LayoutInflater inflater5 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

    			View layout5 = inflater5.inflate(R.layout.custom_dialog_ok, null, false);

    			dialog5.setCanceledOnTouchOutside(false);
    			dialog5.setTitle(R.string.error);
    			dialog5.show();
    			dialog5.setContentView(layout5);	   
    			dialog5.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			dialog5.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    			TextView titulo5 = (TextView) dialog5.findViewById(R.id.alert_title);
    			titulo5.setText(R.string.error);
    			TextView text5 = (TextView) dialog5.findViewById(R.id.alert_text);
    			text5.setText(R.string.elEmailNoEsValido);
    			
    			Button dialogButton5 = (Button) dialog5.findViewById(R.id.dialogButtonOK);
    			dialogButton5.setText(R.string.button_ok);
    			dialogButton5.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog5.dismiss();
    				}        
    			});   
    			break;
    		case ERROR_VALIDACION_PASSWORD_NO_COINCIDE:
    			final Dialog dialog6 = new Dialog(getActivity());
    			dialog6.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			LayoutInflater inflater6 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

    			View layout6 = inflater6.inflate(R.layout.custom_dialog_ok, null, false);

    			dialog6.setCanceledOnTouchOutside(false);
    			dialog6.setTitle(R.string.error);
    			dialog6.show();
    			dialog6.setContentView(layout6);	   
    			dialog6.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			dialog6.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    			TextView titulo6 = (TextView) dialog6.findViewById(R.id.alert_title);
    			titulo6.setText(R.string.error);
    			TextView text6 = (TextView) dialog6.findViewById(R.id.alert_text);
    			text6.setText(R.string.elPasswordNoCoincide);
    			
    			Button dialogButton6 = (Button) dialog6.findViewById(R.id.dialogButtonOK);
    			dialogButton6.setText(R.string.button_ok);
    			dialogButton6.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog6.dismiss();
    				}        
    			});   
    			break;
    		case ERROR_VALIDACION_DNI_FORMATO_ERRONEO:
    			final Dialog dialog7 = new Dialog(getActivity());
    			dialog7.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			LayoutInflater inflater7 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    			View layout7 = inflater7.inflate(R.layout.custom_dialog_ok, null, false);

    			dialog7.setCanceledOnTouchOutside(false);
    			dialog7.setTitle(R.string.error);
    			dialog7.show();
    			dialog7.setContentView(layout7);
    			dialog7.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			dialog7.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    			TextView titulo7 = (TextView) dialog7.findViewById(R.id.alert_title);
    			titulo7.setText(R.string.error);
    			TextView text7 = (TextView) dialog7.findViewById(R.id.alert_text);
    			text7.setText(R.string.errorDNIRequerido);

    			Button dialogButton7 = (Button) dialog7.findViewById(R.id.dialogButtonOK);
    			dialogButton7.setText(R.string.button_ok);
    			dialogButton7.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog7.dismiss();
    				}
    			});
    			break;
            case ERROR_VALIDACION_DNI_NUEVE_DIGITOS:
                final Dialog dialog8 = new Dialog(getActivity());
                dialog8.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater8 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View layout8 = inflater8.inflate(R.layout.custom_dialog_ok, null, false);

                dialog8.setCanceledOnTouchOutside(false);
                dialog8.setTitle(R.string.error);
                dialog8.show();
                dialog8.setContentView(layout8);
                dialog8.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView titulo8 = (TextView) dialog8.findViewById(R.id.alert_title);
                titulo8.setText(R.string.error);
                TextView text8 = (TextView) dialog8.findViewById(R.id.alert_text);
                text8.setText(R.string.errorDigitosDNI);

                Button dialogButton8 = (Button) dialog8.findViewById(R.id.dialogButtonOK);
                dialogButton8.setText(R.string.button_ok);
                dialogButton8.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog8.dismiss();
                    }
                });
                break;
    		// Reached for 999 and for any code not listed above. Both the title and the body show
    		// R.string.error.
    		default:
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater10 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View layout10 = inflater10.inflate(R.layout.custom_dialog_ok, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(layout10);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView titulo10 = (TextView) dialog.findViewById(R.id.alert_title);
                titulo10.setText(R.string.error);
                TextView text10 = (TextView) dialog.findViewById(R.id.alert_text);
                text10.setText(R.string.error);

                Button dialogButton10 = (Button) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton10.setText(R.string.button_ok);
                dialogButton10.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
    	} 
    }


    /**
     * Spinner adapter that passes every row view through AppAparcar.applyFont with the app's font
     * file, both for the closed spinner and for its drop-down list. It casts the context to
     * Activity and each row view to TextView, so it needs an Activity context and row layouts
     * whose root is a TextView.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<ItemTipoDocumento> {  
        
        private Activity mActivity;
        
        private MySpinnerAdapter(Context context, int textViewResourceId, 
                List<ItemTipoDocumento> objects) {  
            super(context, textViewResourceId, objects);  
            mActivity = (Activity) context;
        }  

        // Affects default (closed) state of the spinner
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {  
            // The font is applied on every call, including rows that ArrayAdapter recycles from
            // convertView, so reused rows keep the same typeface.
            View view = super.getView(position, convertView, parent);
            TextView typefacetv = (TextView) view;
            ((AppAparcar) mActivity.getApplication()).applyFont(mActivity, typefacetv, ((AppAparcar) mActivity.getApplication()).getFontFile());
            return typefacetv;
        }  
        
        // Affects opened state of the spinner
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {  
            View view = super.getDropDownView(position, convertView, parent);
            TextView typefacetv = (TextView) view;
            ((AppAparcar) mActivity.getApplication()).applyFont(mActivity, typefacetv, ((AppAparcar) mActivity.getApplication()).getFontFile());
            return typefacetv;
        }

    }  

    /**
     * Attaches a new MySpinnerAdapter over listTiposDocumento, then selects the first entry whose
     * id equals the stored profile document type. For example, a stored type of 2 selects position
     * 1. A stored value matching neither id leaves the spinner at its default position 0.
     */
    private void  setSpinnerTiposDocumento(View view){
        MySpinnerAdapter mAdapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_item_car_street, listTiposDocumento);
        mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_ciudad);
        mSpinnerTiposDocumento.setAdapter(mAdapter);

        // Must run after setAdapter. Before that, getCount() is 0 and no entry would be selected.
        for(int i = 0; i < mSpinnerTiposDocumento.getCount(); i++){
            if(((ItemTipoDocumento) mSpinnerTiposDocumento.getItemAtPosition(i)).getId() == mAppAparcar.getPerfilTipoDocumento()){
                mSpinnerTiposDocumento.setSelection(i);
                break;
            }
        }
    }

	/**
	 * Inflates the form and passes the view to five ActMainFrag helpers. It then applies the app
	 * font to the whole tree, binds the widgets, fills the spinner and prefills the fields. The
	 * casts mean this fragment works only when hosted by ActMainFrag, and it depends on onCreate
	 * having already set mAppAparcar.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.frag_register_complet, container, false);
        
        ((ActMainFrag) getActivity()).setActiveView(view);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(view); 
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(view); 
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);        
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(view);
        
        ((AppAparcar) getActivity().getApplication()).applyFont(getActivity(), view, ((AppAparcar) getActivity().getApplication()).getFontFile());      

        // The prefill step below looks these ids up again. Email and both password fields receive
        // no stored value and start as the layout defines them.
        nombre      = (EditText) view.findViewById(R.id.MiPerfilNombre);
        apellido1   = (EditText) view.findViewById(R.id.MiPerfilApellido1);
        apellido2   = (EditText) view.findViewById(R.id.MiPerfilApellido2);
        nif   	    = (EditText) view.findViewById(R.id.MiPerfilNif);
        email   	= (EditText) view.findViewById(R.id.MiPerfilEmail);
        telefono    = (EditText) view.findViewById(R.id.MiPerfilTelefono);
        password    = (EditText) view.findViewById(R.id.MiPerfilPassword);
        password2   = (EditText) view.findViewById(R.id.MiPerfilPassword2);

        mSpinnerTiposDocumento = (Spinner) view.findViewById(R.id.PerfilTipoDocumento);

        // The list is built only when it is still null; each new view's spinner gets its adapter.
        if(listTiposDocumento == null) {

            // validarDNI applies its nine-character rule only to id 1. setSpinnerTiposDocumento
            // matches the stored profile type against these ids.
            listTiposDocumento = new ArrayList<>();
            listTiposDocumento.add(new ItemTipoDocumento(1, "DNI"));
            listTiposDocumento.add(new ItemTipoDocumento(2, "Pasaporte"));
        }
        // Must run after mSpinnerTiposDocumento is bound and the list exists, since the adapter
        // wraps that list. The lines after it prefill name, surnames, document number and phone
        // from AppAparcar.
        setSpinnerTiposDocumento(view);

        ((TextView) view.findViewById(R.id.MiPerfilNombre)).setText(mAppAparcar.getPerfilNombre());
        ((TextView) view.findViewById(R.id.MiPerfilApellido1)).setText(mAppAparcar.getPerfilApellido1());
        ((TextView) view.findViewById(R.id.MiPerfilApellido2)).setText(mAppAparcar.getPerfilApellido2());
        ((TextView) view.findViewById(R.id.MiPerfilNif)).setText(mAppAparcar.getPerfilNif());
        ((TextView) view.findViewById(R.id.MiPerfilTelefono)).setText(mAppAparcar.getPerfilTelefono());

				
		((ImageView) view.findViewById(R.id.imgBack)).setOnClickListener(new OnClickListener() {
			
			// The back arrow pops the fragment back stack without sending anything, so edits in
			// the form are not stored.
			@Override
			public void onClick(View v) {
				
				getFragmentManager().popBackStack();
				
			}
		});
		
		((Button) view.findViewById(R.id.MiPerfilGuardar)).setOnClickListener(new OnClickListener() {
			
			// Logs an analytics event, validates, and then either sends the request or shows the
			// validation dialog. The form stays on screen until the listener reports back.
			@Override
			public void onClick(View v) {
                // The event is sent on every tap, before validation, so rejected attempts are
                // counted as well.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Datos Usuario")
                        .setAction("Guardar Datos Usuario")
                        .setLabel("btn Guardar (Set Usuario)")
                        .setValue(1)
                        .build());

				// Only name, first surname and document number are checked here; this screen does
				// not validate email or passwords. The number is trimmed for validation, while the
				// request below sends the nif field's text as typed.
				int validacion = validarCampos(nombre.getText().toString(),
											   apellido1.getText().toString(),
											   nif.getText().toString().trim());

                // Any nonzero code, including 999, goes to mostrarAlerta and nothing is sent.
                if (validacion == ERROR_VALIDACION_OK) {
                    ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.guardandoDatos));

                    // Sends the edit with the stored login token. The progress dialog shown just
                    // above stays up until the listener hides it. The email and the last argument
                    // are sent as empty strings. Notificaciones, recibir-ticket, idioma and
                    // minutos-aviso values are resent unchanged from AppAparcar, so this screen
                    // cannot change them.
                    new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener, CnnSetPerfilUsuario.Modo.EDICION).setPerfilUsuario(((AppAparcar) getActivity().getApplicationContext()).getLoginTokenUsuario(),
                            nombre.getText().toString(),
                            apellido1.getText().toString(),
                            apellido2.getText().toString(),
                            ((ItemTipoDocumento) mSpinnerTiposDocumento.getSelectedItem()).getId(),
                            nif.getText().toString(),
                            "",
                            telefono.getText().toString(),
                            mAppAparcar.getPerfilNotificaciones(),
                            mAppAparcar.getPerfilRecibirTicket(),
                            mAppAparcar.getPerfilIdioma(),
                            mAppAparcar.getPerfilMinutosAvisoZonaAzul(),
                            "");
                } else
                    mostrarAlerta(validacion);
				
			}
		});
		
		return view;	
	}
	
	/**
	 * Runs before onCreateView, so mAppAparcar and mTracker are set before the view reads the
	 * profile or the save button sends events. The cast requires the application class to be
	 * AppAparcar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mfragment = this;	
		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		// BEGIN GOOGLE ANALYTICS		
        mTracker = mAppAparcar.getDefaultTracker();
        // END GOOGLE ANALYTICS
	}
	
	/**
	 * Callback for the save request, held in a field so every save passes the same instance. Code
	 * 0 is success. Codes 1, 2, 3 and 9 each show their own message, and any other value shows a
	 * generic message and writes a debug log line.
	 */
	OnSetPerfilUsuarioListener setOnSetPerfilUsuarioListener = new OnSetPerfilUsuarioListener() {
		
		@Override
		public void OnSetPerfilUsuario(int codigo, String nombre, String apellido1,
									   String apellido2, int tipoDocumento,
                                       String nif, String email, String telefono,
									   boolean notificaciones, boolean recibir_ticket,
									   String idioma, int minutos_azul, String password) {		
			((ActMainFrag) getActivity()).hideProgressDialog();
			
			// The progress dialog has already been hidden before this branching, so it is cleared
			// whatever code arrives.
			if (codigo == 0) {
				
				// DATOS DE USUARIO GUARDADOS CORRECTAMENTE

                mAppAparcar.setPerfilNombre(nombre);
                // Stores the values handed to the callback rather than the form's text, so those
                // values become the cached profile.
                mAppAparcar.setPerfilApellido1(apellido1);
                mAppAparcar.setPerfilApellido2(apellido2);
                mAppAparcar.setPerfilNif(nif);
                mAppAparcar.setPerfilTipoDocumento(tipoDocumento);
                mAppAparcar.setPerfilTelefono(telefono);

			    mAppAparcar.setPerfilNotificaciones(notificaciones);
			    mAppAparcar.setPerfilRecibirTicket(recibir_ticket);
			    mAppAparcar.setPerfilIdioma(idioma);
				mAppAparcar.setPerfilMinutosAvisoZonaAzul(minutos_azul);
			    // Called after every setter above, so it sees all the updated values.
			    mAppAparcar.setPerfilPreferences();

                ((ActMainFrag) getActivity()).setNombreUsuarioNavigationDrawer();

                // Runs after the drawer's user name has been refreshed, and leaves this screen by
                // popping the back stack.
                getFragmentManager().popBackStack();
									
			} else if (codigo ==  1) {
				
				// ERROR - CAMPO/S REQUERIDO/S

				final Dialog dialog_error = new Dialog(getActivity());
				// Same construction as the dialogs in mostrarAlerta. Codes 1 and 2 skip setLayout
				// and keep the default dialog size, while code 3, code 9 and the fallback stretch
				// the dialog to full width.
				dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

				View layout_register = inflater.inflate(R.layout.custom_dialog_ok, null, false);

				dialog_error.setCanceledOnTouchOutside(false);
				dialog_error.setTitle(R.string.error);
				dialog_error.show();
				dialog_error.setContentView(layout_register);	   
				dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
				
				TextView titulo_error =  (TextView)dialog_error.findViewById(R.id.alert_title);		
				titulo_error.setText(R.string.error);	
				
				TextView texto_error =  (TextView)dialog_error.findViewById(R.id.alert_text);		
				texto_error.setText(R.string.errorCampoRequerido);	
							
				Button dialogButton = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_error.dismiss();
					}        
				});
				
			} else if (codigo == 2){
				
				// ERROR - USUARIO/PASSWORD NO VALIDOS
				
								
				final Dialog dialog_error = new Dialog(getActivity());
				// Shown for code 2 with errorUsuarioNoValido; like code 1 it keeps the default
				// dialog size.
				dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

				View layout_register = inflater.inflate(R.layout.custom_dialog_ok, null, false);

				dialog_error.setCanceledOnTouchOutside(false);
				dialog_error.setTitle(R.string.error);
				dialog_error.show();
				dialog_error.setContentView(layout_register);	   
				dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
				
				TextView titulo_error =  (TextView)dialog_error.findViewById(R.id.alert_title);		
				titulo_error.setText(R.string.error);	
				
				TextView texto_error =  (TextView)dialog_error.findViewById(R.id.alert_text);		
				texto_error.setText(R.string.errorUsuarioNoValido);	
							
				Button dialogButton = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_error.dismiss();
					}        
				});
								
			} else if (codigo == 3){
				
				// ERROR - EMAIL REPETIDO
				
								
				final Dialog dialog_error = new Dialog(getActivity());
				dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

				View layout_register = inflater.inflate(R.layout.custom_dialog_ok, null, false);

				dialog_error.setCanceledOnTouchOutside(false);
				dialog_error.setTitle(R.string.error);
				dialog_error.show();
				dialog_error.setContentView(layout_register);	   
				dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Full-width layout, as in the code 9 and fallback dialogs.
				dialog_error.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				TextView titulo_error =  (TextView)dialog_error.findViewById(R.id.alert_title);		
				titulo_error.setText(R.string.error);	
				
				TextView texto_error =  (TextView)dialog_error.findViewById(R.id.alert_text);		
				texto_error.setText(R.string.errorEmailRepetido);	
							
				Button dialogButton = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_error.dismiss();
					}        
				});
								
			} else if (codigo == 9){
				
				// USUARIO BLOQUEADO
				
								
				final Dialog dialog_error = new Dialog(getActivity());
				// Code 9 shows errorUsuarioBloqueado. The form stays on screen and AppAparcar is
				// not changed.
				dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

				View layout_register = inflater.inflate(R.layout.custom_dialog_ok, null, false);

				dialog_error.setCanceledOnTouchOutside(false);
				dialog_error.setTitle(R.string.error);
				dialog_error.show();
				dialog_error.setContentView(layout_register);	   
				dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog_error.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView titulo_error =  (TextView)dialog_error.findViewById(R.id.alert_title);		
				titulo_error.setText(R.string.error);	
				
				TextView texto_error =  (TextView)dialog_error.findViewById(R.id.alert_text);		
				texto_error.setText(R.string.errorUsuarioBloqueado);	
							
				Button dialogButton = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_error.dismiss();
					}        
				});
								
			} else {
				
				// ERROR - NO SE HA PODIDO GUARDAR EL PERFIL
				
				final Dialog dialog_error = new Dialog(getActivity());
				// Catches every code not handled above, including negative values, and shows
				// errorSetPerfil.
				dialog_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

				View layout_register = inflater.inflate(R.layout.custom_dialog_ok, null, false);

				dialog_error.setCanceledOnTouchOutside(false);
				dialog_error.setTitle(R.string.error);
				dialog_error.show();
				dialog_error.setContentView(layout_register);	   
				dialog_error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog_error.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				TextView titulo_error =  (TextView)dialog_error.findViewById(R.id.alert_title);		
				titulo_error.setText(R.string.error);	
				
				TextView texto_error =  (TextView)dialog_error.findViewById(R.id.alert_text);		
				texto_error.setText(R.string.errorSetPerfil);	
							
				Button dialogButton = (Button)dialog_error.findViewById(R.id.dialogButtonOK);
				dialogButton.setText(R.string.button_ok);
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_error.dismiss();
					}        
				});
				
				// Only this fallback branch writes a log entry, tagged ERRORWS. The specific codes
				// show their dialog without logging.
				Log.d("ERRORWS", "algo ha ido mal");
								
			}
			
		}
	};

    /**
     * Sends a screen-view hit named USER DATA on every resume, so each return to this screen is
     * counted again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: USER DATA FRAGMENT");
        // The screen name is set on the tracker before the hit is built, so the hit is reported
        // under that name.
        mTracker.setScreenName("USER DATA");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
