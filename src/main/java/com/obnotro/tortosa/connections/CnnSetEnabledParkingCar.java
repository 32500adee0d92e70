/*
 * Sends a vehicle plate, a user token and an on/off flag to the server's
 * set_vehicle_parking_enabled endpoint on a background AsyncTask. It then reports the server's
 * code, its description text and a parking flag to a listener. The request step writes these three
 * results into fields of the outer object, and onPostExecute reads them on the UI thread, so the
 * task itself returns nothing.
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

public class CnnSetEnabledParkingCar
{
	// Interfaz
    private OnSetEnabledParkingCarListener setOnSetEnabledParkingCarListener = null;
    private String mstrUrlConnect;
    private AppAparcar mAppAparcar;
    private Context mContext;
    private String mstrIpServer;
    private HttpPostAux post;
    /**
     * Result fields shared by every task started from this object; each request overwrites them
     * before its own onPostExecute reads them.
     */
    private boolean mBoolParking;
    private int mintRetCode;
    private String message;
    
    public CnnSetEnabledParkingCar(Context context,
			OnSetEnabledParkingCarListener setOnSetEnabledParkingCarListener) {
		mContext = context;
		this.setOnSetEnabledParkingCarListener = setOnSetEnabledParkingCarListener;
		mAppAparcar = ((AppAparcar) mContext.getApplicationContext());
		mstrIpServer = mAppAparcar.getServerIp();
        mstrUrlConnect = mstrIpServer + "/set_vehicle_parking_enabled";
        post = new HttpPostAux();
	}
    
    public abstract static class OnSetEnabledParkingCarListener
    {
    	/**
    	 * parking is the server's parking value turned into a boolean, not necessarily the flag
    	 * that was sent.
    	 */
    	public abstract void OnSetEnabledParking(int retCode, String message, boolean parking);
    }
    
    public void setEnabledParkingCar(String plate, String token, boolean enabled)
    {
    	cAsyncSetEnabledParkingCar aSetEnabledParkingCar = new cAsyncSetEnabledParkingCar(plate, token, enabled);
    	aSetEnabledParkingCar.execute();
    }
    
    private class cAsyncSetEnabledParkingCar extends AsyncTask<Void, Void, Void>
    {
    	String plate;
    	String token;
    	Boolean enable;
    	
    	/**
    	 * The boolean is boxed into a Boolean, which is never null here since it comes from a
    	 * primitive.
    	 */
    	public cAsyncSetEnabledParkingCar(String plate, String token, boolean enable) {
			this.plate = plate;
			this.token = token;
			this.enable = enable;
		}
    	
    	@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... nothing)
        {
            setEnabledParkingCar();
            return null;
        }

        @Override
        protected void onPostExecute(Void vacio)
        {
            super.onPostExecute(vacio);
            if (setOnSetEnabledParkingCarListener!=null)
            {
            	setOnSetEnabledParkingCarListener.OnSetEnabledParking(mintRetCode, message, mBoolParking);
            }
        }
        
		/**
		 * Unlike the other requests, there is no Throwable catch: on a null response the code is
		 * 999 with parking false, and a non-JSON error escapes doInBackground.
		 */
		private void setEnabledParkingCar() {
			// Preparar el array que contendrá todos los parametros POST.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			JSONObject postDataServer;
			// PONER ARGUMENTOS DE LLAMADA
			nameValuePairs.add(new BasicNameValuePair("plate", plate));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			// String.valueOf sends the flag as the text true or false.
			nameValuePairs.add(new BasicNameValuePair("enable", String.valueOf(enable)));
			
			// Enviar al servidor
			try {
				postDataServer = post.getServerData(nameValuePairs, mstrUrlConnect);
				if (postDataServer != null) {
					mintRetCode = postDataServer.getInt("retCode");
					message = postDataServer.getString("descripcion");
					// Any non-zero parking value counts as true: 1 or 2 give true, and only 0
					// gives false.
					mBoolParking = (postDataServer.getInt("parking") != 0);
				} else {
					mintRetCode = 999;
					message = "Error de comunicacion";
					mBoolParking = false;
				}
			}
			catch (JSONException e) {
				// The parking flag is not reset here, so after a JSONException it keeps its value
				// from an earlier request, or false on the first one; a code read before the error
				// is replaced by 999.
				mintRetCode = 999;
				message = "Error de comunicacion";
				e.printStackTrace();
			}
		}
    }
}
