// Stand-in for Google Fit (a cloud service reached through the Play services app): holds the steps, sleep and heart rate that the start or a test put into it.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps readings in static tables shared by every HistoryClient. value sums the steps with from ≤
 * time < to, and averages the heart rates in that span, giving 0 without readings.
 */
public final class Fitness {

    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");

    private static final TreeMap<Long, Integer> STEPS = new TreeMap<>();
    private static final List<long[]> SLEEP = new ArrayList<>();
    private static final TreeMap<Long, Integer> HEART_RATE = new TreeMap<>();

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context) {
        return new HistoryClient();
    }

    public static synchronized void putSteps(Date time, int steps) {
        Integer stored = STEPS.get(time.getTime());
        // Steps put at the same time add up, while heart rate keeps only the last reading.
        STEPS.put(time.getTime(), (stored == null ? 0 : stored) + steps);
    }

    public static synchronized void putSleep(Date start, Date end) {
        SLEEP.add(new long[]{start.getTime(), end.getTime()});
    }

    public static synchronized void putHeartRate(Date time, int bpm) {
        HEART_RATE.put(time.getTime(), bpm);
    }

    public static synchronized void clear() {
        STEPS.clear();
        SLEEP.clear();
        HEART_RATE.clear();
    }

    static synchronized float value(DataType dataType, long from, long to) {
        switch (dataType) {
            case TYPE_STEP_COUNT_DELTA:
                int steps = 0;
                for (int value : STEPS.subMap(from, to).values()) {
                    steps += value;
                }
                return steps;
            case TYPE_SLEEP_SEGMENT:
                // Only the part of each sleep inside the span counts.
                long asleep = 0;
                for (long[] sleep : SLEEP) {
                    asleep += Math.max(0, Math.min(sleep[1], to) - Math.max(sleep[0], from));
                }
                return asleep / 60000f;
            default:
                Map<Long, Integer> readings = HEART_RATE.subMap(from, to);
                long total = 0;
                for (int bpm : readings.values()) {
                    total += bpm;
                }
                return readings.isEmpty() ? 0 : (float) total / readings.size();
        }
    }
}
