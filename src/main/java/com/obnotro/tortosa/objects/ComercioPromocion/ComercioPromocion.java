/*
 * Static helpers that persist merchant promotions. guardarPromociones writes each promotion's
 * image bytes to a .jpg named after its id in the app's promotions folder and stores a database
 * record pointing at that file, first removing any existing record through eliminarPromocion.
 * eliminarPromocion deletes the image file and its record, and returns true when no record exists.
 */
package com.obnotro.tortosa.objects.ComercioPromocion;

import android.content.Context;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.dao.DAO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ComercioPromocion {
	
	public static boolean guardarPromociones(Context context, ArrayList<ItemComercioPromocion> listaComercioPromociones) {
		
		boolean blnGuardar = true;
		
		AppAparcar appAparcar = (AppAparcar) context.getApplicationContext();
		
		try {
			
			// A fresh DAO is opened for every item and closed in finally, so eliminarPromocion,
			// which opens its own connection, runs while this one is still open.
			for(int i = 0; i < listaComercioPromociones.size(); i++){
			
				DAO daoConexion = new DAO(context);
				daoConexion.openDB();
			
				try {
					if(daoConexion.ComercioPromociones().existe(listaComercioPromociones.get(i).getId())) {
						blnGuardar = eliminarPromocion(context, listaComercioPromociones.get(i).getId());
					}
				
					if (blnGuardar) {
						
						String nombreFichero = listaComercioPromociones.get(i).getId() + ".jpg";
						
						appAparcar.createFolder(appAparcar.getComercioPromocionesFolder());
						
						// The folder string is joined directly to the file name, so it must
						// already end with a path separator.
						File outputFile = new File(appAparcar.getComercioPromocionesFolder() + nombreFichero);
						outputFile.createNewFile();
						
						FileOutputStream outputStream = new FileOutputStream(outputFile);
						outputStream.write(listaComercioPromociones.get(i).getImagen());
						
						outputStream.close();
						
						// The stored copy carries a null image plus the file name, so the record
						// refers to the .jpg just written instead of holding the bytes.
						daoConexion.ComercioPromociones().setComercioPromocion(new ItemComercioPromocion(listaComercioPromociones.get(i).getId(), null, nombreFichero, listaComercioPromociones.get(i).getFechaInicial(), listaComercioPromociones.get(i).getFechaFinal(), listaComercioPromociones.get(i).getCiudad(), listaComercioPromociones.get(i).getParkings()));
						
					}
					
				} catch (Exception eException) {
					eException.printStackTrace();
				} finally {
					daoConexion.closeDB();
				}
			
			} 
			
		} catch (Exception e) {
			e.printStackTrace();

			blnGuardar = false;
		}
		
		return blnGuardar;
	}
	
	public static boolean eliminarPromocion(Context context, int intIdComercioPromocion) {
		
		boolean blnEliminado = true;
		AppAparcar appAparcar = (AppAparcar) context.getApplicationContext();
		
		DAO daoConexion = new DAO(context);
		
		try {
			daoConexion.openDB();
			
			ItemComercioPromocion itemComercioPromocion = daoConexion.ComercioPromociones().getComercioPromocion(intIdComercioPromocion);
			if(itemComercioPromocion != null){
				File file = new File(appAparcar.getComercioPromocionesFolder() + itemComercioPromocion.getNombreFichero());
				file.delete();
				
				daoConexion.ComercioPromociones().deleteComercioPromocion(itemComercioPromocion.getId());
			}
		
		} catch (Exception eException) {
			eException.printStackTrace();
			
			blnEliminado = false;
		} finally {
			daoConexion.closeDB();
		} 
		
		return blnEliminado;
	}
	
}
