/*
 * Bound service that hands the account framework the binder of a new AccountAuthenticator created
 * on each bind.
 */
package com.solnonia.vtlib.authentication.authenticator;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class SolnoNiaAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator((Context)this).getIBinder();
    }
}
