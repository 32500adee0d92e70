/*
 * Retrieves one blue-zone parking stay by id from the server in the background and passes it to a
 * listener on the UI thread. getEstancia starts a task that posts the token and stay id to the
 * get_estancia endpoint. Unlike the station lookups, the return code comes from the server's own
 * retCode field, and a stay is built only when that code is 0. Any other server code reaches the
 * listener unchanged with a null stay, while a JSON error reports 999.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstancia {
	/**
	 * May be null; onPostExecute checks it before calling.
	 */
	private OnGetEstanciaListener 	setOnGetEstanciaListener;
	/**
	 * Shared between the background step and onPostExecute; it holds either the server's retCode
	 * or 999.
	 */
	private int						mintRetCode;
	private AppAparcar 				mAppAparcar;
	private Context					mcontext;
	private String					mstrIpServer;
	private String					mstrUrlConnect;
	private HttpPostAux				post;

	public CnnGetEstancia(Context context, OnGetEstanciaListener OnGetEstancia) {
		setOnGetEstanciaListener = OnGetEstancia;
		mcontext = context;
		
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		
		mstrIpServer = mAppAparcar.getServerIp();
		
		this.mstrUrlConnect = this.mstrIpServer + "/get_estancia";
		this.post = new HttpPostAux();
		
	}

	public void getEstancia(String strTokenUsuario, int idEstancia){
		// A new task is created per call because an AsyncTask instance runs only once.
		new cAsyncGetEstancia(strTokenUsuario, idEstancia).execute();
	}
	
	private class cAsyncGetEstancia extends AsyncTask<Void, Void, ItemZonaAzulEstancia> {

		private String				mstrTokenUsuario;
		private int    				mintIdEstada;
			
		public cAsyncGetEstancia(String strToken, int intId) {
			mstrTokenUsuario = strToken;
			mintIdEstada = intId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ItemZonaAzulEstancia doInBackground(Void... arg0) {
			return  getEstancia(mstrTokenUsuario, mintIdEstada);
		}

		@Override
		protected void onPostExecute(ItemZonaAzulEstancia itemZonaAzulEstancia) {
			super.onPostExecute(itemZonaAzulEstancia);
			
			if (setOnGetEstanciaListener != null) {
				
				setOnGetEstanciaListener.OnGetEstancia(mintRetCode, itemZonaAzulEstancia);
				
			}
		}
			
		private ItemZonaAzulEstancia getEstancia(String strToken, int intId) {
			List<NameValuePair> 							nameValuePairs;
			ItemZonaAzulEstancia    itemZonaAzulEstancia;

			nameValuePairs = new ArrayList<NameValuePair>();
			mintRetCode = 999;

			try {
				nameValuePairs.add(new BasicNameValuePair("token", strToken));
				nameValuePairs.add(new BasicNameValuePair("id_estancia", String.valueOf(intId)));

				JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect);

				// The return code is reset to 999 for each call. A null response reports 999 with
				// a null stay.
				if (jsonObject != null) {
					// The server's own code replaces 999, so a nonzero value such as 3 reaches the
					// listener as-is, with a null stay.
					mintRetCode = jsonObject.getInt("retCode");

					if (mintRetCode == 0) {
						// From here on, jsonObject refers to the nested estancia object, so every
						// field below is read from it.
						jsonObject = jsonObject.getJSONObject("estancia");
						
						itemZonaAzulEstancia = new ItemZonaAzulEstancia();

						itemZonaAzulEstancia.setId(jsonObject.getInt("id"));
						itemZonaAzulEstancia.setMatricula(jsonObject.getString("matricula"));
						// Entry and exit times arrive as strings and are converted by the
						// application's stringToDate.
						itemZonaAzulEstancia.setFechaHoraEntrada(mAppAparcar.stringToDate(jsonObject.getString("fecha_hora_entrada")));
                        itemZonaAzulEstancia.setFechaHoraSalida(mAppAparcar.stringToDate(jsonObject.getString("fecha_hora_salida")));
						itemZonaAzulEstancia.setCalleId(jsonObject.getInt("id_calle"));
						itemZonaAzulEstancia.setCalleDescripcion(jsonObject.getString("descripcion_calle"));
                        itemZonaAzulEstancia.setCiudad(jsonObject.getString("ciudad_nombre"));
						// Amounts are parsed as doubles and then wrapped with BigDecimal.valueOf.
						itemZonaAzulEstancia.setTotal(BigDecimal.valueOf(jsonObject.getDouble("total")));
						itemZonaAzulEstancia.setTotalEuros(BigDecimal.valueOf(jsonObject.getDouble("total_euros")));
						itemZonaAzulEstancia.setTotalPuntos(BigDecimal.valueOf(jsonObject.getDouble("total_puntos")));
						// Any value other than "0" marks the stay as electric, so "1" and "" both
						// give true.
						itemZonaAzulEstancia.setElectrico(!jsonObject.getString("electrico").equals("0"));
                        itemZonaAzulEstancia.setConsumo(jsonObject.getString("consumo"));
                        itemZonaAzulEstancia.setTiempoRecarga(jsonObject.getString("tiempo_recarga"));

                        Log.d("DEVLOG", " ------- (5) ------- "+jsonObject.getString("ciudad_nombre"));

                        return itemZonaAzulEstancia;
					}
				}

			} catch (JSONException e) {
				// Overrides any server code already stored, so a malformed stay reports 999 even
				// when retCode was 0.
				mintRetCode = 999;
				e.printStackTrace();
			}

			// Reached on a null response, on a nonzero retCode or after a JSON error.
			return null;
		}
	}

	public static abstract class OnGetEstanciaListener {
		public abstract void OnGetEstancia(int postRetCode, ItemZonaAzulEstancia itemZonaAzulEstancia);
	}
}
