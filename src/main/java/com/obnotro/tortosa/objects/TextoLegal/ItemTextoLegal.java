/*
 * Carries three strings, mstrPoliticaPrivacidad, mstrCookies and mstrCondicionesUso. They can be
 * built empty or all at once, then read or replaced one by one.
 */
package com.obnotro.tortosa.objects.TextoLegal;

public class ItemTextoLegal
{
    protected String mstrPoliticaPrivacidad;
    protected String mstrCookies;
    protected String mstrCondicionesUso;

    /**
     * Starts every field as an empty string, so the getters return "" rather than null until a
     * setter runs.
     */
    public ItemTextoLegal()
    {
        this.mstrPoliticaPrivacidad = "";
        this.mstrCookies = "";
        this.mstrCondicionesUso = "";
    }

    /**
     * Values are kept exactly as passed, including null.
     */
    public ItemTextoLegal(String mstrPoliticaPrivacidad, String mstrCookies, String mstrCondicionesUso)
    {
        this.mstrPoliticaPrivacidad = mstrPoliticaPrivacidad;
        this.mstrCookies = mstrCookies;
        this.mstrCondicionesUso = mstrCondicionesUso;
    }

    public String getPoliticaPrivacidad()
    {
        return mstrPoliticaPrivacidad;
    }

    public void setPoliticaPrivacidad(String mstrPoliticaPrivacidad)
    {
        this.mstrPoliticaPrivacidad = mstrPoliticaPrivacidad;
    }

    public String getCookies()
    {
        return mstrCookies;
    }

    public void setCookies(String mstrCookies)
    {
        this.mstrCookies = mstrCookies;
    }

    public String getCondicionesUso()
    {
        return mstrCondicionesUso;
    }

    public void setCondicionesUso(String mstrCondicionesUso)
    {
        this.mstrCondicionesUso = mstrCondicionesUso;
    }

}
