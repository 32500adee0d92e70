/*
 * Builds and posts an ongoing notification for the current parking stay, whose expanded custom
 * layout shows the vehicle plate, a running elapsed-time chronometer, the street and the limit
 * time. startNotification must run first: it stores the context, app object, stay item and
 * activity in fields, looks up the plate through the DAO, and posts only while the app-wide
 * notification flag is false, setting it to true. Tapping the notification or its button reopens
 * ActMainFrag with an extra that picks the recharge or the stay screen, depending on whether the
 * stay is electric. stopNotification and the inner timer task reuse the manager, ID, views and
 * entry time left in fields by that call.
 */
package com.obnotro.tortosa.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

public class Notificacion {

    private    Notification foregroundNote;
    private    NotificationManager     mNotifyManager;
    private    Notification.Builder     mBuilder;
    /**
     * The same ID is used to post and to cancel, so a later notify with this ID replaces the shown
     * notification instead of adding a second one.
     */
    private    int              notificationID = 1;
    private    RemoteViews bigView;
    private Context mContext;
    /**
     * Entry time of the stay; the timer task reads it to build its elapsed-time text.
     */
    private Date mdatFechaHoraEntrada = null;
    private ActMainFrag mActivity ;
    private AppAparcar mAppAparcar;
    private String matricula;
    private ItemZonaAzulEstacionamiento izae;


