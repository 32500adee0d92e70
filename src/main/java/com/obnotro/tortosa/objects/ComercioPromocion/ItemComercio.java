/*
 * Mutable record of a merchant with an id, a name and a coordinate pair. The accessors keep the
 * field prefixes in their names, so JavaBeans-style introspection sees properties such as mintId
 * and mstrNombre rather than id and nombre.
 */
package com.obnotro.tortosa.objects.ComercioPromocion;

public class ItemComercio {

	protected int mintId;
	protected String mstrNombre;
	protected double mdblLatitud;
	protected double mdblLongitud;
	
	public ItemComercio(int intId, String strNombre, double dblLatitud, double dblLongitud) {
		mintId = intId;
		mstrNombre = strNombre;
		mdblLatitud = dblLatitud;
		mdblLongitud = dblLongitud;
	}

	public int getMintId() {
		return mintId;
	}

	public void setMintId(int mintId) {
		this.mintId = mintId;
	}

	public String getMstrNombre() {
		return mstrNombre;
	}

	public void setMstrNombre(String mstrNombre) {
		this.mstrNombre = mstrNombre;
	}

	public double getMdblLatitud() {
		return mdblLatitud;
	}

	public void setMdblLatitud(double mdblLatitud) {
		this.mdblLatitud = mdblLatitud;
	}

	public double getMdblLongitud() {
		return mdblLongitud;
	}

	public void setMdblLongitud(double mdblLongitud) {
		this.mdblLongitud = mdblLongitud;
	}
	
}
