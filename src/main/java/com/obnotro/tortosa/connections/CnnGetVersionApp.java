/*
 * Fetches the minimum app versions for Android and iOS and delivers them with the server's return
 * code to a listener. getVersionApp starts an AsyncTask whose background step posts an empty
 * parameter list and parses both versions. It returns them as a two-element array, Android first
 * and iOS second, and stores the code in mintRetCode for onPostExecute to pass on.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetVersionApp {

	private Context mcontext;
    private AppAparcar mAppAparcar;
	private String mstrUrlConnect;
	private String mstrIpServer;
    private HttpPostAux post;

    private int mintRetCode;
	
	public static abstract class OnGetVersionAppListener{
		public abstract void OnGetVersionApp(int rtnCode, double[] versions);
	}
	
	private OnGetVersionAppListener setOnGetVersionAppListener;
	
	public CnnGetVersionApp(Context mcontext, OnGetVersionAppListener setOnGetVersionAppListener){
		this.setOnGetVersionAppListener=setOnGetVersionAppListener;
		this.mcontext=mcontext;
        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
        this.mstrIpServer = ((AppAparcar)mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = mstrIpServer + "/get_version";
        post = new HttpPostAux();
	}
	
	public void getVersionApp(){
		new cAsyncGetVersionApp().execute();
	}
	
	private class cAsyncGetVersionApp extends AsyncTask<Void, Void, double[]>{

		/**
		 * Task fields that the background step resets at every run, so one task's values never
		 * carry over.
		 */
		private double versionMinIos;
		private double versionMinAndroid;
		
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
			
			if (setOnGetVersionAppListener != null){
				
				setOnGetVersionAppListener.OnGetVersionApp(mintRetCode, result);
			}	
		}
		
		private double[] getVersionApp(){
			int rtnCode = 999;
			// No parameters are added, so the request carries an empty form.
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			// These 999 defaults are returned when the request fails or retCode is not 0, giving
			// {999, 999}.
			versionMinAndroid=999;
			versionMinIos=999;
						
			try {
				JSONObject jsonData = post.getServerData(pairs, mstrUrlConnect);
				
				if (jsonData != null) {
					rtnCode = jsonData.getInt("retCode");
					
					if (rtnCode == 0){
						// Versions arrive as strings and are parsed as doubles, e.g. "2.5" gives
						// 2.5.
						versionMinAndroid=Double.parseDouble(jsonData.getString("version_min_android"));
						versionMinIos=Double.parseDouble(jsonData.getString("version_min_ios"));
					}
				}
			} catch (JSONException e) {
				rtnCode = 999;
				e.printStackTrace();
			}catch (Throwable e) {
		    } finally {
		    	// Publishes the local code to the shared field on every path, before onPostExecute
		    	// reads it.
		    	mintRetCode = rtnCode;
		    }
			return new double[]{versionMinAndroid, versionMinIos};
		}	
	}
}
