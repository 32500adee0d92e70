/*
 * Downloads shop promotions from the get_comercio_promociones endpoint, either all of them or one
 * by id, and delivers them to a listener. A public method starts an AsyncTask whose background
 * step posts the token and optional id and builds ItemComercioPromocion objects. Each object
 * carries a decoded image, start and end dates, a city id and a list of linked parkings. The
 * server's retCode is kept in mintRetCode and passed with the list in onPostExecute.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocion;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocionParking;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetComercioPromociones {

	private OnGetComercioPromocionesListener setOnGetComercioPromocionesListener;
	private Context mcontext;
	private AppAparcar mAppAparcar;
	private int mintRetCode;
	private String mstrIpServer;
	private String mstrUrlConnect;
	private HttpPostAux post;

	public CnnGetComercioPromociones(Context context, OnGetComercioPromocionesListener argsetOnGetComercioPromocionesListener) {
		setOnGetComercioPromocionesListener = argsetOnGetComercioPromocionesListener;
		mcontext = context;
		mAppAparcar = (AppAparcar)mcontext.getApplicationContext();
		mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/get_comercio_promociones";
		post = new HttpPostAux();
	}

	/**
	 * Passes 0, so no promotion id is posted and only the token is sent.
	 */
	public void getComercioPromociones(String argstrTokenUsuario) {
		getComercioPromocion(argstrTokenUsuario, 0);
	}

	/**
	 * Any id of 0 or below behaves like getComercioPromociones, because only positive ids are
	 * added to the request.
	 */
	public void getComercioPromocion(String argstrTokenUsuario, int idPromocion) {
		cAsyncGetComercioPromociones conn = new cAsyncGetComercioPromociones(argstrTokenUsuario, idPromocion);
		conn.execute();
	}

	private class cAsyncGetComercioPromociones extends AsyncTask<Void, Void, ArrayList<ItemComercioPromocion>> {

		private String mstrTokenUsuario;
		private int mintIdPromocion;

		public cAsyncGetComercioPromociones(String argstrTokenUsuario, int idPromocion) {
			mstrTokenUsuario = argstrTokenUsuario;
			mintIdPromocion = idPromocion;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ItemComercioPromocion> doInBackground(Void... params) {
			return getComercioPromociones(mstrTokenUsuario, mintIdPromocion);
		}

		@Override
		protected void onPostExecute(ArrayList<ItemComercioPromocion> result) {
			super.onPostExecute(result);
			if (setOnGetComercioPromocionesListener != null) {

				setOnGetComercioPromocionesListener.OnGetComercioPromociones(mintRetCode, result);
			}
		}

		/**
		 * Returns the promotions parsed so far even when parsing stops early.
		 */
		private ArrayList<ItemComercioPromocion> getComercioPromociones(String argstrTokenUsuario, int idPromocion) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
			ArrayList<ItemComercioPromocion> objPromociones = new ArrayList<>();

			String strInfo;

			mintRetCode = 999;

			try {
				// parametros
				nameValuePairs.add(new BasicNameValuePair("token", argstrTokenUsuario ));
				if (idPromocion > 0) {
					strInfo = String.valueOf(idPromocion);
					nameValuePairs.add(new BasicNameValuePair("id_comercio_promocion", strInfo));
				}

				JSONObject json_data = post.getServerData(nameValuePairs, mstrUrlConnect);

				if (json_data != null) {

					// A reply with retCode 0 but no comercio_promociones key gives status 0 and an
					// empty list.
					mintRetCode = json_data.getInt("retCode");
					if (mintRetCode == 0) {
						if (json_data.has("comercio_promociones")) {
							JSONArray jPromociones = json_data.getJSONArray("comercio_promociones");
							for (int i = 0; i < jPromociones.length(); i++) {
								// A promotion without a parkings key gets an empty list rather
								// than null.
								ArrayList<ItemComercioPromocionParking> objParkings = new ArrayList();
								if (jPromociones.getJSONObject(i).has("parkings")) {
									for (int j = 0; j < jPromociones.getJSONObject(i).getJSONArray("parkings").length(); j++) {
										Log.d("getComercioPromociones", "parking: " + jPromociones.getJSONObject(i).getJSONArray("parkings").getInt(j));
										// Each entry of the parkings array is an int, and for each
										// one a record is built with the promotion's id and city
										// id; a promotion with parkings [4, 7] yields two records.
										objParkings.add(new ItemComercioPromocionParking(
											0,
											jPromociones.getJSONObject(i).getInt("id"),
											jPromociones.getJSONObject(i).getJSONArray("parkings").getInt(j),
											mAppAparcar.parseInt(jPromociones.getJSONObject(i).getString("id_ciudad"))
										));
									}
								}
								Log.d("getComercioPromociones", "size: " + objParkings.size());
								// The image field is Base64 text decoded to bytes, and dates are
								// parsed as yyyy-MM-dd; an empty string fills the third argument.
								objPromociones.add(
									new ItemComercioPromocion(
										jPromociones.getJSONObject(i).getInt("id"),
										Base64.decode(jPromociones.getJSONObject(i).getString("imagen"), Base64.DEFAULT),
										"",
										mAppAparcar.stringToDate(jPromociones.getJSONObject(i).getString("fecha_inicial"), "yyyy-MM-dd"),
										mAppAparcar.stringToDate(jPromociones.getJSONObject(i).getString("fecha_final"), "yyyy-MM-dd"),
										mAppAparcar.parseInt(jPromociones.getJSONObject(i).getString("id_ciudad")),
										objParkings
									)
								);
							}
						}
					}
				}
			} catch (JSONException e) {
				// Status becomes 999, while promotions already added stay in the returned list.
				mintRetCode = 999;
				e.printStackTrace();
			} catch (Throwable e) {
			}

			return objPromociones;
		}
	}

	/**
	 * OnGetComercioPromociones runs on the UI thread with the status code and the promotion list.
	 */
	public static abstract class OnGetComercioPromocionesListener {
		public abstract void OnGetComercioPromociones(int retCode, ArrayList<ItemComercioPromocion> objPromociones);
	}
}
