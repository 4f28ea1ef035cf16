package com.peltatra.pro.devices;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.util.Log;

import com.beltafen.api.FitbitClient;
import com.beltafen.api.models.FitBitHeartRate;
import com.beltafen.authentication.AuthenticationHandler;
import com.beltafen.authentication.AuthenticationManager;
import com.beltafen.authentication.AuthenticationResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Reads steps, sleep and heart rate from the Fitbit Web API with the token of the Fitbit sign-in.
 * Connecting opens the sign-in page; its result reaches onAuthFinished through
 * AuthenticationManager.onActivityResult in the activity given here. Queries run off the main
 * thread and answer on it; a failed query (401 when signed out) answers with no data.
 */
public class FitbitService extends RemoteHealthService implements AuthenticationHandler {

    private static final String TAG = "FitbitService";

    private final Activity activity;
    /**
     * Kept from connect until the sign-in result arrives.
     */
    private OnConnectedListener connectedListener;
    private OnErrorListener errorListener;

    /**
     * The sign-in page answers the activity that starts it, so that activity is also the one the
     * user returns to; returnActivity names the screen the caller expects to come back to.
     */
    public FitbitService(Class<? extends Activity> returnActivity, Activity activity) {
        this.activity = activity;
    }

    public void connect(OnConnectedListener connectedListener, OnErrorListener errorListener) {
        this.connectedListener = connectedListener;
        this.errorListener = errorListener;
        try {
            AuthenticationManager.login(activity);
        } catch (ActivityNotFoundException e) {
            onAuthFinished(null);
        }
    }

    /**
     * A null result means the sign-in page could not be opened.
     */
    @Override
    public void onAuthFinished(AuthenticationResult result) {
        if (result != null && result.isSuccessful()) {
            if (connectedListener != null) {
                connectedListener.onConnected();
            }
        } else if (errorListener != null) {
            errorListener.onError(result == null ? "Fitbit sign-in is not available" : result.getErrorMessage());
        }
        connectedListener = null;
        errorListener = null;
    }

    public void disconnect(OnDisconnectedListener disconnectedListener, OnErrorListener errorListener) {
        AuthenticationManager.logout();
        disconnectedListener.onDisconnected();
    }

    public boolean isConnected() {
        return AuthenticationManager.isLoggedIn();
    }

    /**
     * Nothing is held open between queries.
     */
    public void close() {

    }

    @Override
    void query(final Metric metric, final boolean hourly, final Date startDate, final Date endDate, final OnRead onRead) {
        new AsyncTask<Void, Void, SortedMap<Long, Double>>() {
            @Override
            protected SortedMap<Long, Double> doInBackground(Void... params) {
                SortedMap<Long, Double> values = new TreeMap<>();
                try {
                    FitbitClient client = new FitbitClient(AuthenticationManager.getCurrentAccessToken());
                    if (metric == Metric.HEART_RATE) {
                        readHeartRate(client, startDate, endDate, values);
                    } else if (metric == Metric.SLEEP) {
                        readSleep(client, hourly, startDate, endDate, values);
                    } else {
                        readSteps(client, hourly, startDate, endDate, values);
                    }
                } catch (RuntimeException | ParseException e) {
                    // FitbitAPIException (401 while signed out) or an answer that does not parse.
                    Log.e(TAG, "Read " + metric, e);
                    values.clear();
                }
                return values;
            }

            @Override
            protected void onPostExecute(SortedMap<Long, Double> values) {
                onRead.onRead(values);
            }
        }.execute();
    }

    /**
     * Daily from activities-steps; hourly from each day's intraday dataset, summed per hour.
     */
    private static void readSteps(FitbitClient client, boolean hourly, Date startDate, Date endDate, SortedMap<Long, Double> values) throws ParseException {
        if (!hourly) {
            for (JsonElement day : parse(client.getSteps(startDate, endDate)).getAsJsonArray("activities-steps")) {
                JsonObject entry = day.getAsJsonObject();
                add(values, day(entry.get("dateTime").getAsString()), entry.get("value").getAsDouble());
            }
            return;
        }
        long from = hourStart(startDate);
        for (Date day = dayStart(startDate, 0); day.before(endDate); day = dayStart(day, 1)) {
            JsonObject intraday = parse(client.getStepsIntraday(day)).getAsJsonObject("activities-steps-intraday");
            for (JsonElement point : intraday.getAsJsonArray("dataset")) {
                JsonObject entry = point.getAsJsonObject();
                Calendar hour = calendar(day.getTime());
                hour.set(Calendar.HOUR_OF_DAY, Integer.parseInt(entry.get("time").getAsString().substring(0, 2)));
                if (hour.getTimeInMillis() >= from && hour.getTime().before(endDate)) {
                    add(values, hour.getTimeInMillis(), entry.get("value").getAsDouble());
                }
            }
        }
    }

    /**
     * Daily: minutes asleep by dateOfSleep (the day a sleep ends). Hourly: each sleep that
     * overlaps the range is cut into the clock hours it covers.
     */
    private static void readSleep(FitbitClient client, boolean hourly, Date startDate, Date endDate, SortedMap<Long, Double> values) throws ParseException {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        // A sleep that overlaps the end of an hourly range ends on a later day.
        Date lastDay = hourly ? dayStart(endDate, 1) : endDate;
        for (JsonElement log : parse(client.getSleep(startDate, lastDay)).getAsJsonArray("sleep")) {
            JsonObject sleep = log.getAsJsonObject();
            if (!hourly) {
                add(values, day(sleep.get("dateOfSleep").getAsString()), sleep.get("minutesAsleep").getAsDouble());
                continue;
            }
            long from = Math.max(time.parse(sleep.get("startTime").getAsString()).getTime(), startDate.getTime());
            long to = Math.min(time.parse(sleep.get("endTime").getAsString()).getTime(), endDate.getTime());
            for (long hour = hourStart(new Date(from)); hour < to; hour += HOUR) {
                add(values, hour, (Math.min(to, hour + HOUR) - Math.max(from, hour)) / 60000d);
            }
        }
    }

    /**
     * Asked day by day, as the answer's entries (FitBitHeartRate) carry no date.
     */
    private static void readHeartRate(FitbitClient client, Date startDate, Date endDate, SortedMap<Long, Double> values) {
        Gson gson = new Gson();
        for (Date day = dayStart(startDate, 0); !day.after(endDate); day = dayStart(day, 1)) {
            FitBitHeartRate heartRate = gson.fromJson(client.getHeartRate(day, day), FitBitHeartRate.class);
            if (heartRate.getActivitiesHeartRateList() != null) {
                for (FitBitHeartRate.ActivitiesHeartRate reading : heartRate.getActivitiesHeartRateList()) {
                    values.put(day.getTime(), reading.getValue());
                }
            }
        }
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Midnight of a yyyy-MM-dd day of the Web API, in local time.
     */
    private static long day(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
    }
}
