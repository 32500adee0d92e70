/*
 * Mutable holder for one sanction record. It keeps a code, a matricula, marca and color strings, a
 * street with its number, a city as both an int code and a name, two descriptions, a timestamp,
 * the int mintVigilante, a limit-hour string, cancellation data and an amount. A full constructor
 * fills every field and a short one fills only the code and amount. All other members are plain
 * get and set pairs with no checks, so consistency between fields is left to callers.
 */
package com.obnotro.tortosa.objects.Sancion;

import java.math.BigDecimal;
import java.util.Date;

public class ItemSancion {
    protected String mstrCodigo;
    protected String mstrMatricula;
    protected String mstrCalle;
    protected int mintNumCalle;
    /**
     * The city is held twice, as an int code and as a name, and the two setters update them
     * independently.
     */
    protected int mintCodiCiudad;
    protected String mstrCiudad;
    protected String mstrDescripcion;
    protected String mstrDescripcionError;
    protected Date mdtmFechaHora;
    protected int mintVigilante;
    /**
     * The limit hour is held as free text rather than as a Date, so no format is enforced here.
     */
    protected String mstrHoraLimite;
    protected String mstrMarca;
    protected String mstrColor;
    protected Date mdtmFechaHoraAnulacion;
    protected boolean mblnAnulada;
    protected boolean mblnAnulable;
    protected BigDecimal mdecImporte;

    /**
     * Stores all seventeen arguments exactly as given. Nothing checks that anulada, anulable and
     * the cancellation timestamp agree with each other.
     */
    public ItemSancion(String pstrCodigo, String pstrMatricula, String pstrCalle, int pintNumCalle, int pintCodiCiudad, String pstrCiudad, String pstrDescripcion, String pstrDescripcionError, Date pdtmFechaHora, int pintVigilante, String pstrHoraLimite, String pstrMarca, String pstrColor, Date pdtmFechaHoraAnulacion, boolean pblnAnulada, boolean pblnAnulable, BigDecimal pdecImporte) {
        mstrCodigo = pstrCodigo;
        mstrMatricula = pstrMatricula;
        mstrCalle = pstrCalle;
        mintNumCalle = pintNumCalle;
        mintCodiCiudad = pintCodiCiudad;
        mstrCiudad = pstrCiudad;
        mstrDescripcion = pstrDescripcion;
        mstrDescripcionError = pstrDescripcionError;
        mdtmFechaHora = pdtmFechaHora;
        mintVigilante = pintVigilante;
        mstrHoraLimite = pstrHoraLimite;
        mstrMarca = pstrMarca;
        mstrColor = pstrColor;
        mdtmFechaHoraAnulacion = pdtmFechaHoraAnulacion;
        mblnAnulada = pblnAnulada;
        mblnAnulable = pblnAnulable;
        mdecImporte = pdecImporte;
    }

    /**
     * Sets only the code and amount, and every other field keeps its Java default. Until set, the
     * string and date getters return null, the int getters 0 and both boolean flags false.
     */
    public ItemSancion(String pstrCodigo, BigDecimal pdecImporte)
    {
        mstrCodigo = pstrCodigo;
        mdecImporte = pdecImporte;
    }

    public String getCodigo() {
        return mstrCodigo;
    }
    public void setCodigo(String value) {
        mstrCodigo = value;
    }

    public String getMatricula() {
        return mstrMatricula;
    }
    public void setMatricula(String value) {
        mstrMatricula = value;
    }

    public String getCalle() {
        return mstrCalle;
    }
    public void setCalle(String value) {
        mstrCalle = value;
    }

    public int getNumCalle() {
        return mintNumCalle;
    }
    public void setNumCalle(int value) {
        mintNumCalle = value;
    }

    public String getCiudad() {
        return mstrCiudad;
    }
    public void setCiudad(String value) {
        mstrCiudad = value;
    }

    public int getCodiCiudad() {
        return mintCodiCiudad;
    }
    public void setCodiCiudad(int value) {
        mintCodiCiudad = value;
    }

    public String getDescripcion() {
        return mstrDescripcion;
    }
    public void setDescripcion(String value) {
        mstrDescripcion = value;
    }

    public String getDescripcionError() {
        return mstrDescripcionError;
    }
    public void setDescripcionError(String value) {
        mstrDescripcionError = value;
    }

    public Date getFechaHora() {
        // Returns the stored Date reference itself, so mutating it alters this record; the same
        // applies to getFechaHoraAnulacion.
        return mdtmFechaHora;
    }
    public void setFechaHora(Date value) {
        mdtmFechaHora = value;
    }

    public int getVigilante() {
        return mintVigilante;
    }
    public void setVigilante(int value) {
        mintVigilante = value;
    }

    public String getHoraLimite() {
        return mstrHoraLimite;
    }
    public void setHoraLimite(String value) {
        mstrHoraLimite = value;
    }

    public String getMarca() {
        return mstrMarca;
    }
    public void setMarca(String value) {
        mstrMarca = value;
    }

    public String getColor() {
        return mstrColor;
    }
    public void setColor(String value) {
        mstrColor = value;
    }

    public Date getFechaHoraAnulacion() {
        return mdtmFechaHoraAnulacion;
    }
    public void setFechaHoraAnulacion(Date value) {
        mdtmFechaHoraAnulacion = value;
    }

    public boolean getAnulada() {
        return mblnAnulada;
    }
    public void setAnulada(boolean value) {
        mblnAnulada = value;
    }

    public boolean getAnulable() {
        // getAnulable does not consult mblnAnulada, so an item can report both flags true, both
        // false or either mix.
        return mblnAnulable;
    }
    public void setAnulable(boolean value) {
        mblnAnulable = value;
    }

    public BigDecimal getImporte() {
        return mdecImporte;
    }
    /**
     * Replaces the amount reference as is, null included.
     */
    public void setImporte(BigDecimal value) {
        mdecImporte = value;
    }
}
