/*
 * Asks the server for a user's consumption and balance figures and passes them to a listener.
 * getConsumoSaldo starts a background task that posts the token to /get_consumo_saldo. The task
 * keeps the parsed values in its own fields and returns the retCode as its result, and
 * onPostExecute hands the code and the values to the listener on the UI thread.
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

public class CnnGetConsumoSaldo
{
	private OnGetConsumoSaldoListener setOnGetConsumoSaldoListener;
	
	public static abstract class OnGetConsumoSaldoListener
	{
		public abstract void OnGetConsumoSaldo(int intResultado, double totalConsumo, double totalSaldo, int mesActual, int anoActual, String saldo, String fechacaducidad);
	}
	
	private int mintRetCode;
	private Context mcontext;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private AppAparcar mAppAparcar;
	private String mstrIpServer;
	
	/**
	 * The application context must be an AppAparcar, or the casts throw ClassCastException; the
	 * URL is fixed at construction from its server address.
	 */
	public CnnGetConsumoSaldo(Context mcontext, OnGetConsumoSaldoListener mOnGetConsumoSaldoListener)
	{
		this.setOnGetConsumoSaldoListener = mOnGetConsumoSaldoListener;
		this.mcontext = mcontext;

		mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
		mstrIpServer = ((AppAparcar) this.mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/get_consumo_saldo";

		post = new HttpPostAux();
	}
	
	public void getConsumoSaldo(String strTokenUsuario)
	{
		cAsyncGetConsumoSaldo tarea = new cAsyncGetConsumoSaldo(strTokenUsuario);
		tarea.execute();
	}
	
	/**
	 * A new task is made for each call, so its fields start at 0 or null and belong to that call
	 * alone.
	 */
	private class cAsyncGetConsumoSaldo extends AsyncTask<Void, Void, Integer>
	{
		private double totalConsumo;
		private double totalSaldo;
		private int mesActual;
		private int anoActual;
		private String mstrTokenUsuario;
		private String mSaldo;
		private String mFecha;
		
		public cAsyncGetConsumoSaldo(String strTokenUsuario)
		{
			mstrTokenUsuario = strTokenUsuario;
		}
		
		@Override
		protected void onPreExecute() 
		{
		    super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... arg0) 
		{
			return getConsumoSaldo(mstrTokenUsuario);
		}
		
		
		@Override
		protected void onPostExecute(Integer intRetCode) 
		{
			super.onPostExecute(intRetCode);

			if (setOnGetConsumoSaldoListener != null)
			{
				setOnGetConsumoSaldoListener.OnGetConsumoSaldo(intRetCode, totalConsumo, totalSaldo, mesActual, anoActual, mSaldo, mFecha);
			}
		}
		

		private int getConsumoSaldo(String strTokenUsuario)
		{
			final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Only the totals are reset here; month, year and the two strings keep their defaults
			// of 0 and null unless retCode is 0.
			totalConsumo = 0;
			totalSaldo = 0;
			
			int intRetCode = 999;

			try 
			{
				//-- persona 
				nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
				// send the variable and value, in other words post, to the URL
				JSONObject respuestaHeader = post.getServerData(nameValuePairs, mstrUrlConnect);
				if (respuestaHeader != null)
				{
					intRetCode = respuestaHeader.getInt("retCode");
					if (intRetCode == 0)
					{
						// Procesar resultados (Consumo + Saldo + registros de usuario)
						totalConsumo = Double.parseDouble(respuestaHeader.getString("total_consumo"));
						totalSaldo = Double.parseDouble(respuestaHeader.getString("total_saldo"));
						mesActual = Integer.parseInt(respuestaHeader.getString("mes_actual"));
						anoActual = Integer.parseInt(respuestaHeader.getString("ano_actual"));
						mSaldo = respuestaHeader.getString("reg_saldo");
						mFecha = respuestaHeader.getString("reg_fecha_caducidad");
					}
				}
			}
			catch (JSONException e) 
			{
				// A missing key gives 999, yet values parsed before it stay in the fields and
				// still reach the listener.
				intRetCode = 999;
				e.printStackTrace();
			}
			catch (Throwable e) 
			{
			}
			return intRetCode;
		}
	}
}
