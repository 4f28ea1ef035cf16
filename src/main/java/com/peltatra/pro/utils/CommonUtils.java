package com.peltatra.pro.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.receiver.AlarmReceiver;
import com.peltatra.pro.service.SyncInDBIntentService;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.peltatra.pro.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers shared by the app's screens and services.
 */
public class CommonUtils {

    /**
     * The app's log file in its private files folder.
     */
    private static final String LOG_FILE_NAME = "log.txt";

    /**
     * Appends the message to the log file, after a line with the current date and time. A write
     * failure is only reported to logcat.
     */
    public static synchronized void logToFile(Context context, String message) {
        File logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            writer.println(message);
        } catch (IOException e) {
            Log.e(CommonUtils.class.getName(), "logToFile", e);
        }
    }

    /**
     * The whole log file, or an empty text while nothing has been logged.
     */
    public static synchronized String readLogFile(Context context) {
        File logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
        if (!logFile.exists()) {
            return "";
        }
        StringBuilder log = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(CommonUtils.class.getName(), "readLogFile", e);
        }
        return log.toString();
    }

    public static void showMsgToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgSnackbar(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Same check as CommonActivity.isMyServiceRunning, for callers without a CommonActivity.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wakes the device at the given time to run AlarmReceiver (the sync retry). A later call
     * replaces the pending alarm.
     */
    public static void setAlarm(Calendar calendar, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Uploads the unsynced records when a user is signed in, the device is online and no sync is
     * running. The steps of the hours gone by are summed into step summaries first.
     */
    public static void startSyncIfRequired(Context context) {
        DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
        databaseHelper.calculateStepsSummary();
        if (databaseHelper.isProfilePresent()
                && InternetUtils.getInstance(context).available()
                && databaseHelper.unsyncedRecordsPresent()
                && !SyncInDBIntentService.syncServiceRunning) {
            context.startService(new Intent(context, SyncInDBIntentService.class)
                    .putExtra(Constants.SYNC_TYPE, SyncInDBIntentService.LOCAL_TO_SERVER));
        }
    }

    /**
     * Opens the link in a custom tab over the activity, or in the browser when there is no
     * activity to show it over.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        try {
            if (context instanceof Activity) {
                new CustomTabsIntent.Builder().build().launchUrl(context, uri);
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            Log.e(CommonUtils.class.getName(), "openUrl " + url, e);
        }
    }

    /**
     * A map marker showing the drawable at its own size.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
