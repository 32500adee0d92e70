/*
 * Holds one active stay in an underground car park as plain fields that setters fill and getters
 * read; the user, car and parking ids can be set but have no getter in this class.
 */
package com.obnotro.tortosa.objects.ParkingEstacionamiento;

import java.util.Date;

/**
 *****************************************************
 * Detalle: Clase que almacena los datos de una estancia activa en un parking subterráneo
 *****************************************************
 */
public class ItemParkingEstacionamiento {

    /**
     * Stay id; an int field, so it reads 0 until setId is called.
     */
    protected int mintId;
    protected int mintUserId;
    protected int mintCarId;
    /**
     * Plate text; null until setPlate is called.
     */
    protected String mstrPlate;
    /**
     * Entry time; nothing here checks it, so getEnterDate gives null until setEnterDate is called.
     */
    protected Date mdatEnterDate;
    protected int mintParkingId;
    /**
     * Car park description, read back through getParkingDesc; null until set.
     */
    protected String mstrParkingDesc;
    /**
     * Latitude and longitude are kept as the server's text; "0" means no position.
     */
    protected String mstrLat;
    protected String mstrLon;

    public int getId()
    {
        return mintId;
    }

    public void setId(int id)
    {
        this.mintId = id;
    }

    public void setUserId(int userId)
    {
        this.mintUserId = userId;
    }

    public void setCarId(int carId)
    {
        this.mintCarId = carId;
    }

    public String getPlate()
    {
        return mstrPlate;
    }

    public void setPlate(String plate)
    {
        this.mstrPlate = plate;
    }

    public Date getEnterDate()
    {
        return mdatEnterDate;
    }

    public void setEnterDate(Date enterDate)
    {
        this.mdatEnterDate = enterDate;
    }

    public void setParkingId(int parkingId)
    {
        this.mintParkingId = parkingId;
    }

    public String getParkingDesc()
    {
        return mstrParkingDesc;
    }

    public void setParkingDesc(String parkingDesc)
    {
        this.mstrParkingDesc = parkingDesc;
    }

    public String getLat()
    {
        return mstrLat;
    }

    /**
     * Stored as given, with no parsing or range check.
     */
    public void setLat(String lat)
    {
        this.mstrLat = lat;
    }

    public String getLon()
    {
        return mstrLon;
    }

    public void setLon(String lon)
    {
        this.mstrLon = lon;
    }
}
