/*
 * Builds every steps, sleep and heart-rate report from one kind of read: a sorted map of per-day
 * or per-hour values that the subclass's query supplies. Each public getter calls read, which
 * drops the zero entries, and then reshapes what is left. It can sum the map for a single day,
 * turn each entry into a DatabaseHelper row, or fold days into weeks or months through sumBy. The
 * calendar helpers use the device's default time zone and locale, so every key, hour of day, week
 * number and month follows those settings.
 */
package com.peltatra.pro.devices;

import com.peltatra.pro.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Base of the services that read a cloud feed (Fitbit, Google Fit). A feed holds steps, sleep and
 * heart rate, read per day or per clock hour through query; every IHealthService query on those is
 * built here from such a read, and is answered on the main thread. Like the local database's
 * reports, the lists leave out days and hours without data. Sleep is in minutes, by the day the
 * night ends. The feeds hold no water, distance, calories or weight, so those queries answer 0 or
 * an empty list at once, on the caller's thread.
 */
public abstract class RemoteHealthService implements IHealthService {

    /**
     * Milliseconds in one hour. GoogleFitService also uses it to shift sleep buckets back by 12
     * hours.
     */
    static final long HOUR = 60 * 60 * 1000L;

    /**
     * The three series a feed holds; the subclass turns each one into the data type it reads.
     */
    enum Metric {
        STEPS, SLEEP, HEART_RATE
    }

    interface OnRead {
        /**
         * Values keyed by the start (epoch millis) of their day or hour, in time order. Empty when
         * the read failed.
         */
        void onRead(SortedMap<Long, Double> values);
    }

    /**
     * Hourly: one value per clock hour from startDate's hour up to endDate, keyed by the hour's
     * start (steps, or minutes asleep in the hour). Daily: one value per day from startDate's day to
     * endDate's day, keyed by the day's midnight (steps, minutes of the nights that end that day,
     * or the day's average heart rate). onRead is called on the main thread, also after an error.
     */
    abstract void query(Metric metric, boolean hourly, Date startDate, Date endDate, OnRead onRead);

