/*
 * Shows a bar chart of daily calories burned for a week or a month, with target, average, minimum
 * and maximum figures beneath it. Setup runs from onViewCreated through attachUI and setUIFields
 * to registerForData, which picks a data source key, and then to fetchCaloriesBurned.
 * fetchCaloriesBurned asks the health service for the range held in the inherited fromDate and
 * toDate. Its callback hands the day list to updateWeekChart or updateMonthChart, chosen by
 * selectedChartFrequency. The frequency radio group, the arrow buttons and onFragmentChanged all
 * restart that fetch.
 */
package com.peltatra.pro.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.Calculator;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.DetailActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.DataFeed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailTrendCaloriesBurnedFragment extends DetailTrendFragment implements View.OnClickListener {

    /**
     * Lazily created shared instance, handed out by the synchronized getInstance so concurrent
     * callers get the same object.
     */
    private static DetailTrendCaloriesBurnedFragment mInstance;
    ImageView leftButton;
    ImageView rightButton;
    private TextView selectedDate;

    private TextView tvTarget;
    private TextView tvAverage;
    private TextView tvMinimum;
    private TextView tvMaximum;

    private LinearLayout chartPanel;

    private BarChart chart;
    private TextView chartNotAvailable;
    /**
     * Key passed to getHealthService; set in registerForData before any fetch reads it.
     */
    private String caloriesDataSourceKey;

    public static synchronized DetailTrendCaloriesBurnedFragment getInstance() {
        if (mInstance == null) {
            mInstance = new DetailTrendCaloriesBurnedFragment();
        }
        return mInstance;
    }

    /**
     * Only the most recent service is kept; fetchCaloriesBurned closes the previous one before
     * replacing it.
     */
    private IHealthService caloriesBurnedService = null;

    public DetailTrendCaloriesBurnedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_detail_trend_calories_burned, container, false);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attachUI looks views up through getView(), so it must run here, after onCreateView has
        // returned the inflated layout.
        attachUI();
    }

    private void attachUI() {
        chartNotAvailable = (TextView) getView().findViewById(R.id.chart_not_available);

        leftButton = (ImageView) getView().findViewById(R.id.left_button);
        rightButton = (ImageView) getView().findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        selectedDate = (TextView) getView().findViewById(R.id.selected_date);
        selectedDate.setOnClickListener(this);

        tvTarget = (TextView) getView().findViewById(R.id.tv_target_value);
        tvAverage = (TextView) getView().findViewById(R.id.tv_average_value);
        tvMinimum = (TextView) getView().findViewById(R.id.tv_min_value);
        tvMaximum = (TextView) getView().findViewById(R.id.tv_max_value);

        final RadioGroup rgFrequency = (RadioGroup) getView().findViewById(R.id.radio_group_frequency);
        rgFrequency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // A checkedId of -1 means the selection was cleared, so nothing is restyled or
                // refetched.
                if (checkedId != -1) {
                    // Every RadioButton child is reset to the inactive background first, so only
                    // the newly checked button ends up active.
                    for (int i = 0; i < rgFrequency.getChildCount(); i++) {
                        View v = rgFrequency.getChildAt(i);
                        if (v instanceof RadioButton) {
                            rgFrequency.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.rect_background_inactive));
                        }
                    }
                    ((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).setBackground(getResources().getDrawable(R.drawable.rect_background_active));

                    // The button's tag, compared case-insensitively with "Monthly", picks the
                    // frequency; any other tag falls back to weekly.
                    if (((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getTag().toString().equalsIgnoreCase("Monthly")) {
                        selectedChartFrequency = ChartFrequency.MONTHLY;
                        selectedDate.setText(setMonthDateRange());
                    } else {
                        selectedChartFrequency = ChartFrequency.WEEKLY;
                        selectedDate.setText(setWeekDateRange());
                    }
                    fetchCaloriesBurned();
                }
            }
        });

        chartPanel = (LinearLayout) getView().findViewById(R.id.chart_panel);
        chart = (BarChart) getView().findViewById(R.id.chart);
        // Touch is off, so the chart only displays data; stepping between ranges happens through
        // the arrow buttons.
        chart.setTouchEnabled(false);

        chart.getLegend().setEnabled(false);

        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setValueFormatter(dateValueFormatter);
        // Passing true forces exactly seven x-axis labels, matching the seven bars of the weekly
        // view.
        chart.getXAxis().setLabelCount(7, true);

        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(true);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.setDrawBorders(false);

        chart.getDescription().setEnabled(false);

        setUIFields();
    }

    private void setUIFields() {
        // Weekly is the starting view, matching the first range text written to selectedDate.
        selectedChartFrequency = ChartFrequency.WEEKLY;
        selectedDate.setText(setWeekDateRange());
        registerForData();
    }

    private void registerForData() {
        DataFeed caloriesBurnedFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("nutrition");
        // Used when no enabled feed is found; otherwise the feed's own data source replaces it.
        caloriesDataSourceKey = "watchyourhealth";
        if (caloriesBurnedFeed != null) {
            caloriesDataSourceKey = caloriesBurnedFeed.getDataSource();
        }
        fetchCaloriesBurned();
    }

    private void fetchCaloriesBurned() {
        if (caloriesBurnedService != null) {
            caloriesBurnedService.close();
        }
        // The service is fetched anew on every call, so a data source key changed by
        // registerForData takes effect on the next fetch.
        caloriesBurnedService = ((CommonActivity) getActivity()).getHealthService(caloriesDataSourceKey, DetailActivity.class);
        // The panel is made visible again and the not-available message hidden before each
        // request.
        chartPanel.setVisibility(View.VISIBLE);
        chartNotAvailable.setVisibility(View.GONE);
        switch (selectedChartFrequency) {
            case WEEKLY:
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                caloriesBurnedService.getCaloriesBurned(fromDate, toDate, new IHealthService.OnGetCaloriesBurnedDailyListener() {
                    @Override
                    public void onGetCaloriesBurned(List<DatabaseHelper.DayCalories> caloriesList) {
                            updateWeekChart(caloriesList);
                            ((CommonActivity) getActivity()).hideProgressDialog();
                    }
                });
                break;
            // This branch requests the same fromDate to toDate range as the weekly one; only the
            // chart builder used on the result differs.
            case MONTHLY:
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                caloriesBurnedService.getCaloriesBurned(fromDate, toDate, new IHealthService.OnGetCaloriesBurnedDailyListener() {
                    @Override
                    public void onGetCaloriesBurned(List<DatabaseHelper.DayCalories> caloriesList) {
                            updateMonthChart(caloriesList);
                            ((CommonActivity) getActivity()).hideProgressDialog();
                    }
                });
        }
    }

    private List<Integer> getNumbers(List<DatabaseHelper.DayCalories> dayCalories) {
        List<Integer> numbers = new ArrayList<>();
        for (DatabaseHelper.DayCalories dayCalorie : dayCalories) {
            // The cast to int truncates any fractional calories before min, max and average are
            // computed.
            numbers.add(((int) dayCalorie.calories));
        }
        return numbers;
    }

    private long getMinimumDayCalories(List<DatabaseHelper.DayCalories> dayCaloriesList) {
        return Calculator.getMinimumInteger(getNumbers(dayCaloriesList));
    }

    private long getMaximumDayCalories(List<DatabaseHelper.DayCalories> dayCaloriesList) {
        return Calculator.getMaximumInteger(getNumbers(dayCaloriesList));
    }

    private int getAverageDayCalories(List<DatabaseHelper.DayCalories> dayCaloriesList) {
        return Calculator.getAverageInteger(getNumbers(dayCaloriesList));
    }

    private void updateWeekChart(List<DatabaseHelper.DayCalories> weekCaloriesList) {
        List<BarEntry> entries = new ArrayList<>();
        // There are always seven bars. Bar i is fromDate plus i days, so with fromDate on the
        // 28th, bar 4 is the 2nd of the next month.
        for (int i = 0; i < 7; i++) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(fromDate);
            cl.add(Calendar.DAY_OF_MONTH, i);
            // Days the service did not return get a zero-height bar through getDayCaloriesBurned's
            // default.
            entries.add(new BarEntry(i, getDayCaloriesBurned(cl.getTime(), weekCaloriesList)));
        }
        BarDataSet barDataSet = new BarDataSet(entries, "Weekly Calories");
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        chart.setData(barData);
        chart.invalidate();

        tvTarget.setText("" + Globals.profile.getTargetCaloriesBurn());
        // The statistics come from the returned list, not from the padded bar entries, so missing
        // days do not pull the average or minimum down to zero.
        tvAverage.setText(getAverageDayCalories(weekCaloriesList) + "");
        tvMinimum.setText(getMinimumDayCalories(weekCaloriesList) + "");
        tvMaximum.setText(getMaximumDayCalories(weekCaloriesList) + "");
    }

    private void updateMonthChart(List<DatabaseHelper.DayCalories> monthCaloriesList) {
        List<BarEntry> entries = new ArrayList<>();
        // The bar count is toDate's day of the month, so a range ending on the 30th gives 30 bars
        // counted forward from fromDate.
        for (int i = 0; i < toDate.getDate(); i++) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(fromDate);
            cl.add(Calendar.DAY_OF_MONTH, i);
            entries.add(new BarEntry(i, getDayCaloriesBurned(cl.getTime(), monthCaloriesList)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Monthly Calories");
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        chart.setData(barData);
        chart.invalidate();

        tvTarget.setText("" + Globals.profile.getTargetCaloriesBurn());
        tvAverage.setText("" + getAverageDayCalories(monthCaloriesList));
        tvMinimum.setText("" + getMinimumDayCalories(monthCaloriesList));
        tvMaximum.setText(getMaximumDayCalories(monthCaloriesList) + "");
    }

    /**
     * Returns the calories of the first list entry whose day of the month equals that of date, or
     * 0 when none matches.
     */
    private long getDayCaloriesBurned(Date date, List<DatabaseHelper.DayCalories> dayCaloriesList) {
        long calories = 0;
        for (DatabaseHelper.DayCalories dayCalories : dayCaloriesList) {
            // Only the day-of-month number is compared; month and year are not checked.
            if (dayCalories.Date.getDate() == date.getDate()) {
                calories = dayCalories.calories;
                break;
            }
        }
        return calories;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                // The inherited previous and next helpers return the text for the new range, and
                // the data is then refetched for it.
                selectedDate.setText(getPreviousDate());
                fetchCaloriesBurned();
                break;
            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchCaloriesBurned();
                break;
        }
    }

    @Override
    public void onFragmentChanged() {
        // Re-reads the enabled feed so a data source changed elsewhere is used, then refetches
        // with the current frequency and range.
        registerForData();
    }
}
