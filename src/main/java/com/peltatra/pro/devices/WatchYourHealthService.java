/*
 * Serves health figures (steps, sleep, calories earned and burned, distance, water, weight and
 * heart rate) from the app's local database through the IHealthService callback interface. Each
 * getter gets the shared DatabaseHelper from the ApplicationEx singleton, runs one query, and
 * hands the result to the listener before returning, so the callback happens synchronously on the
 * caller's thread. Overloads are picked by listener type: for most metrics a single Date gives a
 * total or hourly list, and a date pair gives daily, weekly or monthly buckets. The class keeps no
 * state of its own, and its connection methods do nothing.
 */
package com.peltatra.pro.devices;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.models.HeartRateDetails;

import java.util.Date;
import java.util.List;

/**
 * Has no fields, so instances are interchangeable and every read goes straight to the database
 * helper; a getter can be called without calling connect first.
 */
public class WatchYourHealthService implements IHealthService {

    // Data comes from the local database, so there is no device connection to manage.
    public void connect(OnConnectedListener listener, OnErrorListener errorListener) {

    }

    /**
     * A no-op like connect: nothing was opened, so nothing is released, and neither listener is
     * invoked.
     */
    public void disconnect(OnDisconnectedListener listener, OnErrorListener errorListener) {

    }

    /**
     * Returns false in every case because connect changes no state; the getters do not check this
     * value, so they return data regardless.
     */
    public boolean isConnected() {
        return false;
    }

    /**
     * Nothing to release, since the helper is looked up from ApplicationEx on each call and never
     * held by this service.
     */
    public void close() {

    }

    public void getSteps(Date date, OnGetStepsListener listener) {
        // The query runs even when listener is null, so a null listener still costs a database
        // read; the result is an int total for the given date.
        int steps = ApplicationEx.getInstance().getDatabaseHelper().getAllStepsCount(date);
        // This null guard recurs in every getter: a missing listener just drops the result instead
        // of throwing.
        if (listener != null) {
            listener.onGetSteps(steps);
        }
    }

    public void getSteps(Date date, OnGetStepsHourlyListener listener) {
        // Hourly buckets for one date, relayed as the helper's own list without copying or sorting
        // here.
        List<DatabaseHelper.HourStep> hourSteps = ApplicationEx.getInstance().getDatabaseHelper().getHourlyStepsCount(date);
        if (listener != null) {
            listener.onGetSteps(hourSteps);
        }
    }

    public void getSteps(Date fromDate, Date toDate, OnGetStepsHourlyListener listener) {

    }

