/*
 * After boot, sends an explicit broadcast to ServiceDestroyReceiver, but only when the database
 * helper reports that a profile is stored.
 */
package com.peltatra.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltatra.pro.ApplicationEx;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ApplicationEx.getInstance().getDatabaseHelper().isProfilePresent())
            context.sendBroadcast(new Intent(context, ServiceDestroyReceiver.class));
    }
}
