// Stand-in for a Google Fit time bucket (a cloud service reached through the Play services app): one span of a history read and its aggregate value.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Bucket {

    private final long startMillis;
    private final float value;

    /**
     * Made by HistoryClient.readData.
     */
    public Bucket(long startMillis, float value) {
        this.startMillis = startMillis;
        this.value = value;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The steps in the span, the minutes asleep in it, or the average heart rate of its readings
     * (0 without readings), as the request's data type asks.
     */
    public float getValue() {
        return value;
    }
}
