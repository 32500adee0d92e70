/*
 * Holds a filter entry as an id and a description, with plain accessors and a toString that yields
 * the description.
 */
package com.obnotro.tortosa.objects.Filtro;

/**
 *****************************************************
 * Detalle: Clase que almacena los datos de los filtros
 *****************************************************
 */
public class ItemFiltro {

    protected int mintId;
    protected String mstrDescripcion;

    public ItemFiltro(int id,
                      String descripcion) {

        this.mintId = id;
        this.mstrDescripcion = descripcion;
    }

    public int getId()
    {
        return mintId;
    }

    public void setId(int id)
    {
        this.mintId = id;
    }

    public String getDescripcion()
    {
        return mstrDescripcion;
    }

    public void setDescripcion(String descripcion)
    {
        this.mstrDescripcion = descripcion;
    }

    /**
     * Returns the description itself, so any code that shows this object as text gets that string,
     * or null when no description was set.
     */
    @Override
    public String toString() {
        return mstrDescripcion;
    }
}
