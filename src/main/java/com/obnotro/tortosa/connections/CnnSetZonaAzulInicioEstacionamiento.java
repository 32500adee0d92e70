/*
 * Starts a blue-zone parking stay for a chosen vehicle and street and reports the outcome to a
 * listener. An AsyncTask posts the token, IMEI, vehicle, street, user and street coordinates,
 * electric flag, station id, and OS and app versions. It returns a two-element string array
 * holding the return code and an error description. On success the new stay's id, entry time and
 * limit time are written to outer fields, and onPostExecute reads them back. Those fields are
 * assigned only on success, so after a failed call the listener receives whatever they held before
 * (0 and null on a fresh instance).
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetZonaAzulInicioEstacionamiento {
    private HttpPostAux post;
    private String mstrIpServer;
    private String mstrUrlConnect;

    private Context mcontext;
    private AppAparcar mAppAparcar;

    private OnSetZonaAzulInicioEstacionamientoListener setOnSetZonaAzulInicioEstacionamientoListener;

    /**
     * Shared between the two steps of a task: written in the background on success and read in
     * onPostExecute, which runs after doInBackground finishes.
     */
    private int mintId;
    private Date mdatFechaHoraEntrada;
    private Date mdatFechaHoraLimite;

    /**
     * Constructor asignando el listener OnSetZonaAzulInicioEstacionamientoListener
     * @param context
     * @param setOnSetZonaAzulInicioEstacionamientoListener
     */
    public CnnSetZonaAzulInicioEstacionamiento(Context context, OnSetZonaAzulInicioEstacionamientoListener setOnSetZonaAzulInicioEstacionamientoListener) {
        this.setOnSetZonaAzulInicioEstacionamientoListener = setOnSetZonaAzulInicioEstacionamientoListener;
        this.mcontext = context;
        // The application context must be an AppAparcar; it also supplies dates and version
        // strings later.
        mAppAparcar = (AppAparcar)mcontext.getApplicationContext();
        mstrIpServer = mAppAparcar.getServerIp();
        // The endpoint path is appended directly to the configured server address.
        mstrUrlConnect = mstrIpServer + "/set_zona_azul_inicio_estacionamiento";
        post = new HttpPostAux();
    }

    /**
     * Inicia una estancia en la zona azul.
     * @param strTokenUsuario Token del usuario para poder identificar a la persona en las llamadas al servidor
     * @param strImei Identificación del dispositivo.
     * @param intIdVehiculo Vehiculo a utilizar para el estacionamiento.
     * @param intIdCalle Calle donde se va a realizar el estacionamiento.
     * @param dobLatitudUsuario Latitud actual desde donde se origina la llamada.
     * @param dobLongitudUsuario Longitud actual desde donde se origina la llamada.
     * @param dobLatitudCalle Latitud actual de la calle donde se origina la llamada.
     * @param dobLongitudCalle Longitud actual de la calle donde se origina la llamada.
     * @param intElectrico 1 En el caso de que el vehiculo seleccionado sea eléctrico, en caso contrrario 0.
     * @param intIdEstacion id de la estación donde se realiza el estacionamiento.
     */
    public void setZonaAzulInicioEstacionamiento(String strTokenUsuario, String strImei, int intIdVehiculo, int intIdCalle,
                                                 double dobLatitudUsuario, double dobLongitudUsuario,double dobLatitudCalle,
                                                 double dobLongitudCalle, int intElectrico, int intIdEstacion){
        // A new task is built for every call because an AsyncTask can be executed only once; the
        // method returns before the request completes.
        cAsyncSetZonaAzulInicioEstacionamiento runsetZonaAzulInicioEstacionamiento =
                new cAsyncSetZonaAzulInicioEstacionamiento(strTokenUsuario,strImei, intIdVehiculo, intIdCalle,
                                                            dobLatitudUsuario,  dobLongitudUsuario, dobLatitudCalle,
                                                            dobLongitudCalle,intElectrico,intIdEstacion);
        runsetZonaAzulInicioEstacionamiento.execute();
    }

    /**
     * Interfaz para implementar cuando se necesite hacer una actuación vinculada al inicio de
     * estancia en la zona azul
     */
    public static abstract class OnSetZonaAzulInicioEstacionamientoListener {
        /**
         * strDescripcionError is empty unless the server sent a nonzero retCode; intRetCode is 999
         * when no reply or no retCode arrived.
         */
        public abstract void OnSetZonaAzulInicioEstacionamiento(int intRetCode, String strDescripcionError, int intId, Date dtFechaHoraEntrada, Date dtFechaHoraLimite);
    }

    /**
     * The result array holds the return code as decimal text at index 0 and the error description
     * at index 1.
     */
    private class cAsyncSetZonaAzulInicioEstacionamiento extends AsyncTask<Void, Void, String[]> {
        private String mstrTokenUsuario;
        private String mstrImei;
        private int mintIdVehiculo;
        private int mintIdCalle;
        private double mdouLatitudUsuario;
        private double mdouLongitudUsuario;
        private double mdouLatitudCalle;
        private double mdouLongitudCalle;
        private int mintElectrico;
        private int mintIdEstacion;

        public cAsyncSetZonaAzulInicioEstacionamiento(String strTokenUsuario, String strImei, int intIdVehiculo, int intIdCalle,
                                                      double dobLatitudUsuario, double dobLongitudUsuario,double dobLatitudCalle,
                                                      double dobLongitudCalle, int intElectrico, int intIdEstacion){
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrImei = strImei;
            this.mintIdVehiculo = intIdVehiculo;
            this.mintIdCalle = intIdCalle;
            this.mdouLatitudUsuario = dobLatitudUsuario;
            this.mdouLongitudUsuario = dobLongitudUsuario;
            this.mdouLatitudCalle = dobLatitudCalle;
            this.mdouLongitudCalle = dobLongitudCalle;
            this.mintElectrico = intElectrico;
            this.mintIdEstacion = intIdEstacion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            String[] arResults = setZonaAzulInicioEstacionamiento(mstrTokenUsuario, mstrImei, mintIdVehiculo, mintIdCalle,
                                                                  mdouLatitudUsuario,mdouLongitudUsuario,mdouLatitudCalle,
                                                                  mdouLongitudCalle,mintElectrico, mintIdEstacion);
            return arResults;
        }

        @Override
        protected void onPostExecute(String[] strRetCode) {
            super.onPostExecute(strRetCode);

            if(setOnSetZonaAzulInicioEstacionamientoListener!=null){
                // arRet[0] only ever holds "999" or the text of an int, so parseInt always
                // receives a number.
                int intRetCode = Integer.parseInt(strRetCode[0]);
                String strDescripcionError = strRetCode[1];

                setOnSetZonaAzulInicioEstacionamientoListener.OnSetZonaAzulInicioEstacionamiento(intRetCode, strDescripcionError, mintId, mdatFechaHoraEntrada, mdatFechaHoraLimite);
            }
        }

        private String[] setZonaAzulInicioEstacionamiento(String strTokenUsuario, String strImei, int intIdVehiculo, int intIdCalle,
                                                        double dobLatitudUsuario, double dobLongitudUsuario,double dobLatitudCalle,
                                                        double dobLongitudCalle, int intElectrico, int intIdEstacion){
            JSONObject oJSON = null;
            // These defaults stand until a reply overrides them, so with no reply the listener
            // gets 999 and an empty description.
            String[] arRet = new String[2];
            arRet[0] = "999";
            arRet[1] = "";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            try{
                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("imei", strImei));
                // Numbers travel as decimal text; doubles go through String.valueOf, for example
                // 40.81 becomes "40.81".
                nameValuePairs.add(new BasicNameValuePair("id_vehiculo", String.valueOf(intIdVehiculo)));
                nameValuePairs.add(new BasicNameValuePair("id_calle", String.valueOf(intIdCalle)));
                nameValuePairs.add(new BasicNameValuePair("latitud_usuario", String.valueOf(dobLatitudUsuario)));
                nameValuePairs.add(new BasicNameValuePair("longitud_usuario", String.valueOf(dobLongitudUsuario)));
                nameValuePairs.add(new BasicNameValuePair 	("latitud_calle", String.valueOf(dobLatitudCalle)));
                nameValuePairs.add(new BasicNameValuePair 	("longitud_calle", String.valueOf(dobLongitudCalle)));
                nameValuePairs.add(new BasicNameValuePair 	("electrico", String.valueOf(intElectrico)));
                nameValuePairs.add(new BasicNameValuePair	("id_so", "1"));
                // The OS and app versions are read from the application object on each request.
                nameValuePairs.add(new BasicNameValuePair 	("version_so", ((AppAparcar) mcontext.getApplicationContext()).getSistemaVersion()));
                nameValuePairs.add(new BasicNameValuePair 	("app_version", ((AppAparcar) mcontext.getApplicationContext()).getAppVersion()));
                // Concatenating with "" gives the same decimal text as String.valueOf.
                nameValuePairs.add(new BasicNameValuePair 	("id_estacion", "" + intIdEstacion));

                // llamada al servidor con los paramtros
                try {
                    // Any exception from the request is logged here and leaves oJSON null, so the
                    // code stays "999".
                    oJSON = post.getServerData(nameValuePairs, mstrUrlConnect);
                } catch (Exception e) {
                    Log.e("jdata NULL", "Error in http connection: "+e.toString());
                }

                // conversión a JSON
                if(oJSON!=null){
                    // The code is stored as text, for example retCode 3 becomes "3".
                    arRet[0] = "" + oJSON.getInt("retCode");

                    // A nonzero code needs "descripcion_error". If it is missing, the
                    // JSONException leaves the server's code in arRet[0] and the description
                    // empty.
                    if(!arRet[0].equals("0")){
                        arRet[1] = oJSON.getString("descripcion_error");
                    }
                    else{
                        // Success needs an "estacionamiento" object with id and both dates. A
                        // missing key is caught below, but arRet[0] already holds "0", so the
                        // listener still gets 0 along with whichever fields were set before the
                        // throw.
                        JSONObject oJSONEstacionamiento = oJSON.getJSONObject("estacionamiento");

                        mintId = oJSONEstacionamiento.getInt("id");
                        mdatFechaHoraEntrada = mAppAparcar.stringToDate(oJSONEstacionamiento.getString("fecha_hora_entrada"));
                        mdatFechaHoraLimite = mAppAparcar.stringToDate(oJSONEstacionamiento.getString("fecha_hora_limite"));
                    }

                    // Logged only when a reply arrived.
                    Log.i("JSON respuesta: ", oJSON.toString());
                }
            }catch(JSONException e){
                e.printStackTrace();
            }finally{
                // Returning from finally delivers the array on every path, and also discards any
                // unchecked exception raised inside the try.
                return arRet;
            }
        }
    }
}
