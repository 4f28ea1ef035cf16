/*
 * Declares a callback-based contract for reading health metrics: connect, query step, sleep,
 * water, distance, calorie, heart-rate and weight data, then disconnect or close. Every query
 * returns void and hands its result to a listener. Overloads sharing a method name are told apart
 * only by the listener type. That type also fixes whether the result is one total or a list of
 * hourly, daily, weekly or monthly DatabaseHelper records. Only connect and disconnect take an
 * OnErrorListener, so no query signature offers a channel for reporting failure.
 */
package com.peltatra.pro.devices;

import com.peltatra.pro.DatabaseHelper;

import java.util.Date;
import java.util.List;

/**
 * Many overloads share their leading parameters and take a one-argument listener, such as the
 * three getSteps(Date, Date, ...) forms for daily, weekly and monthly lists. An implicitly typed
 * lambda like list -> {} therefore matches more than one overload, and Java rejects the call as
 * ambiguous. Callers must pass an instance of the specific listener interface or cast the lambda
 * to it.
 */
public interface IHealthService {

    // ==================== 连接 ====================
    void connect(OnConnectedListener connectedListener,
                 OnErrorListener errorListener);

    /**
     * Disconnect reports through its own pair of listeners, separate from the ones given to
     * connect.
     */
    void disconnect(OnDisconnectedListener disconnectedListener,
                    OnErrorListener errorListener);

    /**
     * Unlike the other members, this answers synchronously through its return value rather than
     * through a listener.
     */
    boolean isConnected();

    /**
     * Takes no listener, so neither completion nor failure of closing can be reported through this
     * interface.
     */
    void close();

    // ==================== 每日总数据 ====================
    // 每日步数
    void getSteps(Date date, OnGetStepsListener listener);

    // 每日睡眠总时长
    void getSleep(Date date, OnGetSleepListener listener);

    // 每日饮水总量
    void getWater(Date date, OnGetWaterListener listener);

    // 每日距离
    void getDistance(Date date, OnGetDistanceListener listener);

    // 每日消耗卡路里总数
    void getCaloriesBurned(Date date, OnGetCaloriesBurnedListener listener);

    // 每日摄入卡路里总数
    void getCaloriesEarned(Date date, OnGetCaloriesEarnedListener listener);

    // ==================== 每日分段数据 ====================

    // 每小时总数据
    // 每小时步数
    void getSteps(Date date, OnGetStepsHourlyListener listener);

    // 每小时睡眠总时长
    void getSleep(Date date, OnGetSleepHourlyListener listener);

    // 每小时饮水总量
    void getWater(Date date, OnGetWaterHourlyListener listener);

    // 每小时距离
    void getDistance(Date date, OnGetDistanceHourlyListener listener);

    // 每小时消耗卡路里总数
    void getCaloriesBurned(Date date, OnGetCaloriesBurnedHourlyListener listener);

    // 每小时摄入卡路里总数
    void getCaloriesEarned(Date date, OnGetCaloriesEarnedHourlyListener listener);

    // ==================== 时间段总和数据 ====================

    // 每日总数据
    // 步数
    void getSteps(Date startDate, Date endDate, OnGetStepsDailyListener listener);

    // 睡眠总时长
    void getSleep(Date startDate, Date endDate, OnGetSleepDailyListener listener);

    // 饮水总量
    void getWater(Date startDate, Date endDate, OnGetWaterDailyListener listener);

    // 距离
    void getDistance(Date startDate, Date endDate, OnGetDistanceDailyListener listener);

    // 消耗卡路里总数
    void getCaloriesBurned(Date startDate, Date endDate, OnGetCaloriesBurnedDailyListener listener);

    // 摄入卡路里总数
    void getCaloriesEarned(Date startDate, Date endDate, OnGetCaloriesEarnedDailyListener listener);

    // 每周总数据
    // 步数
    void getSteps(Date startDate, Date endDate, OnGetStepsWeeklyListener listener);

    // 睡眠总时长
    void getSleep(Date startDate, Date endDate, OnGetSleepWeeklyListener listener);

    // 饮水总量
    void getWater(Date startDate, Date endDate, OnGetWaterWeeklyListener listener);

    // 距离
    void getDistance(Date startDate, Date endDate, OnGetDistanceWeeklyListener listener);

