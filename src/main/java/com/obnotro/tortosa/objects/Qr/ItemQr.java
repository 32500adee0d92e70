/*
 * Mutable holder for one QR record: a numeric id, a string QR id, a generation timestamp, an entry
 * flag with its own timestamp, and a parking description with a parking id. The constructor sets
 * all of them together, and get and set pairs expose them.
 */
package com.obnotro.tortosa.objects.Qr;

import java.util.Date;

public class ItemQr {
    protected int mintId;
    protected String mstrQrId;
    protected Date mdatFechaHoraGeneracion;
    protected boolean mblnEntrada;
    protected Date mdatFechaHoraEntrada;
    protected String mstrParkingDescripcion;
    protected int mintIdParking;

    /**
     * Arguments are stored unchecked, so the entry flag and the entry timestamp can disagree, for
     * example false with a non-null date.
     */
    public ItemQr(int pintId, String pstrQrId, Date pdatFechaHoraGeneracion, boolean pblnEntrada, Date pdatFechaHoraEntrada, String pstrParkingDescripcion, int pintIdParking) {
        mintId = pintId;
        mstrQrId = pstrQrId;
        mdatFechaHoraGeneracion = pdatFechaHoraGeneracion;
        mblnEntrada = pblnEntrada;
        mdatFechaHoraEntrada = pdatFechaHoraEntrada;
        mstrParkingDescripcion = pstrParkingDescripcion;
        mintIdParking = pintIdParking;
    }

    public int getId() {
        return mintId;
    }
    public void setId(int value) {
        mintId = value;
    }

    public String getQrId() {
        return mstrQrId;
    }
    public void setQrId(String value) {
        mstrQrId = value;
    }

    public Date getFechaHoraGeneracion() {
        return mdatFechaHoraGeneracion;
    }
    public void setFechaHoraGeneracion(Date value) {
        mdatFechaHoraGeneracion = value;
    }

    public boolean getEntrada() {
        return mblnEntrada;
    }
    public void setEntrada(boolean value) {
        mblnEntrada = value;
    }

    public Date getFechaHoraEntrada() {
        return mdatFechaHoraEntrada;
    }
    public void setFechaHoraEntrada(Date value) {
        mdatFechaHoraEntrada = value;
    }

    public String getParkingDescripcion() {
        return mstrParkingDescripcion;
    }
    public void setParkingDescripcion(String value) {
        mstrParkingDescripcion = value;
    }

    public int getIdParking() {
        // The parking id and parking description are separate fields, so changing one through its
        // setter leaves the other as it was.
        return mintIdParking;
    }
    public void setIdParking(int value) {
        mintIdParking = value;
    }
}
