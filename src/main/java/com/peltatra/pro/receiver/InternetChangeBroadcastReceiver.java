/*
 * Reports connectivity changes inside the app. It reads current availability from InternetUtils,
 * publishes it as a local netConnect broadcast with a boolean status extra, then lets CommonUtils
 * decide whether to start a sync.
 */
package com.peltatra.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.peltatra.pro.utils.CommonUtils;
import com.peltatra.pro.utils.InternetUtils;

public class InternetChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(getClass().getSimpleName(), InternetUtils.getInstance(context).available() + "");
        Intent internetIntent = new Intent("netConnect");
        if (InternetUtils.getInstance(context).available()) {
            internetIntent.putExtra("status", true);
        } else {
            internetIntent.putExtra("status", false);
        }
        // A local broadcast only reaches receivers registered in this process through
        // LocalBroadcastManager.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        mgr.sendBroadcast(internetIntent);
        CommonUtils.startSyncIfRequired(context);
    }
}
