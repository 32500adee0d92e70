/*
 * Requests minimum app versions for Android and iOS from the server's get_saldo path and returns
 * them to a listener. A call to the public method starts a background task that posts an empty
 * parameter list and reads two version strings from the reply. On the main thread it then hands
 * over the return code with a two-element array, Android at index 0 and iOS at index 1. The return
 * code is stored in the outer object's field.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetSaldo{
	private OnGetVersionAppListener setOnGetVersionAppListener;
	private String mstrIpServer;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private int mintRetCode;
	private Context mcontext;
	private AppAparcar mAppAparcar;
	
	public CnnGetSaldo(Context Pcontext, OnGetVersionAppListener listener){
		setOnGetVersionAppListener = listener;
		mcontext = Pcontext;
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/get_saldo";
		post = new HttpPostAux();
	}
	
	public void getVersionApp(){
		cAsyncGetVersionApp mAuthTask = new cAsyncGetVersionApp();
		mAuthTask.execute();
	}
	
	private class cAsyncGetVersionApp extends AsyncTask<Void, Void, double[]> {
		private double versionMinAndroid;
		private double versionMinIos;
		
		public cAsyncGetVersionApp() {
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected double[] doInBackground(Void... params) {
			return getVersionApp();
		}

		@Override
		protected void onPostExecute(double[] result) {
			super.onPostExecute(result);
			// The listener always receives an array of length two, filled with defaults when
			// nothing was read.
			if (setOnGetVersionAppListener != null) setOnGetVersionAppListener.OnGetVersionApp(mintRetCode, result);
		}
		
		private double[] getVersionApp() {
			// No token or other parameter is added, so the request carries an empty body.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			mintRetCode = 999;
			// Both versions default to 999, so with no reply or a nonzero server code the result
			// is {999, 999}.
			versionMinAndroid = 999;
			versionMinIos = 999;
			try{
				JSONObject jsonRes;
		        jsonRes = post.getServerData(postParameters, mstrUrlConnect);
		        
		        if (jsonRes != null) {
		        	mintRetCode = jsonRes.getInt("retCode");
	            	if (mintRetCode == 0){	            		
	            		// Versions arrive as strings and are parsed as doubles; for example, "2.1"
	            		// gives 2.1 at index 0.
	            		versionMinAndroid = Double.parseDouble(jsonRes.getString("version_min_android"));
	            		versionMinIos = Double.parseDouble(jsonRes.getString("version_min_ios"));
	            		
	                }
            	}
            } catch(JSONException e) {
            	mintRetCode = 999;
                e.printStackTrace();
            }
            catch(Throwable t){
            	
            }
			return new double[]{versionMinAndroid, versionMinIos};
		}
	}
	
	public static abstract class OnGetVersionAppListener {
		public abstract void OnGetVersionApp(int PretCode, double[] PversionMin);
     }
}
