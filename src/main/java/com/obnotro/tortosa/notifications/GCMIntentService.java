/*
 * IntentService with worker name "GcmIntentService"; onHandleIntent is empty, so each intent
 * delivered to it is received and ignored.
 */
package com.obnotro.tortosa.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.obnotro.tortosa.app.AppAparcar;

public class GCMIntentService extends IntentService {

	private AppAparcar mAppAparcar;
	private Intent mintent;

	public GCMIntentService() {
        super("GcmIntentService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {

	}
}
