/*
 * Shows a bar chart of calories earned per day for a weekly or monthly range, along with the
 * target, average, minimum and maximum figures. Once the view exists, attachUI wires up the
 * arrows, the frequency radio group and the chart. setUIFields then starts in weekly mode, and
 * registerForData picks the data source key. Every frequency change, arrow tap or fragment change
 * ends in fetchCaloriesEarned, which replaces the health service and asks it for the days between
 * fromDate and toDate. The callback fills the chart and the four figures, matching each bar's date
 * to list entries by day of month.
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

public class DetailTrendCaloriesEarnedFragment extends DetailTrendFragment implements View.OnClickListener {

    /**
     * Holds the single instance handed out by getInstance; it is created on first request and kept
     * for later calls.
     */
    private static DetailTrendCaloriesEarnedFragment mInstance = null;

    ImageView leftButton = null;
    ImageView rightButton = null;
    private TextView selectedDate = null;

    private TextView tvTarget = null;
    private TextView tvAverage = null;
    private TextView tvMinimum = null;
    private TextView tvMaximum = null;

    private TextView chartNotAvailable = null;
    private LinearLayout chartPanel = null;
    private BarChart chart = null;

    /**
     * Set by registerForData and read by fetchCaloriesEarned each time it builds a new service.
     */
    private String caloriesDataSourceKey;
    /**
     * At most one service is held here; fetchCaloriesEarned closes the old one before asking the
     * activity for a new one.
     */
    private IHealthService caloriesEarnedService = null;

    /**
     * Synchronized so that two threads calling at once cannot both see null and create two
     * instances.
     */
    public static synchronized DetailTrendCaloriesEarnedFragment getInstance() {
        if (mInstance == null) {
            mInstance = new DetailTrendCaloriesEarnedFragment();
        }
        return mInstance;
    }

    public DetailTrendCaloriesEarnedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_trend_calories_earned, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attachUI reads every widget through getView(), so it has to run here, after inflation,
        // and not in onCreateView.
        attachUI();
    }

    private void attachUI() {
        chartNotAvailable = (TextView) this.getView().findViewById(R.id.chart_not_available);

        leftButton = (ImageView) this.getView().findViewById(R.id.left_button);
        rightButton = (ImageView) this.getView().findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        selectedDate = (TextView) this.getView().findViewById(R.id.selected_date);
        selectedDate.setOnClickListener(this);

        tvTarget = (TextView) this.getView().findViewById(R.id.tv_target_value);
        tvAverage = (TextView) this.getView().findViewById(R.id.tv_average_value);
        tvMinimum = (TextView) this.getView().findViewById(R.id.tv_min_value);
        tvMaximum = (TextView) this.getView().findViewById(R.id.tv_max_value);

        final RadioGroup rgFrequency = (RadioGroup)this.getView().findViewById(R.id.radio_group_frequency);
        rgFrequency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                // RadioGroup reports -1 when the check is cleared, so there is no checked button
                // to style or read and nothing is fetched.
                if (id != -1){
                    // Every RadioButton child is reset to the inactive background first, so only
                    // the newly checked one ends up shown as active.
                    for (int i = 0; i < rgFrequency.getChildCount(); i ++){
                        View child = rgFrequency.getChildAt(i);
                        if (child instanceof RadioButton)
                            rgFrequency.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.rect_background_inactive));
                    }
                    ((RadioButton)getView().findViewById(rgFrequency.getCheckedRadioButtonId())).setBackground(getResources().getDrawable(R.drawable.rect_background_active));

                    // The mode comes from the button's tag, not its id or text, so each button
                    // needs a non-null tag. "Weekly" and "Monthly" match in any letter case, and
                    // any other tag selects DAILY.
                    String checked = ((RadioButton)getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getTag().toString();
                    if (checked.equalsIgnoreCase("Weekly")){
                        selectedChartFrequency = ChartFrequency.WEEKLY;
                        selectedDate.setText(setWeekDateRange());
                    }
                    else if (checked.equalsIgnoreCase("Monthly")){
                        selectedChartFrequency = ChartFrequency.MONTHLY;
                        selectedDate.setText(setMonthDateRange());
                    }
                    else {
                        selectedChartFrequency = ChartFrequency.DAILY;
                        selectedDate.setText(setDayDateRange());
                    }

                    // Refetches for the new frequency. For DAILY the switch in fetchCaloriesEarned
                    // reaches its default branch, so no request is made.
                    fetchCaloriesEarned();
                }
            }
        });

        chartPanel = (LinearLayout) this.getView().findViewById(R.id.chart_panel);
        chart = (BarChart) this.getView().findViewById(R.id.chart);
        // Touch is turned off, so the chart only displays data and cannot be zoomed or dragged.
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);



        // The bars are days, so the labels are the shared day labels, seven of them.
        chart.getXAxis().setValueFormatter(dateValueFormatter);
        chart.getXAxis().setLabelCount(7, true);

        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(true);
        // Pins the left axis at zero so that bar heights are measured from zero calories.
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);

        setUIFields();
    }

    private void setUIFields() {
        // The fragment always opens in weekly mode and shows the week's date range before the
        // first fetch.
        selectedChartFrequency = ChartFrequency.WEEKLY;
        selectedDate.setText(setWeekDateRange());

        registerForData();
    }

    private void registerForData(){
        // If there is no enabled "nutrition" feed, the default key set on the next line is kept.
        // Otherwise the feed's data source replaces it.
        DataFeed caloriesEarnedFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("nutrition");
        caloriesDataSourceKey = "watchyourhealth";
        if (caloriesEarnedFeed != null)
            caloriesDataSourceKey = caloriesEarnedFeed.getDataSource();

        fetchCaloriesEarned();
    }

    private void fetchCaloriesEarned(){
        // Closing the previous service first keeps only one service open when fetches follow each
        // other, for example on repeated arrow taps.
        if (caloriesEarnedService != null)
            caloriesEarnedService.close();
        // Assumes the host activity is a CommonActivity; any other host fails at this cast.
        caloriesEarnedService = ((CommonActivity)getActivity()).getHealthService(caloriesDataSourceKey, DetailActivity.class);

        // Resets the panel to visible and hides the not-available text before each fetch.
        chartPanel.setVisibility(View.VISIBLE);
        chartNotAvailable.setVisibility(View.GONE);

        switch (selectedChartFrequency){
            case WEEKLY:
                ((CommonActivity)getActivity()).showProgressDialog("Please wait...");
                // The progress dialog is hidden only inside this callback, after the chart and
                // figures have been updated.
                caloriesEarnedService.getCaloriesEarned(fromDate, toDate, new IHealthService.OnGetCaloriesEarnedDailyListener() {
                    @Override
                    public void onGetCalories(List<DatabaseHelper.DayCalories> caloriesEarnedList) {
                        updateWeekChart(caloriesEarnedList);
                        ((CommonActivity)getActivity()).hideProgressDialog();
                    }
                });
                break;
            case MONTHLY:
                ((CommonActivity)getActivity()).showProgressDialog("Please wait...");
                caloriesEarnedService.getCaloriesEarned(fromDate, toDate, new IHealthService.OnGetCaloriesEarnedDailyListener() {
                    @Override
                    public void onGetCalories(List<DatabaseHelper.DayCalories> caloriesEarnedList) {
                        updateMonthChart(caloriesEarnedList);
                        ((CommonActivity)getActivity()).hideProgressDialog();
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Narrows each day's calories to int, because the Calculator helpers take integer lists. The
     * order of the input list is kept.
     */
    private List<Integer> getNumbers(List<DatabaseHelper.DayCalories> dayCaloriesList) {
        List<Integer> result = new ArrayList<>();
        for (DatabaseHelper.DayCalories daySteps : dayCaloriesList) {
            result.add((int) daySteps.calories);
        }
        return result;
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

    private void updateWeekChart(List<DatabaseHelper.DayCalories> weekCaloriesList){
        List<BarEntry> barEntries = new ArrayList<>();
        // Builds exactly seven bars, one per day starting at fromDate. Bar x is the day offset 0
        // to 6, and a day with no entry in the list gets 0.
        for (int i = 0; i < 7; i++){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            barEntries.add(new BarEntry(i, getDayCaloriesEarned(calendar.getTime(), weekCaloriesList)));
        }

        BarDataSet dataSet = new BarDataSet(barEntries, "Weekly Calories");
        dataSet.setDrawValues(false);

        BarData lineData = new BarData(dataSet);
        chart.setData(lineData);

        chart.invalidate();

        // The target comes from the global profile, while the average, minimum and maximum are
        // computed from the returned list, not from the seven bars.
        tvTarget.setText(Globals.profile.getTargetCaloriesEarn() + "");
        tvAverage.setText(getAverageDayCalories(weekCaloriesList) + "");
        tvMinimum.setText(getMinimumDayCalories(weekCaloriesList) + "");
        tvMaximum.setText(getMaximumDayCalories(weekCaloriesList) + "");
    }

    private void updateMonthChart(List<DatabaseHelper.DayCalories> monthCaloriesList){
        List<BarEntry> barEntries = new ArrayList<>();
        // The bar count is toDate's day of month. For example, if toDate falls on the 30th, there
        // are 30 bars for fromDate plus 0 through 29 days.
        for (int i = 0; i < toDate.getDate(); i++){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            barEntries.add(new BarEntry(i, getDayCaloriesEarned(calendar.getTime(), monthCaloriesList)));
        }

        BarDataSet dataSet = new BarDataSet(barEntries, "Monthly Calories");
        dataSet.setDrawValues(false);

        BarData lineData = new BarData(dataSet);
        chart.setData(lineData);

        chart.invalidate();

        tvTarget.setText(Globals.profile.getTargetCaloriesEarn() + "");
        tvAverage.setText(getAverageDayCalories(monthCaloriesList) + "");
        tvMinimum.setText(getMinimumDayCalories(monthCaloriesList) + "");
        tvMaximum.setText(getMaximumDayCalories(monthCaloriesList) + "");
    }

    /**
     * Compares day of month only, and the first matching entry wins. For example, a bar dated the
     * 3rd takes the first entry whose date is any 3rd, and if none matches the bar gets 0.
     */
    private long getDayCaloriesEarned(Date date, List<DatabaseHelper.DayCalories> dayCaloriesList){
        long result = 0;
        for (DatabaseHelper.DayCalories daySteps : dayCaloriesList){
            if (daySteps.Date.getDate() == date.getDate()){
                result = daySteps.calories;
                break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Each arrow first updates the date label text and then refetches, using whatever
        // frequency is currently selected.
        switch (view.getId()){
            case R.id.left_button:
                selectedDate.setText(getPreviousDate());
                fetchCaloriesEarned();
                break;
            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchCaloriesEarned();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentChanged() {
        // Re-reads the enabled feed, so a changed data source is picked up, and then fetches
        // again.
        registerForData();
    }
}
