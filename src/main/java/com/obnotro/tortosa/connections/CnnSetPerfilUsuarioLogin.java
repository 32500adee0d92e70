/*
 * Posts a profile to crear_usuario_login on a background task and gives the server's retCode to a
 * listener on the UI thread. The profile holds a name, email, vehicle plate and description,
 * notification and ticket flags, language, zona azul warning minutes and password. The endpoint is
 * fixed in the constructor. Each setPerfilUsuario call copies its arguments into a new task, which
 * builds the form, posts it through the shared HttpPostAux and reads retCode. A null reply, an
 * unreadable retCode or any thrown error gives 999. The listener gets that code with the submitted
 * values echoed back, not values taken from the reply.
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

public class CnnSetPerfilUsuarioLogin {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    /**
     * Optional callback; when it is null the request still runs and its result is dropped.
     */
    private OnSetPerfilUsuarioLoginListener setOnSetPerfilUsuarioLoginListener;

    public enum Modo { REGISTRO, EDICION};

    public abstract static class OnSetPerfilUsuarioLoginListener{
        public abstract void OnSetPerfilUsuarioLogin(int retCode, String nombre, String email, String matricula,
                                                     String descripcionVehiculo, boolean blnNotificaciones, boolean blnRecibirTicket,
                                                     String strIdioma, int intMinutosAvisoZonaAzul, String strPassword);
    }

    public CnnSetPerfilUsuarioLogin(Context context, OnSetPerfilUsuarioLoginListener setOnSetPerfilUsuarioLoginListener) {
        this.setOnSetPerfilUsuarioLoginListener = setOnSetPerfilUsuarioLoginListener;
        this.mcontext = context;

        // The application object must be an AppAparcar, or this cast throws ClassCastException
        // during construction.
        mstrIpServer = ((AppAparcar)mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/crear_usuario_login";

        // One HttpPostAux instance is shared by every task started from this object.
        post = new HttpPostAux();
    }

    /**
     * Returns immediately; the outcome arrives later through the listener. The token is posted but
     * is not included in the callback.
     */
    public void setPerfilUsuario(String strTokenUsuario, String nombre, String email, String matricula,
                                 String descripcionVehiculo, boolean blnNotificaciones, boolean blnRecibirTicket,
                                 String strIdioma, int intMinutosAvisoZonaAzul, String strPassword){
        // A fresh task is needed for each call because an AsyncTask instance can be executed only
        // once.
        cAsyncSetPerfilUsuario task = new cAsyncSetPerfilUsuario(strTokenUsuario, nombre, email, matricula,
                descripcionVehiculo, blnNotificaciones, blnRecibirTicket, strIdioma, intMinutosAvisoZonaAzul, strPassword);
        task.execute();
    }

    /**
     * Keeps one request's values as fields so the background step and the UI-thread callback use
     * the same snapshot.
     */
    private class cAsyncSetPerfilUsuario extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;
        private String mstrNombre;
        private String mstrEmail;
        private String mstrMatricula;
        private String mstrDescripcioVehicle;
        private boolean mblnNotificaciones;
        private boolean mblnRecibirTicket;
        private String mstrIdioma;
        private int mintMinutosAvisoZonaAzul;
        private String mstrPassword;

        public cAsyncSetPerfilUsuario(String strTokenUsuario, String strNombre, String strEmail, String strMatricula,
                                      String strDescripcionVehiculo, boolean blnNotificaciones, boolean mblnRecibirTicket,
                                      String strIdioma, int intMinutosAvisoZonaAzul, String strPassword){
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrNombre = strNombre;
            this.mstrEmail = strEmail;
            this.mstrMatricula = strMatricula;
            this.mstrDescripcioVehicle = strDescripcionVehiculo;
            this.mblnNotificaciones = blnNotificaciones;
            this.mblnRecibirTicket = mblnRecibirTicket;
            this.mstrIdioma = strIdioma;
            this.mintMinutosAvisoZonaAzul = intMinutosAvisoZonaAzul;
            this.mstrPassword = strPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            return setPerfilUsuario(mstrTokenUsuario, mstrNombre, mstrEmail, mstrMatricula, mstrDescripcioVehicle,
                    mblnNotificaciones, mblnRecibirTicket, mstrIdioma, mintMinutosAvisoZonaAzul, mstrPassword);
        }

        @Override
        protected void onPostExecute(Integer retCode) {
            super.onPostExecute(retCode);
            if(setOnSetPerfilUsuarioLoginListener != null){
                setOnSetPerfilUsuarioLoginListener.OnSetPerfilUsuarioLogin(retCode, mstrNombre, mstrEmail, mstrMatricula,
                        mstrDescripcioVehicle, mblnNotificaciones, mblnRecibirTicket, mstrIdioma, mintMinutosAvisoZonaAzul,
                        mstrPassword);
            }
        }

        /**
         * Builds the form, posts it and returns retCode, or 999 when the reply is missing or
         * unreadable or when anything throws.
         */
        private Integer setPerfilUsuario(String strTokenUsuario, String nombre, String email, String matricula,
                                         String descripcionVehiculo, boolean blnNotificaciones, boolean blnRecibirTicket,
                                         String strIdioma, int intMinutosAvisoZonaAzul, String strPassword){

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try{

                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                // The plate and the vehicle description are sent exactly as the caller passed
                // them.
                nameValuePairs.add(new BasicNameValuePair("matricula", matricula));
                nameValuePairs.add(new BasicNameValuePair("descripcion_vehiculo", descripcionVehiculo));
                // Booleans are sent as "1" for true and "0" for false.
                nameValuePairs.add(new BasicNameValuePair("notificaciones", blnNotificaciones == true ? "1" : "0"));
                nameValuePairs.add(new BasicNameValuePair("recibir_ticket", blnRecibirTicket == true ? "1" : "0"));
                nameValuePairs.add(new BasicNameValuePair("idioma", strIdioma));
                // Minutes are sent as decimal text; for example, 15 is sent as "15".
                nameValuePairs.add(new BasicNameValuePair("minutos_aviso_zona_azul", String.valueOf(intMinutosAvisoZonaAzul)));
                nameValuePairs.add(new BasicNameValuePair("password", strPassword));

                JSONObject jsonServerData =  post.getServerData(nameValuePairs, mstrUrlConnect);
                if(jsonServerData != null){
                    // A numeric string such as "0" is accepted. A missing or non-numeric retCode
                    // throws JSONException, which is turned into 999 below.
                    int retCode = jsonServerData.getInt("retCode");

                    return retCode;

                }else{
                    // 999: no usable answer from the server
                    return 999;
                }

            }catch(JSONException e){
                e.printStackTrace();
                return 999;
            }catch(Throwable e){
                return 999;
            }
        }
    }
}
