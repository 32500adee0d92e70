package com.obnotro.tortosa.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push broadcast and starts GCMIntentService holding a wake lock, which
 * completeWakefulIntent releases or which times out by itself.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component makes the intent reach this app's service only.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // RESULT_OK is the result passed back for an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
