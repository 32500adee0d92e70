/*
 * Checks with the server every five minutes whether the logged-in user has been validated, using
 * the token held by the application object. A timer runs the first check at once, then at a fixed
 * rate, with each tick starting a new thread for the request. A result of zero marks the profile
 * validated and stops the service. That path and onDestroy both cancel the timer.
 */
package com.obnotro.tortosa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetUsuarioValidado;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceValidatedUser extends Service {

    private Timer mTimer = null;

    /**
     * Multiplied by 1000 below, so the timer period is 300000 ms.
     */
    private final long TIMER_PERIOD_SECONDS = 300;

    private AppAparcar mAppAparcar;

    public ServiceValidatedUser() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("service updated user", "oncreate");

        // The cast needs the manifest's application class to be AppAparcar, or onCreate throws
        // ClassCastException.
        mAppAparcar = (AppAparcar) getApplication();

        // Poll the server periodically until the user is validated
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                RunTask();
            }
        }, 0, TIMER_PERIOD_SECONDS * 1000);
    }

    private void RunTask() {
        Log.d("service updated user", "runtask");
        // The token is read only when this thread runs, so a token changed between ticks is used
        // on the next check.
        final Thread t = new Thread(new Runnable() {
            public void run() {
                Log.d("service", "runtask");

                Log.d("service", "get usuario validado");

                CnnGetUsuarioValidado c = new CnnGetUsuarioValidado(getApplicationContext(), setOnGetUsuarioValidado);
                c.getUsuarioValidado(mAppAparcar.getLoginTokenUsuario());

            }
        });

        t.start();
    }



    CnnGetUsuarioValidado.OnGetUsuarioValidadoListener setOnGetUsuarioValidado =
            new CnnGetUsuarioValidado.OnGetUsuarioValidadoListener() {

                @Override
                public void OnGetUsuarioValidado(int result) {
                    try {
                        if (result == 0) {
                            Log.d("OnGetUsuarioActivoListe", "USUARIO ACTIVO ! ! ! ! ! ! ! ! ! !");
                            try {
                                mAppAparcar.setPerfilValidado(true);
                                Log.d("OnGetUsuarioActivoListe", "tancar servei");
                                ServiceValidatedUser.this.stopSelf();

                                // stopSelf leads to onDestroy, which cancels the timer again; a
                                // second Timer.cancel call has no effect.
                                mTimer.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any nonzero result leaves the timer running, so the check repeats on
                            // the next tick.
                            Log.d("OnGetUsuarioActivoListe", "USUARIO ESTA INACTIVO ! ! !");
                        }
                    } catch (Exception e) {
                        Log.d("OnGetUsuarioActivoListe", "error");
                        e.printStackTrace();
                    } finally {
                        Log.d("OnGetUsuarioActivoListe", "final");
                    }
                }
            };

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }
}