    // 消耗卡路里总数
    void getCaloriesBurned(Date startDate, Date endDate, OnGetCaloriesBurnedWeeklyListener listener);

    // 摄入卡路里总数
    void getCaloriesEarned(Date startDate, Date endDate, OnGetCaloriesEarnedWeeklyListener listener);

    // 每月总数据
    // 步数
    void getSteps(Date startDate, Date endDate, OnGetStepsMonthlyListener listener);

    // 睡眠总时长
    void getSleep(Date startDate, Date endDate, OnGetSleepMonthlyListener listener);

    // 饮水总量
    void getWater(Date startDate, Date endDate, OnGetWaterMonthlyListener listener);

    // 距离
    void getDistance(Date startDate, Date endDate, OnGetDistanceMonthlyListener listener);

    // 消耗卡路里总数
    void getCaloriesBurned(Date startDate, Date endDate, OnGetCaloriesBurnedMonthlyListener listener);

    // 摄入卡路里总数
    void getCaloriesEarned(Date startDate, Date endDate, OnGetCaloriesEarnedMonthlyListener listener);

    // 时间段内每小时步数
    void getSteps(Date startDate, Date endDate, OnGetStepsHourlyListener listener);

    // ==================== 心率与体重 ====================
    void getHeartRate(OnGetHeartRateListener listener);

    /**
     * Takes no date, unlike every other weight query, so the implementation alone decides which
     * reading is returned as a single double.
     */
    void getWeight(OnGetWeightListener listener);

    /**
     * Heart rate has only this daily range form, whereas weight also has weekly and monthly range
     * forms.
     */
    void getHeartRate(Date startDate, Date endDate, OnGetHeartRateDailyListener listener);

    /**
     * The three getWeight range overloads share identical date parameters; the listener type alone
     * selects daily, weekly or monthly grouping.
     */
    void getWeight(Date startDate, Date endDate, OnGetWeightDailyListener listener);

    void getWeight(Date startDate, Date endDate, OnGetWeightWeeklyListener listener);

    void getWeight(Date startDate, Date endDate, OnGetWeightMonthlyListener listener);

    // ==================== 监听器 ====================
    interface OnErrorListener {
        /**
         * Errors arrive only as a String, with no code or exception, so callers cannot tell kinds
         * of failure apart by type.
         */
        void onError(String error);
    }

    interface OnConnectedListener {
        void onConnected();
    }

    interface OnDisconnectedListener {
        void onDisconnected();
    }

    interface OnGetHeartRateListener {
        /**
         * The value is a double, while the daily range form delivers DayHeartRate records instead.
         */
        void onGetHeartRate(double heartRate);
    }

    interface OnGetWeightListener {
        void onGetWeight(double weight);
    }

    interface OnGetStepsListener {
        void onGetSteps(int steps);
    }

    interface OnGetSleepListener {
        /**
         * The parameter is a long named minutes, whereas the steps total is an int.
         */
        void onGetSleep(long minutes);
    }

    interface OnGetWaterListener {
        /**
         * The total is an int named bowl, not a volume type; implementers must use whatever count
         * that name denotes consistently.
         */
        void onGetWater(int bowl);
    }

    interface OnGetDistanceListener {
        void onGetDistance(double distance);
    }

    interface OnGetCaloriesBurnedListener {
        void onGetCaloriesBurned(long calories);
    }

    interface OnGetCaloriesEarnedListener {
        void onGetCaloriesEarned(long calories);
    }

    interface OnGetStepsHourlyListener {
        /**
         * This listener serves both getSteps(Date, ...) for a single day and getSteps(Date, Date,
         * ...) for a range. Its type therefore does not reveal which of those calls it is
         * answering.
         */
        void onGetSteps(List<DatabaseHelper.HourStep> hourStepList);
    }

    interface OnGetSleepHourlyListener {
        void onGetSleep(List<DatabaseHelper.HourSleep> hourSleepList);
    }

    interface OnGetWaterHourlyListener {
        void onGetWater(List<DatabaseHelper.HourWater> hourWaterList);
    }

    interface OnGetDistanceHourlyListener {
        void onGetDistance(List<DatabaseHelper.HourDistance> hourDistanceList);
    }

