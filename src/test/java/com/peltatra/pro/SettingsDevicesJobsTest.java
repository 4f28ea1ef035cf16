/*
 * Drives the settings, devices and data-import screens of the running app through their views,
 * then checks the results in the database, shared preferences, alarms, toasts, dialogs and the
 * requests StubServer records. Each test starts from main(), which signs in and launches, then
 * reaches a screen through drawer() and acts on it with the helpers at the end. Most helpers that
 * tap or click call settle() afterwards. The preference helpers find rows through the first
 * PreferenceFragment attached, so a header must be opened with header() before click(), pick() or
 * summary() use it, and closed with back() before the next header. Device and feed rows are found
 * by view tag or child index.
 */
package com.peltatra.pro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.beltafen.api.FitbitClient;
import com.google.android.gms.fitness.Fitness;
import com.google.gson.JsonObject;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.NotificationType;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.models.TimeGranularityType;
import com.peltatra.pro.models.TimePart;
import com.peltatra.pro.server.StubServer;
import com.peltatra.pro.service.SleepService;
import com.peltatra.pro.utils.CustomException;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and devices from the app's start with a stored profile: drawer → Settings (its five headers, the
 * developer menu and its logs), drawer → Devices (connect, data feeds, disconnect) and the steps and
 * sleep imported from a connected source.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SettingsDevicesJobsTest extends AppRun {

    /**
     * Positions of the five header rows in the settings list, in the order the list shows them;
     * header() uses each value both as list position and as child index.
     */
    private static final int NOTIFICATIONS = 0, SLEEP = 1, MEALS = 2, SENSORS = 3, ABOUT = 4;

    /** Each header's change is stored and takes effect; a sleep window over 12 h or of no length is refused. */
    @Test
    public void settingsHeaders() throws Exception {
        MainActivity main = main();
        long crn = Globals.profile.getCrnID();
        // This prescription is stored under the signed-in profile's id before any screen opens;
        // the meal-time change below is expected to turn it into three stored reminders.
        JsonObject metformin = new JsonObject();
        metformin.addProperty("CrnID", crn);
        metformin.addProperty("ID", 77);
        metformin.addProperty("Name", "Metformin");
        metformin.addProperty("Frequency", "Before food");
        metformin.addProperty("Remark", "breakfast");
        metformin.addProperty("DurationValue", 3);
        metformin.addProperty("IsActive", true);
        StubServer.rows(crn, "prescription").add(metformin);
        // The accelerometer and the two step-sensor features back the two "Available" summaries
        // checked under the sensors header.
        shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        // Shadow of the alarm service, read after each change to see which alarms the app has set.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        SettingsActivity settings = drawer(main, R.id.nav_settings, SettingsActivity.class);
        capture(settings, "settings");

        // Meal times: the server recomputes the reminders for the new time, which are stored and armed.
        header(settings, MEALS);
        // 9:15 is set as the before-breakfast time, and the summary, the stored schedule and the
        // last request sent must all agree on it.
        pick(settings, "label_morning_before", 9, 15);
        assertEquals("09:15 AM", summary(settings, "label_morning_before"));
        assertEquals("09:15 AM", db.getMealSchedule(DayPart.Morning, TimePart.Before).getTimestampAsText());
        // The whole request list goes into the failure message so a mismatch shows every request
        // sent; %3A is the URL-encoded colon, so the last request must carry today's date at
        // 09:15.
        assertTrue(String.valueOf(StubServer.requests()), StubServer.requests().get(StubServer.requests().size() - 1).contains("beforeBreakfast=" + today() + "T09%3A15"));
        List<Reminders> reminders = db.getAllPillReminders();
        // Three reminders are expected back, and the third must fall in hour 9, matching the new
        // 09:15 time.
        assertEquals(3, reminders.size());
        assertEquals(9, hour(reminders.get(2).getNextReminderOn()));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        back(settings);

        // Pill reminders off cancels the alarms; on arms the future reminders again.
        header(settings, NOTIFICATIONS);
        // The first click turns pill reminders off, which must both store the refusal and clear
        // every scheduled alarm.
        click(settings, "notification_pill_reminder");
        assertFalse(db.getNotificationSetting(NotificationType.PILL_REMINDER).isAllowed());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        click(settings, "notification_pill_reminder");
        assertTrue(db.getNotificationSetting(NotificationType.PILL_REMINDER).isAllowed());
        // After they are turned back on, only reminders whose next time is still ahead are
        // rearmed, so the alarm count equals the number of future reminders rather than all three
        // stored.
        assertEquals(reminders.stream().filter(r -> r.getNextReminderOn().getTime() > System.currentTimeMillis()).count(),
                alarms.getScheduledAlarms().size());
        back(settings);

        // Sleep: the method restarts the sleep service; bed and wake times across midnight are kept.
        header(settings, SLEEP);
        capture(settings, "settings-sleep");
        // The read below defaults to true, so false proves the click stored the switch as off.
        click(settings, "sleep_method");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("sleep_method", true));
        // The app must stop and then start SleepService; each getNext call takes one recorded
        // intent, so the stop is checked before the start.
        assertEquals(SleepService.class.getName(), shadowOf(settings.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(SleepService.class.getName(), shadowOf(settings.getApplication()).getNextStartedService().getComponent().getClassName());
        pick(settings, "label_sleep_from", 22, 30);
        // Bed at 22:30 and wake at 07:00 span midnight: 1 h 30 min before it plus 7 h after it
        // gives the 8:30 toast, and the wake time is stored.
        pick(settings, "label_sleep_to", 7, 0);
        assertEquals("8:30 hrs of sleep", ShadowToast.getTextOfLatestToast());
        assertEquals("07:00 AM", db.getMealSchedule(DayPart.Sleep, TimePart.After).getTimestampAsText());
        // Moving bed time to 18:00 with wake still at 07:00 gives 13 hours, over the 12-hour
        // limit, so the change is refused.
        pick(settings, "label_sleep_from", 18, 0);
        assertEquals("Total sleep can not be more than 12 hrs", ShadowToast.getTextOfLatestToast());
        // Bed at 07:00 equals wake at 07:00, a window of no length, which is refused with the
        // bed-after-wake message.
        pick(settings, "label_sleep_from", 7, 0);
        assertEquals("Bed time can not be after wake time", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the stored bed time and its summary at the earlier 22:30.
        assertEquals("10:30 PM", db.getMealSchedule(DayPart.Sleep, TimePart.Before).getTimestampAsText());
        assertEquals("10:30 PM", summary(settings, "label_sleep_from"));
        back(settings);

        header(settings, SENSORS);
        assertEquals("Available", summary(settings, "label_local_sensor_step"));
        assertEquals("Available", summary(settings, "label_local_sensor_accelerometer"));
        back(settings);

        header(settings, ABOUT);
        capture(settings, "settings-about");
        assertEquals("1.2.3", summary(settings, "label_about_version_key"));
        // The database version summary is compared with what DatabaseHelper reports, so the check
        // follows schema changes without edits here.
        assertEquals(String.valueOf(db.getDatabaseVersion()), summary(settings, "label_about_database_version_key"));
        assertEquals("127.0.0.1", summary(settings, "label_about_server_key"));
    }

    /** The developer logs and the settings' developer mode: seven quick taps on the version show the menu of the three logs. */
    @Test
    public void developerLogs() throws Exception {
        MainActivity main = main();
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        Date now = new Date();
        // One stored night of 420 minutes, from seven hours ago until now, which the sleep log
        // must list.
        db.upsertSleep(new Sleep("0", String.valueOf(Globals.profile.getCrnID()), new Date(now.getTime() - 7 * 3600000L), now, now, "watchyourhealth", 420, true, false), true);
        // A step row of 1234 steps, which the step log must list.
        db.upsertSteps(new Step(now, 1234, 5678, "watchyourhealth", 0));
        // An exception written to the app's log file, whose message the file log screen must show.
        new CustomException("Disk full while saving sleep").writeToFile(main);
        SettingsActivity settings = drawer(main, R.id.nav_settings, SettingsActivity.class);
        header(settings, ABOUT);
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // Before developer mode the toolbar menu holds no items.
        assertEquals(0, toolbar.getMenu().size());

        // Taps further apart than 3 s start the count again.
        tap(settings, 4);
        // Four taps, a 3-second idle, then three more: seven taps in all, but the gap splits them,
        // so developer mode must stay off.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        tap(settings, 3);
        assertFalse(SharedPreferenceManager.getInstance(settings).getPreferenceDeveloper());
        // Seven further taps switch it on and put the three log actions into the menu.
        tap(settings, 7);
        assertTrue(SharedPreferenceManager.getInstance(settings).getPreferenceDeveloper());
        assertEquals(3, toolbar.getMenu().size());

        // Each log is opened through its menu action and followed to the activity it starts; the
        // step log reuses SleepLogActivity.
        toolbar.getMenu().performIdentifierAction(R.id.action_sleep_log, 0);
        SleepLogActivity sleepLog = follow(settings, SleepLogActivity.class);
        capture(sleepLog, "sleep-log");
        assertTrue(hasText(sleepLog.getWindow().getDecorView(), "Minutes slept - 420"));
        toolbar.getMenu().performIdentifierAction(R.id.action_step_log, 0);
        SleepLogActivity stepLog = follow(settings, SleepLogActivity.class);
        assertTrue(hasText(stepLog.getWindow().getDecorView(), "No of steps - 1234"));
        toolbar.getMenu().performIdentifierAction(R.id.action_file_log, 0);
        FileLogActivity fileLog = follow(settings, FileLogActivity.class);
        assertTrue(((TextView) fileLog.findViewById(R.id.tv_log)).getText().toString().contains("Disk full while saving sleep"));

        // Another seven taps switch developer mode off and empty the menu, so the taps toggle the
        // mode rather than only enable it.
        tap(settings, 7);
        assertFalse(SharedPreferenceManager.getInstance(settings).getPreferenceDeveloper());
        assertEquals(0, toolbar.getMenu().size());
    }

    /** A feed needs a connection; connect through the sign-in, a feed moves after a confirmation, disconnect turns the feeds off. */
    @Test
    public void devicesAndFeeds() throws Exception {
        MainActivity main = main();
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        DevicesActivity devices = drawer(main, R.id.nav_devices, DevicesActivity.class);
        capture(devices, "devices");
        DeviceSettingsActivity fitbit = device(devices, "fitbit");
        capture(fitbit, "device-fitbit");

        // Feed 0 is the steps feed; clicking it before connecting must leave the switch off, show
        // the need-to-connect dialog and store no enabled steps feed.
        feed(fitbit, 0).performClick();
        assertFalse(feed(fitbit, 0).isChecked());
        assertEquals("You need to connect to Fitbit first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(db.getEnabledDataFeed("steps"));

        Button button = fitbit.findViewById(R.id.btn_connect);
        button.performClick();
        // The sign-in is answered with RESULT_CANCELED, which must leave the source disconnected
        // and the button still offering Connect.
        shadowOf(fitbit).receiveResult(shadowOf(fitbit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(db.getDataSourceByKey("fitbit").isConnected());
        assertEquals("Connect", button.getText().toString());
        // connectFitbit answers the same sign-in with RESULT_OK, after which the source is
        // connected, the button offers Disconnect and the steps feed can be enabled.
        connectFitbit(fitbit);
        assertTrue(db.getDataSourceByKey("fitbit").isConnected());
        assertEquals("Disconnect", button.getText().toString());
        feed(fitbit, 0).performClick();
        assertEquals("fitbit", db.getEnabledDataFeed("steps").getDataSource());

        // Google Fit: steps are read from Fitbit, so enabling them asks first.
        DeviceSettingsActivity googleFit = device(devices, "googlefit");
        // This source connects on the click alone, with no sign-in result to deliver.
        connect(googleFit);
        assertTrue(db.getDataSourceByKey("googlefit").isConnected());
        // Steps are already enabled on the other source, so enabling them here asks before moving
        // them.
        feed(googleFit, 0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Steps is currently being read from Fitbit. Do you want to switch to Google Fit?", shadowOf(ask).getMessage().toString());
        // The negative answer keeps the feed where it was and leaves this switch off.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(feed(googleFit, 0).isChecked());
        assertEquals("fitbit", db.getEnabledDataFeed("steps").getDataSource());
        feed(googleFit, 0).performClick();
        // The positive answer moves the steps feed to this source.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("googlefit", db.getEnabledDataFeed("steps").getDataSource());
        // Only one source may have the steps feed enabled at a time.
        assertEquals(1, db.getAllDataFeedsByKey("steps").stream().filter(f -> f.isEnabled()).count());

        // The list shows both connected; a new Google Fit screen shows its feed on until the disconnect.
        resume(devices);
        assertEquals(View.VISIBLE, row(devices, "googlefit").findViewById(R.id.textview_device_connected).getVisibility());
        // A second screen for the same source is opened and must show the feed as on.
        googleFit = device(devices, "googlefit");
        assertTrue(feed(googleFit, 0).isChecked());
        ((Button) googleFit.findViewById(R.id.btn_connect)).performClick();
        settle();
        assertFalse(db.getDataSourceByKey("googlefit").isConnected());
        assertFalse(feed(googleFit, 0).isChecked());
        assertNull(db.getEnabledDataFeed("steps"));
        assertEquals("Connect", ((Button) googleFit.findViewById(R.id.btn_connect)).getText().toString());
        resume(devices);
        // After resuming, the list hides the connected label for this source.
        assertEquals(View.GONE, row(devices, "googlefit").findViewById(R.id.textview_device_connected).getVisibility());
    }

    /** Steps and sleep put into the connected source are imported at the app's start, once, and the dashboard reads them. */
    @Test
    public void importFromConnectedSource() throws Exception {
        long midnight = dayStart();
        // The client is cleared first so only the rows put here exist for the import.
        FitbitClient.clear();
        FitbitClient.putSteps(new Date(midnight + 60000), 4321);
        // Sleep from 90 minutes before midnight to 390 minutes after: 90 + 390 = 480 minutes,
        // shown on the dashboard as 8 hr.
        FitbitClient.putSleep(new Date(midnight - 90 * 60000L), new Date(midnight + 390 * 60000L));
        MainActivity main = main();
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        DevicesActivity devices = drawer(main, R.id.nav_devices, DevicesActivity.class);
        DeviceSettingsActivity fitbit = device(devices, "fitbit");
        connectFitbit(fitbit);
        // Feed 0 is steps and feed 1 is sleep; both are enabled before the next launch.
        feed(fitbit, 0).performClick();
        feed(fitbit, 1).performClick();

        // The import is checked after a second launch of the app.
        MainActivity again = follow(launch(), MainActivity.class);
        capture(again, "main-fitbit");
        StepsHourly steps = db.getLatestStepSummaryByDataSource("fitbit");
        assertEquals(4321, steps.getStepCount());
        assertEquals(1, db.getAllSleep().size());
        assertEquals(480, db.getAllSleep().get(0).getMinsSlept());
        assertEquals("fitbit", db.getAllSleep().get(0).getSource());
        assertTrue(hasText(again.getWindow().getDecorView(), "4321 steps"));
        assertTrue(hasText(again.getWindow().getDecorView(), "8 hr"));

        // Google Fit takes over the steps, read by the hour; the Fitbit night is not imported twice.
        Fitness.clear();
        // Two readings one minute apart in the same hour: 250 + 300 = 550 steps, stored as one
        // hourly summary.
        Fitness.putSteps(new Date(midnight + 60000), 250);
        Fitness.putSteps(new Date(midnight + 120000), 300);
        // A nap from 13:00 to 15:30, 150 minutes, which is only imported once this source's sleep
        // feed is on.
        Fitness.putSleep(new Date(midnight + 13 * 3600000L), new Date(midnight + 15 * 3600000L + 30 * 60000));
        DeviceSettingsActivity googleFit = device(drawer(again, R.id.nav_devices, DevicesActivity.class), "googlefit");
        connect(googleFit);
        feed(googleFit, 0).performClick();
        // Confirms moving the steps from the fitbit source.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity third = follow(launch(), MainActivity.class);
        StepsHourly hour = db.getLatestStepSummaryByDataSource("googlefit");
        assertEquals(550, hour.getStepCount());
        assertEquals(TimeGranularityType.Hourly.ordinal(), hour.getGranularity());
        assertTrue(hasText(third.getWindow().getDecorView(), "550 steps"));
        // Still one night: the fitbit night is not imported again and this source's sleep feed is
        // still off.
        assertEquals(1, db.getAllSleep().size());

        // And the sleep: the code reads the nights of the day after the latest import, so today's nap.
        feed(googleFit, 1).performClick();
        // Confirms moving the sleep feed as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(launch(), MainActivity.class);
        // The nap adds a second night, and the test expects it first in getAllSleep().
        assertEquals(2, db.getAllSleep().size());
        assertEquals("googlefit", db.getAllSleep().get(0).getSource());
        assertEquals(150, db.getAllSleep().get(0).getMinsSlept());
    }

    // ---- helpers ----

    private MainActivity main() throws Exception {
        // Every test here starts from this: sign in with the stored profile, launch, and follow to
        // MainActivity.
        signedIn();
        return follow(launch(), MainActivity.class);
    }

    /**
     * Calls onNavigationItemSelected with the drawer's menu item directly, without opening the
     * drawer, then follows to the activity of the given type.
     */
    private <T extends Activity> T drawer(MainActivity main, int item, Class<T> type) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        return follow(main, type);
    }

    /** Taps the header row, which shows its fragment in place of the headers. */
    private static void header(SettingsActivity settings, int position) {
        // getChildAt(position) assumes the headers list is not scrolled, so list position and
        // child index coincide.
        ListView list = settings.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    private static void back(Activity activity) {
        // With a header open this returns to the header list, which the header steps in
        // settingsHeaders rely on between sections.
        activity.onBackPressed();
        settle();
    }

    /** The screen comes back to the front, as after the one above it is closed. */
    private static void resume(Activity activity) {
        // Pausing then resuming through the instrumentation runs onPause and onResume, which is
        // how the devices list picks up a changed connection.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle();
    }

    private static PreferenceFragment fragment(Activity activity) {
        // The first PreferenceFragment found is used; it fails with an AssertionError when none is
        // attached.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        }
        throw new AssertionError("no preference fragment");
    }

    private static String summary(Activity activity, String key) {
        // String.valueOf turns a null summary into the text "null" instead of throwing, so the
        // assertion reports the mismatch.
        return String.valueOf(fragment(activity).findPreference(key).getSummary());
    }

    /** Taps the preference's row. */
    private static void click(Activity activity, String key) {
        PreferenceFragment f = fragment(activity);
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the fragment's Preference object, since the
            // adapter's items are the Preference instances themselves.
            if (adapter.getItem(i) == f.findPreference(key)) {
                // The child index subtracts the first visible position; a row scrolled off screen
                // has no child view to click this way.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void tap(Activity settings, int times) {
        // Each tap is one click() on the version row of the about header.
        for (int i = 0; i < times; i++) click(settings, "label_about_version_key");
    }

    /** Taps the row and sets the time picker it opens. */
    private static void pick(Activity activity, String key, int hour, int minute) {
        click(activity, key);
        // The picker is taken as the latest dialog shown, so the row's click must have opened it;
        // any other dialog fails the cast.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the picker before the positive button confirms, so the listener
        // receives this hour and minute.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private DeviceSettingsActivity device(DevicesActivity devices, String key) {
        // Opens a source's settings by clicking its row, then follows to the
        // DeviceSettingsActivity it starts.
        row(devices, key).performClick();
        return follow(devices, DeviceSettingsActivity.class);
    }

    private static View row(DevicesActivity devices, String key) {
        RecyclerView list = devices.findViewById(R.id.recyclerview_devices);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by view tag against the key, among laid-out children only.
            if (key.equals(list.getChildAt(i).getTag())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + key);
    }

    private static Switch feed(DeviceSettingsActivity device, int position) {
        RecyclerView feeds = device.findViewById(R.id.recyclerview_datafeeds);
        // Position is the feed's child index in the feeds list: 0 is steps and 1 is sleep in these
        // tests.
        return feeds.getChildAt(position).findViewById(R.id.switch_data_feed_enabled);
    }

    private static void connect(DeviceSettingsActivity device) {
        // The same button connects or disconnects depending on the current state, as the tests use
        // it both ways.
        device.findViewById(R.id.btn_connect).performClick();
        settle();
    }

    /** Connects and answers the sign-in page it opens as a signed-in user would. */
    private static void connectFitbit(DeviceSettingsActivity fitbit) {
        connect(fitbit);
        // The connect click starts a sign-in activity; its intent is taken and answered with
        // RESULT_OK, as a completed sign-in.
        Intent signIn = shadowOf(fitbit).getNextStartedActivity();
        shadowOf(fitbit).receiveResult(signIn, Activity.RESULT_OK, null);
        settle();
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search for a substring in any TextView, Buttons included since they extend
        // TextView.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static long dayStart() {
        // Local midnight of the current day in the default time zone; the import test places its
        // readings relative to it.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private static String today() {
        // Date as yyyy-MM-dd in the default time zone, matching the date part of the meal-time
        // request.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static int hour(Date date) {
        // Hour of day, 0 to 23, in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }
}
