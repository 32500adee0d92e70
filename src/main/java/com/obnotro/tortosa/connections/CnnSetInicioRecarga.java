/*
 * Starts an electric-vehicle recharge by posting station, vehicle and device data to the server's
 * start_recharge endpoint. It reports the resulting station state to a listener. iniciarRecarga
 * creates a new AsyncTask for each request. The task's worker thread builds the form fields, calls
 * HttpPostAux, and maps the reply's stationState object into an ItemInicioRecarga. onPostExecute
 * then passes the item and the outer mintRetCode to the listener. That code is 0 only when the
 * whole reply was parsed, and 999 with a null item otherwise.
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

public class CnnSetInicioRecarga
{
    private Context mcontext;

    private OnSetInicioRecargaListener setOnSetInicioRecargaListener;

    private HttpPostAux post;

    /**
     * The task's background method writes this code and its onPostExecute reads it. The value is
     * 999 at start and on failure, and 0 after a full parse.
     */
    private int mintRetCode;

    private String mstrIpServer;

    private AppAparcar mAppAparcar;
    private String mstrUrlConnect;
    /**
     * Requests use the station passed to iniciarRecarga. Likewise, plate and car id come from that
     * call's arguments, not from the stored fields.
     */
    private EstadoEstacion mEstadoEstacion;
    private String strMatricula;
    private String strIdCoche;


    //Constructor
    public CnnSetInicioRecarga(final Context context,
                               OnSetInicioRecargaListener setOnSetInicioRecargaListener,
                               EstadoEstacion mEstadoEstacion,
                               String strMatricula,
                               String strIdCoche)
    {
        this.mcontext               = context;
        this.setOnSetInicioRecargaListener = setOnSetInicioRecargaListener;
        this.mEstadoEstacion        = mEstadoEstacion;
        // Requires the application object to be an AppAparcar, or the cast throws. The server
        // address is captured once, so later changes to it do not reach this instance.
        mAppAparcar                 = (AppAparcar)mcontext.getApplicationContext();
        mstrIpServer                = mAppAparcar.getServerIp();
        // The path is concatenated straight onto the stored address with no separator added.
        mstrUrlConnect              = mstrIpServer + "/start_recharge";
        this.strMatricula = strMatricula;
        this.strIdCoche = strIdCoche;
        post                        = new HttpPostAux();
    }

    //region INTERFACE ON  iniciarRecarga
    public abstract static class OnSetInicioRecargaListener
    {
        /**
         * Runs on the UI thread. item is non-null exactly when retCode is 0.
         */
        public abstract void onSetInicioRecarga (final int retCode,
                                                   final ItemInicioRecarga item);
    }
    //endregion  INTERFACE

    //region CLASS AsyncTask INICIAR RECARGA
    private class cAsyncIniciarRecarga extends AsyncTask<Void, Void, ItemInicioRecarga>
    {
        private String mstrTokenUsuario;
        private String mstrMatricula;
        private String mstrIdCoche;
        /**
         * Shadows the outer field, so the task always works with the station given to
         * iniciarRecarga.
         */
        private EstadoEstacion mEstadoEstacion;

        public cAsyncIniciarRecarga(final String strToken,
                                    EstadoEstacion mEstadoEstacion,
                                    String strMatricula,
                                    String strIdCoche)
        {

            mstrTokenUsuario = strToken;
            this.mEstadoEstacion = mEstadoEstacion;
            this.mstrMatricula = strMatricula;
            this.mstrIdCoche = strIdCoche;

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ItemInicioRecarga doInBackground(final Void... voids)
        {
            // Called on a worker thread, so the network call here does not block the UI.
            return setIniciarRecarga(mstrTokenUsuario, mEstadoEstacion, mstrMatricula, mstrIdCoche);
        }

        @Override
        protected void onPostExecute(final ItemInicioRecarga strData)
        {
            super.onPostExecute(strData);

            // A null listener means the result is simply dropped.
            if (setOnSetInicioRecargaListener != null)
            {
                setOnSetInicioRecargaListener.onSetInicioRecarga(mintRetCode, strData);
            }
        }

        /**
         * Sends the request and maps the reply. Any failure returns null and leaves mintRetCode at
         * 999.
         */
        private ItemInicioRecarga setIniciarRecarga(final String strToken,
                                              EstadoEstacion mEstadoEstacion,
                                              String strMatricula,
                                              String strIdCoche)
        {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Reset before the try so that every early exit, including the catch-all branch,
            // reports failure.
            mintRetCode                             = 999;

            try
            {
                nameValuePairs.add(new BasicNameValuePair("token", strToken));
                // Numeric station and blue-zone values are sent as decimal strings, for example 12
                // becomes "12".
                nameValuePairs.add(new BasicNameValuePair("idequip", mEstadoEstacion.getMintIdEstacion() + ""));
                nameValuePairs.add(new BasicNameValuePair("matricula", strMatricula ));
                nameValuePairs.add(new BasicNameValuePair("zonazul", mEstadoEstacion.getMintZonaAzul() + ""));
                nameValuePairs.add(new BasicNameValuePair("id_coche", strIdCoche));
                nameValuePairs.add(new BasicNameValuePair("imei", mAppAparcar.getImei()));
                // A null LatLong throws here, which ends in a null result.
                nameValuePairs.add(new BasicNameValuePair("longitud", String.valueOf(mEstadoEstacion.getLatLong().longitude)));
                nameValuePairs.add(new BasicNameValuePair("latitud", String.valueOf(mEstadoEstacion.getLatLong().latitude)));
                nameValuePairs.add(new BasicNameValuePair("id_so", "1"));
                nameValuePairs.add(new BasicNameValuePair("version_so", mAppAparcar.getSistemaVersion()));
                nameValuePairs.add(new BasicNameValuePair("app_version", mAppAparcar.getAppVersion()));


                // A null reply goes to the else branch with code 999.
                JSONObject jSON = post.getServerData(nameValuePairs, mstrUrlConnect);

                if (jSON != null)
                {
                    // If stationState or any key read below is missing, JSONException is thrown
                    // and caught, giving null and 999.
                    JSONObject jsonStationState = jSON.getJSONObject("stationState");
                    // The station id is kept from local state rather than read from the reply.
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
                    int zb;
                    // Unlike the end-recharge request, this does not check zonablava. For example,
                    // "37" gives 37 whatever zonablava holds, and "" or " " gives 0.
                    if (!idCarrerZB.isEmpty() && !idCarrerZB.equals(" ") && !idCarrerZB.equals(""))
                    {
                        // A non-numeric value throws NumberFormatException, which the Throwable
                        // catch turns into null with code 999.
                        zb = Integer.parseInt(idCarrerZB);
                    }
                    else
                    {
                        zb = 0;
                    }

                    double lon     = jsonStationState.getDouble("longitud");
                    double lat     = jsonStationState.getDouble("latitud");
                    // The plate and vehicle id stored in the item come from EstadoEstacion, not
                    // from the strMatricula and strIdCoche that were sent.
                    ItemInicioRecarga itemInicioRecarga = new ItemInicioRecarga(
                            idStation, idEstat, estat, tempsRecarrega, consum,
                            bateria, ultraRapid, zonablava, zb, nom, lon, lat,
                            mEstadoEstacion.getMstrMatricula(),
                            mEstadoEstacion.getMintIdVehiculo());

                    // Set only after the item is fully built, so a code of 0 always comes with a
                    // non-null item.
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
    public void iniciarRecarga(final String strToken,  EstadoEstacion mEstadoEstacion, String strMatricula, String strIdcoche)
    {
        cAsyncIniciarRecarga asyncIniciarRecarga = new cAsyncIniciarRecarga(strToken, mEstadoEstacion, strMatricula, strIdcoche);
        // A fresh task per call is required because an AsyncTask instance executes once. Call this
        // from the UI thread.
        asyncIniciarRecarga.execute();
    }
    //endregion

}
