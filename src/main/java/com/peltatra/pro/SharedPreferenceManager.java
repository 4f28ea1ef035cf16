package com.peltatra.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences: row ids, the developer flag, the sync retry count and
 * plain string values.
 */
public class SharedPreferenceManager {

    private static final String KEY_NEXT_ID = "next_id";
    private static final String KEY_DEVELOPER = "developer";
    private static final String KEY_RETRY_COUNT = "retryCount";

    private static SharedPreferenceManager instance;
    private final SharedPreferences preferences;

    private SharedPreferenceManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized SharedPreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceManager(context);
        }
        return instance;
    }

    /**
     * Runs at start-up. Each run of the app gets a fresh set of sync retries.
     */
    public void init() {
        preferences.edit().putInt(KEY_RETRY_COUNT, 0).apply();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Returns a new id for a row that has a text key, and stores the next one: "1", "2", ... It
     * is written at once, so an id is never handed out twice.
     */
    public synchronized String getAndUpdateId() {
        long id = preferences.getLong(KEY_NEXT_ID, 1);
        preferences.edit().putLong(KEY_NEXT_ID, id + 1).commit();
        return String.valueOf(id);
    }

    public void saveTo(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public String getFrom(String key) {
        return preferences.getString(key, null);
    }

    public boolean getPreferenceDeveloper() {
        return preferences.getBoolean(KEY_DEVELOPER, false);
    }

    public void setPreferenceDeveloper(boolean developer) {
        preferences.edit().putBoolean(KEY_DEVELOPER, developer).apply();
    }
}
