package com.peltatra.pro.devices;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Reads steps, sleep and heart rate from the Google Fit history. Each screen makes its own
 * instance, so the connection is shared: the client is static and the connected state is kept in
 * the default shared preferences. Answers come on the main thread.
 */
public class GoogleFitService extends RemoteHealthService {

    private static final String TAG = "GoogleFitService";
    private static final String PREF_CONNECTED = "googlefit_connected";

    private static GoogleApiClient client;
    private final Activity activity;

    public GoogleFitService(Activity activity) {
        this.activity = activity;
    }

    public void connect(final OnConnectedListener connectedListener, OnErrorListener errorListener) {
        client = new GoogleApiClient.Builder(activity)
                .addApi(Fitness.HISTORY_API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        setConnected(true);
                        connectedListener.onConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.w(TAG, "Connection suspended: " + cause);
                    }
                })
                .build();
        client.connect();
    }

    public void disconnect(OnDisconnectedListener disconnectedListener, OnErrorListener errorListener) {
        if (client != null) {
            client.disconnect();
            client = null;
        }
        setConnected(false);
        disconnectedListener.onDisconnected();
    }

    public boolean isConnected() {
        return preferences().getBoolean(PREF_CONNECTED, false);
    }

    /**
     * The connection stays for the other screens; only disconnect ends it.
     */
    public void close() {

    }

    private void setConnected(boolean connected) {
        preferences().edit().putBoolean(PREF_CONNECTED, connected).apply();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    /**
     * Daily reads use buckets of a day from midnight; for sleep they start at the noon before, so
     * that a night counts whole to the day it ends.
     */
    @Override
    void query(Metric metric, final boolean hourly, Date startDate, Date endDate, final OnRead onRead) {
        final long shift = !hourly && metric == Metric.SLEEP ? -12 * HOUR : 0;
        long start = hourly ? hourStart(startDate) : dayStart(startDate, 0).getTime() + shift;
        long end = hourly ? endDate.getTime() : dayStart(endDate, 1).getTime() + shift;
        final DataReadRequest request = new DataReadRequest.Builder()
                .aggregate(metric == Metric.STEPS ? DataType.TYPE_STEP_COUNT_DELTA
                        : metric == Metric.SLEEP ? DataType.TYPE_SLEEP_SEGMENT : DataType.TYPE_HEART_RATE_BPM)
                .bucketByTime(1, hourly ? TimeUnit.HOURS : TimeUnit.DAYS)
                .setTimeRange(start, end, TimeUnit.MILLISECONDS)
                .build();
        Fitness.getHistoryClient(activity).readData(request).addOnCompleteListener(new OnCompleteListener<DataReadResponse>() {
            @Override
            public void onComplete(@NonNull Task<DataReadResponse> task) {
                SortedMap<Long, Double> values = new TreeMap<>();
                if (task.isSuccessful()) {
                    for (Bucket bucket : task.getResult().getBuckets()) {
                        long bucketStart = bucket.getStartTime(TimeUnit.MILLISECONDS) - shift;
                        // A day's bucket is 24 hours long, so across a clock change it starts an
                        // hour off midnight; the nearest midnight is its day.
                        add(values, hourly ? bucketStart : dayStart(new Date(bucketStart + 12 * HOUR), 0).getTime(), bucket.getValue());
                    }
                } else {
                    Log.e(TAG, "Read of " + request.getDataType() + " failed");
                }
                onRead.onRead(values);
            }
        });
    }
}
