/*
 * Deletes a vehicle by posting the token and vehicle id to the server's /del_vehiculo endpoint on
 * a background task. The integer return code then goes to an optional listener on the UI thread.
 * The URL is derived once from the application's server address. Every failure is reported as 999.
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

public class CnnDelVehiculo {

	private String mstrUrlConnect;
	private String mstrIpServer;
	private HttpPostAux post;
	private OnDelVehiculoListener setOnDelVehiculoListener;
	private Context mcontext;
	
	public static abstract class OnDelVehiculoListener {
		public abstract void OnDelVehiculo(int intRetCode);
	}	
		
	/**
	 * The application context must be an AppAparcar; the endpoint is the server address followed
	 * by "/del_vehiculo".
	 */
	public CnnDelVehiculo(Context context, OnDelVehiculoListener onDelVehiculoListener) {
		this.setOnDelVehiculoListener = onDelVehiculoListener;
		this.mcontext = context;
		this.mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		this.mstrUrlConnect = mstrIpServer + "/del_vehiculo";
		this.post = new HttpPostAux();
	}
	
	/**
	 * The int id is boxed to fit the task constructor's Integer parameter and unboxed again into
	 * mintId.
	 */
	public void delVehiculo(String strTokenUsuario, int intVehiculoId) {
		new cAsyncDelVehiculo(strTokenUsuario, intVehiculoId).execute();
	}
	

	private class cAsyncDelVehiculo extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		private int mintId;
				
		public cAsyncDelVehiculo(String strTokenUsuario, 
	    						  Integer intId) {
			this.mstrTokenUsuario = strTokenUsuario;
			this. mintId = intId;
		}
		
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    }
	    
	    @Override
	    protected Integer doInBackground(Void... params) {
	        return delVehiculo(mstrTokenUsuario, mintId);
	    }
	    
		@Override
	    protected void onPostExecute(Integer intRetCode) {
	    	 super.onPostExecute(intRetCode);
	    	 // Without a listener the result is silently dropped.
	    	 if (setOnDelVehiculoListener != null) {
	    		 setOnDelVehiculoListener.OnDelVehiculo(intRetCode);
	         }
	    }
	    
	    /**
	     * The id is sent as its decimal string, so 42 becomes "42". Returns the reply's integer
	     * retCode, or 999 on a null reply or on anything thrown.
	     */
	    private Integer delVehiculo(String strTokenUsuario,
	    						     int intVehiculoId) {

	    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();  
	        JSONObject serverData;
	        int intRetCode;

	        try {
	    		pairs.add(new BasicNameValuePair("token", strTokenUsuario));
	    		pairs.add(new BasicNameValuePair("vehiculo_id", String.valueOf(intVehiculoId)));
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
