/*
 * Fetches the privacy policy, cookies and terms-of-use texts from the server for a user token and
 * language, and hands them to a listener on the UI thread. The constructor builds the endpoint URL
 * from the application's server address. getTextosLegales starts an AsyncTask whose background
 * step posts the token and language, parses the reply and stores the return code in the outer
 * field mintRetCode. onPostExecute then reads that field and passes it to the listener together
 * with the parsed item.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.TextoLegal.ItemTextoLegal;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetTextosLegales {

	private Context mcontext;
    private AppAparcar mAppAparcar;
	private String mstrUrlConnect;
	private String mstrIpServer;
    private HttpPostAux post;

    /**
     * Return code of the latest request, written in the background step's finally block and read
     * in onPostExecute; 0 is the server's success code and 999 means no usable answer.
     */
    private int mintRetCode;
	
	public static abstract class OnGetTextosLegalesListener{
		public abstract void OnGetTextosLegales(int rtnCode, ItemTextoLegal item);
	}
	
	private OnGetTextosLegalesListener setOnGetTextosLegalesListener;
	
	public CnnGetTextosLegales(Context mcontext, OnGetTextosLegalesListener setOnGetTextosLegalesListener){
		this.setOnGetTextosLegalesListener = setOnGetTextosLegalesListener;
		this.mcontext=mcontext;
        // The cast requires the application object to be an AppAparcar, otherwise a
        // ClassCastException is thrown here.
        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
        this.mstrIpServer = ((AppAparcar)mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = mstrIpServer + "/get_textos_legales";
        post = new HttpPostAux();
	}
	
	public void getTextosLegales(String mstrTokenUsuario, String mstrIdioma){
		new cAsyncGetTextosLegales(mstrTokenUsuario, mstrIdioma).execute();
	}
	
	private class cAsyncGetTextosLegales extends AsyncTask<Void, Void, ItemTextoLegal>{
		
		private String mstrTokenUsuario;
		private String mstrIdioma;
		
		public cAsyncGetTextosLegales(String mstrTokenUsuario, String mstrIdioma){
			this.mstrTokenUsuario = mstrTokenUsuario;
			this.mstrIdioma = mstrIdioma;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ItemTextoLegal doInBackground(Void... params) {
			return getTextosLegales(this.mstrTokenUsuario, this.mstrIdioma);
		}
		
		@Override
		protected void onPostExecute(ItemTextoLegal result) {
			super.onPostExecute(result);
			
			if (setOnGetTextosLegalesListener != null){
				setOnGetTextosLegalesListener.OnGetTextosLegales(mintRetCode, result);
			}
		}
		
		private ItemTextoLegal getTextosLegales(String mstrTokenUsuario, String mstrIdioma){
			// Starts at 999 so that a null response leaves the error code in place.
			int rtnCode = 999;
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// An empty item is returned whenever the call fails or retCode is not 0, so the
			// listener receives a non-null item in every case shown here.
			ItemTextoLegal item = new ItemTextoLegal();
						
			try {
				pairs.add(new BasicNameValuePair("token", mstrTokenUsuario));
				pairs.add(new BasicNameValuePair("lang", mstrIdioma));

                JSONObject jsonData = post.getServerData(pairs, mstrUrlConnect);
				
				if (jsonData != null) {
					rtnCode = jsonData.getInt("retCode");
					
					if (rtnCode == 0){
						JSONArray jsonarray = jsonData.getJSONArray("textos_legales");
																	
						// Only the first element of the array is read; an empty array makes
						// getJSONObject(0) throw JSONException, which resets the code to 999 and
						// keeps the empty item.
						item = new ItemTextoLegal(jsonarray.getJSONObject(0).getString("politica_de_privacidad")
								, jsonarray.getJSONObject(0).getString("cookies")
								, jsonarray.getJSONObject(0).getString("condiciones_de_uso"));
					}
				}
			} catch (JSONException e) {
				rtnCode = 999;
				e.printStackTrace();
			}catch (Throwable e) {
		    } finally {
		    	// The local code is copied to the shared field on every path, including other
		    	// Throwables, which are caught without changing rtnCode.
		    	mintRetCode = rtnCode;
		    }
			return item;
		}	
	}
}
