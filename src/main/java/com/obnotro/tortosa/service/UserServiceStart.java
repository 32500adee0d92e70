/*
 * Starts the validation service for any broadcast this receiver gets, whatever its action.
 */
package com.obnotro.tortosa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UserServiceStart extends BroadcastReceiver {
    public UserServiceStart() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("user service start", "onreceive user service start");
        Intent oneTime = new Intent(context, ServiceValidatedUser.class);
        // Starting an already running service does not repeat onCreate, so no second timer is
        // made.
        context.startService(oneTime);
    }
}
