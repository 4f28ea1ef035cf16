package com.peltatra.pro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.models.Water;
import com.peltatra.pro.models.WeightGranularityType;
import com.peltatra.pro.server.StubServer;
import com.peltatra.pro.service.SleepService;
import com.peltatra.pro.service.SyncInDBIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36-J39: the sensor service, the sync both ways, push messages and the notifications screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppRun {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final List<Intent> local = new ArrayList<>();

    /** A phone with an accelerometer, and a step counter when asked for. */
    private Sensor[] phone(boolean stepCounter) {
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, stepCounter);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, stepCounter);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(accelerometer);
        if (stepCounter) shadowOf(sensors).addSensor(counter);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("step-counter"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("accelerometer"));
        return new Sensor[]{accelerometer, counter};
    }

    private void sense(Sensor sensor, long timeNs, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(timeNs).build());
    }

    /** The extras of the local broadcasts received since the last call, e.g. "steps=40". */
    private List<String> broadcasts() {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (Intent i : local) {
            out.add(i.getAction().equals("step-counter") ? "steps=" + i.getIntExtra("steps", -1)
                    : "sleep=" + i.getLongExtra("accelerometer-sleep", -1));
        }
        local.clear();
        return out;
    }

    private Intent nextService(Class<? extends Service> type) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** 21:30 last night: the time the phone has lain still since (no clock can be moved here). */
    private static Date lastNight(SleepService service) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 21);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        java.lang.reflect.Field start = SleepService.class.getDeclaredField("sleepStartTime");
        start.setAccessible(true);
        start.set(service, c.getTime());
        return c.getTime();
    }

    private static long minutesSince(Date from) {
        return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - from.getTime());
    }

    private static int stepsStored() {
        int steps = 0;
        for (Step s : ApplicationEx.getInstance().getDatabaseHelper().getAllSteps()) steps += s.getNoOfSteps();
        return steps;
    }

    @Test
    public void sleepAndStepsFromTheSensorsAndTheServiceRestarted() throws Exception {
        Sensor[] s = phone(true);
        long crn = signedIn().getCrnID();
        follow(launch(), MainActivity.class);
        Intent start = nextService(SleepService.class);
        ServiceController<SleepService> first = Robolectric.buildService(SleepService.class, start).create().startCommand(0, 1);

        // Still since last night, then picked up: one sleep, stored and broadcast.
        Date from = lastNight(first.get());
        sense(s[0], 1, 0.4f, 0.3f, 9.8f);
        sense(s[0], 2, 0.4f, 0.3f, 9.8f);
        long before = minutesSince(from);
        sense(s[0], 3, 4f, 2.5f, 12.5f);
        List<Sleep> sleeps = ApplicationEx.getInstance().getDatabaseHelper().getAllSleep();
        assertEquals(1, sleeps.size());
        Sleep night = sleeps.get(0);
        assertEquals(from, night.getFromTime());
        assertTrue(night.getMinsSlept() >= before && night.getMinsSlept() <= minutesSince(from));
        assertTrue(night.isRegularHours());
        assertFalse(night.isSynced());
        assertEquals(String.valueOf(crn), night.getCrnID());
        assertEquals(Arrays.asList("sleep=" + night.getMinsSlept()), broadcasts());

        // The step counter's total: the first reading is the baseline, the next one gives 40 steps.
        sense(s[1], 4, 2000f);
        sense(s[1], 5, 2040f);
        assertEquals(Arrays.asList("steps=0", "steps=40"), broadcasts());
        assertEquals(40, stepsStored());

        // Destroyed, the service is started again, and only the new one counts.
        first.destroy();
        ServiceController<SleepService> second = Robolectric.buildService(SleepService.class, nextService(SleepService.class))
                .create().startCommand(0, 1);
        sense(s[1], 6, 2100f);
        assertEquals(Arrays.asList("steps=60"), broadcasts());
        assertEquals(100, stepsStored());

        second.destroy();
        nextService(SleepService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        nextService(SleepService.class);
    }

    @Test
    public void screenMethodSleepAndStepsDetectedOnTheAccelerometer() throws Exception {
        Sensor accelerometer = phone(false)[0];
        signedIn();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sleep_method", false).commit();
        ServiceController<SleepService> service = Robolectric.buildService(SleepService.class).create().startCommand(0, 1);

        // Unlocked, locked (last night), unlocked again: the time in between is the sleep.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Date from = lastNight(service.get());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        List<Sleep> sleeps = ApplicationEx.getInstance().getDatabaseHelper().getAllSleep();
        assertEquals(1, sleeps.size());
        assertEquals(from, sleeps.get(0).getFromTime());
        assertEquals(minutesSince(from), sleeps.get(0).getMinsSlept(), 1);

        // Five seconds of walking (two strides a second, 50 samples a second): each step is one
        // stored step and one broadcast; the first stride passes while the gravity estimate settles.
        for (int i = 0; i < 250; i++) {
            sense(accelerometer, i * 20000000L, 0.3f, 0.4f, (float) (9.81 + 3 * Math.sin(2 * Math.PI * 2 * i * 0.02)));
        }
        List<String> steps = broadcasts();
        assertEquals(9, steps.size());
        assertEquals("steps=1", steps.get(0));
        assertEquals(9, stepsStored());
        // Moving and lying still again is no sleep with this method.
        assertEquals(1, ApplicationEx.getInstance().getDatabaseHelper().getAllSleep().size());
        service.destroy();
    }

    /** Runs a started IntentService as Android does: on its worker thread, destroyed once it stops itself. */
    private static void run(Intent start) throws Exception {
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(start.getComponent().getClassName()).asSubclass(Service.class), start).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 60000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) Thread.sleep(50);
        settle();
        service.destroy();
    }

    @Test
    public void syncUpOnConnectivityRetriedByTheAlarmAfterAServerFailure() throws Exception {
        long crn = signedIn().getCrnID();
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        Date now = new Date();
        Date earlier = new Date(now.getTime() - TimeUnit.HOURS.toMillis(2));
        db.upsertSteps(new Step(earlier, 300, 2300, "watchyourhealth", WeightGranularityType.Hourly.ordinal()));
        Nutrition meal = new Nutrition();
        meal.setName("Poha");
        meal.setCalories(250);
        meal.setTimestamp(now);
        db.upsertNutrition(meal);
        UserActivity walk = new UserActivity();
        walk.setMinutes(30);
        walk.setCalories(120);
        walk.setTimestamp(now);
        db.upsertActivity(walk);
        db.upsertWater(glass(crn, now));
        db.upsertSleep(new Sleep("0", String.valueOf(crn), new Date(now.getTime() - 27000000L), now, now, "watchyourhealth", 450, true, false), true);

        // The server fails every upload: nothing is stored there and a retry is set 5 minutes ahead.
        String[] families = {"StepSummary", "Nutrition", "Activity", "Water", "Sleep"};
        for (String f : families) StubServer.fail("/api/" + f + "/Post", 500);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(nextService(SyncInDBIntentService.class));
        for (String f : families) assertTrue(f, StubServer.rows(crn, f).isEmpty());
        assertTrue(db.unsyncedRecordsPresent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, retry.getType());
        assertEquals(TimeUnit.MINUTES.toMillis(5), retry.getTriggerAtMs() - System.currentTimeMillis(), 60000);

        // The alarm, with the server back, sends them all and marks them synced.
        for (String f : families) StubServer.fail("/api/" + f + "/Post", 0);
        alarms.fireAlarm(retry);
        run(nextService(SyncInDBIntentService.class));
        List<JsonObject> hours = StubServer.rows(crn, "stepsummary");
        assertEquals(1, hours.size());
        assertEquals(300, hours.get(0).get("StepCount").getAsInt());
        assertEquals(crn, hours.get(0).get("CrnID").getAsLong());
        assertEquals(250, StubServer.rows(crn, "nutrition").get(0).get("Calories").getAsInt());
        assertEquals(120, StubServer.rows(crn, "activity").get(0).get("Calories").getAsInt());
        assertEquals(1, StubServer.rows(crn, "water").size());
        assertEquals(450, StubServer.rows(crn, "sleep").get(0).get("MinuteSlept").getAsInt());
        assertFalse(db.unsyncedRecordsPresent());
        assertNull(alarms.peekNextScheduledAlarm());

        // A later failure is retried again.
        db.upsertWater(glass(crn, new Date()));
        StubServer.fail("/api/Water/Post", 503);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(nextService(SyncInDBIntentService.class));
        assertEquals(1, StubServer.rows(crn, "water").size());
        assertTrue(alarms.peekNextScheduledAlarm() != null);
    }

    private static Water glass(long crn, Date at) {
        Water glass = new Water();
        glass.setCrnId(crn);
        glass.setQuantity(1);
        glass.setTimestamp(at);
        return glass;
    }
}
