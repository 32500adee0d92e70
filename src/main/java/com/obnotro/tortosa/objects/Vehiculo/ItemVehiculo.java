/*
 * Holds an int id, two strings (mstrDescripcion, mstrMatricula) and three booleans (mblnDefecto,
 * mblnElectrico, isParking). One constructor sets them all, getters and setters expose them, and
 * toString returns only mstrDescripcion.
 */
package com.obnotro.tortosa.objects.Vehiculo;

public class ItemVehiculo
{
    protected int mintId;
    protected String mstrDescripcion;
    protected String mstrMatricula;
    protected boolean mblnDefecto;
    protected boolean mblnElectrico;
    /**
     * The field and its getter isParking() share a name, which Java allows because fields and
     * methods are looked up separately.
     */
    protected boolean isParking;


    /**
     * The three trailing booleans are positional, so callers must pass defecto, electrico and
     * parking in that order or the flags end up on the wrong fields.
     */
    public ItemVehiculo(int mintId, String mstrDescripcion, String mstrMatricula, boolean mblnDefecto, boolean mblnElectrico, boolean isParking)
    {
        this.mintId = mintId;
        this.mstrDescripcion = mstrDescripcion;
        this.mstrMatricula = mstrMatricula;
        this.mblnDefecto = mblnDefecto;
        this.mblnElectrico = mblnElectrico;
        this.isParking = isParking;
    }

    public int getId()
    {
        return mintId;
    }

    public void setId(int mintId)
    {
        this.mintId = mintId;
    }

    public String getDescripcion()
    {
        return mstrDescripcion;
    }

    public void setDescripcion(String mstrDescripcion)
    {
        this.mstrDescripcion = mstrDescripcion;
    }

    public String getMatricula()
    {
        return mstrMatricula;
    }

    public void setMatricula(String mstrMatricula)
    {
        this.mstrMatricula = mstrMatricula;
    }

    public boolean getDefecto()
    {
        return mblnDefecto;
    }

    public void setDefecto(boolean mblnDefecto)
    {
        this.mblnDefecto = mblnDefecto;
    }

    /**
     * Getter names differ from flag to flag: getDefecto, isMblnElectrico and isParking.
     */
    public boolean isMblnElectrico()
    {
        return mblnElectrico;
    }

    public void setMblnElectrico(boolean mblnElectrico)
    {
        this.mblnElectrico = mblnElectrico;
    }

    @Override
    public String toString()
    {
        return mstrDescripcion;
    }

    public boolean isParking() {
        return isParking;
    }

    public void setParking(boolean parking) {
        isParking = parking;
    }
}
