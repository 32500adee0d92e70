/*
 * Service that, while a user is logged in, polls the server every five minutes about the active
 * parking and reacts when the server no longer knows it. A timer fires at once and then every 300
 * seconds; each tick with a non-empty login token starts a thread that sends the token and IMEI.
 * The listener then compares the answer with the parking stored locally: with no local record the
 * service stops; with result 1 for a non-electric record it deletes local parking data, schedules
 * a broadcast, stops itself and clears its notification. Other answers only log.
 */
package com.obnotro.tortosa.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetEstacionamientoActivo;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceEstacionamientoActivo extends Service {
    /**
     * Action of the broadcast sent after the local parking has been deleted; its extras carry the
     * time and a running counter.
     */
    public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";
    private static final String TAG = "BroadcastService";
    Intent mIntent;
    /**
     * Created during service construction, so it posts to the main thread's looper; the delayed
     * broadcast runs there rather than on the callback's thread.
     */
    private final Handler handler = new Handler();
    private AppAparcar mAppAparcar;

    /**
     * 300 seconds times 1000 gives a 300,000 ms period.
     */
    private final long TIMER_PERIOD_SECONDS = 300; //5 minutos
    private Timer mTimer = null;

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ServiceEstacionamiento", "onBind");
        return null;
    }

    /**
     * Incremented before each broadcast, so the first one sends "1"; it starts at 0 again whenever
     * the service is recreated.
     */
    int counter = 0;

    private void DisplayLoggingInfo() {
        Log.d(TAG, "entered DisplayLoggingInfo");
        // Reuses the single intent built in onCreate, overwriting the same two extras each time.
        mIntent.putExtra("time", new Date().toLocaleString());
        mIntent.putExtra("counter", String.valueOf(++counter));
        sendBroadcast(mIntent);
    }


    private NotificationManager mNotifyManager;
    private int notificationID = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("service estacionamiento", "oncreate ServiceEstacionamientoActivo");

        mAppAparcar = ((AppAparcar) getApplication());
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                RunTask();
            }
        }, 0, TIMER_PERIOD_SECONDS * 1000);//segundos en milisegundos

        // The broadcast intent is only built here, after the timer is scheduled;
        // DisplayLoggingInfo depends on it being set.
        mIntent = new Intent(BROADCAST_ACTION);
        Log.d("service estacionamiento", "fin oncreate ServiceEstacionamientoActivo");
    }

    private void RunTask() {
        // Without a non-empty token no request is made on that tick, but the timer keeps running.
        if (mAppAparcar.getLoginTokenUsuario() != null && mAppAparcar.getLoginTokenUsuario().length() > 0) {
            Log.d("service estacionamiento", "runtask");
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Log.d("service", "runtask");

                    Log.d("service", "get estacionamiento");
                    CnnGetEstacionamientoActivo objCnnGetEstacionamientoActivo = new CnnGetEstacionamientoActivo(getApplicationContext(), setOnGetEstacionamientoActivo);
                    objCnnGetEstacionamientoActivo.getEstacionamientoActivo(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.getImei());
                }
            });
            thread.start();
        }
    }

    CnnGetEstacionamientoActivo.OnGetEstacionamientoActivoListener setOnGetEstacionamientoActivo = new CnnGetEstacionamientoActivo.OnGetEstacionamientoActivoListener() {
        @Override
        public void OnGetEstacionamientoActivo(int resultado) {
            try {
                DAO dao = new DAO(getApplication());
                dao.openDB();
                ItemZonaAzulEstacionamiento objEstacionamiento = dao.ZonaAzulEstacionamiento().getEstacionamiento();
                dao.closeDB();

                if (objEstacionamiento != null) {
                    // Result 0 or an electric parking counts as found; for a non-electric record,
                    // result 1 means the server has no such parking and any other nonzero result
                    // is only logged.
                    if (resultado != 0 && objEstacionamiento.isMblnElectrico() == false) {
                        if (resultado == 1) {
                            Log.d("OnGetEstacionamiento", "ESTACIONAMIENTO NO ENCONTRADO ! ! ! ! ! ! ! ! ! !");
                            try {
                                Log.d("OnGetEstacionamiento", "ELIMINAR ESTACIONAMIENTO LOCAL ! ! ! ! ! ! ! ! ! !");
                                DAO daoEliminar = new DAO(getApplication());
                                daoEliminar.openDB();
                                daoEliminar.ZonaAzulEstacionamiento().deleteAll();
                                daoEliminar.closeDB();

                                // Removing before posting leaves at most one pending broadcast,
                                // sent about one second later.
                                handler.removeCallbacks(sendUpdatesToUI);
                                handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

                                Log.d("OnGetEstacionamiento", "tancar servei");
                                // Stopping the service and cancelling the timer together end
                                // polling; the notification with id 1 and the app notification
                                // flag are then cleared.
                                stopSelf();
                                mTimer.cancel();

                                Log.d("OnGetEstacionamiento", "tancar cortinilla");
                                mNotifyManager = (NotificationManager) getSystemService(getApplication().NOTIFICATION_SERVICE);
                                mNotifyManager.cancel(notificationID);

                                mAppAparcar.setIsNotification(false);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            Log.d("OnGetEstacionamiento", "ESTACIONAMIENTO ENCONTRADO ! ! !");
                        }
                    } else {
                        Log.d("OnGetEstacionamiento", "Hemos encontrado la estancia en el servidor, todo okey");
                    }
                } else {
                    // With no local parking record there is nothing to check, so polling ends
                    // without deleting or broadcasting.
                    stopSelf();
                    mTimer.cancel();
                }
            } catch (Exception exception) {
                Log.d("OnGetEstacionamiento", "error");
                exception.printStackTrace();
            } finally {
                Log.d("OnGetEstacionamiento", "final");
            }
        }
    };

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            DisplayLoggingInfo();
        }
    };
}
