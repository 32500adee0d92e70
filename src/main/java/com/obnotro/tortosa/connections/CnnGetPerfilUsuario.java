/*
 * Loads the user's profile from the server by token and reports it to a listener. A call to the
 * public method starts a new background task that posts the token. The task copies the fields of
 * the returned "perfil_usuario" object into a fresh profile item. It then delivers the server
 * return code with that item on the main thread. The return code is a field of the outer object,
 * shared by every task started from one instance.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.PerfilUsuario.ItemPerfilUsuario;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetPerfilUsuario{
	private OnGetPerfilUsuarioListener setOnGetPerfilUsuarioListener;
	private AppAparcar mAppAparcar;
	private String mstrIpServer;
	private String mstrUrlConnect;
	private HttpPostAux post;
	private int mintRetCode;
	private Context mcontext;
	
	public CnnGetPerfilUsuario(Context Pcontext, OnGetPerfilUsuarioListener listener){
		setOnGetPerfilUsuarioListener = listener;
		mAppAparcar = (AppAparcar) Pcontext.getApplicationContext();
		mcontext = Pcontext;
		mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
		// The full endpoint is computed once from the application's server address and reused by
		// every request from this instance.
		mstrUrlConnect = mstrIpServer + "/get_perfil_usuario";
		post = new HttpPostAux();
	}
	
	/**
	 * The token is captured by a new task on each call, since one AsyncTask runs only once.
	 */
	public void getPerfilUsuario(String Ptoken){
		cAsyncGetPerfilUsuario mAuthTask = new cAsyncGetPerfilUsuario(Ptoken);
		mAuthTask.execute();
	}
	
	private class cAsyncGetPerfilUsuario extends AsyncTask<Void, Void, ItemPerfilUsuario> {
		private String mstrTokenUsuario;
		
		public cAsyncGetPerfilUsuario(String Ptoken) {
			mstrTokenUsuario=Ptoken;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ItemPerfilUsuario doInBackground(Void... params) {
			return getPerfilUsuario(mstrTokenUsuario);
		}

		@Override
		protected void onPostExecute(ItemPerfilUsuario result) {
			super.onPostExecute(result);
			// The item passed here is never null: on failure it is the blank profile created
			// before the request, so listeners must check the code rather than the item.
			if (setOnGetPerfilUsuarioListener != null) setOnGetPerfilUsuarioListener.OnGetPerfilUsuario(mintRetCode, result);
		}
		
		private ItemPerfilUsuario getPerfilUsuario(String Ptoken) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			ItemPerfilUsuario usuario = new ItemPerfilUsuario();
			JSONObject jsonPerfilUsuario;
			// 999 marks a missing response or a JSON error; a nonzero server code replaces it and
			// leaves the profile blank.
			mintRetCode = 999;
			try{
				JSONObject jsonRes;
				postParameters.add(new BasicNameValuePair("token", Ptoken));
				jsonRes = post.getServerData(postParameters, mstrUrlConnect);
	            
	            if (jsonRes != null) {
	                mintRetCode = jsonRes.getInt("retCode");
	            	if (mintRetCode == 0){
	            		jsonPerfilUsuario = jsonRes.getJSONObject("perfil_usuario");
	            		usuario.setNombre(jsonPerfilUsuario.getString("nombre"));
	            		usuario.setApellido1(jsonPerfilUsuario.getString("apellido_1"));
	            		usuario.setApellido2(jsonPerfilUsuario.getString("apellido_2"));
	            		// Document type, warning minutes and pending-notification count come as
	            		// strings and pass through the application's int parser, while the flag
	            		// fields below are read as JSON ints.
	            		usuario.setTipoDocumento(mAppAparcar.parseInt(jsonPerfilUsuario.getString("id_tipo_documento")));
	            		usuario.setNif(jsonPerfilUsuario.getString("nif"));
	            		usuario.setEmail(jsonPerfilUsuario.getString("email"));
	            		usuario.setTelefono(jsonPerfilUsuario.getString("telefono"));
	            		// Flags are stored as integers, and any nonzero value, such as 1 or 2,
	            		// becomes true.
	            		usuario.setNotificaciones((jsonPerfilUsuario.getInt("notificaciones")!=0));
	            		usuario.setRecibirTicket((jsonPerfilUsuario.getInt("recibir_ticket")!=0));
	            		usuario.setIdioma(jsonPerfilUsuario.getString("idioma"));
	            		usuario.setMinutosAvisoZonaAzul(mAppAparcar.parseInt(jsonPerfilUsuario.getString("minutos_aviso_zona_azul")));
	            		usuario.setValidado((jsonPerfilUsuario.getInt("validado")!=0));
	            		usuario.setNotificacionesPendientes(mAppAparcar.parseInt(jsonPerfilUsuario.getString("notificaciones_pendientes")));
	            		
	                }
            	}
            } catch(JSONException e) {
            	// The item returned after this keeps whatever fields were set before the failing
            	// key, together with code 999.
            	mintRetCode = 999;
                e.printStackTrace();
            }
            catch(Throwable t){
            	
            }
			return usuario;
		}
		
	
	}
	
	
	public static abstract class OnGetPerfilUsuarioListener {
		public abstract void OnGetPerfilUsuario(int PretCode, ItemPerfilUsuario pPerfilUsuario);
     }
}
