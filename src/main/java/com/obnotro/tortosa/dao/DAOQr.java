/*
 * Keeps QR records in a local SQLite table, where qr_id is the text key that deletes, lookups and
 * updates match on. The constructor keeps the application object, whose dateToString turns the two
 * dates into text when a whole item is inserted. The database handle arrives later through
 * setSQLiteDatabase and must be set before any query. getQr returns a Cursor holding only the row
 * with the lowest id. getNumQRs and existe count rows, and the set methods each change one or two
 * columns on the rows with a given qr_id.
 */
package com.obnotro.tortosa.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.Qr.ItemQr;

public class DAOQr {

	private AppAparcar   mAppAparcar;
	private SQLiteDatabase moSQLiteDatabase;
	
	public final String TABLE                  = "qr";
	public final String FIELD_ID               = "id";
	public final String FIELD_QR_ID            = "qr_id";
	public final String FIELD_FECHA_HORA_GENERACION = "fecha_hora_generacion";
	public final String FIELD_ENTRADA          = "entrada";
	public final String FIELD_FECHA_HORA_ENTRADA = "fecha_hora_entrada";
	public final String FIELD_PARKING_DESCRIPCION = "parking_descripcion";
	public final String FIELD_ID_PARKING       = "id_parking";

	public DAOQr(Context context) {
		// Casts the application context, so this throws a ClassCastException if the app's
		// Application class is not AppAparcar.
		mAppAparcar   = (AppAparcar) context.getApplicationContext();	
	}

	public void setSQLiteDatabase(SQLiteDatabase poSQLiteDatabase) {
		moSQLiteDatabase = poSQLiteDatabase;		
	}
	
	public void deleteQrs() {
		moSQLiteDatabase.execSQL("DELETE FROM qr");
	}

	public void deleteQr(String qrId) {
		moSQLiteDatabase.delete(TABLE,
				FIELD_QR_ID + " = ?", 
				new String[]{qrId});
	}

	/**
	 * Deletes only rows whose entrada column is 0, that is, items stored with entrada false. Rows
	 * marked true, or whose entrada is NULL, are kept.
	 */
	public void deleteQrsNoUsados() {
		moSQLiteDatabase.delete(TABLE,
				FIELD_ENTRADA + " = 0", 
				null);
	}
	
	public void setQr(ItemQr QrObj) {
		ContentValues oContentValues = new ContentValues();
		// An id of 0 leaves the id column out, so the table's default for it applies.
		if (QrObj.getId() != 0)
			oContentValues.put(FIELD_ID, QrObj.getId());
		oContentValues.put(FIELD_QR_ID             ,QrObj.getQrId());
		// Both dates are stored as the text that the application's dateToString produces, so
		// readers must parse that same format.
		oContentValues.put(FIELD_FECHA_HORA_GENERACION, mAppAparcar.dateToString(QrObj.getFechaHoraGeneracion()));
		oContentValues.put(FIELD_ENTRADA                  , QrObj.getEntrada());
		oContentValues.put(FIELD_FECHA_HORA_ENTRADA       , mAppAparcar.dateToString(QrObj.getFechaHoraEntrada()));
		oContentValues.put(FIELD_PARKING_DESCRIPCION      , QrObj.getParkingDescripcion());
		oContentValues.put(FIELD_ID_PARKING               , QrObj.getIdParking());
		moSQLiteDatabase.insert(TABLE, null, oContentValues);		
	}

	/**
	 * Sorted by numeric id with limit "1", so the Cursor holds at most the row with the smallest
	 * id. The id column itself is not among the returned columns.
	 */
	public Cursor getQr() {
		return moSQLiteDatabase.query(TABLE,
				new String[] {FIELD_QR_ID, FIELD_FECHA_HORA_GENERACION, FIELD_ENTRADA, FIELD_FECHA_HORA_ENTRADA, FIELD_PARKING_DESCRIPCION, FIELD_ID_PARKING}, 
				null, null, null, null, FIELD_ID, "1");
	}
	
	public int getNumQRs() {
		// COUNT(*) comes back as a long and is cast to int.
		return (int)DatabaseUtils.longForQuery(moSQLiteDatabase, "SELECT COUNT(*) FROM " + TABLE, null);
	}

	public boolean existe (String qrId) {
		// String.valueOf turns a null qrId into the text "null", so the query then matches only a
		// row stored with that text.
		return ((int)DatabaseUtils.longForQuery(moSQLiteDatabase, "SELECT COUNT(*) FROM " + TABLE + " WHERE " + FIELD_QR_ID + " = ?", new String[] {String.valueOf(qrId)}) > 0);
	}

	public void setEntrada(String qrId, boolean entrada, String fechaHoraEntrada) {
		ContentValues oContentValues = new ContentValues();
		oContentValues.put(FIELD_ENTRADA  , entrada);
		// When entrada is false the entry time is set to NULL and fechaHoraEntrada is ignored.
		// When it is true the string is stored as given and does not go through dateToString as
		// setQr's dates do.
		if (entrada)
			oContentValues.put(FIELD_FECHA_HORA_ENTRADA , fechaHoraEntrada);
		else 
		  oContentValues.putNull(FIELD_FECHA_HORA_ENTRADA);
		// Every row with this qr_id is updated. If none matches, nothing changes and no error is
		// raised.
		moSQLiteDatabase.update(TABLE, oContentValues, FIELD_QR_ID + " = ?", new String[] {String.valueOf(qrId)});
	}
	
	public void setParkingDescripcion(String qrId, String parkingDescripcion) {
		ContentValues oContentValues = new ContentValues();
		oContentValues.put(FIELD_PARKING_DESCRIPCION , parkingDescripcion);
		moSQLiteDatabase.update(TABLE, oContentValues, FIELD_QR_ID + " = ?", new String[] {String.valueOf(qrId)});			
	}
	
	public void setIdParking(String qrId, int idParking) {
		ContentValues oContentValues = new ContentValues();
		oContentValues.put(FIELD_ID_PARKING , idParking);
		moSQLiteDatabase.update(TABLE, oContentValues, FIELD_QR_ID + " = ?", new String[] {String.valueOf(qrId)});			
	}
	
}
