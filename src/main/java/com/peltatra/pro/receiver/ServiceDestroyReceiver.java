package com.peltatra.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltatra.pro.service.SleepService;

/** Starts SleepService again after it is destroyed, and after boot (BootCompleteReceiver). */
public class ServiceDestroyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SleepService.isServiceRunning) {
            context.startService(new Intent(context, SleepService.class));
        }
    }
}
