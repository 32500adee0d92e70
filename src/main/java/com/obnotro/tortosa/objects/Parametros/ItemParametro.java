/*
 * Holds one named parameter as an id, a name and a value kept as a String, with plain getters and
 * setters.
 */
package com.obnotro.tortosa.objects.Parametros;

/**
 *****************************************************
 * Detalle: Clase que almacena los datos de un
 *          parametro
 *****************************************************
 */
public class ItemParametro {

    protected int mintId;
    protected String mstrNombre;
    protected String mstrValor;

    public ItemParametro(int id,
                         String nombre,
                         String valor) {

        this.mintId = id;
        this.mstrNombre = nombre;
        this.mstrValor = valor;
    }


    public int getId()
    {
        return mintId;
    }

    public void setId(int id)
    {
        this.mintId = id;
    }

    public String getNombre()
    {
        return this.mstrNombre;
    }

    public void setNombre(String nombre)
    {
        this.mstrNombre = nombre;
    }

    /**
     * Returns the raw text; Parametros.guardarParametros parses it to an int or a boolean
     * according to the parameter name.
     */
    public String getValor()
    {
        return this.mstrValor;
    }

    public void setValor(String valor)
    {
        this.mstrValor = valor;
    }

}
