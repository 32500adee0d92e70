/*
 * Carries one parking record as a plain mutable bean: the vehicle and its plate, entry and limit
 * timestamps, the street and city by id and text, map coordinates, an electric flag and a station
 * id. Either build it empty and fill it through setters, or pass every value to the full
 * constructor; no field is checked or derived here. ServiceEstacionamientoActivo reads the
 * electric flag of the record loaded from the local database to decide whether a parking the
 * server no longer knows should clear local data.
 */
package com.obnotro.tortosa.objects.ZonaAzulEstacionamiento;

import java.util.Date;

public class ItemZonaAzulEstacionamiento {
	
	private int mintId;
	private int mintVehiculoId;
	private String mstrMatricula;
	/**
	 * Entry and limit timestamps are kept as the very Date objects passed in, so mutating one
	 * outside this object changes the record too.
	 */
	private Date mdatFechaHoraEntrada;
	private Date mdatFechaHoraLimite;
	private int mintCalleId;
	private String mstrCalleDescripcion;
	private int mintCiudadId;
	private String mstrCiudadNombre;
	private double mdouLatitud;
	private double mdouLongitud;
	private boolean mblnElectrico;
	private int mintEstacionId;
	
	public ItemZonaAzulEstacionamiento() {
		super();
	}
	
	/**
	 * Assigns all thirteen values in parameter order with no null or range checks, so the Date and
	 * String arguments may be null.
	 */
	public ItemZonaAzulEstacionamiento(int intId, int intVehiculoId,
			String strMatricula, Date datFechaHoraEntrada,
			Date datFechaHoraLimite, int intCalleId, String strCalleDescripcion, int intCiudadId, String strCiudadNombre, 
			double douLatitud, double douLongitud, boolean blnElectrico, int intEstacionId) {
		super();
		this.mintId = intId;
		this.mintVehiculoId = intVehiculoId;
		this.mstrMatricula = strMatricula;
		this.mdatFechaHoraEntrada = datFechaHoraEntrada;
		this.mdatFechaHoraLimite = datFechaHoraLimite;
		this.mintCalleId = intCalleId;
		this.mstrCalleDescripcion = strCalleDescripcion;
		this.mintCiudadId = intCiudadId;
		this.mstrCiudadNombre = strCiudadNombre;
		this.mdouLatitud = douLatitud;
		this.mdouLongitud = douLongitud;
		this.mblnElectrico = blnElectrico;
		this.mintEstacionId = intEstacionId;
	}

	public int getId() {
		return mintId;
	}

	public void setId(int intId) {
		this.mintId = intId;
	}
	
	public int getVehiculoId() {
		return mintVehiculoId;
	}

	public void setVehiculoId(int intVehiculoId) {
		this.mintVehiculoId = intVehiculoId;
	}

	public String getMatricula() {
		return mstrMatricula;
	}

	public void setMatricula(String strMatricula) {
		this.mstrMatricula = strMatricula;
	}

	public Date getFechaHoraEntrada() {
		return mdatFechaHoraEntrada;
	}

	public void setFechaHoraEntrada(Date datFechaHoraEntrada) {
		this.mdatFechaHoraEntrada = datFechaHoraEntrada;
	}

	public Date getFechaHoraLimite() {
		return mdatFechaHoraLimite;
	}

	public void setFechaHoraLimite(Date datFechaHoraLimite) {
		this.mdatFechaHoraLimite = datFechaHoraLimite;
	}
	
	public int getCalleId() {
		return mintCalleId;
	}

	public void setCalleId(int intCalleId) {
		this.mintCalleId = intCalleId;
	}

	public String getCalleDescripcion() {
		return mstrCalleDescripcion;
	}

	public void setCalleDescripcion(String strCalleDescripcion) {
		this.mstrCalleDescripcion = strCalleDescripcion;
	}
	
	public int getCiudadId() {
		return mintCiudadId;
	}

	public void setCiudadId(int intCiudadId) {
		this.mintCiudadId = intCiudadId;
	}

	public String getCiudadNombre() {
		return mstrCiudadNombre;
	}

	public void setCiudadNombre(String strCiudadNombre) {
		this.mstrCiudadNombre = strCiudadNombre;
	}
	
	public double getLatitud() {
		return mdouLatitud;
	}

	public void setLatitud(double douLatitud) {
		this.mdouLatitud = douLatitud;
	}

	public double getLongitud() {
		return mdouLongitud;
	}

	public void setLongitud(double douLongitud) {
		this.mdouLongitud = douLongitud;
	}
	
	/**
	 * Accessors for the electric flag and station id keep the field prefix in their names, so
	 * callers use isMblnElectrico and getMintEstacionId rather than the shorter pattern the other
	 * properties follow.
	 */
	public boolean isMblnElectrico() {
		return mblnElectrico;
	}

	public void setMblnElectrico(boolean mblnElectrico) {
		this.mblnElectrico = mblnElectrico;
	}

	public int getMintEstacionId() {
		return mintEstacionId;
	}

	public void setMintEstacionId(int mintEstacionId) {
		this.mintEstacionId = mintEstacionId;
	}
	
	
	
}
