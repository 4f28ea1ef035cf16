/*
 * Hosts one WYHSyncAdapter: onCreate builds it under a lock and keeps it in a static field, and
 * onBind hands its binder to the system.
 */
package com.peltatra.pro.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class WYHSyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static WYHSyncAdapter wyhSyncAdapter = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return wyhSyncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            wyhSyncAdapter = new WYHSyncAdapter(getApplicationContext(),true);
        }
    }
}