    public void startNotification(Context c, AppAparcar appAparcar, ItemZonaAzulEstacionamiento ite, ActMainFrag act) {

        mContext = c;
        mAppAparcar = appAparcar;
        izae = ite;
        mActivity = act;
        mdatFechaHoraEntrada = izae.getFechaHoraEntrada();

        mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The database is opened only for the plate lookup and closed right after; if the lookup
        // throws, matricula stays the empty string and the notification is still built with a
        // blank plate.
        DAO daoNot = new DAO(mContext);
        daoNot.openDB();
        matricula = "";
        int id = izae.getVehiculoId();
        try {
            matricula = daoNot.Vehiculos().getVehiculo(id).getMatricula();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("CONTROL", "       - - - - - - - - - - - - - - > > > " + matricula);
        daoNot.closeDB();


        // Nothing is posted while the app flag is already true, and it is set before building, so
        // repeated calls post once; stopNotification leaves this flag unchanged.
        if (!mAppAparcar.getIsNotification()) {
            mAppAparcar.setIsNotification(true);

            Intent notifyIntent = new Intent(mActivity, ActMainFrag.class);
            Intent ButtonIntent = new Intent(mActivity, ActMainFrag.class);

            if(izae.isMblnElectrico()){
                notifyIntent.putExtra("IdNotificacion", ActMainFrag.OPEN_LAYOUT_ESTADO_RECARGA);
                ButtonIntent.putExtra("IdNotificacion", ActMainFrag.OPEN_LAYOUT_ESTADO_RECARGA_POPUP);

            }else {
                notifyIntent.putExtra("IdNotificacion", ActMainFrag.OPEN_LAYOUT_ESTADO_ESTANCIA);
                ButtonIntent.putExtra("IdNotificacion", ActMainFrag.OPEN_LAYOUT_ESTADO_ESTANCIA_POPUP);
            }
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ButtonIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);



            // The request code is the current time masked to its low 28 bits, always non-negative
            // and different between calls, so with flags 0 an older PendingIntent carrying stale
            // extras is not reused, since extras do not count when matching.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                    mActivity, (int) (System.currentTimeMillis() & 0xfffffff), notifyIntent, 0
            );
            PendingIntent ButtonPendingIntent;
            // Fixed request codes 7 and 6 keep the electric and non-electric button intents apart;
            // with flags 0 an existing match keeps the extras it was first created with.
            if(izae.isMblnElectrico()){
                ButtonPendingIntent = PendingIntent.getActivity(
                        mActivity, 7, ButtonIntent, 0
                );
            }else{
                ButtonPendingIntent = PendingIntent.getActivity(
                        mActivity, 6, ButtonIntent, 0
                );
            }



            bigView = new RemoteViews(mActivity.getApplicationContext().getPackageName(), R.layout.custom_notification_layout);
            mBuilder = new Notification.Builder(mActivity);

            String contentText = "";
            String contentTitle = "";
            switch (mAppAparcar.getPerfilIdioma()){
                case "ca": contentTitle = "Informació de l'Estada";
                    contentText = "Cliqui per veure la informació detallada";
                    break;
                case "en": contentTitle = "Parking Information";
                    contentText = "Click here to see the details";
                    break;
                default:contentTitle = "Información de Estacionamiento";
                    contentText = "Pulse para ver la información detallada";
                    break;
            }



            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The second setChannelId replaces the first, so the notification goes to
                // "my_channel_001", the same channel created just before notify.
                foregroundNote = mBuilder
                        .setContentTitle( contentTitle)
                        .setChannelId("canal_1")
                        .setContentText(contentText)
                        .setChannelId("my_channel_001")
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setLargeIcon(((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                        .setContentIntent(notifyPendingIntent)
                        .setColor(mActivity.getResources().getColor(R.color.red_tortosa))
                        .build();
            }else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                foregroundNote = mBuilder
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setLargeIcon(((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                        .setContentIntent(notifyPendingIntent)
                        .setColor(mActivity.getResources().getColor(R.color.red_tortosa))
                        .build();
            } else {

                // Below Lollipop setColor is left out; the other settings match the newer
                // branches.
                foregroundNote = mBuilder
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setLargeIcon(((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                        .setContentIntent(notifyPendingIntent)
                        .build();
            }




            // The custom layout is attached after build as the expanded view; the texts,
            // chronometer and click intent set on it below all happen before notify, so the posted
            // notification carries them.
            foregroundNote.bigContentView = bigView;

            bigView.setOnClickPendingIntent(R.id.notButton, ButtonPendingIntent);

            mdatFechaHoraEntrada = izae.getFechaHoraEntrada();
            // Chronometer base shifted back by the time already parked
            long timerBase = SystemClock.elapsedRealtime();
            // Example: entry 90 minutes ago gives timeDifference 5,400,000 ms, so the base becomes
            // elapsedRealtime minus that and the chronometer starts at 1:30:00 and keeps counting.
            long timeDifference = Calendar.getInstance().getTimeInMillis() - izae.getFechaHoraEntrada().getTime();
            // An entry time in the future would give a negative difference; clamping to 0 makes
            // the chronometer start from zero.
            if(timeDifference < 0)
                timeDifference = 0;
            long localBase = timerBase - timeDifference;
            bigView.setTextViewText(R.id.textView1, matricula );
            bigView.setChronometer(R.id.chronometer, localBase, null, true);
            bigView.setTextViewText(R.id.textView3, izae.getCalleDescripcion());
            bigView.setTextViewText(R.id.textView5, mAppAparcar.dateToString(izae.getFechaHoraLimite(),"dd-MM-yyyy HH:mm"));

            // Labels follow the same profile-language choice as the title: "ca" and "en" have
            // their own texts and any other code falls to the default.
            switch (mAppAparcar.getPerfilIdioma()){
                case "ca":bigView.setTextViewText(R.id.textView2, "TEMPS: ");
                    bigView.setTextViewText(R.id.textView4, "LÍMIT: ");
                    break;
                case "en": bigView.setTextViewText(R.id.textView2, "TIME: ");
                    bigView.setTextViewText(R.id.textView4, "MAXIMUM: ");
                    break;
                default:bigView.setTextViewText(R.id.textView2, "TIEMPO: ");
                    bigView.setTextViewText(R.id.textView4, "LÍMITE: ");
                    break;
            }

            Log.d("FragZonaAzulResume", " - - - - - - - - - - >   mNotifyManager 2" );

            mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

            // On O and above the channel must exist before notify; creating it again with the same
            // ID does not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id2 = "my_channel_001";
                CharSequence channelName = "canal 1";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(id2, channelName, importance);
                mNotifyManager.createNotificationChannel(channel);
            }

            mNotifyManager.notify(notificationID, foregroundNote);
        }
    }

    /**
     * Relies on mNotifyManager set by startNotification; calling this first throws a
     * NullPointerException.
     */
    public void stopNotification() {
        this.mNotifyManager.cancel(this.notificationID);
    }

    /**
     * Posts to the UI thread and writes the elapsed time since entry, with " h" appended, into the
     * chronometer view; it needs startNotification to have set mActivity, bigView and the entry
     * time.
     */
    class MyTimerTaskCortinilla extends TimerTask {
        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any failure while building or setting the text is caught and ignored, so the
                    // task keeps running quietly.
                    try {
                        String textoFechaEntrada;
                        String sFecha;
                        sFecha = mAppAparcar.tiempoTranscurrido(mdatFechaHoraEntrada,new Date());
                        textoFechaEntrada = sFecha+ " h";
                        bigView.setTextViewText(R.id.chronometer, textoFechaEntrada);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public String getMatricula() {
        return this.matricula;
    }
}
