/*
 * Fetches a user's parking record for a token and a device IMEI and delivers it to a listener with
 * the server's return code. getZonaAzulEstacionamiento starts an AsyncTask whose background step
 * posts both values. When retCode is 0 and the reply contains an "estacionamiento" object, that
 * step copies its fields into an ItemZonaAzulEstacionamiento. In every other case it returns null.
 * The code goes through the shared field mintRetCode, which onPostExecute reads after the
 * background step has set it.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetZonaAzulEstacionamiento {

	private Context mcontext;
    /**
     * Kept because the background step uses the application's stringToDate and parseDouble helpers
     * to convert fields.
     */
    private AppAparcar mAppAparcar;
	private String mstrUrlConnect;
	private String mstrIpServer;
    private HttpPostAux post;

    /**
     * Written in the background step and read in onPostExecute.
     */
    private int mintRetCode;
	
	public static abstract class OnGetZonaAzulEstacionamientoListener{
		public abstract void OnGetZonaAzulEstacionamiento(int rtnCode, ItemZonaAzulEstacionamiento item);
	}
	
	private OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener;
	
	public CnnGetZonaAzulEstacionamiento(Context mcontext, OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener){
		this.setOnGetZonaAzulEstacionamientoListener=setOnGetZonaAzulEstacionamientoListener;
		this.mcontext=mcontext;
        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
        mstrIpServer = mAppAparcar.getServerIp();
        mstrUrlConnect = mstrIpServer + "/get_zona_azul_estacionamiento";
        post = new HttpPostAux();
	}
	
	public void getZonaAzulEstacionamiento(String mstrTokenUsuario, String mstrImei){
		new cAsyncGetZonaAzulEstacionamiento(mstrTokenUsuario, mstrImei).execute();
	}
	
	private class cAsyncGetZonaAzulEstacionamiento extends AsyncTask<Void, Void, ItemZonaAzulEstacionamiento>{
		
		private String mstrTokenUsuario;
		private String mstrImei;
		
		public cAsyncGetZonaAzulEstacionamiento(String mstrTokenUsuario, String mstrImei){
			this.mstrTokenUsuario=mstrTokenUsuario;
			this.mstrImei=mstrImei;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ItemZonaAzulEstacionamiento doInBackground(Void... params) {
			return getZonaAzulEstacionamiento(this.mstrTokenUsuario, this.mstrImei);
		}
		
		@Override
		protected void onPostExecute(ItemZonaAzulEstacionamiento result) {
			super.onPostExecute(result);
			
			if (setOnGetZonaAzulEstacionamientoListener != null){
				setOnGetZonaAzulEstacionamientoListener.OnGetZonaAzulEstacionamiento(mintRetCode, result);
			}	
		}
		
		/**
		 * Returns the parsed record or null; callers must check for null even when the code is 0.
		 */
		private ItemZonaAzulEstacionamiento getZonaAzulEstacionamiento(String mstrTokenUsuario, String mstrImei){
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
						
			try {
				pairs.add(new BasicNameValuePair("token", mstrTokenUsuario));
				pairs.add(new BasicNameValuePair("imei", mstrImei));
				
				JSONObject jsonData = post.getServerData(pairs, mstrUrlConnect);
				
				// Set after the request returns, so every parsing path below starts from the error
				// code.
				mintRetCode = 999;
				if (jsonData!=null){
					// After a null response the listener sees the error code 999.
					mintRetCode = jsonData.getInt("retCode");
					
					if (mintRetCode == 0){
						
						// A reply of {"retCode":0} without this key falls through to null with
						// code 0, which lets callers tell "no record" apart from an error.
						if (jsonData.has("estacionamiento")){
							JSONObject jsonEstacionamiento = jsonData.getJSONObject("estacionamiento");
							
							ItemZonaAzulEstacionamiento item = new ItemZonaAzulEstacionamiento();
							item.setId(jsonEstacionamiento.getInt("id"));
							item.setVehiculoId(jsonEstacionamiento.getInt("id_vehiculo"));
							item.setMatricula(jsonEstacionamiento.getString("matricula"));
							// Date strings are converted by the application's stringToDate, whose
							// expected format is defined there.
							item.setFechaHoraEntrada(mAppAparcar.stringToDate(jsonEstacionamiento.getString("fecha_hora_entrada")));
							item.setFechaHoraLimite(mAppAparcar.stringToDate(jsonEstacionamiento.getString("fecha_hora_limite")));
							item.setCalleId(jsonEstacionamiento.getInt("id_calle"));
							item.setCalleDescripcion(jsonEstacionamiento.getString("calle_descripcion"));
							item.setCiudadId(jsonEstacionamiento.getInt("id_ciudad"));
							item.setCiudadNombre(jsonEstacionamiento.getString("ciudad_nombre"));
							// Coordinates arrive as strings and go through the application's
							// parseDouble rather than being read as JSON numbers.
							item.setLatitud(mAppAparcar.parseDouble(jsonEstacionamiento.getString("latitud")));
							item.setLongitud(mAppAparcar.parseDouble(jsonEstacionamiento.getString("longitud")));
							// Only the exact text "0" gives false; any other value, such as "1",
							// gives true.
							item.setMblnElectrico(jsonEstacionamiento.getString("electrico").equals("0")?false:true);
							item.setMintEstacionId(jsonEstacionamiento.getInt("id_estacion"));
							// Fields are read in order, so a missing key throws before this return
							// and the method ends with null and code 999.
							return item;
						}
					}				
				}
			} catch (JSONException e) {
				// Reached when retCode or any record field is missing or has the wrong type.
				mintRetCode = 999;
				e.printStackTrace();
			}
			// Null for a null response, a non-zero retCode, a missing record or a JSON error.
			return null;
		}	
	}
}
