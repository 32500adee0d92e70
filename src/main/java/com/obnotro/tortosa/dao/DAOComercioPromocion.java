/*
 * Maps commercial promotions between ItemComercioPromocion objects and the comercio_promociones
 * table. It keeps their parking links in step through the parking DAO passed to the constructor.
 * Deletes and inserts cascade to that DAO, and every read attaches the promotion's parking list,
 * fetched by promotion id. Dates are written with the application's dateToString and read back
 * with stringToDate using a yyyy-MM-dd pattern. The list reads keep only promotions whose date
 * range covers the current time. The handle arrives through setSQLiteDatabase, which DAO.openDB
 * calls, and every other method needs it set.
 */
package com.obnotro.tortosa.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocion;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocionParking;

import java.util.ArrayList;

public class DAOComercioPromocion {

    /**
     * Public so that DAO's onCreate builds the table from the same names these queries use.
     */
    public final String TABLE = "comercio_promociones";
    public final String FIELD_ID = "id";
    public final String FIELD_NOMBRE_FICHERO = "fichero";
    public final String FIELD_FECHA_INICIAL = "fecha_inicial";
    public final String FIELD_FECHA_FINAL = "fecha_final";
    public final String FIELD_ID_CIUDAD = "id_ciudad";

    private SQLiteDatabase moSQLiteDatabase;
    /**
     * The application object, used here to format and parse dates and to read the current time.
     */
    private AppAparcar mAppAparcar;

    private DAOComercioPromocionParking moDAOComercioPromocionParkings;

    public DAOComercioPromocion(Context context, DAOComercioPromocionParking daoComercioPromocionParking) {
        // The cast throws ClassCastException unless the application class is AppAparcar.
        this.mAppAparcar = (AppAparcar)context.getApplicationContext();
        this.moDAOComercioPromocionParkings = daoComercioPromocionParking;
    }

    public void setSQLiteDatabase(SQLiteDatabase db) {
        moSQLiteDatabase = db;
    }

