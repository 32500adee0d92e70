/*
 * Broadcast receiver that, on any intent it is sent, starts the task-queue service ServiceAparcar
 * with an explicit intent.
 */
package com.obnotro.tortosa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceStart extends BroadcastReceiver {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    Log.d("user service start", "onreceive service start");
	    Intent myIntent = new Intent(context, ServiceAparcar.class);
	    context.startService(myIntent);
	  }
	}
