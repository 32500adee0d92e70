package com.obnotro.tortosa.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnSetSenderId;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Keeps the Firebase registration token stored locally and reported to the backend.
 */
public class MyFirebaseTokenRefresh extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("ContentValues", "Refreshed token: " + refreshedToken);

        //Registramos el nuevo Token (Sender Id)
        sendRegistrationToServer(refreshedToken);

    }

    /**
     * Stores the token on the device and sends it to the server.
     *
     * @param token The new token.
     */
    public void sendRegistrationToServer(String token) {

        //Almacenamos en el dispositivo
        SharedPreferences settings = getSharedPreferences("Device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("firebase_sender_id", token);
        editor.commit();

        //Actualizamos el senderId
        CnnSetSenderId s = new CnnSetSenderId(this, setOnSetFirebaseSenderIdListener);
        AppAparcar mAppAparcar = (AppAparcar)getApplication();
        // The token argument is read back from the app, which presumably reads the
        // "firebase_sender_id" just committed. That is why the commit above must come first.
        s.setSenderId(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.getImei(), mAppAparcar.getFirebaseSenderId());

    }

    /**
     * The result code is ignored, so a failed registration is neither retried nor reported.
     */
    CnnSetSenderId.OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener = new CnnSetSenderId.OnSetFirebaseSenderIdListener() {

        @Override
        public void OnSetFirebaseSenderId(int cod_error) {
            //se ha registrado el ID
            Log.d("TOKEN REGISTERED", "TOKEN REGISTERED");
        }

    };

}
