/*
 * Shows daily water intake, counted in glasses, as a bar chart for a week or a month, with target,
 * average, minimum and maximum figures. attachUI binds the widgets, styles the chart and calls
 * setUIFields, which selects the weekly range and lets registerForData choose a source key from
 * the enabled water feed. fetchWater swaps in a health service for that key and requests water
 * between the inherited fromDate and toDate. Its callback hands the list to updateWeekChart or
 * updateMonthChart, which draw one bar per day and fill in the figures. Frequency changes, arrow
 * taps and onFragmentChanged each lead to a new fetch.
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

public class DetailTrendWaterFragment extends DetailTrendFragment implements View.OnClickListener{
    private TextView tvTarget;
    private TextView tvMinimum, tvMaximum, tvAverage;

    private TextView selectedDate;

    private LinearLayout chartPanel;
    private BarChart chart;
    private TextView chartNotAvailable;

    ImageView leftButton, rightButton;

    /**
     * Source key set in registerForData, either the enabled water feed's data source or the
     * default "watchyourhealth"; fetchWater passes it to getHealthService.
     */
    private String waterDataSourceKey;
    /**
     * Service for the current key; fetchWater closes the previous one before replacing it.
     */
    private IHealthService waterService = null;

    /**
     * Static holder for the single instance returned by getInstance.
     */
    private static DetailTrendWaterFragment mInstance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards; synchronized
     * so concurrent first calls can't create two.
     */
    public static synchronized DetailTrendWaterFragment getInstance(){
        if (null == mInstance){
            mInstance = new DetailTrendWaterFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_detail_trend_water, container, false);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    /**
     * Every lookup needs the inflated view, so this runs from onViewCreated. Its last step,
     * setUIFields, triggers the first fetch once the widgets and chart settings are ready.
     */
    private void attachUI(){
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
                // A checkedId of -1 means the selection was cleared, so there is no checked button
                // to restyle or read.
                if (checkedId != -1) {
                    // remove the background from all RadioButtons
                    for (int i = 0; i < rgFrequency.getChildCount(); i++) {
                        View v = rgFrequency.getChildAt(i);
                        if (v instanceof RadioButton){
                            rgFrequency.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.rect_background_inactive));
                        }
                    }

                    // Set the background of the currently checked radio button
                    ((RadioButton)(getView().findViewById(rgFrequency.getCheckedRadioButtonId()))).setBackground(getResources().getDrawable(R.drawable.rect_background_active));

                    // A tag of "Monthly", in any letter case, picks the monthly range; every other
                    // tag picks weekly. The range setter's returned text goes into the date label.
                    if (((RadioButton)(getView().findViewById(rgFrequency.getCheckedRadioButtonId()))).getTag().toString().equalsIgnoreCase("Monthly")){
                        selectedChartFrequency = ChartFrequency.MONTHLY;
                        selectedDate.setText(setMonthDateRange());
                    }else{
                        selectedChartFrequency = ChartFrequency.WEEKLY;
                        selectedDate.setText(setWeekDateRange());
                    }

                    // Refetches for the chosen frequency with the source key unchanged.
                    fetchWater();
                }
            }
        });

        chartPanel = (LinearLayout) getView().findViewById(R.id.chart_panel);
        chart = (BarChart) getView().findViewById(R.id.chart);

        // disable the user selection
        chart.setTouchEnabled(false);

        // No legend
        chart.getLegend().setEnabled(false);

        // only the left y-axis
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        // no x-axis grid line
        chart.getXAxis().setDrawGridLines(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // The inherited formatter converts each bar's x index into label text.
        chart.getXAxis().setValueFormatter(dateValueFormatter);
        // Seven evenly spaced labels are forced once here for both frequencies. fetchWater doesn't
        // change the count, so a monthly chart also carries seven labels.
        chart.getXAxis().setLabelCount(7, true);

        // no right axis
        chart.getAxisRight().setEnabled(false);

        // only left y-axis
        chart.getAxisLeft().setEnabled(true);
        // Bars rise from zero so daily amounts compare directly.
        chart.getAxisLeft().setAxisMinimum(0);

        // no border
        chart.setDrawBorders(false);

        // no description
        chart.getDescription().setEnabled(false);

        setUIFields();
    }

    /**
     * Each new view starts on the weekly range, whatever frequency was used before.
     */
    private void setUIFields(){
        selectedChartFrequency = ChartFrequency.WEEKLY;
        selectedDate.setText(setWeekDateRange());

        registerForData();
    }

    private void registerForData(){
        // retrieve the feed source
        DatabaseHelper dbHelper = ApplicationEx.getInstance().getDatabaseHelper();
        // Looks up the enabled water feed on every call; without one, the key remains
        // "watchyourhealth".
        DataFeed dataFeed = dbHelper.getEnabledDataFeed("water");
        waterDataSourceKey = "watchyourhealth";
        if (null != dataFeed){
            waterDataSourceKey = dataFeed.getDataSource();
        }

        fetchWater();
    }

    private void fetchWater(){
        // Releases the service from the previous fetch before the activity supplies one for the
        // current key.
        if (null != waterService){
            waterService.close();
        }
        waterService = ((CommonActivity) getActivity()).getHealthService(waterDataSourceKey, DetailActivity.class);

        // The chart panel is shown and the unavailable notice hidden for every source key.
        chartPanel.setVisibility(View.VISIBLE);
        chartNotAvailable.setVisibility(View.GONE);

        // Both cases show the progress dialog and ask for the same inherited range; only the chart
        // builder called back differs. The dialog is hidden inside the callback, after the redraw.
        switch (selectedChartFrequency){
            case WEEKLY:
            {
                ((CommonActivity)getActivity()).showProgressDialog("Please wait...");
                waterService.getWater( fromDate, toDate, new IHealthService.OnGetWaterDailyListener() {
                    @Override
                    public void onGetWater(List<DatabaseHelper.DayWater> weekWaterList) {
                        updateWeekChart(weekWaterList);
                        ((CommonActivity)getActivity()).hideProgressDialog();
                    }
                });
            }
            break;
            case MONTHLY:
            {
                ((CommonActivity)getActivity()).showProgressDialog("Please wait...");
                waterService.getWater(fromDate, toDate, new IHealthService.OnGetWaterDailyListener() {
                    @Override
                    public void onGetWater(List<DatabaseHelper.DayWater> monthWaterList) {
                        updateMonthChart(monthWaterList);
                        ((CommonActivity)getActivity()).hideProgressDialog();
                    }
                });
            }
            break;
            default:
            break;
        }
    }


    /**
     * Collects the glass counts, in list order, for the Calculator helpers.
     */
    private List<Integer> getNumbers(List<DatabaseHelper.DayWater> dayWaterList){
        List<Integer> waters = new ArrayList<>();
        for (DatabaseHelper.DayWater water : dayWaterList){
            waters.add(water.Water);
        }
        return waters;
    }

    private int getMinimumDayWater(List<DatabaseHelper.DayWater> dayWaterList){
        return Calculator.getMinimumInteger(getNumbers(dayWaterList));
    }

    private int getMaximumDayWater(List<DatabaseHelper.DayWater> dayWaterList){
        return Calculator.getMaximumInteger(getNumbers(dayWaterList));
    }

    private int getAverageDayWater(List<DatabaseHelper.DayWater> dayWaterList){
        return Calculator.getAverageInteger(getNumbers(dayWaterList));
    }

    /**
     * Draws seven bars, x 0 to 6, bar i being fromDate plus i days. A day with no entry shows as
     * 0, while the average, minimum and maximum use only the returned entries, so missing days
     * don't count as zero there.
     */
    private void updateWeekChart(List<DatabaseHelper.DayWater> weekWaterList) {
        List<BarEntry> entries = new ArrayList<>();

        for(int i = 0;i < 7;i++) {
            // A new Calendar for each day keeps every offset measured from fromDate rather than
            // from the previous day.
            Calendar cal = Calendar.getInstance();
            cal.setTime(fromDate);
            if (i != 0) {
                cal.add(Calendar.DATE, i);
            }
            Date day = cal.getTime();
            entries.add(new BarEntry(i, getDayWater(day, weekWaterList)));
        }
        BarDataSet dataSet = new BarDataSet(entries, "Weekly Glasses");
        dataSet.setDrawValues(false);
        BarData data = new BarData(dataSet);
        chart.setData(data);
        chart.invalidate();
        // The target is read from the global profile, in glasses, not from the fetched list.
        tvTarget.setText(""+ Globals.profile.getTargetWaterInGlasses());
        tvAverage.setText(""+getAverageDayWater(weekWaterList));
        tvMinimum.setText(""+ getMinimumDayWater(weekWaterList));
        tvMaximum.setText(""+getMaximumDayWater(weekWaterList));
    }

    /**
     * The bar count is toDate's day of month, e.g. a range ending on 31 January gives 31 bars, x 0
     * to 30, each bar being fromDate plus i days.
     */
    private void updateMonthChart(List<DatabaseHelper.DayWater> monthWaterList) {
        List<BarEntry> entries = new ArrayList<>();
        for(int i = 0;i < toDate.getDate();i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(fromDate);
            if (i != 0) {
                cal.add(Calendar.DATE, i);
            }
            Date day = cal.getTime();
            entries.add(new BarEntry(i, getDayWater(day, monthWaterList)));
        }
        BarDataSet dataSet = new BarDataSet(entries, "Monthly Glasses");
        dataSet.setDrawValues(false);
        BarData data = new BarData(dataSet);
        chart.setData(data);
        chart.invalidate();
        tvTarget.setText(""+ Globals.profile.getTargetWaterInGlasses());
        tvAverage.setText(""+getAverageDayWater(monthWaterList));
        tvMinimum.setText(""+ getMinimumDayWater(monthWaterList));
        tvMaximum.setText(""+getMaximumDayWater(monthWaterList));
    }

    /**
     * Returns the glasses of the first entry whose day of month equals the bar's day, or 0 when
     * none matches; month and year are not compared.
     */
    private int getDayWater(Date specifiedDay, List<DatabaseHelper.DayWater> dayWaterList) {
        int water = 0;
        for (DatabaseHelper.DayWater dayWater : dayWaterList) {
            if (dayWater.Date.getDate() == specifiedDay.getDate()){
                water = dayWater.Water;
                break;
            }
        }
        return water;
    }

    /**
     * The arrows move the range through the inherited getPreviousDate and getNextDate, show the
     * returned text, and refetch with the current source and frequency.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_button:
                selectedDate.setText(getPreviousDate());
                fetchWater();
                break;
            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchWater();
                break;
        }
    }

    /**
     * Re-reads the enabled water feed and refetches, so a changed data source is used from this
     * call on.
     */
    @Override
    public void onFragmentChanged() {
        registerForData();
    }
}
