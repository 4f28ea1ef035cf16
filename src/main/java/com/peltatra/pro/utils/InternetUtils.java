/*
 * Reports whether the device has a connected network right now, asking ConnectivityManager on
 * every call and caching nothing.
 */
package com.peltatra.pro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {
    private final Context context;

    private InternetUtils(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by this
        // object.
        this.context = context.getApplicationContext();
    }

    public static InternetUtils getInstance(Context context) {
        return new InternetUtils(context);
    }

    public boolean available() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service and no active network both read as offline.
        return info != null && info.isConnected();
    }
}
