/*
 * Robolectric tests that open each metric's detail screen from the dashboard grid and check what
 * it shows for rows written straight into the local database. Before each test a profile is signed
 * in and the app's database helper is kept. A test launches the dashboard, taps a widget by its
 * title, and builds the DetailActivity from the intent the tap started. Each screen built this way
 * is recorded so the @After method can pause, stop and destroy it. Helpers read a detail page by
 * its fragment index, turn a bar chart into a map of its non-zero bars and its x-axis labels, and
 * build the expected labels from calendar offsets. The tests cover the day, week and month figures
 * of eight metrics, adding and removing water, saving a weight, measuring heart rate from
 * generated camera frames, and the data-source panel.
 */
package com.peltatra.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltafen.api.FitbitClient;
import com.beltafen.authentication.AuthenticationManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.peltatra.pro.hbr.HeartRateMonitor;
import com.peltatra.pro.models.HeartRateDetails;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.ProfileHistory;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.models.Water;
import com.peltatra.pro.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screens opened from a dashboard widget, on rows put in the local database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class DetailJobsTest extends AppRun {

    /**
     * Taken in signIn() after the profile is signed in, so rows are written through the same
     * helper the screens read.
     */
    private DatabaseHelper db;
    /**
     * Kept so the weight test can look up this account's record on the stub server by its CRN ID.
     */
    private com.peltatra.pro.models.Profile profile;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        profile = signedIn();
        db = ApplicationEx.getInstance().getDatabaseHelper();
    }

    @After
    public void closeScreens() {
        // The detail fragments are shared instances: each screen is closed as Back would close it.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /**
     * Seconds and milliseconds are zeroed so a row sits at an exact time in its hour's bucket;
     * today(1, 40) counts toward the hour-1 bar.
     */
    private static Date today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Keeps the current time of day and only moves the date; daysFromToday(-1) is this moment
     * yesterday, used for the date label and a day's water count.
     */
    private static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    private MainActivity dashboard() throws Exception {
        return follow(launch(), MainActivity.class);
    }

    /** Lays the list out at full height, so that every row has its view. */
    private static RecyclerView laidOut(RecyclerView list) {
        // The height is UNSPECIFIED, so the list measures as tall as all its rows. Every widget
        // then gets a child view, including those that would fall below a 731dp screen. Without
        // this, a widget further down could not be found or tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** Taps the dashboard widget with this title and opens the detail screen it starts. */
    private DetailActivity tapWidget(MainActivity main, String title) {
        RecyclerView grid = laidOut(main.findViewById(R.id.widget_recycler_view));
        // getText() returns a CharSequence, so the title is matched with contentEquals. Every
        // child whose title matches is clicked.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (title.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText()))
                grid.getChildAt(i).performClick();
        // Robolectric only records the started intent. The detail screen is built from that intent
        // here, with setup() and visible(), so its fragments have views to read.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails if the tapped widget started anything but a DetailActivity.
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, next).setup().visible();
        // Recorded so @After can close it in the same way as Back.
        opened.add(detail);
        settle();
        return detail.get();
    }

    private static View page(DetailActivity detail, int index) {
        // Index 0 is the tracking page. Index 1, the trend page, is read only after the pager has
        // been moved to it.
        return detail.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The chart's bars that are not zero, x to y. */
    private static Map<Float, Float> bars(BarChart chart) {
        // Bars with a y of zero are dropped, so an expectation names only the hours or days that
        // have data. Steps at hours 1 and 2 give {1=150, 2=30}. Only data set 0 is read.
        Map<Float, Float> bars = new LinkedHashMap<>();
        BarDataSet set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++)
            if (set.getEntryForIndex(i).getY() != 0) bars.put(set.getEntryForIndex(i).getX(), set.getEntryForIndex(i).getY());
        return bars;
    }

    private static List<String> labels(BarChart chart) {
        XAxis x = chart.getXAxis();
        List<String> labels = new ArrayList<>();
        // mEntries are the positions the axis computed for its labels. Each is run through the
        // chart's own formatter, so the comparison uses the strings the chart draws.
        for (float entry : x.mEntries) labels.add(x.getValueFormatter().getFormattedValue(entry, x));
        return labels;
    }

    /** Seven labels: the first and last with the month, days i (week) or 1, 5, 10 … last (month). */
    private static List<String> expectedLabels(Calendar first, int[] offsets) {
        // Day offsets[i] after first, formatted in the default locale. Label 0 and label 6 use "dd
        // MMM" and the rest "dd". In a 30-day month, offsets 0, 4, 9, 14, 19, 24, 29 give days 1,
        // 5, 10, 15, 20, 25 and 30.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Calendar c = (Calendar) first.clone();
            c.add(Calendar.DATE, offsets[i]);
            labels.add(new SimpleDateFormat(i == 0 || i == 6 ? "dd MMM" : "dd").format(c.getTime()));
        }
        return labels;
    }

    /**
     * Arguments are read as x, y pairs; map(1, 150, 2, 30) gives {1=150, 2=30}. An odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Map<Float, Float> map(float... xy) {
        Map<Float, Float> m = new LinkedHashMap<>();
        for (int i = 0; i < xy.length; i += 2) m.put(xy[i], xy[i + 1]);
        return m;
    }

    /**
     * Writes one day of data for every metric. Steps of 100 at 1:10 and 50 at 1:40 make 150 in
     * hour 1, plus 30 at 2:00, for 180 in all. Meals are 250 at hour 1 and 120 at hour 2, for 370.
     * Three glasses of quantity 1 give 2 in hour 1 and 1 in hour 2.
     */
    private void putRowsOfToday() throws Exception {
        db.upsertSteps(new Step(today(1, 10), 100, 0, "watchyourhealth", 0));
        db.upsertSteps(new Step(today(1, 40), 50, 0, "watchyourhealth", 0));
        db.upsertSteps(new Step(today(2, 0), 30, 0, "watchyourhealth", 0));
        UserActivity walk = new UserActivity();
        walk.setTimestamp(today(1, 0));
        walk.setCalories(90);
        walk.setDistanceTravelled(2.5);
        db.upsertActivity(walk);
        for (Object[] meal : new Object[][]{{1, 250.0}, {2, 120.0}}) {
            Nutrition n = new Nutrition();
            n.setTimestamp(today((Integer) meal[0], 0));
            n.setCalories((Double) meal[1]);
            db.upsertNutrition(n);
        }
        Calendar bedtime = Calendar.getInstance();
        bedtime.setTime(today(22, 30));
        bedtime.add(Calendar.DATE, -1);
        // The night runs from 22:30 the day before to 6:30 today, with 480 minutes, which the
        // screen shows as 8 hr.
        db.upsertSleep(new Sleep(null, "1", bedtime.getTime(), today(6, 30), today(6, 30), "watchyourhealth", 480, true, false), true);
        for (Date when : new Date[]{today(1, 0), today(1, 30), today(2, 0)}) {
            Water glass = new Water();
            glass.setTimestamp(when);
            glass.setQuantity(1);
            db.upsertWater(glass);
        }
        ProfileHistory weight = new ProfileHistory();
        weight.setTimestamp(today(1, 0));
        weight.setWeightInKgs(72.5);
        // Weight is created through the DAO directly rather than through an upsert helper.
        db.getDao(ProfileHistory.class).create(weight);
        HeartRateDetails pulse = new HeartRateDetails();
        pulse.setTimestamp(today(1, 0));
        pulse.setHeartRateReading(72);
        db.upsertHearRate(pulse);
    }

    @Test
    public void eachMetricShowsTheDaysTotalItsHoursAndItsWeekAndMonth() throws Exception {
        putRowsOfToday();
        // Hours before midnight sit at negative x. Minutes per hour are 30 for 22:30–23:00 (x=-2),
        // 60 for each of x=-1 to 5, and 30 for 6:00–6:30 (x=6): 30 + 7×60 + 30 = 480.
        Map<Float, Float> night = map(-2, 30, -1, 60, 0, 60, 1, 60, 2, 60, 3, 60, 4, 60, 5, 60, 6, 30);
        // widget, title, total's id, total, hourly bars (none for weight and heart rate), day value, day stat
        Object[][] metrics = {
                {"Steps", "Steps", R.id.today_steps, "180", map(1, 150, 2, 30), 180f, "180"},
                {"Distance", "Distance", R.id.today_sleep, "2.5", map(1, 2.5f), 2.5f, "2.5"},
                {"Calories", "Calories Burned", R.id.today_sleep, "90", map(1, 90), 90f, "90"},
                {"Meals", "Calories Earned", R.id.today_sleep, "370", map(1, 250, 2, 120), 370f, "370"},
                {"Sleep", "Sleep", R.id.today_sleep, "8 hr", night, 8f, "8.0 hr"},
                {"Water", "Water", R.id.today_water, "3", map(1, 2, 2, 1), 3f, "3"},
                {"Weight", "Weight", R.id.today_sleep, "72.5", null, 72.5f, "72.5"},
                {"Heart Rate", "Heart Rate", R.id.today_heart_rate, "72", null, 72f, "72"},
        };
        Calendar now = Calendar.getInstance();
        Calendar weekStart = (Calendar) now.clone();
        // Moves to the first day of the current week in the default locale.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        // Days since that first day; on a Wednesday with Sunday first, (4 − 1 + 7) % 7 = 3, so
        // today's bar is at x=3.
        int weekIndex = (now.get(Calendar.DAY_OF_WEEK) - now.getFirstDayOfWeek() + 7) % 7;
        Calendar monthStart = (Calendar) now.clone();
        monthStart.set(Calendar.DATE, 1);
        // The number of days in this month, such as 31 in January; it sets both the monthly entry
        // count and the last label offset.
        int monthDays = now.getActualMaximum(Calendar.DATE);
        List<String> weekLabels = expectedLabels(weekStart, new int[]{0, 1, 2, 3, 4, 5, 6});
        // The offsets give labels for days 1, 5, 10, 15, 20, 25 and the month's last day.
        List<String> monthLabels = expectedLabels(monthStart, new int[]{0, 4, 9, 14, 19, 24, monthDays - 1});

        MainActivity main = dashboard();
        // All eight metrics are opened one after another from the same dashboard. Each adds a
        // controller to opened, closed only in @After.
        for (Object[] m : metrics) {
            String metric = (String) m[0];
            DetailActivity detail = tapWidget(main, metric);
            // The title can differ from the widget's name: Calories opens "Calories Burned" and
            // Meals opens "Calories Earned".
            assertEquals(m[1], detail.getSupportActionBar().getTitle());

            View track = page(detail, 0);
            // Several metrics show their total in the view with id today_sleep, so the id comes
            // from the table.
            assertEquals(metric, m[3], text(track, (Integer) m[2]));
            BarChart hourly = track.findViewById(R.id.chart);
            if (m[4] != null) {
                assertEquals(metric, m[4], bars(hourly));
                // The left arrow moves to yesterday, which is labelled "dd MMM" and expected to
                // have no bars. The right arrow then returns to "Today" with the total back.
                track.findViewById(R.id.left_button).performClick();
                assertEquals(metric, new SimpleDateFormat("dd MMM").format(daysFromToday(-1)), text(track, R.id.selected_date));
                assertTrue(metric, bars(hourly).isEmpty());
                track.findViewById(R.id.right_button).performClick();
                assertEquals(metric, "Today", text(track, R.id.selected_date));
                assertEquals(metric, m[3], text(track, (Integer) m[2]));
            } else {
                // Weight and Heart Rate have no hourly bars, and their chart must be hidden.
                assertEquals(metric, View.GONE, hourly.getVisibility());
            }

            ((ViewPager) detail.findViewById(R.id.profile_detail_viewpager)).setCurrentItem(1);
            settle();
            // After the pager moves to item 1, fragment 1 holds the trend page.
            View trend = page(detail, 1);
            // Steps and Heart Rate put their trend chart under R.id.barchart; the other metrics
            // use R.id.chart.
            BarChart daily = trend.findViewById(metric.equals("Steps") || metric.equals("Heart Rate") ? R.id.barchart : R.id.chart);
            // The weekly view has one non-zero bar, at today's index, and seven entries with the
            // week's labels.
            assertEquals(metric, map(weekIndex, (Float) m[5]), bars(daily));
            assertEquals(metric, 7, daily.getData().getEntryCount());
            assertEquals(metric, weekLabels, labels(daily));
            // With a single day of data, max and average are both expected to equal that day. Days
            // without data must not lower the average.
            assertEquals(metric, m[6], text(trend, R.id.tv_max_value));
            assertEquals(metric, m[6], text(trend, R.id.tv_average_value));

            RadioGroup frequency = trend.findViewById(R.id.radio_group_frequency);
            // Monthly bars are indexed from zero: on the 15th the only bar is at x=14. There is
            // one entry per day of the month, and min must also equal the day's value.
            frequency.check(R.id.radio_monthly);
            settle();
            assertEquals(metric, map(now.get(Calendar.DATE) - 1, (Float) m[5]), bars(daily));
            assertEquals(metric, monthDays, daily.getData().getEntryCount());
            assertEquals(metric, monthLabels, labels(daily));
            assertEquals(metric, m[6], text(trend, R.id.tv_min_value));
            // Only Steps is captured, once on the monthly trend and once on the tracking page
            // after the pager is moved back.
            if (metric.equals("Steps")) {
                capture(detail, "detail-steps-trend-month");
                ((ViewPager) detail.findViewById(R.id.profile_detail_viewpager)).setCurrentItem(0);
                settle();
                capture(detail, "detail-steps-track");
            }
        }
    }

    @Test
    public void glassesOfWaterAreAddedAndRemovedForTheShownDay() throws Exception {
        // No water rows exist at the start, so the counts come only from the taps below.
        DetailActivity detail = tapWidget(dashboard(), "Water");
        View track = page(detail, 0);
        track.findViewById(R.id.add_button).performClick();
        track.findViewById(R.id.add_button).performClick();
        assertEquals("2", text(track, R.id.today_water));
        // Both glasses were added in the current hour, so the first row's hour is where the single
        // bar of 2 must be.
        List<Water> glasses = db.getDao(Water.class).queryForAll();
        assertEquals(2, glasses.size());
        Calendar added = Calendar.getInstance();
        added.setTime(glasses.get(0).getTimestamp());
        assertEquals(map(added.get(Calendar.HOUR_OF_DAY), 2), bars(track.findViewById(R.id.chart)));

        track.findViewById(R.id.subtract_button).performClick();
        assertEquals("1", text(track, R.id.today_water));
        // The subtract button removes a stored row as well as lowering the label.
        assertEquals(1, db.getAllWaterCount(new Date()));

        // An add after moving to yesterday stores the glass on the shown day. The label shows
        // yesterday's 1, and today keeps its own 1.
        track.findViewById(R.id.left_button).performClick();
        track.findViewById(R.id.add_button).performClick();
        assertEquals("1", text(track, R.id.today_water));
        assertEquals(1, db.getAllWaterCount(daysFromToday(-1)));
        assertEquals(1, db.getAllWaterCount(new Date()));
    }

    /**
     * Types the value into the tracking page's weight field and selects the toolbar's save item
     * through the shadow.
     */
    private void saveWeight(DetailActivity detail, String weight) {
        ((EditText) page(detail, 0).findViewById(R.id.text_input_edittext_weight)).setText(weight);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        settle();
    }

    @Test
    public void aNewWeightGoesToTheMedicalProfileTheQuestionnaireAndTheServer() throws Exception {
        long crn = profile.getCrnID();
        ProfileHistory before = new ProfileHistory();
        before.setTimestamp(daysFromToday(-3));
        before.setWeightInKgs(70);
        // A 70 kg row from three days ago gives the history list one entry before the save.
        db.getDao(ProfileHistory.class).create(before);
        MainActivity main = dashboard();
        DetailActivity detail = tapWidget(main, "Weight");
        assertEquals(1, ((RecyclerView) page(detail, 0).findViewById(R.id.weight_list)).getAdapter().getItemCount());

        // A saved 90 kg reaches the stored profile, the total weight, the weight history and this
        // account's record on the stub server.
        saveWeight(detail, "90");
        assertEquals(90, db.getUserProfile().getWeightInKgs(), 0.001);
        assertEquals(90, db.getTotalWeight(), 0.001);
        assertEquals(2, db.getAllWeights().size());
        assertEquals(90, StubServer.user(crn).get("WeightInKg").getAsDouble(), 0.001);
        // BMI 90 kg at 170 cm is over 30: the questionnaire's BMI answer follows.
        assertTrue(db.getQuestionnaire(122, "358") != null);
        // A valid save closes the screen with RESULT_OK.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The screen is removed from opened and closed here, so @After does not destroy it again.
        opened.remove(opened.size() - 1).pause().stop().destroy();

        // A second tap on the widget shows "90.0" and lists two weights, the new 90 above the
        // older 70.
        View track = page(tapWidget(main, "Weight"), 0);
        assertEquals("90.0", text(track, R.id.today_sleep));
        RecyclerView history = laidOut(track.findViewById(R.id.weight_list));
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("90.0 Kgs", text(history.getChildAt(0), R.id.weight_value));
        assertEquals("70.0 Kgs", text(history.getChildAt(1), R.id.weight_value));
    }

    @Test
    public void anEmptyOrZeroWeightIsNotSaved() throws Exception {
        DetailActivity detail = tapWidget(dashboard(), "Weight");
        // The request count is taken first, so only requests made by these saves are checked.
        int requests = StubServer.requests().size();
        // Both an empty field and "0" must leave the history empty and the screen open, with no
        // request to the medical-profile URL.
        for (String weight : new String[]{"", "0"}) {
            saveWeight(detail, weight);
            assertTrue(db.getAllWeights().isEmpty());
            assertFalse(detail.isFinishing());
        }
        for (String request : StubServer.requests().subList(requests, StubServer.requests().size()))
            assertFalse(request, request.contains(Constants.PROFILE_MEDICAL_URL));
    }

    /** An NV21 frame whose red level is the given one (grey luma, red chroma). */
    private static byte[] frame(int width, int height, int v) {
        // NV21 is one luma byte per pixel followed by half as many chroma bytes. A 16×12 frame is
        // 288 bytes: 192 set to 128, then 96 set to v.
        byte[] yuv = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(yuv, 0, width * height, (byte) 128);
        java.util.Arrays.fill(yuv, width * height, yuv.length, (byte) v);
        return yuv;
    }

    @Test
    public void theHeartRateIsMeasuredFromTheCamerasFrames() throws Exception {
        DetailActivity detail = tapWidget(dashboard(), "Heart Rate");
        ActivityController<?> detailScreen = opened.get(opened.size() - 1);
        page(detail, 0).findViewById(R.id.measure_heart_rate).performClick();
        // The measure button asks for CAMERA first. The grant is set on the application and the
        // result is passed to the activity by hand.
        assertEquals(Manifest.permission.CAMERA, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The detail screen is paused and stopped, as it would be with the monitor in front of it.
        detailScreen.pause().stop();
        HeartRateMonitor monitor = follow(detail, HeartRateMonitor.class);
        SurfaceView preview = monitor.findViewById(R.id.surfaceview_heart_rate);
        // The callbacks are copied before the loop, so a callback that changes the holder's list
        // does not disturb it. surfaceCreated is called by hand so the monitor opens its camera.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks()))
            callback.surfaceCreated(preview.getHolder());
        // The monitor's camera field is read by reflection. Its preview size is set to 16×12 to
        // match the frames sent below.
        Camera camera = ReflectionHelpers.getField(monitor, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(16, 12);
        camera.setParameters(parameters);
        assertTrue(shadowOf(camera).isPreviewing());

        // A frame about every 33 ms for up to 20 seconds, the red level dipping 72 times a minute.
        long start = SystemClock.elapsedRealtime();
        // The loop ends when the monitor finishes or 20 s of elapsed realtime have passed. Each
        // pass sends one frame and advances the main looper 33 ms.
        while (!monitor.isFinishing() && SystemClock.elapsedRealtime() - start < 20000) {
            // At 1.2 cycles a second, 72 a minute; at 500 ms the phase is 2π × 1.2 × 0.5 = 1.2π.
            // The red level then swings between 168 and 192.
            double phase = 2 * Math.PI * 1.2 * (SystemClock.elapsedRealtime() - start) / 1000.0;
            shadowOf(camera).invokePreviewCallback(frame(16, 12, 180 + (int) Math.round(12 * Math.sin(phase))));
            ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
        }
        assertTrue(monitor.isFinishing());
        int bpm = db.getLatestHearRate().getHeartRateReading();
        // A reading within 6 of the 72 generated is accepted.
        assertTrue("bpm " + bpm, bpm >= 66 && bpm <= 78);

        // Back on the heart-rate tab, the reading and the history show it.
        detailScreen.restart().start().resume();
        // The detail screen is restarted, started and resumed as on return from the monitor. Its
        // page should show the stored bpm and one history row.
        settle();
        View track = page(detail, 0);
        assertEquals(String.valueOf(bpm), text(track, R.id.today_heart_rate));
        assertEquals(1, ((RecyclerView) track.findViewById(R.id.heart_rate_list)).getAdapter().getItemCount());
    }

    @Test
    public void theDataSourcePanelShowsTheDevicesAndOpensTheirSettings() throws Exception {
        MainActivity main = dashboard();
        View water = page(tapWidget(main, "Water"), 0);
        // Water has no device panel, so its no_devices view is shown.
        assertEquals(View.VISIBLE, water.findViewById(R.id.no_devices).getVisibility());

        DetailActivity detail = tapWidget(main, "Steps");
        View steps = page(detail, 0);
        assertEquals(View.VISIBLE, steps.findViewById(R.id.devices).getVisibility());
        // Steps shows the device list, and the connected panel stays hidden until a device feeds
        // it.
        assertEquals(View.GONE, steps.findViewById(R.id.connected).getVisibility());
        steps.findViewById(R.id.btn_fitbit).performClick();
        // peek leaves the intent queued for follow to open. The intent is kept so the result can
        // be sent back against it later.
        Intent settings = shadowOf(detail).peekNextStartedActivityForResult().intent;
        assertEquals("fitbit", settings.getStringExtra(DeviceSettingsActivity.BUNDLE_KEY));
        DeviceSettingsActivity fitbit = follow(detail, DeviceSettingsActivity.class);
        assertEquals("Fitbit Settings", fitbit.getSupportActionBar().getTitle());

        // Signed in to Fitbit there and its steps feed switched on: on return the panel names it.
        fitbit.findViewById(R.id.btn_connect).performClick();
        settle();
        // The sign-in screen the connect button started returns RESULT_OK. The first data feed's
        // switch is then turned on.
        shadowOf(fitbit).receiveResult(shadowOf(fitbit).getNextStartedActivity(), Activity.RESULT_OK, null);
        settle();
        ((RecyclerView) fitbit.findViewById(R.id.recyclerview_datafeeds)).getChildAt(0).findViewById(R.id.switch_data_feed_enabled).performClick();
        // RESULT_OK back to the detail screen for the settings request; after it the panel shows
        // the device as connected.
        shadowOf(detail).receiveResult(settings, Activity.RESULT_OK, null);
        settle();
        assertEquals(View.VISIBLE, steps.findViewById(R.id.connected).getVisibility());
        assertEquals("Fitbit", text(steps, R.id.title_connected));
        assertTrue(text(steps, R.id.description_connected).startsWith("Steps data is read from Fitbit"));

        // The heart-rate trend reads the heart-rate feed, not the device that feeds steps: the phone's reading.
        HeartRateDetails pulse = new HeartRateDetails();
        // The phone's reading is 64 and the device's is 81 for now. The heart-rate trend's max
        // must show 64.
        pulse.setTimestamp(new Date());
        pulse.setHeartRateReading(64);
        db.upsertHearRate(pulse);
        FitbitClient.clear();
        FitbitClient.putHeartRate(new Date(), 81);
        DetailActivity heart = tapWidget(main, "Heart Rate");
        ((ViewPager) heart.findViewById(R.id.profile_detail_viewpager)).setCurrentItem(1);
        settle();
        assertEquals("64", text(page(heart, 1), R.id.tv_max_value));
        // Ends the device sign-in made in this test.
        AuthenticationManager.logout();
    }
}
