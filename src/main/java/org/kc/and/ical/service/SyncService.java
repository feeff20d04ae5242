/*
 * Android service that builds one SyncAdapter from the application context when it is created and
 * returns that adapter's binder for every bind, whatever the intent.
 */
package org.kc.and.ical.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the SyncAdapter's binder to the system's sync manager; the adapter is created once, with
 * the service.
 */
public class SyncService extends Service {

	private SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		syncAdapter = new SyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
