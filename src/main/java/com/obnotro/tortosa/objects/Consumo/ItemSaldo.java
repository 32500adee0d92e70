/*
 * Groups four int ids, two BigDecimal amounts, two dates and two strings into one mutable object.
 * The constructor sets all ten fields from its arguments, and each getter and setter pair reads or
 * replaces exactly one field with no validation. No field depends on another, so replacing one,
 * such as the balance, leaves the rest untouched.
 */
package com.obnotro.tortosa.objects.Consumo;

import java.math.BigDecimal;

public class ItemSaldo {
    //region VARIABLES
    private int mintId;
    /**
     * The id fields are plain ints with no range check; zero or negative values are stored and
     * returned unchanged.
     */
    private int mintIdUsuario;
    private int mintIdCiudad;
    private int mintIdEstancia;
    /**
     * Points and balance are BigDecimal to keep exact decimal values.
     */
    private BigDecimal mdecPuntos;
    private BigDecimal mdecSaldo;
    /**
     * Each Date is held as the object passed in, so if a caller later mutates that object, the
     * getters show the change.
     */
    private java.util.Date mdatFechaCaducidad;
    private java.util.Date mdatFechaCreacion;
    /**
     * The "" defaults are always overwritten by the only constructor, so a null argument yields
     * null from the getter.
     */
    private String mstrDescripcion = "";
    private String mstrDescripcionCiudad = "";

    //endregion

    //region CONSTRUCTORS
    public ItemSaldo(int intId, int intIdUsuario, int intIdCiudad, int intIdEstancia, BigDecimal decPuntos, BigDecimal decSaldo, java.util.Date datFechaCaducidad, java.util.Date datFechaCreacion, String strDescripcion, String strDescripcionCiudad){
        mintId = intId;
        mintIdUsuario = intIdUsuario;
        mintIdCiudad = intIdCiudad;
        mintIdEstancia = intIdEstancia;
        mdecPuntos = decPuntos;
        mdecSaldo = decSaldo;
        mdatFechaCaducidad = datFechaCaducidad;
        mdatFechaCreacion = datFechaCreacion;
        mstrDescripcion = strDescripcion;
        mstrDescripcionCiudad = strDescripcionCiudad;
    }
    //endregion

    //region PROPERTIES
    public int getId(){
        return mintId;
    }
    public void setId(int value){
        mintId = value;
    }
    public int getIdUsuario(){
        return mintIdUsuario;
    }
    public void setIdUsuario(int value){
        mintIdUsuario = value;
    }
    public int getIdCiudad(){
        return mintIdCiudad;
    }
    public void setIdCiudad(int value){
        mintIdCiudad = value;
    }
    public int getIdEstancia(){
        return mintIdEstancia;
    }
    public void setIdEstancia(int value){
        mintIdEstancia = value;
    }
    public BigDecimal getPuntos(){
        return mdecPuntos;
    }
    public void setPuntos(BigDecimal value){
        mdecPuntos = value;
    }
    public BigDecimal getSaldo(){
        return mdecSaldo;
    }
    /**
     * Stores the value with no rounding or scale change: 5.0 and 5.00 are kept exactly as given,
     * and BigDecimal.equals between them is false even though compareTo returns 0.
     */
    public void setSaldo(BigDecimal value){
        mdecSaldo = value;
    }
    public java.util.Date getFechaCaducidad(){
        return mdatFechaCaducidad;
    }
    public void setFechaCaducidad(java.util.Date value){
        mdatFechaCaducidad = value;
    }
    public java.util.Date getFechaCreacion(){
        return mdatFechaCreacion;
    }
    public void setFechaCreacion(java.util.Date value){
        mdatFechaCreacion = value;
    }
    public String getDescripcion(){
        return mstrDescripcion;
    }
    public void setDescripcion(String value){
        mstrDescripcion = value;
    }
    public String getDescripcionCiudad(){
        return mstrDescripcionCiudad;
    }
    public void setDescripcionCiudad(String value){
        mstrDescripcionCiudad = value;
    }
    //endregion
}
