/*
 * Fetches the streets and parking tariffs of one city, chosen by id, from the
 * get_calles_tarifas_manual endpoint. The flow matches the coordinate-based request: getCalles
 * starts an AsyncTask, the background step posts the token and city id and parses the JSON into
 * ItemCalle and ItemTarifa objects, and onPostExecute separates them by type before calling the
 * listener. The status code reaches the listener through the shared field mintRetCode instead of
 * the task result.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Calle.ItemCalle;
import com.obnotro.tortosa.objects.Calle.ItemTarifa;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetCallesManual {

	/**
	 * May be null; the fetch then runs but nothing is notified.
	 */
	private OnGetCallesManualListener setOnGetCallesManualListener;
	private Context mcontext;
	private AppAparcar mAppAparcar;
	/**
	 * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned.
	 */
	private int mintRetCode;
	private String mstrIpServer;
	private String mstrUrlConnect;
	private HttpPostAux post;

	public CnnGetCallesManual(Context context, OnGetCallesManualListener argsetOnGetCallesManualListener) {
		setOnGetCallesManualListener = argsetOnGetCallesManualListener;
		mcontext = context;
		mAppAparcar = (AppAparcar)mcontext.getApplicationContext();
		mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		// The endpoint is resolved once from the application's server address when this object is
		// built.
		mstrUrlConnect = mstrIpServer + "/get_calles_tarifas_manual";
		post = new HttpPostAux();
	}

	/**
	 * Non-blocking; the city id is sent as text, so 12 is posted as id_ciudad=12.
	 */
	public void getCalles(String argstrTokenUsuario, int idCiudad) {
		cAsyncGetCalles conn = new cAsyncGetCalles(argstrTokenUsuario, idCiudad);
		conn.execute();
	}

	private class cAsyncGetCalles extends AsyncTask<Void, Void, ArrayList<Object>> {

		private String mstrTokenUsuario;
		private double mdblLatitud, mdblLongitud;
		private int mintIdCiudad;

		public cAsyncGetCalles(String argstrTokenUsuario, int idCiudad) {
			mstrTokenUsuario = argstrTokenUsuario;
			mintIdCiudad = idCiudad;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(Void... params) {
			return getCalles(mstrTokenUsuario, mintIdCiudad);
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			if (setOnGetCallesManualListener != null) {
				ArrayList<ItemCalle> objCalles = new ArrayList<ItemCalle>();
				ArrayList<ItemTarifa> objTarifas = new ArrayList<ItemTarifa>();
				for (Object item : result) {
					if (item != null) {
						if (item instanceof ItemCalle) {
							objCalles.add((ItemCalle)item);
						} else if (item instanceof ItemTarifa) {
							objTarifas.add((ItemTarifa)item);
						}
					}
				}
				setOnGetCallesManualListener.OnGetCallesManual(mintRetCode, objCalles, objTarifas);
			}
		}

		/**
		 * Collects streets and tariffs in separate lists, then concatenates them with streets
		 * first into one list that onPostExecute can take apart again by instanceof.
		 */
		private ArrayList<Object> getCalles(String argstrTokenUsuario, int idCiudad) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
			ArrayList<ItemCalle> objCalles = new ArrayList<>();
			ArrayList<ItemTarifa> objTarifas = new ArrayList<ItemTarifa>();
			ArrayList<Object> objResult = new ArrayList<>();

			String strInfo;

			// 999 is the status reported when no reply arrives or parsing fails.
			mintRetCode = 999;

			try {
				// parametros
				nameValuePairs.add(new BasicNameValuePair("token", argstrTokenUsuario ));
				strInfo = String.valueOf(idCiudad);
				nameValuePairs.add(new BasicNameValuePair("id_ciudad", strInfo));

				JSONObject json_data = post.getServerData(nameValuePairs, mstrUrlConnect);

				if (json_data != null) {

					mintRetCode = json_data.getInt("retCode");
					// Both arrays are read only when the server reports 0; any other code yields
					// empty lists.
					if (mintRetCode == 0) {
						JSONArray jCalles = json_data.getJSONArray("calles");
						int id, id_ciudad, zona_id;
						String descripcion, descripcion_app, area, ciudad_nombre, zona_descripcion;
						double latitud_calle, longitud_calle;
						boolean bolArea = false;
						for (int i = 0; i < jCalles.length(); i++) {
							id = jCalles.getJSONObject(i).getInt("id");
							descripcion = jCalles.getJSONObject(i).getString("descripcion");
							descripcion_app = jCalles.getJSONObject(i).getString("descripcion_app");
							area = jCalles.getJSONObject(i).getString("area");
							// For example, area "1" gives true and area "2" gives false.
							bolArea = area.equals("1") ? true : false;
							latitud_calle = jCalles.getJSONObject(i).getDouble("latitud");
							longitud_calle = jCalles.getJSONObject(i).getDouble("longitud");
							id_ciudad = jCalles.getJSONObject(i).getInt("id_ciudad");
							ciudad_nombre = jCalles.getJSONObject(i).getString("ciudad_nombre");
							zona_id = jCalles.getJSONObject(i).getInt("zona_id");
							zona_descripcion = jCalles.getJSONObject(i).getString("zona_descripcion");

							objCalles.add(new ItemCalle(id, descripcion, descripcion_app, bolArea, latitud_calle, longitud_calle, id_ciudad, ciudad_nombre, zona_id, zona_descripcion));
						}
						// Tariffs are parsed only after every street succeeded, so a bad street
						// entry leaves both lists partly or wholly empty.
						JSONArray jTarifas = json_data.getJSONArray("tarifas");
						String matricula, zona, ciudad, tarifa;
						Double precio_hora;
						int tiempo_maximo;
						BigDecimal bigPrecioHora;
						for (int i = 0; i < jTarifas.length(); i++) {
							matricula = jTarifas.getJSONObject(i).getString("matricula");
							zona = jTarifas.getJSONObject(i).getString("zona");
							ciudad = jTarifas.getJSONObject(i).getString("ciudad");
							tarifa = jTarifas.getJSONObject(i).getString("tarifa");
							tiempo_maximo = jTarifas.getJSONObject(i).getInt("tiempo_maximo");
							precio_hora = jTarifas.getJSONObject(i).getDouble("precio_hora");
							bigPrecioHora = new BigDecimal(precio_hora);

							objTarifas.add(new ItemTarifa(matricula, zona, ciudad, tarifa, tiempo_maximo, bigPrecioHora));
						}
					}
				}
			} catch (JSONException e) {
				// Reports failure even when some items were already parsed and are still returned
				// below.
				mintRetCode = 999;
				e.printStackTrace();
			} catch (Throwable e) {
			}

			// Items parsed before an exception are kept and still delivered.
			for (Object obj : objCalles) {
				objResult.add(obj);
			}
			for (Object obj : objTarifas) {
				objResult.add(obj);
			}

			return objResult;
		}
	}

	/**
	 * Receives the status code and the two typed lists, on the UI thread.
	 */
	public static abstract class OnGetCallesManualListener {
		public abstract void OnGetCallesManual(int retCode, ArrayList<ItemCalle> objCalles, ArrayList<ItemTarifa> objTarifas);
	}
}
