package com.obnotro.tortosa.objects.NavigationDrawer;

/**
 *****************************************************
 * Detalle: Clase que almacena los datos de una opción del menú lateral
 *****************************************************
 */
public class ItemObj {

    /**
     * The icon is a drawable resource id; -1 when the icon array has no entry at that position.
     */
    protected String mstrTitulo;
    protected int mintIcono;

    /**
     * Both values are set only here. The class has no setters, so an option is changed by building
     * a new one.
     */
    public ItemObj(String titulo,
                   int icono) {

        this.mstrTitulo = titulo;
        this.mintIcono = icono;
    }

    public String getTitulo()
    {
        return mstrTitulo;
    }

    public int getIcono()
    {
        return mintIcono;
    }
}
