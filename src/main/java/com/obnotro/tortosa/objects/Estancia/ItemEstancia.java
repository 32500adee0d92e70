/*
 * Holds the values of one record, including a latitude and longitude pair, as a plain mutable
 * object. The constructor assigns each of its sixteen arguments to the matching field. It sets the
 * one remaining text field to an empty string, which only setCiudad changes afterwards. Each
 * getter and setter pair reads or replaces one field with no validation. Dates, amounts and the
 * promotion list are kept by reference, so callers that keep the passed objects share state with
 * this instance.
 */
package com.obnotro.tortosa.objects.Estancia;

import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ItemEstancia {
    //region VARIABLES
    private int mintId;
    private int mintVehiculoId;
    /**
     * These String fields have no initializers; each gets its value from the constructor, so a
     * null argument leaves that field null.
     */
    private String mstrMatricula;
    private int mintParkingId;
    private String mstrParkingDescripcion;
    private String mstrCiudad;
    /**
     * The coordinates are doubles with no range check; values outside -90..90 or -180..180, and
     * NaN, are stored and returned as passed.
     */
    private double mdblParkingLatitud;
    private double mdblParkingLongitud;
    private java.util.Date mdatFechaHoraEntrada;
    private java.util.Date mdatFechaHoraSalida;
    private BigDecimal mdecTotal;
    private BigDecimal mdecTotalEuros;
    private BigDecimal mdecTotalPuntos;
    private boolean mblnElectrico;
    private String mstrConsumo;
    private String mstrTiempoRecarga;
    private ArrayList<InformacionPromocion> mlistPromociones;

    //endregion

    //region CONSTRUCTORS
    public ItemEstancia(int intId, int intVehiculoId, String strMatricula, int intParkingId, String strParkingDescripcion, double dblParkingLatitud, double dblParkingLongitud, java.util.Date datFechaHoraEntrada, java.util.Date datFechaHoraSalida, BigDecimal decTotal, BigDecimal decTotalEuros, BigDecimal decTotalPuntos, boolean blnElectrico, String strConsumo, String strTiempoRecarga, ArrayList<InformacionPromocion> listPromociones) {
        mintId = intId;
        mintVehiculoId = intVehiculoId;
        mstrMatricula = strMatricula;
        mintParkingId = intParkingId;
        mstrParkingDescripcion = strParkingDescripcion;
        // No constructor parameter feeds this field, so getCiudad returns "" rather than null
        // until setCiudad is called.
        mstrCiudad = "";
        mdblParkingLatitud = dblParkingLatitud;
        mdblParkingLongitud = dblParkingLongitud;
        // The Date objects are not copied, so a caller that later calls setTime on the passed
        // entry Date also changes this item's entry time.
        mdatFechaHoraEntrada = datFechaHoraEntrada;
        mdatFechaHoraSalida = datFechaHoraSalida;
        // The three totals are stored as given, with no scale change or cross-check; a null total
        // stays null and is returned as null.
        mdecTotal = decTotal;
        mdecTotalEuros = decTotalEuros;
        mdecTotalPuntos = decTotalPuntos;
        mblnElectrico = blnElectrico;
        mstrConsumo = strConsumo;
        mstrTiempoRecarga = strTiempoRecarga;
        // The list is kept as passed: entries that a caller adds to its own reference afterwards
        // also appear in getPromociones.
        mlistPromociones = listPromociones;
    }
    //endregion

    //region PROPERTIES
    public int getId() {
        return mintId;
    }

    public void setId(int value) {
        mintId = value;
    }

    public int getVehiculoId() {
        return mintVehiculoId;
    }

    public void setVehiculoId(int value) {
        mintVehiculoId = value;
    }

    public String getMatricula() {
        return mstrMatricula;
    }

    public void setMatricula(String value) {
        mstrMatricula = value;
    }
    public String getCiudad() {
        return mstrCiudad;
    }

    public void setCiudad(String value) {
        mstrCiudad = value;
    }

    public int getParkingId() {
        return mintParkingId;
    }

    public void setParkingId(int value) {
        mintParkingId = value;
    }

    public String getParkingDescripcion() {
        return mstrParkingDescripcion;
    }

    public void setParkingDescripcion(String value) {
        mstrParkingDescripcion = value;
    }

    public double getParkingLatitud() {
        return mdblParkingLatitud;
    }

    public void setParkingLatitud(double value) {
        mdblParkingLatitud = value;
    }

    public double getParkingLongitud() {
        return mdblParkingLongitud;
    }

    public void setParkingLongitud(double value) {
        mdblParkingLongitud = value;
    }

    public java.util.Date getFechaHoraEntrada() {
        return mdatFechaHoraEntrada;
    }

    public void setFechaHoraEntrada(java.util.Date value) {
        mdatFechaHoraEntrada = value;
    }

    public java.util.Date getFechaHoraSalida() {
        return mdatFechaHoraSalida;
    }

    public void setFechaHoraSalida(java.util.Date value) {
        mdatFechaHoraSalida = value;
    }

    public BigDecimal getTotal() {
        return mdecTotal;
    }

    public void setTotal(BigDecimal value) {
        mdecTotal = value;
    }

    public BigDecimal getTotalPuntos() {
        return mdecTotalPuntos;
    }

    public void setTotalPuntos(BigDecimal value) {
        mdecTotalPuntos = value;
    }

    public BigDecimal getTotalEuros() { return mdecTotalEuros; }

    public void setTotalEuros(BigDecimal value) {
        mdecTotalEuros = value;
    }

    public boolean isElectrico() {
        return mblnElectrico;
    }

    public void setElectrico(boolean value) {
        mblnElectrico = value;
    }

    public String getConsumo() {
        return mstrConsumo;
    }

    public void setConsumo(String value) {
        mstrConsumo = value;
    }

    public String getTiempoRecarga() {
        return mstrTiempoRecarga;
    }

    public void setTiempoRecarga(String value) {
        mstrTiempoRecarga = value;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through the returned reference
     * change this item's list.
     */
    public ArrayList<InformacionPromocion> getPromociones() {
        return mlistPromociones;
    }

    public void setPromociones(ArrayList<InformacionPromocion> value) {
        mlistPromociones = value;
    }

    //endregion
}
