/*
 * Stores task rows, each an integer task code plus a data string, in a local SQLite table.
 * setSQLiteDatabase must be called first. Rows are inserted one at a time and read back by id, or
 * all together in ascending id order, as Cursors the caller closes. existe checks for a row either
 * by id or by the pair of task code and data.
 */
package com.obnotro.tortosa.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obnotro.tortosa.objects.Tarea.ItemTarea;

public class DAOTarea {
	
	private SQLiteDatabase moSQLiteDatabase;
	
	public final String TABLE        = "tareas";
	public final String FIELD_ID     = "id";
	public final String FIELD_TAREA  = "tarea";
	public final String FIELD_DATOS  = "datos";
	
	public void setSQLiteDatabase(SQLiteDatabase poSQLiteDatabase) {
		moSQLiteDatabase = poSQLiteDatabase;		
	}

	public void deleteTareas() {
		moSQLiteDatabase.execSQL("DELETE FROM tareas");
	}

	public void deleteTarea(int id) {
		moSQLiteDatabase.execSQL("DELETE FROM tareas WHERE id = " + id);
	}
	
	public void setTarea(ItemTarea tarea) {
		ContentValues oContentValues = new ContentValues();
		// An id of 0 is left out, so the table supplies its default for the id column.
		if (tarea.getId() != 0)
		  oContentValues.put(FIELD_ID       , tarea.getId());
		oContentValues.put(FIELD_TAREA    , tarea.getTarea());
		oContentValues.put(FIELD_DATOS    , tarea.getDatos());
		moSQLiteDatabase.insert(TABLE, null, oContentValues);			
	}
	
	public Cursor getTarea(int id) {
		return moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_TAREA, FIELD_DATOS},
				FIELD_ID + " = ?", 
				new String[] {String.valueOf(id)}, 
				null, null, null);
	}
	
	/**
	 * Sorted by ascending id. An empty table gives an empty Cursor, not null.
	 */
	public Cursor getTareas() {
		return moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_TAREA, FIELD_DATOS},
				null, null, null, null, FIELD_ID);
	}
	
	public boolean existe(int id) {
		return ((int)DatabaseUtils.longForQuery(moSQLiteDatabase, "SELECT COUNT(*) FROM " + TABLE + " WHERE " + FIELD_ID + " = " + id, null) > 0);
	}
	
	/**
	 * A row must match both columns. The int code is written into the SQL text and datos is bound
	 * as a parameter. A null datos becomes the text "null" through String.valueOf.
	 */
	public boolean existe(int tarea, String datos) {
		return ((int)DatabaseUtils.longForQuery(moSQLiteDatabase, "SELECT COUNT(*) FROM " + TABLE + " WHERE " + FIELD_TAREA + " = " + tarea + " AND " + FIELD_DATOS + " = ?", new String[] {String.valueOf(datos)}) > 0);		
	}
}
