/*
 * Asks the server to remove a user's device by posting the token and IMEI to /del_dispositivo on a
 * background task. The server's integer return code then goes to an optional listener on the UI
 * thread. The server address is read once from the application object at construction. Every
 * failure path is turned into the code 999.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnDelDispositivo {

	private String mstrUrlConnect;
	private String mstrIpServer;
	private HttpPostAux post;
	private OnDelDispositivoListener setOnDelDispositivoListener;
	private Context mcontext;
	
	public static abstract class OnDelDispositivoListener {
		public abstract void OnDelDispositivo(int intRetCode);
	}	
		
	/**
	 * The application context must be an AppAparcar, or the cast throws; the URL is the server
	 * address followed by "/del_dispositivo".
	 */
	public CnnDelDispositivo(Context context, OnDelDispositivoListener onDelDispositivoListener) {
		this.setOnDelDispositivoListener = onDelDispositivoListener;
		this.mcontext = context;
		this.mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		this.mstrUrlConnect = mstrIpServer + "/del_dispositivo";
		this.post = new HttpPostAux();
	}
	
	
	/**
	 * Each call creates a new task because an AsyncTask can run only once.
	 */
	public void delDispositivo(String strTokenUsuario, String strImei) {
		new cAsyncDelDispositivo(strTokenUsuario, strImei).execute();
	}
		

	private class cAsyncDelDispositivo extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		private String mstrImei;
				
		public cAsyncDelDispositivo(String strTokenUsuario, 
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
	        return delDispositivo(mstrTokenUsuario, mstrImei);
	    }
	    

		@Override
	    protected void onPostExecute(Integer intRetCode) {
	    	 super.onPostExecute(intRetCode);
	    	 // A null listener is allowed; the result is then dropped.
	    	 if (setOnDelDispositivoListener != null) {
	    		 setOnDelDispositivoListener.OnDelDispositivo(intRetCode);
	         }
	    }
	    
	    /**
	     * Yields the reply's integer "retCode". It yields 999 when there is no reply, when retCode
	     * is missing or not an int, or when anything else is thrown; catching Throwable also
	     * covers Errors.
	     */
	    private Integer delDispositivo(String strTokenUsuario,
	    						        String strImei) {

	    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();  
	        JSONObject serverData;
	        int intRetCode;

	        try {
				// Writes the IMEI to the debug log before the request is sent.
				Log.d("DelDispositivo", "imei: " + strImei);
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
