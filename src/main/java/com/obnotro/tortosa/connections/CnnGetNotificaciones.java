/*
 * Fetches the user's notifications from the get_notificaciones endpoint and passes them, with a
 * result code, to a listener. The background step posts the token and returns the parsed list. The
 * code travels separately through the field mintRetCode, which the main-thread step reads when
 * calling the listener. The code is 999 when no reply arrives or JSON parsing fails.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Notificacion.ItemNotificacion;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetNotificaciones {

    private Context mcontext;
    private HttpPostAux post;
    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * Written by the background step and read in onPostExecute; AsyncTask makes that write visible
     * before onPostExecute runs.
     */
    private int mintRetCode;
    private AppAparcar mAppAparcar;

    private OnGetNotificacionesListener setOnGetNotificacionesListener;

    public static abstract class OnGetNotificacionesListener {

        public abstract void OnGetNotificaciones(int retCode, ArrayList<ItemNotificacion> lstNotificaciones);
    }

    public CnnGetNotificaciones(Context context, OnGetNotificacionesListener setOnGetNotificacionesListener) {

        this.setOnGetNotificacionesListener = setOnGetNotificacionesListener;

        mcontext = context;

        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
        mstrIpServer = mAppAparcar.getServerIp();
        mstrUrlConnect = mstrIpServer + "/get_notificaciones";

        post = new HttpPostAux();
    }

    /**
     * Each call starts a new task because an AsyncTask can run only once.
     */
    public void getNotificaciones(String strTokenUser) {
        cAsyncGetNotificaciones mAuthTask = new cAsyncGetNotificaciones(strTokenUser);
        mAuthTask.execute((Void) null);
    }

    private class cAsyncGetNotificaciones extends AsyncTask<Void, Void, ArrayList<ItemNotificacion>> {

        private String mstrTokenUsuario;

        public cAsyncGetNotificaciones(String strTokenUser) {
            mstrTokenUsuario = strTokenUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemNotificacion> doInBackground(Void... strings) {
            return getNotificaciones(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(final ArrayList<ItemNotificacion> lstNotificaciones) {
            super.onPostExecute(lstNotificaciones);
            if (setOnGetNotificacionesListener != null) {
                setOnGetNotificacionesListener.OnGetNotificaciones(mintRetCode, lstNotificaciones);
            }
        }

        private ArrayList<ItemNotificacion> getNotificaciones(String strTokenUsuario) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            JSONObject json_response;
            ArrayList<ItemNotificacion> lstNotificaciones = new ArrayList<>();

            // Reset on every request, so a code from an earlier call never reaches the listener
            // for this one.
            mintRetCode = 999;

            try {

                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));

                if ((json_response = post.getServerData(nameValuePairs, mstrUrlConnect)) != null) {

                    //Obtenemos el código de resultado
                    mintRetCode = json_response.getInt("retCode");

                    if (mintRetCode == 0) {
                        JSONArray array_notificaciones = json_response.getJSONArray("notificaciones");

                        for (int i = 0; i < array_notificaciones.length(); i++) {
                            // Any nonzero leido value marks the notification as read, so 1 and 2
                            // both give true.
                            lstNotificaciones.add(new ItemNotificacion(array_notificaciones.getJSONObject(i).getInt("id"),
                                    array_notificaciones.getJSONObject(i).getString("titulo"),
                                    array_notificaciones.getJSONObject(i).getString("descripcion"),
                                    array_notificaciones.getJSONObject(i).getInt("leido") != 0 ? true : false));
                        }
                    }
                }

            } catch (JSONException ex) {
                // Only JSONException is caught. Notifications parsed before the failure stay in
                // the returned list next to code 999.
                mintRetCode = 999;
                ex.printStackTrace();
            } finally {
                // Returning from finally hands back the list even when another exception type
                // escaped, leaving the code as last set.
                return lstNotificaciones;
            }
        }
    }

}
