/*
 * Posts an email address to the server's password-recovery endpoint on a background AsyncTask and
 * reports the server's return code to a listener on the UI thread. Each recuperarPassword() call
 * starts one task. Its doInBackground builds the single email parameter, posts it and returns the
 * code, which onPostExecute forwards. No response field other than the code is read.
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

public class CnnRecuperarPassword
{
    // Interfaz
    private OnRecuperarPasswordListener setOnRecuperarPasswordListener = null;
    private String mstrUrlConnect;
    private Context mcontext;
    private String mstrIpServer;
    private HttpPostAux post; 
    
    public CnnRecuperarPassword(Context context, OnRecuperarPasswordListener recuperarPasswordListener)
    {
    	setOnRecuperarPasswordListener = recuperarPasswordListener;
    	mcontext = context;
    	// The context's application object must be an AppAparcar, or this cast throws
    	// ClassCastException while the object is constructed.
    	mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/recuperar_password";
        post = new HttpPostAux();
    }
    
    public abstract static class OnRecuperarPasswordListener
    {
        /**
         * 
         * @param retCode: código devuelto por el servidor
         *      999 -> ERROR EN LA COMUNICACIÓN CON EL SERVIDOR
         */
        public abstract void OnRecuperarPassword(int retCode);
    }  
    
    public void recuperarPassword(String strEmail)
	{
    	cAsyncRecuperarPassword recPasswordTask = new cAsyncRecuperarPassword(strEmail);
    	recPasswordTask.execute();    	
	}
    
    private class cAsyncRecuperarPassword extends AsyncTask<Void, Void, Integer>
    {
    	private String mstrEmail;
    	/**
    	 * Only written by the request method, whose return value, not this field, is what reaches
    	 * the listener.
    	 */
    	private int mintRetCode;
    	
    	public cAsyncRecuperarPassword(String strEmail)
    	{
    		mstrEmail = strEmail;
    	}
    	
    	@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... nothing)
        {
            // The int from the request method is boxed to Integer here, and onPostExecute unboxes
            // it when calling the listener.
            return recuperarPassword(mstrEmail);
        }

        @Override
        protected void onPostExecute(Integer retCode)
        {
            super.onPostExecute(retCode);
            if (setOnRecuperarPasswordListener!=null)
            {
            	setOnRecuperarPasswordListener.OnRecuperarPassword(retCode);
            }
        }
        
        private int recuperarPassword(String strEmail)
        {
	        //Preparar el array que contendrá todos los parametros POST.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
			JSONObject postDataServer;
			// Stays 999 when the response is null, lacks a numeric retCode, or the post throws;
			// otherwise it holds the server's own code.
			mintRetCode = 999;
			              
			try
			{
				//PONER ARGUMENTOS DE LLAMADA
	            nameValuePairs.add(new BasicNameValuePair("email", strEmail));
	                      	            	            
	            // Enviar al servidor
	            postDataServer = post.getServerData(nameValuePairs, mstrUrlConnect);
                            		    
			    if(postDataServer!=null) //  si nos devuelve datos
			    {
			    	mintRetCode = postDataServer.getInt("retCode");
			    }
	        }
			catch(JSONException e)
			{
				mintRetCode = 999;
			    e.printStackTrace();
		    } 
			catch (Throwable ex) 
			{	
			}
			
			return(mintRetCode);			
        }
    }
}
