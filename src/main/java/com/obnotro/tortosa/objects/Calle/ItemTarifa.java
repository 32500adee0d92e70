/*
 * Mutable holder for a tariff row tied to a matrícula, a zone name and a city name, with a tariff
 * label, an integer maximum time and a price kept as BigDecimal. Fields are set in the constructor
 * and replaced through setters without validation.
 */
package com.obnotro.tortosa.objects.Calle;

import java.math.BigDecimal;

public class ItemTarifa {

	protected String mstrMatricula;
	protected String mstrZona;
	protected String mstrCiudadNombre;
	protected String mstrTarifa;
	protected int mintTiempoMaximo;
	/**
	 * BigDecimal keeps decimal prices exact; it may be null, since neither the constructor nor the
	 * setter checks it.
	 */
	protected BigDecimal mdecPrecioHora;

	public ItemTarifa(String strMatricula, String strZona, String strCiudad,
			String strTarifa, int intTiempoMaximo, BigDecimal decPrecioHora) {
		mstrMatricula = strMatricula;
		mstrZona = strZona;
		mstrCiudadNombre = strCiudad;
		mstrTarifa = strTarifa;
		mintTiempoMaximo = intTiempoMaximo;
		mdecPrecioHora = decPrecioHora;
	}

	public String getMatricula() {
		return mstrMatricula;
	}

	public void setMatricula(String strMatricula) {
		mstrMatricula = strMatricula;
	}
	
	public String getZona() {
		return mstrZona;
	}

	public void setZona(String strZona) {
		mstrZona = strZona;
	}

	public String getTarifa() {
		return mstrTarifa;
	}

	public void setTarifa(String strTarifa) {
		mstrTarifa = strTarifa;
	}
	
	public String getCiudadNombre() {
		return mstrCiudadNombre;
	}

	public void setCiudadNombre(String ciudad) {
		mstrCiudadNombre = ciudad;
	}

	public int getTiempoMaximo() {
		return mintTiempoMaximo;
	}

	public void setTiempoMaximo(int intTiempoMaximo) {
		mintTiempoMaximo = intTiempoMaximo;
	}

	public BigDecimal getPrecioHora() {
		return mdecPrecioHora;
	}

	public void setPrecioHora(BigDecimal decPrecioHora) {
		mdecPrecioHora = decPrecioHora;
	}

}