    interface OnGetCaloriesBurnedHourlyListener {
        void onGetCaloriesBurned(List<DatabaseHelper.HourCalorie> hourCalorieList);
    }

    interface OnGetCaloriesEarnedHourlyListener {
        /**
         * Burned and earned hourly results both use HourCalorie lists, so the element type does
         * not distinguish them; only the listener interface does.
         */
        void onGetCaloriesEarned(List<DatabaseHelper.HourCalorie> hourCalorieList);
    }

    interface OnGetStepsDailyListener {
        void onGetSteps(List<DatabaseHelper.DayStep> dayStepList);
    }

    interface OnGetSleepDailyListener {
        void onGetSleep(List<DatabaseHelper.DaySleep> daySleepList);
    }

    interface OnGetWaterDailyListener {
        void onGetWater(List<DatabaseHelper.DayWater> dayWaterList);
    }

    interface OnGetDistanceDailyListener {
        void onGetDistance(List<DatabaseHelper.DayDistance> dayDistanceList);
    }

    interface OnGetCaloriesBurnedDailyListener {
        void onGetCaloriesBurned(List<DatabaseHelper.DayCalories> dayCaloriesList);
    }

    interface OnGetCaloriesEarnedDailyListener {
        /**
         * The callback is named onGetCalories rather than onGetCaloriesEarned, and the weekly and
         * monthly earned listeners follow the same naming. Implementers must override these exact
         * names.
         */
        void onGetCalories(List<DatabaseHelper.DayCalories> dayCaloriesList);
    }

    interface OnGetStepsWeeklyListener {
        void onGetSteps(List<DatabaseHelper.WeekStep> weekStepList);
    }

    interface OnGetSleepWeeklyListener {
        void onGetSleep(List<DatabaseHelper.WeekSleep> weekSleepList);
    }

    interface OnGetWaterWeeklyListener {
        void onGetWater(List<DatabaseHelper.WeekWater> weekWaterList);
    }

    interface OnGetDistanceWeeklyListener {
        void onGetDistance(List<DatabaseHelper.WeekDistance> weekDistanceList);
    }

    interface OnGetCaloriesBurnedWeeklyListener {
        void onGetCaloriesBurned(List<DatabaseHelper.WeekCalories> weekCaloriesList);
    }

    interface OnGetCaloriesEarnedWeeklyListener {
        /**
         * Weekly burned and earned results share the WeekCalories element type, just as the daily
         * forms share DayCalories.
         */
        void onGetCalories(List<DatabaseHelper.WeekCalories> weekCaloriesList);
    }

    interface OnGetStepsMonthlyListener {
        void onGetSteps(List<DatabaseHelper.MonthStep> monthStepList);
    }

    interface OnGetSleepMonthlyListener {
        void onGetSleep(List<DatabaseHelper.MonthSleep> monthSleepList);
    }

    interface OnGetWaterMonthlyListener {
        void onGetWater(List<DatabaseHelper.MonthWater> monthWaterList);
    }

    interface OnGetDistanceMonthlyListener {
        void onGetDistance(List<DatabaseHelper.MonthDistance> monthDistanceList);
    }

    interface OnGetCaloriesBurnedMonthlyListener {
        void onGetCaloriesBurned(List<DatabaseHelper.MonthCalories> monthCaloriesList);
    }

    interface OnGetCaloriesEarnedMonthlyListener {
        void onGetCalories(List<DatabaseHelper.MonthCalories> monthCaloriesList);
    }

    interface OnGetHeartRateDailyListener {
        /**
         * Receives one list of DayHeartRate records for the whole requested range.
         */
        void onGetHeartRate(List<DatabaseHelper.DayHeartRate> dayHeartRateList);
    }

    interface OnGetWeightDailyListener {
        void onGetWeight(List<DatabaseHelper.DayWeight> dayWeightList);
    }

    interface OnGetWeightWeeklyListener {
        void onGetWeight(List<DatabaseHelper.WeekWeight> weekWeightList);
    }

    interface OnGetWeightMonthlyListener {
        /**
         * Monthly weight arrives as MonthWeight records, matching the MonthStep and MonthSleep
         * pattern used by the other monthly listeners.
         */
        void onGetWeight(List<DatabaseHelper.MonthWeight> monthWeightList);
    }
}
