/*
 * Asks the server whether the user identified by a token qualifies for the parking promotion and
 * reports the answer to a listener. getUsuarioPromo starts an AsyncTask whose background step
 * posts the token and keeps the server's retCode in the shared field mintRetCode. It turns that
 * code into a boolean, which onPostExecute passes to the listener along with the code.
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

public class CnnGetUsuarioPromocionParking {

	private Context mcontext;
    private AppAparcar mAppAparcar;
	private String mstrUrlConnect;
	private String mstrIpServer;
    private HttpPostAux post;

    /**
     * Set only in the background step and read afterwards in onPostExecute.
     */
    private int mintRetCode;
	
	public static abstract class OnGetUsuarioPromocionParkingListener{
		public abstract void OnGetUsuarioPromocionParking(int rtnCode, boolean booUsuarioBeneficioParking);
	}
	
	private OnGetUsuarioPromocionParkingListener setOnGetUsuarioPromocionParkingListener;
	
	public CnnGetUsuarioPromocionParking(Context mcontext, OnGetUsuarioPromocionParkingListener setOnGetUsuarioPromocionParkingListener){
		this.mcontext=mcontext;
		this.setOnGetUsuarioPromocionParkingListener=setOnGetUsuarioPromocionParkingListener;
        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
        this.mstrIpServer = ((AppAparcar)mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = mstrIpServer + "/get_promo_user";
        post = new HttpPostAux();
	
	}
	
	public void getUsuarioPromo(String strTokenUsuario) {
		new cAsyncGetUsuarioPromo(strTokenUsuario).execute();
	}
	
	private class cAsyncGetUsuarioPromo extends AsyncTask<Void, Void, Boolean>{
		
		private String usrToken;
		
		public cAsyncGetUsuarioPromo(String usrToken){
			this.usrToken = usrToken;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getUserPromotionParking();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (setOnGetUsuarioPromocionParkingListener != null) {
				setOnGetUsuarioPromocionParkingListener.OnGetUsuarioPromocionParking(mintRetCode, result);
			}	
		}
		
		private boolean getUserPromotionParking(){
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			pairs.add(new BasicNameValuePair("token", this.usrToken));
			
			// Starts at 0 so a null response reports code 0 with a false result.
			mintRetCode = 0;
			
			try {
				JSONObject jsonData = post.getServerData(pairs, mstrUrlConnect);
							
				if (jsonData != null) {
					mintRetCode = jsonData.getInt("retCode");
				}
			} catch (JSONException e) {
				// A reply without an integer retCode lands here and reports 999 with false.
				mintRetCode = 999;
				e.printStackTrace();
			} catch (Throwable e) {
		    } finally {
		    	// This return in finally decides the result on every path: only retCode 1 gives
		    	// true, and 0, 999 or any other value gives false. For example, {"retCode":1}
		    	// reaches the listener as (1, true), so here 1 rather than 0 marks the positive
		    	// answer.
		    	if (mintRetCode == 1)
		    		return true;
		    	else 
		    		return false;
		    }
				
		}		
	}
}
