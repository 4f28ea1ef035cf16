// Stand-in for a Google Fit time bucket (a cloud service reached through the Play services app): one span of a history read and its aggregate value.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Bucket {

    private final long startMillis;
    private final long endMillis;
    private final float value;

    /**
     * Made by HistoryClient.readData.
     */
    public Bucket(long startMillis, long endMillis, float value) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.value = value;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The steps in the span, the minutes asleep in it, or the average heart rate of its readings
     * (0 without readings), as the request's data type asks.
     */
    public float getValue() {
        return value;
    }
}
