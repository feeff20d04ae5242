/*
 * Implements the Android account authenticator for this app's accounts. Only addAccount does real
 * work: it returns an Intent that opens AccountPreferences and carries the caller's response
 * object and a new-account flag. The other callbacks log and then return null, return false for
 * features, or throw, so no credentials or auth tokens are ever issued here.
 */
package org.kc.and.ical.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.kc.and.ical.pref.AccountPreferences;

/**
 * This class is an implementation of AbstractAccountAuthenticator for
 * the accounts of this application.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    private static final String TAG = "Authenticator";
    /**
     * Kept so that addAccount can build an Intent aimed at AccountPreferences.
     */
    private final Context mContext;
    
    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, 
            String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options) {
        // The account is not created here; AccountManager launches the Intent returned under
        // KEY_INTENT, and the preferences screen gets the response object so it can report the
        // result.
        final Intent intent = new Intent(mContext, AccountPreferences.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Tells AccountPreferences that it is creating a new account rather than editing one.
        intent.putExtra("org.kc.and.ical.newAccount", true);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response, Account account, Bundle options) {
        Log.v(TAG, "confirmCredentials()");
        // Only logs; no credentials are checked and no result Bundle is built.
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle editProperties(
            AccountAuthenticatorResponse response, String accountType) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
        	Log.v(TAG, "editProperties()");
        }
        // Any request to edit properties ends in UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response, Account account, String[] features) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
        	Log.v(TAG, "hasFeatures()");
        }
        final Bundle result = new Bundle();
        // Reports false for any requested feature list, including an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
    		Account account, String authTokenType, Bundle loginOptions) {
    	if (Log.isLoggable(TAG, Log.VERBOSE)) {
    		Log.v(TAG, "updateCredentials()");
    	}
    	// Like confirmCredentials, nothing is updated and no Bundle is returned.
    	return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
    	// null means we don't support multiple authToken types
    	if (Log.isLoggable(TAG, Log.VERBOSE)) {
    		Log.v(TAG, "getAuthTokenLabel()");
    	}
    	return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
    		Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        // No auth token is created or stored for any account or token type.
        return null;
    }

}
