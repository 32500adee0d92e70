/*
 * Stand-in for Firebase's FirebaseMessagingService: a Service that the push service starts with
 * the action com.google.firebase.MESSAGING_EVENT; the intent's extra "from" is the sender and every
 * other extra is a data field. The message is handed to onMessageReceived at once.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            Map<String, String> data = new HashMap<String, String>();
            for (String clave : extras.keySet()) {
                // Only "from" is left out here; the real data map also drops google.* and
                // collapse_key entries.
                if (!"from".equals(clave)) {
                    data.put(clave, String.valueOf(extras.get(clave)));
                }
            }
            onMessageReceived(new RemoteMessage(extras.getString("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
