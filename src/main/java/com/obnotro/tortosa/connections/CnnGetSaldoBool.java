/*
 * Asks the server, on a background thread, whether the user with the given token has the balance
 * flag set, and hands the answer back on the main thread. getSaldoBool starts a one-shot AsyncTask
 * whose worker posts the token to the get_saldo_bool path of the application's server address.
 * onPostExecute then passes the stored result code and the flag to the listener. The result code
 * lives in a field of the outer instance: the worker writes it and the main thread reads it after
 * the worker finishes.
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

public class CnnGetSaldoBool {
    private OnGetSaldoBoolListener setOnGetSaldoBoolListener;
    private Context mcontext;
    private AppAparcar mAppAparcar;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;
    private int mintRetCode;

    public CnnGetSaldoBool(Context context, OnGetSaldoBoolListener onGetSaldoBoolListener) {
        this.setOnGetSaldoBoolListener = onGetSaldoBoolListener;
        this.mcontext = context;
        this.mAppAparcar = ((AppAparcar) this.mcontext.getApplicationContext());
        this.mstrIpServer = ((AppAparcar) this.mcontext.getApplicationContext()).getServerIp();
        // The endpoint is built once here, so an instance keeps the server address it had when it
        // was constructed.
        this.mstrUrlConnect = this.mstrIpServer + "/get_saldo_bool";
        this.post = new HttpPostAux();
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can run only once.
     */
    public void getSaldoBool(String strTokenUsuario) {
        new cAsyncGetSaldoBool(strTokenUsuario).execute();
    }

    private class cAsyncGetSaldoBool extends AsyncTask<Void, Void, Boolean> {
        private String mstrTokenUsuario;
        private boolean mSaldoBool;

        public cAsyncGetSaldoBool(String strTokenUsuario) {
            mstrTokenUsuario = strTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return getSaldoBool(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Boolean saldoBoolean) {
            super.onPostExecute(saldoBoolean);
            if (setOnGetSaldoBoolListener != null) {
                // mintRetCode holds the server's retCode, or 999 when no JSON came back or it
                // could not be read; the flag is false unless retCode was 0.
                setOnGetSaldoBoolListener.OnGetSaldoBool(mintRetCode, saldoBoolean);
            }
        }

        private boolean getSaldoBool(String strTokenUsuario) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject json = null;
            // These defaults of 999 and false are what the listener receives when getServerData
            // returns null.
            mintRetCode = 999;
            mSaldoBool = false;
            try {
                params.add(new BasicNameValuePair("token", strTokenUsuario));
                json = post.getServerData(params, mstrUrlConnect);
                if (json != null) {
                    mintRetCode = json.getInt("retCode");
                    if (mintRetCode == 0) {
                        // Boolean.parseBoolean gives true only for the text "true" in any letter
                        // case, so "TRUE" gives true while "1" or "yes" give false.
                        mSaldoBool = Boolean.parseBoolean(json.getString("saldo_bool"));
                    }
                }
            } catch (JSONException e) {
                mintRetCode = 999;
                e.printStackTrace();
            } finally {
                // Returning from finally discards any exception from the try, not only
                // JSONException, so the task completes with the current flag.
                return mSaldoBool;
            }
        }
    }

    public static abstract class OnGetSaldoBoolListener {
        public abstract void OnGetSaldoBool(int result, boolean saldo_bool);
    }
}
