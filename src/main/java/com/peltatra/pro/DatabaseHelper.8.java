package com.peltatra.pro;

import android.database.Cursor;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.peltatra.pro.gps.Location;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.FileEhr;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.Goal;
import com.peltatra.pro.models.HeartRateDetails;
import com.peltatra.pro.models.MealSchedule;
import com.peltatra.pro.models.NotificationItem;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.ProfileHistory;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.models.Water;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Single data-access point for the app's SQLite tables. Read methods log failures and return an
 * empty list, null, zero or false, so callers can't tell an error from an empty table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private Dao<Location, Integer> daoLocation = null;
    private Dao<Nutrition, Integer> daoNutrition = null;
    private Dao<Step, Integer> daoStep = null;
    private Dao<StepsHourly, Integer> daoStepHour = null;
    private Dao<UserActivity, Integer> daoUserActivity = null;
    private Dao<Strength, Integer> daoStrength = null;
    private Dao<Cardio, Integer> daoCardio = null;
    private Dao<Food, Integer> daoFood = null;
    private Dao<Questionnaire, Integer> daoQuestionnaire = null;
    private Dao<Profile, Integer> daoProfile = null;
    private Dao<ProfileHistory, Integer> daoProfileHistory = null;
    private Dao<Goal, Integer> daoGoal = null;
    private Dao<Water, Integer> daoWater = null;
    private Dao<MealSchedule, Integer> daoMealSchedule = null;
    private Dao<PrescriptionDetails, Integer> daoPrescription = null;
    private Dao<Reminders, Integer> daoPillReminder = null;
    private Dao<Ehr, Integer> daoEhr = null;
    private Dao<FileEhr, Integer> daoFileEhr = null;

    /**
     * Parses the day strings built by strftime('%d-%m-%Y') in getDailyHeartRate. The two patterns
     * must stay in step, or every parse there fails.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * COUNT(read) over rows where read = 0 always yields one row. An empty table gives "0", and a
     * failed query also gives 0.
     */
    public int getUnreadNotificationCount() {
        int unreadCount = 0;
        try {
            String[] resultArray = getDaoNotificationItem().queryBuilder()
                    .selectRaw("COUNT(read)")
                    .where()
                    .raw("read = 0")
                    .queryRawFirst();

            if (resultArray.length > 0 && resultArray[0] != null) {
                unreadCount = Integer.valueOf(resultArray[0]);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get unread notification count", ex);
        }
        return unreadCount;
    }

    /**
     * Flips only the rows still unread. Rows already read are left alone, so calling this twice is
     * harmless.
     */
    public void resetNotificationUnreadCount() {
        try {
            UpdateBuilder<NotificationItem, Integer> updateBuilder = getDaoNotificationItem().updateBuilder();
            updateBuilder.updateColumnValue("read", true);
            updateBuilder.where().eq("read", false);
            updateBuilder.update();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Reset notification count", ex);
        }
    }

    /**
     * Scans every table in the schema and stops at the first one with an unsynced row. The
     * questionnaire table never counts. The flag column may be isSynced or isSync; if a table has
     * both, only isSynced is checked. Returns false when nothing is found or the schema query
     * fails.
     */
    public boolean unsyncedRecordsPresent() {

        boolean flag = false;
        try {
            GenericRawResults<String[]> results = getDaoProfile().queryRaw("SELECT name FROM sqlite_master WHERE type = 'table'");
            Cursor cursor = null;
            for (String[] result : results) {
                if (!"questionnaire".equals(result[0])) {
                    if (isColumnExists(result[0], "isSynced")) {
                        cursor = this.getReadableDatabase().rawQuery("select count(*) from " + result[0] + " where isSynced = 0", null);
                    } else if (isColumnExists(result[0], "isSync")) {
                        cursor = this.getReadableDatabase().rawQuery("select count(*) from " + result[0] + " where isSync = 0", null);
                    }
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                    int rowCount = cursor.getInt(0);
                    if (rowCount > 0) {
                        flag = true;
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            Log.e(getClass().getName(), "unsyncedRecordsPresent", e);
        }
        return flag;
    }

    public void upsertHearRate(HeartRateDetails heartRateDetails) {
        try {
            getDaoHeartRate().createOrUpdate(heartRateDetails);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "upsertHearRate", ex);
        }
    }

    /**
     * Latest means highest id, not newest timestamp. Returns null on an empty table or an error.
     */
    public HeartRateDetails getLatestHearRate() {
        HeartRateDetails heartRateDetails = null;
        try {
            heartRateDetails = getDaoHeartRate().queryBuilder().orderBy("id", false).queryForFirst();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getLatestHearRate", ex);
        }

        return heartRateDetails;
    }

    /**
     * Reads the column set from a select over the whole table. The column is present only when
     * getColumnIndex returns something other than -1.
     */
    private boolean isColumnExists(String tableName, String colName) {
        Cursor res = getReadableDatabase().rawQuery("select * from " + tableName, null);
        int pos = res.getColumnIndex(colName);
        return pos != -1;
    }

    public List<Ehr> getAllEhrData() {

        List<Ehr> ehrs = new ArrayList<>();
        try {
            ehrs = getDaoEhr().queryForAll();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get Ehrs", ex);
        }

        return ehrs;
    }

    public List<Ehr> getEhrDataByType(int type) {

        List<Ehr> ehrs = new ArrayList<>();
        try {
            ehrs = getDaoEhr().queryBuilder().where().eq("recordType", type).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get Ehrs by id", ex);
        }

        return ehrs;
    }

    /**
     * Null when no record has this id.
     */
    public Ehr getEhrById(long id) {
        Ehr ehr = null;
        try {
            ehr = getDaoEhr().queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException ex) {
            Log.e(DatabaseHelper.class.getName(), "getEHRDataFromDb", ex);
        }
        return ehr;
    }

    /**
     * One loop inside one try: the first failing record stops the remaining ones from being
     * written.
     */
    public void upsertEhrs(List<Ehr> ehrs) {
        try {
            for (Ehr ehr : ehrs) {
                getDaoEhr().createOrUpdate(ehr);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Ehrs", ex);
        }
    }

    /**
     * Returns the id held by the object after createOrUpdate. For a new row that is the generated
     * key. If the write fails, it is whatever id the object came in with.
     */
    public long upsertEhr(Ehr ehr) {
        try {
            getDaoEhr().createOrUpdate(ehr);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Ehr", ex);
        }

        return ehr.getId();
    }

    public List<FileEhr> getAllFileEhrs() {

        List<FileEhr> fileEhrs = new ArrayList<>();
        try {
            fileEhrs = getDaoFileEhr().queryForAll();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get File Ehrs", ex);
        }

        return fileEhrs;
    }

    public List<FileEhr> getFileEhrsById(long ehrId) {

        List<FileEhr> fileEhrs = new ArrayList<>();
        try {
            fileEhrs = getDaoFileEhr().queryBuilder().where().eq("ehrId", ehrId).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get File Ehrs by Id", ex);
        }

        return fileEhrs;
    }

    /**
     * Same contract as upsertEhr: the returned id is read from the object, even if the write
     * failed.
     */
    public long upsertFileEhr(FileEhr fileEhr) {
        try {
            getDaoFileEhr().createOrUpdate(fileEhr);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert File Ehr", ex);
        }

        return fileEhr.getId();
    }

    /**
     * columnName goes straight into the query as a column name. Returns the first match, or null
     * when nothing matches or the query fails.
     */
    public FileEhr getFileEhr(String columnName, String value) {

        FileEhr fileEhr = null;
        try {
            QueryBuilder<FileEhr, Integer> queryBuilder = getDaoFileEhr().queryBuilder();
            fileEhr = queryBuilder.where()
                    .eq(columnName, value)
                    .queryForFirst();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getSimpleName(), "get file ehr", ex);
        }

        return fileEhr;
    }

    /**
     * Inserts only files whose serverId isn't stored yet, and existing rows are never updated.
     * Each lookup runs after the earlier inserts, so a serverId repeated in the list is stored
     * once. One failure stops the rest of the list.
     */
    public void upsertFileEhrs(List<FileEhr> fileEhrs) {
        try {
            for (FileEhr fileEhr : fileEhrs) {

                // serverId is compared as its string form, whatever its declared type.
                FileEhr previousFileEhr = getFileEhr("serverId", String.valueOf(fileEhr.getServerId()));

                if (previousFileEhr == null) {
                    getDaoFileEhr().create(fileEhr);
                }
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert File Ehrs", ex);
        }
    }

    /**
     * Zero both when no record has this type and when the count fails.
     */
    public long getEhrRowQueryCount(int type) {

        long count = 0L;
        try {
            count = getDaoEhr().queryBuilder().where()
                    .eq("recordType", type)
                    .countOf();
        } catch (SQLException ex) {
            Log.e(DatabaseHelper.class.getName(), "getEhrRowQueryCount ", ex);
        }

        return count;
    }

    /**
     * Deletes by the object's id. Attached FileEhr rows are not touched here; hardDeleteFileEhr
     * removes them.
     */
    public void hardDeleteEhr(Ehr ehr) {
        try {
            getDaoEhr().delete(ehr);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "hard delete Ehr", e);
        }
    }

    /**
     * Removes only the file matching both the record and the name. Other files of the same record
     * stay.
     */
    public void deleteFileEhr(long ehrId, String fileName) {
        try {
            DeleteBuilder<FileEhr, Integer> deleteBuilder = getDaoFileEhr().deleteBuilder();
            deleteBuilder.where().eq("ehrId", ehrId)
                    .and()
                    .eq("fileName", fileName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "hard delete File Ehr", e);
        }
    }

    /**
     * The argument is matched against ehrId, not the file's own id. Every file attached to that
     * record is removed.
     */
    public void hardDeleteFileEhr(long id) {
        try {
            DeleteBuilder<FileEhr, Integer> deleteBuilder = getDaoFileEhr().deleteBuilder();
            deleteBuilder.where().eq("ehrId", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "hard delete File Ehr", e);
        }
    }

    public List<DayHeartRate> getDailyHeartRate(Date fromDate, Date toDate) {
        SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayHeartRate> dayHeartRateList = new ArrayList<>();
        DayHeartRate dayHeartRate;
        try {

            // BETWEEN on text timestamps compares strings. The bounds use a zero-padded year-first
            // layout that sorts the same way as time. Rows are grouped per calendar day.
            // heartRateReading is a bare column, so SQLite returns one row's reading per day, not
            // an average.
            String sqlQuery = "SELECT strftime('%d-%m-%Y',timestamp), heartRateReading FROM `heartRate` WHERE `timestamp`" +
                    " BETWEEN '" + queryDateFormat.format(getTime(fromDate, false)) + "' AND '" + queryDateFormat.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> rawResults = getDaoHeartRate().queryRaw(sqlQuery).getResults();
            for (String[] resultArray : rawResults) {
                dayHeartRate = new DayHeartRate();
                // A row that fails to parse ends the loop, and the days added before it are still
                // returned.
                dayHeartRate.Date = simpleDateFormat.parse(resultArray[0]);
                dayHeartRate.heartRate = Integer.valueOf(resultArray[1]);
                dayHeartRateList.add(dayHeartRate);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get heart rate", ex);
        }

        return dayHeartRateList;
    }

    public List<HeartRateDetails> getAllHeartRate() {

        List<HeartRateDetails> heartRateDetailsList = new ArrayList<>();
        try {
            QueryBuilder<HeartRateDetails, Integer> queryBuilder = getDaoHeartRate().queryBuilder();
            // Newest timestamp first.
            queryBuilder.orderBy("timestamp", false);

            heartRateDetailsList = queryBuilder.query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get all heart rate values", ex);
        }

        return heartRateDetailsList;
    }

    /**
     * Drops every cached DAO reference before the connection source closes, so none outlives it.
     */
    @Override
    public void close() {

        daoLocation = null;
        daoNutrition = null;
        daoStep = null;
        daoStepHour = null;
        daoUserActivity = null;
        daoStrength = null;
        daoCardio = null;
        daoFood = null;
        daoQuestionnaire = null;
        daoProfile = null;
        daoGoal = null;
        daoProfileHistory = null;
        daoWater = null;
        daoMealSchedule = null;
        daoPrescription = null;
        daoPillReminder = null;
        daoEhr = null;
        daoFileEhr = null;

        super.close();
    }

    /**
     * Month is not set by either constructor and stays 0 unless assigned.
     */
    public static class MonthWater {

        public int Month;
        public Date Date;
        public int Water;

        public MonthWater() {
        }

        public MonthWater(Date date, int water) {
            Date = date;
            Water = water;
        }
    }

    public static class WeekWater {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public int Water;

        public WeekWater() {
        }

        public WeekWater(int week, Date fromDate, Date toDate, int water) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            Water = water;
        }

        /**
         * ToDate is six days after FromDate, so a week spans seven days inclusive. Calendar rolls
         * over month ends: starting on day 28 of a 30-day month gives day 4 of the next month.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    public static class DayWater {

        public Date Date;
        public int Water;

        public DayWater() {
        }

        public DayWater(Date date, int water) {
            Date = date;
            Water = water;
        }

    }

    public static class HourWater {

        public int Hour;
        public int Water;

        public HourWater() {
        }

        public HourWater(int hour, int water) {
            Hour = hour;
            Water = water;
        }
    }

    public static class MonthSleep {

        public int Month;
        public Date Date;
        public double minutes;

        public MonthSleep() {
        }

        /**
         * Takes whole minutes but stores them as double, so totals added later can hold fractions.
         */
        public MonthSleep(Date date, int minutes) {
            Date = date;
            this.minutes = minutes;
        }
    }

    public static class WeekSleep {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public double minutes;

        public WeekSleep() {
        }

        public WeekSleep(int week, Date fromDate, Date toDate, int minutes) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            this.minutes = minutes;
        }

        /**
         * Same seven-day span as WeekWater.setFromDate.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    public static class DaySleep {

        public Date Date;
        public double minutes;

        public DaySleep() {
        }

        public DaySleep(Date date, int minutes) {
            Date = date;
            this.minutes = minutes;
        }
    }

    /**
     * Unlike HourWater and HourStep, it also carries the Date the hour belongs to.
     */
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

    public static class MonthWeight {

        public int Month;
        public Date Date;
        public double weight;

        public MonthWeight() {
        }

        public MonthWeight(Date date, double weight) {
            Date = date;
            this.weight = weight;
        }
    }

    public static class WeekWeight {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public double weight;

        public WeekWeight() {
        }

        public WeekWeight(int week, Date fromDate, Date toDate, double weight) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            this.weight = weight;
        }

        /**
         * Same seven-day span as WeekWater.setFromDate.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    public static class DayWeight {

        public Date Date;
        public double weight;

        public DayWeight() {
        }

        public DayWeight(Date date, double weight) {
            Date = date;
            this.weight = weight;
        }
    }

    public static class MonthDistance {

        public int Month;
        public Date Date;
        public double distance;

        public MonthDistance() {
        }

        public MonthDistance(Date date, double distance) {
            Date = date;
            this.distance = distance;
        }
    }

    public static class WeekDistance {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public double distance;

        public WeekDistance() {
        }

        public WeekDistance(int week, Date fromDate, Date toDate, double distance) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            this.distance = distance;
        }

        /**
         * Same seven-day span as WeekWater.setFromDate.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    public static class DayDistance {

        public Date Date;
        public double distance;

        public DayDistance() {
        }

        public DayDistance(Date date, double distance) {
            Date = date;
            this.distance = distance;
        }
    }

    /**
     * Not static: it can be created only through a DatabaseHelper instance, unlike the other
     * holders.
     */
    public class HourDistance {

        public int hour;
        public double distance;
    }

    public static class MonthCalories {

        public int Month;
        public Date Date;
        public long calories;

        public MonthCalories() {
        }

        public MonthCalories(Date date, long calories) {
            Date = date;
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

        public WeekCalories(int week, Date fromDate, Date toDate, long calories) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            this.calories = calories;
        }

        /**
         * Same seven-day span as WeekWater.setFromDate.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    public static class DayCalories {

        public Date Date;
        public long calories;

        public DayCalories() {
        }

        public DayCalories(Date date, long calories) {
            Date = date;
            this.calories = calories;
        }
    }

    /**
     * Not static, like HourDistance: it needs an enclosing DatabaseHelper to be created.
     */
    public class HourCalorie {

        public int hour;
        public long calories;
    }

    public static class MonthStep {

        public int Month;
        public Date Date;
        public int Step;

        public MonthStep() {
        }

        public MonthStep(Date date) {
            Date = date;
        }

        public MonthStep(Date date, int step) {
            Date = date;
            Step = step;
        }
    }

    public static class WeekStep {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public int Step;

        public WeekStep() {
        }

        public WeekStep(int week, Date fromDate, Date toDate, int step) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            Step = step;
        }

        /**
         * Same seven-day span as WeekWater.setFromDate.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    public static class DayStep {

        public Date Date;
        public int Step;

        public DayStep() {
        }

        public DayStep(Date date, int step) {
            Date = date;
            Step = step;
        }
    }

    public static class HourStep {

        public int Hour;
        public int Step;

        public HourStep() {
        }

        public HourStep(int hour, int step) {
            Hour = hour;
            Step = step;
        }
    }

    public static class DayHeartRate {
        public Date Date;
        public int heartRate;

        public DayHeartRate() {
        }

        public DayHeartRate(Date date, int heartRate) {
            Date = date;
            this.heartRate = heartRate;
        }
    }
}
