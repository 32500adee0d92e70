/*
 * Stores vehicle rows in a local SQLite table and returns them as ItemVehiculo objects rather than
 * Cursors, closing each Cursor before returning. setSQLiteDatabase must be called first.
 * setVehiculos inserts a whole list with the ids taken from the items, and setVehiculoIsParking
 * changes the parking flag for one id. Each read rebuilds items the same way, turning the integer
 * flag columns back into booleans by comparing them with 0. Rows are selected by id, by the
 * default, electric or parking flag, or all of them.
 */
package com.obnotro.tortosa.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;

public class DAOVehiculo {

	private SQLiteDatabase moSQLiteDatabase;
	
	public final String TABLE              = "vehiculos";
	public final String FIELD_ID           = "id";
	public final String FIELD_DESCRIPCION  = "descripcion";
	public final String FIELD_MATRICULA    = "matricula";
	public final String FIELD_DEFECTO      = "defecto";
	public final String FIELD_ELECTRICO    = "electrico";
	public final String FIELD_PARKING      = "parking";
	
	public void setSQLiteDatabase(SQLiteDatabase poSQLiteDatabase) {
		moSQLiteDatabase = poSQLiteDatabase;		
	}
	
	public void deleteVehiculos() {
		moSQLiteDatabase.execSQL("DELETE FROM vehiculos");
	}
	
	/**
	 * Adds rows without removing existing ones. Each item's id is written exactly as given, even
	 * 0, unlike the other insert methods, which leave out an id of 0.
	 */
	public void setVehiculos(ArrayList<ItemVehiculo> vehiculos) {
		ContentValues oContentValues = new ContentValues();
		
		for (int i=0;i<vehiculos.size();i++) {
			// One ContentValues object is reused for every item. Clearing it first means each
			// insert carries only the keys put in this pass.
			oContentValues.clear();
			oContentValues.put(FIELD_ID           , vehiculos.get(i).getId());
			oContentValues.put(FIELD_DESCRIPCION  , vehiculos.get(i).getDescripcion());
			oContentValues.put(FIELD_MATRICULA    , vehiculos.get(i).getMatricula());
			oContentValues.put(FIELD_DEFECTO      , vehiculos.get(i).getDefecto());
			oContentValues.put(FIELD_ELECTRICO    , vehiculos.get(i).isMblnElectrico());
			// Boolean flags are stored as 1 or 0, which is why every read compares them with 0.
			oContentValues.put(FIELD_PARKING      , vehiculos.get(i).isParking());
			moSQLiteDatabase.insert(TABLE, null, oContentValues);			
		}

	}

	public void setVehiculoIsParking(int id, boolean parking) {
		ContentValues oContentValues = new ContentValues();
		oContentValues.put(FIELD_PARKING , parking);
		// Only the row with this id changes. An unknown id updates nothing.
		moSQLiteDatabase.update(TABLE, oContentValues, FIELD_ID + " = " + id, null);
	}

