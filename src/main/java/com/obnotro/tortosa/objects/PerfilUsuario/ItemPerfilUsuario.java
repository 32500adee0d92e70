/*
 * Holds a user profile: names, document type and number, contact details, notification and ticket
 * flags, validation state, language, the MinutosAvisoZonaAzul value and a count of pending
 * notifications. It is built empty and filled through setters. PerfilUsuario.guardarPerfilUsuario
 * then reads every field back through the getters.
 */
package com.obnotro.tortosa.objects.PerfilUsuario;

/**
 *****************************************************
 * Detalle: Clase que almacena los datos del perfil de
 *          usuario
 *****************************************************
 */
public class ItemPerfilUsuario {

    protected String mstrNombre;
    protected String mstrApellido1;
    protected String mstrApellido2;
    /**
     * Document type is an int code; the values it may take are not defined in this class.
     */
    protected int mintTipoDocumento;
    protected String mstrNif;
    protected String mstrEmail;
    protected String mstrTelefono;
    /**
     * Booleans follow a getX naming rather than isX, as in getNotificaciones and getValidado.
     */
    protected boolean mblnNotificaciones;
    protected boolean mblnValidado;
    protected int mintMinutosAvisoZonaAzul;
    /**
     * A count kept alongside the profile; guardarPerfilUsuario copies it with
     * setNotificacionesPendientes, the one app setter without the Perfil prefix.
     */
    protected int mintNotificacionesPendientes;
    protected boolean mblnRecibirTicket;
    protected String mstrIdioma;

    /**
     * Leaves every String null, every int 0 and every boolean false until its setter runs, so a
     * field that is never set is passed on with those defaults.
     */
    public ItemPerfilUsuario() {}

    public String getNombre()
    {
        return mstrNombre;
    }

    public void setNombre(String nombre)
    {
        this.mstrNombre = nombre;
    }

    public String getApellido1()
    {
        return mstrApellido1;
    }

    public void setApellido1(String apellido1)
    {
        this.mstrApellido1 = apellido1;
    }

    public int getTipoDocumento()
    {
        return mintTipoDocumento;
    }

    public void setTipoDocumento(int tipoDocumento)
    {
        this.mintTipoDocumento = tipoDocumento;
    }

    public String getApellido2()
    {
        return mstrApellido2;
    }

    public void setApellido2(String apellido2)
    {
        this.mstrApellido2 = apellido2;
    }

    public String getNif()
    {
        return mstrNif;
    }

    public void setNif(String nif)
    {
        this.mstrNif = nif;
    }

    public String getEmail()
    {
        return mstrEmail;
    }

    public void setEmail(String email)
    {
        this.mstrEmail = email;
    }

    public String getTelefono()
    {
        return mstrTelefono;
    }

    public void setTelefono(String telefono)
    {
        this.mstrTelefono = telefono;
    }

    public boolean getNotificaciones()
    {
        return mblnNotificaciones;
    }

    public void setNotificaciones(boolean notificaciones)
    {
        this.mblnNotificaciones = notificaciones;
    }

    public boolean getValidado()
    {
        return mblnValidado;
    }

    public void setValidado(boolean validado)
    {
        this.mblnValidado = validado;
    }

    public boolean getRecibirTicket()
    {
        return mblnRecibirTicket;
    }

    public void setRecibirTicket(boolean recibirTicket)
    {
        this.mblnRecibirTicket = recibirTicket;
    }

    public String getIdioma()
    {
        return mstrIdioma;
    }

    public void setIdioma(String idioma)
    {
        this.mstrIdioma = idioma;
    }

    public int getMinutosAvisoZonaAzul()
    {
        return mintMinutosAvisoZonaAzul;
    }

    public void setMinutosAvisoZonaAzul(int minutosAvisoZonaAzul)
    {
        this.mintMinutosAvisoZonaAzul = minutosAvisoZonaAzul;
    }

    public int getNotificacionesPendientes()
    {
        return mintNotificacionesPendientes;
    }

    public void setNotificacionesPendientes(int notificacionesPendientes)
    {
        this.mintNotificacionesPendientes = notificacionesPendientes;
    }

}
