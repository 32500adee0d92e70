/*
 * Marks one notification as read on the server by posting its id with leido set to 1 to the
 * set_notificacion_leida endpoint. setNotificacionArchivada starts a new AsyncTask for each call.
 * The task's worker thread posts the token and id through HttpPostAux and reads an integer retCode
 * from the reply. onPostExecute passes that code to the listener on the UI thread. A null reply, a
 * reply without retCode, or any other error is reported as 999.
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

public class CnnSetNotificacionArchivada
{
    private OnSetNotificacionArchivadaListener setOnSetNotificacionArchivadaListener;

    private HttpPostAux post;
    private String mstrIpServer;
    private String mstrUrlConnect;

    private Context mcontext;

    public CnnSetNotificacionArchivada(final Context context,
                                       OnSetNotificacionArchivadaListener setOnSetNotificacionArchivadaListener)
    {
        this.setOnSetNotificacionArchivadaListener = setOnSetNotificacionArchivadaListener;
        this.mcontext = context;
        // The cast requires the application object to be an AppAparcar. The URL is built once here
        // from the server address stored at that moment.
        AppAparcar appAparcar = (AppAparcar)mcontext.getApplicationContext();
        mstrIpServer = appAparcar.getServerIp();
        mstrUrlConnect = mstrIpServer + "/set_notificacion_leida";

        post = new HttpPostAux();
    }

    //region INTERFACE ON SET NOTIFICACION ARCHIVADA
    public abstract static class OnSetNotificacionArchivadaListener
    {
        /**
         * Called on the UI thread with the server's retCode, or 999 for a local failure.
         */
        public abstract  void OnSetNotificacionArchivada(final int retCode);
    }
    //endregion  INTERFACE

    //region CLASS AsyncTask SET NOTIFICACION ARCHIVADA
    private class cAsyncSetNotificacionArchivada extends AsyncTask<Void, Void, Integer>
    {
        private String mstrTokenUsuario;
        private int mintIdNotificacion;

        public cAsyncSetNotificacionArchivada(final String strTokenUsuario,
                                              final int intIdNotificacion)
        {

            mstrTokenUsuario = strTokenUsuario;
            this.mintIdNotificacion = intIdNotificacion;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(final Void... voids)
        {
            // Runs on a worker thread so the blocking post stays off the UI thread.
            return setNotificacionArchivada(mstrTokenUsuario, mintIdNotificacion);
        }

        @Override
        protected void onPostExecute(final Integer retCode)
        {
            super.onPostExecute(retCode);

            if (setOnSetNotificacionArchivadaListener != null)
            {
                // retCode is never null, since the background method returns an int on every path.
                setOnSetNotificacionArchivadaListener.OnSetNotificacionArchivada(retCode);
            }
        }

        private Integer setNotificacionArchivada(final String strTokenUsuario,
                                                 final int intIdNotificacion)
        {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            //region BLOQUE TRY-CATCH
            try
            {
                Log.d("setNotificacionArchivada", "id_notificacion: " + intIdNotificacion);
                //region PARAMETROS POST
                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("id_notificacion", String.valueOf(intIdNotificacion)));
                // The flag is always sent as the fixed value "1", so this request can only mark a
                // notification as read.
                nameValuePairs.add(new BasicNameValuePair("leido", "1"));

                //endregion
                //region OBTENER SERVER DATA
                JSONObject JSONresult = post.getServerData(nameValuePairs, mstrUrlConnect);
                // 999 stays as the result when getServerData returns null.
                int intRetCode        = 999;
                if (JSONresult != null)
                {
                    // A missing or non-integer retCode throws JSONException and ends in the 999
                    // return below.
                    intRetCode        = JSONresult.getInt("retCode");
                }

                return intRetCode;
            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (Throwable ex)
            {
                // Any other error is reported as 999
            }
            //endregion
            //endregion

            return 999;
        }
    }
    //endregion

    //region METODOS FUNCIONALES
    public void setNotificacionArchivada(final String strTokenUsuario,
                                         final int intIdNotificacion)
    {
        // Each call needs its own task because an AsyncTask executes only once. Start it from the
        // UI thread.
        cAsyncSetNotificacionArchivada cnnSetNotificacionArchivada = new cAsyncSetNotificacionArchivada(strTokenUsuario, intIdNotificacion);
        cnnSetNotificacionArchivada.execute();
    }
    //endregion
}
