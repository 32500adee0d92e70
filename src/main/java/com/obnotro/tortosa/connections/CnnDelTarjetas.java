/*
 * Sends only the user token to the server's /del_tarjetas endpoint on a background task and passes
 * the integer return code to an optional listener on the UI thread. The URL is built once from the
 * application's server address. Any failure, including a missing reply, is reported as 999.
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

public class CnnDelTarjetas {

	private String mstrUrlConnect;
	private String mstrIpServer;
	private HttpPostAux post;
	private OnDelTarjetasListener setOnDelTarjetasListener;
	private Context mcontext;
	
	public static abstract class OnDelTarjetasListener {
		public abstract void OnDelTarjetas(int intRetCode);
	}	
		
	/**
	 * Casting the application context to AppAparcar throws unless the app uses that class; the URL
	 * is the server address plus "/del_tarjetas".
	 */
	public CnnDelTarjetas(Context context, OnDelTarjetasListener onDelTarjetasListener) {
		this.setOnDelTarjetasListener = onDelTarjetasListener;
		this.mcontext = context;
		this.mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		this.mstrUrlConnect = mstrIpServer + "/del_tarjetas";
		this.post = new HttpPostAux();
	}
	
	/**
	 * Starts a new single-use AsyncTask for each request.
	 */
	public void delTarjetas(String strTokenUsuario) {
		new cAsyncDelTarjetas(strTokenUsuario).execute();
	}
		

	private class cAsyncDelTarjetas extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
				
		public cAsyncDelTarjetas(String strTokenUsuario) {
			this.mstrTokenUsuario = strTokenUsuario;
		}
		
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    }
	    
	    @Override
	    protected Integer doInBackground(Void... params) {
	        return delTarjetas(mstrTokenUsuario);
	    }
	    
	    @Override
	    protected void onPostExecute(Integer intRetCode) {
	    	 super.onPostExecute(intRetCode);
	    	 // Null listeners are skipped, so the code is then lost.
	    	 if (setOnDelTarjetasListener != null) {
	    		 setOnDelTarjetasListener.OnDelTarjetas(intRetCode);
	         }
	    }

	    
	    /**
	     * Maps a reply to its integer retCode; a null reply, a JSONException or any other
	     * Throwable gives 999.
	     */
	    private Integer delTarjetas(String strTokenUsuario) {

	    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();  
	        JSONObject serverData;
	        int intRetCode;

	        try {
	    		pairs.add(new BasicNameValuePair("token", strTokenUsuario));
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
