/*
 * Fetches one sanction from the server's /get_multa endpoint and passes it, with a return code, to
 * a listener. The constructor builds the URL from the application's server address. Each
 * getSancion call starts a new background task that posts the token and sanction id and turns the
 * nested JSON reply into an ItemSancion. The return code is not returned by the task. It is
 * written into mintRetCode, a field shared by every task started from this instance, and
 * onPostExecute reads it from there.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Sancion.ItemSancion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CnnAmersamGetSancion {

	private String mstrUrlConnect;
	private String mstrIpServer;
	private HttpPostAux post;
	private OnGetSancionListener setOnGetSancionListener;
	private Context mcontext;
	/**
	 * Set to 999 when a request starts and replaced only once the reply's retCode parses;
	 * onPostExecute reads whatever value the field holds at that moment.
	 */
	private int mintRetCode;
	private AppAparcar mAppAparcar;
	
	
	/**
	 * Called on the UI thread; intRetCode is the server's code (0 on success) and 999 on any failure.
	 */
	public static abstract class OnGetSancionListener {
		public abstract void OnGetSancion(int intRetCode, ItemSancion itemSancion);
	}	
		
	/**
	 * The application context must be an AppAparcar, or the cast throws ClassCastException; the
	 * URL is the server address followed by "/get_multa".
	 */
	public CnnAmersamGetSancion(Context context, OnGetSancionListener onGetSancionListener) {
		this.setOnGetSancionListener = onGetSancionListener;
		this.mcontext = context;
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		this.mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		this.mstrUrlConnect = mstrIpServer + "/get_multa";
		this.post = new HttpPostAux();
	}
		
	/**
	 * An AsyncTask instance can execute only once, so each request gets a fresh task.
	 */
	public void getSancion(String strTokenUsuario, String strNumSancion) {
		new cAsyncGetSancion(strTokenUsuario, strNumSancion).execute();		
	}
	
	private class cAsyncGetSancion extends AsyncTask<Void, Void, ItemSancion> {

		private String mstrTokenUsuario;
		private String mstrNumSancion;
				
		public cAsyncGetSancion(String strTokenUsuario, String strNumSancion) {
			this.mstrTokenUsuario = strTokenUsuario;
			this. mstrNumSancion = strNumSancion;
		}
		
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    }
	    
	    @Override
	    protected ItemSancion doInBackground(Void... params) {
	        return getSancion(mstrTokenUsuario, mstrNumSancion);
	    }
	    
	    @Override
	    protected void onPostExecute(ItemSancion itemSancion) {
	    	 super.onPostExecute(itemSancion);
	    	 if (setOnGetSancionListener != null) {
	    		 setOnGetSancionListener.OnGetSancion(mintRetCode, itemSancion);
	         }
	    }
	    
	    /**
	     * Starts from a default item with an empty number and a zero amount; that item is returned
	     * when serverData is null or when any step throws before the full item is assigned.
	     */
	    private ItemSancion getSancion(String strTokenUsuario, String strNumSancion) {
	    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();  
	        JSONObject serverData;
	        JSONObject objAux;
		    JSONObject objAuxMulta;
		    ItemSancion itemSancion = new ItemSancion("", new BigDecimal(0.0));
		    mintRetCode = 999;
		    try {
		    	pairs.add(new BasicNameValuePair("token", strTokenUsuario));
		    	pairs.add(new BasicNameValuePair("id_multa", strNumSancion));
		    	serverData = post.getServerData(pairs, mstrUrlConnect);
		    	if (serverData != null) {
		    		// Expects a "multa_usuario" object holding a "DatosDenuncia" array; only
		    		// element 0 is read, and an empty or missing array throws and leaves the code
		    		// at 999.
		    		objAuxMulta = serverData.getJSONObject("multa_usuario");
		    		objAux = objAuxMulta.getJSONArray("DatosDenuncia").getJSONObject(0);	    		
		    		// The server retCode (1 no anulable, 2 ya abonada) reaches the listener; an
		    		// item that fails to build yields 999.
		    		mintRetCode = Integer.parseInt(serverData.getString("retCode"));
		    		// The amount replaces the comma decimal separator with a dot before BigDecimal
		    		// parses it, so "12,50" becomes 12.50; street number and agent code go through
		    		// the application's parseInt.
		    		itemSancion = new ItemSancion(strNumSancion, 
		    									  objAux.getString("plate"), 
		    									  objAux.getString("streets_name"), 
		    									  mAppAparcar.parseInt(objAux.getString("street_number")), 
		    									  1, 
		    			                          "Tortosa",
		    			                          objAux.getString("sanctions_name"), 
		    			                          objAuxMulta.getString("description_error"),
		    			                          mAppAparcar.stringToDate(objAux.getString("date_complaint"), "yyyy-MM-dd HH:mm"),
		    			                          mAppAparcar.parseInt(objAux.getString("agents_code")), 
		    			                          objAux.getString("time_limit"), 
		    			                          objAux.getString("brands_name"),  
		    			                          objAux.getString("colors_name"), 
		    			                          mAppAparcar.stringToDate(objAux.getString("annulment_date")), 
		    			                          false, // pagada no vine
		    			                          (mAppAparcar.parseInt(objAuxMulta.getString("EsAnulableResult"))==0)?true:false, // EsAnulableResult en el WS de Amersam devuelve 0 = si / 1 = no
		    			                          new BigDecimal(objAuxMulta.getString("Importe").replace(',', '.')));
		    				    		
		    	}
		    } catch (Exception e) {
		    	mintRetCode = 999; 
		    	e.printStackTrace();
		    }finally{
		       // Returning from finally hands back itemSancion in every case, whether it is the
		       // default or the built item.
		       return itemSancion;
		    }   
	    }
	    
	}		

	
}
