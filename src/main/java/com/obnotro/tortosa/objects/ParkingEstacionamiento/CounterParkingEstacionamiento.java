package com.obnotro.tortosa.objects.ParkingEstacionamiento;

/**
 *****************************************************
 * Detalle: Clase que almacena el número de estancias activas en parkings subterráneos
 *****************************************************
 */
public class CounterParkingEstacionamiento {

    /**
     * 0 until setCount is called.
     */
    protected int mintCount;

    public int getCount()
    {
        return mintCount;
    }

    public void setCount(int count)
    {
        this.mintCount = count;
    }
}
