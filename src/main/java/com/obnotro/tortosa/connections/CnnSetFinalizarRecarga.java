/*
 * Ends an electric-vehicle recharge by posting to the server's end_recharge endpoint and returning
 * the station state from the reply. finalizarRecarga starts a new background task on each call.
 * The task builds the form fields, sends them through HttpPostAux, and turns the reply's
 * stationState object into an ItemInicioRecarga. It then hands that item and a return code to the
 * listener on the UI thread. The code is 0 with a non-null item, or 999 with null. The code lives
 * in the outer field mintRetCode, written on the worker thread and read in onPostExecute.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.VehiculoElectrico.EstadoEstacion;
import com.obnotro.tortosa.objects.VehiculoElectrico.ItemInicioRecarga;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetFinalizarRecarga
{
    private Context mcontext;

    private OnSetFinalizarRecargaListener setOnFinalizarRecargaListener;


    private HttpPostAux post;

    /**
     * Holds 999 for failure or 0 for success. Each task run writes it in setFinalizarRecarga and
     * reads it back in onPostExecute.
     */
    private int mintRetCode;

    private String mstrIpServer;

    private AppAparcar mAppAparcar;
    private String mstrUrlConnect;
    /**
     * The task reads the station passed to finalizarRecarga, not this stored one.
     */
    private EstadoEstacion mEstadoEstacion;
    /**
     * This value and strIdCoche are fixed at construction and go out as matricula and id_coche in
     * every request this instance sends.
     */
    private String strMatricula;
    private String strIdCoche;


    //Constructor
    public CnnSetFinalizarRecarga(final Context context,
                                  OnSetFinalizarRecargaListener setOnFinalizarRecargaListener,
                                  EstadoEstacion mEstadoEstacion,
                                  String strMatricula,
                                  String strIdCoche)
    {
        this.mcontext           = context;
        this.setOnFinalizarRecargaListener = setOnFinalizarRecargaListener;
        this.mEstadoEstacion = mEstadoEstacion;
        // The cast throws ClassCastException unless the application object is an AppAparcar. The
        // server address is read once here, so the URL stays fixed for the life of this instance.
        mAppAparcar                 = (AppAparcar)mcontext.getApplicationContext();
        mstrIpServer            = mAppAparcar.getServerIp();
        // The path is appended directly with no separator, so any slash between address and path
        // must come from getServerIp.
        this.mstrUrlConnect     = mstrIpServer + "/end_recharge";
        this.strMatricula = strMatricula;
        this.strIdCoche = strIdCoche;
        post                    = new HttpPostAux();
    }

    //region INTERFACE ON finalizarRecarga
    public abstract static class OnSetFinalizarRecargaListener
    {
        /**
         * Called on the UI thread with retCode 0 and a built item on success, or 999 and null on
         * any failure.
         */
        public abstract void onSetFinalizarRecarga (final int retCode,
                                                    final ItemInicioRecarga itemInicioRecarga);
    }
    //endregion  INTERFACE

    //region CLASS AsyncTask FINALIZAR RECARGA
    private class cAsyncFinalizarRecarga extends AsyncTask<Void, Void, ItemInicioRecarga>
    {
        private String mstrTokenUsuario;

        /**
         * Shadows the outer field of the same name, so the request uses the station given to this
         * task.
         */
        private EstadoEstacion mEstadoEstacion;

        public cAsyncFinalizarRecarga(final String strToken,
                                      EstadoEstacion mEstadoEstacion)
        {

            mstrTokenUsuario = strToken;
            this.mEstadoEstacion = mEstadoEstacion;

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ItemInicioRecarga doInBackground(final Void... voids)
        {
            // Runs on a worker thread, so the blocking HTTP call stays off the UI thread.
            return setFinalizarRecarga(mstrTokenUsuario,  mEstadoEstacion);
        }

        /**
         * This runs on the UI thread. The code passed is whatever mintRetCode holds when the task
         * finishes: setFinalizarRecarga sets it to 999 at the start and on every failure path, and
         * to 0 once the reply has been read.
         */
        @Override
        protected void onPostExecute(final ItemInicioRecarga strData)
        {
            super.onPostExecute(strData);

            if (setOnFinalizarRecargaListener != null)
            {
                setOnFinalizarRecargaListener.onSetFinalizarRecarga(mintRetCode, strData);
            }
        }

        /**
         * Returns the parsed item on success and null otherwise. Every failure leaves mintRetCode
         * at 999 because of the reset at the top.
         */
        private ItemInicioRecarga setFinalizarRecarga(final String strToken,
                                              EstadoEstacion mEstadoEstacion)
        {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Set before the try so that any exception, including ones from the catch-all branch,
            // still reports failure.
            mintRetCode                             = 999;

            try
            {
                nameValuePairs.add(new BasicNameValuePair("token", strToken));
                // Integer ids are turned into decimal strings by concatenating them with an empty
                // string.
                nameValuePairs.add(new BasicNameValuePair("idequip", mEstadoEstacion.getMintIdEstacion() + ""));
                nameValuePairs.add(new BasicNameValuePair("matricula", strMatricula ));
                nameValuePairs.add(new BasicNameValuePair("zonazul", mEstadoEstacion.getMintZonaAzul() + ""));
                nameValuePairs.add(new BasicNameValuePair("id_coche", strIdCoche));
                nameValuePairs.add(new BasicNameValuePair("imei", mAppAparcar.getImei()));
                // Longitude goes first and latitude second. A null LatLong throws here, and the
                // catch-all turns that into a null result.
                nameValuePairs.add(new BasicNameValuePair("longitud", String.valueOf(mEstadoEstacion.getLatLong().longitude)));
                nameValuePairs.add(new BasicNameValuePair("latitud", String.valueOf(mEstadoEstacion.getLatLong().latitude)));
                nameValuePairs.add(new BasicNameValuePair("id_so", "1"));
                nameValuePairs.add(new BasicNameValuePair("version_so", mAppAparcar.getSistemaVersion()));
                nameValuePairs.add(new BasicNameValuePair("app_version", mAppAparcar.getAppVersion()));


                // A null reply leads to the else branch and a code of 999.
                JSONObject jSON = post.getServerData(nameValuePairs, mstrUrlConnect);

                if (jSON != null)
                {
                    // A missing stationState object or missing key makes the JSONObject getters
                    // throw JSONException, which ends in null and 999.
                    JSONObject jsonStationState = jSON.getJSONObject("stationState");
                    // The station id comes from the local EstadoEstacion, not from the reply.
                    int idStation     = mEstadoEstacion.getMintIdEstacion();
                    int idEstat = jsonStationState.getInt("id_estat");
                    String estat = jsonStationState.getString("estat");
                    String tempsRecarrega = jsonStationState.getString("temps_recarrega");
                    String consum = jsonStationState.getString("consum");
                    String bateria = jsonStationState.getString("bateria");
                    int ultraRapid = jsonStationState.getInt("ultrarapid");
                    int zonablava     = jsonStationState.getInt("zonablava");
                    String idCarrerZB = jsonStationState.getString("id_carrer_zb");
                    String nom = jsonStationState.getString("nom");
                    // Street id only applies to blue-zone stations
                    int zb;
                    // For example, zonablava 1 with "37" gives 37, while zonablava 0 with "37", or
                    // zonablava 1 with " ", gives 0.
                    if (zonablava == 1 && !idCarrerZB.isEmpty() && !idCarrerZB.equals(" ") && !idCarrerZB.equals(""))
                    {
                        // A non-numeric street id throws NumberFormatException, and the Throwable
                        // catch turns it into a null result with code 999.
                        zb = Integer.parseInt(idCarrerZB);
                    }
                    else
                    {
                        zb = 0;
                    }

                    double lon     = jsonStationState.getDouble("longitud");
                    double lat     = jsonStationState.getDouble("latitud");
                    // The plate and vehicle id in the item come from EstadoEstacion, not from the
                    // strMatricula and strIdCoche values sent in the request.
                    ItemInicioRecarga itemInicioRecarga = new ItemInicioRecarga(
                            idStation, idEstat, estat, tempsRecarrega, consum,
                            bateria, ultraRapid, zonablava, zb, nom, lon, lat,
                            mEstadoEstacion.getMstrMatricula(),
                            mEstadoEstacion.getMintIdVehiculo());

                    // This is the only place the code becomes 0, and it happens after every field
                    // has been read.
                    mintRetCode = 0;
                    return itemInicioRecarga;

                } else
                {
                    mintRetCode = 999;

                }

            } catch (JSONException e)
            {
                mintRetCode = 999;
                e.printStackTrace();
            } catch (Throwable ex)
            {
                // Any other error ends with a null result
            }

            return null;
        }

    }
    //endregion

    //region METODOS FUNCIONALES
    public void finalizarRecarga(final String strToken,  EstadoEstacion mEstadoEstacion)
    {
        cAsyncFinalizarRecarga asyncFinalizarRecarga = new cAsyncFinalizarRecarga(strToken, mEstadoEstacion);
        // An AsyncTask can run only once, so each call builds a new task. It must be started from
        // the UI thread.
        asyncFinalizarRecarga.execute();
    }
    //endregion

}
