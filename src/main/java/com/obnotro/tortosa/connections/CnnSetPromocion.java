/*
 * Submits a promotion code for a stay id to setPromo on a background task. On success it builds an
 * InformacionPromocion from the reply's comercio and tiempo fields. The background method stores
 * the server code in the outer field mintRetCode and returns the promotion; onPostExecute then
 * passes both to the listener on the UI thread. The promotion is non-null only when retCode is 0
 * and both detail fields read without error. Any other server code gives null with that code, and
 * a missing or unreadable reply gives null with 999.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetPromocion {
    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    private OnSetPromocionListener setOnSetPromocionListener;

    /**
     * Carries the result code next to the returned promotion, because the task's result type holds
     * only the promotion. It is written in the background method and read in onPostExecute.
     */
    private int mintRetCode;

    public abstract static class OnSetPromocionListener{
        public abstract void OnSetPromocion(int retCode, InformacionPromocion itmPromocion);
    }

    public CnnSetPromocion(Context context, OnSetPromocionListener setOnSetPromocionListener) {
        this.setOnSetPromocionListener = setOnSetPromocionListener;
        this.mcontext = context;

        mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/setPromo";

        // One HttpPostAux instance is shared by every task started from this object.
        post = new HttpPostAux();
    }

    /**
     * Returns at once; the listener receives the code and the promotion later.
     */
    public void setPromocion(String strTokenUser, String strPromoCode, int intIdEstacionamiento) {
        cAsyncSetPromocion task = new cAsyncSetPromocion(strTokenUser, strPromoCode, intIdEstacionamiento);
        task.execute();
    }

    /**
     * Stores one request's token, code and stay id so that each call gets its own task and data.
     */
    private class cAsyncSetPromocion extends AsyncTask<Void, Void, InformacionPromocion> {

        private String mstrTokenUsuario;
        private String mstrPromoCode;
        private int mintIdEstacionamiento;

        public cAsyncSetPromocion(String strTokenUsuario, String strPromoCode, int intIdEstacionamiento) {
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrPromoCode = strPromoCode;
            this.mintIdEstacionamiento = intIdEstacionamiento;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected InformacionPromocion doInBackground(Void... arg0) {
            return setPromocion(mstrTokenUsuario, mstrPromoCode, mintIdEstacionamiento);
        }

        @Override
        protected void onPostExecute(InformacionPromocion itmInformacionPromocion) {
            super.onPostExecute(itmInformacionPromocion);
            if (setOnSetPromocionListener != null) {
                setOnSetPromocionListener.OnSetPromocion(mintRetCode, itmInformacionPromocion);
            }
        }

        /**
         * Returns the promotion and sets mintRetCode as a side effect; the code is meaningful only
         * after this method returns.
         */
        private InformacionPromocion setPromocion(String strTokenUser, String strPromoCode, int intIdEstacionamiento) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // 999: no usable answer from the server
            mintRetCode = 999;

            try {
                Log.d("setPromocion", "codigo_ean: " + strPromoCode);
                Log.d("setPromocion", "stayCode: " + intIdEstacionamiento);
                Log.d("setPromocion", "promoCode: " + strPromoCode);


                nameValuePairs.add(new BasicNameValuePair("token", strTokenUser));
                nameValuePairs.add(new BasicNameValuePair("promoCode", strPromoCode));
                // The stay id is sent as decimal text under stayCode; for example, 42 is sent as
                // "42".
                nameValuePairs.add(new BasicNameValuePair("stayCode", String.valueOf(intIdEstacionamiento)));

                JSONObject jsonServerData = post.getServerData(nameValuePairs, mstrUrlConnect);
                if (jsonServerData != null) {
                    mintRetCode = jsonServerData.getInt("retCode");

                    // Only retCode 0 reads the detail fields. Any other server code, for example
                    // 3, returns null and keeps 3 in mintRetCode for the listener.
                    if (mintRetCode == 0) {
                        // getString throws JSONException when comercio is missing. That sends
                        // control to the catch, which replaces the 0 already stored with 999.
                        String strDescripcion = jsonServerData.getString("comercio");
                        // tiempo arrives as a string and is parsed into an int, so "30" gives 30.
                        // A non-numeric value throws NumberFormatException, which the Throwable
                        // catch reports as 999 with no promotion.
                        int intMinutos = Integer.parseInt(jsonServerData.getString("tiempo"));

                        return new InformacionPromocion(strDescripcion, intMinutos);
                    }
                    else{
                        return null;
                    }

                }
                else {
                    mintRetCode = 999;
                    return null;
                }

            } catch (JSONException e) {
                // Overwrites any code already read, so a reply with retCode 0 but bad detail
                // fields reaches the listener as 999.
                mintRetCode = 999;
                e.printStackTrace();
                return null;
            }
            catch (Throwable e) {
                mintRetCode = 999;
                return null;
            }
        }
    }
}
