/*
 * Requests the state and expiry of the user's card from the server's get_tarjeta_estado path.
 * getTarjetaEstado starts a one-shot AsyncTask whose worker posts the token and stores the result
 * code, state and expiry text in fields of the outer instance. onPostExecute then passes those
 * three fields to the listener on the main thread. The task's own Integer result is the same code,
 * but the listener reads the fields instead.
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

public class CnnGetTarjetaEstado {
    private OnGetTarjetaEstadoListener setOnGetTarjetaEstadoListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;
    private int mintRetCode;
    /**
     * This field is not reset when a request starts, so when getServerData returns null it keeps
     * its previous value, which is 0 on the first request.
     */
    private int mintEstado;
    /**
     * It is set to an empty string at the start of each request and on each error path, so a
     * failed request never passes null here.
     */
    private String mstrCaducidad;

    public CnnGetTarjetaEstado(Context context, OnGetTarjetaEstadoListener onGetTarjetaEstadoListener) {
        this.setOnGetTarjetaEstadoListener = onGetTarjetaEstadoListener;
        this.mcontext = context;
        this.mstrIpServer = ((AppAparcar) this.mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = this.mstrIpServer + "/get_tarjeta_estado";
        this.post = new HttpPostAux();
    }

    public void getTarjetaEstado(String strTokenUsuario) {
        new cAsyncGetTarjetaEstado(strTokenUsuario).execute();
    }

    private class cAsyncGetTarjetaEstado extends AsyncTask<Void, Void, Integer> {
        private String mstrTokenUsuario;

        public cAsyncGetTarjetaEstado(String strTokenUsuario) {
            mstrTokenUsuario = strTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return getTarjetaEstado(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (setOnGetTarjetaEstadoListener != null) {
                setOnGetTarjetaEstadoListener.OnGetTarjetaEstado(mintRetCode, mintEstado, mstrCaducidad);
            }
        }

        private Integer getTarjetaEstado(String strTokenUsuario) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject json = null;
            mintRetCode = 999;
            mstrCaducidad = "";
            try {
                params.add(new BasicNameValuePair("token", strTokenUsuario));
                json = post.getServerData(params, mstrUrlConnect);
                if (json != null) {
                    mintRetCode = json.getInt("retCode");
                    if (mintRetCode == 0) {
                        mintEstado = json.getInt("estado");
                        // State and expiry are read only after retCode 0; if caducidad is missing,
                        // getString throws and the catch resets the state to 0.
                        mstrCaducidad = json.getString("caducidad");
                    } else {
                        mintEstado = 0;
                        mstrCaducidad = "";
                    }
                }
            } catch (JSONException e) {
                mintRetCode = 999;
                mintEstado = 0;
                mstrCaducidad = "";
                e.printStackTrace();
            } finally {
                // Returning from finally discards any exception from the try, not only
                // JSONException.
                return mintRetCode;
            }
        }
    }

    public static abstract class OnGetTarjetaEstadoListener {
        public abstract void OnGetTarjetaEstado(int result, int estado, String caducidad);
    }
}
