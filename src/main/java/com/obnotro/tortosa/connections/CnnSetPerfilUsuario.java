/*
 * Sends a user's profile to the server as a form POST and hands the server's numeric result to a
 * listener on the UI thread. The constructor picks the endpoint once from the mode: REGISTRO posts
 * to crear_usuario, and any other mode posts to modificar_usuario. Each setPerfilUsuario call
 * copies its arguments into a new background task. That task builds the name/value pairs, posts
 * them through the shared HttpPostAux and reads retCode from the JSON reply. A null reply, an
 * unreadable retCode or any thrown error becomes 999, and the listener receives that code along
 * with the values that were submitted.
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

public class CnnSetPerfilUsuario {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    /**
     * Optional callback; when it is null the request still runs and its result is dropped.
     */
    private OnSetPerfilUsuarioListener setOnSetPerfilUsuarioListener;

    /**
     * Read only in the constructor, where it selects the URL; it has no effect after that.
     */
    private Modo menmModo;
    public enum Modo { REGISTRO, EDICION};

    public abstract static class OnSetPerfilUsuarioListener{
        public abstract void OnSetPerfilUsuario(int retCode, String strNombre, String strApellido1, String strApellido2, int intTipoDocumento,
                                                String strNIF, String strEmail, String strTelefono, boolean blnNotificaciones, boolean blnRecibirTicket,
                                                String strIdioma, int intMinutosAvisoZonaAzul, String strPassword);
    }

    public CnnSetPerfilUsuario(Context context, OnSetPerfilUsuarioListener setOnSetPerfilUsuarioListener, Modo mode) {
        this.setOnSetPerfilUsuarioListener = setOnSetPerfilUsuarioListener;
        this.mcontext = context;
        this.menmModo = mode;

        // The base address comes from the application object, so the context's application must be
        // an AppAparcar or this cast throws ClassCastException in the constructor.
        mstrIpServer = ((AppAparcar)mcontext.getApplicationContext()).getServerIp();
        // A null mode fails this comparison and takes the modificar_usuario path, the same as
        // EDICION.
        if(this.menmModo == Modo.REGISTRO)
            mstrUrlConnect = mstrIpServer + "/crear_usuario";
        else
            mstrUrlConnect = mstrIpServer + "/modificar_usuario";

        // One HttpPostAux instance is shared by every task started from this object.
        post = new HttpPostAux();
    }

    /**
     * Returns at once; the result arrives later through the listener. The token is posted to the
     * server but is not passed back in the callback.
     */
    public void setPerfilUsuario(String strTokenUsuario, String strNombre, String strApellido1, String strApellido2, int intTipoDocumento,
                                 String strNIF, String strEmail, String strTelefono, boolean blnNotificaciones, boolean blnRecibirTicket,
                                 String strIdioma, int intMinutosAvisoZonaAzul, String strPassword){
        // A new task is built for every call because an AsyncTask instance can be executed only
        // once.
        cAsyncSetPerfilUsuario task = new cAsyncSetPerfilUsuario(strTokenUsuario, strNombre, strApellido1, strApellido2, intTipoDocumento,
                strNIF, strEmail, strTelefono, blnNotificaciones, blnRecibirTicket, strIdioma, intMinutosAvisoZonaAzul, strPassword);
        task.execute();
    }

    /**
     * Holds one request's values as fields so that doInBackground and onPostExecute work from the
     * same snapshot, even if the caller starts more requests meanwhile.
     */
    private class cAsyncSetPerfilUsuario extends AsyncTask<Void, Void, Integer> {

        private boolean mblnValidado;
        private String mstrTokenUsuario;
        private String mstrNombre;
        private String mstrApellido1;
        private String mstrApellido2;
        private int mintTipoDocumento;
        private String mstrNif;
        private String mstrEmail;
        private String mstrTelefono;
        private boolean mblnNotificaciones;
        private boolean mblnRecibirTicket;
        private String mstrIdioma;
        private int mintMinutosAvisoZonaAzul;
        private String mstrPassword;

        public cAsyncSetPerfilUsuario(String strTokenUsuario, String strNombre, String strApellido1, String strApellido2, int intTipoDocumento,
                                      String strNIF, String strEmail, String strTelefono, boolean blnNotificaciones, boolean mblnRecibirTicket,
                                      String strIdioma, int intMinutosAvisoZonaAzul, String strPassword){
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrNombre = strNombre;
            this.mstrApellido1 = strApellido1;
            this.mstrApellido2 = strApellido2;
            this.mintTipoDocumento = intTipoDocumento;
            this.mstrNif = strNIF;
            this.mstrEmail = strEmail;
            this.mstrTelefono = strTelefono;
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
            return setPerfilUsuario(mstrTokenUsuario, mstrNombre, mstrApellido1, mstrApellido2, mintTipoDocumento, mstrNif,
                    mstrEmail, mstrTelefono, mblnNotificaciones, mblnRecibirTicket, mstrIdioma, mintMinutosAvisoZonaAzul, mstrPassword);
        }

        @Override
        protected void onPostExecute(Integer retCode) {
            super.onPostExecute(retCode);
            if(setOnSetPerfilUsuarioListener != null){
                setOnSetPerfilUsuarioListener.OnSetPerfilUsuario(retCode, mstrNombre, mstrApellido1, mstrApellido2, mintTipoDocumento,
                        mstrNif, mstrEmail, mstrTelefono, mblnNotificaciones, mblnRecibirTicket, mstrIdioma, mintMinutosAvisoZonaAzul, mstrPassword);
            }
        }

        /**
         * Turns the request into a single int: the server's retCode when the reply parses,
         * otherwise 999.
         */
        private Integer setPerfilUsuario(String strTokenUsuario, String strNombre, String strApellido1, String strApellido2, int intTipoDocumento,
                                         String strNIF, String strEmail, String strTelefono, boolean blnNotificaciones, boolean blnRecibirTicket,
                                         String strIdioma, int intMinutosAvisoZonaAzul, String strPassword){

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try{

                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("nombre", strNombre));
                nameValuePairs.add(new BasicNameValuePair("apellido_1", strApellido1));
                nameValuePairs.add(new BasicNameValuePair("apellido_2", strApellido2));
                // Numbers are sent as decimal text; for example, document type 2 is sent as "2".
                nameValuePairs.add(new BasicNameValuePair("id_tipo_documento", String.valueOf(intTipoDocumento)));
                nameValuePairs.add(new BasicNameValuePair("nif", strNIF));
                nameValuePairs.add(new BasicNameValuePair("email", strEmail));
                nameValuePairs.add(new BasicNameValuePair("telefono", strTelefono));
                // Flags are sent as "1" or "0": notificaciones true with recibir_ticket false
                // sends "1" and "0".
                nameValuePairs.add(new BasicNameValuePair("notificaciones", blnNotificaciones == true ? "1" : "0"));
                nameValuePairs.add(new BasicNameValuePair("recibir_ticket", blnRecibirTicket == true ? "1" : "0"));
                nameValuePairs.add(new BasicNameValuePair("idioma", strIdioma));
                nameValuePairs.add(new BasicNameValuePair("minutos_aviso_zona_azul", String.valueOf(intMinutosAvisoZonaAzul)));
                nameValuePairs.add(new BasicNameValuePair("password", strPassword));

                JSONObject jsonServerData =  post.getServerData(nameValuePairs, mstrUrlConnect);
                if(jsonServerData != null){
                    // getInt accepts a number or a numeric string such as "0". A missing or
                    // non-numeric retCode throws JSONException, and the catch below turns that
                    // into 999.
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
