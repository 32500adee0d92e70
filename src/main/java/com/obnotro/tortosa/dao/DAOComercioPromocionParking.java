/*
 * Stores the links between promotions and parkings in comercio_promocion_parking, one row per
 * pair, on the handle set by DAO.openDB. The promotion DAO drives it: its deletes, inserts and
 * reads call the per-promotion methods here. In those methods the promotion id is the key, not the
 * row id. getComercioPromocionParkings is the one method that returns a raw cursor, sorted by row
 * id.
 */
package com.obnotro.tortosa.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocionParking;

import java.util.ArrayList;

public class DAOComercioPromocionParking {

    public final String TABLE = "comercio_promocion_parking";
    public final String FIELD_ID = "id";
    public final String FIELD_ID_COMERCIO_PROMOCION = "id_comercio_promocion";
    public final String FIELD_ID_PARKING = "id_parking";
    public final String FIELD_ID_CIUDAD = "id_ciudad";

    private SQLiteDatabase moSQLiteDatabase;
    private AppAparcar mAppAparcar;

    public DAOComercioPromocionParking(Context context) {
        this.mAppAparcar = (AppAparcar)context.getApplicationContext();
    }

    public void setSQLiteDatabase(SQLiteDatabase db) {
        moSQLiteDatabase = db;
    }

    /**
     * id is a promotion id. Every link of that promotion is deleted, whatever its own row id.
     */
    public void deleteComercioPromocionParking(int id) {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE + " WHERE " + FIELD_ID_COMERCIO_PROMOCION + " = " + id);
    }

    public void deleteComercioPromocionParkings() {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE);
    }

    /**
     * The row id is written only when it is non-zero, so AUTOINCREMENT numbers the other rows.
     * id_ciudad is not put, so rows inserted here hold NULL in that column.
     */
    public void setComercioPromocionParking(ItemComercioPromocionParking oItemComercioPromocionParking) {
        ContentValues oContentValues = new ContentValues();

        if (oItemComercioPromocionParking.getId() != 0)
            oContentValues.put(FIELD_ID, oItemComercioPromocionParking.getId());

        oContentValues.put(FIELD_ID_COMERCIO_PROMOCION, oItemComercioPromocionParking.getIdComercioPromocion());
        oContentValues.put(FIELD_ID_PARKING, oItemComercioPromocionParking.getIdParking());

        moSQLiteDatabase.insert(TABLE, null, oContentValues);
    }

    /**
     * Inserts one item at a time in list order. An empty list inserts nothing, and a null list
     * throws NullPointerException in the loop.
     */
    public void setComercioPromocionParking(ArrayList<ItemComercioPromocionParking> oArrayList) {
        for (ItemComercioPromocionParking oItemComercioPromocionParking : oArrayList)
            setComercioPromocionParking(oItemComercioPromocionParking);
    }

    /**
     * Returns an empty list, never null, when the promotion has no links. The cursor is closed
     * before the list is returned.
     */
    public ArrayList<ItemComercioPromocionParking> getComercioPromocionParking(int idComercioPromocion) {
        Cursor oCursor = moSQLiteDatabase.query(
                TABLE,
                new String[] {
                        FIELD_ID,
                        FIELD_ID_COMERCIO_PROMOCION,
                        FIELD_ID_PARKING,
                        FIELD_ID_CIUDAD
                },
                FIELD_ID_COMERCIO_PROMOCION + " = ?",
                new String[] {
                        String.valueOf(idComercioPromocion)
                },
                null,
                null,
                null,
                null
        );

        ArrayList<ItemComercioPromocionParking> oArrayList = new ArrayList<ItemComercioPromocionParking>();

        while(oCursor.moveToNext()) {
            oArrayList.add(new ItemComercioPromocionParking(
                    oCursor.getInt(oCursor.getColumnIndex(FIELD_ID)),
                    oCursor.getInt(oCursor.getColumnIndex(FIELD_ID_COMERCIO_PROMOCION)),
                    oCursor.getInt(oCursor.getColumnIndex(FIELD_ID_PARKING)),
                    oCursor.getInt(oCursor.getColumnIndex(FIELD_ID_CIUDAD))
            ));
        }

        oCursor.close();

        return oArrayList;
    }

    /**
     * The caller owns the returned cursor and must close it. It lists every link in ascending
     * row-id order.
     */
    public Cursor getComercioPromocionParkings() {
        return moSQLiteDatabase.query(
                TABLE,
                new String[] {
                        FIELD_ID,
                        FIELD_ID_COMERCIO_PROMOCION,
                        FIELD_ID_PARKING,
                        FIELD_ID_CIUDAD
                },
                null,
                null,
                null,
                null,
                FIELD_ID
        );
    }

    /**
     * Checks by row id, unlike the delete and read methods, which key on the promotion id.
     */
    public boolean existe(int id) {
        String selectQuery = "SELECT COUNT(*) FROM " + TABLE + " WHERE "+ FIELD_ID + " = " + id;

        long lCuantos = DatabaseUtils.longForQuery(moSQLiteDatabase, selectQuery, null);

        return ((int) lCuantos > 0);
    }

}
