/*
 * Runs a background task whose result is always an empty string and hands that string to the
 * listener on the UI thread; no network call is made and the stored context is never read.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

public class CnnGCMRegister {

	private OnGCMRegisterListener setOnGCMRegisterListener;
	private Context mcontext;
	
	public static abstract class OnGCMRegisterListener {
		public abstract void OnGCMRegister(String strRegId);
	}	
		
	public CnnGCMRegister(Context context, OnGCMRegisterListener onGCMRegisterListener) {
		this.setOnGCMRegisterListener = onGCMRegisterListener;
		this.mcontext = context;
	}
	
	public void registerGCM() {
		new cAsyncRegisterGCM().execute();
    }

	
	private class cAsyncRegisterGCM extends AsyncTask<String, Integer, String> {
		 
		  @Override
		  protected void onPostExecute(String strRegId) {
		     super.onPostExecute(strRegId);
		     // Called without a null check, so the listener passed to the constructor must be
		     // non-null.
		     setOnGCMRegisterListener.OnGCMRegister(strRegId);
		  }	
		  
		  @Override
		  protected String doInBackground(String... pairs) {
			   // no registration is performed; an empty id is always reported
			   return "";
		  }
	}
	
}