    /**
     * Removes the promotion row, then every parking link whose promotion column equals id. The
     * links are matched on that promotion column, not on their own row id.
     */
    public void deleteComercioPromocion(int id) {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE + " WHERE " + FIELD_ID + " = " + id);
        moDAOComercioPromocionParkings.deleteComercioPromocionParking(id);
    }

    public void deleteComercioPromociones() {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE);
        moDAOComercioPromocionParkings.deleteComercioPromocionParkings();
    }

    /**
     * An id of 0 is left out so that AUTOINCREMENT assigns one; any other id is written as given.
     * This is a plain insert, so if that id already exists, insert returns -1 and leaves the
     * stored row unchanged. The parking links below are inserted either way.
     */
    public void setComercioPromocion(ItemComercioPromocion oItemComercioPromocion) {
        ContentValues oContentValues = new ContentValues();

        if (oItemComercioPromocion.getId() != 0)
            oContentValues.put(FIELD_ID, oItemComercioPromocion.getId());

        oContentValues.put(FIELD_NOMBRE_FICHERO, oItemComercioPromocion.getNombreFichero());
        oContentValues.put(FIELD_FECHA_INICIAL, mAppAparcar.dateToString(oItemComercioPromocion.getFechaInicial()));
        oContentValues.put(FIELD_FECHA_FINAL, mAppAparcar.dateToString(oItemComercioPromocion.getFechaFinal()));
        // The city id is written as text, for example "7", and the column's INTEGER affinity
        // stores it as the integer 7. A stored 0 matches any city in the filtered list read.
        oContentValues.put(FIELD_ID_CIUDAD, oItemComercioPromocion.getCiudad() + "");

        moSQLiteDatabase.insert(TABLE, null, oContentValues);

        // Each link is stored with the promotion id it already carries, not with the id generated
        // for the row inserted above.
        moDAOComercioPromocionParkings.setComercioPromocionParking(oItemComercioPromocion.getParkings());
    }

    public ItemComercioPromocion getComercioPromocion(int id) {
        ItemComercioPromocion oItemComercioPromocion = null;
        Cursor moCursor = moSQLiteDatabase.query(
                TABLE,
                new String[] {
                        FIELD_ID,
                        FIELD_NOMBRE_FICHERO,
                        FIELD_FECHA_INICIAL,
                        FIELD_FECHA_FINAL,
                        FIELD_ID_CIUDAD
                },
                FIELD_ID + " = ?",
                new String[] {
                        String.valueOf(id)
                },
                null,
                null,
                null,
                null
        );

        // The parking links are fetched before the row check, so the link query runs even when no
        // promotion has this id. In that case the method returns null.
        ArrayList<ItemComercioPromocionParking> oArrayListItemComercioPromocionParking = moDAOComercioPromocionParkings.getComercioPromocionParking(id);

        if (moCursor.moveToNext()) {
            oItemComercioPromocion = new ItemComercioPromocion(
                    moCursor.getInt(moCursor.getColumnIndex(FIELD_ID)),
                    null,
                    moCursor.getString(moCursor.getColumnIndex(FIELD_NOMBRE_FICHERO)),
                    mAppAparcar.stringToDate(moCursor.getString(moCursor.getColumnIndex(FIELD_FECHA_INICIAL)), "yyyy-MM-dd"),
                    mAppAparcar.stringToDate(moCursor.getString(moCursor.getColumnIndex(FIELD_FECHA_FINAL)), "yyyy-MM-dd"),
                    moCursor.getInt(moCursor.getColumnIndex(FIELD_ID_CIUDAD)),
                    oArrayListItemComercioPromocionParking
            );
        }
        moCursor.close();

        return oItemComercioPromocion;
    }

    public ArrayList<ItemComercioPromocion> getComercioPromociones(int idCiudad) {
        // Keeps promotions whose start is at or before now and whose end is at or after now,
        // compared as text against the current time from dateToString. It also requires the city
        // to be 0 or idCiudad. For example, with idCiudad 7, rows with city 0 or 7 are kept and a
        // row with city 3 is dropped.
        String selection = FIELD_FECHA_INICIAL + " <= ? AND " + FIELD_FECHA_FINAL + " >= ?"
                + " AND (" + FIELD_ID_CIUDAD + " = 0 OR " + FIELD_ID_CIUDAD + " = ?)";
        // The arguments bind in order to the three ? marks: now, now, then the city.
        String[] selectionArgs = { mAppAparcar.dateToString(mAppAparcar.fechaHoraActual()), mAppAparcar.dateToString(mAppAparcar.fechaHoraActual()), idCiudad + "" };
        // Rows come back in ascending id order.
        String sortOrder = FIELD_ID;

        Cursor moCursor = moSQLiteDatabase.query(
                TABLE,
                new String[] {
                        FIELD_ID,
                        FIELD_NOMBRE_FICHERO,
                        FIELD_FECHA_INICIAL,
                        FIELD_FECHA_FINAL,
                        FIELD_ID_CIUDAD
                },
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        ArrayList<ItemComercioPromocion> oArrayListItemComercioPromocion = new ArrayList<>();

        // Each row runs its own parking query, so n promotions cost n + 1 queries in total.
        while(moCursor.moveToNext()) {
            oArrayListItemComercioPromocion.add(new ItemComercioPromocion(
                    moCursor.getInt(moCursor.getColumnIndex(FIELD_ID)),
                    null,
                    moCursor.getString(moCursor.getColumnIndex(FIELD_NOMBRE_FICHERO)),
                    mAppAparcar.stringToDate(moCursor.getString(moCursor.getColumnIndex(FIELD_FECHA_INICIAL)), "yyyy-MM-dd"),
                    mAppAparcar.stringToDate(moCursor.getString(moCursor.getColumnIndex(FIELD_FECHA_FINAL)), "yyyy-MM-dd"),
                    moCursor.getInt(moCursor.getColumnIndex(FIELD_ID_CIUDAD)),
                    moDAOComercioPromocionParkings.getComercioPromocionParking(moCursor.getInt(moCursor.getColumnIndex(FIELD_ID)))
            ));
        }
        moCursor.close();

        return oArrayListItemComercioPromocion;
    }

    /**
     * Same date filter without the city condition, so promotions of every city are returned.
     */
    public ArrayList<ItemComercioPromocion> getComercioPromociones() {
        String selection = FIELD_FECHA_INICIAL + " <= ? AND " + FIELD_FECHA_FINAL + " >= ?";
        String[] selectionArgs = { mAppAparcar.dateToString(mAppAparcar.fechaHoraActual()), mAppAparcar.dateToString(mAppAparcar.fechaHoraActual()) };
        String sortOrder = FIELD_ID;

        Cursor moCursor = moSQLiteDatabase.query(
                TABLE,
                new String[] {
                        FIELD_ID,
                        FIELD_NOMBRE_FICHERO,
                        FIELD_FECHA_INICIAL,
                        FIELD_FECHA_FINAL,
                        FIELD_ID_CIUDAD
                },
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        ArrayList<ItemComercioPromocion> oArrayListItemComercioPromocion = new ArrayList<>();

        while(moCursor.moveToNext()) {
            oArrayListItemComercioPromocion.add(new ItemComercioPromocion(
                    moCursor.getInt(moCursor.getColumnIndex(FIELD_ID)),
                    null,
                    moCursor.getString(moCursor.getColumnIndex(FIELD_NOMBRE_FICHERO)),
                    mAppAparcar.stringToDate(moCursor.getString(moCursor.getColumnIndex(FIELD_FECHA_INICIAL)), "yyyy-MM-dd"),
                    mAppAparcar.stringToDate(moCursor.getString(moCursor.getColumnIndex(FIELD_FECHA_FINAL)), "yyyy-MM-dd"),
                    moCursor.getInt(moCursor.getColumnIndex(FIELD_ID_CIUDAD)),
                    moDAOComercioPromocionParkings.getComercioPromocionParking(moCursor.getInt(moCursor.getColumnIndex(FIELD_ID)))
            ));
        }
        moCursor.close();

        return oArrayListItemComercioPromocion;
    }

    /**
     * The id is concatenated straight into the SQL. Because it is the primary key, at most one row
     * matches, so the count is 0 or 1.
     */
    public boolean existe(int id) {
        String selectQuery = "SELECT COUNT(*) FROM " + TABLE + " WHERE "+ FIELD_ID + " = " + id;

        long lCuantos = DatabaseUtils.longForQuery(moSQLiteDatabase, selectQuery, null);

        return ((int) lCuantos > 0);
    }

}
