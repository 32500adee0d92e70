/*
 * Sends an email and password login request as an HTTP POST on a background AsyncTask, then hands
 * the server's return code and token to a listener on the UI thread. The constructor builds the
 * target URL from the application's server address. Each login() call starts a fresh task; its
 * doInBackground builds and posts the parameters, and onPostExecute delivers the result. The
 * return code passes from the background step to onPostExecute through a field of the task, while
 * the token is the task's result value.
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

public class CnnLogin
{
    // Interfaz
    private OnLoginListener setOnLoginListener = null;
    private String mstrUrlConnect;
    private Context mcontext;
    private String mstrIpServer;
    private HttpPostAux post; 
    
    public CnnLogin(Context context, OnLoginListener loginListener)
    {
    	setOnLoginListener = loginListener;
    	mcontext = context;
    	// The context's application object must be an AppAparcar, or this cast throws
    	// ClassCastException as soon as the object is built.
    	mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/login";
        post = new HttpPostAux();
    }
    
    /**
     * Callers subclass this to receive the outcome; it is invoked only when a non-null listener
     * was passed to the constructor.
     */
    public abstract static class OnLoginListener
    {
        /**
         * 
         * @param retCode: código devuelto por el servidor
         *      999 -> ERROR EN LA COMUNICACIÓN CON EL SERVIDOR
         * @param token
         */
        public abstract void OnLogin(int retCode, String token);
    }  
    
    public void login(String strEmail, String strPassword)
	{
    	// A new task is needed on every call because an AsyncTask instance can be executed only
    	// once; this method returns before the request runs.
    	cAsyncLogin loginTask = new cAsyncLogin(strEmail, strPassword);
	    loginTask.execute();    	
	}
    
    private class cAsyncLogin extends AsyncTask<Void, Void, String>
    {
    	private String mstrEmail;
    	private String mstrPassword;
    	/**
    	 * Written in doInBackground and read in onPostExecute, so the code reported belongs to
    	 * this task's own request.
    	 */
    	private int mintRetCode;
    	
    	public cAsyncLogin(String strEmail, String strPassword)
    	{
    		mstrEmail = strEmail;
    		mstrPassword = strPassword;
    	}
    	
    	@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... nothing)
        {
            return login(mstrEmail, mstrPassword);
        }

        @Override
        protected void onPostExecute(String token)
        {
            super.onPostExecute(token);
            if (setOnLoginListener!=null)
            {
            	setOnLoginListener.OnLogin(mintRetCode, token);
            }
        }
        
        private String login(String strEmail, String strPassword)
        {
	        //Preparar el array que contendrá todos los parametros POST.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
			JSONObject postDataServer;   			
			// Defaults assumed before the request: if no response arrives or any step throws
			// first, the listener gets 999 and an empty token.
			mintRetCode = 999;
			String strToken = "";
			            
			try
			{
	            //PONER ARGUMENTOS DE LLAMADA
	            nameValuePairs.add(new BasicNameValuePair("email", strEmail));      
	            nameValuePairs.add(new BasicNameValuePair("password", strPassword));
	            nameValuePairs.add(new BasicNameValuePair("sistema", "1"));       // Android
	            nameValuePairs.add(new BasicNameValuePair("sistema_version", ((AppAparcar) mcontext.getApplicationContext()).getSistemaVersion()));
	            nameValuePairs.add(new BasicNameValuePair("app_version", ((AppAparcar) mcontext.getApplicationContext()).getAppVersion()));
	            	            	            
	            // Enviar al servidor
	            postDataServer = post.getServerData(nameValuePairs, mstrUrlConnect);
                            		    
			    if(postDataServer!=null) //  si nos devuelve datos
			    {
			    	// The code is stored before the token is read, so a response with a retCode
			    	// but no token reports the server's code with an empty token.
			    	mintRetCode = postDataServer.getInt("retCode");
			    	strToken = postDataServer.getString("token");
			    }
	        }
			catch(JSONException e)
			{
			    e.printStackTrace();
		    } 
			catch (Throwable ex) 
			{
			}
			
			return(strToken);			
        }
    }
}
