/*
 * Mutable link row joining one promotion to one parking, with its own id and a city id.
 * ItemComercioPromocion.existeParking matches on the parking id alone, so the link id and the city
 * play no part in that lookup.
 */
package com.obnotro.tortosa.objects.ComercioPromocion;

public class ItemComercioPromocionParking {
	protected int mintId;
	protected int mintIdComercioPromocion;
	protected int mintIdParking;
	protected int mintCiudad;
	
	public ItemComercioPromocionParking(int intId, int intIdComercioPromocion, int intIdParking, int intCiudad) {
		mintId = intId;
		mintIdComercioPromocion = intIdComercioPromocion;
		mintIdParking = intIdParking;
		mintCiudad = intCiudad;
	}

	public int getId() {
		return mintId;
	}

	public void setId(int id) {
		mintId = id;
	}

	public int getIdComercioPromocion() {
		return mintIdComercioPromocion;
	}

	public void setIdComercioPromocion(int intIdComercioPromocion) {
		mintIdComercioPromocion = intIdComercioPromocion;
	}

	public int getIdParking() {
		return mintIdParking;
	}

	public void setIdParking(int intIdParking) {
		mintIdParking = intIdParking;
	}

	public int getCiudad() {
		return mintCiudad;
	}

	public void setCiudad(int intCiudad) {
		mintCiudad = intCiudad;
	}
}
