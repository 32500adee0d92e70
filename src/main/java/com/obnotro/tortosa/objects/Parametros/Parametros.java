/*
 * Splits a mixed list of deserialized objects: ItemCiudad entries become the app's city list, and
 * ItemParametro entries are applied by exact name to typed settings on the AppAparcar application
 * object. Three names are parsed as integers, three as booleans, and any other name is only
 * logged. Settings are saved once by setParametrosPreferences after all are applied; an Exception
 * during parsing or saving returns false.
 */
package com.obnotro.tortosa.objects.Parametros;

import android.content.Context;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Ciudad.ItemCiudad;

import java.util.ArrayList;

/**
 *****************************************************
 * Detalle: Guarda el listado de los parametros del perfil
 *****************************************************
 */
public class Parametros {

    /**
     * Almacena el listado de parametros en el perfil de la app
     * @param Contexto Contexto desde el que se llama
     * @param listadoParametrosDeserializados Listado de objetos que contiene
     *                                        parametros y ciudades
     *
     * @return boolean Exito al guardar
     */
    public static boolean guardarParametros(Context Contexto, ArrayList<Object> listadoParametrosDeserializados) {

        // The cast sits outside the try, so a context whose application is not AppAparcar throws
        // instead of returning false.
        AppAparcar app = (AppAparcar) Contexto.getApplicationContext();

        // Ciudades
        ArrayList<ItemCiudad> listadoCiudades = new ArrayList<ItemCiudad>();
        for (int i=0; i < listadoParametrosDeserializados.size(); i++) {

            if (listadoParametrosDeserializados.get(i) instanceof ItemCiudad)
                listadoCiudades.add((ItemCiudad)listadoParametrosDeserializados.get(i));
        }
        // The city list is replaced before any parameter is parsed, so it stays replaced even when
        // a later parse fails and false is returned.
        app.setMlistCiudades(listadoCiudades);

        // Parametros
        ArrayList<ItemParametro> listadoParametros = new ArrayList<ItemParametro>();
        for (int i=0; i < listadoParametrosDeserializados.size(); i++) {

            if (listadoParametrosDeserializados.get(i) instanceof ItemParametro)
                listadoParametros.add((ItemParametro)listadoParametrosDeserializados.get(i));
        }

        try {

            // Guardado de preferencias
            for (ItemParametro param: listadoParametros) {

                if (param.getNombre().equals("zona_azul_radio_metros")) {

                    Log.d("RADIO METROS", "" + param.getValor());
                    // Integer.parseInt throws NumberFormatException for text such as "150m" or for
                    // null. That stops the loop, leaves earlier settings applied, skips saving and
                    // returns false, whereas "150" sets 150.
                    app.setParametroZonaAzulRadioMetros(Integer.parseInt(param.getValor()));

                } else if (param.getNombre().equals("segundos_banner")) {

                    Log.d("SEGUNDOS BANNER", "" + param.getValor());
                    app.setParametroSegundosBanner(Integer.parseInt(param.getValor()));

                } else if (param.getNombre().equals("confirmacion_email_dias")) {

                    Log.d("DIAS CONFIRMACION EMAIL", "" + param.getValor());
                    app.setParametroConfirmacionEmailDias(Integer.parseInt(param.getValor()));

                } else if (param.getNombre().equals("vehiculo_electrico")) {
                    Log.d("VEHICULO ELECTRICO", "" + param.getValor());
                    // Boolean.parseBoolean never throws: "true" in any letter case gives true, and
                    // anything else, null included, gives false.
                    app.setParametroVehiculoElectrico(Boolean.parseBoolean(param.getValor()));

                } else if (param.getNombre().equals("control_parking")) {
                    Log.d("CONTROL PARKING", "" + param.getValor());
                    app.setParametroControlParking(Boolean.parseBoolean(param.getValor()));

                } else if (param.getNombre().equals("promociones")) {
                    Log.d("PROMOCIONES", "" + param.getValor());
                    app.setParametroPromociones(Boolean.parseBoolean(param.getValor()));

                } else {

                    Log.d("*** " + param.getNombre(), "" + param.getValor());
                }
            }

            app.setParametrosPreferences();
            return true;

        } catch (Exception ex) {
            Log.d("ERROR GUARDAR PARAM", "");
            ex.printStackTrace();
            return false;

        } catch (Throwable ex) {

            return true;
        }
    }

}
