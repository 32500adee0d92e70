/*
 * Fetches the live state of one charging station for a given vehicle in the background and hands
 * it to a listener on the UI thread. The constructor builds the endpoint from the application's
 * server address and keeps the plate and vehicle id. getEstado then starts a task whose background
 * step posts the token and station id and parses the reply into an EstadoEstacion. That step also
 * records a return code in a field which the result step reads. The listener gets 0 with the
 * parsed state, or 999 with null when the response is null or cannot be parsed.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.VehiculoElectrico.EstadoEstacion;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstadoEstacion {

    /**
     * May be null, in which case results are dropped without notice.
     */
    private OnGetEstadoEstacionListener 	setOnGetEstadoEstacionListener;
    /**
     * Written by the background step and read in onPostExecute, so it must be set before
     * doInBackground returns; 0 means a state was built, 999 means anything else.
     */
    private int								mintRetCode;
    private AppAparcar 						mAppAparcar;
    private Context							mcontext;
    private String							mstrIpServer;
    private String							mstrUrlConnect;
    private HttpPostAux						post;

    /**
     * Plate and vehicle id are not sent to the server; they are copied into each EstadoEstacion
     * this instance builds.
     */
    private String mstrMatricula;
    private int mintIdVehiculo;

    public CnnGetEstadoEstacion(Context context, OnGetEstadoEstacionListener OnGetEstadoEstacion, String matricula, int idVehiculo) {
        setOnGetEstadoEstacionListener = OnGetEstadoEstacion;
        mcontext = context;

        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();

        mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();

        // The endpoint is the server address followed by a fixed path and does not change for the
        // life of this instance.
        this.mstrUrlConnect = this.mstrIpServer + "/get_station_state";
        this.post = new HttpPostAux();

        mstrMatricula = matricula;
        mintIdVehiculo = idVehiculo;
    }

    public void getEstado(String userToken, String idEstacion){
        // Each call creates a new task, because an AsyncTask instance can only be executed once.
        new cAsyncGetEstado(userToken, idEstacion).execute();
    }

    private class cAsyncGetEstado extends AsyncTask<Void, Void, EstadoEstacion> {

        private String				mstrTokenUsuario;
        private String              mstrIdEstacion;

        public cAsyncGetEstado(String strToken, String strIdEstacion) {
            mstrTokenUsuario = strToken;
            mstrIdEstacion = strIdEstacion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected EstadoEstacion doInBackground(Void... arg0) {
            return getEstadoEstacion(mstrTokenUsuario, mstrIdEstacion);
        }

        @Override
        protected void onPostExecute(EstadoEstacion estadoEstacion) {
            super.onPostExecute(estadoEstacion);

            if (setOnGetEstadoEstacionListener != null) {

                setOnGetEstadoEstacionListener.OnGetEstacion(mintRetCode, estadoEstacion);

            }

        }

        private EstadoEstacion getEstadoEstacion(String strToken, String strIdEstacion) {
            List<NameValuePair> 						nameValuePairs;

            nameValuePairs = new ArrayList<NameValuePair>();
            mintRetCode = 999; // Inicializamos el parametro que nos devolvera si todo ha ido correctamente
            EstadoEstacion estadoEstacion = null;

            // Every exit before the final assignment of 0 leaves the code at 999, including the
            // null response and both catch branches.
            try {
                nameValuePairs.add(new BasicNameValuePair("token", strToken));
                nameValuePairs.add(new BasicNameValuePair("idequip", strIdEstacion));

                JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect);

                if (jsonObject == null) {
                    return null;
                }

                // The station id comes from the top-level object, while every other field comes
                // from the nested stationState object; any missing key throws JSONException.
                JSONObject jsonObjEstado = jsonObject.getJSONObject("stationState");

                int idEstacion = jsonObject.getInt("id");
                int idEstado = jsonObjEstado.getInt("id_estat");
                String descripEstado = jsonObjEstado.getString("estat");
                String tiempoRecarga = jsonObjEstado.getString("temps_recarrega");
                String consumo = jsonObjEstado.getString("consum");
                String bateria = jsonObjEstado.getString("bateria");
                int ultrarapido = jsonObjEstado.getInt("ultrarapid");
                int zonaAzul = jsonObjEstado.getInt("zonablava");
                int idCalle = 0;
                String strIdCalle = jsonObjEstado.getString("id_carrer_zb");
                String nombre = jsonObjEstado.getString("nom");

                // The street id is parsed only for blue-zone stations with a non-blank value:
                // zonablava 1 with "12" gives 12, zonablava 1 with "  " gives 0, and zonablava 0
                // always gives 0. A non-numeric value throws NumberFormatException, which the
                // Throwable branch catches.
                if (zonaAzul == 1 && !strIdCalle.trim().isEmpty()){
                    idCalle = Integer.parseInt(strIdCalle);
                }
                double longitud = jsonObjEstado.getDouble("longitud");
                double latitud = jsonObjEstado.getDouble("latitud");

                // The state is built only after every field has been read, so any failure above
                // leaves estadoEstacion null.
                estadoEstacion = new EstadoEstacion(idEstacion, idEstado, descripEstado, tiempoRecarga, consumo, bateria, ultrarapido, zonaAzul, idCalle, nombre, longitud, latitud, mstrMatricula, mintIdVehiculo);

                mintRetCode = 0;
            } catch (JSONException e) {
                mintRetCode = 999;
                e.printStackTrace();
            } catch (Throwable e) {
                // Cualquier otro error deja la estacion sin datos y el codigo de retorno a 999
            }

            return estadoEstacion;
        }

    }

    public static abstract class OnGetEstadoEstacionListener {
        public abstract void OnGetEstacion(int postRetCode, EstadoEstacion estadoEstacion);
    }

}
