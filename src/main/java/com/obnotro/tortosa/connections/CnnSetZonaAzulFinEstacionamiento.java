/*
 * Ends the user's current blue-zone parking stay and hands the server's record of that stay to a
 * listener. The user token and device IMEI are posted to the end-of-parking endpoint from an
 * AsyncTask. The background step parses the reply into an ItemZonaAzulEstancia, including its
 * promotions, and onPostExecute passes that item and a return code to the listener on the UI
 * thread. The return code travels through the outer field mintRetCode, which the background step
 * writes and onPostExecute reads, so it always reflects the most recent task run on this instance.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;
import com.obnotro.tortosa.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetZonaAzulFinEstacionamiento {
    /**
     * Created once per instance and reused by every task this object starts; it keeps the response
     * stream and text in its own fields between its internal steps.
     */
    private HttpPostAux post;
    private String mstrIpServer;
    private String mstrUrlConnect;

    private Context mcontext;
    private AppAparcar mAppAparcar;

    private OnSetZonaAzulFinEstacionamientoListener setOnSetZonaAzulFinEstacionamientoListener;
    /**
     * 0 means the server accepted the request, 999 means there was no reply or a JSON key was
     * missing or malformed, and any other value is copied from the server's "retCode".
     */
    private int mintRetCode;

    /**
     * Constructor asignando el listener OnSetZonaAzulFinEstacionamientoListener
     * @param context
     * @param setOnSetZonaAzulFinEstacionamientoListener
     */
    public CnnSetZonaAzulFinEstacionamiento(Context context, OnSetZonaAzulFinEstacionamientoListener setOnSetZonaAzulFinEstacionamientoListener) {
        this.setOnSetZonaAzulFinEstacionamientoListener = setOnSetZonaAzulFinEstacionamientoListener;
        this.mcontext = context;
        // The application context must be an AppAparcar, or this cast throws ClassCastException
        // and the object is never built.
        mAppAparcar = (AppAparcar)mcontext.getApplicationContext();
        mstrIpServer = mAppAparcar.getServerIp();
        // The endpoint path is appended directly to the server address with no separator handling.
        mstrUrlConnect = mstrIpServer + "/set_zona_azul_fin_estacionamiento";
        post = new HttpPostAux();
    }

    /**
     * Finaliza la estancia en la zona azul.
     * @param strTokenUsuario Token del usuario para poder identificar a la persona en las llamadas al servidor
     * @param strImei Identificación del dispositivo.
     */
    public void setZonaAzulFinEstacionamiento(String strTokenUsuario, String strImei){
        // Returns at once and a new task is built on every call, because an AsyncTask instance can
        // be executed only once; the result arrives later through the listener.
        cAsyncSetZonaAzulFinEstacionamiento runsetZonaAzulFinEstacionamiento = new cAsyncSetZonaAzulFinEstacionamiento(strTokenUsuario,strImei);
        runsetZonaAzulFinEstacionamiento.execute();
    }

    /**
     * Interfaz para implementar cuando se necesite hacer una actuación vinculada a la finalizacion
     * de estancia en la zona azul
     */
    public static abstract class OnSetZonaAzulFinEstacionamientoListener {
        /**
         * Runs on the UI thread; itemZonaAzulEstancia is null unless the reply had retCode 0 and
         * an "estancia" object.
         */
        public abstract void OnSetZonaAzulFinEstacionamiento(int intRetCode, ItemZonaAzulEstancia itemZonaAzulEstancia);
    }

    /**
     * The task's result is the parsed stay; the return code goes through the outer field, not
     * through the AsyncTask result.
     */
    private class cAsyncSetZonaAzulFinEstacionamiento extends AsyncTask<Void, Void, ItemZonaAzulEstancia> {
        private String mstrTokenUsuario;
        private String mstrImei;

        public cAsyncSetZonaAzulFinEstacionamiento(String strTokenUsuario, String strImei){
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrImei = strImei;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemZonaAzulEstancia doInBackground(Void... voids) {
            // The blocking network call and parsing happen here, off the UI thread.
            ItemZonaAzulEstancia itemZonaAzulEstancia = setZonaAzulFinEstacionamiento(mstrTokenUsuario,mstrImei);
            return itemZonaAzulEstancia;
        }

        @Override
        protected void onPostExecute(ItemZonaAzulEstancia itemZonaAzulEstancia) {
            super.onPostExecute(itemZonaAzulEstancia);

            // With no listener the result is dropped without notice.
            if(setOnSetZonaAzulFinEstacionamientoListener!=null){
                setOnSetZonaAzulFinEstacionamientoListener.OnSetZonaAzulFinEstacionamiento(mintRetCode,itemZonaAzulEstancia);
            }
        }

        /**
         * Builds the two form fields, posts them, and maps the reply's "estancia" object field by
         * field; any missing or mistyped key throws JSONException, which the catch below turns
         * into code 999.
         */
        private ItemZonaAzulEstancia setZonaAzulFinEstacionamiento(String strTokenUsuario, String strImei){
            JSONObject oJSON;
            ItemZonaAzulEstancia itemZonaAzulEstancia = null;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            try{
                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("imei", strImei));

                // llamada al servidor con los paramtros
                oJSON = post.getServerData(nameValuePairs, mstrUrlConnect);

                // conversión a JSON
                if(oJSON!=null){
                    // A reply without "retCode" throws here, so the code becomes 999 and the
                    // method returns null.
                    mintRetCode = oJSON.getInt("retCode");

                    if(mintRetCode==0){
                        // If retCode is 0 but "estancia" is absent, the method returns null while
                        // mintRetCode stays 0.
                        if(oJSON.has("estancia")){
                            oJSON = oJSON.getJSONObject("estancia");

                            itemZonaAzulEstancia = new ItemZonaAzulEstancia();
                            ArrayList<InformacionPromocion> arPromos = new ArrayList<>();

                            itemZonaAzulEstancia.setId(oJSON.getInt("id"));
                            itemZonaAzulEstancia.setVehiculoId(oJSON.getInt("id_vehiculo"));
                            itemZonaAzulEstancia.setMatricula(oJSON.getString("matricula"));
                            // Dates come from the server as text and are converted by the
                            // application's stringToDate.
                            itemZonaAzulEstancia.setFechaHoraEntrada(mAppAparcar.stringToDate(oJSON.getString("fecha_hora_entrada")));
                            itemZonaAzulEstancia.setFechaHoraSalida(mAppAparcar.stringToDate(oJSON.getString("fecha_hora_salida")));
                            // Amounts are read as strings and turned into BigDecimal, so decimal
                            // values such as "1.10" keep their exact digits and scale.
                            itemZonaAzulEstancia.setTotal(new BigDecimal(oJSON.getString("total")));
                            itemZonaAzulEstancia.setTotalEuros(new BigDecimal(oJSON.getString("total_euros")));
                            itemZonaAzulEstancia.setTotalPuntos(new BigDecimal(oJSON.getString("total_puntos")));
                            itemZonaAzulEstancia.setTotalSinDescuento(new BigDecimal(oJSON.getString("total_sin_descuento")));

                            itemZonaAzulEstancia.setCalleId(oJSON.getInt("id_calle"));
                            itemZonaAzulEstancia.setCalleDescripcion(oJSON.getString("calle_descripcion"));
                            itemZonaAzulEstancia.setCiudad(oJSON.getString("ciudad_nombre"));

                            // Any value other than the exact string "0" counts as electric: for
                            // example "1" gives true and "0" gives false.
                            itemZonaAzulEstancia.setElectrico(!oJSON.getString("electrico").equals("0"));
                            itemZonaAzulEstancia.setConsumo(oJSON.getString("consumo"));
                            itemZonaAzulEstancia.setTiempoRecarga(oJSON.getString("tiempo_recarga"));


                            // "promos" is required; if it is absent the exception sets the code to
                            // 999, but the item already created and partly filled above is still
                            // returned.
                            JSONArray oJSONArrayPromos = oJSON.getJSONArray("promos");

                            String strDescripcion;
                            int intTiempo;
                            BigDecimal bdImporte;

                            // Each array entry becomes one InformacionPromocion built from
                            // description, time and amount; an empty array yields an empty list.
                            for(int intCont = 0; intCont < oJSONArrayPromos.length(); intCont++){
                                strDescripcion = oJSONArrayPromos.getJSONObject(intCont).getString("descripcion");
                                intTiempo = oJSONArrayPromos.getJSONObject(intCont).getInt("tiempo");
                                bdImporte = new BigDecimal(oJSONArrayPromos.getJSONObject(intCont).getString("importe"));

                                arPromos.add(new InformacionPromocion(strDescripcion,intTiempo,bdImporte));
                            }
                            itemZonaAzulEstancia.setPromociones(arPromos);
                        }
                    }
                }
                else
                    mintRetCode = 999;
            }catch(JSONException e){
                // Catches only JSONException, from any of the getters above.
                mintRetCode = 999;
                e.printStackTrace();
            }

            // Null whenever the item was never created; non-null only once the "estancia" branch
            // has been entered.
            return itemZonaAzulEstancia;
        }
    }
}
