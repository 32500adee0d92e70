/*
 * Handles Firebase data messages for the parking app. When the payload's "app" field is 1, it
 * dispatches on the numeric "comando" field to one handler per command. Handlers update the local
 * database through DAO, change app-wide flags on AppAparcar, post system notifications, and send
 * LocalBroadcastManager intents such as "GCMParkingEntrada" for on-screen code to react to.
 * handleNow sets the shared fields mAppAparcar and mIntent, and every handler and both listeners
 * read them, so handleNow must run first. Most commands end with
 * GCMBroadcastReceiver.completeWakefulIntent(mIntent); the two network syncs instead call it from
 * their listener or catch block.
 */
package com.obnotro.tortosa.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetPerfilUsuario;
import com.obnotro.tortosa.connections.CnnGetVehiculos;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.ComercioPromocion.ComercioPromocion;
import com.obnotro.tortosa.objects.PerfilUsuario.ItemPerfilUsuario;
import com.obnotro.tortosa.objects.PerfilUsuario.PerfilUsuario;
import com.obnotro.tortosa.objects.Tarea.ItemTarea;
import com.obnotro.tortosa.objects.Vehiculo.ItemVehiculo;
import com.obnotro.tortosa.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFirebaseMessageReceived extends FirebaseMessagingService {

    /**
     * The Application cast to AppAparcar, assigned at the start of every handleNow call. Handlers
     * and both listeners read it, so none of them may run before handleNow has set it.
     */
    private AppAparcar mAppAparcar;
    /**
     * A new Intent for ActMainFrag is created on each handleNow call and only ever passed to
     * completeWakefulIntent. The listeners read this field when their callback fires, so they use
     * whatever intent the most recent handleNow stored.
     */
    private Intent mIntent;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("ContentValues", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("ContentValues", "Message data payload: " + remoteMessage.getData());
            // JSONObject built from the data map holds every value as a string. That is why
            // handlers read fields with getString and then parse numbers themselves.
            handleNow(new JSONObject(remoteMessage.getData()));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("ContentValues", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public void scheduleJob() {
    }


    public void handleNow(JSONObject data) {

        try{
            mAppAparcar = (AppAparcar)getApplication();

            // intent
            mIntent = new Intent(this, ActMainFrag.class);

            // "app" must parse to exactly 1, or the message is ignored. A missing or non-numeric
            // "app" or "comando" throws, which the outer catch swallows, so the message is dropped
            // silently. For example, {"app":"1","comando":"3"} reaches case 3.
            if (data.length() > 0 && Integer.valueOf(data.getString("app")) == 1) {
                switch (mAppAparcar.parseInt(data.getString("comando"))) {

                    // Cases 1 and 2 track car-park entry and exit for the QR row stored on the
                    // device.
                    case 1:
                        parkingEntrada(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    case 2:
                        parkingSalida(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    // Case 3 raises the pending-notification counter even when notificacion shows
                    // nothing because the profile has notifications turned off.
                    case 3:
                        notificacion(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        incrementarNotificaciones();
                        break;

                    // Cases 4 and 5 start asynchronous requests, so completeWakefulIntent is not
                    // called here. It is called later, in the listener's finally block, or in the
                    // handler's catch block if the request cannot be started.
                    case 4:
                        sincronizarVehiculos();
                        break;

                    case 5:
                        sincronizarPerfil();
                        break;

                    // Cases 6 and 7 complete the wakeful intent inside their handlers' finally
                    // blocks rather than here.
                    case 6:
                        sincronizarParametros();
                        break;

                    case 7:
                        tarjetaCaducada();
                        break;

                    case 8:
                        avisoTiempoZonaAzul(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        incrementarNotificaciones();
                        break;

                    case 9:
                        Log.d("GCMIntentService", "alta/modificacion de una promocion de comercio");
                        altaModificarComercioPromocion(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    case 10:
                        Log.d("GCMIntentService", "eliminacion de una promocion de comercio");
                        eliminarComercioPromocion(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    case 11:
                        altaTarjeta();
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    // Cases 12 and 14 share one handler. With true, case 12 also shows a
                    // notification under id 3 and raises the counter. Case 14 passes false, so it
                    // only clears notifications and broadcasts the result.
                    case 12:
                        Log.d("CASE 12", " -----------> CASE 12, HEM CRIDAT FINALITZAR ESTADA");
                        zonaAzulFinalizarEstancia(data,true);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        incrementarNotificaciones();
                        break;

                    case 13:
                        Log.d("CASE 13", " -----------> CASE 13, HEM D'ACTUALITZAR L'APP");
                        actualitzarVersioApp(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    case 14:
                        Log.d("CASE 14", " -----------> CASE 14, HEM CRIDAT FINALITZAR ESTADA");
                        zonaAzulFinalizarEstancia(data,false);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    case 15:
                        Log.d("CASE 15", " -----------> CASE 15, USUARI VALIDAT CORRECTAMENT");
                        usuarioValidado();
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    // Case 16 performs no action other than completing the wakeful intent.
                    case 16:
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);
                        break;

                    // Cases 17 and 18 run identical code. They show the zone notification, then,
                    // if an activity is registered and its current fragment is FragInicio, call
                    // onResume on that fragment directly so it reloads its data.
                    case 17:
                        avisoTiempoZonaAzul(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);

                        if(mAppAparcar.getmActivity() != null) {
                            //si el fragmento es el de inicio se refresca
                            ActMainFrag act = mAppAparcar.getmActivity();
                            if (act.getFragment() instanceof FragInicio) {
                                act.getFragment().onResume();
                            }
                        }
                        break;

                    case 18:
                        avisoTiempoZonaAzul(data);
                        // This is important.
                        GCMBroadcastReceiver.completeWakefulIntent(mIntent);

                        if(mAppAparcar.getmActivity() != null) {
                            //si el fragmento es el de inicio se refresca
                            ActMainFrag act = mAppAparcar.getmActivity();
                            if (act.getFragment() instanceof FragInicio) {
                                act.getFragment().onResume();
                            }
                        }
                        break;

                    // Unknown commands are only logged, and no completeWakefulIntent call is made
                    // for them.
                    default:
                        Log.d("CASE DESCONEGUT", " ---------> CASE DESCONEGUT");
                        break;

                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    // parkingEntrada
    private void parkingEntrada(JSONObject data) {

        try{
            String strIdQr =  "";
            DAO dao = new DAO(getApplicationContext());
            dao.openDB();
            Cursor cursor = dao.Qr().getQr();
            if (cursor.moveToNext()) {
                strIdQr = cursor.getString(cursor.getColumnIndex("qr_id"));
            }
            Log.d("parkingEntrada", "strIdQr: "+strIdQr);
            Log.d("parkingEntrada", "id_qr: "+data.getString("id_qr"));
            if(strIdQr.equals(data.getString("id_qr"))) {
                // Stores the entry flag, the time, the car park description and the parsed car
                // park id against the matched QR. The listener then receives only "fecha_hora" in
                // the broadcast.
                dao.Qr().setEntrada(strIdQr, true, data.getString("fecha_hora"));
                dao.Qr().setParkingDescripcion(strIdQr, data.getString("parking"));
                dao.Qr().setIdParking(strIdQr, mAppAparcar.parseInt(data.getString("id_parking")));

                Intent intent1 = new Intent("GCMParkingEntrada");
                intent1.putExtra("fecha_hora",data.getString("fecha_hora"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
            }

            // Skipped if any getString above throws, leaving the cursor and the DB open.
            cursor.close();
            dao.closeDB();

        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    // parkingSalida
    private void parkingSalida(JSONObject data) {

        try{
            String strIdQr =  "";
            String strParkingDescripcion =  "";
            DAO dao = new DAO(this);
            dao.openDB();
            Cursor cursor = dao.Qr().getQr();
            if (cursor.moveToNext()) {
                strIdQr = cursor.getString(cursor.getColumnIndex("qr_id"));
                // The description is read before deleteQr removes the row, because it is sent as
                // the "ic_parking" extra afterwards.
                strParkingDescripcion = cursor.getString(cursor.getColumnIndex("parking_descripcion"));
            }
            if(strIdQr.equals(data.getString("id_qr"))) {
                dao.Qr().deleteQr(strIdQr);
                Intent intent1 = new Intent("GCMParkingSalida");
                intent1.putExtra("ic_parking",strParkingDescripcion);
                intent1.putExtra("entrada",data.getString("entrada"));
                intent1.putExtra("salida",data.getString("salida"));
                intent1.putExtra("precio",data.getString("precio"));
                // "matricula" is always sent as an empty string on a car park exit.
                intent1.putExtra("matricula","");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
            }
            cursor.close();
            dao.closeDB();

        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    // zonaAzulFinalizarEstancia
    private void zonaAzulFinalizarEstancia(JSONObject data, boolean visivel) {

        try{
            // cancelAll clears every notification this app has posted, from any command, before
            // the optional id-3 notification is shown.
            eliminarNotificacion();

            Intent intent1;
            if(visivel) {
                visualizarNotificacion(3,data.getString("titulo"));
            }

            DAO dao = new DAO(this);
            dao.openDB();
            // The stay is read before deleteAll empties the table. The object is still used for
            // the extras after the database is closed.
            ItemZonaAzulEstacionamiento iEstacionamiento = dao.ZonaAzulEstacionamiento().getEstacionamiento();
            dao.ZonaAzulEstacionamiento().deleteAll();
            dao.closeDB();

            intent1 = new Intent("GCMZonaAzulFinalizarEstancia");

            intent1.putExtra("calle",iEstacionamiento.getCalleDescripcion());
            intent1.putExtra("entrada",data.getString("entrada"));
            intent1.putExtra("salida",data.getString("salida"));
            intent1.putExtra("total",data.getString("total"));
            intent1.putExtra("total_euros",data.getString("total_euros"));
            intent1.putExtra("total_puntos",data.getString("total_puntos"));
            intent1.putExtra("total_sin_descuento",data.getString("total_sin_descuento"));
            intent1.putExtra("promos",data.getString("promos"));
            intent1.putExtra("id",data.getString("id"));
            intent1.putExtra("matricula",iEstacionamiento.getMatricula());
            intent1.putExtra("ciudad",iEstacionamiento.getCiudadNombre());

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);

        }catch(Exception e) {
            Log.d("ERROR", "promos GENERAL error");
            e.printStackTrace();
        }
    }

    private void eliminarNotificacion() {

        // eliminamos la notificacion
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    /**
     * NotificationManager.notify with an id already in use replaces that notification. So id 1
     * (general messages) and id 3 (blue-zone notices) each show at most one entry at a time.
     */
    private void visualizarNotificacion(int idNotificacion, String mensaje) {

        // intent
        Intent intent = new Intent(this, ActMainFrag.class);
        intent.putExtra("IdNotificacion",idNotificacion);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Masking with 0xfffffff keeps the value between 0 and 268435455, so the int cast is never
        // negative. A different request code gives a separate PendingIntent instead of reusing an
        // earlier one with flags 0.
        long nUniqueId = System.currentTimeMillis() & 0xfffffff;
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int)nUniqueId, intent, 0);

        NotificationManager mn = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificacion = new NotificationCompat.Builder(this, "canal_1")
                .setContentIntent(contentIntent)
                .setContentTitle(mensaje)
                .setSmallIcon(R.drawable.ic_launcher_notif)
                .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                .setVibrate(new long[]{100, 250, 100, 500})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLights(Color.RED, 1000, 3000)
                .setColor(getResources().getColor(R.color.red_tortosa))
                .setAutoCancel(true)
                .build();

        // Android 8.0 and later drop notifications whose channel does not exist, so "canal_1" is
        // created here with the same id the builder uses. Creating an existing channel again only
        // updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("canal_1", "Aparcar", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("notificació");

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        mn.notify(idNotificacion, notificacion);
    }

    private void notificacion(JSONObject data) {

        try{
            // If the profile has notifications turned off, nothing is shown, but handleNow still
            // raises the counter for case 3.
            if(mAppAparcar.getPerfilNotificaciones()) {
                visualizarNotificacion(1, data.getString("titulo"));
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On cod_error 0, the stored vehicle list is replaced wholesale: every vehicle row is deleted,
     * then the received list is inserted. Other codes leave the table untouched. finally completes
     * the wakeful intent whatever the outcome.
     */
    CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {

        @Override
        public void OnGetVehiculos(int cod_error, ArrayList<ItemVehiculo> arrVehiculos) {
            try{
                if(cod_error == 0){
                    DAO dao = new DAO(mAppAparcar);
                    dao.openDB();
                    dao.Vehiculos().deleteVehiculos();
                    dao.Vehiculos().setVehiculos(arrVehiculos);
                    dao.closeDB();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }finally {
                // This is important.
                GCMBroadcastReceiver.completeWakefulIntent(mIntent);
            }
        }

    };

    /**
     * Saves the fetched profile only when cod_error is 0. Like the vehicle listener, it completes
     * the wakeful intent in finally, even on error.
     */
    CnnGetPerfilUsuario.OnGetPerfilUsuarioListener setOnLoginGetPerfilUsuarioListener = new CnnGetPerfilUsuario.OnGetPerfilUsuarioListener() {

        @Override
        public void OnGetPerfilUsuario(int cod_error, ItemPerfilUsuario iDatosUsuario) {
            try{
                if(cod_error == 0){
                    PerfilUsuario.guardarPerfilUsuario(mAppAparcar, iDatosUsuario);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }finally {
                // This is important.
                GCMBroadcastReceiver.completeWakefulIntent(mIntent);
            }
        }

    };

    /**
     * Uses the stored login token. The catch completes the wakeful intent only when the request
     * cannot be started; otherwise setOnGetVehiculosListener does it when the reply arrives.
     */
    private void sincronizarVehiculos() {

        try{
            CnnGetVehiculos ag = new CnnGetVehiculos(this, setOnGetVehiculosListener);
            ag.getVehiculos(mAppAparcar.getLoginTokenUsuario());
        }catch(Exception e) {
            e.printStackTrace();
            // This is important.
            GCMBroadcastReceiver.completeWakefulIntent(mIntent);
        }

    }

    /**
     * Same pattern as sincronizarVehiculos, with setOnLoginGetPerfilUsuarioListener completing the
     * wakeful intent.
     */
    private void sincronizarPerfil() {

        try{
            CnnGetPerfilUsuario ag = new CnnGetPerfilUsuario(this, setOnLoginGetPerfilUsuarioListener);
            ag.getPerfilUsuario(mAppAparcar.getLoginTokenUsuario());
        }catch(Exception e) {
            e.printStackTrace();
            // This is important.
            GCMBroadcastReceiver.completeWakefulIntent(mIntent);
        }

    }

    /**
     * Nothing is fetched here. It only stores a TAREA_GET_PARAMETROS task row with id 0 and an
     * empty payload.
     */
    private void sincronizarParametros() {

        try{
            DAO dao = new DAO(this);
            dao.openDB();
            ItemTarea iTarea = new ItemTarea(0, ItemTarea.TAREA_GET_PARAMETROS, "");
            dao.Tareas().setTarea(iTarea);
            dao.closeDB();
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            // This is important.
            GCMBroadcastReceiver.completeWakefulIntent(mIntent);
        }

    }

    /**
     * Marks the card as inactive, then removes the QR rows that deleteQrsNoUsados selects.
     */
    private void tarjetaCaducada() {

        try{
            mAppAparcar.setEstadoTarjeta(false);

            DAO dao = new DAO(this);
            dao.openDB();
            dao.Qr().deleteQrsNoUsados();
            dao.closeDB();

        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            // This is important.
            GCMBroadcastReceiver.completeWakefulIntent(mIntent);
        }

    }

    /**
     * The wakeful intent for case 15 is completed by handleNow, not here.
     */
    private void usuarioValidado() {

        try{

            mAppAparcar.setPerfilValidado(true);

        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    private void altaTarjeta() {

        try{
            mAppAparcar.setEstadoTarjeta(true);
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    private void avisoTiempoZonaAzul(JSONObject data) {

        try{
            visualizarNotificacion(3,data.getString("titulo"));

        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves "version_min" to the "Config" preferences. commit writes synchronously, so the value
     * is stored before the case finishes.
     */
    private void actualitzarVersioApp(JSONObject data) {

        try{
            String strVersionMin = data.getString("version_min");
            SharedPreferences settings = getSharedPreferences("Config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("version_min", strVersionMin);
            editor.commit();
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues a TAREA_GET_PROMOCION task for the promotion id, but only if one with the same type
     * and id is not already stored, so repeated messages for one promotion add a single task.
     */
    private void altaModificarComercioPromocion(JSONObject data) {

        try{

            DAO dao = new DAO(this);
            dao.openDB();
            Log.d("altaModificarComercioPr", "1");
            if(!dao.Tareas().existe(ItemTarea.TAREA_GET_PROMOCION, data.getString("id"))){
                ItemTarea iTarea = new ItemTarea(0, ItemTarea.TAREA_GET_PROMOCION, data.getString("id"));
                dao.Tareas().setTarea(iTarea);
                Log.d("altaModificarComercioPr", "tarea añadida");
            }else{
                Log.d("altaModificarComercioPr", "ya existe la tarea! no se añade");
            }

            dao.closeDB();
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    private void eliminarComercioPromocion(JSONObject data) {

        try{

            // Removal happens immediately with the parsed "id", unlike add or change, which is
            // only queued as a task.
            ComercioPromocion.eliminarPromocion(this, mAppAparcar.parseInt(data.getString("id")));

        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after cases 3, 8 and 12.
     */
    public void incrementarNotificaciones() {

        mAppAparcar.incNotificacionesPendientes();

    }


}
