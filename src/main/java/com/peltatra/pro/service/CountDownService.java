/*
 * Runs an activity timer as a foreground service. onCreate starts a main-thread Handler loop that
 * ticks once a second and turns the tick count into hours, minutes and seconds. It sends these,
 * with a calorie figure and the start and current time, as a countDown broadcast. onStartCommand
 * posts an ongoing notification and moves the service to the foreground. onDestroy sends a last
 * broadcast flagged isStopped and stops the loop.
 */
package com.peltatra.pro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.peltatra.pro.MainActivity;
import com.peltatra.pro.R;

public class CountDownService extends Service {
    public static final String HOURS = "hours";
    public static final String MINUTES = "minutes";
    public static final String SECONDS = "seconds";
    public static final String CALORIES = "calories";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String IS_STOPPED = "isStopped";
    /**
     * Seconds elapsed, one per tick. The time fields are derived from it before it is incremented.
     */
    private long counter;
    private long startTime;
    private long endTime;
    private Handler handler;
    private Runnable runnable;
    private long hours;
    private long minutes;
    private long seconds;
    long calories = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        countDownStart();
        // startTime is set after the loop is posted, but the first tick only runs once onCreate
        // has returned to the main looper, so that tick already sees this value.
        startTime = System.currentTimeMillis();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("WatchYourHealth")
                        .setContentText("Activity running...")
                        .setOngoing(true);
        Intent resultIntent = new Intent(this, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        int mNotificationId = 1;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        mNotifyMgr.notify(mNotificationId, notification);
        // Reuses id 1, so the ongoing notification posted above is the one that keeps the service
        // in the foreground.
        startForeground(mNotificationId, notification);
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // onCreate restarts the count from zero.
        return START_STICKY;
    }

    private void countDownStart() {
        counter = 0;
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                // Rescheduling first keeps the loop going even if the rest of the body throws.
                handler.postDelayed(this, 1000);
                try {
                    // A counter of 3725 gives diff 3725000 ms, which is 1 hour, 2 minutes and 5
                    // seconds. The first tick reports 0:0:0 because counter is read before the
                    // increment.
                    long diff = counter * 1000;
                    hours = diff / (60 * 60 * 1000);
                    diff -= hours * (60 * 60 * 1000);
                    minutes = diff / (60 * 1000);
                    diff -= minutes * (60 * 1000);
                    seconds = diff / 1000;
                    counter++;
                    // Calories jump from 0 to 10 when counter reaches 60, about a minute in, and
                    // are not raised again.
                    if (counter == 60) {
                        calories = 10;
                    }
                    Intent intent = new Intent("countDown");
                    intent.putExtra(HOURS, hours);
                    intent.putExtra(MINUTES, minutes);
                    intent.putExtra(SECONDS, seconds);
                    intent.putExtra(CALORIES, calories);
                    intent.putExtra(START_TIME, startTime);
                    intent.putExtra(END_TIME, System.currentTimeMillis());
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }


    @Override
    public void onDestroy() {
        // The final broadcast repeats the last computed time values and adds IS_STOPPED so
        // listeners can tell the session ended.
        endTime = System.currentTimeMillis();
        Intent intent = new Intent("countDown");
        intent.putExtra(HOURS, hours);
        intent.putExtra(MINUTES, minutes);
        intent.putExtra(SECONDS, seconds);
        intent.putExtra(CALORIES, calories);
        intent.putExtra(START_TIME, startTime);
        intent.putExtra(END_TIME, endTime);
        intent.putExtra(IS_STOPPED, true);
        sendBroadcast(intent);
        // Removing the callback stops the self-reposting loop; without it the Handler would keep
        // broadcasting after the service is gone.
        handler.removeCallbacks(runnable);
        counter = 0;

        super.onDestroy();
    }
}
