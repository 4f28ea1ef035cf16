package com.peltatra.pro;

import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.peltatra.pro.models.ProfileHistory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

// Report queries that group activity, step and profile data by hour, day, week or month,
// plus small result holder types for those queries.
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Shared by the hourly filters and the daily parses. Its dd-MM-yyyy pattern must match the
     * %d-%m-%Y used in the SQL. SimpleDateFormat is not thread-safe, so these methods must not run
     * at the same time on one helper.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    public List<HourCalorie> getHourlyCaloriesBurnedCount(Date selectedDate) {

        List<HourCalorie> hourCalories = new ArrayList<>();

        try {
            // Matches rows by comparing their day, as %d-%m-%Y text, with selectedDate formatted
            // through simpleDateFormat. The two layouts must agree or nothing is returned. Only
            // hours that have rows appear. %H gives "00" to "23", so "07" becomes 7.
            GenericRawResults<String[]> rawResults = getDaoUserActivity().queryBuilder()
                    .selectRaw("strftime('%H',timestamp), SUM(calories)")
                    .groupByRaw("strftime('%H',timestamp)").where()
                    .raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate).toString() + "'")
                    .queryRaw();

            for (String[] item : rawResults) {
                HourCalorie w = new HourCalorie();
                w.calories = Long.valueOf(item[1]);
                w.hour = Integer.valueOf(item[0]);
                hourCalories.add(w);
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, as in every report query here. The caller gets
            // the rows read before it, or an empty list, never null.
            Log.e(DatabaseHelper.class.getName(), "Get hourly calories burned", ex);
        }

        return hourCalories;
    }

    public List<DayCalories> getDailyCaloriesBurnedCount(Date fromDate, Date toDate) {
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayCalories> dayCalories = new ArrayList<>();

        try {
            // The bounds are formatted as yyyy-MM-dd HH:mm:ss.SSS so BETWEEN can compare them with
            // timestamp as text. That only orders correctly while stored values use the same
            // fixed-width layout. Rows are grouped by %Y-%m-%d but labelled with %d-%m-%Y, which
            // must stay the layout of simpleDateFormat so the parse below succeeds. Days with no
            // rows produce no entry.
            String q = "SELECT strftime('%d-%m-%Y',timestamp), SUM(calories) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> result = getDaoUserActivity().queryRaw(q).getResults();

            for (String[] steps : result) {
                DayCalories dayCalorie = new DayCalories();
                dayCalorie.Date = simpleDateFormat.parse(steps[0]);
                dayCalorie.calories = Integer.valueOf(steps[1]).intValue();
                dayCalories.add(dayCalorie);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get daily calories count", ex);
        }

        return dayCalories;
    }

    public List<WeekCalories> getWeeklyCaloriesBurnedCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        // Moves to the first day of the week containing fromDate, using the default locale's first
        // weekday, so every date stored below is a week start.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        Hashtable<Integer, Date> weeks = new Hashtable<>();

        // Maps week number to week start for each week starting before toDate. The map is empty
        // when fromDate's week start is not before toDate. Week numbers repeat across years, so a
        // later week replaces an earlier one with the same number.
        while (cal.getTime().before(toDate)) {
            weeks.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<WeekCalories> weekCalories = new ArrayList<>();

        try {
            // Same bound rules as the daily query. Rows are grouped by the %W week number alone,
            // which runs from 00 to 53 and counts weeks from the year's first Monday.
            String q = "SELECT strftime('%W',timestamp), SUM(calories) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%W',timestamp) ";
            GenericRawResults<String[]> rawResults = getDaoUserActivity().queryRaw(q);

            for (String[] item : rawResults) {
                WeekCalories w = new WeekCalories();
                w.Week = Integer.valueOf(item[0]);
                w.calories = Integer.valueOf(item[1]).intValue();

                // A row whose week number has no entry in weeks keeps FromDate and ToDate null.
                // Callers must allow for that.
                if (weeks.containsKey(w.Week))
                    w.setFromDate(weeks.get(w.Week));
                weekCalories.add(w);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly calories count", ex);
        }

        return weekCalories;
    }

    public List<MonthCalories> getMonthlyCaloriesBurnedCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> months = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the same numbers
            // strftime('%m') yields ("03" parses to 3). Each stored date keeps fromDate's day and
            // time. add() clamps the day, so day 31 stepped into a 30-day month becomes 30 and
            // stays 30 from then on. The same month number in a later year replaces the earlier
            // entry.
            months.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<MonthCalories> monthCalories = new ArrayList<>();

        try {
            // Groups by month number only, so the same month of different years in the range lands
            // in one row.
            String q = "SELECT strftime('%m',timestamp), SUM(calories) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%m',timestamp) ";
            List<String[]> result = getDaoUserActivity().queryRaw(q).getResults();

            for (String[] items : result) {
                MonthCalories item = new MonthCalories();
                item.Month = Integer.valueOf(items[0]);
                item.calories = Integer.valueOf(items[1]).intValue();

                // A month with no entry in months leaves Date null.
                if (months.containsKey(item.Month))
                    item.Date = months.get(item.Month);
                monthCalories.add(item);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly calories count", ex);
        }

        return monthCalories;
    }

    /**
     * Not static, so an instance can only be created through an enclosing DatabaseHelper.
     */
    public class HourCalorie {
        public int hour;
        public long calories;
    }

    public List<HourDistance> getHourlyDistance(Date selectedDate) {

        List<HourDistance> hourDistances = new ArrayList<>();

        try {

            // Same day filter and hour rules as getHourlyCaloriesBurnedCount. A distance value may
            // be fractional, so it is read as a double.
            GenericRawResults<String[]> rawResults = getDaoUserActivity().queryBuilder()
                    .selectRaw("strftime('%H',timestamp), SUM(distanceTravelled)")
                    .groupByRaw("strftime('%H',timestamp)")
                    .where()
                    .raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate).toString() + "'")
                    .queryRaw();

            for (String[] item : rawResults) {
                HourDistance hd = new HourDistance();
                hd.distance = Double.valueOf(item[1]);
                hd.hour = Integer.valueOf(item[0]);
                hourDistances.add(hd);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get hourly distance", ex);
        }

        return hourDistances;
    }

    public List<DayDistance> getDailyDistance(Date fromDate, Date toDate) {
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayDistance> dayDistances = new ArrayList<>();

        try {

            String q = "SELECT strftime('%d-%m-%Y',timestamp), SUM(distanceTravelled) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> result = getDaoUserActivity().queryRaw(q).getResults();

            for (String[] items : result) {
                DayDistance dayDistance = new DayDistance();
                dayDistance.Date = simpleDateFormat.parse(items[0]);
                dayDistance.distance = Double.valueOf(items[1]);
                dayDistances.add(dayDistance);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get daily distance", ex);
        }

        return dayDistances;
    }

    public List<WeekDistance> getWeeklyDistance(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        Hashtable<Integer, Date> weeks = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            weeks.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<WeekDistance> weekDistances = new ArrayList<>();

        try {
            String q = "SELECT strftime('%W',timestamp), SUM(distanceTravelled) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%W',timestamp) ";
            GenericRawResults<String[]> rawResults = getDaoUserActivity().queryRaw(q);

            for (String[] item : rawResults) {
                WeekDistance w = new WeekDistance();
                w.Week = Integer.valueOf(item[0]);
                w.distance = Double.valueOf(item[1]);
                if (weeks.containsKey(w.Week))
                    w.setFromDate(weeks.get(w.Week));
                weekDistances.add(w);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly distance", ex);
        }

        return weekDistances;
    }

    public List<MonthDistance> getMonthlyDistance(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> months = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            months.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<MonthDistance> monthDistance = new ArrayList<>();

        try {
            String q = "SELECT strftime('%m',timestamp), SUM(distanceTravelled) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%m',timestamp) ";
            List<String[]> result = getDaoUserActivity().queryRaw(q).getResults();

            for (String[] items : result) {
                MonthDistance item = new MonthDistance();
                item.Month = Integer.valueOf(items[0]);
                item.distance = Double.valueOf(items[1]);

                if (months.containsKey(item.Month))
                    item.Date = months.get(item.Month);
                monthDistance.add(item);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly distance", ex);
        }

        return monthDistance;
    }

    public List<DayWeight> getDailyWeight(Date fromDate, Date toDate) {
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayWeight> dayCalories = new ArrayList<>();

        try {
            String q = "SELECT strftime('%d-%m-%Y',timestamp), SUM(weightInKgs), SUM(weightInLbs) FROM `ProfileHistory` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> result = getDaoProfileHistory().queryRaw(q).getResults();

            for (String[] steps : result) {
                DayWeight weight = new DayWeight();
                weight.Date = simpleDateFormat.parse(steps[0]);
                // steps[1] is the SUM(weightInKgs) column, so several entries on one day add
                // together.
                weight.weight = Double.valueOf(steps[1]);
                dayCalories.add(weight);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get daily weight", ex);
        }

        return dayCalories;
    }

    public List<WeekWeight> getWeeklyWeight(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        Hashtable<Integer, Date> weeks = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            weeks.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<WeekWeight> weekWeights = new ArrayList<>();

        try {
            String q = "SELECT strftime('%W',timestamp), SUM(weightInKgs), SUM(weightInLbs) FROM `ProfileHistory` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%W',timestamp) ";
            GenericRawResults<String[]> rawResults = getDaoProfileHistory().queryRaw(q);

            for (String[] item : rawResults) {
                WeekWeight weight = new WeekWeight();
                weight.Week = Integer.valueOf(item[0]);
                weight.weight = Double.valueOf(item[1]);
                if (weeks.containsKey(weight.Week))
                    weight.setFromDate(weeks.get(weight.Week));
                weekWeights.add(weight);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly weight", ex);
        }

        return weekWeights;
    }

    public List<MonthWeight> getMonthlyWeight(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> months = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            months.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<MonthWeight> weekWeights = new ArrayList<>();

        try {
            String q = "SELECT strftime('%m',timestamp), SUM(weightInKgs), SUM(weightInLbs) FROM `ProfileHistory` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%m',timestamp) ";
            List<String[]> result = getDaoProfileHistory().queryRaw(q).getResults();

            for (String[] items : result) {
                MonthWeight item = new MonthWeight();
                item.Month = Integer.valueOf(items[0]);
                item.weight = Double.valueOf(items[1]);

                if (months.containsKey(item.Month))
                    item.Date = months.get(item.Month);
                weekWeights.add(item);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly weight", ex);
        }

        return weekWeights;
    }

    //region User Profile
    public List<ProfileHistory> getAllWeights() {
        List<ProfileHistory> profiles = new ArrayList<ProfileHistory>();
        try {
            QueryBuilder<ProfileHistory, Integer> qb = getDaoProfileHistory().queryBuilder();
            // Newest first. On failure the empty list created above is returned.
            qb.orderBy("timestamp", false);
            profiles = qb.query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get all weights from profile history", ex);
        }
        return profiles;
    }

    public double getTotalWeight() {
        double total = 0;
        try {
            // Reads weightInKgs from the most recent profile row only, not a sum.
            String[] q = getDaoProfileHistory()
                    .queryBuilder()
                    .selectRaw("weightInKgs")
                    .orderBy("timestamp", false).queryRawFirst();

            // Stays 0 when there are no rows or the newest value is null.
            if (q != null && q.length > 0 && q[0] != null)
                total = Double.valueOf(q[0]);

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get total weight from profile history", ex);
        }

        return total;
    }

    //endregion

    //region User Steps
    // Returns the start (00:00:00.000) or the end (23:59:59.999) of the given day.
    private Date getTime(Date date, boolean end) {
        // Both bounds come from one calendar. The end of day is read first, then the same fields
        // are reset to midnight, so start and end always fall on the same local calendar day. For
        // any input time the start is 00:00:00.000 and the end is 23:59:59.999 of that day.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        Date ed = c.getTime();

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date sd = c.getTime();

        if (!end)
            return sd;
        else
            return ed;
    }

    public List<DayStep> getDailyStepsCount(Date fromDate, Date toDate) {
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayStep> stepsCounts = new ArrayList<>();

        try {
            // Same bound, grouping and label rules as getDailyCaloriesBurnedCount. Days without
            // steps are absent rather than zero.
            String q = "SELECT strftime('%d-%m-%Y',timestamp), SUM(noOfSteps) FROM `step` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> result = getDaoStep().queryRaw(q).getResults();


            for (String[] steps : result) {
                DayStep daySteps = new DayStep();
                daySteps.Date = simpleDateFormat.parse(steps[0]);
                daySteps.Step = Integer.valueOf(steps[1]);
                stepsCounts.add(daySteps);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", ex);
        }

        return stepsCounts;
    }

    //endregion

    //region Reports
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

    public static class WeekWeight {
        public int Week;
        public double weight;
        public Date FromDate;
        public Date ToDate;


        public WeekWeight() {

        }

        public WeekWeight(int weekNo, Date fromDate, Date toDate, double weight) {
            this.Week = weekNo;
            this.FromDate = fromDate;
            this.ToDate = toDate;
            this.weight = weight;
        }

        /**
         * ToDate is six days after FromDate, so the pair spans seven days inclusive. Adding
         * calendar days keeps the time of day of fromDate.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, 6); // number of days to add
            this.ToDate = calendar.getTime();
        }
    }

    public static class WeekDistance {
        public int Week;
        public double distance;
        public Date FromDate;
        public Date ToDate;


        public WeekDistance() {

        }

        public WeekDistance(int weekNo, Date fromDate, Date toDate, double distance) {
            this.Week = weekNo;
            this.FromDate = fromDate;
            this.ToDate = toDate;
            this.distance = distance;
        }

        /**
         * Same seven-day inclusive span as WeekWeight.setFromDate.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, 6); // number of days to add
            this.ToDate = calendar.getTime();
        }
    }

    public static class WeekCalories {
        public int Week;
        public long calories;
        public Date FromDate;
        public Date ToDate;


        public WeekCalories() {

        }

        public WeekCalories(int weekNo, Date fromDate, Date toDate, long calories) {
            this.Week = weekNo;
            this.FromDate = fromDate;
            this.ToDate = toDate;
            this.calories = calories;
        }

        /**
         * Same seven-day inclusive span as WeekWeight.setFromDate.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, 6); // number of days to add
            this.ToDate = calendar.getTime();
        }
    }

    public static class MonthWeight {
        public int Month;
        public double weight;
        public Date Date;


        public MonthWeight() {

        }

        public MonthWeight(Date date, double weight) {
            this.Date = date;
            this.weight = weight;
        }
    }

    public static class MonthDistance {
        public int Month;
        public double distance;
        public Date Date;


        public MonthDistance() {

        }

        public MonthDistance(Date date, double weight) {
            this.Date = date;
            this.distance = weight;
        }
    }

    public static class MonthCalories {
        public int Month;
        public long calories;
        public Date Date;


        public MonthCalories() {

        }

        public MonthCalories(Date date, long weight) {
            this.Date = date;
            this.calories = weight;
        }
    }

    /**
     * Not static, so an instance can only be created through an enclosing DatabaseHelper.
     */
    public class HourDistance {
        public int hour;
        public double distance;
    }
    //endregion
}
