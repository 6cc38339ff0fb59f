package com.cyneria.calfeedSync.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account authentication. It instantiates the authenticator and returns its IBinder
 **/
public class AuthenticatorService extends Service {
    private AccountAuthenticator accAuthenticator;

    /**
     * Instantiate the authenticator of this service
     **/
    @Override
    public void onCreate() {
        // Created once per service instance, before any bind, so onBind always has a binder to
        // return.
        accAuthenticator = new AccountAuthenticator(this);
    }

    /**
     * Return the AbstractAccountAuthenticator's IBinder
     **/
    @Override
    public IBinder onBind(Intent intent) {
        return accAuthenticator.getIBinder();
    }
}
