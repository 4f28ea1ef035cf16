package com.peltatra.pro;

import android.content.Context;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.utils.DateUtils;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes Sleep, Step, StepsHourly and nutrition rows through ORMLite. Each method
 * catches and logs its own exceptions and returns a default instead: 0, an empty list, or null for
 * getAllSleep, getAllSteps() and the "latest" lookups.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private Context context;

    private long crnId;
    /**
     * Shared day format for the day filters. It must render the same day-month-year layout as
     * strftime('%d-%m-%Y', ...), because the filters compare the two strings for equality. If one
     * changes without the other, no day ever matches.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Sets isSynced by id for each sleep in one transaction. Any failure rolls back all of them
     * and is only logged. An empty list changes nothing.
     */
    public void updateSleepWithSyncStatus2(final List<Sleep> sleepList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoSleep().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            for (Sleep sleep : sleepList) {
                                UpdateBuilder<Sleep, Integer> updateBuilder = getDaoSleep().updateBuilder();
                                updateBuilder.updateColumnValue("isSynced", isSynced);
                                updateBuilder.where().eq("id", sleep.getId());
                                updateBuilder.update();
                            }
                            return null;
                        }
                    });
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Sleep", ex);
        }
    }

    private void deleteUnsyncedSleeps() {
        try {
            DeleteBuilder<Sleep, Integer> deleteBuilder = getDaoSleep().deleteBuilder();
            deleteBuilder.where().eq("isSynced", false);
            deleteBuilder.delete();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "deleteUnsyncedSleeps", ex);
        }
    }


    /**
     * Sums minsSlept for sleeps ending on the given day that are above the threshold and in
     * regular hours. It returns 0 when nothing matches, because SUM is then NULL.
     */
    public long getAllSleepCount(Date timestamp) {
        long count = 0;
        try {
            String[] result = getDaoSleep().queryBuilder().selectRaw("SUM(minsSlept)").where().raw("strftime('%d-%m-%Y',toTime) = '" + simpleDateFormat.format(timestamp) + "' AND minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1").queryRawFirst();
            if (result.length > 0 && result[0] != null)
                count = Integer.valueOf(result[0]);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get sleep count", ex);
        }

        return count;
    }


    public List<Sleep> getAllSleep() {
        List<Sleep> list = null;
        try {
            list = getDaoSleep().queryBuilder().orderBy("timestamp", false).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getAllSleep", ex);
        }
        return list;
    }

    public List<Step> getAllSteps() {
        List<Step> list = null;
        try {
            list = getDaoStep().queryBuilder().orderBy("timestamp", false).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getAllSleep", ex);
        }
        return list;
    }


    /**
     * get unsynced sleep data above the sleep threshold within regular hours from db
     *
     * @return - sleep data
     */
    public List<Sleep> getAllUnsyncedSleepData() {
        List<Sleep> list = new ArrayList<>();
        try {
            QueryBuilder<Sleep, Integer> builder = getDaoSleep().queryBuilder();

            list = builder.where().raw("minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1").and().eq("isSynced", false).query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get unsynced sleep data", e);
        }

        return list;
    }


    /**
     * Get the steps summary data of the given day from database
     *
     * @return The steps summary list.
     */
    public List<StepsHourly> getAllStepsSummary(Date timeStamp) {
        List<StepsHourly> stepsSummaryList = new ArrayList<StepsHourly>();
        try {

            stepsSummaryList = getDaoStepHourly().queryBuilder().where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timeStamp) + "'").query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get getAllStepsSummary", ex);
        }

        return stepsSummaryList;
    }

    public List<StepsHourly> getAllUnsyncedStepsSummary() {

        List<StepsHourly> stepsSummaryList = new ArrayList<StepsHourly>();

        try {
            stepsSummaryList = getDaoStepHourly().queryBuilder().where().eq("isSynced", Boolean.FALSE).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get getAllStepsSummary", ex);
        }

        return stepsSummaryList;
    }


    /**
     * Builds hourly StepsHourly rows from raw Step rows, from the hour of the newest summary for
     * this source up to the start of the current hour. Example: newest summary at 10:00, now
     * 13:25. Steps stamped after 10:00:00 and before 13:00:00 are read, so the unfinished 13:00
     * hour is left for a later run.
     */
    public void calculateStepsSummary() {
        StepsHourly mStepsHourly;
        try {
            mStepsHourly = getLatestStepSummaryByDataSource("watchyourhealth");
            Calendar calendar = Calendar.getInstance();
            // With no summary yet, the lower bound moves back to 1970 so every stored step
            // qualifies.
            if (mStepsHourly == null)
                calendar.set(Calendar.YEAR, 1970);
            else {
                Date timestamp = mStepsHourly.getTimestamp();
                calendar.setTime(timestamp);
            }

            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Shadows the field. This layout matches strftime('%Y-%m-%d %H:%M:%S'), so the string
            // comparisons below follow time order.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final Calendar currentCal = Calendar.getInstance();
            currentCal.set(Calendar.MINUTE, 0);
            currentCal.set(Calendar.SECOND, 0);
            currentCal.set(Calendar.MILLISECOND, 0);
            // Columns: [0] hour "00".."23", [1] summed steps, [2] timestamp, [3] source, [4]
            // granularity. SQLite takes the non-aggregated timestamp, source and granularity from
            // one row of each hour group.
            final GenericRawResults<String[]> rawResults = getDaoStep().queryBuilder().selectRaw("strftime('%H',timestamp) as hour", "sum(noOfSteps) as steps", "timestamp", "source", "granularity").groupByRaw("hour").where().raw("strftime('%Y-%m-%d %H:%M:%S',timestamp) > '" + simpleDateFormat.format(calendar.getTime()) + "'").and().raw("strftime('%Y-%m-%d %H:%M:%S',timestamp) < '" + simpleDateFormat.format(currentCal.getTime()) + "'").queryRaw();
            final List<StepsHourly> stepSummaryList = new ArrayList<StepsHourly>();

            // One transaction, so all new hourly rows are written or none are.
            TransactionManager.callInTransaction(getDaoStepHourly().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            Calendar currentCal = Calendar.getInstance();
                            for (String[] resultArray : rawResults) {
                                // Truncated to the hour below so it matches the exact timestamp
                                // key that needToAddStepHourly looks up.
                                Date timestamp = DateUtils.getInstance(context).parse(resultArray[2]); // will return Date object
                                currentCal.setTime(timestamp);
                                currentCal.set(Calendar.MINUTE, 0);
                                currentCal.set(Calendar.SECOND, 0);
                                currentCal.set(Calendar.MILLISECOND, 0);
                                int steps = Integer.parseInt(resultArray[1]);
                                final StepsHourly currentStepsHourly = new StepsHourly(crnId, Integer.parseInt(resultArray[0]), steps, currentCal.getTime(), resultArray[3], Integer.parseInt(resultArray[4]));
                                currentStepsHourly.setSynced(false);
                                // Skips empty hours and hours already summarized for this source.
                                // The hour of the previous newest summary is therefore not written
                                // twice when the method runs again.
                                if (steps > 0 && needToAddStepHourly("watchyourhealth", currentCal.getTime())) {
                                    stepSummaryList.add(currentStepsHourly);
                                    getDaoStepHourly().createOrUpdate(currentStepsHourly);
                                }

                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "calculate steps summary", e);
        }
    }


    /**
     * True only when no StepsHourly row has this source and exactly this timestamp. A failed query
     * returns false, so that hour is skipped rather than duplicated.
     */
    private boolean needToAddStepHourly(String source, Date timestamp) {
        boolean needToAdd = false;
        try {
            needToAdd = getDaoStepHourly().queryBuilder().where().eq("source", source).and().eq("timestamp", timestamp).query().size() == 0;
        } catch (Exception e) {

        }

        return needToAdd;
    }

    /**
     * Replaces the whole StepsHourly table with the given list, each row marked with isSynced. The
     * clear runs inside the transaction, so a failure rolls it back and the previous rows stay.
     */
    public void upsertStepSummary(final List<StepsHourly> stepSummaryList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoStepHourly().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            TableUtils.clearTable(getConnectionSource(), StepsHourly.class);
                            for (StepsHourly stepsHourly : stepSummaryList) {
                                stepsHourly.setSynced(isSynced);
                                getDaoStepHourly().createOrUpdate(stepsHourly);
                            }
                            return null;
                        }
                    });

        } catch (SQLException e) {
            Log.e(this.getClass().getSimpleName(), "upsertStepSummary", e);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "upsertStepSummary");
        }
    }

    /**
     * Drops every unsynced summary row, then writes the given list with the given sync flag.
     * deleteUnsyncedSteps catches its own errors, so a failed delete does not stop the writes.
     */
    public void updateStepSummaryWithSyncStatus(final List<StepsHourly> stepSummaryList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoStepHourly().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            deleteUnsyncedSteps();
                            for (StepsHourly stepsHourly : stepSummaryList) {
                                stepsHourly.setSynced(isSynced);
                                getDaoStepHourly().createOrUpdate(stepsHourly);
                            }
                            return null;
                        }
                    });

        } catch (SQLException e) {
            Log.e(this.getClass().getSimpleName(), "upsertStepSummary", e);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "upsertStepSummary");
        }
    }

    private void deleteUnsyncedSteps() {
        try {
            DeleteBuilder<StepsHourly, Integer> deleteBuilder = getDaoStepHourly().deleteBuilder();
            deleteBuilder.where().eq("isSynced", false);
            deleteBuilder.delete();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "deleteUnsyncedSteps", ex);
        }
    }

    /**
     * The id comes from SharedPreferenceManager, not from the table, and is taken inside the
     * transaction just before create.
     */
    public void upsertSteps(final Step step) {
        try {
            TransactionManager.callInTransaction(getDaoStep().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            step.setId(SharedPreferenceManager.getInstance(context).getAndUpdateId());
                            getDaoStep().create(step);
                            return null;
                        }
                    }
            );
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Step", ex);
        }
    }

    /**
     * This method will get the latest date for a particular data source of Step Summary
     *
     * @param source data source of the step summary
     * @return latest updated date, or the start of today if there is none
     */
    public Date getLatestStepSummaryDateByDataSource(String source) {
        Date latestUpdatedDate = null;
        try {
            String[] resultSet = getDaoStepHourly().queryBuilder().selectRaw("max(timestamp)").where().eq("source", source).queryRawFirst();
            latestUpdatedDate = DateUtils.getInstance(context).parse(resultSet[0]);
            if (latestUpdatedDate == null) {
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                latestUpdatedDate = today.getTime();
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getLatestDateByDataSource", ex);
        }
        return latestUpdatedDate;
    }

    /**
     * Newest summary row for the source. Null when there is none or the query fails.
     */
    public StepsHourly getLatestStepSummaryByDataSource(String source) {
        StepsHourly mStepsHourly = null;
        try {
            mStepsHourly = getDaoStepHourly().queryBuilder().orderBy("timestamp", false).where().eq("source", source).queryForFirst();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getLatestDateByDataSource", ex);
        }
        return mStepsHourly;
    }


    /**
     * Removes this source's Step rows whose timestamp falls on the same dd-MM-yyyy day as the
     * argument.
     */
    public void deleteStepsByDataSource(Date timestamp, String source) {
        try {
            DeleteBuilder<Step, Integer> deleteBuilder = getDaoStep().deleteBuilder();
            deleteBuilder.where().eq("source", source)
                    .and().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timestamp) + "'");
            deleteBuilder.delete();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "deleteStepsByDataSource", ex);
        }
    }


    /**
     * Get the steps data of the given day from database
     *
     * @return The step list.
     */
    public List<Step> getAllSteps(Date timeStamp) {
        List<Step> stepList = new ArrayList<Step>();
        try {
            stepList = getDaoStep().queryBuilder().where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timeStamp) + "'").query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get getAllSteps", ex);
        }

        return stepList;
    }

    /**
     * Counts every Step row; timeStamp does not narrow it.
     */
    public long getStepsRowCount(Date timeStamp) {
        long count = 0;
        try {
            count = getDaoStep().countOf();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getStepsRowCount", ex);
        }

        return count;
    }

    /**
     * lastReading of the newest Step row, or 0 when there are no rows or the value is null.
     * timeStamp is not used.
     */
    public int getLastStepReading(Date timeStamp) {
        int count = 0;
        try {
            String[] result = getDaoStep().queryBuilder().selectRaw("lastReading").orderBy("timestamp", false).queryRawFirst();
            if (result != null && result.length > 0 && result[0] != null)
                count = Integer.valueOf(result[0]);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", ex);
        }

        return count;
    }

    /**
     * Sets lastReading to 0 on the newest Step row only. The id filter is added after the lookup,
     * so nothing is updated when the table is empty. SQL errors are printed, not logged.
     */
    public void resetLastReading() {
        UpdateBuilder<Step, Integer> updateBuilder = null;
        try {
            updateBuilder = getDaoStep().updateBuilder();
            updateBuilder.updateColumnValue("lastReading", 0);
            String[] result = getDaoStep().queryBuilder().selectRaw("id").orderBy("timestamp", false).queryRawFirst();
            // no step rows yet, nothing to reset
            if (result == null)
                return;
            updateBuilder.where().eq("id", result[0]);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }


    /**
     * SUM gives NULL when the day has no rows, which leaves the count at 0. A total that does not
     * fit an int fails parsing and also yields 0.
     */
    public int getAllStepsCount(Date timeStamp) {
        int count = 0;
        try {
            String[] result = getDaoStep().queryBuilder().selectRaw("SUM(noOfSteps)").orderBy("timestamp", false).where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timeStamp) + "'").queryRawFirst();
            if (result.length > 0 && result[0] != null)
                count = Integer.valueOf(result[0]);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", ex);
        }

        return count;
    }


    /**
     * One entry per hour that has steps. Hours without rows are absent, so the list can hold fewer
     * than 24 entries, with Hour in 0..23.
     */
    public List<HourStep> getHourlyStepsCount(Date timeStamp) {
        List<HourStep> stepsList = new ArrayList<>();
        HourStep hourSteps;
        try {
            final GenericRawResults<String[]> rawResults = getDaoStep().queryBuilder().selectRaw("strftime('%H',timestamp)", "SUM(noOfSteps)").groupByRaw("strftime('%H',timestamp)").where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timeStamp) + "'").queryRaw();
            for (String[] resultArray : rawResults) {
                hourSteps = new HourStep();
                hourSteps.Hour = Integer.valueOf(resultArray[0]);
                hourSteps.Step = Integer.valueOf(resultArray[1]);

                stepsList.add(hourSteps);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", ex);
        }

        return stepsList;
    }

    /**
     * Like getHourlyStepsCount, but sums nutrition calories. Hours without rows are absent.
     */
    public List<HourCalorie> getHourlyCaloriesEarnedCount(Date timestamp) {
        List<HourCalorie> hourCalorieList = new ArrayList<>();
        try {
            final GenericRawResults<String[]> rawResults = getDaoNutrition().queryBuilder().selectRaw("strftime('%H',timestamp)", "SUM(calories)").groupByRaw("strftime('%H',timestamp)").where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timestamp) + "'").queryRaw();

            for (String[] resultArray : rawResults) {
                HourCalorie hourCalorie = new HourCalorie();
                long calorie = Long.valueOf(resultArray[1]);
                hourCalorie.calories = calorie;
                hourCalorie.hour = Integer.valueOf(resultArray[0]);
                hourCalorieList.add(hourCalorie);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get hourly calories earned", ex);
        }

        return hourCalorieList;
    }

    /**
     * Groups by '%Y-%m-%d' so the same day number in different months stays separate. The label is
     * selected as '%d-%m-%Y' so simpleDateFormat can parse it back.
     */
    public List<DayCalories> getDailyCaloriesEarnedCount(Date startDate, Date endDate) {
        SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DayCalories> dailycaloriesList = new ArrayList<DayCalories>();
        try {


            String query = "SELECT strftime('%d-%m-%Y',timestamp), SUM(calories) FROM `nutrition` WHERE `timestamp` BETWEEN '" + queryDateFormat.format(getTime(startDate, false)) + "' AND '" + queryDateFormat.format(getTime(endDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> rawList = getDaoNutrition().queryRaw(query).getResults();
            for (String[] resultArray : rawList) {
                DayCalories dayCalories = new DayCalories();
                dayCalories.Date = simpleDateFormat.parse(resultArray[0]);
                dayCalories.calories = Integer.valueOf(resultArray[1]);

                dailycaloriesList.add(dayCalories);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get daily calories count", ex);
        }

        return dailycaloriesList;
    }

    /**
     * Maps week numbers to the first day of each week in the range. A result row gets
     * FromDate/ToDate only when its SQLite '%W' number is a key here; otherwise both stay null.
     */
    public List<WeekCalories> getWeeklyCaloriesEarnedCount(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Moves to the locale's first day of the same week. If Sunday comes first, a Wednesday
        // start becomes the Sunday three days earlier.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        Hashtable<Integer, Date> weekDateWise = new Hashtable<>();

        // Steps one week at a time while still before endDate. A later week with the same
        // WEEK_OF_YEAR replaces the earlier entry.
        while (calendar.getTime().before(endDate)) {
            weekDateWise.put(calendar.get(Calendar.WEEK_OF_YEAR), calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<WeekCalories> weeklyCaloriesList = new ArrayList<>();
        try {

            String query = "SELECT strftime('%W',timestamp), SUM(calories) FROM `nutrition` WHERE `timestamp` BETWEEN '" + simpleDateFormat.format(getTime(startDate, false)) + "' AND '" + simpleDateFormat.format(getTime(endDate, true)) + "' GROUP BY strftime('%W',timestamp) ";
            final GenericRawResults<String[]> rawResults = getDaoNutrition().queryRaw(query);
            for (String[] resultArray : rawResults) {
                WeekCalories calories = new WeekCalories();

                calories.Week = Integer.valueOf(resultArray[0]);
                calories.calories = Integer.valueOf(resultArray[1]);
                if (weekDateWise.containsKey(calories.Week)) {
                    calories.setFromDate(weekDateWise.get(calories.Week));
                }
                weeklyCaloriesList.add(calories);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly calories count", ex);
        }

        return weeklyCaloriesList;
    }

    /**
     * Maps month numbers 1..12 to a date in that month, used to give each result row a Date.
     */
    public List<MonthCalories> getMonthlyCaloriesEarnedCount(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Hashtable<Integer, Date> monthDateWise = new Hashtable<>();

        while (calendar.getTime().before(endDate)) {
            // Calendar.MONTH is 0-based and strftime('%m') is 1-based. March is MONTH 2, so the
            // key is 3, which matches "03" parsed as 3. In a range longer than a year, the later
            // date wins for a repeated month.
            monthDateWise.put((calendar.get(Calendar.MONTH) + 1), calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<MonthCalories> monthlyCaloriesList = new ArrayList<>();
        try {


            String query = "SELECT strftime('%m',timestamp), SUM(calories) FROM `nutrition` WHERE `timestamp` BETWEEN '" + simpleDateFormat.format(getTime(startDate, false)) + "' AND '" + simpleDateFormat.format(getTime(endDate, true)) + "' GROUP BY strftime('%m',timestamp) ";
            List<String[]> result = getDaoNutrition().queryRaw(query).getResults();
            for (String[] resultArray : result) {
                MonthCalories calories = new MonthCalories();
                calories.Month = Integer.valueOf(resultArray[0]);
                calories.calories = Integer.valueOf(resultArray[1]);
                if (monthDateWise.containsKey(calories.Month)) {
                    calories.Date = monthDateWise.get(calories.Month);
                }
                monthlyCaloriesList.add(calories);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly calories count", ex);
        }

        return monthlyCaloriesList;
    }


    /**
     * Hour is 0..23 from strftime('%H'); Step is the sum of noOfSteps in that hour.
     */
    public static class HourStep {
        public int Hour;
        public int Step;

        public HourStep() {
        }

        public HourStep(int hour, int step) {
            this.Hour = hour;
            this.Step = step;
        }
    }

    public class HourCalorie {
        public int hour;
        public long calories;
    }

    public static class DayCalories {
        public Date Date;
        public long calories;

        public DayCalories() {

        }

        public DayCalories(Date date, long calories) {
            this.Date = date;
            this.calories = calories;
        }
    }

    public static class WeekCalories {
        public int Week;
        public Date FromDate;
        public Date ToDate;
        public long calories;

        public WeekCalories() {

        }

        public WeekCalories(int week, Date from, Date to, long calories) {
            this.Week = week;
            this.FromDate = from;
            this.ToDate = to;
            this.calories = calories;
        }

        /**
         * ToDate is 6 days after FromDate, so the pair spans 7 days inclusive. A week starting on
         * day 1 ends on day 7.
         */
        public void setFromDate(Date date) {
            this.FromDate = date;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 6);
            this.ToDate = calendar.getTime();
        }
    }

    public static class MonthCalories {
        public int Month;
        public Date Date;
        public long calories;

        public MonthCalories() {

        }

        public MonthCalories(Date date, long calories) {
            this.Date = date;
            this.calories = calories;
        }

    }
}
