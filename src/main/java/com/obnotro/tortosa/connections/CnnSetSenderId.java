/*
 * Sends a sender id together with the device's imei and the user's token to set_sender_id, and
 * reports the server's retCode to a listener on the UI thread. Each setSenderId call starts a new
 * background task that holds those three values. The task adds the fixed id_sistema and firebase
 * fields plus the system and app versions read from the application object, then posts the form
 * through the shared HttpPostAux. A null reply, a missing or non-numeric retCode, or any thrown
 * error yields 999.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetSenderId {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    private OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener;

    public abstract static class OnSetFirebaseSenderIdListener{
        public abstract void OnSetFirebaseSenderId(int retCode);
    }

    /**
     * The application object must be an AppAparcar for the cast to succeed; the endpoint is fixed
     * here for every later call.
     */
    public CnnSetSenderId(Context context, OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener) {
        this.setOnSetFirebaseSenderIdListener = setOnSetFirebaseSenderIdListener;
        this.mcontext = context;

        mstrIpServer = ((AppAparcar)mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/set_sender_id";

        post = new HttpPostAux();
    }

    /**
     * Returns immediately; the listener gets the code once the background post completes.
     */
    public void setSenderId(String strToken, String strImei, String strSenderId){
        cAsyncSetSenderId task = new cAsyncSetSenderId(strToken, strImei, strSenderId);
        task.execute();
    }

    /**
     * A new instance is made per call because an AsyncTask can be executed only once; its fields
     * keep that call's values.
     */
    private class cAsyncSetSenderId extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;
        private String mstrImei;
        private String mstrSenderId;

        public cAsyncSetSenderId(String strTokenUsuario, String strImei, String strSenderId){
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrImei = strImei;
            this.mstrSenderId = strSenderId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            return setSenderId(mstrTokenUsuario, mstrImei, mstrSenderId);
        }

        @Override
        protected void onPostExecute(Integer retCode) {
            super.onPostExecute(retCode);
            if(setOnSetFirebaseSenderIdListener != null){
                setOnSetFirebaseSenderIdListener.OnSetFirebaseSenderId(retCode);
            }
        }

        /**
         * Returns the server's retCode, or 999 when no readable reply is obtained.
         */
        private Integer setSenderId(String strTokenUsuario, String strImei, String strSenderId){

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try{
                Log.d("setSenderId", "imei: " + strImei);
                Log.d("setSenderId", "sender_id: " + strSenderId);

                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("imei", strImei));
                nameValuePairs.add(new BasicNameValuePair("sender_id", strSenderId));
                // id_sistema and firebase are always "1" here; only the token, imei, sender id and
                // versions change between calls.
                nameValuePairs.add(new BasicNameValuePair("id_sistema", "1"));
                nameValuePairs.add(new BasicNameValuePair("firebase", "1"));
                // The versions are read on the worker thread while the form is built. An exception
                // from these calls is caught below and reported as 999 like any other failure.
                nameValuePairs.add(new BasicNameValuePair("sistema_version", ((AppAparcar)mcontext.getApplicationContext()).getSistemaVersion()));
                nameValuePairs.add(new BasicNameValuePair("app_version", ((AppAparcar)mcontext.getApplicationContext()).getAppVersion()));

                JSONObject jsonServerData =  post.getServerData(nameValuePairs, mstrUrlConnect);
                if(jsonServerData != null){
                    // A numeric string such as "0" is accepted. A missing or non-numeric retCode
                    // throws JSONException, which becomes 999.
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
