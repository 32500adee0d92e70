/*
 * Posts a user token, a type and two dates, each split into day, month and year, to the server's
 * send_tickets endpoint, then reports the server's return code to a listener. sendTickets()
 * captures the eight values in a new AsyncTask. Its doInBackground logs them, converts them to
 * strings and posts them, and onPostExecute forwards the code on the UI thread. Months arrive
 * zero-based and are shifted to one-based before sending, while days and years pass through
 * unchanged.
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

public class CnnSendTickets
{
    // Interfaz
    private OnSendTicketsListener setOnSendTicketsListener = null;
    private String mstrUrlConnect;
    private Context mcontext;
    private String mstrIpServer;
    private HttpPostAux post; 
    
    public CnnSendTickets(Context context, OnSendTicketsListener sendTicketsListener)
    {
    	setOnSendTicketsListener = sendTicketsListener;
    	mcontext = context;
    	mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/send_tickets";
        post = new HttpPostAux();
    }
    
    public abstract static class OnSendTicketsListener
    {
        /**
         * 
         * @param retCode: código devuelto por el servidor
         *      999 -> ERROR EN LA COMUNICACIÓN CON EL SERVIDOR
         */
        public abstract void OnSendTickets(int retCode);
    }  
    
    /**
     * Argument order is both days, then both months, then both years, not one full date after the
     * other; month arguments must be zero-based, 0 to 11.
     */
    public void sendTickets(String strTokenUsuario, int intTipo, int intDia1, int intDia2, int intMonth1, int intMonth2, int intYear1, int intYear2)
	{
    	cAsyncSendTickets sendTicketsTasks = new cAsyncSendTickets(strTokenUsuario, intTipo, intDia1, intDia2, intMonth1, intMonth2, intYear1, intYear2);
    	sendTicketsTasks.execute();    	
	}
    
    private class cAsyncSendTickets extends AsyncTask<Void, Void, Integer>
    {
    	private String mstrTokenUsuario;
    	private int mintTipo;
    	/**
    	 * Suffix 1 belongs to the first date and suffix 2 to the second, matching the
    	 * day1/month1/year1 and day2/month2/year2 parameter names sent.
    	 */
    	private int mintDay1, mintDay2, mintMonth1, mintMonth2, mintYear1, mintYear2;
    	
    	public cAsyncSendTickets(String strTokenUsuario, int intTipo, int intDia1, int intDia2, int intMonth1, int intMonth2, int intYear1, int intYear2)
    	{
    		mstrTokenUsuario = strTokenUsuario;
    		mintTipo = intTipo;
    		mintDay1 = intDia1; mintDay2 = intDia2;
    		mintMonth1 = intMonth1; mintMonth2 = intMonth2;
    		mintYear1 = intYear1; mintYear2 = intYear2;
    	}
    
    	@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    	
        @Override
        protected Integer doInBackground(Void... nothing)
        {
            return sendTickets(mstrTokenUsuario, mintTipo, mintDay1, mintDay2, mintMonth1, mintMonth2, mintYear1, mintYear2);
        }

        @Override
        protected void onPostExecute(Integer retCode)
        {
            super.onPostExecute(retCode);
            if (setOnSendTicketsListener!=null)
            {
            	setOnSendTicketsListener.OnSendTickets(retCode);
            }
        }
        
        private Integer sendTickets(String strTokenUsuario, int intTipo, int intDia1, int intDia2, int intMonth1, int intMonth2, int intYear1, int intYear2)
        {
        	//Preparar el array que contendrá todos los parametros POST.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
			JSONObject postDataServer;   			
			// 999 is returned unless a response with a numeric retCode arrives; a JSONException
			// resets it to 999, and any other throwable leaves the value it had.
			int intRetVal = 999;
						
			try
			{
				// Each value is logged raw, so logged months are still zero-based while the posted
				// ones are one-based.
				Log.d("sendTickets", "tipo: "  + intTipo);
				Log.d("sendTickets", "dia1: "   + intDia1);
				Log.d("sendTickets", "dia2: "   + intDia2);
				Log.d("sendTickets", "month1: " + intMonth1);
				Log.d("sendTickets", "month2: " + intMonth2);
				Log.d("sendTickets", "year1: "  + intYear1);
				Log.d("sendTickets", "year2: "  + intYear2);
				
				// Worked example: day 5 with month 0 is posted as day1=5 and month1=1, and month
				// 11 becomes month2=12.
				String strTipo = String.valueOf(intTipo);
				String strDay1  = String.valueOf(intDia1);
				String strDay2  = String.valueOf(intDia2);
				// Los meses se reciben con base 0
				String strMonth1 = String.valueOf(intMonth1+1);
				String strMonth2 = String.valueOf(intMonth2+1);
				String strYear1 = String.valueOf(intYear1);
				String strYear2 = String.valueOf(intYear2);
				
	            //PONER ARGUMENTOS DE LLAMADA
	            nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));      
	            nameValuePairs.add(new BasicNameValuePair("tipo", strTipo));
	            nameValuePairs.add(new BasicNameValuePair("day1", strDay1));
	            nameValuePairs.add(new BasicNameValuePair("day2", strDay2));
	            nameValuePairs.add(new BasicNameValuePair("month1", strMonth1));
	            nameValuePairs.add(new BasicNameValuePair("month2", strMonth2));
	            nameValuePairs.add(new BasicNameValuePair("year1", strYear1));
	            nameValuePairs.add(new BasicNameValuePair("year2", strYear2));
	                      	            	            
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
