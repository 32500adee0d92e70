/*
 * Asks the server, through a background POST to its enviar_correo_validacion endpoint, to send a
 * validation email for the user identified by a token. The server's return code is then reported
 * to a listener on the UI thread. Each enviarCorreoVerificacion() call starts one AsyncTask. The
 * task posts the token as its only parameter and returns the code, which onPostExecute forwards.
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

/**
 * Callers receive the outcome only through the listener supplied here.
 */
public class CnnSendValidationEmail
{
    // Interfaz
    private OnEnviarCorreoVerificacionListener setOnEnviarCorreoVerificacionListener = null;
    private String mstrUrlConnect;
    private Context mcontext;
    private String mstrIpServer;
    private HttpPostAux post; 
    
    public CnnSendValidationEmail(Context context, OnEnviarCorreoVerificacionListener enviarCorreoVerificacionListener)
    {
    	setOnEnviarCorreoVerificacionListener = enviarCorreoVerificacionListener;
    	mcontext = context;
    	// The context's application object must be an AppAparcar, or this cast throws
    	// ClassCastException while the object is constructed.
    	mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/enviar_correo_validacion";
        post = new HttpPostAux();
    }
    
    public abstract static class OnEnviarCorreoVerificacionListener
    {
        /**
         * 
         * @param retCode: código devuelto por el servidor
         *      999 -> ERROR EN LA COMUNICACIÓN CON EL SERVIDOR
         */
        public abstract void OnEnviarCorreoVerificacion(int retCode);
    }  
    
    public void enviarCorreoVerificacion(String strTokenUsuario)
	{
    	// A fresh task is created because an AsyncTask can be executed only once; the call returns
    	// before the request runs.
    	cAsyncEnviarCorreoVerificacion enviarCorreoTask = new cAsyncEnviarCorreoVerificacion(strTokenUsuario);
    	enviarCorreoTask.execute();    	
	}
    
    private class cAsyncEnviarCorreoVerificacion extends AsyncTask<Void, Void, Integer>
    {
    	private String mstrTokenUsuario;
    	
    	public cAsyncEnviarCorreoVerificacion(String strTokenUsuario)
    	{
    		mstrTokenUsuario = strTokenUsuario;
    	}
    	
    	@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... nothing)
        {
            return enviarCorreoVerificacion(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer retCode)
        {
            super.onPostExecute(retCode);
            if (setOnEnviarCorreoVerificacionListener!=null)
            {
            	// The listener is skipped when null, so the result is then dropped.
            	setOnEnviarCorreoVerificacionListener.OnEnviarCorreoVerificacion(retCode);
            }
        }
        
        private Integer enviarCorreoVerificacion(String strTokenUsuario)
        {
	        //Preparar el array que contendrá todos los parametros POST.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
			JSONObject postDataServer;            
			// 999 covers a null response, a missing or non-numeric retCode, and any throwable from
			// the post; otherwise the server's own code is returned.
			int intRetVal=999;				
			 
			try
			{				
	            //PONER ARGUMENTOS DE LLAMADA
	            nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
	                      	            	            
	            // Enviar al servidor
	            postDataServer = post.getServerData(nameValuePairs, mstrUrlConnect);
                            		    
			    if(postDataServer!=null) //  si nos devuelve datos
			    {
			    	intRetVal = postDataServer.getInt("retCode");
			    }
	        }
			catch(JSONException e)
			{
				intRetVal = 999;
			    e.printStackTrace();
		    } 
			catch (Throwable ex) 
			{	
			}
			
			return(intRetVal);			
        }
    }

}
