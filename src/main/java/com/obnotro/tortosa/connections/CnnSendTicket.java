/*
 * Sends one ticket record, identified by an id and a type, to the server's send_ticket endpoint
 * for a user token, on a background AsyncTask. The caller's values are captured in the task and
 * posted as form parameters in doInBackground. onPostExecute then delivers the server's return
 * code to the listener on the UI thread. Both ints are logged at debug level before the request.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSendTicket
{
    // Interfaz
    private OnSendTicketListener setOnSendTicketListener = null;
    private String mstrUrlConnect;
    private Context mcontext;
    private String mstrIpServer;
    private HttpPostAux post; 
    
    public CnnSendTicket(Context context, OnSendTicketListener sendTicketListener)
    {
    	setOnSendTicketListener = sendTicketListener;
    	mcontext = context;
    	mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/send_ticket";
        post = new HttpPostAux();
    }
    
    public abstract static class OnSendTicketListener
    {
        /**
         * 
         * @param retCode: código devuelto por el servidor
         *      999 -> ERROR EN LA COMUNICACIÓN CON EL SERVIDOR
         */
        public abstract void OnSendTicket(int retCode);
    }  
    
    /**
     * Returns at once; the outcome arrives later through the listener, and only if one was given.
     */
    public void sendTicket(String strTokenUsuario, int intId, int intTipo)
	{
    	cAsyncSendTicket sendTicketTask = new cAsyncSendTicket(strTokenUsuario, intId, intTipo);
    	sendTicketTask.execute();    	
	}
    
    private class cAsyncSendTicket extends AsyncTask<Void, Void, Integer>
    {
    	private String mstrTokenUsuario;
    	private int mintId;
    	private int mintTipo;
    	
    	public cAsyncSendTicket(String strTokenUsuario, int intId, int intTipo)
    	{
    		mstrTokenUsuario = strTokenUsuario;
    		mintId = intId;
    		mintTipo = intTipo;
    	}
    	
    	@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... nothing)
        {
            return sendTicket(mstrTokenUsuario, mintId, mintTipo);
        }

        @Override
        protected void onPostExecute(Integer retCode)
        {
            super.onPostExecute(retCode);
            if (setOnSendTicketListener!=null)
            {
            	// retCode is never null here because the request method always returns a value.
            	setOnSendTicketListener.OnSendTicket(retCode);
            }
        }
        
        private Integer sendTicket(String strTokenUsuario, int intId, int intTipo)
        {
        	//Preparar el array que contendrá todos los parametros POST.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
			JSONObject postDataServer;   			
			// A local rather than a field, so each request returns its own code: 999 unless a
			// response with a numeric retCode comes back.
			int intRetVal = 999;
						
			try
			{
				Log.d("sendTicket", "codigo: "+ intId);
				Log.d("sendTicket", "tipo: "  + intTipo);
	            //PONER ARGUMENTOS DE LLAMADA
	            nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));      
	            // Both ints go as decimal strings; for example id 42 becomes codigo=42 and type 3
	            // becomes tipo=3.
	            nameValuePairs.add(new BasicNameValuePair("codigo", String.valueOf(intId)));
	            nameValuePairs.add(new BasicNameValuePair("tipo", String.valueOf(intTipo)));
	                      	            	            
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
