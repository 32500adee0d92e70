/*
 * Asks the get_estacionamiento_activo_matricula endpoint whether the user has a parking session in
 * progress, and reports it to a listener as a list of at most one stay.
 * getMatriculaEstacionamiento starts a new AsyncTask. Its background step posts the token, fills
 * the shared list field and returns a result code. The main-thread step then passes both to the
 * listener. The code is 999 when no reply arrives or parsing throws; otherwise it is the server's
 * retCode.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Estancia.ItemEstancia;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CnnGetMatriculaEstacionamiento {

    private Context mcontext;
    private HttpPostAux post;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private AppAparcar mAppAparcar;

    /**
     * This list is replaced with a new one at the start of each request made with this instance.
     * A successful active-session reply adds its one entry.
     */
    ArrayList<ItemEstancia> mListEstancias = new ArrayList<>();

    private OnGetMatriculaEstacionamientoListener setOnGetMatriculaEstacionamientoListener;

    public static abstract class OnGetMatriculaEstacionamientoListener {

        public abstract void OnGetMatriculaEstacionamiento(int retCode, ArrayList<ItemEstancia> lstEstancias);
    }

    public CnnGetMatriculaEstacionamiento(Context context, OnGetMatriculaEstacionamientoListener setOnGetMatriculaEstacionamientoListener) {

        this.setOnGetMatriculaEstacionamientoListener = setOnGetMatriculaEstacionamientoListener;

        mcontext = context;

        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
        mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        // The endpoint address is fixed when the object is built, from the IP the application
        // object holds at that moment.
        mstrUrlConnect = mstrIpServer + "/get_estacionamiento_activo_matricula";

        post = new HttpPostAux();
    }

    /**
     * A new task per call, as an AsyncTask runs only once; the outcome comes back through the
     * listener.
     */
    public void getMatriculaEstacionamiento(String strTokenUser) {
        cAsyncGetMatriculaEstacionamiento mAuthTask = new cAsyncGetMatriculaEstacionamiento(strTokenUser);
        mAuthTask.execute((Void) null);
    }

    private class cAsyncGetMatriculaEstacionamiento extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;

        public cAsyncGetMatriculaEstacionamiento(String strTokenUser) {
            mstrTokenUsuario = strTokenUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... strings) {
            return getMatriculaEstacionamiento(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(final Integer retCode) {
            super.onPostExecute(retCode);
            if (setOnGetMatriculaEstacionamientoListener != null) {
                // retCode is unboxed here. The list is the one the background run created, and it
                // is empty unless a session was found.
                setOnGetMatriculaEstacionamientoListener.OnGetMatriculaEstacionamiento(retCode, mListEstancias);
            }
        }

        private int getMatriculaEstacionamiento(String strTokenUsuario) {

            int intRetCode = 999;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            JSONObject json_response;
            // Replaced before the request so that a previous session never reappears when the
            // current reply has none.
            mListEstancias = new ArrayList<>();

            try {

                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));

                if ((json_response = post.getServerData(nameValuePairs, mstrUrlConnect)) != null) {

                    //Obtenemos el código de resultado
                    intRetCode = json_response.getInt("retCode");

                    if (intRetCode == 0) {

                        // A nonzero estacionamiento flag means a session is active. With 0, the
                        // listener gets retCode 0 and an empty list, which separates "no active
                        // session" from a failed request (999).
                        if (json_response.getInt("estacionamiento") != 0) {
                            // The stay id is not read from this reply and is set to 0.
                            int intId = 0;
                            String strMatricula = json_response.getString("matricula");
                            int intIdParking = json_response.getInt("id_parking");
                            String strDescripcionParking = json_response.getString("descripcion_parking");
                            double dblLatitudParking = json_response.getDouble("latitud_parking");
                            double dblLongitudParking = json_response.getDouble("longitud_parking");
                            // The entry time must match yyyy-MM-dd HH:mm:ss in the default time
                            // zone; otherwise ParseException sends the code to 999.
                            Date dateEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json_response.getString("fecha_hora_entrada"));
                            // The exit time and all three amounts stay null, with the finished
                            // flag false. Code reading this entry must allow for those nulls.
                            Date dateSalida = null;
                            BigDecimal bdPrecio = null;
                            BigDecimal bdDescuento = null;
                            BigDecimal bdTotal = null;
                            int intIdVehiculo = json_response.getInt("id_vehiculo");
                            boolean boolFinalizado = false;
                            String strIdConexion = "0";
                            String strTicket = "0";
                            ArrayList<InformacionPromocion> lstPromociones = new ArrayList<>();

                            mListEstancias.add(new ItemEstancia(intId, intIdVehiculo, strMatricula, intIdParking, strDescripcionParking, dblLatitudParking,
                                    dblLongitudParking, dateEntrada, dateSalida, bdPrecio, bdDescuento, bdTotal, boolFinalizado, strIdConexion, strTicket, lstPromociones));
                        }
                    }
                }

            } catch (Exception ex) {
                // Any exception, including a missing key, lands here. The list stays empty because
                // the single add is the last step.
                intRetCode = 999;
                ex.printStackTrace();
            } finally {
                // Returning from finally discards any exception still in flight, so the task
                // always finishes with a code.
                return intRetCode;
            }
        }
    }

}
