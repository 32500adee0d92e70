/*
 * Pairs an id with an int task code and a string of data, all mutable through getters and setters.
 */
package com.obnotro.tortosa.objects.Tarea;

public class ItemTarea
{
    /**
     * Two task codes are defined as constants, but neither the constructor nor setTarea checks
     * mintTarea against them, so any int is accepted.
     */
    public static final int TAREA_GET_PROMOCION = 1;
    public static final int TAREA_GET_PARAMETROS = 2;

    protected int mintId;
    protected int mintTarea;
    protected String mstrDatos;

    public ItemTarea(int mintId, int mintTarea, String mstrDatos)
    {
        this.mintId = mintId;
        this.mintTarea = mintTarea;
        this.mstrDatos = mstrDatos;
    }

    public int getId()
    {
        return mintId;
    }

    public void setId(int mintId)
    {
        this.mintId = mintId;
    }

    public int getTarea()
    {
        return mintTarea;
    }

    public void setTarea(int mintTarea)
    {
        this.mintTarea = mintTarea;
    }

    public String getDatos()
    {
        return mstrDatos;
    }

    public void setDatos(String mstrDatos)
    {
        this.mstrDatos = mstrDatos;
    }
}
