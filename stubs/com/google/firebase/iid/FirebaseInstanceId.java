/*
 * Stand-in for Firebase's FirebaseInstanceId: the token is made on this device, once per install,
 * and kept in its own SharedPreferences; there is no network call. It knows the app through
 * FirebaseInstanceIdService, so getToken returns null, as when no token is ready yet, until that
 * service has been created.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCIA = new FirebaseInstanceId();
    private static Context mContexto;

    private FirebaseInstanceId() {
    }

    static synchronized void setContexto(Context contexto) {
        mContexto = contexto.getApplicationContext();
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCIA;
    }

    public synchronized String getToken() {
        if (mContexto == null) {
            return null;
        }
        SharedPreferences preferencias = mContexto.getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
        String token = preferencias.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferencias.edit().putString("token", token).commit();
        }
        return token;
    }
}
