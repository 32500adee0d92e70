/*
 * Fetches the parkings list from the server for a user token and hands it to a listener. Each call
 * to the public method starts a new background task. The task posts the token to the path built in
 * the constructor and turns each entry of the returned "parkings" array into an item. Then, on the
 * main thread, it passes the server's return code and the list to the listener. The return code
 * lives in a field of the outer object: it is written in the background and read in the completion
 * step.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Parking.ItemParking;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetParkings {
	private OnGetParkingsListener setOnGetParkingsListener;
	private String mstrIpServer;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private int mintRetCode;
	private Context mcontext;
	private AppAparcar mAppAparcar;

	public CnnGetParkings(Context Pcontext, OnGetParkingsListener listener){
		setOnGetParkingsListener = listener;
		mcontext = Pcontext;
		mAppAparcar = (AppAparcar) Pcontext.getApplicationContext();
		mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		// The endpoint is fixed once here from the server address the application object reports,
		// so a later change of that address does not reach an existing instance.
		mstrUrlConnect = mstrIpServer + "/get_parkings";
		post = new HttpPostAux();
	}
	
	/**
	 * Each call creates and runs a new task, because an AsyncTask can be executed only once; the
	 * token is captured by the task at this point.
	 */
	public void GetParkings(String Ptoken){
		cAsyncGetParkings mAuthTask = new cAsyncGetParkings(Ptoken);
		mAuthTask.execute();
	}
	
	
 
	private class cAsyncGetParkings extends AsyncTask<Void, Void, ArrayList<ItemParking>> {
		private String mstrTokenUsuario;
		
		public cAsyncGetParkings(String Ptoken) {
			mstrTokenUsuario=Ptoken;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ItemParking> doInBackground(Void... params) {
			return GetParkings(mstrTokenUsuario);
		}

		@Override
		protected void onPostExecute(ArrayList<ItemParking> result) {
			super.onPostExecute(result);
			// This runs on the main thread after the background work. With a null listener the
			// code and list are simply dropped.
			if (setOnGetParkingsListener != null) setOnGetParkingsListener.OnGetParkings(mintRetCode, result);
		}
		
		private ArrayList<ItemParking> GetParkings(String Ptoken) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			ArrayList<ItemParking> parkings;
			parkings = new ArrayList<ItemParking>();
			// 999 is the fallback code. It stays if no response comes back and is set again on a
			// JSON error, so the listener then gets 999 with an empty or partly filled list.
			mintRetCode = 999;
			try{
				postParameters.add(new BasicNameValuePair("token", Ptoken));
				JSONObject jsonRes = post.getServerData(postParameters, mstrUrlConnect);
                
                if (jsonRes != null) {
                	mintRetCode = jsonRes.getInt("retCode");
	            	// Only code 0 fills the list; any other server code, say 3, reaches the
	            	// listener with an empty list.
	            	if (mintRetCode == 0){
	            		JSONArray jsonParkings = jsonRes.getJSONArray("parkings");
	            		for(int i=0;i<jsonParkings.length();i++){
	            			// Latitude and longitude arrive as strings and go through the
	            			// application's double parser, while the other numeric fields are read
	            			// directly as JSON ints.
	            			parkings.add(new ItemParking(
	            				jsonParkings.getJSONObject(i).getInt("id"),
	            				jsonParkings.getJSONObject(i).getString("descripcion"),
	            				jsonParkings.getJSONObject(i).getString("direccion"),
	            				jsonParkings.getJSONObject(i).getString("telefono"),
	            				jsonParkings.getJSONObject(i).getString("email"),
	            				mAppAparcar.parseDouble(jsonParkings.getJSONObject(i).getString("latitud")),
	            				mAppAparcar.parseDouble(jsonParkings.getJSONObject(i).getString("longitud")),
	            				jsonParkings.getJSONObject(i).getInt("plazas_totales"),
	            				jsonParkings.getJSONObject(i).getInt("plazas_disponibles"),
	            				0,
	            				jsonParkings.getJSONObject(i).getInt("id_ciudad")
	            			));
	            		}
	            		
	                }
            	}
            } catch(JSONException e) {
            	mintRetCode = 999;
                e.printStackTrace();
            }
            catch(Throwable t){
            	
            }
			return parkings;
		}
		
	
	}
	public static abstract class OnGetParkingsListener {
		public abstract void OnGetParkings(int PretCode, ArrayList<ItemParking> Pparkings);
     }
}
