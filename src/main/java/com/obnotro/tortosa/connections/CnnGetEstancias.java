/*
 * Fetches the user's parking history from the get_estancias endpoint and hands it to a listener as
 * three lists: car-park stays, blue-zone stays with their promotions, and fines. A call to
 * getEstancias starts a fresh AsyncTask. Its background step posts the token, parses the JSON
 * reply into the three shared list fields and returns a result code. The main-thread step then
 * passes that code and the lists to the listener. The code is 999 when no reply arrives or any
 * parsing step throws; otherwise it is the server's retCode.
 */
package com.obnotro.tortosa.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Estancia.ItemEstancia;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;
import com.obnotro.tortosa.objects.Sancion.ItemSancion;
import com.obnotro.tortosa.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CnnGetEstancias {

    private Context mcontext;
    /**
     * Posting helper, reused by every request this instance starts.
     */
    private HttpPostAux post;
    private String mstrIpServer;
    /**
     * Full endpoint address, fixed at construction from the server IP held by the application
     * object; a later change to that IP does not reach an existing instance.
     */
    private String mstrUrlConnect;
    private AppAparcar mAppAparcar;

    /**
     * These result lists are replaced with new ones at the start of each request, and the
     * listener receives the lists of that request.
     */
    ArrayList<ItemEstancia> mListEstancias = new ArrayList<>();
    ArrayList<ItemZonaAzulEstancia> mListZonaAzulEstancias = new ArrayList<>();
    ArrayList<ItemSancion> mListSanciones = new ArrayList<>();

    private OnGetEstanciasListener setOnGetEstanciasListener;

    /**
     * Callback for one finished request; it runs on the main thread and receives the result code
     * together with the lists filled by that request.
     */
    public static abstract class OnGetEstanciasListener {

        public abstract void OnGetEstancias(int retCode, ArrayList<ItemEstancia> lstEstancias, ArrayList<ItemZonaAzulEstancia> lstZonaAzulEstancias, ArrayList<ItemSancion> lstSanciones);
    }

    /**
     * The context's application context must be an AppAparcar, or the casts below throw
     * ClassCastException.
     */
    public CnnGetEstancias(Context context, OnGetEstanciasListener setOnGetEstanciasListener) {

        this.setOnGetEstanciasListener = setOnGetEstanciasListener;

        mcontext = context;

        mAppAparcar = (AppAparcar) mcontext.getApplicationContext();
        mstrIpServer = ((AppAparcar) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/get_estancias";

        post = new HttpPostAux();
    }

    /**
     * Each call builds a new task because an AsyncTask instance can be executed only once; the
     * result arrives later through the listener, not as a return value.
     */
    public void getEstancias(String strTokenUser) {
        cAsyncGetEstancias mAuthTask = new cAsyncGetEstancias(strTokenUser);
        mAuthTask.execute((Void) null);
    }

    private class cAsyncGetEstancias extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;

        public cAsyncGetEstancias(String strTokenUser) {
            mstrTokenUsuario = strTokenUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... strings) {
            // Runs off the main thread; the int result is boxed and handed to onPostExecute.
            return getEstancias(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(final Integer retCode) {
            super.onPostExecute(retCode);
            // Without a listener the results are simply not delivered.
            if (setOnGetEstanciasListener != null) {
                // The boxed code is unboxed to int here; it is never null because getEstancias
                // returns from its finally block.
                setOnGetEstanciasListener.OnGetEstancias(retCode, mListEstancias, mListZonaAzulEstancias, mListSanciones);
            }
        }

        /**
         * Posts the token, then reads three arrays in a fixed order: estancias,
         * zona_azul_estancias and multas. A failure in one array leaves the later arrays unread.
         */
        private int getEstancias(String strTokenUsuario) {

            // Starts at 999 so that a null reply, where retCode is never read, is reported with
            // that code.
            int intRetCode = 999;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            JSONObject json_response;
            // Fresh lists on every request, so a second request never appends to the first one's
            // results; the earlier lists stay with whoever received them.
            mListEstancias = new ArrayList<>();
            mListZonaAzulEstancias = new ArrayList<>();
            mListSanciones = new ArrayList<>();

            try {

                nameValuePairs.add(new BasicNameValuePair("token", strTokenUsuario));

                // A null reply skips all parsing and leaves the code at 999 with empty lists.
                if ((json_response = post.getServerData(nameValuePairs, mstrUrlConnect)) != null) {

                    //Obtenemos el código de resultado
                    intRetCode = json_response.getInt("retCode");

                    // The lists are read only on retCode 0. On any other code they stay empty
                    // and the listener gets that code.
                    if (intRetCode == 0) {

                        JSONArray array_estancias = json_response.getJSONArray("estancias");

                        int intId;
                        String strMatricula;
                        int intIdParking;
                        String strDescripcionParking;
                        Date dateEntrada;
                        Date dateSalida;
                        BigDecimal bdPrecio, bdDescuento, bdTotal;
                        // Car-park stays take no connection id or ticket from this reply, so both
                        // are fixed at "0".
                        String strIdConexion = "0";
                        String strTicket = "0";
                        ArrayList<InformacionPromocion> lstPromociones;

                        //Obtenemos las estancias
                        for (int i = 0; i < array_estancias.length(); i++) {
                            intId = array_estancias.getJSONObject(i).getInt("id");
                            strMatricula = array_estancias.getJSONObject(i).getString("matricula");
                            // id_parking is read as a string and turned into an int by the
                            // application's parseInt.
                            intIdParking = mAppAparcar.parseInt(array_estancias.getJSONObject(i).getString("id_parking"));
                            strDescripcionParking = array_estancias.getJSONObject(i).getString("descripcion_parking");
                            // A new SimpleDateFormat per field, using the device's default time
                            // zone and locale. Text not matching yyyy-MM-dd HH:mm:ss throws
                            // ParseException, which ends all parsing and yields 999.
                            dateEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(array_estancias.getJSONObject(i).getString("fecha_hora_entrada"));
                            dateSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(array_estancias.getJSONObject(i).getString("fecha_hora_salida"));
                            // BigDecimal.valueOf goes through the double's shortest string form,
                            // so a price of 1.1 becomes exactly 1.1. new BigDecimal(1.1) would
                            // instead give its long binary expansion.
                            bdPrecio = BigDecimal.valueOf(array_estancias.getJSONObject(i).getDouble("precio"));
                            bdDescuento = BigDecimal.valueOf(array_estancias.getJSONObject(i).getDouble("descuento"));
                            bdTotal = BigDecimal.valueOf(array_estancias.getJSONObject(i).getDouble("total"));
                            // Car-park stays are built with an empty promotion list; only
                            // blue-zone stays read promotions.
                            lstPromociones = new ArrayList<>();

                            // Vehicle id, latitude and longitude are passed as 0 and the finished
                            // flag as false, since none of these is read from the reply.
                            mListEstancias.add(new ItemEstancia(intId, 0, strMatricula, intIdParking, strDescripcionParking,
                                    0, 0, dateEntrada, dateSalida, bdPrecio, bdDescuento, bdTotal, false, strIdConexion, strTicket, lstPromociones));

                        }

                        JSONArray array_zona_azul = json_response.getJSONArray("zona_azul_estancias");

                        int intIdZA;
                        int intIdVehiculoZA;
                        int intIdCalleZA;
                        String strCalleZA;
                        String strCiudadZA;
                        BigDecimal bdTotalZA;
                        BigDecimal bdTotalEurosZA;
                        BigDecimal bdTotalPuntosZA;
                        BigDecimal bdTotalSinDescuentoZA;
                        Boolean boolElectricoZA;
                        String strConsumoZA;
                        String strTiempoRecargaZA;

                        //Obtenemos las estancias de zona azul
                        for (int i = 0; i < array_zona_azul.length(); i++) {
                            // Each blue-zone stay gets its own promotion list, rebuilt per entry
                            // so that promotions never carry over from one stay to the next.
                            JSONArray array_promociones = array_zona_azul.getJSONObject(i).getJSONArray("promos");
                            lstPromociones = new ArrayList<>();

                            for (int c = 0; c < array_promociones.length(); c++) {
                                String strDescripcionPromo;
                                int intTiempoPromo;
                                String strImportePromo;
                                BigDecimal bdImportePromo;

                                strDescripcionPromo = array_promociones.getJSONObject(c).getString("descripcion");
                                intTiempoPromo = array_promociones.getJSONObject(c).getInt("tiempo");
                                strImportePromo = array_promociones.getJSONObject(c).getString("importe");

                                // The amount is parsed from its text, so "2.50" keeps scale 2. A
                                // non-numeric string throws NumberFormatException, and the whole
                                // request yields 999.
                                bdImportePromo = new BigDecimal(strImportePromo);

                                lstPromociones.add(new InformacionPromocion(strDescripcionPromo, intTiempoPromo, bdImportePromo));
                            }

                            intIdZA = array_zona_azul.getJSONObject(i).getInt("id");
                            intIdVehiculoZA = mAppAparcar.parseInt(array_zona_azul.getJSONObject(i).getString("id_vehiculo"));
                            // strMatricula and the date variables are reused from the car-park
                            // loop; each one is reassigned here before use.
                            strMatricula = array_zona_azul.getJSONObject(i).getString("matricula");
                            dateEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(array_zona_azul.getJSONObject(i).getString("fecha_hora_entrada"));
                            dateSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(array_zona_azul.getJSONObject(i).getString("fecha_hora_salida"));
                            intIdCalleZA = mAppAparcar.parseInt(array_zona_azul.getJSONObject(i).getString("id_calle"));
                            strCalleZA = array_zona_azul.getJSONObject(i).getString("descripcion_calle");
                            strCiudadZA = array_zona_azul.getJSONObject(i).getString("ciudad_nombre");
                            bdTotalZA = BigDecimal.valueOf(array_zona_azul.getJSONObject(i).getDouble("total"));
                            bdTotalEurosZA = BigDecimal.valueOf(array_zona_azul.getJSONObject(i).getDouble("total_euros"));
                            bdTotalPuntosZA = BigDecimal.valueOf(array_zona_azul.getJSONObject(i).getDouble("total_puntos"));
                            bdTotalSinDescuentoZA = BigDecimal.valueOf(array_zona_azul.getJSONObject(i).getDouble("total_sin_descuento"));
                            // Any value other than exactly "0" counts as electric, so both "1" and
                            // "2" give true.
                            boolElectricoZA = !array_zona_azul.getJSONObject(i).getString("electrico").equals("0");
                            strConsumoZA = array_zona_azul.getJSONObject(i).getString("consumo");
                            strTiempoRecargaZA = array_zona_azul.getJSONObject(i).getString("tiempo_recarga");

                            mListZonaAzulEstancias.add(new ItemZonaAzulEstancia(intIdZA, intIdVehiculoZA, strMatricula, dateEntrada, dateSalida, intIdCalleZA,
                                    strCalleZA, strCiudadZA, bdTotalZA, bdTotalEurosZA, bdTotalPuntosZA, bdTotalSinDescuentoZA, boolElectricoZA, strConsumoZA,
                                    strTiempoRecargaZA, lstPromociones));
                        }

                        JSONArray array_multas = json_response.getJSONArray("multas");

                        String strCodigoEANSancion;
                        String strMatriculaSancion;
                        String strCalleSancion;
                        int intNumeroSancion;
                        int intIdCiudadSancion;
                        String strCiudadSancion;
                        String strDescripcionSancion;
                        String strComentariosSancion;
                        Date dateHoraSancion;
                        int intVigilante;
                        String strHoraLimite;
                        String strVehiculoMarcaSancion;
                        String strVehiculoColorSancion;
                        Date dateFechaAnulacion;
                        Boolean boolAnulada;
                        Boolean boolAnulable;
                        BigDecimal bdImporteSancion;

                        //Obtenemos las multas
                        for (int i = 0; i < array_multas.length(); i++) {
                            strCodigoEANSancion = array_multas.getJSONObject(i).getString("codigo_ean");
                            strMatriculaSancion = array_multas.getJSONObject(i).getString("matricula");
                            strCalleSancion = array_multas.getJSONObject(i).getString("calle_descripcion");
                            intNumeroSancion = array_multas.getJSONObject(i).getInt("calle_numero");
                            intIdCiudadSancion = array_multas.getJSONObject(i).getInt("ciudad_id");
                            strCiudadSancion = array_multas.getJSONObject(i).getString("ciudad_nombre");
                            strDescripcionSancion = array_multas.getJSONObject(i).getString("descripcion");
                            // Comments are not read from the reply and are always empty.
                            strComentariosSancion = "";
                            dateHoraSancion = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(array_multas.getJSONObject(i).getString("fecha_hora"));
                            intVigilante = array_multas.getJSONObject(i).getInt("vigilante");
                            strHoraLimite = array_multas.getJSONObject(i).getString("hora_limite");
                            strVehiculoMarcaSancion = array_multas.getJSONObject(i).getString("vehiculo_marca");
                            strVehiculoColorSancion = array_multas.getJSONObject(i).getString("vehiculo_color");
                            // The cancellation time is parsed for every fine, so each fine must
                            // carry a date in the same pattern or parsing stops with 999.
                            dateFechaAnulacion = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(array_multas.getJSONObject(i).getString("fecha_hora_anulacion"));
                            // Only the exact text "1" gives true here, unlike the electric flag;
                            // "0", "2" and "true" all give false.
                            boolAnulada = array_multas.getJSONObject(i).getString("anulada").equals("1") ? true : false;
                            boolAnulable = array_multas.getJSONObject(i).getString("anulable").equals("1") ? true : false;
                            bdImporteSancion = BigDecimal.valueOf(array_multas.getJSONObject(i).getDouble("importe"));

                            mListSanciones.add(new ItemSancion(strCodigoEANSancion, strMatriculaSancion,
                                    strCalleSancion, intNumeroSancion, intIdCiudadSancion, strCiudadSancion, strDescripcionSancion,
                                    strComentariosSancion, dateHoraSancion, intVigilante, strHoraLimite, strVehiculoMarcaSancion,
                                    strVehiculoColorSancion, dateFechaAnulacion, boolAnulada, boolAnulable, bdImporteSancion));
                        }
                    }
                }

            } catch (Exception ex) {
                // JSON, date and number errors all land here. Entries added before the failure
                // stay in the lists the listener receives alongside 999.
                intRetCode = 999;
                ex.printStackTrace();
            } finally {
                // Returning from finally discards any exception still in flight, so the task
                // always completes with a code.
                return intRetCode;
            }
        }
    }

}
