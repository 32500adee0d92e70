/*
 * Downloads the vehicles registered for a user token and delivers them, together with the server's
 * return code, to a listener. getVehiculos starts an AsyncTask whose background step posts the
 * token and parses each element of the "vehiculos" array into an ItemVehiculo. The return code is
 * kept in the shared field mintRetCode, which onPostExecute passes on with the list.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetVehiculos {

	private Context mcontext;
	private String mstrUrlConnect;
	private String mstrIpServer;
    private HttpPostAux post;

    /**
     * Written by the background step before onPostExecute reads it.
     */
    private int mintRetCode;
	
	public static abstract class OnGetVehiculosListener{
		public abstract void OnGetVehiculos(int rtnCode, ArrayList<ItemVehiculo> resultado);
	}
	
	private OnGetVehiculosListener setOnGetVehiculosListener;
	
	public CnnGetVehiculos(Context mcontext, OnGetVehiculosListener setOnGetVehiculosListener){
		this.setOnGetVehiculosListener = setOnGetVehiculosListener;
		this.mcontext=mcontext;
        this.mstrIpServer = ((AppAparcar)mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = mstrIpServer + "/get_vehiculos";
        post = new HttpPostAux();
	}
	
	public void getVehiculos(String mstrTokenUsuario){
		new cAsyncGetVehiculos(mstrTokenUsuario).execute();
	}
	
	private class cAsyncGetVehiculos extends AsyncTask<Void, Void, ArrayList<ItemVehiculo>>{
		
		private String mstrTokenUsuario;
		
		public cAsyncGetVehiculos(String mstrTokenUsuario){
			this.mstrTokenUsuario = mstrTokenUsuario;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<ItemVehiculo> doInBackground(Void... params) {
			return getVehiculos(this.mstrTokenUsuario);
		}
		
		@Override
		protected void onPostExecute(ArrayList<ItemVehiculo> result) {
			super.onPostExecute(result);

			if (setOnGetVehiculosListener != null){
				setOnGetVehiculosListener.OnGetVehiculos(mintRetCode, result);
			}	
		}
		
		private ArrayList<ItemVehiculo> getVehiculos(String mstrTokenUsuario){
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Created up front and returned on every path, so the listener gets an empty list
			// rather than null on failure or a non-zero retCode.
			ArrayList<ItemVehiculo> arrVehiculos = new ArrayList<ItemVehiculo>();
			// Stays 999 when the response is null, so an empty list then arrives with code 999.
			mintRetCode = 999;
						
			try {
				pairs.add(new BasicNameValuePair("token", mstrTokenUsuario));
				
				JSONObject jsonData = post.getServerData(pairs, mstrUrlConnect);
				
				if (jsonData != null) {
                    mintRetCode = jsonData.getInt("retCode");

					if (mintRetCode == 0){
							
						JSONArray jsonarray = jsonData.getJSONArray("vehiculos");
						
						// Items keep the server's order; an array of two objects gives a list of
						// two.
						for(int i = 0; i < jsonarray.length(); i++){
							// The three flags arrive as integers and any non-zero value becomes
							// true, e.g. "electrico":2 gives true and 0 gives false.
							ItemVehiculo item = new ItemVehiculo(
									 jsonarray.getJSONObject(i).getInt("id")
									,jsonarray.getJSONObject(i).getString("descripcion_vehiculo")
									,jsonarray.getJSONObject(i).getString("matricula_vehiculo")
									,jsonarray.getJSONObject(i).getInt("defecto")!=0
									,jsonarray.getJSONObject(i).getInt("electrico")!=0
									,jsonarray.getJSONObject(i).getInt("parking")!=0);
							arrVehiculos.add(item);
						}
					}
				}				
			} catch (JSONException e) {
				// A missing field in element i sets 999, but items 0 to i-1 have already been
				// added, so the list can be partial while the code reports an error.
				mintRetCode = 999;
				e.printStackTrace();
			}catch (Throwable e) {
		    }
			return arrVehiculos;
		}	
	}
}
