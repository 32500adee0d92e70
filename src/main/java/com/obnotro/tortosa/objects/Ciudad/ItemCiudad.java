/*
 * Mutable city pair of numeric code and description; toString returns the description, so widgets
 * that display items through toString show the city name.
 */
package com.obnotro.tortosa.objects.Ciudad;

public class ItemCiudad {

	protected int mintCodigo;
	protected String mstrDescripcion;

	public ItemCiudad(int intCodigo, String strDescripcion) {
		mintCodigo = intCodigo;
		mstrDescripcion = strDescripcion;
	}

	public int getCodigo() {
		return mintCodigo;
	}

	public void setCodigo(int codigo) {
		mintCodigo = codigo;
	}

	public String getDescripcion() {
		return mstrDescripcion;
	}

	public void setDescripcion(String descripcion) {
		mstrDescripcion = descripcion;
	}

	@Override
	public String toString() {
		return mstrDescripcion;
	}

}
