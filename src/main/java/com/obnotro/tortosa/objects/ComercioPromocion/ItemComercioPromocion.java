/*
 * Mutable promotion record holding either raw image bytes or the name of a saved image file, a
 * start and an end date, a city id and the list of parking links it applies to. existeParking
 * answers whether a given parking id is among those links.
 */
package com.obnotro.tortosa.objects.ComercioPromocion;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class ItemComercioPromocion {
	
	protected int mintId;
	protected byte[] marrImagen;
	protected String mstrNombreFichero;
	protected Date mdatFechaInicial;
	protected Date mdatFechaFinal;
	protected ArrayList<ItemComercioPromocionParking> mlistComercioPromocionParkings;
	protected int mintCiudad;
	
	/**
	 * The constructor logs the size of the parkings list, so passing null throws
	 * NullPointerException; callers must supply at least an empty list.
	 */
	public ItemComercioPromocion(int intId, byte[] arrImagen, String strNombreFichero, Date datFechaInicial, Date datFechaFinal, int intCiudad, ArrayList<ItemComercioPromocionParking> listComercioPromocionParkings) {
		mintId = intId;
		marrImagen = arrImagen;
		mstrNombreFichero = strNombreFichero;
		mdatFechaInicial = datFechaInicial;
		mdatFechaFinal = datFechaFinal;
		mlistComercioPromocionParkings = listComercioPromocionParkings;
		mintCiudad = intCiudad;
		Log.d("ItemComercioPromocion", "size: " + listComercioPromocionParkings.size());
	}

	public int getId() {
		return mintId;
	}

	public void setId(int id) {
		mintId = id;
	}

	public byte[] getImagen() {
		return marrImagen;
	}

	public void setImagen(byte[] imagen) {
		marrImagen = imagen;
	}
	
	public String getNombreFichero() {
		return mstrNombreFichero;
	}

	public void setNombreFichero(String strNombreFichero) {
		mstrNombreFichero = strNombreFichero;
	}

	public Date getFechaInicial() {
		return mdatFechaInicial;
	}

	public void setFechaInicial(Date fechaInicial) {
		mdatFechaInicial = fechaInicial;
	}

	public Date getFechaFinal() {
		return mdatFechaFinal;
	}

	public void setFechaFinal(Date fechaFinal) {
		mdatFechaFinal = fechaFinal;
	}

	public int getCiudad() {
		return mintCiudad;
	}

	public void setCiudad(int intCiudad) {
		mintCiudad = intCiudad;
	}
	
	public ArrayList<ItemComercioPromocionParking> getParkings() {
		return mlistComercioPromocionParkings;
	}

	/**
	 * As in the constructor, a null list throws here before the field is replaced.
	 */
	public void setParkings(ArrayList<ItemComercioPromocionParking> listComercioPromocionParkings) {
		Log.d("setParkings", "size: " + listComercioPromocionParkings.size());
		mlistComercioPromocionParkings = listComercioPromocionParkings;
	}
	
	/**
	 * Linear scan that stops at the first link whose parking id matches, logging each id it
	 * checks; an empty list returns false. With links for parking ids 3 and 7, asking for 7 logs 3
	 * then 7 and returns true.
	 */
	public boolean existeParking(int intIdParking) {
		Log.d("existeParking", "inicio");
		boolean isExiste = false;
		
		for(ItemComercioPromocionParking itemComercioPromocionParking : mlistComercioPromocionParkings) {
			Log.d("existeParking", "IdParking: " + itemComercioPromocionParking.getIdParking());
			
			if(itemComercioPromocionParking.getIdParking() == intIdParking) {
				isExiste = true;
				break;
			}
		}
		
		return isExiste;
	}
	
}
