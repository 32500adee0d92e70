/*
 * Holds one record of an int id, three strings (mstrTitulo, mstrDescripcion, mstrBoton) and an int
 * mintImagen. Each value has its own getter and setter, and none is validated.
 */
package com.obnotro.tortosa.objects.Tutorial;

public class ItemTutorial
{
    protected int mintId;
    protected String mstrTitulo;
    protected String mstrDescripcion;
    protected String mstrBoton;
    /**
     * Kept as a plain int, which this class neither checks nor interprets.
     */
    protected int mintImagen;

    /**
     * Parameter order is id, titulo, descripcion, boton, imagen. Because titulo and descripcion
     * are both strings, passing them in swapped order still compiles.
     */
    public ItemTutorial(int mintId, String mstrTitulo, String mstrDescripcion, String mstrBoton, int mintImagen)
    {
        this.mintId = mintId;
        this.mstrTitulo = mstrTitulo;
        this.mstrDescripcion = mstrDescripcion;
        this.mstrBoton = mstrBoton;
        this.mintImagen = mintImagen;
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

    public String getTitulo()
    {
        return mstrTitulo;
    }

    public void setTitulo(String mstrTitulo)
    {
        this.mstrTitulo = mstrTitulo;
    }

    public String getBoton()
    {
        return mstrBoton;
    }

    public void setBoton(String mstrBoton)
    {
        this.mstrBoton = mstrBoton;
    }

    public int getImagen()
    {
        return mintImagen;
    }

    public void setImagen(int mintImagen)
    {
        this.mintImagen = mintImagen;
    }
}
