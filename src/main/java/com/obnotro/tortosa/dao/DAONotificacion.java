/*
 * Stores notification rows in a local SQLite table and reads them back as raw Cursors, which the
 * caller must close. setSQLiteDatabase must run before any other call, because every method uses
 * that handle directly. After a row is inserted, the archived flag is the only column the code
 * changes: setArchivada sets it for one id and setNuevas clears it on every row.
 */
package com.obnotro.tortosa.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnotro.tortosa.objects.Notificacion.ItemNotificacion;

public class DAONotificacion {

	/**
	 * Null until setSQLiteDatabase is called, so any method called before that throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase moSQLiteDatabase;
	
	public final String TABLE              = "notificaciones";
	public final String FIELD_ID           = "id";
	public final String FIELD_TITULO       = "titulo";
	public final String FIELD_DESCRIPCION  = "descripcion";
	public final String FIELD_ARCHIVADA    = "archivada";
	
	public void setSQLiteDatabase(SQLiteDatabase poSQLiteDatabase) {
		moSQLiteDatabase = poSQLiteDatabase;		
	}
	
	public void deleteNotificaciones() {
		moSQLiteDatabase.execSQL("DELETE FROM notificaciones");
	}
	
	public void setNotificacion(ItemNotificacion notificacion) {
		ContentValues oContentValues = new ContentValues();
		// An id of 0 means none was assigned, so the id column is left out of the insert and the
		// table's own default for it applies.
		if (notificacion.getId() != 0)
			oContentValues.put(FIELD_ID, notificacion.getId());
		oContentValues.put(FIELD_TITULO      , notificacion.getTitulo());
		oContentValues.put(FIELD_DESCRIPCION , notificacion.getDescripcion());
		oContentValues.put(FIELD_ARCHIVADA   , notificacion.getArchivada());
		moSQLiteDatabase.insert(TABLE, null, oContentValues);
	}

	public Cursor getNotificacion(int id) {
		return moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_TITULO, FIELD_DESCRIPCION, FIELD_ARCHIVADA},
				FIELD_ID + " = ?", 
				new String[] {String.valueOf(id)}, 
				null, null, null);
	}

	/**
	 * Selection arguments are strings, so the flag is passed as "1" or "0". Descending id puts the
	 * highest ids first, so ids 3, 7, 5 come back as 7, 5, 3.
	 */
	public Cursor getNotificaciones(boolean archivada) {
		return moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_ID, FIELD_TITULO, FIELD_DESCRIPCION, FIELD_ARCHIVADA},
				FIELD_ARCHIVADA + " = ?", 
				new String[] {((archivada) ? "1" : "0")}, 
				null, null, FIELD_ID + " desc");
	}

	public void setArchivada(int id) {
		ContentValues oContentValues = new ContentValues();
		// A Boolean true is stored as 1, which is the value getNotificaciones(true) filters on.
		oContentValues.put(FIELD_ARCHIVADA ,  true);
		moSQLiteDatabase.update(TABLE, oContentValues, FIELD_ID + " = " + id, null);
	}

	public void setNuevas() {
		ContentValues oContentValues = new ContentValues();
		oContentValues.put(FIELD_ARCHIVADA ,  false);
		// With a null where clause every row is updated, so all notifications fall under
		// getNotificaciones(false) again.
		moSQLiteDatabase.update(TABLE, oContentValues, null, null);
	}
	
}
