/*
 * Holds one parking facility: id, description, address, phone, email, coordinates, total and
 * available spaces, a distance and a city id. The constructor sets all eleven fields at once, and
 * each field has a plain getter and setter, with no checks or derived values between them.
 */
package com.obnotro.tortosa.objects.Parking;

/**
 *****************************************************
 * Detalle: Clase que almacena los datos del parking
 *****************************************************
 */
public class ItemParking {

    protected int mintId;
    protected String mstrDescripcion;
    protected String mstrDireccion;
    protected String mstrTelefono;
    protected String mstrEmail;
    /**
     * Latitude and longitude are separate doubles; nothing here checks their ranges.
     */
    protected double mdblLatitud;
    protected double mdblLongitud;
    protected int mintPlazasTotales;
    /**
     * Not checked against the total, so a setter can leave available above total or negative.
     */
    protected int mintPlazasDisponibles;
    /**
     * Stored as given rather than computed from the coordinates, so it changes only through the
     * constructor or setDistancia.
     */
    protected double mdblDistancia;
    /**
     * Holds an integer city id only; no city object is kept here.
     */
    protected int mintIdCiudad;

    /**
     * Several neighbouring parameters share a type: four Strings, latitude and longitude, and the
     * two space counts. Swapping them at a call site compiles without error; the order is latitude
     * before longitude and total before available.
     */
    public ItemParking(int id,
                       String descripcion, String direccion,
                       String telefono, String email,
                       double latitud, double longitud,
                       int plazasTotales, int plazasDisponibles,
                       double distancia,
                       int idCiudad) {

        this.mintId = id;
        this.mstrDescripcion = descripcion;
        this.mstrDireccion = direccion;
        this.mstrTelefono = telefono;
        this.mstrEmail = email;
        this.mdblLatitud = latitud;
        this.mdblLongitud = longitud;
        this.mintPlazasTotales = plazasTotales;
        this.mintPlazasDisponibles = plazasDisponibles;
        this.mdblDistancia = distancia;
        this.mintIdCiudad = idCiudad;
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

    public String getDireccion()
    {
        return mstrDireccion;
    }

    public void setDireccion(String direccion)
    {
        this.mstrDireccion = direccion;
    }

    public String getTelefono()
    {
        return mstrTelefono;
    }

    public void setTelefono(String telefono)
    {
        this.mstrTelefono = telefono;
    }

    public String getEmail()
    {
        return mstrEmail;
    }

    public void setEmail(String email)
    {
        this.mstrEmail = email;
    }

    public double getLatitud()
    {
        return mdblLatitud;
    }

    public void setLatitud(double latitud)
    {
        this.mdblLatitud = latitud;
    }

    public double getLongitud()
    {
        return mdblLongitud;
    }

    public void setLongitud(double longitud)
    {
        this.mdblLongitud = longitud;
    }

    public int getPlazasTotales()
    {
        return mintPlazasTotales;
    }

    public void setPlazasTotales(int plazasTotales)
    {
        this.mintPlazasTotales = plazasTotales;
    }

    public int getPlazasDisponibles()
    {
        return mintPlazasDisponibles;
    }

    public void setPlazasDisponibles(int plazasDisponibles)
    {
        this.mintPlazasDisponibles = plazasDisponibles;
    }

    public double getDistancia()
    {
        return mdblDistancia;
    }

    public void setDistancia(double distancia)
    {
        this.mdblDistancia = distancia;
    }

    public int getIdCiudad()
    {
        return mintIdCiudad;
    }

    public void setIdCiudad(int idCiudad)
    {
        this.mintIdCiudad = idCiudad;
    }
}
