/*
 * Drives the app's background parts under Robolectric. It feeds fake accelerometer and
 * step-counter events to SleepService, starts the upload service with a connectivity broadcast and
 * retries it through an alarm, and calls the sync adapter through its binder as the system would.
 * It also sends push messages whose notifications feed the navigation badge and the notifications
 * list. The helpers share the local list: phone() registers a receiver that fills it, and
 * broadcasts() idles the main looper, reads the list and empties it. nextService() checks which
 * service start the application shadow recorded. Each test begins with signedIn() or a login
 * through the login screen, and the stub server holds the remote rows the tests read back.
 */
package com.peltatra.pro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.StepsHourly;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.LocalDate;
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

/** The sensor service, the sync both ways, push messages and the notifications screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class BackgroundJobsTest extends AppRun {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager holds the sensors added in phone() and dispatches the fake events
     * from sense() to whatever listeners the service registered.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Filled on the main looper by the receiver from phone() and emptied by broadcasts(), so each
     * assertion sees only what arrived since the previous read.
     */
    private final List<Intent> local = new ArrayList<>();

    /** A phone with an accelerometer, and a step counter when asked for. */
    private Sensor[] phone(boolean stepCounter) {
        PackageManager pm = app.getPackageManager();
        // With stepCounter false, both step features are reported absent and only the
        // accelerometer is registered below, which is what makes the service fall back to the
        // accelerometer.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, stepCounter);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, stepCounter);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Created in every case so the returned array always has two entries, but added to the
        // manager only when stepCounter is true.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(accelerometer);
        if (stepCounter) shadowOf(sensors).addSensor(counter);
        // One receiver serves both actions and only records each intent; the extras are read later
        // in broadcasts().
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        };
        // LocalBroadcastManager delivers through the main looper, so nothing reaches local until
        // that looper is idled.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("step-counter"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("accelerometer"));
        return new Sensor[]{accelerometer, counter};
    }

    /**
     * Sends one reading to the listeners on the manager; timeNs is the event timestamp in
     * nanoseconds, and the tests pass small rising values that only fix the order of events.
     */
    private void sense(Sensor sensor, long timeNs, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(timeNs).build());
    }

    /** The extras of the local broadcasts received since the last call, e.g. "steps=40". */
    private List<String> broadcasts() {
        // Idled first so that pending local broadcasts are delivered into local before it is read.
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (Intent i : local) {
            // A step-counter intent is rendered with its steps extra and any other action with its
            // accelerometer-sleep extra; a missing extra shows as -1, for example steps=-1.
            out.add(i.getAction().equals("step-counter") ? "steps=" + i.getIntExtra("steps", -1)
                    : "sleep=" + i.getLongExtra("accelerometer-sleep", -1));
        }
        // Cleared so that the next call returns only later broadcasts.
        local.clear();
        return out;
    }

    /**
     * Idles the main looper, pops the oldest recorded service start and asserts that it targets
     * type; with no start pending, the comparison of the class name with null fails the test
     * instead of throwing.
     */
    private Intent nextService(Class<? extends Service> type) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** 21:30 last night: the time the phone has lain still since (no clock can be moved here). */
    private static Date lastNight(SleepService service) throws Exception {
        Calendar c = Calendar.getInstance();
        // Yesterday at 21:30:00.000 local time; zeroing seconds and milliseconds lets the returned
        // Date equal the stored from-time exactly.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 21);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The private sleepStartTime field is overwritten by reflection, which throws
        // NoSuchFieldException if the field disappears; the same instant is returned for the
        // assertions.
        java.lang.reflect.Field start = SleepService.class.getDeclaredField("sleepStartTime");
        start.setAccessible(true);
        start.set(service, c.getTime());
        return c.getTime();
    }

    private static long minutesSince(Date from) {
        // Whole minutes elapsed, truncated; taken before and after the event that ends a sleep, it
        // brackets the stored minutes.
        return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - from.getTime());
    }

    private static int stepsStored() {
        int steps = 0;
        // Sums the step counts of every stored Step row, whatever its time or source.
        for (Step s : ApplicationEx.getInstance().getDatabaseHelper().getAllSteps()) steps += s.getNoOfSteps();
        return steps;
    }

    @Test
    public void sleepAndStepsFromTheSensorsAndTheServiceRestarted() throws Exception {
        // s[0] is the accelerometer and s[1] the step counter.
        Sensor[] s = phone(true);
        long crn = signedIn().getCrnID();
        // Opening MainActivity is expected to start SleepService; the recorded start intent is
        // then used to create and start the service under the test's control, with flags 0 and
        // start id 1.
        follow(launch(), MainActivity.class);
        Intent start = nextService(SleepService.class);
        ServiceController<SleepService> first = Robolectric.buildService(SleepService.class, start).create().startCommand(0, 1);

        // Still since last night, then picked up: one sleep, stored and broadcast.
        Date from = lastNight(first.get());
        // Two readings near 9.8 on z alone describe a phone lying still, while the sleep start has
        // already been moved back to last night.
        sense(s[0], 1, 0.4f, 0.3f, 9.8f);
        sense(s[0], 2, 0.4f, 0.3f, 9.8f);
        // Read before the movement event, so the stored minutes must fall between this value and
        // the one read after it.
        long before = minutesSince(from);
        // A reading well away from the resting values counts as the phone being picked up and
        // closes the sleep.
        sense(s[0], 3, 4f, 2.5f, 12.5f);
        List<Sleep> sleeps = ApplicationEx.getInstance().getDatabaseHelper().getAllSleep();
        assertEquals(1, sleeps.size());
        Sleep night = sleeps.get(0);
        assertEquals(from, night.getFromTime());
        // Checked as a range because a minute can roll over between the two clock reads.
        assertTrue(night.getMinsSlept() >= before && night.getMinsSlept() <= minutesSince(from));
        assertTrue(night.isRegularHours());
        assertFalse(night.isSynced());
        // Sleep rows carry the signed-in user's id as a string.
        assertEquals(String.valueOf(crn), night.getCrnID());
        // Exactly one local broadcast, carrying the same minutes that were stored.
        assertEquals(Arrays.asList("sleep=" + night.getMinsSlept()), broadcasts());

        // The step counter's total: the first reading is the baseline, the next one gives 40 steps.
        sense(s[1], 4, 2000f);
        // 2040 - 2000 = 40; the first reading of 2000 only sets the baseline and is broadcast as 0
        // steps.
        sense(s[1], 5, 2040f);
        assertEquals(Arrays.asList("steps=0", "steps=40"), broadcasts());
        assertEquals(40, stepsStored());

        // Destroyed, the service is started again, and only the new one counts.
        first.destroy();
        // Destroying the first instance is expected to request a new start, and that start intent
        // builds the second instance.
        ServiceController<SleepService> second = Robolectric.buildService(SleepService.class, nextService(SleepService.class))
                .create().startCommand(0, 1);
        // The second instance goes on from the last total of 2040, so 2100 gives 60 steps and the
        // stored sum grows from 40 to 100.
        sense(s[1], 6, 2100f);
        assertEquals(Arrays.asList("steps=60"), broadcasts());
        assertEquals(100, stepsStored());

        // Each destroy requests one more start, and a boot-completed broadcast is expected to
        // start the service as well.
        second.destroy();
        nextService(SleepService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        nextService(SleepService.class);
    }

    @Test
    public void screenMethodSleepAndStepsDetectedOnTheAccelerometer() throws Exception {
        // Without a step counter, steps must come from the accelerometer alone.
        Sensor accelerometer = phone(false)[0];
        signedIn();
        // This test relies on sleep_method false to select the screen on/off method for sleep.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sleep_method", false).commit();
        // Built without a start intent, since no activity is opened here.
        ServiceController<SleepService> service = Robolectric.buildService(SleepService.class).create().startCommand(0, 1);

        // Unlocked, locked (last night), unlocked again: the time in between is the sleep.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Screen off begins the sleep period. The looper is idled before lastNight so the receiver
        // records its own start first and the backdated value then replaces it; in the other order
        // the receiver would overwrite 21:30 with the current time.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Date from = lastNight(service.get());
        // Screen on followed by user present ends the period and stores it as one sleep.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        List<Sleep> sleeps = ApplicationEx.getInstance().getDatabaseHelper().getAllSleep();
        assertEquals(1, sleeps.size());
        assertEquals(from, sleeps.get(0).getFromTime());
        // A one-minute tolerance covers a minute boundary between storing and this read.
        assertEquals(minutesSince(from), sleeps.get(0).getMinsSlept(), 1);

        // Five seconds of walking (two strides a second, 50 samples a second): each step is one
        // stored step and one broadcast; the first stride passes while the gravity estimate settles.
        for (int i = 0; i < 250; i++) {
            // Sample i falls at i × 20 ms with z = 9.81 + 3 sin(2π·2·t), a 2 Hz wave: i = 6 (t =
            // 0.12 s) gives about 12.80, near the first crest at 0.125 s, and 250 samples span 5 s
            // and 10 crests, while x and y stay fixed.
            sense(accelerometer, i * 20000000L, 0.3f, 0.4f, (float) (9.81 + 3 * Math.sin(2 * Math.PI * 2 * i * 0.02)));
        }
        List<String> steps = broadcasts();
        // Of the 10 crests, the first is not counted, which leaves 9 broadcasts of one step each;
        // the first of them carries 1.
        assertEquals(9, steps.size());
        assertEquals("steps=1", steps.get(0));
        assertEquals(9, stepsStored());
        // With the screen method, movement on the accelerometer makes no sleep.
        assertEquals(1, ApplicationEx.getInstance().getDatabaseHelper().getAllSleep().size());
        service.destroy();
    }

    /** Runs a started IntentService as Android does: on its worker thread, destroyed once it stops itself. */
    private static void run(Intent start) throws Exception {
        // The class named in the start intent is loaded by reflection, so the same helper runs
        // whichever service nextService returned.
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(start.getComponent().getClassName()).asSubclass(Service.class), start).create().startCommand(0, 1);
        // Polls up to 60 s of real time for the service's own stopSelf, because the work runs on
        // the IntentService worker thread and not on the paused main looper; on timeout the loop
        // ends and the service is destroyed all the same.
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
        // An hourly row of 300 steps two hours back; only the 300 is checked later, as the
        // uploaded StepCount.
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
        // 27,000,000 ms is 450 minutes, so this sleep runs 7.5 hours and ends now, which matches
        // the 450 checked on the server.
        db.upsertSleep(new Sleep("0", String.valueOf(crn), new Date(now.getTime() - 27000000L), now, now, "watchyourhealth", 450, true, false), true);

        // The server fails every upload: nothing is stored there and a retry is set 5 minutes ahead.
        String[] families = {"StepSummary", "Nutrition", "Activity", "Water", "Sleep"};
        // Every post endpoint of the five families answers with status 500.
        for (String f : families) StubServer.fail("/api/" + f + "/Post", 500);
        // The connectivity broadcast is expected to start the upload service, and run() drives it
        // until it stops itself.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(nextService(SyncInDBIntentService.class));
        // A failed upload leaves the remote rows empty and the local rows unsynced.
        for (String f : families) assertTrue(f, StubServer.rows(crn, f).isEmpty());
        assertTrue(db.unsyncedRecordsPresent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, retry.getType());
        // Measured against the clock after the run, with 60 s of slack for the time the run took.
        assertEquals(TimeUnit.MINUTES.toMillis(5), retry.getTriggerAtMs() - System.currentTimeMillis(), 60000);

        // The alarm, with the server back, sends them all and marks them synced.
        for (String f : families) StubServer.fail("/api/" + f + "/Post", 0);
        // Firing the retry alarm is expected to start the upload service once more.
        alarms.fireAlarm(retry);
        run(nextService(SyncInDBIntentService.class));
        List<JsonObject> hours = StubServer.rows(crn, "stepsummary");
        assertEquals(1, hours.size());
        // The 300 steps arrive as a single hourly row carrying the user's CrnID.
        assertEquals(300, hours.get(0).get("StepCount").getAsInt());
        assertEquals(crn, hours.get(0).get("CrnID").getAsLong());
        assertEquals(250, StubServer.rows(crn, "nutrition").get(0).get("Calories").getAsInt());
        assertEquals(120, StubServer.rows(crn, "activity").get(0).get("Calories").getAsInt());
        assertEquals(1, StubServer.rows(crn, "water").size());
        assertEquals(450, StubServer.rows(crn, "sleep").get(0).get("MinuteSlept").getAsInt());
        // Once every row is marked synced, no retry alarm is left scheduled.
        assertFalse(db.unsyncedRecordsPresent());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private static Water glass(long crn, Date at) {
        // One glass owned by crn at the given time.
        Water glass = new Water();
        glass.setCrnId(crn);
        glass.setQuantity(1);
        glass.setTimestamp(at);
        return glass;
    }

    @Test
    public void syncDownAndUpThroughTheSyncAdapterOfTheLogInAccount() throws Exception {
        // The returned id keys this user's remote rows on the stub server.
        long crn = StubServer.addUser("Asha Rao", EMAIL, "9876543210", PASSWORD);
        // Yesterday at 07:00, in the stub server's date format.
        String yesterday = LocalDate.now().minusDays(1).atTime(7, 0).format(StubServer.DATE);
        // The remote rows are seeded before login so that the download has rows to import; json()
        // adds the CrnID.
        StubServer.rows(crn, "stepsummary").add(json("{ID:501,Hour:7,StepCount:1200,Source:'watchyourhealth',Granularity:0,Timestamp:'" + yesterday + "'}", crn));
        StubServer.rows(crn, "nutrition").add(json("{ID:601,Calories:300,FoodID:2,Category:1,Timestamp:'" + yesterday + "'}", crn));
        StubServer.rows(crn, "activity").add(json("{ID:701,Calories:200,Minutes:40,ExerciseType:0,Timestamp:'" + yesterday + "'}", crn));
        // A questionnaire answer, expected later as option 461 for question 150 in the local
        // table.
        StubServer.rows(crn, "questionnaire").add(json("{QID:150,OPTID:'461',QANID:801,SECID:4}", crn));

        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.text_input_edittext_login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.text_input_edittext_login_password)).setText(PASSWORD);
        // The click is expected to add an account of the app's type asynchronously.
        login.findViewById(R.id.btn_login).performClick();
        AccountManager accounts = AccountManager.get(app);
        // Settles repeatedly for up to 10 s until the account appears; if it never does, the index
        // below throws.
        for (long end = System.currentTimeMillis() + 10000; accounts.getAccountsByType(Constants.ACCOUNT_TYPE).length == 0
                && System.currentTimeMillis() < end; ) settle();
        Account account = accounts.getAccountsByType(Constants.ACCOUNT_TYPE)[0];
        assertEquals(EMAIL, account.name);
        // Automatic sync must be switched on for the app's authority.
        assertTrue(ContentResolver.getSyncAutomatically(account, Constants.AUTHORITY));
        // The profile name is changed on the server after login, so the later name check proves
        // that it came through the sync.
        StubServer.user(crn).addProperty("Name", "Asha R. Rao");

        // The system binds the app's sync adapter service and runs a sync of the account.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        // The adapter service is found as the system finds it, through the
        // android.content.SyncAdapter action scoped to the app's package, and the first match is
        // used.
        ServiceInfo declared = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo;
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(declared.name).asSubclass(Service.class), bind).create();
        // onBind yields the adapter's binder, and asInterface turns it into the ISyncAdapter that
        // the system calls.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.get().onBind(bind));
        // Calls into the adapter are made under the system uid, as they are when the sync manager
        // starts a sync.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        final List<SyncResult> finished = new ArrayList<>();
        // Records each SyncResult the adapter reports when it finishes; heartbeats are ignored.
        ISyncContext syncContext = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.add(result);
            }
        };
        Bundle down = new Bundle();
        // The serverToLocal sync type selects the download direction.
        down.putString(Constants.SYNC_TYPE, "serverToLocal");
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        adapter.startSync(syncContext, Constants.AUTHORITY, account, down);
        // Polls up to 20 s until user activities arrive locally, the activity table serving as the
        // sign that the download has finished.
        for (long end = System.currentTimeMillis() + 20000; db.getAllUserActivities().isEmpty() && System.currentTimeMillis() < end; ) settle();
        assertEquals(1, finished.size());
        assertFalse(finished.get(0).hasError());

        // Beyond the seeded families, the download must fill these other tables and the status
        // preference too.
        assertFalse(db.getAllStrengths().isEmpty());
        assertFalse(db.getAllCardios().isEmpty());
        assertEquals("Asha R. Rao", db.getUserProfile().getName());
        assertFalse(db.getAllAddress().isEmpty());
        assertEquals("461", db.GetQuestionnaire("150").getOptionId());
        assertEquals("true", SharedPreferenceManager.getInstance(app).getFrom("status"));
        List<StepsHourly> hours = db.getAllStepsSummary(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        assertEquals(1, hours.size());
        assertEquals(1200, hours.get(0).getStepCount());
        // The nutrition row's food id 2 is resolved to an entry of the downloaded food catalogue.
        assertEquals("Banana, raw", db.getAllNutritions().get(0).getFood().getFoodName());
        assertTrue(db.getAllFoods().stream().anyMatch(f -> "Orange, raw".equals(f.getFoodName()))); // the catalogue's last page
        assertEquals(200, db.getAllUserActivities().get(0).getCalories(), 0);

        // A sync without extras uploads what was added on the phone.
        UserActivity walk = new UserActivity();
        walk.setMinutes(20);
        walk.setCalories(90);
        walk.setTimestamp(new Date());
        db.upsertActivity(walk);
        // An empty extras bundle runs the upload direction.
        adapter.startSync(syncContext, Constants.AUTHORITY, account, new Bundle());
        // Polls until no user activity is left unsynced.
        for (long end = System.currentTimeMillis() + 20000; !db.getAllUnsyncUserActivities().isEmpty() && System.currentTimeMillis() < end; ) settle();
        // The server now holds the seeded row and the new one, which comes second with 90
        // calories.
        assertEquals(2, StubServer.rows(crn, "activity").size());
        assertEquals(90, StubServer.rows(crn, "activity").get(1).get("Calories").getAsInt());
        assertTrue(db.getAllUnsyncUserActivities().isEmpty());
    }

    private static JsonObject json(String row, long crn) {
        // Gson's fromJson parses leniently, so the unquoted keys and single-quoted strings in the
        // rows are accepted; the owner id is then stamped on the row.
        JsonObject o = new Gson().fromJson(row, JsonObject.class);
        o.addProperty("CrnID", crn);
        return o;
    }

    /** A data message as the push service hands it to the service the manifest declares for it. */
    private void push(String... data) throws Exception {
        try { // On Android the content of a URL is its stream; the JVM would decode an image to an AWT source.
            // The factory makes URL content reads return the raw input stream, whatever the
            // content type.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // one factory per JVM
        }
        // The messaging action scoped to the app's package, so the lookup below finds only the
        // app's own declared service.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // data is read as key and value pairs, so "type", "text" puts the extra type=text; an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        String declared = app.getPackageManager().queryIntentServices(message, 0).get(0).serviceInfo.name;
        // The service is created, given the message once and destroyed.
        Robolectric.buildService(Class.forName(declared).asSubclass(Service.class), message).create().startCommand(0, 1).destroy();
    }

    @Test
    public void pushMessagesStoredNotifiedAndListedWithTheUnreadCount() throws Exception {
        signedIn();
        // Adds a post on the stub server and builds the absolute URL of its image, which the
        // second message sends as imageUrl.
        String picture = server.baseUrl() + StubServer.addPost("Walk more", "Health Desk", "", null, null).get("image").getAsString();
        push("title", "Drink water", "text", "Two glasses before lunch.", "type", "text");
        push("title", "Walk more", "text", "A short walk after dinner.", "type", "image", "imageUrl", picture);

        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        // Both messages are stored and both are unread.
        assertEquals(2, db.getAllNotifications().size());
        assertEquals(2, db.getUnreadNotificationCount());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        // The notifications are picked by title, since their order is not relied on.
        Notification text = shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("Drink water") ? shown.get(0) : shown.get(1);
        Notification image = shown.get(0) == text ? shown.get(1) : shown.get(0);
        assertEquals("Two glasses before lunch.", String.valueOf(text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        assertEquals("A short walk after dinner.", String.valueOf(image.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The image notification carries the downloaded picture as a bitmap 160 pixels wide.
        assertEquals(160, ((Bitmap) image.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // Tapping it opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(image.contentIntent).getSavedIntent().getComponent().getClassName());

        // setup() drives the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The unread count is shown in the action view of the notifications menu item.
        TextView badge = (TextView) menu.findItem(R.id.nav_notifications).getActionView();
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Opening the list marks every notification read, which the count check below confirms.
        menu.performIdentifierAction(R.id.nav_notifications, 0);
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerview_notifications);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Drink water", ((TextView) first.findViewById(R.id.tv_notification_title)).getText().toString());
        // The text notification's row has no image view at all.
        assertNull(first.findViewById(R.id.iv_notification_image));
        assertEquals("Walk more", ((TextView) second.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals(0, db.getUnreadNotificationCount());
        // The picture comes from the server; Picasso hands it over after a short delay of the (paused) clock.
        ImageView image2 = second.findViewById(R.id.iv_notification_image);
        // Advances the paused main looper by 250 ms up to 20 times, at most 5 s of looper time,
        // until the drawable arrives.
        for (int i = 0; i < 20 && image2.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            settle();
        }
        assertTrue(image2.getDrawable() != null);
        capture(main, "notifications");
        // Pause and resume refresh the badge, which hides itself once nothing is unread.
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
