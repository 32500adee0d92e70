/*
 * Owns the app's single SQLite database. It builds one data-access object per table, creates and
 * migrates the schema through an inner open helper, and gives the one writable handle to every
 * table object. Callers construct it and call openDB before using any accessor's queries, then
 * call closeDB afterwards. The table objects keep no connection of their own, so until openDB has
 * run they hit a null handle. The promotion tables take their names from the promotion objects, so
 * those objects must exist before openDB triggers creation, which the constructor ensures.
 * clearAll runs the whole open, delete and close cycle itself.
 */
package com.obnotro.tortosa.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DAO {

    private Context mContext;
    /**
     * Passed to the helper in openDB. The helper compares it with the version stored in the
     * database file to decide whether to run onCreate or onUpgrade.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * File name of the database. Changing it makes openDB start a new database built by onCreate
     * instead of migrating the existing one.
     */
    private final String DATABASE_NAME = "amersamapp";

    /**
     * One object per table. Each of them receives the same SQLiteDatabase in openDB.
     */
    private DAOQr moDAOQr;
    private DAOVehiculo moDAOVehiculos;
    private DAONotificacion moDAONotificaciones;
    private DAOComercioPromocion moDAOComercioPromociones;
    private DAOComercioPromocionParking moDAOComercioPromocionParkings;
    private DAOTarea moDAOTareas;
    private DAOZonaAzulEstacionamiento moDAOZonaAzulEstacionamiento;

    /**
     * Rebuilt on every openDB call. moSQLiteDatabase is the handle it returns, and it is the one
     * closeDB closes.
     */
    private cSQLiteOpenHelper moSQLiteOpenHelper;
    private SQLiteDatabase moSQLiteDatabase;

    /**
     * Runs on the first getWritableDatabase call of each open. It runs onCreate for a missing
     * database and onUpgrade when the stored version is lower than DATABASE_VERSION. As an inner
     * class it reads the outer promotion DAO fields for table and column names.
     */
    private class cSQLiteOpenHelper extends SQLiteOpenHelper {

        public cSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + "qr" + " ("
                            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "qr_id" + " TEXT, "
                            + "fecha_hora_generacion" + " TEXT, "
                            + "entrada" + " INTEGER, "
                            + "fecha_hora_entrada" + " TEXT, "
                            + "parking_descripcion" + " TEXT, "
                            + "id_parking" + " INTEGER)"
            );

            // The electrico column is not declared here. upgrade_3 adds it, both for new databases
            // and for upgraded ones.
            db.execSQL(
                    "CREATE TABLE " + "vehiculos" + " ("
                            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "descripcion" + " TEXT, "
                            + "matricula" + " TEXT, "
                            + "defecto" + " TEXT, "
                            + "parking" + " TEXT)"
            );

            db.execSQL(
                    "CREATE TABLE " + "notificaciones" + " ("
                            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "titulo" + " TEXT, "
                            + "descripcion" + " TEXT, "
                            + "archivada" + " INT)"
            );

            // Table and column names come from the promotion DAO's public constants, so this
            // schema and that DAO's queries share one definition.
            db.execSQL(
                    "CREATE TABLE " + moDAOComercioPromociones.TABLE + " ("
                            + moDAOComercioPromociones.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + moDAOComercioPromociones.FIELD_NOMBRE_FICHERO + " TEXT, "
                            + moDAOComercioPromociones.FIELD_FECHA_INICIAL + " TEXT, "
                            + moDAOComercioPromociones.FIELD_FECHA_FINAL + " TEXT, "
                            + moDAOComercioPromociones.FIELD_ID_CIUDAD + " INTEGER)"
            );

            // Uses the parking DAO's constants for the same reason. id_ciudad is declared in the
            // table even though the parking insert leaves it empty.
            db.execSQL(
                    "CREATE TABLE " + moDAOComercioPromocionParkings.TABLE + " ("
                            + moDAOComercioPromocionParkings.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + moDAOComercioPromocionParkings.FIELD_ID_COMERCIO_PROMOCION + " INTEGER, "
                            + moDAOComercioPromocionParkings.FIELD_ID_PARKING + " INTEGER, "
                            + moDAOComercioPromocionParkings.FIELD_ID_CIUDAD + " INTEGER)"
            );

            db.execSQL(
                    "CREATE TABLE " + "tareas" + " ("
                            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "tarea" + " INTEGER, "
                            + "datos" + " TEXT)"
            );

            // The columns latitud, longitud, electrico and id_estacion are added afterwards by
            // upgrade_2 and upgrade_3.
            db.execSQL(
                    "CREATE TABLE " + "zona_azul_estacionamiento" + " ("
                            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "id_vehiculo" + " INTEGER, "
                            + "matricula" + " TEXT, "
                            + "fecha_hora_entrada" + " TEXT, "
                            + "fecha_hora_limite" + " TEXT, "
                            + "id_calle" + " INTEGER, "
                            + "calle_descripcion" + " TEXT, "
                            + "id_ciudad" + " INTEGER, "
                            + "ciudad_nombre" + " TEXT)"
            );

            // Upgrade de la version 1 a la 2
            upgrade_2(db);

            // Upgrade de la version 2 a la 3
            upgrade_3(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps are cumulative and run in order. From version 1 both steps run, from
            // version 2 only upgrade_3 runs, and from version 3 neither runs. Each step must run
            // at most once per database, because ALTER TABLE ADD throws when the column already
            // exists.
            if (oldVersion < 2)
                // Upgrade de la version 1 a la 2
                upgrade_2(db);

            if (oldVersion < 3)
                // Upgrade de la version 2 a la 3
                upgrade_3(db);
        }

        // Upgrade de la version 1 a la 2
        private void upgrade_2(SQLiteDatabase db) {
            // SQLite accepts ADD without the COLUMN keyword and gives DOUBLE the REAL affinity.
            // Existing rows get NULL in the new column.
            db.execSQL(
                    "ALTER TABLE " + "zona_azul_estacionamiento" +
                            " ADD " + "latitud" +
                            " DOUBLE"
            );

            db.execSQL(
                    "ALTER TABLE " + "zona_azul_estacionamiento" +
                            " ADD " + "longitud" +
                            " DOUBLE"
            );
        }

        // Upgrade de la version 2 a la 3
        private void upgrade_3(SQLiteDatabase db) {
            db.execSQL(
                    "ALTER TABLE " + "vehiculos" +
                            " ADD " + "electrico" +
                            " TEXT"
            );

            db.execSQL(
                    "ALTER TABLE " + "zona_azul_estacionamiento" +
                            " ADD " + "electrico" +
                            " TEXT"
            );

            db.execSQL(
                    "ALTER TABLE " + "zona_azul_estacionamiento" +
                            " ADD " + "id_estacion" +
                            " INTEGER"
            );
        }

    }

    /**
     * The parking DAO is built before the promotion DAO because the promotion DAO takes it and
     * passes its deletes and inserts on to it. ComercioPromocionParkings returns that same
     * instance. No database is opened here.
     */
    public DAO(Context context) {
        this.mContext = context;
        moDAOQr = new DAOQr(context);
        moDAOVehiculos = new DAOVehiculo();
        moDAONotificaciones = new DAONotificacion();
        moDAOComercioPromocionParkings = new DAOComercioPromocionParking(context);
        moDAOComercioPromociones = new DAOComercioPromocion(context, moDAOComercioPromocionParkings);
        moDAOTareas = new DAOTarea();
        moDAOZonaAzulEstacionamiento = new DAOZonaAzulEstacionamiento(context);
    }

    /**
     * The accessors return the shared instances. Their queries need openDB to have run first.
     */
    public DAOQr Qr() {
        return moDAOQr;
    }

    public DAOVehiculo Vehiculos() {
        return moDAOVehiculos;
    }

    public DAONotificacion Notificaciones() { return moDAONotificaciones; }

    public DAOComercioPromocion ComercioPromociones() { return moDAOComercioPromociones; }

    public DAOComercioPromocionParking ComercioPromocionParkings() { return moDAOComercioPromocionParkings; }

    public DAOTarea Tareas() { return moDAOTareas; }

    public DAOZonaAzulEstacionamiento ZonaAzulEstacionamiento() {
        return moDAOZonaAzulEstacionamiento;
    }

    /**
     * getWritableDatabase creates or upgrades the file on first use, and the resulting handle is
     * then pushed to every table object. Each call builds a new helper and replaces the handle
     * held by every table object.
     */
    public void openDB() {
        moSQLiteOpenHelper = new cSQLiteOpenHelper(
                mContext,
                DATABASE_NAME,
                null,
                DATABASE_VERSION
        );

        moSQLiteDatabase = moSQLiteOpenHelper.getWritableDatabase();

        moDAOQr.setSQLiteDatabase(moSQLiteDatabase);
        moDAOVehiculos.setSQLiteDatabase(moSQLiteDatabase);
        moDAONotificaciones.setSQLiteDatabase(moSQLiteDatabase);
        moDAOComercioPromociones.setSQLiteDatabase(moSQLiteDatabase);
        moDAOComercioPromocionParkings.setSQLiteDatabase(moSQLiteDatabase);
        moDAOTareas.setSQLiteDatabase(moSQLiteDatabase);
        moDAOZonaAzulEstacionamiento.setSQLiteDatabase(moSQLiteDatabase);
    }

    /**
     * Closes only the current handle. The table objects still refer to it, so openDB must run
     * again before any further query. Does nothing if openDB has never run.
     */
    public void closeDB() {
        if (moSQLiteDatabase != null) moSQLiteDatabase.close();
    }

    /**
     * Opens, empties every table, then closes again, so it leaves the database closed even if the
     * caller had it open. The promotion-parking table gets no call of its own because
     * deleteComercioPromociones also clears it.
     */
    public void clearAll() {
        openDB();

        Qr().deleteQrs();
        Vehiculos().deleteVehiculos();
        Notificaciones().deleteNotificaciones();
        ComercioPromociones().deleteComercioPromociones();
        Tareas().deleteTareas();
        ZonaAzulEstacionamiento().deleteAll();

        closeDB();
    }

}
