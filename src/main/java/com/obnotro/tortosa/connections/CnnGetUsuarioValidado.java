/*
 * Checks with the server whether a user token belongs to an active user and reports only the
 * numeric result code to a listener. getUsuarioValidado starts an AsyncTask whose background step
 * posts the token and stores retCode in the shared field mintRetCode. The background step also
 * computes a boolean, but onPostExecute ignores it and passes only mintRetCode.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetUsuarioValidado {

	private Context mcontext;
    private AppAparcar mAppAparcar;
	private String mstrUrlConnect;
	private String mstrIpServer;
    private HttpPostAux post;

    /**
     * Shared between the background step that writes it and onPostExecute that reads it.
     */
    private int mintRetCode;
	
	public static abstract class OnGetUsuarioValidadoListener{
		public abstract void OnGetUsuarioValidado(int rtnCode);
	}
	
	private OnGetUsuarioValidadoListener setOnGetUsuarioValidadoListener;
	
	public CnnGetUsuarioValidado(Context mcontext, OnGetUsuarioValidadoListener setOnGetUsuarioValidadoListener){
		this.setOnGetUsuarioValidadoListener = setOnGetUsuarioValidadoListener;
        this.mAppAparcar = (AppAparcar)mcontext.getApplicationContext();
		this.mcontext=mcontext;
        this.mstrIpServer = ((AppAparcar)this.mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = mstrIpServer + "/get_usuario_activo";
        post = new HttpPostAux();
	}
	
	public void getUsuarioValidado(String mstrTokenUsuario){
		new cAsyncGetUsuarioValidado(mstrTokenUsuario).execute();
	}
	
	private class cAsyncGetUsuarioValidado extends AsyncTask<Void, Void, Boolean>{
		
		private String mstrTokenUsuario;
		
		public cAsyncGetUsuarioValidado(String mstrTokenUsuario){
			this.mstrTokenUsuario = mstrTokenUsuario;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return getUsuarioValidado(this.mstrTokenUsuario);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (setOnGetUsuarioValidadoListener != null){
				setOnGetUsuarioValidadoListener.OnGetUsuarioValidado(mintRetCode);
			}
		}
		
		private boolean getUsuarioValidado(String mstrTokenUsuario){
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			// Preset to 999 so a null response, or a failure before the reply is parsed, reports
			// 999.
			mintRetCode = 999;
						
			try {
				pairs.add(new BasicNameValuePair("token", mstrTokenUsuario));
				
				JSONObject jsonData = post.getServerData(pairs, mstrUrlConnect);

				if (jsonData != null) {
					// With {"retCode":0} the listener receives 0.
					mintRetCode = jsonData.getInt("retCode");
					
					// True only for retCode 0; this value becomes the task result, which the
					// listener never receives.
					if (mintRetCode == 0){
						return true;
					}else{
						return false;
					}
					
				} else {
					return false;
				}		
			} catch (JSONException e) {
				mintRetCode = 999;
				e.printStackTrace();
				return false;
			}catch (Throwable e) {
		    } 
			// Reached only after a Throwable other than JSONException; mintRetCode keeps whatever
			// value it had at that moment.
			return false;
		}	
	}
}
