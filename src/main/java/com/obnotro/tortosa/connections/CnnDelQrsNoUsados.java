/*
 * Posts the token and IMEI to the server's /del_qrs_no_usados endpoint on a background task and
 * reports the integer return code to an optional listener on the UI thread. The endpoint URL is
 * fixed at construction from the server address that the application object holds. A missing
 * reply, a bad reply or any thrown error becomes 999.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnDelQrsNoUsados {

	private String mstrUrlConnect;
	private String mstrIpServer;
	private HttpPostAux post;
	private OnDelQrsNoUsadosListener setOnDelQrsNoUsadosListener;
	private Context mcontext;
	
	public static abstract class OnDelQrsNoUsadosListener {
		public abstract void OnDelQrsNoUsados(int intRetCode);
	}	
		
	/**
	 * Needs the application context to be an AppAparcar; the endpoint is the server address plus
	 * "/del_qrs_no_usados".
	 */
	public CnnDelQrsNoUsados(Context context, OnDelQrsNoUsadosListener onDelQrsNoUsadosListener) {
		this.setOnDelQrsNoUsadosListener = onDelQrsNoUsadosListener;
		this.mcontext = context;
		this.mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		this.mstrUrlConnect = mstrIpServer + "/del_qrs_no_usados";
		this.post = new HttpPostAux();
	}
	
	/**
	 * A fresh task per call, since one AsyncTask cannot be executed twice.
	 */
	public void delQrsNoUsados(String strTokenUsuario, String strImei) {
		new cAsyncDelQrsNoUsados(strTokenUsuario, strImei).execute();
	}

	private class cAsyncDelQrsNoUsados extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		private String mstrImei;
				
		public cAsyncDelQrsNoUsados(String strTokenUsuario, 
	    						    String strImei) {
			this.mstrTokenUsuario = strTokenUsuario;
			this.mstrImei = strImei;
		}
		
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    }
	    
	    @Override
	    protected Integer doInBackground(Void... params) {
	        return delQrsNoUsados(mstrTokenUsuario, mstrImei);
	    }
	    
		@Override
	    protected void onPostExecute(Integer intRetCode) {
	    	 super.onPostExecute(intRetCode);
	    	 // The listener is optional; without one the code is discarded.
	    	 if (setOnDelQrsNoUsadosListener != null) {
	    		 setOnDelQrsNoUsadosListener.OnDelQrsNoUsados(intRetCode);
	         }
	    }
	    
	    /**
	     * Returns retCode read as an int, or 999 when serverData is null, the key is absent or not
	     * numeric, or the request throws anything at all.
	     */
	    private Integer delQrsNoUsados(String strTokenUsuario,
	    						        String strImei) {

	    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();  
	        JSONObject serverData;
	        int intRetCode;

	        try {
	    		pairs.add(new BasicNameValuePair("token", strTokenUsuario));
	    		pairs.add(new BasicNameValuePair("imei", strImei));
	    		serverData = post.getServerData(pairs, mstrUrlConnect);

				if (serverData != null) {
		
					intRetCode = serverData.getInt("retCode");
				} else {
					intRetCode = 999;
				}
	    	} catch (JSONException e) {
	    		intRetCode = 999;
	    		e.printStackTrace();
	    	} catch (Throwable ex) {
	    		intRetCode = 999;
	    	}
	    	
	    	return intRetCode;
	    	
	    }
	    
	}	
}
