/*
 * Carries a fixed set of values between other parts of the program as a plain mutable object. The
 * single constructor takes a value for every field, and each getter and setter pair reads or
 * replaces exactly one field. Nothing here validates a value, computes anything or checks one
 * field against another. Dates, amounts and the promotion list are kept as the very objects passed
 * in, so any caller still holding one of them shares state with this instance.
 */
package com.obnotro.tortosa.objects.Consumo;

import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ItemConsumo {
    //region VARIABLES
    private int mintId;
    private int mintTipo;
    /**
     * These initial values never show through, because the only constructor assigns every field;
     * passing null for a String argument leaves that field null rather than "".
     */
    private int mintParkingId = 0;
    private String mstrParkingDescripcion = "";
    private java.util.Date mdatFechaHoraEntrada;
    private java.util.Date mdatFechaHoraSalida;
    /**
     * The three BigDecimal totals are stored independently: nothing here checks that they add up
     * or relate to one another, and any of them may be null.
     */
    private BigDecimal mdecTotal;
    private BigDecimal mdecTotalEuros;
    private BigDecimal mdecTotalPuntos;
    private String mstrCiudad = "";
    private String mstrMatricula = "";
    private boolean mblnElectrico;
    private String mstrConsumo = "";
    private String mstrTiempoRecarga = "";
    /**
     * Held by reference: the constructor, getter and setter neither copy nor wrap the list, so
     * adding or removing entries through any holder changes what every other holder sees.
     */
    private ArrayList<InformacionPromocion> mlistPromociones;

    //endregion

    //region CONSTRUCTORS
    public ItemConsumo(int intId, int intTipo, int intParkingId, String strParkingDescripcion, java.util.Date datFechaHoraEntrada, java.util.Date datFechaHoraSalida, BigDecimal decTotal, BigDecimal decTotalEuros, BigDecimal decTotalPuntos, String strCiudad, String strMatricula, boolean blnElectrico, String strConsumo, String strTiempoRecarga, ArrayList<InformacionPromocion> listPromociones) {
        // Arguments are assigned in declaration order with no null or range checks; for example, a
        // null strCiudad makes getCiudad return null instead of the "" initializer.
        mintId = intId;
        mintTipo = intTipo;
        mintParkingId = intParkingId;
        mstrParkingDescripcion = strParkingDescripcion;
        // The Date objects are stored as given, and java.util.Date is mutable, so a caller that
        // later calls setTime on the passed Date also changes this item's value.
        mdatFechaHoraEntrada = datFechaHoraEntrada;
        mdatFechaHoraSalida = datFechaHoraSalida;
        mdecTotal = decTotal;
        mdecTotalEuros = decTotalEuros;
        mdecTotalPuntos = decTotalPuntos;
        mstrCiudad = strCiudad;
        mstrMatricula = strMatricula;
        mblnElectrico = blnElectrico;
        mstrConsumo = strConsumo;
        mstrTiempoRecarga = strTiempoRecarga;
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

    public int getTipo() {
        return mintTipo;
    }

    public void setTipo(int value) {
        mintTipo = value;
    }

    public String getCiudad() {
        return mstrCiudad;
    }

    public void setCiudad(String value) {
        mstrCiudad = value;
    }

    public String getMatricula() {
        return mstrMatricula;
    }

    public void setMatricula(String value) {
        mstrMatricula = value;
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

    public BigDecimal getTotalEuros() {
        return mdecTotalEuros;
    }

    public void setTotalEuros(BigDecimal value) {
        mdecTotalEuros = value;
    }
    public BigDecimal getTotalPuntos() {
        return mdecTotalPuntos;
    }

    public void setTotalPuntos(BigDecimal value) {
        mdecTotalPuntos = value;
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
     * Returns the stored list itself, not a copy, and returns null if null was passed in.
     */
    public ArrayList<InformacionPromocion> getPromociones() {
        return mlistPromociones;
    }

    public void setPromociones(ArrayList<InformacionPromocion> value) {
        mlistPromociones = value;
    }
    //endregion
}
