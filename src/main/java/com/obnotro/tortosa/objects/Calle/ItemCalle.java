/*
 * Plain mutable record for one street or area entry: an id, two descriptions, an area flag, a
 * coordinate pair, and the id and name of its city and of its zone. The constructor fills every
 * field, and each getter/setter pair reads or replaces one field without checks, so nulls and any
 * numeric values pass straight through.
 */
package com.obnotro.tortosa.objects.Calle;

public class ItemCalle {

	protected int mintId;
	protected String mstrDescripcion;
	protected String mstrDescripcionApp;
	protected boolean misArea;
	protected double mdblLatitud;
	protected double mdblLongitud;
	protected int mintCiudadId;
	protected String mstrCiudadNombre;
	
	protected int mintZonaId;
	protected String mstrZonaDescripcion;

	/**
	 * Arguments map one to one onto fields in declaration order; latitude comes before longitude,
	 * so swapping them at a call site stores the wrong position without any error.
	 */
	public ItemCalle(int intId, String strDescripcion, String strDescripcionApp, boolean isArea, double dblLatitud, double dblLongitud, int intCiudadId,
			String strCiudadNombre, int intZonaId, String strZonaDescripcion) {
		mintId = intId;
		mstrDescripcion = strDescripcion;
		mstrDescripcionApp = strDescripcionApp;
		misArea = isArea;
		mdblLatitud = dblLatitud;
		mdblLongitud = dblLongitud;
		mintCiudadId = intCiudadId;
		mstrCiudadNombre = strCiudadNombre;
		
		mintZonaId = intZonaId;
		mstrZonaDescripcion = strZonaDescripcion;
	}

	public int getId() {
		return mintId;
	}

	public void setId(int id) {
		mintId = id;
	}

	public boolean isArea() {
		return misArea;
	}

	public void setArea(boolean flag) {
		misArea = flag;
	}

	public String getDescripcion() {
		return mstrDescripcion;
	}

	public String getDescripcionApp() {
		return mstrDescripcionApp;
	}

	public void setDescripcion(String descripcion) {
		mstrDescripcion = descripcion;
	}

	public void setDescripcionApp(String descripcionApp) {
		mstrDescripcionApp = descripcionApp;
	}

	public String getCiudadNombre() {
		return mstrCiudadNombre;
	}

	public void setCiudadNombre(String ciudad) {
		mstrCiudadNombre = ciudad;
	}

	public int getCiudadId() {
		return mintCiudadId;
	}

	public void setCiudadId(int ciudadId) {
		mintCiudadId = ciudadId;
	}

	public double getLatitud() {
		return mdblLatitud;
	}

	public void setLatitud(double latitud) {
		mdblLatitud = latitud;
	}

	public double getLongitud() {
		return mdblLongitud;
	}

	public void setLongitud(double longitud) {
		mdblLongitud = longitud;
	}
	
	public int getZonaId() {
		return mintZonaId;
	}

	public void setZonaId(int intZonaId) {
		mintZonaId = intZonaId;
	}
	
	public String getZonaDescripcion() {
		return mstrZonaDescripcion;
	}

	public void setZonaDescripcion(String strZonaDescripcion) {
		mstrZonaDescripcion = strZonaDescripcion;
	}

	/**
	 * Returns the app description rather than mstrDescripcion, so widgets that render items
	 * through toString, such as an ArrayAdapter, show that text; a null app description makes this
	 * return null.
	 */
	@Override
	public String toString() {
		return mstrDescripcionApp;
	}

}
