/*
 * Retrieves the currently valid promotions for a user token and passes them to a listener. Each
 * request runs in its own background task, which posts the token and builds one item per entry of
 * the optional "promociones" array. Dates and integers are converted through helpers on the
 * application object, and money values become BigDecimal. The return code and list are then
 * reported on the main thread. Between those two steps the code is held in the outer object's
 * field.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Promocion.ItemPromocion;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetPromociones {
	private OnGetPromocionesListener setOnGetPromocionesListener;
	private AppAparcar mAppAparcar;
	private String mstrIpServer;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private int mintRetCode;
	private Context mcontext;

	
	
	public CnnGetPromociones(Context Pcontext, OnGetPromocionesListener listener){
		setOnGetPromocionesListener = listener;
		mcontext = Pcontext;
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		// The endpoint is built once from the application's server address and shared by all
		// requests from this instance.
		mstrUrlConnect = mstrIpServer + "/get_promociones_validas";
		post = new HttpPostAux();
	}
	
	/**
	 * Each call makes a new task because an AsyncTask may be executed only once.
	 */
	public void getPromociones(String Ptoken){
		cAsyncgetPromociones mAuthTask = new cAsyncgetPromociones(Ptoken);
		mAuthTask.execute();
	}
	
	private class cAsyncgetPromociones extends AsyncTask<Void, Void, ArrayList<ItemPromocion>> {
		private String mstrTokenUsuario;
		
		public cAsyncgetPromociones(String Ptoken) {
			mstrTokenUsuario=Ptoken;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ItemPromocion> doInBackground(Void... params) {
			return getPromociones(mstrTokenUsuario);
		}

		@Override
		protected void onPostExecute(ArrayList<ItemPromocion> result) {
			super.onPostExecute(result);
			// This is called on the main thread; without a listener the result is discarded.
			if (setOnGetPromocionesListener != null) setOnGetPromocionesListener.OnGetPromociones(mintRetCode, result);
		}
		
		private ArrayList<ItemPromocion> getPromociones(String Ptoken) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			ArrayList<ItemPromocion> promociones;
			promociones = new ArrayList<ItemPromocion>();
			// 999 stays when there is no reply and is restored on a JSON error; the list then
			// holds only items added before the failure.
			mintRetCode = 999;
			
			JSONArray jsonPromociones;
			try {
				postParameters.add(new BasicNameValuePair("token", Ptoken));
				JSONObject jsonRes = post.getServerData(postParameters, mstrUrlConnect);

				if (jsonRes != null) {
					mintRetCode = jsonRes.getInt("retCode");
					if (mintRetCode == 0) {
						// A missing array is accepted here: code 0 with no "promociones" key
						// yields an empty list and code 0, not an error.
						if (jsonRes.has("promociones")) {
							jsonPromociones = jsonRes.getJSONArray("promociones");
							for (int i = 0; i < jsonPromociones.length(); i++) {
								// The valor and importe fields are parsed from their text into
								// BigDecimal, so a value like "1.50" stays exact. The two dates go
								// through stringToDate and the four integer fields through
								// parseInt.
								promociones.add(new ItemPromocion(
									jsonPromociones.getJSONObject(i).getInt("id"),
									jsonPromociones.getJSONObject(i).getString("descripcion"),
									mAppAparcar.stringToDate(jsonPromociones.getJSONObject(i).getString("fecha_inicial")),
									mAppAparcar.stringToDate(jsonPromociones.getJSONObject(i).getString("fecha_final")),
									mAppAparcar.parseInt(jsonPromociones.getJSONObject(i).getString("periodo")),
									mAppAparcar.parseInt(jsonPromociones.getJSONObject(i).getString("cantidad")),
									mAppAparcar.parseInt(jsonPromociones.getJSONObject(i).getString("tipo_promocion")),
									new BigDecimal(jsonPromociones.getJSONObject(i).getString("valor")),
									mAppAparcar.parseInt(jsonPromociones.getJSONObject(i).getString("tipo_importe")),
									new BigDecimal(jsonPromociones.getJSONObject(i).getString("importe"))
								));

							}
						}
					}
				}
			} catch (JSONException e) {
				mintRetCode = 999;
				e.printStackTrace();
			} catch (Throwable t) {

			}
			return promociones;
		}
	}
	public static abstract class OnGetPromocionesListener {
		public abstract void OnGetPromociones(int PretCode, ArrayList<ItemPromocion> Promociones);
     }
}
