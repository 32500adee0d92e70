/*
 * Fetches the parking stays the server lists for a user and hands them to a listener.
 * getParkingEstacionamiento starts a background task that posts the token to /get_active_parking.
 * The task turns each element of the reply's stays array into an ItemParkingEstacionamiento. The
 * code goes through the outer field mintRetCode, set on the worker thread and read in
 * onPostExecute, while the list is the task's result.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ParkingEstacionamiento.ItemParkingEstacionamiento;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstacionamientoParking
{
	private OnGetEstacionamientoParkingListener setOnGetEstacionamientoParkingListener;
	
	public abstract static class OnGetEstacionamientoParkingListener
	{
		public abstract void OnGetEstacionamientoParking(int result, ArrayList<ItemParkingEstacionamiento> result_parking);
	}
	
	private int mintRetCode;
	private Context mcontext;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private AppAparcar mAppAparcar;
	private String mstrIpServer;
	
	public CnnGetEstacionamientoParking(Context mcontext, OnGetEstacionamientoParkingListener mOnGetParkingEstacionamientoListener)
	{
		this.setOnGetEstacionamientoParkingListener = mOnGetParkingEstacionamientoListener;
		this.mcontext = mcontext;
		
		// The application context must be an AppAparcar; the same object converts the entry
		// timestamps further down.
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		mstrIpServer = mAppAparcar.getServerIp();
		mstrUrlConnect = mstrIpServer + "/get_active_parking";

		post = new HttpPostAux();
	}
	
	public void getParkingEstacionamiento(String strTokenUsuario)
	{
		cAsyncGetParkingEstacionamiento  tarea = new cAsyncGetParkingEstacionamiento(strTokenUsuario);
		tarea.execute();
	}
	
	/**
	 * Takes no parameters despite its Object types; the token comes in through the constructor.
	 */
	private class cAsyncGetParkingEstacionamiento extends AsyncTask<Object, Object, ArrayList<ItemParkingEstacionamiento>>
	{
		private String usrToken;
		
		public cAsyncGetParkingEstacionamiento(String usrToken)
		{
			this.usrToken = usrToken;
		}
		
		@Override
		protected void onPreExecute() 
		{
		    super.onPreExecute();
		}

		@Override
		protected ArrayList<ItemParkingEstacionamiento> doInBackground(Object... arg0) 
		{
			return getParkingEstacionamiento(usrToken);
		}
		
		
		@Override
		protected void onPostExecute(ArrayList<ItemParkingEstacionamiento> estacionamiento) 
		{
			super.onPostExecute(estacionamiento);

			if (setOnGetEstacionamientoParkingListener != null)
			{
				setOnGetEstacionamientoParkingListener.OnGetEstacionamientoParking(mintRetCode, estacionamiento);
			}
		}
		
		
		/**
		 * Returns a list only when retCode is 0, and an empty stays array then gives an empty
		 * list; a null reply, any other code or a JSONException all yield null, so the listener
		 * must check for null.
		 */
		private ArrayList<ItemParkingEstacionamiento> getParkingEstacionamiento(String strTokenUsuario)
		{
			final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			try 
			{
				//-- persona 
				nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
				// send the variable and value, in other words post, to the URL
				mintRetCode = 999;
				JSONObject respuestaHeader = post.getServerData(nameValuePairs, mstrUrlConnect);
				if (respuestaHeader != null)
				{
					// mintRetCode is preset to 999 above, so a null response reports that code
					// rather than one left by a previous call.
					mintRetCode = respuestaHeader.getInt("retCode");
					if (mintRetCode == 0)
					{
						// The list is local and is returned only after the loop, so a malformed
						// stay discards the whole list rather than returning part of it.
						ArrayList<ItemParkingEstacionamiento> result = new ArrayList<ItemParkingEstacionamiento>();

						JSONArray stays =  respuestaHeader.getJSONArray("stays");
						for (int i= 0; i< stays.length(); i++)
						{
							JSONObject stay = (JSONObject)stays.get(i);
							ItemParkingEstacionamiento item = new ItemParkingEstacionamiento();
							item.setId(stay.getInt("id"));
							item.setUserId(stay.getInt("id_usuario"));
							item.setCarId(stay.getInt("id_vehiculo"));
							item.setPlate(stay.getString("matricula"));
							// The entry time text is turned into a date by the application object;
							// the coordinates stay as the server's strings.
							item.setEnterDate(mAppAparcar.stringToDate(stay.getString("fecha_hora_entrada")));
							item.setParkingId(stay.getInt("id_parking"));
							item.setParkingDesc(stay.getString("parking"));
							item.setLat(stay.getString("lat"));
							item.setLon(stay.getString("lon"));
							result.add(item);
						}
						return result;
					}
					else
					{
						return null;
					}
				}
			}
			catch (JSONException e) 
			{
				mintRetCode = 999;
				e.printStackTrace();
			}
			return null;
		}
		
	}
}
