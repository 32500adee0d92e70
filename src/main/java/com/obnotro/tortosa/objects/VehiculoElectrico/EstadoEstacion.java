/*
 * Groups the values that describe one station's state: station and state ids, a status string,
 * three more string readings, two further ints, a street id and name, a map position as a LatLng,
 * and a mstrMatricula with a vehicle id. The full constructor fills every field and builds the
 * LatLng from two doubles. The empty constructor leaves the ints at 0 and the strings and latLong
 * at null. Getters and setters expose each field, and isPossibleChargeCar derives a yes-or-no
 * answer from mintIdEstado alone.
 */
package com.obnotro.tortosa.objects.VehiculoElectrico;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class EstadoEstacion {

    protected int mintIdEstacion;
    protected int mintIdEstado;
    protected String mstrEstadoEstacion;
    protected String mstrTiempoRecarga;
    protected String mstrConsumo;
    protected String mstrBateria;
    protected int mintUltraRapido;
    protected int mintZonaAzul;
    protected int mintIdCalle;
    protected String mstrNombreCalle;
    /**
     * The full constructor builds this from separate doubles, and setLatLong replaces it whole. An
     * instance made with the empty constructor holds null here.
     */
    protected LatLng latLong;
    protected String mstrMatricula;
    protected int mintIdVehiculo;

    /**
     * Leaves mintIdEstado at 0, which isPossibleChargeCar accepts, so an instance that is never
     * filled in reports true.
     */
    public EstadoEstacion() {

    }



    /**
     * Longitude comes before latitude in this parameter list, while LatLng takes latitude first.
     * The constructor swaps them, so longitud -0.5 and latitud 40.8 produce LatLng(40.8, -0.5).
     */
    public EstadoEstacion(int mintIdEstacion, int mintIdEstado, String mstrEstadoEstacion, String mstrTiempoRecarga, String mstrConsumo, String mstrBateria, int mintUltraRapido, int mintZonaAzul, int mintIdCalle, String mstrNombreCalle, double longitud, double latitud, String mstrMatricula, int mintIdVehiculo) {
        this.mintIdEstacion = mintIdEstacion;
        this.mintIdEstado = mintIdEstado;
        this.mstrEstadoEstacion = mstrEstadoEstacion;
        this.mstrTiempoRecarga = mstrTiempoRecarga;
        this.mstrConsumo = mstrConsumo;
        this.mstrBateria = mstrBateria;
        this.mintUltraRapido = mintUltraRapido;
        this.mintZonaAzul = mintZonaAzul;
        this.mintIdCalle = mintIdCalle;
        this.mstrNombreCalle = mstrNombreCalle;
        this.latLong = new LatLng(latitud, longitud);
        this.mstrMatricula = mstrMatricula;
        this.mintIdVehiculo = mintIdVehiculo;
    }

    public int getMintIdEstacion() {
        return mintIdEstacion;
    }

    public void setMintIdEstacion(int mintIdEstacion) {
        this.mintIdEstacion = mintIdEstacion;
    }

    public int getMintIdEstado() {
        return mintIdEstado;
    }

    public void setMintIdEstado(int mintIdEstado) {
        this.mintIdEstado = mintIdEstado;
    }

    public String getMstrEstadoEstacion() {
        return mstrEstadoEstacion;
    }

    public void setMstrEstadoEstacion(String mstrEstadoEstacion) {
        this.mstrEstadoEstacion = mstrEstadoEstacion;
    }

    public String getMstrTiempoRecarga() {
        return mstrTiempoRecarga;
    }

    public void setMstrTiempoRecarga(String mstrTiempoRecarga) {
        this.mstrTiempoRecarga = mstrTiempoRecarga;
    }

    public String getMstrConsumo() {
        return mstrConsumo;
    }

    public void setMstrConsumo(String mstrConsumo) {
        this.mstrConsumo = mstrConsumo;
    }

    public String getMstrBateria() {
        return mstrBateria;
    }

    public void setMstrBateria(String mstrBateria) {
        this.mstrBateria = mstrBateria;
    }

    public int getMintUltraRapido() {
        return mintUltraRapido;
    }

    public void setMintUltraRapido(int mintUltraRapido) {
        this.mintUltraRapido = mintUltraRapido;
    }

    public int getMintZonaAzul() {
        return mintZonaAzul;
    }

    public void setMintZonaAzul(int mintZonaAzul) {
        this.mintZonaAzul = mintZonaAzul;
    }

    public LatLng getLatLong() {
        return latLong;
    }

    public void setLatLong(LatLng latLong) {
        this.latLong = latLong;
    }

    public int getMintIdCalle() {
        return mintIdCalle;
    }

    public void setMintIdCalle(int mintIdCalle) {
        this.mintIdCalle = mintIdCalle;
    }

    public String getMstrNombreCalle() {
        return mstrNombreCalle;
    }

    public void setMstrNombreCalle(String mstrNombreCalle) {
        this.mstrNombreCalle = mstrNombreCalle;
    }

    public String getMstrMatricula() {
        return mstrMatricula;
    }

    public void setMstrMatricula(String mstrMatricula) {
        this.mstrMatricula = mstrMatricula;
    }

    public int getMintIdVehiculo() {
        return mintIdVehiculo;
    }

    public void setMintIdVehiculo(int mintIdVehiculo) {
        this.mintIdVehiculo = mintIdVehiculo;
    }

    /**
     * Returns true only when mintIdEstado is 0 or 12, and false for every other value. Each call
     * writes log lines under the tag "ESTADO: ": first "DESCONOCIDO" followed by the code, then
     * "0", "12" or "OCUPADO" for the branch taken. For example, mintIdEstado 7 logs "DESCONOCIDO
     * 7", then "OCUPADO", and returns false. The result is a boxed Boolean but is never null.
     */
    public Boolean isPossibleChargeCar(){
        Log.i("ESTADO: ", "DESCONOCIDO "+ mintIdEstado);

        if(mintIdEstado == 0){
            Log.i("ESTADO: ", "0");
            return true;
        }
        else if(mintIdEstado == 12){
            Log.i("ESTADO: ", "12");
            return true;
        }
        else {
            Log.i("ESTADO: ", "OCUPADO");
            return false;
        }
    }
}
