/*
 * Broadcast receiver that, on any intent it is sent, starts ServiceEstacionamientoActivo with an
 * explicit intent, ignoring the received intent's action and extras.
 */
package com.obnotro.tortosa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EstacionamientoServiceStart extends BroadcastReceiver {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    Log.d("user service start", "onreceive estacionamiento service start");
	    Intent myIntent = new Intent(context, ServiceEstacionamientoActivo.class);
	    context.startService(myIntent);
	  }
	}
