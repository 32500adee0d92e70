/*
 * Asks the server's get_tarjeta_valida path whether the user's card is valid, sending the token
 * together with an email and a password. getTarjetaValida starts a one-shot AsyncTask whose worker
 * posts the three values, records the result code in the outer mintRetCode and returns the
 * validity flag. onPostExecute passes both to the listener on the main thread.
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

public class CnnGetTarjetaValida {
    private OnGetTarjetaValidaListener setOnGetTarjetaValidaListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;
    private int mintRetCode;

    public CnnGetTarjetaValida(Context context, OnGetTarjetaValidaListener onGetTarjetaValidaListener) {
        this.setOnGetTarjetaValidaListener = onGetTarjetaValidaListener;
        this.mcontext = context;
        this.mstrIpServer = ((AppAparcar) this.mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = this.mstrIpServer + "/get_tarjeta_valida";
        this.post = new HttpPostAux();
    }

    public void getTarjetaValida(String strTokenUsuario, String strEmail, String strPassword) {
        // The task takes the three strings at this call, before its work starts in the background.
        new cAsyncGetTarjetaValida(strTokenUsuario, strEmail, strPassword).execute();
    }

    private class cAsyncGetTarjetaValida extends AsyncTask<Void, Void, Boolean> {
        private String mstrTokenUsuario;
        private String mstrEmail;
        private String mstrPassword;

        public cAsyncGetTarjetaValida(String strTokenUsuario, String strEmail, String strPassword) {
            mstrTokenUsuario = strTokenUsuario;
            mstrEmail = strEmail;
            mstrPassword = strPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return getTarjetaValida(mstrTokenUsuario, mstrEmail, mstrPassword);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (setOnGetTarjetaValidaListener != null) {
                setOnGetTarjetaValidaListener.OnGetTarjetaValida(mintRetCode, result);
            }
        }

        private boolean getTarjetaValida(String strTokenUsuario, String strEmail, String strPassword) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject json = null;
            boolean bValida = false;
            // If getServerData returns null, the code stays 999 and the flag stays false.
            mintRetCode = 999;
            try {
                params.add(new BasicNameValuePair("token", strTokenUsuario));
                params.add(new BasicNameValuePair("email", strEmail));
                params.add(new BasicNameValuePair("password", strPassword));
                json = post.getServerData(params, mstrUrlConnect);
                if (json != null) {
                    mintRetCode = json.getInt("retCode");
                    if (mintRetCode == 0) {
                        // The field is read as an integer and any nonzero value counts as valid,
                        // so 1 or 2 give true and 0 gives false; a missing field throws and ends
                        // as 999 with false.
                        bValida = json.getInt("tarjeta_valida") != 0;
                    } else {
                        // Any nonzero retCode is passed on unchanged, with false.
                        bValida = false;
                    }
                }
            } catch (JSONException e) {
                mintRetCode = 999;
                e.printStackTrace();
            } finally {
                // Because the return sits in finally, exceptions other than JSONException are
                // discarded as well and never reach the task.
                return bValida;
            }
        }
    }

    /**
     * The result is 0 only when the server answered and the flag was read, and the flag can be
     * true only in that case.
     */
    public static abstract class OnGetTarjetaValidaListener {
        public abstract void OnGetTarjetaValida(int result, boolean valida);
    }
}
