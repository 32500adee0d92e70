/*
 * Stores parking-session rows in a local SQLite table: vehicle id and plate, entry and limit
 * times, street, city, coordinates, an electric flag and a station id. getEstacionamiento reads
 * back the first row as an ItemZonaAzulEstacionamiento. Dates are written with the application's
 * dateToString and read with its stringToDate, so stored values survive only while those two
 * methods agree on a format. The constructor needs a context whose application is AppAparcar, and
 * setSQLiteDatabase must be called before any query.
 */
package com.obnotro.tortosa.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

public class DAOZonaAzulEstacionamiento {

	private AppAparcar   mAppAparcar;
	private SQLiteDatabase moSQLiteDatabase;
	
	public final String TABLE                  = "zona_azul_estacionamiento";
	public final String FIELD_ID               = "id";
	public final String FIELD_VEHICULO_ID      = "id_vehiculo";
	public final String FIELD_MATRICULA        = "matricula";
	public final String FIELD_FECHA_HORA_ENTRADA = "fecha_hora_entrada";
	public final String FIELD_FECHA_HORA_LIMITE  = "fecha_hora_limite";
	public final String FIELD_CALLE_ID         = "id_calle";
	public final String FIELD_CALLE_DESCRIPCION = "calle_descripcion";
	public final String FIELD_CIUDAD_ID        = "id_ciudad";
	public final String FIELD_CIUDAD_NOMBRE    = "ciudad_nombre";
	public final String FIELD_LATITUD          = "latitud";
	public final String FIELD_LONGITUD         = "longitud";
	public final String FIELD_ELECTRICO        = "electrico";
	public final String FIELD_ESTACION_ID      = "id_estacion";

	public DAOZonaAzulEstacionamiento(Context context) {
		// Throws a ClassCastException if the application object is not AppAparcar.
		mAppAparcar   = (AppAparcar) context.getApplicationContext();
	}

	public void setSQLiteDatabase(SQLiteDatabase poSQLiteDatabase) {
		moSQLiteDatabase = poSQLiteDatabase;		
	}

	public void deleteAll() {
		moSQLiteDatabase.execSQL("DELETE FROM zona_azul_estacionamiento");
	}

	public void setEstacionamiento(ItemZonaAzulEstacionamiento estacionamiento) {
		ContentValues oContentValues = new ContentValues();
		// An id of 0 leaves the id column out, so the table's default for it applies.
		if (estacionamiento.getId() != 0)
		  oContentValues.put(FIELD_ID, estacionamiento.getId());
		oContentValues.put(FIELD_VEHICULO_ID       , estacionamiento.getVehiculoId());
		oContentValues.put(FIELD_MATRICULA         , estacionamiento.getMatricula());
		// Both times are stored as text from dateToString, and getEstacionamiento turns them back
		// with stringToDate.
		oContentValues.put(FIELD_FECHA_HORA_ENTRADA, mAppAparcar.dateToString(estacionamiento.getFechaHoraEntrada()));
		oContentValues.put(FIELD_FECHA_HORA_LIMITE , mAppAparcar.dateToString(estacionamiento.getFechaHoraLimite()));
		oContentValues.put(FIELD_CALLE_ID          , estacionamiento.getCalleId());
		oContentValues.put(FIELD_CALLE_DESCRIPCION, estacionamiento.getCalleDescripcion());
		oContentValues.put(FIELD_CIUDAD_ID         , estacionamiento.getCiudadId());
		oContentValues.put(FIELD_CIUDAD_NOMBRE     , estacionamiento.getCiudadNombre());
		oContentValues.put(FIELD_LATITUD           , estacionamiento.getLatitud());
		oContentValues.put(FIELD_LONGITUD          , estacionamiento.getLongitud());
		// The electric flag is stored as 1 or 0 and read back as true for any nonzero value.
		oContentValues.put(FIELD_ELECTRICO         , estacionamiento.isMblnElectrico());
		oContentValues.put(FIELD_ESTACION_ID       , estacionamiento.getMintEstacionId());
		moSQLiteDatabase.insert(TABLE, null, oContentValues);
	}

	public ItemZonaAzulEstacionamiento getEstacionamiento() {

		// Sorting by id with limit "1" means that when several rows exist, only the one with the
		// lowest id is returned.
		Cursor oCursor = moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_VEHICULO_ID, FIELD_MATRICULA, FIELD_FECHA_HORA_ENTRADA,
				              FIELD_FECHA_HORA_LIMITE, FIELD_CALLE_ID, FIELD_CALLE_DESCRIPCION,
				              FIELD_CIUDAD_ID, FIELD_CIUDAD_NOMBRE, FIELD_LATITUD, FIELD_LONGITUD, FIELD_ELECTRICO, FIELD_ESTACION_ID}, 
				              null, null, null, null, FIELD_ID, "1");

		ItemZonaAzulEstacionamiento oItemZonaAzulEstacionamiento = null;
		// An empty table returns null.
		if (oCursor.moveToNext()) {
			// getColumnIndex finds each column by name, so the projection order does not matter.
			// The order of the arguments here must still follow the constructor's parameter order.
			oItemZonaAzulEstacionamiento = new ItemZonaAzulEstacionamiento(oCursor.getInt(oCursor.getColumnIndex(FIELD_ID)),
					oCursor.getInt(oCursor.getColumnIndex(FIELD_VEHICULO_ID)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_MATRICULA)),
					mAppAparcar.stringToDate(oCursor.getString(oCursor.getColumnIndex(FIELD_FECHA_HORA_ENTRADA))),
					mAppAparcar.stringToDate(oCursor.getString(oCursor.getColumnIndex(FIELD_FECHA_HORA_LIMITE))),
					oCursor.getInt(oCursor.getColumnIndex(FIELD_CALLE_ID)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_CALLE_DESCRIPCION)),
					oCursor.getInt(oCursor.getColumnIndex(FIELD_CIUDAD_ID)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_CIUDAD_NOMBRE)),
					oCursor.getDouble(oCursor.getColumnIndex(FIELD_LATITUD)),
					oCursor.getDouble(oCursor.getColumnIndex(FIELD_LONGITUD)),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_ELECTRICO)) != 0),
					oCursor.getInt(oCursor.getColumnIndex(FIELD_ESTACION_ID)));
		}
		// The Cursor is closed before returning, so the caller has only the built object to
		// handle.
		oCursor.close();
		return oItemZonaAzulEstacionamiento;
	}

}
