/*
 * Reacts to an incoming alarm broadcast by asking CommonUtils.startSyncIfRequired to start a sync
 * if one is needed.
 */
package com.peltatra.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltatra.pro.utils.CommonUtils;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtils.startSyncIfRequired(context);
    }
}
