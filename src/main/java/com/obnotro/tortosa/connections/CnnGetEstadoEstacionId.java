/*
 * Looks up a charging station's state by station id alone, without tying it to a vehicle, and
 * delivers it asynchronously to a listener. getEstado starts a background task that posts the
 * token and station id to the station-state-by-id endpoint and reads the reply into an
 * EstadoEstacion. The return code is kept in a field shared between the background step and the
 * UI-thread callback. The callback reports 0 with the state on success, or 999 with null on a null
 * response or any parse error.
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

public class CnnGetEstadoEstacionId {

    /**
     * Checked for null before each callback; a null listener means results are discarded.
     */
    private OnGetEstadoEstacionIdListener 	setOnGetEstadoEstacionIdListener;
    /**
     * Set by the background step and read on the UI thread in onPostExecute; 0 is success and 999
     * covers every failure.
     */
    private int								mintRetCode;
    private AppAparcar 						mAppAparcar;
    private Context							mcontext;
    private String							mstrIpServer;
    private String							mstrUrlConnect;
    private HttpPostAux						post;

    public CnnGetEstadoEstacionId(Context context, OnGetEstadoEstacionIdListener OnGetEstadoEstacionId) {
        setOnGetEstadoEstacionIdListener = OnGetEstadoEstacionId;
        mcontext = context;

        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();

        mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();

        // The endpoint is fixed at construction from the application's server address.
        this.mstrUrlConnect = this.mstrIpServer + "/get_station_state_id";
        this.post = new HttpPostAux();
    }

    public void getEstado(String userToken, String idEstacion){
        // Starts a fresh task for every request, since an AsyncTask can be executed only once.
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
            return  getEstadoEstacionId(mstrTokenUsuario, mstrIdEstacion);
        }

        @Override
        protected void onPostExecute(EstadoEstacion estadoEstacion) {
            super.onPostExecute(estadoEstacion);

            if (setOnGetEstadoEstacionIdListener != null) {

                setOnGetEstadoEstacionIdListener.OnGetEstadoId(mintRetCode, estadoEstacion);

            }

        }

        private EstadoEstacion getEstadoEstacionId(String strToken, String strIdEstacion) {
            List<NameValuePair> nameValuePairs;

            nameValuePairs = new ArrayList<NameValuePair>();
            mintRetCode = 999; // Inicializamos el parametro que nos devolvera si todo ha ido correctamente
            EstadoEstacion estadoEstacion = null;

            // The code stays 999 unless every step below succeeds and reaches the assignment of 0.
            try {
                nameValuePairs.add(new BasicNameValuePair("token", strToken));
                nameValuePairs.add(new BasicNameValuePair("idequip", strIdEstacion));

                JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect);

                if (jsonObject == null) {
                    return null;
                }

                // The id is read from the top level and the remaining fields from stationState; a
                // missing key raises JSONException.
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

                // A street id is kept only when zonablava is 1 and id_carrer_zb is not blank, for
                // example "7" becomes 7; otherwise it stays 0. A non-numeric string is caught by
                // the Throwable branch.
                if (zonaAzul == 1 && !strIdCalle.trim().isEmpty()){
                    idCalle = Integer.parseInt(strIdCalle);
                }
                double longitud = jsonObjEstado.getDouble("longitud");
                double latitud = jsonObjEstado.getDouble("latitud");

                // With no vehicle in this lookup, the state is filled with plate "0" and vehicle
                // id 0.
                estadoEstacion = new EstadoEstacion(idEstacion, idEstado, descripEstado, tiempoRecarga, consumo, bateria, ultrarapido, zonaAzul, idCalle, nombre, longitud, latitud, "0", 0);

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

    public static abstract class OnGetEstadoEstacionIdListener {
        public abstract void OnGetEstadoId(int postRetCode, EstadoEstacion estadoEstacion);
    }

}
