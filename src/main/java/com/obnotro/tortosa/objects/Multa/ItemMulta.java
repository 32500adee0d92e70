/*
 * Holds one fine record: an id, a code string, the date and time it was entered and a decimal
 * amount, each with a getter and setter. Instances can be built empty and filled through setters,
 * or filled all at once by the four-argument constructor.
 */
package com.obnotro.tortosa.objects.Multa;

import java.math.BigDecimal;
import java.util.Date;

/**
 *****************************************************
 * Detalle: Clase que almacena los datos de las multas
 *****************************************************
 */
public class ItemMulta {

    private int mintId;
    private String mstrCodigoEan;
    private Date mdatFechaHoraIntroduccion;
    private BigDecimal mdecImporte;

    /**
     * Leaves the id at 0 and the other three fields null until their setters are called.
     */
    public ItemMulta() {
    }

    public ItemMulta(int id,
                     String codigoEan,
                     Date fechaHoraIntroduccion,
                     BigDecimal importe) {

        this.mintId = id;
        this.mstrCodigoEan = codigoEan;
        this.mdatFechaHoraIntroduccion = fechaHoraIntroduccion;
        this.mdecImporte = importe;
    }

    public int getId()
    {
        return mintId;
    }

    public void setId(int id)
    {
        this.mintId = id;
    }

    public String getCodigoEan()
    {
        return mstrCodigoEan;
    }

    public void setCodigoEan(String codigoEan)
    {
        this.mstrCodigoEan = codigoEan;
    }

    public Date getFechaHoraIntroduccion()
    {
        return mdatFechaHoraIntroduccion;
    }

    public void setFechaHoraIntroduccion(Date fechaHoraIntroduccion)
    {
        // Stores the caller's Date object itself, so later changes to that Date show through this
        // field.
        this.mdatFechaHoraIntroduccion = fechaHoraIntroduccion;
    }

    public BigDecimal getImporte()
    {
        return mdecImporte;
    }

    public void setImporte(BigDecimal importe)
    {
        this.mdecImporte = importe;
    }
}