	public ItemVehiculo getVehiculo(int id) {

		Cursor oCursor = moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_DESCRIPCION, FIELD_MATRICULA, FIELD_DEFECTO, FIELD_ELECTRICO, FIELD_PARKING},
				FIELD_ID + " = ?", 
				new String[] {String.valueOf(id)}, 
				null, null, FIELD_ID);
		
		ItemVehiculo oItemVehiculo = null;
		// At most the first row is read. No match returns null.
		if (oCursor.moveToNext()) {

			// Any nonzero flag reads as true, so a stored 1 or 5 both give true. A 0 gives false,
			// and so does NULL, because getInt returns 0 for it.
			oItemVehiculo = new ItemVehiculo(oCursor.getInt(oCursor.getColumnIndex(FIELD_ID)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_DESCRIPCION)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_MATRICULA)),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_DEFECTO))   != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_ELECTRICO)) != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_PARKING))   != 0  )
					);						
		}
		// The Cursor is closed before returning, so callers get a plain object and have no Cursor
		// to release.
		oCursor.close();
		return oItemVehiculo;		
	}

	public ArrayList<ItemVehiculo> getVehiculos() {

		Cursor oCursor = moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_DESCRIPCION, FIELD_MATRICULA, FIELD_DEFECTO, FIELD_ELECTRICO, FIELD_PARKING},
				null, null, null, null, FIELD_ID);
		
		// An empty table returns an empty list, not null.
		ArrayList<ItemVehiculo> arrayItemVehiculo = new ArrayList<ItemVehiculo>();
		ItemVehiculo oItemVehiculo;
		while(oCursor.moveToNext()) {

			oItemVehiculo = new ItemVehiculo(oCursor.getInt(oCursor.getColumnIndex(FIELD_ID)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_DESCRIPCION)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_MATRICULA)),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_DEFECTO))   != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_ELECTRICO)) != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_PARKING))   != 0  )
					);			
			
			arrayItemVehiculo.add(oItemVehiculo);
			
		}
		oCursor.close();
		return arrayItemVehiculo;		
	}
	
	/**
	 * Returns every electric vehicle. Sorting defecto in descending order puts the row flagged as
	 * default (1) ahead of those with 0; ties are left in SQLite's order.
	 */
	public ArrayList<ItemVehiculo> getVehiculoElectrico() {

		Cursor oCursor = moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_DESCRIPCION, FIELD_MATRICULA, FIELD_DEFECTO, FIELD_ELECTRICO, FIELD_PARKING},
				FIELD_ELECTRICO + " <> 0",
				null, null, null, FIELD_DEFECTO + " DESC");
		
		ArrayList<ItemVehiculo> arrayItemVehiculo = new ArrayList<ItemVehiculo>();
		ItemVehiculo oItemVehiculo;
		while(oCursor.moveToNext()) {

			oItemVehiculo = new ItemVehiculo(oCursor.getInt(oCursor.getColumnIndex(FIELD_ID)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_DESCRIPCION)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_MATRICULA)),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_DEFECTO))   != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_ELECTRICO)) != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_PARKING))   != 0  )
					);			
			
			arrayItemVehiculo.add(oItemVehiculo);
			
		}
		oCursor.close();
		return arrayItemVehiculo;		
	}
	
	/**
	 * There is no ORDER BY, so if several rows have defecto set, which one is returned is up to
	 * SQLite. If none do, the result is null.
	 */
	public ItemVehiculo getVehiculoDefecto() {

		Cursor oCursor = moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_DESCRIPCION, FIELD_MATRICULA, FIELD_DEFECTO, FIELD_ELECTRICO, FIELD_PARKING},
				FIELD_DEFECTO + " <> 0",
				null, null, null, null);
		
		ItemVehiculo oItemVehiculo = null;
		if (oCursor.moveToNext()) {

			oItemVehiculo = new ItemVehiculo(oCursor.getInt(oCursor.getColumnIndex(FIELD_ID)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_DESCRIPCION)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_MATRICULA)),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_DEFECTO))   != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_ELECTRICO)) != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_PARKING))   != 0  )
					);						
		}
		oCursor.close();
		return oItemVehiculo;		
	}

	/**
	 * As with the default vehicle, if more than one row has the parking flag set, the choice is
	 * SQLite's. If none do, the result is null.
	 */
	public ItemVehiculo getVehiculoParking() {

		Cursor oCursor = moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_DESCRIPCION, FIELD_MATRICULA, FIELD_DEFECTO, FIELD_ELECTRICO, FIELD_PARKING},
				FIELD_PARKING + " <> 0",
				null, null, null, null);
		
		ItemVehiculo oItemVehiculo = null;
		if (oCursor.moveToNext()) {

			oItemVehiculo = new ItemVehiculo(oCursor.getInt(oCursor.getColumnIndex(FIELD_ID)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_DESCRIPCION)),
					oCursor.getString(oCursor.getColumnIndex(FIELD_MATRICULA)),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_DEFECTO))   != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_ELECTRICO)) != 0  ),
					(oCursor.getInt(oCursor.getColumnIndex(FIELD_PARKING))   != 0  )
					);						
		}
		oCursor.close();
		return oItemVehiculo;		
	}
}
