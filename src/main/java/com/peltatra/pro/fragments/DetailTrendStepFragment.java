/*
 * Shows a daily step-count bar chart for a week or a month, with target, average, minimum and
 * maximum figures beside it. On view creation attachUI binds the widgets and styles the chart,
 * then setUIFields picks the weekly range and registerForData looks up the enabled steps feed to
 * choose a data source key. fetchSteps swaps in a health service for that key and requests steps
 * between the inherited fromDate and toDate. Its callback passes the list to updateWeekChart or
 * updateMonthChart, which build one bar per day and fill in the figures. The frequency radio
 * group, the arrow buttons and onFragmentChanged all end in a new fetch.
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

public class DetailTrendStepFragment extends DetailTrendFragment implements View.OnClickListener{
    private TextView tvTarget;
    private TextView tvMinimum, tvMaximum, tvAverage;

    private TextView selectedDate;

    private LinearLayout chartPanel;
    private BarChart barChart;
    private TextView chartNotAvailable;

    ImageView leftButton, rightButton;

    /**
     * Source key set in registerForData, either the enabled feed's data source or the default
     * "watchyourhealth"; fetchSteps switches on it and passes it to getHealthService.
     */
    private String stepsDataSourceKey;
    /**
     * Service obtained for the current key; fetchSteps closes the previous one before replacing
     * it, so only the latest is held here.
     */
    private IHealthService stepsService = null;

    /**
     * Holds the shared instance handed out by getInstance; being static, it outlives any single
     * view of the fragment.
     */
    private static DetailTrendStepFragment mInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * synchronized so two threads racing on the first call can't each create one.
     */
    public static synchronized DetailTrendStepFragment getInstance(){
        if(null ==mInstance){
            mInstance = new DetailTrendStepFragment();
        }
        return mInstance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_detail_trend_step,container,false);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    /**
     * Must run after the view exists, since every lookup goes through getView(). It ends with
     * setUIFields, which starts the first fetch, so all widgets and chart settings are in place
     * before any data arrives.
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
                // A checkedId of -1 means the group was cleared with nothing selected, so there is
                // no button to highlight and no frequency to read.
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

                    // The checked button's tag decides the frequency: "Monthly" in any letter case
                    // selects the monthly range, and any other tag falls back to weekly. The text
                    // returned by the range setter is shown in the date label.
                    if (((RadioButton)(getView().findViewById(rgFrequency.getCheckedRadioButtonId()))).getTag().toString().equalsIgnoreCase("Monthly")){
                        selectedChartFrequency = ChartFrequency.MONTHLY;
                        selectedDate.setText(setMonthDateRange());
                    }else{
                        selectedChartFrequency = ChartFrequency.WEEKLY;
                        selectedDate.setText(setWeekDateRange());
                    }

                    // Refetches for the new frequency; the source key stays as registerForData
                    // last set it.
                    fetchSteps();
                }
            }
        });

        chartPanel = (LinearLayout) getView().findViewById(R.id.chart_panel);
        barChart = (BarChart) getView().findViewById(R.id.barchart);

        // disable the user selection
        barChart.setTouchEnabled(false);

        // No legend
        barChart.getLegend().setEnabled(false);

        // only the left y-axis
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setDrawGridLines(false);
        // no x-axis grid line
        barChart.getXAxis().setDrawGridLines(false);

        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // The inherited formatter turns each bar's x index into the axis label text.
        barChart.getXAxis().setValueFormatter(dateValueFormatter);

        // no right axis
        barChart.getAxisRight().setEnabled(false);

        // only left y-axis
        barChart.getAxisLeft().setEnabled(true);
        // Bars start from zero, so bar heights compare directly across days.
        barChart.getAxisLeft().setAxisMinimum(0);

        // no border
        barChart.setDrawBorders(false);

        // no description
        barChart.getDescription().setEnabled(false);

        setUIFields();
    }

    /**
     * A fresh view always opens on the weekly range, whatever frequency was chosen before.
     */
    private void setUIFields(){
        selectedChartFrequency = ChartFrequency.WEEKLY;
        selectedDate.setText(setWeekDateRange());

        registerForData();
    }

    private void registerForData(){
        // retrieve the feed source
        DatabaseHelper dbHelper = ApplicationEx.getInstance().getDatabaseHelper();
        // The enabled steps feed is read again on each call; when there is no such feed the key
        // stays at "watchyourhealth".
        DataFeed dataFeed = dbHelper.getEnabledDataFeed("steps");
        stepsDataSourceKey = "watchyourhealth";
        if (null != dataFeed){
            stepsDataSourceKey = dataFeed.getDataSource();
        }

        fetchSteps();
    }


    private void fetchSteps(){
        // Closes the service from the previous fetch before asking the activity for a new one for
        // the current key.
        if (null != stepsService){
            stepsService.close();
        }
        stepsService = ((CommonActivity) getActivity()).getHealthService(stepsDataSourceKey, DetailActivity.class);
        // Both branches show the chart panel and hide the unavailable notice, so the chart is
        // shown for every source key.
        switch(stepsDataSourceKey){
            case "fitbit":
                {
                    chartPanel.setVisibility(View.VISIBLE);
                    chartNotAvailable.setVisibility(View.GONE);
                }
                break;
            default:
                chartPanel.setVisibility(View.VISIBLE);
                chartNotAvailable.setVisibility(View.GONE);
        }
        switch (selectedChartFrequency){
            case WEEKLY:
            {
                // Forces exactly seven evenly spaced x-axis labels. The monthly branch uses the
                // same count, so a month of bars carries seven labels, not one per day.
                barChart.getXAxis().setLabelCount(7,true);
                ((CommonActivity)getActivity()).showProgressDialog("Please wait...");
                // Both frequencies request the same inherited date range; only the callback
                // differs. The progress dialog shown just before is hidden inside the callback,
                // after the chart has been redrawn.
                stepsService.getSteps( fromDate, toDate, new IHealthService.OnGetStepsDailyListener() {
                    @Override
                    public void onGetSteps(List<DatabaseHelper.DayStep> weekSteps) {
                        updateWeekChart(weekSteps);
                        ((CommonActivity)getActivity()).hideProgressDialog();
                    }
                });
            }
                break;
            case MONTHLY:
            {
                barChart.getXAxis().setLabelCount(7,true);
                ((CommonActivity)getActivity()).showProgressDialog("Please wait...");
                stepsService.getSteps(fromDate, toDate, new IHealthService.OnGetStepsDailyListener() {
                    @Override
                    public void onGetSteps(List<DatabaseHelper.DayStep> monthSteps) {
                        updateMonthChart(monthSteps);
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
     * Builds seven bars at x 0 to 6, bar i being fromDate plus i days, so a week starting on the
     * 3rd gives bars for the 3rd through the 9th. Days missing from the list get a zero bar. The
     * average, minimum and maximum are taken over the returned list only, so those missing days
     * don't pull the figures down.
     */
    private void updateWeekChart(List<DatabaseHelper.DayStep> daySteps) {
        List<BarEntry> chartEntries = new ArrayList<>();
        for(int i = 0;i < 7;i++) {
            // A fresh Calendar for each day keeps every add relative to fromDate instead of
            // accumulating; for i = 0 the bar is fromDate itself.
            Calendar cal = Calendar.getInstance();
            cal.setTime(fromDate);
            if (i != 0) {
                cal.add(Calendar.DATE, i);
            }
            Date day = cal.getTime();
            chartEntries.add(new BarEntry(i, getDaySteps(day, daySteps)));
        }
        BarDataSet dataSet = new BarDataSet(chartEntries, "Weekly Steps");
        dataSet.setDrawValues(false);
        BarData data = new BarData(dataSet);
        barChart.setData(data);
        barChart.invalidate();
        // The target comes from the global profile, not from the fetched data.
        tvTarget.setText(""+ Globals.profile.getTargetSteps());
        tvAverage.setText(""+getAverageDaySteps(daySteps));
        tvMinimum.setText(""+ getMinimumDaySteps(daySteps));
        tvMaximum.setText(""+getMaximumDaySteps(daySteps));
    }

    /**
     * Extracts the step counts, in list order, for the Calculator helpers.
     */
    private List<Integer> getNumbers(List<DatabaseHelper.DayStep> daySteps){
        List<Integer> steps = new ArrayList<>();
        for (DatabaseHelper.DayStep step : daySteps){
            steps.add(step.Step);
        }
        return steps;
    }

    private int getMinimumDaySteps(List<DatabaseHelper.DayStep> daySteps){
        return Calculator.getMinimumInteger(getNumbers(daySteps));
    }

    private int getMaximumDaySteps(List<DatabaseHelper.DayStep> daySteps){
        return Calculator.getMaximumInteger(getNumbers(daySteps));
    }

    private int getAverageDaySteps(List<DatabaseHelper.DayStep> daySteps){
        return Calculator.getAverageInteger(getNumbers(daySteps));
    }

    /**
     * The bar count is toDate's day of month. A range ending on 30 April gives 30 bars, x 0 to 29,
     * with bar i being fromDate plus i days.
     */
    private void updateMonthChart(List<DatabaseHelper.DayStep> monthSteps){
        List<BarEntry> chartEntries = new ArrayList<> ();
        Calendar cal = Calendar.getInstance();
        cal.setTime(toDate);
        int lastDay = cal.get(Calendar.DAY_OF_MONTH);
        for(int i = 0;i < lastDay;i++) {
            cal = Calendar.getInstance();
            cal.setTime(fromDate);
            if (i !=0){
               cal.add(Calendar.DATE,i);
            }
            Date day = cal.getTime();
            chartEntries.add(new BarEntry(i, getDaySteps(day,monthSteps)));
        }
        BarDataSet dataSet = new BarDataSet(chartEntries, "Monthly Steps");
        dataSet.setDrawValues(false);
        BarData data = new BarData(dataSet);
        barChart.setData(data);
        barChart.invalidate();
        tvTarget.setText(""+ Globals.profile.getTargetSteps());
        tvAverage.setText(""+getAverageDaySteps(monthSteps));
        tvMinimum.setText(""+ getMinimumDaySteps(monthSteps));
        tvMaximum.setText(""+getMaximumDaySteps(monthSteps));
    }

    private int getDaySteps(Date specifiedDay, List<DatabaseHelper.DayStep> daySteps) {
        int steps = 0;
        for (DatabaseHelper.DayStep step : daySteps) {
            // Matches on day of month alone and takes the first entry whose day equals the bar's
            // day; a date with no matching entry keeps its bar at 0.
            if (step.Date.getDate() == specifiedDay.getDate()){
                steps = step.Step;
                break;
            }
        }
        return steps;
    }

    /**
     * The left and right arrows shift the range with the inherited getPreviousDate and
     * getNextDate, show the returned text, then refetch with the same source and frequency.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_button:
                selectedDate.setText(getPreviousDate());
                fetchSteps();
                break;
            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchSteps();
                break;
        }
    }

    /**
     * Re-reads the feed source and refetches, so a change in the enabled steps feed takes effect
     * on this call.
     */
    @Override
    public void onFragmentChanged(){
        registerForData();
    }
}
