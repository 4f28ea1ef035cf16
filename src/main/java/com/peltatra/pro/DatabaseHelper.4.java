package com.peltatra.pro;

import android.content.Context;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.peltatra.pro.gps.Location;
import com.peltatra.pro.models.Address;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.utils.DateUtils;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * ORMLite helper for the step, sleep, location, activity and catalogue tables. Most methods log
 * and swallow exceptions, so callers get null, an empty list or a partly filled list instead of an
 * error.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private Context context;

    /**
     * Sums steps per SQLite week number ('%W') between the two dates. Each result gets its week's
     * start date only when that week number is a key in the map built below.
     */
    public List<DatabaseHelper.WeekStep> getWeeklyStepsCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        // Moves back to the locale's first day of the week containing fromDate, so each map value
        // is a week start and not fromDate itself.
        int firstDayOfTheWeek = cal.getFirstDayOfWeek();
        cal.set(Calendar.DAY_OF_WEEK, firstDayOfTheWeek);
        Hashtable<Integer, Date> weekDates = new Hashtable<Integer, Date>();
        while (cal.getTime().before(toDate)) {
            // Keys are week numbers only. A range crossing a year boundary reuses numbers, and the
            // later week overwrites the earlier one.
            weekDates.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        // BETWEEN compares timestamps as text, so the bounds use a zero-padded, year-first pattern
        // that sorts in time order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.WeekStep> weekSteps = new ArrayList<DatabaseHelper.WeekStep>();
        try {
            String queryStr = "SELECT strftime('%W',timestamp), SUM(noOfSteps) " +
                    "FROM `step` " +
                    "WHERE `timestamp` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%W',timestamp) ";

            GenericRawResults<String[]> results = getDaoStep().queryRaw(queryStr);
            for (String[] result : results) {
                WeekStep weekStep = new WeekStep();
                // '%W' yields text such as "05"; Integer.valueOf reads it as 5.
                weekStep.Week = Integer.valueOf(result[0]);
                weekStep.Step = Integer.valueOf(result[1]);
                // A week with no map entry keeps null FromDate and ToDate.
                if (weekDates.containsKey(weekStep.Week)) {
                    weekStep.setFromDate(weekDates.get(weekStep.Week));
                }
                weekSteps.add(weekStep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", e);
        }
        return weekSteps;

    }

    /**
     * Sums steps per calendar month between the two dates. Each month is labelled with a date from
     * the map built below.
     */
    public List<DatabaseHelper.MonthStep> getMonthlyStepsCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> monthDates = new Hashtable<Integer, Date>();
        while (cal.getTime().before(toDate)) {
            // Calendar.MONTH is zero-based, so +1 matches the 1-12 values that strftime('%m')
            // gives after parsing ("01" -> 1).
            monthDates.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            // Stays on fromDate's day of month where possible: Jan 31 + 1 month gives Feb 28 (or
            // 29), and later months carry on from that clamped day.
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.MonthStep> monthSteps = new ArrayList<DatabaseHelper.MonthStep>();
        try {
            String queryStr = "SELECT strftime('%m',timestamp), SUM(noOfSteps) " +
                    "FROM `step` " +
                    "WHERE `timestamp` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%m',timestamp) ";

            List<String[]> results = getDaoStep().queryRaw(queryStr).getResults();
            for (String[] result : results) {
                DatabaseHelper.MonthStep monthStep = new DatabaseHelper.MonthStep();
                monthStep.Month = Integer.valueOf(result[0]);
                monthStep.Step = Integer.valueOf(result[1]);
                if (monthDates.containsKey(monthStep.Month)) {
                    monthStep.Date = monthDates.get(monthStep.Month);
                }
                monthSteps.add(monthStep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", e);
        }
        return monthSteps;

    }

    /**
     * Any exception is logged and null is returned, skipping the start-of-today fallback below.
     */
    public Date getLatestSleepDateByDataSource(String dataSource) {
        Date latestUpdatedDate = null;
        try {
            String[] results = getDaoSleep()
                    .queryBuilder()
                    .selectRaw("max(timestamp)")
                    .where()
                    .eq("source", dataSource)
                    .queryRawFirst();
            latestUpdatedDate = DateUtils.getInstance(context).parse(results[0]);
            if (latestUpdatedDate == null) {
                // No stored sleep yet: fall back to the start of today
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                latestUpdatedDate = cal.getTime();
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "getLatestSleepDateByDataSource", e);
        }
        return latestUpdatedDate;
    }

    /**
     * Newest sleep row by timestamp, or null when no row exists.
     */
    public Sleep getLatestSleepByDataSource(String dataSource) {
        Sleep sleep = null;
        try {
            sleep = getDaoSleep()
                    .queryBuilder()
                    .orderBy("timestamp", false)
                    .queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "getLatestSleepDateByDataSource", e);
        }
        return sleep;
    }

    /**
     * Shared day pattern. It must match strftime('%d-%m-%Y') in the queries that compare or parse
     * against it.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Minutes slept per hour for sleeps that end on the given day, pass the sleep_threshold filter
     * and have regularHours = 1. Hours are relative to midnight of the end day, from -23 to 23.
     */
    public List<DatabaseHelper.HourSleep> getHourlySleepCount(Date date) {
        List<DatabaseHelper.HourSleep> hourlySleepCounts = new ArrayList<DatabaseHelper.HourSleep>();
        try {
            Hashtable<Integer, Integer> hourlySleeps = new Hashtable<>();
            List<Sleep> sleeps = getDaoSleep()
                    .queryBuilder()
                    .orderBy("toTime", true)
                    .where()
                    .raw("strftime('%d-%m-%Y',toTime) = '" + simpleDateFormat.format(date) + "' AND minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1")
                    .query();

            if (sleeps.size() > 0) {

                // Only count sleeps starting within 24 hours of the first one
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sleeps.get(0).getFromTime());
                calendar.add(Calendar.HOUR, 24);
                Date upperLimit = calendar.getTime();

                for (Sleep sleep : sleeps) {
                    Calendar fromCalendar = Calendar.getInstance();
                    fromCalendar.setTime(sleep.getFromTime());

                    if(fromCalendar.getTime().after(upperLimit)){
                        continue;
                    }

                    int fromHour = fromCalendar.get(Calendar.HOUR_OF_DAY);

                    Calendar toCalendar = Calendar.getInstance();
                    toCalendar.setTime(sleep.getToTime());
                    int toHour = toCalendar.get(Calendar.HOUR_OF_DAY);

                    int dayofMonthFrom = fromCalendar.get(Calendar.DAY_OF_MONTH);
                    int dayofMonthTo = toCalendar.get(Calendar.DAY_OF_MONTH);

                    // Hours before midnight are counted as negative hours
                    if (dayofMonthFrom != dayofMonthTo) {
                        // Example: 22:30 to 06:15 the next day gives fromHour -2. The loop adds 30
                        // minutes for hour -2, 60 for each of -1 to 5, and 15 for hour 6: 465
                        // minutes in total, which is 7h45.
                        fromHour = 0 - (24 - fromHour);
                    }
                    for (int i = fromHour; i <= toHour; i++) {
                        if (!hourlySleeps.containsKey(i)) {
                            hourlySleeps.put(i, 0);
                        }

                        int hourMins = 60;

                        // Reached only for a sleep that starts and ends within one clock hour. The
                        // minutes are the plain difference, e.g. 03:10 to 03:40 gives 30.
                        if (fromHour == toHour) {
                            hourMins = toCalendar.get(Calendar.MINUTE) - fromCalendar.get(Calendar.MINUTE);
                        } else if (i == fromHour) {

                            hourMins = 60 - fromCalendar.get(Calendar.MINUTE);
                        } else if (i == toHour) {
                            hourMins = toCalendar.get(Calendar.MINUTE);
                        }

                        hourlySleeps.put(i, hourlySleeps.get(i) + hourMins);
                    }
                }

                // Hashtable iteration order is unspecified, so the returned hours are not sorted.
                for (Map.Entry<Integer, Integer> entry : hourlySleeps.entrySet()) {
                    DatabaseHelper.HourSleep daySleep = new DatabaseHelper.HourSleep();
                    daySleep.Hour = entry.getKey();
                    daySleep.Minutes = entry.getValue();
                    hourlySleepCounts.add(daySleep);
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get sleep count", e);
        }
        return hourlySleepCounts;

    }

    /**
     * Totals sleep per day of toTime, using the same filters as the hourly query.
     */
    public List<DatabaseHelper.DaySleep> getDailySleepCount(Date fromDate, Date toDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.DaySleep> dailySleepCounts = new ArrayList<DatabaseHelper.DaySleep>();
        try {
            // Multiplying by 1.0 forces real division, so the value is hours with a fraction: 450
            // minutes gives 7.5, stored in the field named minutes.
            String queryStr = "SELECT strftime('%d-%m-%Y',toTime), SUM(minsSlept*1.0) / 60 " +
                    "FROM `sleep` " +
                    "WHERE minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1 AND `toTime` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%Y-%m-%d',toTime) ";

            List<String[]> results = getDaoSleep().queryRaw(queryStr).getResults();
            for (String[] result : results) {
                DatabaseHelper.DaySleep daySleep = new DatabaseHelper.DaySleep();
                daySleep.Date = simpleDateFormat.parse(result[0]);
                daySleep.minutes = Double.valueOf(result[1]);
                dailySleepCounts.add(daySleep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get daily sleep count", e);
        }
        return dailySleepCounts;

    }

    /**
     * Same week mapping as getWeeklyStepsCount, applied to sleep by toTime. Each value is
     * SUM(minsSlept) / 60.
     */
    public List<DatabaseHelper.WeekSleep> getWeeklySleepCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        int firstDayOfTheWeek = cal.getFirstDayOfWeek();
        cal.set(Calendar.DAY_OF_WEEK, firstDayOfTheWeek);
        Hashtable<Integer, Date> weekDates = new Hashtable<Integer, Date>();
        while (cal.getTime().before(toDate)) {
            weekDates.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.WeekSleep> weekSleeps = new ArrayList<DatabaseHelper.WeekSleep>();
        try {
            String queryStr = "SELECT strftime('%W',toTime), SUM(minsSlept) / 60 " +
                    "FROM `sleep` " +
                    "WHERE minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1 AND `toTime` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%W',toTime) ";

            GenericRawResults<String[]> results = getDaoSleep().queryRaw(queryStr);
            for (String[] result : results) {
                WeekSleep weekSleep = new WeekSleep();
                weekSleep.Week = Integer.valueOf(result[0]);
                weekSleep.minutes = Double.valueOf(result[1]);
                if (weekDates.containsKey(weekSleep.Week)) {
                    weekSleep.setFromDate(weekDates.get(weekSleep.Week));
                }
                weekSleeps.add(weekSleep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly sleep count", e);
        }
        return weekSleeps;

    }

    /**
     * Same month mapping as getMonthlyStepsCount, applied to sleep by toTime. Each value is
     * SUM(minsSlept) / 60.
     */
    public List<DatabaseHelper.MonthSleep> getMonthlySleepCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> monthDates = new Hashtable<Integer, Date>();
        while (cal.getTime().before(toDate)) {
            monthDates.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.MonthSleep> monthSleeps = new ArrayList<DatabaseHelper.MonthSleep>();
        try {
            String queryStr = "SELECT strftime('%m',toTime), SUM(minsSlept) / 60 " +
                    "FROM `sleep` " +
                    "WHERE minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1 AND `toTime` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%m',toTime) ";

            List<String[]> results = getDaoSleep().queryRaw(queryStr).getResults();
            for (String[] result : results) {
                DatabaseHelper.MonthSleep monthSleep = new DatabaseHelper.MonthSleep();
                monthSleep.Month = Integer.valueOf(result[0]);
                monthSleep.minutes = (double) Double.valueOf(result[1]);
                if (monthDates.containsKey(monthSleep.Month)) {
                    monthSleep.Date = monthDates.get(monthSleep.Month);
                }
                monthSleeps.add(monthSleep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly sleep count", e);
        }
        return monthSleeps;

    }

    public void upsertLocation(Location location) {
        try {
            getDaoLocation().createOrUpdate(location);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Location", e);
        }

    }

    /**
     * Returns the row with the highest id, or null when the table is empty.
     */
    public Location GetLastUpdatedLocation() {

        Location location = null;
        StringBuilder builder = new StringBuilder();
        builder.append("Select * from Location WHERE id = (SELECT MAX(id) FROM Location)");
        try {
            GenericRawResults<Location> results = getDaoLocation().queryRaw(builder.toString(), getDaoLocation().getRawRowMapper());
            location = results.getFirstResult();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "GetAllCollections", e);
        }
        return location;
    }
    public Location GetLocationByEntityId(String id) {

        Location location = null;
        try {

            location = getDaoLocation().queryBuilder().where().eq("entityId", id).queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Location By Entity ID", e);
        }
        return location;
    }

    public List<Location> GetAllLocations() {

        List<Location> locationList = new ArrayList<Location>();
        try {

           QueryBuilder<Location, Integer> q = getDaoLocation().queryBuilder();
           q.orderBy("timestamp",false );
           locationList=q.query();

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Location By Entity ID", e);
        }
        return locationList;
    }
    /**
     * Locations whose timestamp falls on the same calendar day as date, newest first.
     */
    public List<Location> GetAllLocations(Date date) {

        List<Location> locationList = new ArrayList<Location>();
        try {

            locationList = getDaoLocation().queryBuilder().orderBy("timestamp", false).where()
                    .raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(date) + "'").query();

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Location By Entity ID", e);
        }
        return locationList;
    }

    public List<Location> GetAllLocationsByActivityId(long ActivityId) {

        List<Location> locationList = new ArrayList<Location>();
        try {
            locationList = getDaoLocation().queryBuilder().orderBy("timestamp", false).where()
                    .raw("activityId=" + ActivityId).query();

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Location By activity ID", e);
        }
        return locationList;
    }


    /**
     * Matches on the timestamp truncated to whole seconds. Every row in that second is updated,
     * and milliseconds are ignored.
     */
    public void updateUserActivitiesByTimestamp(UserActivity userActivity) {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            UpdateBuilder<UserActivity, Integer> updateBuilder = getDaoUserActivity().updateBuilder();
            updateBuilder.updateColumnValue("isSync", userActivity.isSync());
            updateBuilder.updateColumnValue("serverId", userActivity.getServerId());
            updateBuilder.where().raw("strftime('%Y-%m-%d %H:%M:%S',timestamp) = '" + sdf.format(userActivity.getTimestamp()) + "'");
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Update user activities by timestamp", e);
        }
    }

    /**
     * The id is read after createOrUpdate, so a newly created row includes its generated id. If
     * the write fails, the error is logged and the object's current id is returned.
     */
    public long upsertActivity(UserActivity userActivity) {

        try {
            getDaoUserActivity().createOrUpdate(userActivity);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert UserActivity", e);
        }
        return userActivity.getId();
    }

    public void deleteActivity(long userActivityId) {

        try {
            UserActivity userActivity = getUserActivityById(userActivityId);
            if (userActivity != null) {
                // Synced activities are only flagged as deleted so the deletion can be synced
                if (userActivity.isSync()) {
                    userActivity.setSync(false);
                    userActivity.setDeleted(true);
                    upsertActivity(userActivity);
                } else {
                    // A row that was never synced is removed outright.
                    hardDeleteUserActivity(userActivity);
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "delete activity", e);
        }

    }

    public void deleteLocations(long id) {

        try {
            // The location DAO is keyed by Integer, so the long id is narrowed. Values outside int
            // range wrap to a different id.
            getDaoLocation().deleteById((int) id);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "delete locations", e);
        }
        return;
    }
    public int getDatabaseVersion(){

        return getReadableDatabase().getVersion();
    }

    public void upsertAddress(List<Address> address) {

        try {
            // There is no transaction here: a failure stops the loop, and addresses already
            // written stay in the table.
            for (Address address1 : address) {
                getDaoAddress().createOrUpdate(address1);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Address", e);
        }
    }

    public List<Address> getAllAddress() {

        List<Address> addresses = new ArrayList<Address>();
        try {
            addresses = getDaoAddress().queryForAll();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Address", e);
        }
        return addresses;
    }

    public void upsertStrengths(List<Strength> strengths) {

        try {
            // Same as upsertAddress: a failure part-way leaves the earlier strengths written.
            for (final Strength strength : strengths) {
                getDaoStrength().createOrUpdate(strength);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Strengths", e);
        }
    }

    public void upsertCardios(List<Cardio> cardios) {

        try {
            // Same as upsertAddress: a failure part-way leaves the earlier cardios written.
            for (final Cardio cardio : cardios) {
                getDaoCardio().createOrUpdate(cardio);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Cardios", e);
        }
    }

    public void upsertFoods(final List<Food> foods) {

        try {
            // Runs in one transaction, so a failure on any food rolls back the whole list.
            TransactionManager.callInTransaction(getDaoFood().getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (final Food food : foods) {
                                getDaoFood().createOrUpdate(food);
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Foods", e);
        }
    }

    public void upsertFood(final Food food) {

        try {
            getDaoFood().createOrUpdate(food);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Foods", e);
        }
    }

    public void deleteFood(int id) {

        try {
            getDaoFood().deleteById(id);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Delete Food", e);
        }

        return;
    }

    public List<Strength> getAllStrengths() {
        List<Strength> strengths = new ArrayList<Strength>();
        try {
            // Leaves out rows flagged isJumpStart.
            strengths = getDaoStrength().queryBuilder().where().eq("isJumpStart", false).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get Strengths", ex);
        }
        return strengths;
    }

    /**
     * Up to three distinct strength exercises from the newest user activities by id. Exercise ids
     * with no stored Strength are skipped.
     */
    public List<Strength> getRecentStrengthActivities() {

        List<Strength> it = new ArrayList<Strength>();
        List<Strength> listItem = new ArrayList<Strength>();
        try {

            List<UserActivity> userActivities = getDaoUserActivity().queryBuilder()
                    .distinct()
                    .selectColumns("exerciseId")
                    .orderBy("id", false)
                    .limit(3L)
                    .where()
                    .eq("exerciseType", Exercise.Strength.ordinal())
                    .query();

            for (UserActivity activity : userActivities) {
                Strength strength = getOnlyStrengthDataFromDb(activity.getExerciseId());
                if (strength != null) {
                    listItem.add(strength);
                }
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get recent strength", ex);
        }
        return listItem;
    }

    public static class MonthSleep {
        public Date Date;
        public double minutes;
        public int Month;

        public MonthSleep() {
        }

        public MonthSleep(Date date, int sleepInMinutes) {
            Date = date;
            minutes = sleepInMinutes;
        }

    }

    public static class WeekSleep {
        public int Week;
        public double minutes;
        public Date FromDate;
        public Date ToDate;

        public WeekSleep() {
        }

        public WeekSleep(int week, Date fromDate, Date toDate, int sleep) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            minutes = sleep;
        }

        /**
         * ToDate is six days after FromDate, making the week inclusive: a start on the 3rd ends on
         * the 9th.
         */
        public void setFromDate(Date fromDate) {
            FromDate = fromDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            ToDate = calendar.getTime();
        }
    }

    public static class DaySleep {
        public Date Date;
        public double minutes;
        public DaySleep() {
        }

        public DaySleep(Date date, int sleepInMinutes) {
            Date = date;
            minutes = sleepInMinutes;
        }

    }

    public static class HourSleep {
        public Date Date;
        public int Hour;
        public int Minutes;

        public HourSleep() {
        }

        public HourSleep(Date date, int hour, int minutes) {
            Date = date;
            Hour = hour;
            Minutes = minutes;
        }

    }

    public static class MonthStep {
        public Date Date;
        public int Step;
        public int Month;

        public MonthStep() {
        }

        public MonthStep(Date date) {
            Date = date;
        }
        public MonthStep(Date date,int step) {
            Date = date;
            Step=step;
        }
    }

    public static class WeekStep {
        public int Week;
        public int Step;
        public Date FromDate;
        public Date ToDate;

        public WeekStep() {
        }

        public WeekStep(int week, Date fromDate, Date toDate, int step) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            Step = step;
        }

        /**
         * Same rule as WeekSleep.setFromDate: ToDate = FromDate + 6 days.
         */
        public void setFromDate(Date fromDate) {
            FromDate = fromDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            ToDate = calendar.getTime();
        }
    }
}
