/*
 * Background service that works through a queue of pending tasks stored in the local database, one
 * task at a time. A timer fires immediately and then every 30 minutes; each tick starts a worker
 * thread that reads the first task row and, if no task is in flight, launches the matching network
 * request. The field mintTareaId is the in-flight marker shared by the worker threads and the two
 * listener callbacks: the worker sets it to the task id before requesting, and the callback
 * deletes that task on success and resets it to 0 in finally. A failed request leaves the row in
 * place, so it is retried on a later tick.
 */
package com.obnotro.tortosa.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetComercioPromociones;
import com.obnotro.tortosa.connections.CnnGetParametros;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.objects.ComercioPromocion.ComercioPromocion;
import com.obnotro.tortosa.objects.ComercioPromocion.ItemComercioPromocion;
import com.obnotro.tortosa.objects.Parametros.Parametros;
import com.obnotro.tortosa.objects.Tarea.ItemTarea;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceAparcar extends Service {

    private Timer mTimer = null;
    private AppAparcar mAppAparcar;

    /**
     * 30 minutes becomes 30 * 60 * 1000 = 1,800,000 ms as the timer period.
     */
    private final long TIMER_PERIOD_MINUTES = 30;
    /**
     * 0 means no task is in flight; any other value is the id of the task whose request has not
     * yet answered.
     */
    private int mintTareaId = 0;

    public ServiceAparcar() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("service", "oncreate");
        mAppAparcar = ((AppAparcar) getApplication());
        mTimer = new Timer();
        // Delay 0 runs the first check as soon as the service is created, without waiting a full
        // period.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                RunTask();
            }
        }, 0, TIMER_PERIOD_MINUTES * 60 * 1000);//minutos en milisegundos
    }

    private void RunTask() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Log.d("service", "runtask");
                DAO dao = new DAO(getApplicationContext());
                dao.openDB();
                Cursor objMyCursor = dao.Tareas()
                        .getTareas();
                // Only the first row returned is handled per tick; other queued tasks wait for
                // later ticks.
                if (objMyCursor.moveToNext()) {
                    int id = objMyCursor.getInt(objMyCursor.getColumnIndex(dao.Tareas().FIELD_ID));
                    int tarea = objMyCursor.getInt(objMyCursor.getColumnIndex(dao.Tareas().FIELD_TAREA));
                    String datos = objMyCursor.getString(objMyCursor.getColumnIndex(dao.Tareas().FIELD_DATOS));

                    Log.d("service", "" + tarea);

                    // While a request is outstanding, later ticks just log and leave the row, so a
                    // task already requested is not sent again until its callback resets the
                    // marker.
                    if (mintTareaId == 0) {
                        mintTareaId = id;

                        switch (tarea) {
                            case ItemTarea.TAREA_GET_PROMOCION:
                                Log.d("service", "get promocion");
                                CnnGetComercioPromociones objCnnGetComercioPromociones = new CnnGetComercioPromociones(getApplicationContext(), setOnGetComercioPromocionesListener);
                                objCnnGetComercioPromociones.getComercioPromocion(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.parseInt(datos));
                                break;
                            case ItemTarea.TAREA_GET_PARAMETROS:
                                Log.d("service", "get parametros");
                                CnnGetParametros objCnnGetParametros = new CnnGetParametros(getApplicationContext(), setOnGetParametrosListener);
                                objCnnGetParametros.getParametros(mAppAparcar.getLoginTokenUsuario());
                                break;
                            default:
                                // Unknown task types are removed at once and the marker cleared,
                                // so they do not block the queue.
                                dao.Tareas().deleteTarea(mintTareaId);
                                mintTareaId = 0;
                        }
                    } else {
                        Log.d("service", "servicio bloqueado");
                    }
                } else {
                    Log.d("service", "no hay tareas pendientes");
                }
                // Cursor and database are closed after the branch, whether or not a request was
                // started; the request itself answers later through a listener.
                objMyCursor.close();
                dao.closeDB();
            }
        });
        thread.start();
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    CnnGetComercioPromociones.OnGetComercioPromocionesListener setOnGetComercioPromocionesListener = new CnnGetComercioPromociones.OnGetComercioPromocionesListener() {
        @Override
        public void OnGetComercioPromociones(int resultado, ArrayList<ItemComercioPromocion> lista) {
            try {
                if (resultado == 0) {
                    // Only resultado 0 and a successful save delete the task; otherwise the row
                    // stays for a retry, while finally still clears the marker so the next tick
                    // can pick it up.
                    boolean blnResult = ComercioPromocion.guardarPromociones(getApplicationContext(), lista);

                    if (blnResult) {
                        DAO dao = new DAO(getApplicationContext());
                        dao.openDB();
                        dao.Tareas().deleteTarea(mintTareaId);
                        dao.closeDB();
                    }
                }
            } catch (Exception exception) {
                Log.d("OnGetComercioPromocionesListener", "error");
                exception.printStackTrace();
            } finally {
                Log.d("OnGetComercioPromocionesListener", "final");
                mintTareaId = 0;
            }
        }
    };

    CnnGetParametros.OnGetParametrosListener setOnGetParametrosListener = new CnnGetParametros.OnGetParametrosListener() {
        @Override
        public void OnGetParametros(int resultado, ArrayList<Object> lista) {
            try {
                if (resultado == 0) {
                    // Same flow as the promotions callback, but the result is saved through
                    // Parametros with the application object as context.
                    boolean blnResult = Parametros.guardarParametros(mAppAparcar, lista);

                    if (blnResult) {
                        DAO dao = new DAO(getApplicationContext());
                        dao.openDB();
                        dao.Tareas().deleteTarea(mintTareaId);
                        dao.closeDB();
                    }
                }
            } catch (Exception exception) {
                Log.d("OnGetParametrosListener", "error");
                exception.printStackTrace();
            } finally {
                Log.d("OnGetParametrosListener", "final");
                mintTareaId = 0;
            }
        }
    };
}
