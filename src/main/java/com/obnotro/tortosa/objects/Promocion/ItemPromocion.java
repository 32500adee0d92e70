/*
 * Mutable record of one promotion entry: an id, a description, start and end dates, four integer
 * fields and two BigDecimal amounts. The single constructor fills them all at once, and matching
 * get and set pairs then read or replace them. No method checks or derives anything, so every rule
 * on these values has to be kept by callers.
 */
package com.obnotro.tortosa.objects.Promocion;

import java.math.BigDecimal;
import java.util.Date;

public class ItemPromocion {
    protected int mintId;
    protected String mstrDescripcion;
    protected Date mdatFechaInicial;
    protected Date mdatFechaFinal;
    protected int mintPeriodo;
    protected int mintCantidad;
    protected int mintTipoPromocion;
    protected BigDecimal mdecValor;
    protected int mintTipoImporte;
    protected BigDecimal mdecImporte;

    /**
     * Stores each argument as given, with no null, range or date-order check. The Date objects are
     * kept by reference, not copied.
     */
    public ItemPromocion(int pintId, String pstrDescripcion, Date pdatFechaInicial, Date pdatFechaFinal, int pintPeriodo, int pintCantidad, int pintTipoPromocion, BigDecimal pdecValor, int pintTipoImporte, BigDecimal pdecImporte) {
        mintId = pintId;
        mstrDescripcion = pstrDescripcion;
        mdatFechaInicial = pdatFechaInicial;
        mdatFechaFinal = pdatFechaFinal;
        mintPeriodo = pintPeriodo;
        mintCantidad = pintCantidad;
        mintTipoPromocion = pintTipoPromocion;
        mdecValor = pdecValor;
        mintTipoImporte = pintTipoImporte;
        mdecImporte = pdecImporte;
    }

    public int getId() {
        return mintId;
    }
    public void setId(int value) {
        mintId = value;
    }

    public String getDescripcion() {
        return mstrDescripcion;
    }
    public void setDescripcion(String value) {
        mstrDescripcion = value;
    }

    public Date getFechaInicial() {
        // Returns the stored Date itself, so a caller that mutates it changes this item too; the
        // same holds for getFechaFinal.
        return mdatFechaInicial;
    }
    public void setFechaInicial(Date value) {
        mdatFechaInicial = value;
    }

    public Date getFechaFinal() {
        return mdatFechaFinal;
    }
    public void setFechaFinal(Date value) {
        mdatFechaFinal = value;
    }

    public int getPeriodo() {
        return mintPeriodo;
    }
    public void setPeriodo(int value) {
        mintPeriodo = value;
    }

    public int getCantidad() {
        return mintCantidad;
    }
    public void setCantidad(int value) {
        mintCantidad = value;
    }

    public int getTipoPromocion() {
        // mintTipoPromocion and mintTipoImporte are plain ints, and nothing here limits them to
        // any particular set of values.
        return mintTipoPromocion;
    }
    public void setTipoPromocion(int value) {
        mintTipoPromocion = value;
    }

    public BigDecimal getValor() {
        return mdecValor;
    }
    public void setValor(BigDecimal value) {
        mdecValor = value;
    }

    public int getTipoImporte() {
        return mintTipoImporte;
    }
    public void setTipoImporte(int value) {
        mintTipoImporte = value;
    }

    public BigDecimal getImporte() {
        return mdecImporte;
    }
    public void setImporte(BigDecimal value) {
        // Accepts null and a value of any scale, so callers doing arithmetic on the amount must
        // handle both.
        mdecImporte = value;
    }
}
