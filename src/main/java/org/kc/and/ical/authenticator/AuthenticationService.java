/*
 * Android service that builds one Authenticator when it is created and gives that authenticator's
 * binder only to binds made with the authenticator action.
 */
package org.kc.and.ical.authenticator;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the Authenticator's binder to the system's account manager.
 */
public class AuthenticationService extends Service {

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Any other bind action gets null, so the authenticator cannot be reached through it.
		if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
			return authenticator.getIBinder();
		return null;
	}
}
