/*
 * Holds one record of five values, an int id and four strings, all set by the constructor and each
 * readable and replaceable through its own getter and setter. Nothing is validated, so null
 * strings are stored and returned as given.
 */
package com.obnotro.tortosa.objects.Soporte;

public class ItemSoporte
{
    protected int mintId;
    protected String mstrDescripcion;
    protected String mstrTelefono;
    protected String mstrEmail;
    protected String mstrHorario;

    public ItemSoporte(int mintId, String mstrDescripcion, String mstrTelefono, String mstrEmail, String mstrHorario)
    {
        this.mintId = mintId;
        this.mstrDescripcion = mstrDescripcion;
        this.mstrTelefono = mstrTelefono;
        this.mstrEmail = mstrEmail;
        this.mstrHorario = mstrHorario;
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

    public String getTelefono()
    {
        return mstrTelefono;
    }

    public void setTelefono(String mstrTelefono)
    {
        this.mstrTelefono = mstrTelefono;
    }

    /**
     * The getter is spelled getEMail while its setter is setEmail, so code that pairs them must
     * use both names.
     */
    public String getEMail()
    {
        return mstrEmail;
    }

    public void setEmail(String mstrEmail)
    {
        this.mstrEmail = mstrEmail;
    }

    public String getHorario()
    {
        return mstrHorario;
    }

    public void setHorario(String mstrHorario)
    {
        this.mstrHorario = mstrHorario;
    }
}
