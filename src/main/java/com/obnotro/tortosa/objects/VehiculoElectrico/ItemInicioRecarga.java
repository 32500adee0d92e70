/*
 * Adds nothing to EstadoEstacion: its only constructor forwards all fourteen arguments unchanged
 * to the parent, so the same longitude-before-latitude order applies. Because no no-argument
 * constructor is declared, every value must be supplied.
 */
package com.obnotro.tortosa.objects.VehiculoElectrico;

public class ItemInicioRecarga extends EstadoEstacion{


    public ItemInicioRecarga(int mintIdEstacion, int mintIdEstado, String mstrEstadoEstacion, String mstrTiempoRecarga, String mstrConsumo, String mstrBateria, int mintUltraRapido, int mintZonaAzul, int mintIdCalle, String mstrNombreCalle, double longitud, double latitud, String mstrMatricula, int mintIdVehiculo) {
        super(mintIdEstacion, mintIdEstado, mstrEstadoEstacion, mstrTiempoRecarga, mstrConsumo, mstrBateria, mintUltraRapido, mintZonaAzul, mintIdCalle, mstrNombreCalle, longitud, latitud, mstrMatricula, mintIdVehiculo);
    }
}
