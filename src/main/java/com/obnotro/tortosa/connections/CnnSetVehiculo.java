/*
 * Saves one vehicle for a user by posting to set_vehiculo, then reports the server's retCode to a
 * listener on the UI thread. The form carries the token, email and password plus the vehicle's id,
 * description, plate and default and electric flags. The caller passes an ItemVehiculo, and the
 * task reads its getters on the worker thread when it builds the form, not when setVehiculo is
 * called. A null reply, an unreadable retCode or any thrown error gives 999.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetVehiculo {

    private String mstrIpServer;
    private String mstrUrlConnect;

    private Context mcontext;
    private HttpPostAux post;
    private OnSetVehiculoListener setOnSetVehiculoListener;

    public CnnSetVehiculo(Context context, OnSetVehiculoListener setOnSetVehiculoListener){
        this.setOnSetVehiculoListener = setOnSetVehiculoListener;
        this.mcontext = context;

        // The application object must be an AppAparcar, or the cast throws ClassCastException
        // during construction.
        mstrIpServer = ((AppAparcar)mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/set_vehiculo";

        post = new HttpPostAux();
    }

    public abstract static class OnSetVehiculoListener {
        public abstract void OnSetVehiculo(int retCode);
    }

    /**
     * Returns immediately; the listener receives the outcome later.
     */
    public void setVehiculo(String strToken, String strEmail, String strPassword, ItemVehiculo itmVehiculo){
        cAsyncSetVehiculo task = new cAsyncSetVehiculo(strToken, strEmail, strPassword, itmVehiculo);
        task.execute();
    }

    private class cAsyncSetVehiculo extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;
        private String mstrEmail;
        private String mstrPassword;
        /**
         * Only the reference is stored, so changes made to the vehicle before the task runs are
         * included in the request.
         */
        private ItemVehiculo mitmVehiculo;

        public cAsyncSetVehiculo(String strTokenUsuario, String strEmail, String strPassword, ItemVehiculo itmVehiculo){
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrEmail = strEmail;
            this.mstrPassword = strPassword;
            this.mitmVehiculo = itmVehiculo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            return setVehiculo(mstrTokenUsuario, mstrEmail, mstrPassword, mitmVehiculo);
        }

        @Override
        protected void onPostExecute(Integer retCode) {
            super.onPostExecute(retCode);
            if(setOnSetVehiculoListener != null){
                setOnSetVehiculoListener.OnSetVehiculo(retCode);
            }
        }

        /**
         * Builds the vehicle form, posts it and returns retCode, or 999 on any failure.
         */
        private Integer setVehiculo(String strTokenUsuario, String strEmail, String strPassword, ItemVehiculo itmVehiculo){

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try{
                Log.d("cnnsetvehiculo", "email: " + strEmail);

                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("email", strEmail));
                nameValuePairs.add(new BasicNameValuePair("password", strPassword));
                // A null itmVehiculo throws NullPointerException here, which the Throwable catch
                // turns into 999. The id is sent as decimal text; for example, 7 is sent as "7".
                nameValuePairs.add(new BasicNameValuePair("vehiculo_id", String.valueOf(itmVehiculo.getId())));
                nameValuePairs.add(new BasicNameValuePair("vehiculo_descripcion", itmVehiculo.getDescripcion()));
                nameValuePairs.add(new BasicNameValuePair("vehiculo_matricula", itmVehiculo.getMatricula()));
                // Both flags are sent as "1" for true and "0" for false.
                nameValuePairs.add(new BasicNameValuePair("vehiculo_defecto", itmVehiculo.getDefecto() ? "1" : "0"));
                nameValuePairs.add(new BasicNameValuePair("vehiculo_electrico", itmVehiculo.isMblnElectrico() ? "1" : "0"));

                JSONObject jsonServerData =  post.getServerData(nameValuePairs, mstrUrlConnect);
                if(jsonServerData != null){
                    // A numeric string such as "0" is accepted. A missing or non-numeric retCode
                    // throws JSONException, handled below as 999.
                    int intRetCode = jsonServerData.getInt("retCode");

                    return intRetCode;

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
