/*
 * Sends a parking fine record to the server's set_multa endpoint and reports the server's return
 * code to a listener. setMulta on the outer class copies its seventeen arguments into a new
 * background task. The task's worker thread turns them into form fields and posts them through
 * HttpPostAux. It then returns the integer retCode from the JSON reply. onPostExecute delivers
 * that code on the UI thread. Any local failure, such as a null reply, unreadable JSON or another
 * thrown error, is reported as 999 instead.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetMulta {
    private OnSetMultaListener setOnSetMultaListener;

    /**
     * Created once per instance and shared by every task this instance starts.
     */
    private HttpPostAux post;
    private String mstrIpServer;
    private String mstrUrlConnect;

    private Context mcontext;

    public CnnSetMulta(final Context context,
                       OnSetMultaListener setOnSetMultaListener) {
        this.setOnSetMultaListener = setOnSetMultaListener;
        this.mcontext = context;
        // The cast requires the application object to be an AppAparcar. The server address is read
        // only here, so the endpoint URL is fixed from construction on.
        AppAparcar appAparcar = (AppAparcar) mcontext.getApplicationContext();
        mstrIpServer = appAparcar.getServerIp();
        // The path is concatenated with no separator, so any slash has to come from the stored
        // server address.
        mstrUrlConnect = mstrIpServer + "/set_multa";

        post = new HttpPostAux();
    }

    public abstract static class OnSetMultaListener {
        /**
         * Receives the server's own retCode when a reply arrives, or 999 for any local failure. It
         * is called on the UI thread.
         */
        public abstract void OnSetMulta(final int retCode);
    }

    /**
     * Holds a full snapshot of the fine's fields, so the values sent are the ones passed when
     * setMulta was called.
     */
    private class cAsyncSetMulta extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;
        private String mstrCodigoEan;
        private String mstrMatricula;
        private String mstrCalle;
        private int mintNumCalle;
        private String mstrDescripcion;
        private String mstrFechaHoraIntroduccion;
        private String mstrHoraLimite;
        private String mstrFechaHoraAnulacion;
        private int mintVigilante;
        private String mstrMarca;
        private String mstrColor;
        private boolean mbooAnulada;
        private boolean mbooAnulable;
        private String mstrCiudad;
        private int mintCodiCiudad;
        private BigDecimal mbdImporte;

        public cAsyncSetMulta(final String strTokenUsuario,
                              final String strCodigoEan,
                              final String strMatricula,
                              final String strCalle,
                              final int intNumCalle,
                              final String strDescripcion,
                              final String strFechaHoraIntroduccion,
                              final String strHoraLimite,
                              final String strFechaHoraAnulacion,
                              final int intVigilante,
                              final String strMarca,
                              final String strColor,
                              final boolean booAnulada,
                              final boolean booAnulable,
                              final String strCiudad,
                              final int intCodiCiudad,
                              final BigDecimal mbdImporte) {

            mstrTokenUsuario = strTokenUsuario;
            mstrCodigoEan = strCodigoEan;
            mstrMatricula = strMatricula;
            mstrCalle = strCalle;
            mintNumCalle = intNumCalle;
            mstrDescripcion = strDescripcion;
            mstrFechaHoraIntroduccion = strFechaHoraIntroduccion;
            mstrHoraLimite = strHoraLimite;
            mstrFechaHoraAnulacion = strFechaHoraAnulacion;
            mintVigilante = intVigilante;
            mstrMarca = strMarca;
            mstrColor = strColor;
            mbooAnulada = booAnulada;
            mbooAnulable = booAnulable;
            mstrCiudad = strCiudad;
            mintCodiCiudad = intCodiCiudad;
            this.mbdImporte = mbdImporte;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(final Void... voids) {
            // Runs on a worker thread, so the network call does not block the UI.
            return setMulta(mstrTokenUsuario, mstrCodigoEan, mstrMatricula, mstrCalle, mintNumCalle, mstrDescripcion,
                    mstrFechaHoraIntroduccion, mstrHoraLimite, mstrFechaHoraAnulacion, mintVigilante, mstrMarca, mstrColor,
                    mbooAnulada, mbooAnulable, mstrCiudad, mintCodiCiudad, mbdImporte);
        }

        @Override
        protected void onPostExecute(final Integer retCode) {
            super.onPostExecute(retCode);

            // With a null listener the result is discarded.
            if (setOnSetMultaListener != null) {
                // retCode is never null because setMulta returns a value on every path, so
                // unboxing it here does not throw.
                setOnSetMultaListener.OnSetMulta(retCode);
            }
        }

        /**
         * Returns the server's retCode, or 999 when the reply is null or cannot be read.
         */
        private Integer setMulta(final String strTokenUsuario,
                                 final String strCodigoEan,
                                 final String strMatricula,
                                 final String strCalle,
                                 final int intNumCalle,
                                 final String strDescripcion,
                                 final String strFechaHoraIntroduccion,
                                 final String strHoraLimite,
                                 final String strFechaHoraAnulacion,
                                 final int intVigilante,
                                 final String strMarca,
                                 final String strColor,
                                 final boolean booAnulada,
                                 final boolean booAnulable,
                                 final String strCiudad,
                                 final int intCodiCiudad,
                                 final BigDecimal mbdImporte) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

//region BLOQUE TRY-CATCH
            try {
//region PARAMETROS POST
                Log.d("setMulta", "codigo_ean: " + strCodigoEan);
                // Fields go out as text form pairs, with numbers turned into decimal strings by
                // String.valueOf.
                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("codigo_ean", strCodigoEan));
                nameValuePairs.add(new BasicNameValuePair("matricula", strMatricula));
                nameValuePairs.add(new BasicNameValuePair("calle_descripcion", strCalle));
                // For example, street number 14 is sent as "14".
                nameValuePairs.add(new BasicNameValuePair("calle_numero", String.valueOf(intNumCalle)));
                nameValuePairs.add(new BasicNameValuePair("nomciutat", strCiudad));
                nameValuePairs.add(new BasicNameValuePair("codiciutat", String.valueOf(intCodiCiudad)));
                nameValuePairs.add(new BasicNameValuePair("descripcion", strDescripcion));
                nameValuePairs.add(new BasicNameValuePair("fecha_hora_introduccion", strFechaHoraIntroduccion));
                nameValuePairs.add(new BasicNameValuePair("hora_limite", strHoraLimite));
                nameValuePairs.add(new BasicNameValuePair("fecha_hora_anulacion", strFechaHoraAnulacion));
                nameValuePairs.add(new BasicNameValuePair("vigilante", String.valueOf(intVigilante)));
                nameValuePairs.add(new BasicNameValuePair("vehiculo_marca", strMarca));
                nameValuePairs.add(new BasicNameValuePair("vehiculo_color", strColor));
                // Booleans are sent as the strings "true" or "false".
                nameValuePairs.add(new BasicNameValuePair("anulada", String.valueOf(booAnulada)));
                nameValuePairs.add(new BasicNameValuePair("anulable", String.valueOf(booAnulable)));
                // BigDecimal keeps its scale in the string, so 1.50 goes out as "1.50". A null
                // amount becomes the literal text "null".
                nameValuePairs.add(new BasicNameValuePair("importe", String.valueOf(mbdImporte)));
                // endregion

//region OBTENER SERVER DATA
                JSONObject JSONresult = post.getServerData(nameValuePairs, mstrUrlConnect);

                // Defaults to 999 so that a null reply from getServerData still yields a failure
                // code.
                int intRetCode = 999;
                if (JSONresult != null) {
                    // A reply without an integer retCode throws JSONException, which ends at the
                    // final return of 999.
                    intRetCode = JSONresult.getInt("retCode");
                }

                return intRetCode;
            } catch (JSONException e) {
                // Only JSON errors are logged. Other throwables fall through silently to the 999
                // return.
                e.printStackTrace();
            } catch (Throwable ex) {
                // Any other error is reported as 999
            }
            //endregion
            //endregion
            return 999;
        }
    }

    public void setMulta(final String strTokenUsuario,
                         final String strCodigoEan,
                         final String strMatricula,
                         final String strCalle,
                         final int intNumCalle,
                         final String strDescripcion,
                         final String strFechaHoraIntroduccion,
                         final String strHoraLimite,
                         final String strFechaHoraAnulacion,
                         final int intVigilante,
                         final String strMarca,
                         final String strColor,
                         final boolean booAnulada,
                         final boolean booAnulable,
                         final String strCiudad,
                         final int intCodiCiudad,
                         final BigDecimal mbdImporte) {

        // Builds a new task on each call because an AsyncTask can execute only once. The arguments
        // keep the same order as the task constructor.
        cAsyncSetMulta asyncSetMulta = new cAsyncSetMulta(strTokenUsuario, strCodigoEan, strMatricula, strCalle,
                intNumCalle, strDescripcion, strFechaHoraIntroduccion, strHoraLimite, strFechaHoraAnulacion,
                intVigilante, strMarca, strColor, booAnulada, booAnulable, strCiudad,
                intCodiCiudad, mbdImporte);

        // Must be called from the UI thread. The listener fires later, once the request finishes.
        asyncSetMulta.execute();
    }
}
