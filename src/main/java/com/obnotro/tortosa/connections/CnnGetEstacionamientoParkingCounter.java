/*
 * Asks the server for a parking count for a user and passes it to a listener.
 * getEstacionamientoParkingCounter starts a background task that posts the token to
 * /get_count_parking and wraps the reply's count in a CounterParkingEstacionamiento. The code
 * travels through the outer field mintRetCode, set on the worker thread and read in onPostExecute
 * together with the task's result.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ParkingEstacionamiento.CounterParkingEstacionamiento;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstacionamientoParkingCounter
{
	private OnGetEstacionamientoParkingCounterListener setOnGetEstacionamientoParkingCounterListener;
	
	public abstract static class OnGetEstacionamientoParkingCounterListener
	{
		public abstract void OnGetEstacionamientoParkingCounter(int intResult, CounterParkingEstacionamiento estacionamiento);
	}
	
	private int mintRetCode;
	private Context mcontext;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private AppAparcar mAppAparcar;
	private String mstrIpServer;
	
	public CnnGetEstacionamientoParkingCounter(Context mcontext, OnGetEstacionamientoParkingCounterListener mOnGetEstacionamientoParkingCounterListener)
	{
		this.setOnGetEstacionamientoParkingCounterListener = mOnGetEstacionamientoParkingCounterListener;
		this.mcontext = mcontext;
		
		// The application context must be an AppAparcar, or the cast throws ClassCastException;
		// the URL is fixed here from its server address.
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		mstrIpServer = mAppAparcar.getServerIp();
		mstrUrlConnect = mstrIpServer + "/get_count_parking";

		post = new HttpPostAux();
	}
	
	public void getEstacionamientoParkingCounter(String strTokenUsuario)
	{
		cAsyncGetParkingEstacionamientoCount  tarea = new cAsyncGetParkingEstacionamientoCount(strTokenUsuario);
		tarea.execute();
	}
	
	/**
	 * One task is made for each call; the token arrives through the constructor, not through
	 * execute().
	 */
	private class cAsyncGetParkingEstacionamientoCount extends AsyncTask<Object, Object, CounterParkingEstacionamiento>
	{
		private String usrToken;
		
		public cAsyncGetParkingEstacionamientoCount(String usrToken)
		{
			this.usrToken = usrToken;
		}
		
		@Override
		protected void onPreExecute() 
		{
		    super.onPreExecute();
		}

		@Override
		protected CounterParkingEstacionamiento doInBackground(Object... arg0) 
		{
			return getParkingEstacionamientoCount(usrToken);
		}
		
		
		@Override
		protected void onPostExecute(CounterParkingEstacionamiento estacionamiento) 
		{
			super.onPostExecute(estacionamiento);

			if (setOnGetEstacionamientoParkingCounterListener != null)
			{
				// The counter is null whenever the code is not 0, so the listener must handle that
				// case.
				setOnGetEstacionamientoParkingCounterListener.OnGetEstacionamientoParkingCounter(mintRetCode, estacionamiento);
			}
		}
		
		
		private CounterParkingEstacionamiento getParkingEstacionamientoCount(String strTokenUsuario)
		{
			final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			try 
			{
				//-- persona 
				nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
				// send the variable and value, in other words post, to the URL
				JSONObject respuestaHeader = post.getServerData(nameValuePairs, mstrUrlConnect);
				// Set only after the post returns; if getServerData throws a JSONException, the
				// catch below still sets 999.
				mintRetCode = 999;
				if (respuestaHeader != null)
				{
					// mintRetCode is preset to 999, so a null response passes on code 999
					// together with a null counter.
					mintRetCode = respuestaHeader.getInt("retCode");
					if (mintRetCode == 0)
					{
						// A retCode of 0 with count 5 yields a counter holding 5; a missing count
						// key throws JSONException, so the listener gets 999 and null.
						CounterParkingEstacionamiento result = new CounterParkingEstacionamiento();
						result.setCount(respuestaHeader.getInt("count"));
						
						return result;
					}
					else
					{
						// Any non-zero code reaches the listener as the server sent it, paired
						// with a null counter.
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
