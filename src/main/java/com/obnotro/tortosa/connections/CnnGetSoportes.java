/*
 * Loads support contacts from the server's get_soportes path and returns them as ItemSoporte
 * objects. getSoportes starts a one-shot AsyncTask whose worker posts the token, builds a new list
 * and sets the outer mintRetCode. onPostExecute passes that code and the list to the listener on
 * the main thread. The list is never null: it is empty when the server fails or returns no
 * records.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Soporte.ItemSoporte;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetSoportes {
    private OnGetSoportesListener setOnGetSoportesListener;
    private Context mcontext;
    private AppAparcar mAppAparcar;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;
    /**
     * The worker writes this field and onPostExecute reads it; there is one field per instance,
     * not one per task.
     */
    private int mintRetCode;

    public CnnGetSoportes(Context context, CnnGetSoportes.OnGetSoportesListener onGetSoportesListener) {
        this.setOnGetSoportesListener = onGetSoportesListener;
        this.mcontext = context;
        this.mAppAparcar = ((AppAparcar) this.mcontext.getApplicationContext());
        this.mstrIpServer = ((AppAparcar) this.mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = this.mstrIpServer + "/get_soportes";
        this.post = new HttpPostAux();
    }

    public void getSoportes(String strTokenUsuario) {
        new cAsyncGetSoportes(strTokenUsuario).execute();
    }

    private class cAsyncGetSoportes extends AsyncTask<Void, Void, ArrayList<ItemSoporte>> {
        private String mstrTokenUsuario;

        public cAsyncGetSoportes(String strTokenUsuario) {
            mstrTokenUsuario = strTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemSoporte> doInBackground(Void... voids) {
            return getSoportes(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(ArrayList<ItemSoporte> listSoportes) {
            super.onPostExecute(listSoportes);
            if (setOnGetSoportesListener != null) {
                setOnGetSoportesListener.OnGetSoportes(mintRetCode, listSoportes);
            }
        }

        private ArrayList<ItemSoporte> getSoportes(String strTokenUsuario) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject json = null;
            // The list is local to each call, unlike the list field used for balances, so each
            // listener gets its own list.
            ArrayList<ItemSoporte> mListSoportes = new ArrayList<>();
            mintRetCode = 999;
            int array_length;
            try {
                params.add(new BasicNameValuePair("token", strTokenUsuario));
                json = post.getServerData(params, mstrUrlConnect);
                // When getServerData returns null, the code stays 999 and the list stays empty.
                if (json != null) {
                    mintRetCode = json.getInt("retCode");
                    if (mintRetCode == 0) {
                        JSONArray array_registros = json.getJSONArray("soportes");
                        array_length = array_registros.length();
                        // If a record lacks a field, getString throws and the loop stops, so the
                        // listener gets 999 and the records read so far; a failure at index 2 of 5
                        // delivers the first two.
                        for (int x = 0; x < array_length; x++) {
                            mListSoportes.add(
                                    new ItemSoporte(
                                            array_registros.getJSONObject(x).getInt("id"),
                                            array_registros.getJSONObject(x).getString("descripcion"),
                                            array_registros.getJSONObject(x).getString("telefono"),
                                            array_registros.getJSONObject(x).getString("email"),
                                            array_registros.getJSONObject(x).getString("horario")
                                    )
                            );
                        }
                    }
                }
            } catch (JSONException e) {
                mintRetCode = 999;
                e.printStackTrace();
            } finally {
                // Returning from finally discards any exception from the try, not only
                // JSONException, and leaves mintRetCode at whatever value it had reached.
                return mListSoportes;
            }
        }
    }

    /**
     * The listener receives 0 with a complete list, the server's own nonzero code with an empty
     * list, or 999.
     */
    public static abstract class OnGetSoportesListener {
        public abstract void OnGetSoportes(int result, ArrayList<ItemSoporte> listSoportes);
    }
}
