/*
 * Holds an int id and a mstrDescripcion string, with a getter and setter for each.
 */
package com.obnotro.tortosa.objects.TipoDocumento;

public class ItemTipoDocumento
{
    protected int mintId;
    protected String mstrDescripcion;

    public ItemTipoDocumento(int mintId, String mstrDescripcion)
    {
        this.mintId = mintId;
        this.mstrDescripcion = mstrDescripcion;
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

    /**
     * Returns only mstrDescripcion, so anything that relies on string conversion shows that text,
     * or null if it is null, and never the id.
     */
    @Override
    public String toString()
    {
        return this.mstrDescripcion;
    }
}
