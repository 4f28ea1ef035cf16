// Stand-in for a Google Fit data type (a cloud service reached through the Play services app).
package com.google.android.gms.fitness.data;

public enum DataType {
    /** Steps taken. */
    TYPE_STEP_COUNT_DELTA,
    /** Minutes asleep. */
    TYPE_SLEEP_SEGMENT,
    /** Heart rate, in beats a minute. */
    TYPE_HEART_RATE_BPM
}
