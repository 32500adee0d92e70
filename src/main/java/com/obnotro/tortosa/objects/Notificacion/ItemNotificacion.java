/*
 * Holds one notification as an id, a title, a description and an archived flag, all set by the
 * constructor and changeable through matching getters and setters.
 */
package com.obnotro.tortosa.objects.Notificacion;

/**
 *****************************************************
 * Detalle: Clase que almacena los datos de las notificaciones
 *****************************************************
 */
public class ItemNotificacion {

    protected int mintId;
    protected String mstrTitulo;
    protected String mstrDescripcion;
    protected boolean mblnArchivada;

    /**
     * Takes the title before the description; both are Strings, so swapping them at a call site
     * still compiles.
     */
    public ItemNotificacion(int id,
                             String titulo, String descripcion,
                             boolean archivada) {

        this.mintId = id;
        this.mstrTitulo = titulo;
        this.mstrDescripcion = descripcion;
        this.mblnArchivada = archivada;
    }

    public int getId()
    {
        return mintId;
    }

    public void setId(int id)
    {
        this.mintId = id;
    }

    public String getTitulo()
    {
        return mstrTitulo;
    }

    public void setTitulo(String titulo)
    {
        this.mstrTitulo = titulo;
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
     * Uses a get prefix rather than is for the boolean, so callers look it up as getArchivada.
     */
    public boolean getArchivada()
    {
        return mblnArchivada;
    }

    public void setArchivada(boolean archivada)
    {
        this.mblnArchivada = archivada;
    }

}
