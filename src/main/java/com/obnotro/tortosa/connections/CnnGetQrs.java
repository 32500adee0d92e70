/*
 * Asks the server to generate QR codes for a user token and device identifier and returns them to
 * a listener. The public method hands the token, identifier and requested quantity to a new
 * background task. The task posts all three and converts each entry of the returned "qrs" array
 * into an item. It then reports the return code and list on the main thread. The return code is
 * kept in the outer object's field between the background and completion steps.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Qr.ItemQr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetQrs{
	private OnGetQrsListener setOnGetQrsListener;
	private AppAparcar mAppAparcar;
	private String mstrIpServer;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private int mintRetCode;
	private Context mcontext;
	
	
	public CnnGetQrs(Context Pcontext, OnGetQrsListener listener){
		setOnGetQrsListener = listener;
		mcontext = Pcontext;
		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		mstrIpServer = mAppAparcar.getServerIp();
		mstrUrlConnect = mstrIpServer + "/generar_qrs";
		post = new HttpPostAux();
	}
	
	/**
	 * Every call starts a separate task, so two calls send two independent generation requests.
	 */
	public void getQrs(String Ptoken, String Pimei, int Pcantidad){
		cAsyncGetQrs mAuthTask = new cAsyncGetQrs(Ptoken, Pimei, Pcantidad);
		mAuthTask.execute();
	}
	
	private class cAsyncGetQrs extends AsyncTask<Void, Void, ArrayList<ItemQr>> {
		private String mstrTokenUsuario;
		private String mstrImei;
		private int mintCantidad;
		
		public cAsyncGetQrs(String Ptoken, String Pimei, int Pcantidad) {
			mstrTokenUsuario=Ptoken;
			mstrImei=Pimei;
			mintCantidad=Pcantidad;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ItemQr> doInBackground(Void... params) {
			return getQrs(mstrTokenUsuario, mstrImei, mintCantidad);
		}

		@Override
		protected void onPostExecute(ArrayList<ItemQr> result) {
			super.onPostExecute(result);
			// This runs on the main thread once the request finishes; a null listener drops the
			// result.
			if (setOnGetQrsListener != null) setOnGetQrsListener.OnGetQrs(mintRetCode, result);
		}
		
		private ArrayList<ItemQr> getQrs(String Ptoken,String Pimei, int Pcantidad) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			ArrayList<ItemQr> qrs;
			qrs = new ArrayList<ItemQr>();
			// 999 remains when the server gives no reply and is set again on a JSON error.
			mintRetCode = 999;
			try{
				JSONObject jsonRes;
				postParameters.add(new BasicNameValuePair("token", Ptoken));
		        postParameters.add(new BasicNameValuePair("imei", Pimei));
		        // The quantity is sent as its decimal text; for example, 5 becomes "5".
		        postParameters.add(new BasicNameValuePair("cantidad", String.valueOf(Pcantidad)));
		        jsonRes = post.getServerData(postParameters, mstrUrlConnect);
		        
		        if (jsonRes != null) {
		        	mintRetCode = jsonRes.getInt("retCode");
	            	if (mintRetCode == 0){
	            		JSONArray jsonQrs = jsonRes.getJSONArray("qrs");
	            		for(int i=0;i<jsonQrs.length();i++){
	            				
	            			// The first argument is always 0 here, and the server's identifier is
	            			// the id_qr string. The entry flag is parsed as an int, with any
	            			// nonzero value meaning true: "1" gives true and "0" gives false.
	            			qrs.add(new ItemQr(
	            				0,
	            				jsonQrs.getJSONObject(i).getString("id_qr"),
	            				mAppAparcar.stringToDate(jsonQrs.getJSONObject(i).getString("fecha_hora_generacion")),
	            				(mAppAparcar.parseInt(jsonQrs.getJSONObject(i).getString("entrada"))!= 0),
	            				mAppAparcar.stringToDate(jsonQrs.getJSONObject(i).getString("fecha_hora_entrada")),
	            				jsonQrs.getJSONObject(i).getString("parking_descripcion"),
	            				mAppAparcar.parseInt(jsonQrs.getJSONObject(i).getString("id_parking"))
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
			return qrs;
		}
		
	
	}
	
	public static abstract class OnGetQrsListener {
		public abstract void OnGetQrs(int PretCode, ArrayList<ItemQr> Pqrs);
     }
}
