/*
 * Fetches streets and parking tariffs near a coordinate from the get_calles_tarifas endpoint and
 * passes them to a listener. getCalles starts an AsyncTask whose background step posts the token,
 * latitude, longitude and radius, parses the JSON reply into ItemCalle and ItemTarifa objects, and
 * packs both into one mixed list. onPostExecute splits that list back by type on the UI thread.
 * The server's retCode travels separately through the field mintRetCode, which is written in the
 * background and read once the task finishes.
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

public class CnnGetCalles {

	/**
	 * Result callback; when null, the request still runs but its results are dropped.
	 */
	private OnGetCallesListener setOnGetCallesListener;
	private Context mcontext;
	private AppAparcar mAppAparcar;
	/**
	 * Status given to the listener: 999 until a reply's retCode is read, then the server's value,
	 * and 999 again after a JSON parsing error.
	 */
	private int mintRetCode;
	private String mstrIpServer;
	private String mstrUrlConnect;
	private HttpPostAux post;

	/**
	 * The application context must be an AppAparcar or the casts throw; the URL is built once
	 * here, so a later change of server address does not reach this instance.
	 */
	public CnnGetCalles(Context context, OnGetCallesListener argsetOnGetCallesListener) {
		setOnGetCallesListener = argsetOnGetCallesListener;
		mcontext = context;
		mAppAparcar = (AppAparcar)mcontext.getApplicationContext();
		mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/get_calles_tarifas";
		post = new HttpPostAux();
	}

	/**
	 * Returns at once; each call starts a new task, and the result arrives later through the
	 * listener.
	 */
	public void getCalles(String argstrTokenUsuario, Double latitud, Double longitud, int radio) {
		cAsyncGetCalles conn = new cAsyncGetCalles(argstrTokenUsuario, latitud, longitud, radio);
		conn.execute();
	}

	private class cAsyncGetCalles extends AsyncTask<Void, Void, ArrayList<Object>> {

		private String mstrTokenUsuario;
		private double mdblLatitud, mdblLongitud;
		private int mintRadio;

		public cAsyncGetCalles(String argstrTokenUsuario, Double latitud, Double longitud, int radio) {
			mstrTokenUsuario = argstrTokenUsuario;
			mdblLatitud = latitud;
			mdblLongitud = longitud;
			mintRadio = radio;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(Void... params) {
			return getCalles(mstrTokenUsuario, mdblLatitud, mdblLongitud, mintRadio);
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			if (setOnGetCallesListener != null) {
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
				setOnGetCallesListener.OnGetCalles(mintRetCode, objCalles, objTarifas);
			}
		}

		/**
		 * Runs on the background thread and never returns null; on a failure it returns whatever
		 * streets and tariffs were parsed before it.
		 */
		private ArrayList<Object> getCalles(String argstrTokenUsuario, double latitud, double longitud, int radio) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
			ArrayList<ItemCalle> objCalles = new ArrayList<>();
			ArrayList<ItemTarifa> objTarifas = new ArrayList<ItemTarifa>();
			ArrayList<Object> objResult = new ArrayList<>();

			String strInfo;

			mintRetCode = 999;

			try {
				// parametros
				nameValuePairs.add(new BasicNameValuePair("token", argstrTokenUsuario ));
				strInfo = String.valueOf(latitud);
				nameValuePairs.add(new BasicNameValuePair("latitud", strInfo));
				strInfo = String.valueOf(longitud);
				nameValuePairs.add(new BasicNameValuePair("longitud", strInfo));
				strInfo = String.valueOf(radio);
				nameValuePairs.add(new BasicNameValuePair("radio", strInfo));

				// A blocking network call, which is why it runs inside doInBackground; a null
				// reply leaves mintRetCode at 999 and both lists empty.
				JSONObject json_data = post.getServerData(nameValuePairs, mstrUrlConnect);

				if (json_data != null) {

					mintRetCode = json_data.getInt("retCode");
					// A nonzero retCode, for example 3, skips parsing and reaches the listener as
					// 3 with two empty lists.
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
							// Only the exact string "1" marks an area; "0", "true" or " 1" all
							// give false.
							bolArea = area.equals("1") ? true : false;
							latitud_calle = jCalles.getJSONObject(i).getDouble("latitud");
							longitud_calle = jCalles.getJSONObject(i).getDouble("longitud");
							id_ciudad = jCalles.getJSONObject(i).getInt("id_ciudad");
							ciudad_nombre = jCalles.getJSONObject(i).getString("ciudad_nombre");
							zona_id = jCalles.getJSONObject(i).getInt("zona_id");
							zona_descripcion = jCalles.getJSONObject(i).getString("zona_descripcion");

							objCalles.add(new ItemCalle(id, descripcion, descripcion_app, bolArea, latitud_calle, longitud_calle, id_ciudad, ciudad_nombre, zona_id, zona_descripcion));
						}
						// A missing tarifas key throws JSONException after the streets loop, so
						// the listener gets 999 together with every street already parsed.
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
				// Replaces a retCode of 0 already read, so one malformed entry reports failure
				// even though earlier items are still returned.
				mintRetCode = 999;
				e.printStackTrace();
			} catch (Throwable e) {
			}

			// Other Throwables are caught without touching mintRetCode, so the listener sees the
			// last value set: 999 or the server's code.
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
	 * OnGetCalles runs on the UI thread, and both lists it receives are non-null, though they may
	 * be empty.
	 */
	public static abstract class OnGetCallesListener {
		public abstract void OnGetCalles(int retCode, ArrayList<ItemCalle> objCalles, ArrayList<ItemTarifa> objTarifas);
	}
}