    /**
     * Like query, without the entries that hold no data.
     */
    private void read(Metric metric, boolean hourly, Date startDate, Date endDate, final OnRead onRead) {
        // Wraps the caller's callback so that the filtering is done before any report sees the
        // values.
        query(metric, hourly, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                // removeAll on the values view deletes entries from the map itself. Only values
                // equal to 0.0 go, so a day with no steps gives no row, while a fraction such as
                // 0.4 stays.
                values.values().removeAll(Collections.singleton(0d));
                onRead.onRead(values);
            }
        });
    }

    // ==================== Steps ====================

    public void getSteps(Date date, final OnGetStepsListener listener) {
        // Start and end are the same date, and the daily query widens that to the whole day.
        read(Metric.STEPS, false, date, date, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                // total of an empty map is 0; the cast truncates, so 8123.7 steps become 8123.
                listener.onGetSteps((int) total(values));
            }
        });
    }

    /**
     * The date's whole day, from midnight to the next midnight, read by the hour.
     */
    public void getSteps(Date date, OnGetStepsHourlyListener listener) {
        getSteps(dayStart(date, 0), dayStart(date, 1), listener);
    }

    /**
     * Hour is the hour of the day (0..23), so a range over several days repeats hours.
     */
    public void getSteps(Date startDate, Date endDate, final OnGetStepsHourlyListener listener) {
        read(Metric.STEPS, true, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.HourStep> hourSteps = new ArrayList<>();
                for (Map.Entry<Long, Double> hour : values.entrySet()) {
                    // An entry keyed 14:00 becomes hour 14. intValue truncates the step count.
                    hourSteps.add(new DatabaseHelper.HourStep(calendar(hour.getKey()).get(Calendar.HOUR_OF_DAY), hour.getValue().intValue()));
                }
                listener.onGetSteps(hourSteps);
            }
        });
    }

    public void getSteps(Date startDate, Date endDate, final OnGetStepsDailyListener listener) {
        read(Metric.STEPS, false, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.DayStep> daySteps = new ArrayList<>();
                for (Map.Entry<Long, Double> day : values.entrySet()) {
                    // Daily keys are midnights, so each DayStep date is the start of its day.
                    daySteps.add(new DatabaseHelper.DayStep(new Date(day.getKey()), day.getValue().intValue()));
                }
                listener.onGetSteps(daySteps);
            }
        });
    }

    public void getSteps(Date startDate, Date endDate, final OnGetStepsWeeklyListener listener) {
        read(Metric.STEPS, false, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.WeekStep> weekSteps = new ArrayList<>();
                // sumBy keys each week by its first day, so all the days of one locale week add
                // into a single entry.
                for (Map.Entry<Long, Double> week : sumBy(Calendar.WEEK_OF_YEAR, values).entrySet()) {
                    DatabaseHelper.WeekStep weekStep = new DatabaseHelper.WeekStep();
                    // The week number is read from the week's first day under the default locale's
                    // week rules.
                    weekStep.Week = calendar(week.getKey()).get(Calendar.WEEK_OF_YEAR);
                    weekStep.setFromDate(new Date(week.getKey()));
                    weekStep.Step = week.getValue().intValue();
                    weekSteps.add(weekStep);
                }
                listener.onGetSteps(weekSteps);
            }
        });
    }

    public void getSteps(Date startDate, Date endDate, final OnGetStepsMonthlyListener listener) {
        read(Metric.STEPS, false, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.MonthStep> monthSteps = new ArrayList<>();
                for (Map.Entry<Long, Double> month : sumBy(Calendar.MONTH, values).entrySet()) {
                    DatabaseHelper.MonthStep monthStep = new DatabaseHelper.MonthStep(new Date(month.getKey()), month.getValue().intValue());
                    // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for
                    // December.
                    monthStep.Month = calendar(month.getKey()).get(Calendar.MONTH) + 1;
                    monthSteps.add(monthStep);
                }
                listener.onGetSteps(monthSteps);
            }
        });
    }

    // ==================== Sleep (minutes) ====================

    public void getSleep(Date date, final OnGetSleepListener listener) {
        read(Metric.SLEEP, false, date, date, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                // The cast to long truncates the total to whole minutes.
                listener.onGetSleep((long) total(values));
            }
        });
    }

    /**
     * Hours are counted from the day's midnight, as the local database counts them: the evening
     * before is -12..-1. Date is the start of the hour.
     */
    public void getSleep(Date date, final OnGetSleepHourlyListener listener) {
        // Captured before the read so that each hour's offset is measured from this day's
        // midnight.
        final long midnight = dayStart(date, 0).getTime();
        // Reads from noon of the day before (midnight minus 12 hours) up to the next midnight, so
        // the evening before is covered too.
        read(Metric.SLEEP, true, new Date(midnight - 12 * HOUR), dayStart(date, 1), new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.HourSleep> hourSleeps = new ArrayList<>();
                for (Map.Entry<Long, Double> hour : values.entrySet()) {
                    // The offset is the whole number of hours from midnight: a 22:00 key from the
                    // evening before gives -2, and 07:00 gives 7. The minutes are rounded to the
                    // nearest whole minute.
                    hourSleeps.add(new DatabaseHelper.HourSleep(new Date(hour.getKey()),
                            (int) Math.round((hour.getKey() - midnight) / (double) HOUR), (int) Math.round(hour.getValue())));
                }
                listener.onGetSleep(hourSleeps);
            }
        });
    }

    public void getSleep(Date startDate, Date endDate, final OnGetSleepDailyListener listener) {
        read(Metric.SLEEP, false, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.DaySleep> daySleeps = new ArrayList<>();
                for (Map.Entry<Long, Double> day : values.entrySet()) {
                    // Sleep minutes are rounded to the nearest minute, where steps are truncated.
                    daySleeps.add(new DatabaseHelper.DaySleep(new Date(day.getKey()), (int) Math.round(day.getValue())));
                }
                listener.onGetSleep(daySleeps);
            }
        });
    }

    public void getSleep(Date startDate, Date endDate, final OnGetSleepWeeklyListener listener) {
        read(Metric.SLEEP, false, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.WeekSleep> weekSleeps = new ArrayList<>();
                // Weeks are formed exactly as for steps: days grouped by their locale week and
                // keyed by its first day.
                for (Map.Entry<Long, Double> week : sumBy(Calendar.WEEK_OF_YEAR, values).entrySet()) {
                    DatabaseHelper.WeekSleep weekSleep = new DatabaseHelper.WeekSleep();
                    weekSleep.Week = calendar(week.getKey()).get(Calendar.WEEK_OF_YEAR);
                    weekSleep.setFromDate(new Date(week.getKey()));
                    // Rounds the week's total to the nearest whole minute.
                    weekSleep.minutes = Math.round(week.getValue());
                    weekSleeps.add(weekSleep);
                }
                listener.onGetSleep(weekSleeps);
            }
        });
    }

    public void getSleep(Date startDate, Date endDate, final OnGetSleepMonthlyListener listener) {
        read(Metric.SLEEP, false, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.MonthSleep> monthSleeps = new ArrayList<>();
                for (Map.Entry<Long, Double> month : sumBy(Calendar.MONTH, values).entrySet()) {
                    DatabaseHelper.MonthSleep monthSleep = new DatabaseHelper.MonthSleep(new Date(month.getKey()), (int) Math.round(month.getValue()));
                    // Zero-based month plus 1, as for steps.
                    monthSleep.Month = calendar(month.getKey()).get(Calendar.MONTH) + 1;
                    monthSleeps.add(monthSleep);
                }
                listener.onGetSleep(monthSleeps);
            }
        });
    }

    // ==================== Heart rate ====================

    /**
     * The average of the latest day with readings in the last 30 days, else 0.
     */
    public void getHeartRate(final OnGetHeartRateListener listener) {
        Date today = new Date();
        // A window of 30 days: from midnight 29 days before today up to the present moment.
        read(Metric.HEART_RATE, false, dayStart(today, -29), today, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                // Zero days are already gone, so lastKey is the latest day with readings. If the
                // 3rd and the 10th have readings, the 10th's average is returned.
                listener.onGetHeartRate(values.isEmpty() ? 0.0 : values.get(values.lastKey()));
            }
        });
    }

    public void getHeartRate(Date startDate, Date endDate, final OnGetHeartRateDailyListener listener) {
        read(Metric.HEART_RATE, false, startDate, endDate, new OnRead() {
            @Override
            public void onRead(SortedMap<Long, Double> values) {
                List<DatabaseHelper.DayHeartRate> dayHeartRates = new ArrayList<>();
                for (Map.Entry<Long, Double> day : values.entrySet()) {
                    // The day's average heart rate, rounded to whole beats per minute.
                    dayHeartRates.add(new DatabaseHelper.DayHeartRate(new Date(day.getKey()), (int) Math.round(day.getValue())));
                }
                listener.onGetHeartRate(dayHeartRates);
            }
        });
    }

    // ==================== Not held by the feeds ====================

    public void getWater(Date date, OnGetWaterListener listener) {
        listener.onGetWater(0);
    }

    public void getWater(Date date, OnGetWaterHourlyListener listener) {
        // A new list on each call, so a listener that changes it affects no later answer.
        listener.onGetWater(new ArrayList<DatabaseHelper.HourWater>());
    }

    public void getWater(Date startDate, Date endDate, OnGetWaterDailyListener listener) {
        listener.onGetWater(new ArrayList<DatabaseHelper.DayWater>());
    }

    public void getWater(Date startDate, Date endDate, OnGetWaterWeeklyListener listener) {
        listener.onGetWater(new ArrayList<DatabaseHelper.WeekWater>());
    }

    public void getWater(Date startDate, Date endDate, OnGetWaterMonthlyListener listener) {
        listener.onGetWater(new ArrayList<DatabaseHelper.MonthWater>());
    }

    public void getDistance(Date date, OnGetDistanceListener listener) {
        listener.onGetDistance(0);
    }

    public void getDistance(Date date, OnGetDistanceHourlyListener listener) {
        listener.onGetDistance(new ArrayList<DatabaseHelper.HourDistance>());
    }

    public void getDistance(Date startDate, Date endDate, OnGetDistanceDailyListener listener) {
        listener.onGetDistance(new ArrayList<DatabaseHelper.DayDistance>());
    }

    public void getDistance(Date startDate, Date endDate, OnGetDistanceWeeklyListener listener) {
        listener.onGetDistance(new ArrayList<DatabaseHelper.WeekDistance>());
    }

    public void getDistance(Date startDate, Date endDate, OnGetDistanceMonthlyListener listener) {
        listener.onGetDistance(new ArrayList<DatabaseHelper.MonthDistance>());
    }

    public void getCaloriesBurned(Date date, OnGetCaloriesBurnedListener listener) {
        listener.onGetCaloriesBurned(0);
    }

    public void getCaloriesBurned(Date date, OnGetCaloriesBurnedHourlyListener listener) {
        listener.onGetCaloriesBurned(new ArrayList<DatabaseHelper.HourCalorie>());
    }

    public void getCaloriesBurned(Date startDate, Date endDate, OnGetCaloriesBurnedDailyListener listener) {
        listener.onGetCaloriesBurned(new ArrayList<DatabaseHelper.DayCalories>());
    }

    public void getCaloriesBurned(Date startDate, Date endDate, OnGetCaloriesBurnedWeeklyListener listener) {
        listener.onGetCaloriesBurned(new ArrayList<DatabaseHelper.WeekCalories>());
    }

    public void getCaloriesBurned(Date startDate, Date endDate, OnGetCaloriesBurnedMonthlyListener listener) {
        listener.onGetCaloriesBurned(new ArrayList<DatabaseHelper.MonthCalories>());
    }

    public void getCaloriesEarned(Date date, OnGetCaloriesEarnedListener listener) {
        listener.onGetCaloriesEarned(0);
    }

    public void getCaloriesEarned(Date date, OnGetCaloriesEarnedHourlyListener listener) {
        listener.onGetCaloriesEarned(new ArrayList<DatabaseHelper.HourCalorie>());
    }

    public void getCaloriesEarned(Date startDate, Date endDate, OnGetCaloriesEarnedDailyListener listener) {
        listener.onGetCalories(new ArrayList<DatabaseHelper.DayCalories>());
    }

    public void getCaloriesEarned(Date startDate, Date endDate, OnGetCaloriesEarnedWeeklyListener listener) {
        listener.onGetCalories(new ArrayList<DatabaseHelper.WeekCalories>());
    }

    public void getCaloriesEarned(Date startDate, Date endDate, OnGetCaloriesEarnedMonthlyListener listener) {
        listener.onGetCalories(new ArrayList<DatabaseHelper.MonthCalories>());
    }

    /**
     * Weight has no date and answers 0 at once.
     */
    public void getWeight(OnGetWeightListener listener) {
        listener.onGetWeight(0);
    }

    public void getWeight(Date startDate, Date endDate, OnGetWeightDailyListener listener) {
        listener.onGetWeight(new ArrayList<DatabaseHelper.DayWeight>());
    }

    public void getWeight(Date startDate, Date endDate, OnGetWeightWeeklyListener listener) {
        listener.onGetWeight(new ArrayList<DatabaseHelper.WeekWeight>());
    }

    public void getWeight(Date startDate, Date endDate, OnGetWeightMonthlyListener listener) {
        listener.onGetWeight(new ArrayList<DatabaseHelper.MonthWeight>());
    }

    // ==================== Helpers ====================

    static Calendar calendar(long millis) {
        // Calendar.getInstance takes the default time zone and locale; every day, hour, week and
        // month boundary in this class follows them.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Midnight of the date's day, moved by the given number of days.
     */
    static Date dayStart(Date date, int days) {
        // hourStart has already zeroed minutes, seconds and millis, so setting HOUR_OF_DAY to 0
        // gives midnight. add(DATE) moves by calendar days, not by 24-hour steps. For example,
        // 15:42 on the 10th with days 1 gives 00:00 on the 11th.
        Calendar day = calendar(hourStart(date));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

    static long hourStart(Date date) {
        // Drops everything below the hour: 14:37:12.500 becomes 14:00:00.000.
        Calendar hour = calendar(date.getTime());
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        return hour.getTimeInMillis();
    }

    static void add(SortedMap<Long, Double> values, long key, double value) {
        // Adds into an existing entry, so a repeated key builds up a total instead of replacing
        // it; a new key starts from 0.
        Double stored = values.get(key);
        values.put(key, (stored == null ? 0 : stored) + value);
    }

    private static double total(SortedMap<Long, Double> values) {
        // An empty map gives 0.
        double total = 0;
        for (double value : values.values()) {
            total += value;
        }
        return total;
    }

    /**
     * Sums days by the week (from the locale's first day of the week) or by the month (from its
     * first day) that holds them, keyed by that first day.
     */
    private static SortedMap<Long, Double> sumBy(int field, SortedMap<Long, Double> days) {
        // A new map is built, so the daily map passed in stays unchanged.
        SortedMap<Long, Double> sums = new TreeMap<>();
        for (Map.Entry<Long, Double> day : days.entrySet()) {
            Calendar start = calendar(day.getKey());
            if (field == Calendar.WEEK_OF_YEAR) {
                // Moves back to the first day of the same locale week. With Sunday first,
                // Wednesday the 13th becomes Sunday the 10th, and the midnight time of a day key
                // stays.
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
            } else {
                // For example, the 17th becomes the 1st of the same month.
                start.set(Calendar.DAY_OF_MONTH, 1);
            }
            // Every day in one week or month shares this key, so add sums them.
            add(sums, start.getTimeInMillis(), day.getValue());
        }
        return sums;
    }
}