    public void getSteps(Date fromDate, Date toDate, OnGetStepsDailyListener listener) {
        // Range overloads forward both bounds unchanged; whether toDate is inclusive, and what an
        // empty or reversed range returns, is decided inside the helper.
        List<DatabaseHelper.DayStep> daySteps = ApplicationEx.getInstance().getDatabaseHelper().getDailyStepsCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetSteps(daySteps);
        }
    }

    public void getSteps(Date fromDate, Date toDate, OnGetStepsWeeklyListener listener) {
        // Same pattern as the daily overload, with only the helper method and bucket type changed,
        // so a new granularity needs a new listener type plus a matching helper query.
        List<DatabaseHelper.WeekStep> weekSteps = ApplicationEx.getInstance().getDatabaseHelper().getWeeklyStepsCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetSteps(weekSteps);
        }
    }

    public void getSteps(Date fromDate, Date toDate, OnGetStepsMonthlyListener listener) {
        // Monthly buckets: any calendar grouping of fromDate and toDate happens in the helper, and
        // this method only relays the list.
        List<DatabaseHelper.MonthStep> monthSteps = ApplicationEx.getInstance().getDatabaseHelper().getMonthlyStepsCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetSteps(monthSteps);
        }
    }

    public void getSleep(Date date, OnGetSleepListener listener) {
        // Total sleep for the date arrives as a long and is passed on without unit conversion.
        long sleepInMinutes = ApplicationEx.getInstance().getDatabaseHelper().getAllSleepCount(date);
        if (listener != null) {
            listener.onGetSleep(sleepInMinutes);
        }
    }

    public void getSleep(Date date, OnGetSleepHourlyListener listener) {
        List<DatabaseHelper.HourSleep> hourSleepList = ApplicationEx.getInstance().getDatabaseHelper().getHourlySleepCount(date);
        if (listener != null) {
            listener.onGetSleep(hourSleepList);
        }
    }

    public void getSleep(Date fromDate, Date toDate, OnGetSleepDailyListener listener) {
        List<DatabaseHelper.DaySleep> daySleep = ApplicationEx.getInstance().getDatabaseHelper().getDailySleepCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetSleep(daySleep);
        }
    }

    public void getSleep(Date fromDate, Date toDate, OnGetSleepWeeklyListener listener) {
        List<DatabaseHelper.WeekSleep> weekSleep = ApplicationEx.getInstance().getDatabaseHelper().getWeeklySleepCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetSleep(weekSleep);
        }
    }

    public void getSleep(Date fromDate, Date toDate, OnGetSleepMonthlyListener listener) {
        List<DatabaseHelper.MonthSleep> monthSleep = ApplicationEx.getInstance().getDatabaseHelper().getMonthlySleepCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetSleep(monthSleep);
        }
    }

    public void getCaloriesEarned(Date date, OnGetCaloriesEarnedListener listener) {
        // The cast narrows the helper's value to long; if that value is floating-point the
        // fraction is cut toward zero, so 250.9 calories reaches the listener as 250.
        long totalCalories = (long) ApplicationEx.getInstance().getDatabaseHelper().getAllNutritionCalories(date);
        if (listener != null) {
            listener.onGetCaloriesEarned(totalCalories);
        }
    }

    public void getCaloriesEarned(Date date, OnGetCaloriesEarnedHourlyListener listener) {
        // Hourly calories earned and burned share the HourCalorie bucket type, so code that
        // renders one list can render the other.
        List<DatabaseHelper.HourCalorie> caloriesList = ApplicationEx.getInstance().getDatabaseHelper().getHourlyCaloriesEarnedCount(date);
        if (listener != null) {
            listener.onGetCaloriesEarned(caloriesList);
        }
    }

    public void getCaloriesEarned(Date fromDate, Date toDate, OnGetCaloriesEarnedDailyListener listener) {
        List<DatabaseHelper.DayCalories> dayCalories = ApplicationEx.getInstance().getDatabaseHelper().getDailyCaloriesEarnedCount(fromDate, toDate);
        if (listener != null) {
            // The daily, weekly and monthly earned listeners are called through onGetCalories,
            // while the total and hourly ones use onGetCaloriesEarned; an implementer must
            // override the name that matches each listener type.
            listener.onGetCalories(dayCalories);
        }
    }

    public void getCaloriesEarned(Date fromDate, Date toDate, OnGetCaloriesEarnedWeeklyListener listener) {
        List<DatabaseHelper.WeekCalories> weekCalories = ApplicationEx.getInstance().getDatabaseHelper().getWeeklyCaloriesEarnedCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetCalories(weekCalories);
        }
    }

    public void getCaloriesEarned(Date fromDate, Date toDate, OnGetCaloriesEarnedMonthlyListener listener) {
        List<DatabaseHelper.MonthCalories> monthCalories = ApplicationEx.getInstance().getDatabaseHelper().getMonthlyCaloriesEarnedCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetCalories(monthCalories);
        }
    }

    public void getCaloriesBurned(Date date, OnGetCaloriesBurnedListener listener) {
        // Truncated the same way as the earned total, so 99.6 burned becomes 99; this figure comes
        // from user activity records rather than the nutrition data behind calories earned.
        long totalCalories = (long) ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivityCalories(date);
        if (listener != null) {
            listener.onGetCaloriesBurned(totalCalories);
        }
    }

    public void getCaloriesBurned(Date date, OnGetCaloriesBurnedHourlyListener listener) {
        List<DatabaseHelper.HourCalorie> caloriesList = ApplicationEx.getInstance().getDatabaseHelper().getHourlyCaloriesBurnedCount(date);
        if (listener != null) {
            listener.onGetCaloriesBurned(caloriesList);
        }
    }

    public void getCaloriesBurned(Date fromDate, Date toDate, OnGetCaloriesBurnedDailyListener listener) {
        List<DatabaseHelper.DayCalories> dayCalories = ApplicationEx.getInstance().getDatabaseHelper().getDailyCaloriesBurnedCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetCaloriesBurned(dayCalories);
        }
    }

    public void getCaloriesBurned(Date fromDate, Date toDate, OnGetCaloriesBurnedWeeklyListener listener) {
        List<DatabaseHelper.WeekCalories> weekCalories = ApplicationEx.getInstance().getDatabaseHelper().getWeeklyCaloriesBurnedCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetCaloriesBurned(weekCalories);
        }
    }

    public void getCaloriesBurned(Date fromDate, Date toDate, OnGetCaloriesBurnedMonthlyListener listener) {
        List<DatabaseHelper.MonthCalories> monthCalories = ApplicationEx.getInstance().getDatabaseHelper().getMonthlyCaloriesBurnedCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetCaloriesBurned(monthCalories);
        }
    }

    public void getDistance(Date date, OnGetDistanceListener listener) {
        // Distance stays a double from end to end, unlike the calorie totals, so fractional values
        // reach the listener intact.
        double distance = ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivityDistance(date);
        if (listener != null) {
            listener.onGetDistance(distance);
        }
    }

    public void getDistance(Date date, OnGetDistanceHourlyListener listener) {
        List<DatabaseHelper.HourDistance> distanceList = ApplicationEx.getInstance().getDatabaseHelper().getHourlyDistance(date);
        if (listener != null) {
            listener.onGetDistance(distanceList);
        }
    }

    public void getDistance(Date fromDate, Date toDate, OnGetDistanceDailyListener listener) {
        // Daily distance buckets for the range, passed through like the other range lists.
        List<DatabaseHelper.DayDistance> dayDistanceList = ApplicationEx.getInstance().getDatabaseHelper().getDailyDistance(fromDate, toDate);
        if (listener != null) {
            listener.onGetDistance(dayDistanceList);
        }
    }

    public void getDistance(Date fromDate, Date toDate, OnGetDistanceWeeklyListener listener) {
        List<DatabaseHelper.WeekDistance> weekDistanceList = ApplicationEx.getInstance().getDatabaseHelper().getWeeklyDistance(fromDate, toDate);
        if (listener != null) {
            listener.onGetDistance(weekDistanceList);
        }
    }

    public void getDistance(Date fromDate, Date toDate, OnGetDistanceMonthlyListener listener) {
        List<DatabaseHelper.MonthDistance> monthDistanceList = ApplicationEx.getInstance().getDatabaseHelper().getMonthlyDistance(fromDate, toDate);
        if (listener != null) {
            listener.onGetDistance(monthDistanceList);
        }
    }

    public void getWater(Date date, OnGetWaterListener listener) {
        // The water total for the date is an int, matching the step total rather than the long
        // used for sleep and calories.
        int water = ApplicationEx.getInstance().getDatabaseHelper().getAllWaterCount(date);
        if (listener != null) {
            listener.onGetWater(water);
        }
    }

    public void getWater(Date date, OnGetWaterHourlyListener listener) {
        List<DatabaseHelper.HourWater> hourWaterList = ApplicationEx.getInstance().getDatabaseHelper().getHourlyWaterCount(date);
        if (listener != null) {
            listener.onGetWater(hourWaterList);
        }
    }

    public void getWater(Date fromDate, Date toDate, OnGetWaterDailyListener listener) {
        // Daily water buckets for the range; the weekly and monthly overloads below differ only in
        // the helper query and bucket type.
        List<DatabaseHelper.DayWater> dayWaterList = ApplicationEx.getInstance().getDatabaseHelper().getDailyWaterCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetWater(dayWaterList);
        }
    }

    public void getWater(Date fromDate, Date toDate, OnGetWaterWeeklyListener listener) {
        List<DatabaseHelper.WeekWater> weekWaterList = ApplicationEx.getInstance().getDatabaseHelper().getWeeklyWaterCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetWater(weekWaterList);
        }
    }

    public void getWater(Date fromDate, Date toDate, OnGetWaterMonthlyListener listener) {
        List<DatabaseHelper.MonthWater> monthWaterList = ApplicationEx.getInstance().getDatabaseHelper().getMonthlyWaterCount(fromDate, toDate);
        if (listener != null) {
            listener.onGetWater(monthWaterList);
        }
    }

    public void getWeight(OnGetWeightListener listener) {
        // Takes no date: the figure comes from getTotalWeight, unlike the step, sleep, calorie,
        // distance and water totals, which are per date.
        double totalWeight = ApplicationEx.getInstance().getDatabaseHelper().getTotalWeight();
        if (listener != null) {
            listener.onGetWeight(totalWeight);
        }
    }

    public void getWeight(Date fromDate, Date toDate, OnGetWeightDailyListener listener) {
        // Weight has no hourly overload; its daily, weekly and monthly lists come straight from
        // the helper.
        List<DatabaseHelper.DayWeight> dayWeightList = ApplicationEx.getInstance().getDatabaseHelper().getDailyWeight(fromDate, toDate);
        if (listener != null) {
            listener.onGetWeight(dayWeightList);
        }
    }

    public void getWeight(Date fromDate, Date toDate, OnGetWeightWeeklyListener listener) {
        List<DatabaseHelper.WeekWeight> weekWeightList = ApplicationEx.getInstance().getDatabaseHelper().getWeeklyWeight(fromDate, toDate);
        if (listener != null) {
            listener.onGetWeight(weekWeightList);
        }
    }

    public void getWeight(Date fromDate, Date toDate, OnGetWeightMonthlyListener listener) {
        List<DatabaseHelper.MonthWeight> monthWeightList = ApplicationEx.getInstance().getDatabaseHelper().getMonthlyWeight(fromDate, toDate);
        if (listener != null) {
            listener.onGetWeight(monthWeightList);
        }
    }

    public void getHeartRate(OnGetHeartRateListener listener) {
        // The helper method is spelled getLatestHearRate, and its result may be null, which is
        // checked before the reading is used.
        HeartRateDetails heartRateDetails = ApplicationEx.getInstance().getDatabaseHelper().getLatestHearRate();
        if (listener != null) {
            // When the helper returns null the listener receives 0.0, which it cannot tell apart
            // from a real zero reading.
            listener.onGetHeartRate(heartRateDetails == null ? 0.0 : heartRateDetails.getHeartRateReading());
        }
    }

    public void getHeartRate(Date fromDate, Date toDate, OnGetHeartRateDailyListener listener) {
        // Heart rate has only a daily range overload in this class, with no weekly or monthly
        // form.
        List<DatabaseHelper.DayHeartRate> heartRateList = ApplicationEx.getInstance().getDatabaseHelper().getDailyHeartRate(fromDate, toDate);
        if (listener != null) {
            listener.onGetHeartRate(heartRateList);
        }
    }
}
