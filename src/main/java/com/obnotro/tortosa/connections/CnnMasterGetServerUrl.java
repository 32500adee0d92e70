/*
 * Asks the master server, through a background POST to its get-server endpoint, for a server URL
 * and hands the result to a listener on the UI thread. The caller supplies the POST parameters.
 * doInBackground posts them and returns the URL, and onPostExecute passes it on together with a
 * return code. The address comes from the application's master IP, not its server IP, and the
 * return code is kept on this outer object rather than in the task.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnMasterGetServerUrl
{
	// Interfaz
    private OnGetServerUrlListener setOnGetServerUrlListener = null;
    private String mstrUrlConnect;
    private AppAparcar mAppAparcar;
    private Context mcontext;
    private String mstrIpServer;
    private HttpPostAux post;
    /**
     * Set on the background thread and read in onPostExecute; because it belongs to this object,
     * every task started from it writes the same field.
     */
    private int mintRetCode;
        
	public CnnMasterGetServerUrl(Context context, OnGetServerUrlListener onGetServerUrlListener)
    {
		setOnGetServerUrlListener = onGetServerUrlListener;
			mcontext = context;
			mAppAparcar = ((AppAparcar) mcontext.getApplicationContext());
    	mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getMasterIp();
        mstrUrlConnect = mstrIpServer + "/api/get-server";
        post = new HttpPostAux();	
    }	
	
	public abstract static class OnGetServerUrlListener
    {
        /**
         * 
         * @param retCode: 
         *      0 -> URL RECIBIDA 
         *      999 -> ERROR EN LA COMUNICACIÓN CON EL SERVIDOR
         * @param url
         */
        public abstract void OnGetServerUrl(int retCode, String url);
    }  
	
	/**
	 * The list is handed to the task as is and posted without any parameters added.
	 */
	public void getServerUrl(ArrayList<NameValuePair> nameValuePairs)
	{
		cAsyncGetServerUrl getServerUrlTask = new cAsyncGetServerUrl(nameValuePairs);
		getServerUrlTask.execute();    	
	}
	
	private class cAsyncGetServerUrl extends AsyncTask<Void, Void, String>
	{
		private ArrayList<NameValuePair> mlistParams;
		public cAsyncGetServerUrl(ArrayList<NameValuePair> listParams)
		{
			mlistParams = listParams;
		}

    	@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... nothing)
        {
            return (getServerUrl(mlistParams));
        }

        @Override
        protected void onPostExecute(String strUrl)
        {
            super.onPostExecute(strUrl);
            if (setOnGetServerUrlListener!=null)
            {
            	setOnGetServerUrlListener.OnGetServerUrl(mintRetCode, strUrl);
            }
        }
        
        private String getServerUrl(ArrayList<NameValuePair> nameValuePairs)
        {
        	String strUrl="";
        	JSONObject postDataServer;
        	// Only a response with a readable url switches this to 0; a null response, a missing
        	// url or any thrown error leaves 999 with an empty URL.
        	mintRetCode=999;
        	
        	try
			{
	            // Enviar al servidor
	            postDataServer = post.getServerData(nameValuePairs, mstrUrlConnect);
                            		    
			    if(postDataServer!=null) //  si nos devuelve correctamente
			    {
			    	strUrl = postDataServer.getString("url"); 			    	
			    	mintRetCode = 0;	
			    }
			    else mintRetCode = 999; 
	        }
			catch(JSONException e)
			{
			    mintRetCode = 999; // Error en el servidor
			    e.printStackTrace();
		    } 
			catch (Throwable ex)
			{
				mintRetCode = 999; // Error de comunicación
			}    			    	
			
			return(strUrl);			
        }		
	}	
}
