/*
 * Fetches the list of businesses from the server for a user token and hands it to a
 * caller-supplied listener. getComercios starts a background task that posts the token to the
 * server's /getComercios path. The task turns each entry of the reply's comercios array into an
 * ItemComercio, and the listener is then called on the UI thread. The return code travels through
 * the outer field mintRetCode, written during the background work and read in onPostExecute, while
 * the list is the task's result.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercio;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetComercios
{
	/**
	 * Optional; when it is null the list is still fetched, but nobody is told.
	 */
	private OnGetComerciosListener setOnGetComerciosListener;
	
	public static abstract class OnGetComerciosListener
	{
		public abstract void OnGetComercios(int intResultado, ArrayList<ItemComercio> arrComerciosPromociones);
	}
	
	private int mintRetCode;
	private Context mcontext;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private AppAparcar mAppAparcar;
	private String mstrIpServer;
	
	public CnnGetComercios(Context mcontext, OnGetComerciosListener mOnGetComerciosListener)
	{
		this.setOnGetComerciosListener = mOnGetComerciosListener;
		this.mcontext = mcontext;
		
		// The application context must be an AppAparcar, otherwise these casts throw
		// ClassCastException; the server address is read once here, so each instance keeps the URL
		// it was built with.
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		mstrIpServer = ((AppAparcar) this.mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/getComercios";

		post = new HttpPostAux();
	}
	
	public void getComercios(String strTokenUsuario)
	{
		cAsyncgetComercios tarea = new cAsyncgetComercios(strTokenUsuario);
		tarea.execute();
	}
	
	private class cAsyncgetComercios extends AsyncTask<Void, Void, ArrayList<ItemComercio>>
	{
		private String mstrTokenUsuario;
		
		public cAsyncgetComercios(String strTokenUsuario)
		{
			mstrTokenUsuario = strTokenUsuario;
		}
		
		@Override
		protected void onPreExecute() 
		{
		    super.onPreExecute();
		}

		@Override
		protected ArrayList<ItemComercio> doInBackground(Void... arg0) 
		{
			return getComercios(mstrTokenUsuario);
		}
		
		
		@Override
		protected void onPostExecute(ArrayList<ItemComercio> arrcomercios) 
		{
			super.onPostExecute(arrcomercios);

			if (setOnGetComerciosListener != null)
			{
				setOnGetComerciosListener.OnGetComercios(mintRetCode, arrcomercios);
			}
		}
		
		
		private ArrayList<ItemComercio> getComercios(String strTokenUsuario)
		{
			final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			ArrayList<ItemComercio> objAuxComercios = new ArrayList<ItemComercio>();
			
			// 999 is the code reported when no reply arrives or the reply cannot be read; only a
			// retCode sent by the server overwrites it.
			mintRetCode = 999;
			
			try 
			{
				//-- persona 
				nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
				// send the variable and value, in other words post, to the URL
				JSONObject respuestaHeader = post.getServerData(nameValuePairs, mstrUrlConnect);
				if (respuestaHeader != null)
				{
					mintRetCode = respuestaHeader.getInt("retCode");
					if (mintRetCode == 0)
					{
						// With retCode 0 but no comercios key the list stays empty, as it does for
						// any non-zero code, so the returned list is never null.
						if (respuestaHeader.has("comercios"))
						{
							JSONArray objJSONArrayComercios = respuestaHeader.getJSONArray("comercios");

							for (int i = 0; i < objJSONArrayComercios.length(); i++)
							{
								// An empty coordinate string becomes "0.0" so Double.parseDouble
								// does not fail on it: latitud "" gives 0.0, while latitud "41.5"
								// gives 41.5.
								String strLatitud = (objJSONArrayComercios.getJSONObject(i).getString("latitud").length() == 0 ? "0.0" : objJSONArrayComercios.getJSONObject(i).getString("latitud"));
								String strLongitud = (objJSONArrayComercios.getJSONObject(i).getString("longitud").length() == 0 ? "0.0" : objJSONArrayComercios.getJSONObject(i).getString("longitud"));
								
								objAuxComercios.add(new ItemComercio(objJSONArrayComercios.getJSONObject(i).getInt("id"), objJSONArrayComercios.getJSONObject(i).getString("nombre"), Double.parseDouble(strLatitud), Double.parseDouble(strLongitud) ));
								
							}
							
						}
					}
				}
			}
			catch (JSONException e) 
			{
				// Items added before a malformed entry stay in the returned list, but the code
				// reads 999.
				mintRetCode = 999;
				e.printStackTrace();
			}
			catch (Throwable e) 
			{
			}
			return objAuxComercios;
		}
	}
}
