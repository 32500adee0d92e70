/*
 * Holds a comercio string, an integer time and a BigDecimal amount. Besides plain get and set
 * pairs, it offers two read-only splits of the time, as quotient and remainder by 60.
 */
package com.obnotro.tortosa.objects.Promocion;

import java.math.BigDecimal;

public class InformacionPromocion {
    protected String mstrComercio;
    protected int mintTiempo;
    protected BigDecimal mdecImporte;

    public InformacionPromocion(String pstrComercio, int pintTiempo) {
        mstrComercio = pstrComercio;
        mintTiempo = pintTiempo;
        // The short constructor starts the amount at zero, with scale 0, rather than leaving it
        // null.
        mdecImporte = new BigDecimal(0);
    }

    public InformacionPromocion(String pstrComercio, int pintTiempo, BigDecimal pdecImporte) {
        mstrComercio = pstrComercio;
        mintTiempo = pintTiempo;
        mdecImporte = pdecImporte;
    }

    public String getComercio() {
        return mstrComercio;
    }
    public void setComercio(String value) {
        mstrComercio = value;
    }

    public int getTiempo() {
        return mintTiempo;
    }
    public void setTiempo(int value) {
        mintTiempo = value;
    }

    public BigDecimal getImporte() {
        return mdecImporte;
    }
    public void setImporte(BigDecimal value) {
        mdecImporte = value;
    }

    public int getHoras()
    {
        // Integer division truncates toward zero. A time of 135 gives 2 here and 15 from
        // getMinutos, and -75 gives -1 and -15.
        return mintTiempo / 60;
    }

    public int getMinutos()
    {
        return mintTiempo % 60;
    }
}
