/*
 * Fetches the user's list of balances from the server's get_saldos path and turns each JSON record
 * into an ItemSaldo. getSaldos launches a one-shot AsyncTask whose worker posts the token, fills
 * mListSaldos and returns a result code. onPostExecute forwards that code and the list to the
 * listener on the main thread. A result of 0 means the server reported success and every record
 * was parsed; 999 means no JSON came back or parsing stopped with an exception.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Consumo.ItemSaldo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CnnGetSaldos {
    private OnGetSaldosListener setOnGetSaldosListener;
    /**
     * Owned by this instance and replaced with a new list at the start of each request; the
     * listener receives the list object of that request.
     */
    ArrayList<ItemSaldo> mListSaldos = new ArrayList<>();
    private Context mcontext;
    private AppAparcar mAppAparcar;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;

    public CnnGetSaldos(Context context, OnGetSaldosListener onGetSaldosListener) {
        this.setOnGetSaldosListener = onGetSaldosListener;
        this.mcontext = context;
        this.mAppAparcar = ((AppAparcar) this.mcontext.getApplicationContext());
        this.mstrIpServer = ((AppAparcar) this.mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = this.mstrIpServer + "/get_saldos";
        this.post = new HttpPostAux();
    }

    public void getSaldos(String strTokenUsuario) {
        new cAsyncGetSaldos(strTokenUsuario).execute();
    }

    /**
     * The Integer result is the code passed to the listener; the list reaches the listener through
     * the outer field, not through the task's return value.
     */
    private class cAsyncGetSaldos extends AsyncTask<Void, Void, Integer> {
        private String mstrTokenUsuario;

        public cAsyncGetSaldos(String strTokenUsuario) {
            mstrTokenUsuario = strTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return getSaldos(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (setOnGetSaldosListener!=null) {
                setOnGetSaldosListener.OnGetSaldos(result, mListSaldos);
            }
        }

        private int getSaldos(String strTokenUsuario) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject json = null;
            int array_length;
            // Starts at 0 and is then overwritten by retCode or 999; a reply without retCode
            // throws and ends as 999.
            int intRetcode=0;
            // Each request gets a new list, so a list already handed to a listener is not changed
            // by later requests.
            mListSaldos = new ArrayList<>();
            try{
                params.add(new BasicNameValuePair("token",strTokenUsuario));
                json = post.getServerData(params,mstrUrlConnect);
                if (json!=null) {
                    intRetcode = json.getInt("retCode");
                    // Any nonzero retCode from the server is passed on unchanged, with an empty
                    // list.
                    if (intRetcode == 0) {
                        JSONArray array_registros = json.getJSONArray("saldos");
                        array_length = array_registros.length();
                        // Each field is read through getJSONObject(x), so a missing or
                        // unconvertible field throws from that getter.
                        for (int x=0; x<array_length; x++){
                            try {
                                // The expiry text must hold a date and a time with seconds, while
                                // the creation text holds only a date; SimpleDateFormat uses the
                                // device's default time zone. BigDecimal.valueOf(double) goes
                                // through Double.toString, so a value of 0.1 becomes exactly 0.1
                                // and not its binary expansion.
                                mListSaldos.add(
                                        new ItemSaldo(
                                                array_registros.getJSONObject(x).getInt("id"),
                                                array_registros.getJSONObject(x).getInt("id_usuario"),
                                                array_registros.getJSONObject(x).getInt("id_ciudad"),
                                                array_registros.getJSONObject(x).getInt("id_estancia"),
                                                BigDecimal.valueOf(array_registros.getJSONObject(x).getDouble("puntos")),
                                                BigDecimal.valueOf(array_registros.getJSONObject(x).getDouble("saldo")),
                                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(array_registros.getJSONObject(x).getString("fecha_caducidad")),
                                                new SimpleDateFormat("yyyy-MM-dd").parse(array_registros.getJSONObject(x).getString("fecha_creacion")),
                                                array_registros.getJSONObject(x).getString("descripcion"),
                                                array_registros.getJSONObject(x).getString("descripcion_ciudad")
                                        )
                                );
                            } catch (Exception e) {
                                // Any exception while building the first item, such as a missing
                                // id_estancia, leads to a second attempt with id_estancia set to
                                // -1. Every other field is read again, so if one of them caused
                                // the failure this attempt throws too. That exception reaches the
                                // outer catch, and the list keeps the records added before it.
                                mListSaldos.add(
                                        new ItemSaldo(
                                                array_registros.getJSONObject(x).getInt("id"),
                                                array_registros.getJSONObject(x).getInt("id_usuario"),
                                                array_registros.getJSONObject(x).getInt("id_ciudad"),
                                                -1,
                                                BigDecimal.valueOf(array_registros.getJSONObject(x).getDouble("puntos")),
                                                BigDecimal.valueOf(array_registros.getJSONObject(x).getDouble("saldo")),
                                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(array_registros.getJSONObject(x).getString("fecha_caducidad")),
                                                new SimpleDateFormat("yyyy-MM-dd").parse(array_registros.getJSONObject(x).getString("fecha_creacion")),
                                                array_registros.getJSONObject(x).getString("descripcion"),
                                                array_registros.getJSONObject(x).getString("descripcion_ciudad")
                                        )
                                );

                            }
                        }
                    }

                } else {
                    // A null reply from getServerData is reported as 999 with an empty list.
                    intRetcode = 999;
                }

            } catch (Exception e) {
                // This catches Exception, so date parse errors and runtime errors in a record also
                // map to 999.
                intRetcode = 999;
                e.printStackTrace();
            } finally {
                // Returning from finally also discards any Throwable raised in the try.
                return intRetcode;
            }
        }
    }


    /**
     * OnGetSaldos is called on the main thread, once per request.
     */
    public static abstract class OnGetSaldosListener {
        public abstract void OnGetSaldos(int result, ArrayList<ItemSaldo> listSaldos);
    }
}
