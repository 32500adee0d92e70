/*
 * Loads configuration parameters and the list of cities from the get_parametros endpoint and
 * delivers both to a listener in one list. The background step posts the token and returns the
 * list. The result code is kept in mintRetCode, which the main-thread step reads when calling the
 * listener. The code is 999 when no reply arrives or JSON parsing fails.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Ciudad.ItemCiudad;
import com.obnotro.tortosa.objects.Parametros.ItemParametro;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetParametros {

    private Context mcontext;
    private HttpPostAux post;
    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * Set during the background step and read in onPostExecute, which AsyncTask runs only after
     * the background step has finished.
     */
    private int mintRetCode;
    private AppAparcar mAppAparcar;

    private OnGetParametrosListener setOnGetParametrosListener;

    public static abstract class OnGetParametrosListener {

        /**
         * The list mixes ItemParametro and ItemCiudad objects, so a listener has to tell them
         * apart, for example with instanceof.
         */
        public abstract void OnGetParametros(int retCode, ArrayList<Object> lstParametros);
    }

    public CnnGetParametros(Context context, OnGetParametrosListener setOnGetParametrosListener) {

        this.setOnGetParametrosListener = setOnGetParametrosListener;

        mcontext = context;

        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
        mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/get_parametros";

        post = new HttpPostAux();
    }

    /**
     * A new task per call, since an AsyncTask instance executes only once.
     */
    public void getParametros(String strTokenUser) {
        cAsyncGetParametros mAuthTask = new cAsyncGetParametros(strTokenUser);
        mAuthTask.execute((Void) null);
    }

    private class cAsyncGetParametros extends AsyncTask<Void, Void, ArrayList<Object>> {

        private String mstrTokenUsuario;

        public cAsyncGetParametros(String strTokenUser) {
            mstrTokenUsuario = strTokenUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... strings) {
            return getParametros(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(final ArrayList<Object> lstParametros) {
            super.onPostExecute(lstParametros);
            if (setOnGetParametrosListener != null) {
                setOnGetParametrosListener.OnGetParametros(mintRetCode, lstParametros);
            }
        }

        private ArrayList<Object> getParametros(String strTokenUsuario) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            JSONObject json_response;
            ArrayList<Object> lstParametros = new ArrayList<>();

            // Reset before each request so the listener never sees an earlier call's code.
            mintRetCode = 999;

            try {

                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));

                if ((json_response = post.getServerData(nameValuePairs, mstrUrlConnect)) != null) {

                    //Obtenemos el código de resultado
                    mintRetCode = json_response.getInt("retCode");

                    if (mintRetCode == 0) {
                        JSONArray array_parametros = json_response.getJSONArray("parametros");

                        // Parameters are added first and cities after them, so in the list every
                        // ItemParametro entry comes before any ItemCiudad.
                        for (int i = 0; i < array_parametros.length(); i++) {
                            lstParametros.add(new ItemParametro(array_parametros.getJSONObject(i).getInt("id"),
                                    array_parametros.getJSONObject(i).getString("nombre"),
                                    array_parametros.getJSONObject(i).getString("valor")));
                        }

                        // If ciudades is missing, getJSONArray throws JSONException. The code
                        // becomes 999, but the parameters already added are still returned.
                        JSONArray array_ciudades = json_response.getJSONArray("ciudades");

                        for (int i = 0; i < array_ciudades.length(); i++) {
                            lstParametros.add(new ItemCiudad(array_ciudades.getJSONObject(i).getInt("codigo"),
                                    array_ciudades.getJSONObject(i).getString("nombre")));
                        }
                    }
                }

            } catch (JSONException ex) {
                mintRetCode = 999;
                ex.printStackTrace();
            } finally {
                // Returning from finally discards any other exception type, so the listener always
                // receives a list, which is empty when nothing was parsed.
                return lstParametros;
            }
        }
    }

}
