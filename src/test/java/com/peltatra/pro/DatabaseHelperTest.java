/*
 * Inserts rows through DatabaseHelper's upsert methods at fixed local times and checks the sums
 * the helper returns per hour of one day, per day over a range and for a whole day. It also covers
 * deletion, update by server id, sync flags, the hourly step summary and an upgrade from schema
 * version 1. Each test takes the helper from ApplicationEx before it runs and releases it through
 * OpenHelperManager afterwards; from and to span both days the rows use.
 */
package com.peltatra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.peltatra.pro.gps.Location;
import com.peltatra.pro.models.FileEhr;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.models.Water;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sums behind the detail and dashboard jobs, on rows inserted through the helper. The rows fall
 * on Thu 30 Jan 2025 and Mon 3 Feb 2025.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;
    /**
     * Midnight of the first of January and the 28th of February, the range for every daily query.
     */
    private final Date from = at(1, 1, 0, 0);
    private final Date to = at(2, 28, 0, 0);
    /**
     * The day that the per-hour and whole-day queries ask for.
     */
    private final Date jan30 = at(1, 30, 0, 0);

    @Before
    public void open() {
        db = ApplicationEx.getInstance().getDatabaseHelper();
    }

    @After
    public void releaseHelper() {
        OpenHelperManager.releaseHelper();
    }

    private static Date at(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so equal arguments give equal Dates; month is
        // 1-based here and converted to Calendar's 0-based month.
        c.clear();
        c.set(2025, month - 1, day, hour, minute);
        return c.getTime();
    }

    private static String day(Date date) {
        // Day and month only, such as 30-01, used as the key of the daily maps.
        return new SimpleDateFormat("dd-MM").format(date);
    }

    @Test
    public void stepsAreSummedByHourAndDay() {
        db.upsertSteps(new Step(at(1, 30, 10, 15), 100, 0, "watchyourhealth", 0));
        db.upsertSteps(new Step(at(1, 30, 10, 45), 50, 0, "watchyourhealth", 0));
        db.upsertSteps(new Step(at(1, 30, 14, 0), 30, 0, "watchyourhealth", 0));
        db.upsertSteps(new Step(at(2, 3, 9, 0), 7, 0, "watchyourhealth", 0));

        // 100 + 50 + 30 = 180 on jan30; the February row is left out.
        assertEquals(180, db.getAllStepsCount(jan30));
        Map<Integer, Integer> hours = new HashMap<>();
        for (DatabaseHelper.HourStep h : db.getHourlyStepsCount(jan30)) hours.put(h.Hour, h.Step);
        // The rows at 10:15 and 10:45 share hour 10, 100 + 50 = 150, and 14:00 gives 30.
        assertEquals(Map.of(10, 150, 14, 30), hours);
        Map<String, Integer> days = new HashMap<>();
        for (DatabaseHelper.DayStep d : db.getDailyStepsCount(from, to)) days.put(day(d.Date), d.Step);
        assertEquals(Map.of("30-01", 180, "03-02", 7), days);
    }

    private Nutrition meal(Date when, double calories) {
        Nutrition n = new Nutrition();
        n.setTimestamp(when);
        n.setCalories(calories);
        return n;
    }

    private UserActivity activity(Date when, double calories) {
        UserActivity a = new UserActivity();
        a.setTimestamp(when);
        a.setCalories(calories);
        return a;
    }

    @Test
    public void caloriesEarnedAndBurnedAreSummedByHourAndDay() {
        db.upsertNutrition(meal(at(1, 30, 8, 10), 250));
        db.upsertNutrition(meal(at(1, 30, 8, 40), 120));
        db.upsertNutrition(meal(at(2, 3, 13, 0), 400));
        db.upsertActivity(activity(at(1, 30, 18, 0), 90.5));   // strength calories carry one decimal
        db.upsertActivity(activity(at(2, 3, 18, 0), 60));

        // 250 + 120 = 370 for jan30; the February meal is excluded.
        assertEquals(370, db.getAllNutritionCalories(jan30), 0.001);
        DatabaseHelper.HourCalorie earned = db.getHourlyCaloriesEarnedCount(jan30).get(0);
        assertEquals(8, earned.hour);
        assertEquals(370, earned.calories);
        DatabaseHelper.HourCalorie burned = db.getHourlyCaloriesBurnedCount(jan30).get(0);
        assertEquals(18, burned.hour);
        // The burned 90.5 comes back as 90, since the hourly calories are integral.
        assertEquals(90, burned.calories);

        Map<String, Long> days = new HashMap<>();
        for (DatabaseHelper.DayCalories d : db.getDailyCaloriesEarnedCount(from, to)) days.put("in " + day(d.Date), d.calories);
        for (DatabaseHelper.DayCalories d : db.getDailyCaloriesBurnedCount(from, to)) days.put("out " + day(d.Date), d.calories);
        // Each day's sums are keyed by in or out, and each of the two days has one entry per
        // direction.
        assertEquals(Map.of("in 30-01", 370L, "in 03-02", 400L, "out 30-01", 90L, "out 03-02", 60L), days);
    }

    @Test
    public void glassesOfWaterAreCountedByHourAndDayAndTheLastOneRemoved() {
        for (Date when : new Date[]{at(1, 30, 9, 0), at(1, 30, 9, 30), at(1, 30, 16, 0), at(2, 3, 9, 0)}) {
            Water water = new Water();
            water.setTimestamp(when);
            water.setQuantity(1);
            db.upsertWater(water);
        }

        // Three glasses on jan30, two of them in hour 9.
        assertEquals(3, db.getAllWaterCount(jan30));
        Map<Integer, Integer> hours = new HashMap<>();
        for (DatabaseHelper.HourWater h : db.getHourlyWaterCount(jan30)) hours.put(h.Hour, h.Water);
        assertEquals(Map.of(9, 2, 16, 1), hours);
        Map<String, Integer> days = new HashMap<>();
        for (DatabaseHelper.DayWater d : db.getDailyWaterCount(from, to)) days.put(day(d.Date), d.Water);
        assertEquals(Map.of("30-01", 3, "03-02", 1), days);

        // Deleting on jan30 removes one glass, the 16:00 one, which is the latest that day, and
        // leaves hour 9 at 2.
        db.deleteWater(jan30);
        Map<Integer, Integer> left = new HashMap<>();
        for (DatabaseHelper.HourWater h : db.getHourlyWaterCount(jan30)) left.put(h.Hour, h.Water);
        assertEquals(Map.of(9, 2), left);
    }

    private Sleep sleep(Date fromTime, Date toTime, long minutes, boolean regular) {
        return new Sleep(null, "1", fromTime, toTime, toTime, "watchyourhealth", minutes, regular, false);
    }

    @Test
    public void sleepAboveTheThresholdInRegularHoursIsSummedByHourAndDay() {
        // 22:30 to 06:30 is 480 minutes, counted on the day it ends.
        db.upsertSleep(sleep(at(1, 29, 22, 30), at(1, 30, 6, 30), 480, true), true);
        db.upsertSleep(sleep(at(1, 30, 13, 0), at(1, 30, 14, 0), 60, true), true);      // not above the threshold
        db.upsertSleep(sleep(at(1, 30, 1, 0), at(1, 30, 4, 0), 180, false), true);      // not in regular hours
        db.upsertSleep(sleep(at(2, 2, 23, 0), at(2, 3, 5, 0), 360, true), true);

        // Only the overnight 480 passes both the threshold and the regular-hours filter for jan30.
        assertEquals(480, db.getAllSleepCount(jan30));
        Map<Integer, Integer> hours = new HashMap<>();
        int total = 0;
        for (DatabaseHelper.HourSleep h : db.getHourlySleepCount(jan30)) {
            hours.put(h.Hour, h.Minutes);
            total += h.Minutes;
        }
        assertEquals(480, total);
        // The night is spread over the hours, with 22:30 to 23:00 giving 30 minutes under key -2,
        // that is 22 − 24, and 06:00 to 06:30 giving 30 under key 6.
        assertEquals(Integer.valueOf(30), hours.get(-2));
        assertEquals(Integer.valueOf(30), hours.get(6));
        Map<String, Double> days = new HashMap<>();
        for (DatabaseHelper.DaySleep d : db.getDailySleepCount(from, to)) days.put(day(d.Date), d.minutes);
        // Daily values are in hours, 480 → 8.0 and 360 → 6.0; the night from 23:00 to 05:00 counts
        // on the February day it ends.
        assertEquals(Map.of("30-01", 8.0, "03-02", 6.0), days);

        Sleep imported = sleep(at(2, 3, 22, 0), at(2, 4, 6, 0), 480, true);
        imported.setSource("fitbit");
        db.upsertSleep(imported, true);
        // A later night from another source leaves the latest watchyourhealth sleep as the one
        // ending at 05:00.
        assertEquals(at(2, 3, 5, 0), db.getLatestSleepByDataSource("watchyourhealth").getToTime());
    }

    @Test
    public void deletingAnActivityRemovesItsLocationsOnly() {
        // Two locations for activity 5 and one for activity 9.
        for (long activityId : new long[]{5, 5, 9}) {
            Location location = new Location();
            location.setActivityId(activityId);
            location.setTimestamp(at(1, 30, 18, 0));
            db.upsertLocation(location);
        }
        db.deleteLocations(5);
        assertEquals(0, db.GetAllLocationsByActivityId(5).size());
        assertEquals(1, db.GetAllLocationsByActivityId(9).size());
    }

    @Test
    public void aPrescriptionIsUpdatedByItsServerId() {
        PrescriptionDetails prescription = new PrescriptionDetails();
        prescription.setServerId(41);
        prescription.setName("Metformin");
        db.upsertPrescription(prescription);
        PrescriptionDetails changed = new PrescriptionDetails();
        changed.setServerId(41);
        changed.setName("Metformin 500");
        changed.setDosageID(3);
        // changed was never inserted, so the update finds the stored row by server id 41 and not
        // by local id.
        db.updatePrescription(changed);
        assertEquals("Metformin 500", db.getPrescriptionById(41).getName());
        assertEquals(3, db.getPrescriptionById(41).getDosageID());
    }

    @Test
    public void unsyncedQueriesReturnOnlyRowsNotYetSent() {
        assertFalse(db.unsyncedRecordsPresent());

        Sleep sent = sleep(at(1, 29, 22, 0), at(1, 30, 6, 0), 480, true);
        Sleep pending = sleep(at(1, 30, 22, 0), at(1, 31, 6, 0), 480, true);
        db.upsertSleep(sent, true);
        db.upsertSleep(pending, true);
        // Only sent is flagged, so pending alone stays unsynced.
        db.updateSleepWithSyncStatus2(Collections.singletonList(sent), true);
        List<Sleep> sleeps = db.getAllUnsyncedSleepData();
        assertEquals(1, sleeps.size());
        // Compared by id, which pending holds after its upsert.
        assertEquals(pending.getId(), sleeps.get(0).getId());
        assertTrue(db.unsyncedRecordsPresent());

        db.updateSleepWithSyncStatus2(Collections.singletonList(pending), true);
        // With both sleeps synced, no unsynced row is left in any table.
        assertFalse(db.unsyncedRecordsPresent());

        Water water = new Water();
        water.setTimestamp(at(1, 30, 9, 0));
        db.upsertWater(water);
        assertEquals(1, db.getAllUnsyncedWaterData().size());
        db.updateWaterWithSyncStatus(db.getAllUnsyncedWaterData(), true);
        assertEquals(0, db.getAllUnsyncedWaterData().size());

        db.upsertNutrition(meal(at(1, 30, 8, 0), 100));
        assertEquals(1, db.getAllUnsyncNutrition().size());
        db.upsertActivity(activity(at(1, 30, 18, 0), 90));
        assertEquals(1, db.getAllUnsyncUserActivities().size());
        assertTrue(db.unsyncedRecordsPresent());
    }

    @Test
    public void stepsAreSummarisedPerFinishedHourOnce() {
        Calendar twoHoursAgo = Calendar.getInstance();
        // Two hours back lies in a finished hour, while the row at the current time falls in the
        // unfinished one.
        twoHoursAgo.add(Calendar.HOUR_OF_DAY, -2);
        db.upsertSteps(new Step(twoHoursAgo.getTime(), 40, 0, "watchyourhealth", 0));
        db.upsertSteps(new Step(new Date(), 5, 0, "watchyourhealth", 0));   // the unfinished hour waits

        db.calculateStepsSummary();
        // A second run must add no duplicate, since each finished hour is summarised once.
        db.calculateStepsSummary();
        List<StepsHourly> pending = db.getAllUnsyncedStepsSummary();
        assertEquals(1, pending.size());
        assertEquals(40, pending.get(0).getStepCount());
        // The summary row carries the hour of the original step row.
        assertEquals(twoHoursAgo.get(Calendar.HOUR_OF_DAY), pending.get(0).getHour());

        db.updateStepSummaryWithSyncStatus(pending, true);
        assertEquals(0, db.getAllUnsyncedStepsSummary().size());
    }

    @Test
    public void aVersion1DatabaseIsUpgradedOnceWithoutDuplicateSources() {
        // Rebuilds a version-1 database by dropping the later tables, the sleep source column and
        // the sleep datafeed rows, then setting the version to 1.
        SQLiteDatabase sql = db.getWritableDatabase();
        for (String table : new String[]{"heartRate", "notification", "ehr", "file_ehr"}) {
            sql.execSQL("DROP TABLE " + table);
        }
        sql.execSQL("ALTER TABLE sleep DROP COLUMN source");
        sql.delete("datafeed", "key = ?", new String[]{"sleep"});
        sql.setVersion(1);
        // Releasing the helper lets getHelper open the database anew and run the upgrade.
        OpenHelperManager.releaseHelper();

        db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        assertEquals(3, db.getDatabaseVersion());
        // Two data sources remain after the upgrade, none of them duplicated.
        assertEquals(2, db.getAllDataSources().size());
        assertEquals(2, db.getAllDataFeeds("fitbit").size());
        // The upgrade restores the sleep datafeed rows that were deleted above.
        assertEquals(2, db.getAllDataFeedsByKey("sleep").size());
        FileEhr file = new FileEhr("/files/a.jpg");
        file.setServerId(7);
        // The recreated file_ehr table stores the row and finds it again by server id.
        db.upsertFileEhrs(Collections.singletonList(file));
        assertEquals("/files/a.jpg", db.getFileEhr("serverId", "7").getFilePath());
    }
}
