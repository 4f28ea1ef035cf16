// Stand-in for the Fitbit Web API (a cloud service): answers in the Web API's JSON shapes with the steps, sleep and heart rate that the start or a test put into it.
package com.beltafen.api;

import com.beltafen.api.exceptions.FitbitAPIException;
import com.beltafen.authentication.AuthenticationManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers with Fitbit Web API JSON built from three static in-memory stores rather than from the
 * cloud service. The static put methods fill the stores and clear empties them. Steps are summed
 * per clock hour, and the queries read them per day over [day start, next day start) or per hour.
 * The stores are shared by every instance and guarded by the class lock.
 */
public class FitbitClient {

    private static final TreeMap<Long, Integer> STEPS = new TreeMap<>();
    private static final List<Date[]> SLEEP = new ArrayList<>();
    private static final TreeMap<Long, Integer> HEART_RATE = new TreeMap<>();

    private final String accessToken;

    /**
     * Takes the token of AuthenticationManager.getCurrentAccessToken(); every query fails with
     * FitbitAPIException unless it is the token of the current sign-in.
     */
    public FitbitClient(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Adds the steps to the hour that holds the given time.
     */
    public static synchronized void putSteps(Date time, int steps) {
        long hour = hourStart(time);
        Integer stored = STEPS.get(hour);
        STEPS.put(hour, (stored == null ? 0 : stored) + steps);
    }

    public static synchronized void putSleep(Date start, Date end) {
        SLEEP.add(new Date[]{start, end});
    }

    public static synchronized void putHeartRate(Date time, int bpm) {
        HEART_RATE.put(time.getTime(), bpm);
    }

    public static synchronized void clear() {
        STEPS.clear();
        SLEEP.clear();
        HEART_RATE.clear();
    }

    /**
     * Steps per day from the start's day to the end's day, days without steps included:
     * {"activities-steps":[{"dateTime":"2024-05-01","value":"8421"},...]}
     */
    public String getSteps(Date startDate, Date endDate) {
        checkToken();
        List<Object> days = new ArrayList<>();
        synchronized (FitbitClient.class) {
            for (Calendar day = dayStart(startDate); !day.getTime().after(endDate); day.add(Calendar.DATE, 1)) {
                days.add(entry(day.getTime(), String.valueOf(sum(STEPS, day))));
            }
        }
        return json("activities-steps", days);
    }

    /**
     * A day's steps with its 24 hours:
     * {"activities-steps":[{"dateTime":"2024-05-01","value":"8421"}],
     * "activities-steps-intraday":{"dataset":[{"time":"00:00:00","value":0},...],"datasetInterval":1,"datasetType":"hour"}}
     */
    public String getStepsIntraday(Date date) {
        checkToken();
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> dataset = new ArrayList<>();
        Calendar day = dayStart(date);
        synchronized (FitbitClient.class) {
            answer.put("activities-steps", Collections.singletonList(entry(day.getTime(), String.valueOf(sum(STEPS, day)))));
            Calendar hour = (Calendar) day.clone();
            for (int i = 0; i < 24; i++) {
                Integer steps = STEPS.get(hour.getTimeInMillis());
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("time", String.format(Locale.US, "%02d:00:00", i));
                point.put("value", steps == null ? 0 : steps);
                dataset.add(point);
                hour.add(Calendar.HOUR_OF_DAY, 1);
            }
        }
        Map<String, Object> intraday = new LinkedHashMap<>();
        intraday.put("dataset", dataset);
        intraday.put("datasetInterval", 1);
        intraday.put("datasetType", "hour");
        answer.put("activities-steps-intraday", intraday);
        return new Gson().toJson(answer);
    }

    /**
     * The sleeps that end from the start's day to the end's day, dated by the day they end:
     * {"sleep":[{"dateOfSleep":"2024-05-01","startTime":"2024-04-30T23:10:00.000","endTime":"2024-05-01T06:40:00.000","minutesAsleep":450},...]}
     */
    public String getSleep(Date startDate, Date endDate) {
        checkToken();
        long from = dayStart(startDate).getTimeInMillis();
        Calendar to = dayStart(endDate);
        to.add(Calendar.DATE, 1);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        List<Object> sleeps = new ArrayList<>();
        synchronized (FitbitClient.class) {
            for (Date[] sleep : SLEEP) {
                if (sleep[1].getTime() >= from && sleep[1].getTime() < to.getTimeInMillis()) {
                    Map<String, Object> log = new LinkedHashMap<>();
                    log.put("dateOfSleep", day(sleep[1]));
                    log.put("startTime", time.format(sleep[0]));
                    log.put("endTime", time.format(sleep[1]));
                    // This is the whole span from start to end, unlike Fitbit, whose minutesAsleep
                    // leaves out time awake.
                    log.put("minutesAsleep", (sleep[1].getTime() - sleep[0].getTime()) / 60000);
                    sleeps.add(log);
                }
            }
        }
        return json("sleep", sleeps);
    }

    /**
     * The average heart rate of each day with readings, from the start's day to the end's day, as
     * FitBitHeartRate reads it: {"activities-heart":[{"dateTime":"2024-05-01","value":72},...]}
     */
    public String getHeartRate(Date startDate, Date endDate) {
        checkToken();
        List<Object> days = new ArrayList<>();
        synchronized (FitbitClient.class) {
            for (Calendar day = dayStart(startDate); !day.getTime().after(endDate); day.add(Calendar.DATE, 1)) {
                Calendar next = (Calendar) day.clone();
                next.add(Calendar.DATE, 1);
                Map<Long, Integer> readings = HEART_RATE.subMap(day.getTimeInMillis(), next.getTimeInMillis());
                if (!readings.isEmpty()) {
                    long total = 0;
                    for (int bpm : readings.values()) {
                        total += bpm;
                    }
                    // The value is a plain rounded average, e.g. readings 70 and 75 give 73,
                    // unlike Fitbit, whose value is an object with resting heart rate and zones.
                    days.add(entry(day.getTime(), Math.round((double) total / readings.size())));
                }
            }
        }
        return json("activities-heart", days);
    }

    /**
     * Fitbit rejects an unknown or expired token with 401. Here any token but the current
     * sign-in's fails, so a client made before a logout or a new sign-in stops working.
     */
    private void checkToken() {
        if (accessToken == null || !accessToken.equals(AuthenticationManager.getCurrentAccessToken())) {
            throw new FitbitAPIException("401 Unauthorized: not signed in to Fitbit");
        }
    }

    private static int sum(TreeMap<Long, Integer> values, Calendar day) {
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DATE, 1);
        int total = 0;
        for (int value : values.subMap(day.getTimeInMillis(), next.getTimeInMillis()).values()) {
            total += value;
        }
        return total;
    }

    private static Map<String, Object> entry(Date day, Object value) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("dateTime", day(day));
        entry.put("value", value);
        return entry;
    }

    private static String json(String key, List<Object> values) {
        return new Gson().toJson(Collections.singletonMap(key, values));
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static Calendar dayStart(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(hourStart(date));
        day.set(Calendar.HOUR_OF_DAY, 0);
        return day;
    }

    private static long hourStart(Date date) {
        Calendar hour = Calendar.getInstance();
        hour.setTime(date);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        return hour.getTimeInMillis();
    }
}
