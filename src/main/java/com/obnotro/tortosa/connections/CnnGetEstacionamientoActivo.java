/*
 * Checks with the server whether a user has a parking session running and reports the server's
 * code to a listener. getEstacionamientoActivo starts a background task that posts the token and
 * IMEI to /get_estacionamiento_activo. The code is kept in the outer field mintRetCode and read
 * back in onPostExecute on the UI thread.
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

public class CnnGetEstacionamientoActivo
{
	private OnGetEstacionamientoActivoListener setOnGetEstacionamientoActivoListener;
	
	public static abstract class OnGetEstacionamientoActivoListener
	{
		public abstract void OnGetEstacionamientoActivo(int retCode);
	}
	
	private int mintRetCode;
	private Context mcontext;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private AppAparcar mAppAparcar;
	private String mstrIpServer;
	
	public CnnGetEstacionamientoActivo(Context mcontext, OnGetEstacionamientoActivoListener mOnGetEstacionamientoActivoListener)
	{
		this.setOnGetEstacionamientoActivoListener = mOnGetEstacionamientoActivoListener;
		
		// The application context must be an AppAparcar, or the casts here throw
		// ClassCastException.
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		
		this.mcontext = mcontext;

		mstrIpServer = ((AppAparcar) this.mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/get_estacionamiento_activo";

		post = new HttpPostAux();
	}
	
	public void getEstacionamientoActivo(String strTokenUsuario, String strImeiUsuario)
	{
		cAsyncGetEstacionamientoActivo tarea = new cAsyncGetEstacionamientoActivo(strTokenUsuario, strImeiUsuario);
		tarea.execute();
	}
	
	private class cAsyncGetEstacionamientoActivo extends AsyncTask<Void, Void, Boolean>
	{
		private String mstrTokenUsuario;
		private String mstrImei;
		
		public cAsyncGetEstacionamientoActivo(String strTokenUsuario, String strImeiUsuario)
		{
			mstrTokenUsuario = strTokenUsuario;
			mstrImei = strImeiUsuario;
		}
		
		@Override
		protected void onPreExecute() 
		{
		    super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) 
		{
			return getEstacionamientoActivo(mstrTokenUsuario, mstrImei);
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);

			// Only the numeric code is passed on, so the listener has to interpret it itself.
			if (setOnGetEstacionamientoActivoListener != null)
			{
				setOnGetEstacionamientoActivoListener.OnGetEstacionamientoActivo(mintRetCode);
			}
		}
		
		
		private boolean getEstacionamientoActivo(String strTokenUsuario, String strImeiUsuario)
		{
			final ArrayList<NameValuePair> objNameValuePairs = new ArrayList<NameValuePair>();

			// Preset to 999 so that a null reply reports that code instead of one left by an
			// earlier call.
			mintRetCode = 999;

			// Starts as not active; a null reply or retCode 1 leaves it false, while retCode 0 or
			// any other code, for example 2, sets it true.
			boolean bIsEstacionamientoActivo = false;
			
			try 
			{
				//-- persona 
				objNameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
				//-- imei
				objNameValuePairs.add(new BasicNameValuePair("imei", strImeiUsuario));
				// send the variable and value, in other words post, to the URL
				JSONObject respuestaHeader = post.getServerData(objNameValuePairs, mstrUrlConnect);
				if (respuestaHeader != null)
				{
					mintRetCode = respuestaHeader.getInt("retCode");
					if (mintRetCode == 0)
					{
						bIsEstacionamientoActivo = true;
					}
					else
					{
						// Only code 1 means there is no active parking
						if (mintRetCode != 1)
						{
							bIsEstacionamientoActivo = true;
						}
					}
				}
			}
			catch (JSONException e) 
			{
				mintRetCode = 999;
				// An unreadable reply also counts as active, with code 999.
				bIsEstacionamientoActivo = true;
				e.printStackTrace();
			}
			catch (Throwable e) 
			{
			}
			return bIsEstacionamientoActivo;
		}
	}
}
