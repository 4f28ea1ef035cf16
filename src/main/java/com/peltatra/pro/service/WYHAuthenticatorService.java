/*
 * Exposes the app's account authenticator to the Android account framework by returning the
 * authenticator's binder from onBind.
 */
package com.peltatra.pro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.peltatra.pro.network.WYHAccountAuthenticator;

public class WYHAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        WYHAccountAuthenticator authenticator = new WYHAccountAuthenticator(this);
        return authenticator.getIBinder();
    }

}
