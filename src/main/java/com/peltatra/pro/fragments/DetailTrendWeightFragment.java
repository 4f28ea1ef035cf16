/*
 * Shows a bar chart of daily weights for a week or a month, along with target, average, minimum
 * and maximum values. The layout is inflated in onCreateView, then attachUI wires the arrow
 * buttons, the frequency radio group and the chart, and starts in weekly mode. registerForData
 * picks the data source key. fetchWeight then asks the host CommonActivity for a health service
 * and requests weights between fromDate and toDate. Its callback rebuilds the chart through
 * updateWeekChart or updateMonthChart, chosen by selectedChartFrequency. Radio changes, arrow
 * clicks and onFragmentChanged all end in fetchWeight.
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
import com.peltatra.pro.DatabaseHelper.DayWeight;
import com.peltatra.pro.DetailActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.DataFeed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener so the arrow buttons and the date label can all use this
 * fragment as their click listener; onClick dispatches on the clicked view's id.
 */
public class DetailTrendWeightFragment extends DetailTrendFragment implements View.OnClickListener {

    /**
     * Shared instance handed out by getInstance; nothing here ever resets it once created.
     */
    private static DetailTrendWeightFragment mInstance;
    private TextView chartNotAvailable;

    ImageView leftButton, rightButton;

    private TextView selectedDate;
    /**
     * Service used for the current read; fetchWeight closes the previous one before asking for a
     * new one, so at most one is held at a time.
     */
    private IHealthService weightService = null;
    private LinearLayout chartPanel;
    private BarChart chart;
    private TextView tvTarget, tvAverage, tvMinimum, tvMaximum;
    /**
     * Source name passed to getHealthService; registerForData takes it from the enabled feed, or
     * keeps a fixed fallback when no feed is enabled.
     */
    private String weightDataSourceKey;


    /**
     * Lazily creates the shared fragment; synchronized so two threads calling it at once cannot
     * each build their own instance.
     */
    public static synchronized DetailTrendWeightFragment getInstance() {
        if (mInstance == null) {
            mInstance = new DetailTrendWeightFragment();
        }
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detail_trend_weight, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only after onCreateView has returned, because every lookup in attachUI goes through
        // getView().
        attachUI();
    }

    /**
     * Binds every view field, installs the listeners and configures the chart once, then hands off
     * to setUIFields, which sets the weekly default and triggers the first fetch.
     */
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
                // -1 is reported when the group's selection is cleared; in that case nothing is
                // restyled or refetched.
                if (checkedId != -1) {
                    // Resets every RadioButton child to the inactive background first, so only the
                    // newly checked button ends up highlighted below; children that are not
                    // RadioButtons are left alone.
                    for (int i = 0; i < rgFrequency.getChildCount(); i++) {
                        View v = rgFrequency.getChildAt(i);
                        if (v instanceof RadioButton) {
                            rgFrequency.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.rect_background_inactive));
                        }
                    }

                    ((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).setBackground(getResources().getDrawable(R.drawable.rect_background_active));

                    // The mode comes from the checked button's tag, compared ignoring case: a tag
                    // of Monthly gives MONTHLY and any other tag gives WEEKLY. The date label is
                    // rewritten for that mode before fetchWeight runs.
                    if (((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getTag().toString().equalsIgnoreCase("Monthly")) {
                        selectedChartFrequency = DetailTrendWeightFragment.ChartFrequency.MONTHLY;
                        selectedDate.setText(setMonthDateRange());
                    } else {
                        selectedChartFrequency = DetailTrendWeightFragment.ChartFrequency.WEEKLY;
                        selectedDate.setText(setWeekDateRange());
                    }
                    fetchWeight();
                }
            }
        });

        chartPanel = (LinearLayout) getView().findViewById(R.id.chart_panel);

        chart = (BarChart) getView().findViewById(R.id.chart);
        // Touch is off and the legend hidden, so the chart is display-only.
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.getAxisRight().setDrawLabels(false);

        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setValueFormatter(dateValueFormatter);
        // Forces exactly seven evenly spaced X labels, matching the seven bars of the weekly view;
        // dateValueFormatter turns each X index into its label.
        chart.getXAxis().setLabelCount(7, true);
        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setEnabled(true);
        // Bars start from zero, so days with no reading, which getDayWeight reports as 0, sit on
        // the baseline.
        chart.getAxisLeft().setAxisMinimum(0);

        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);


        setUIFields();
    }

    private void setUIFields() {


        // Weekly is the starting mode, and it is set before registerForData so the first
        // fetchWeight takes the weekly branch.
        selectedChartFrequency = ChartFrequency.WEEKLY;
        selectedDate.setText(setWeekDateRange());

        registerForData();
    }

    private void registerForData() {
        // Looks up the enabled feed under the nutrition key; when none is enabled, the hard-coded
        // key set just below stays as the data source.
        DataFeed weightFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("nutrition");
        weightDataSourceKey = "watchyourhealth";

        if (weightFeed != null) {
            weightDataSourceKey = weightFeed.getDataSource();
        }

        fetchWeight();
    }

    private void fetchWeight() {
        // Closing the old service before replacing it means each fetch runs on a fresh service and
        // no earlier one is left open.
        if (weightService != null) {
            weightService.close();
        }

        weightService = ((CommonActivity) getActivity()).getHealthService(weightDataSourceKey, DetailActivity.class);

        // The chart panel is shown and the not-available text hidden before every request.
        chartPanel.setVisibility(View.VISIBLE);
        chartNotAvailable.setVisibility(View.GONE);

        switch (selectedChartFrequency) {
            case WEEKLY:



                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");

                // The request is asynchronous: the progress dialog opened just before it closes
                // only in the callback, after the chart is redrawn. Both branches ask for the same
                // fromDate to toDate range and differ only in which update method draws the
                // result.
                weightService.getWeight(fromDate, toDate, new IHealthService.OnGetWeightDailyListener() {
                    @Override
                    public void onGetWeight(List<DayWeight> weightList) {

                        updateWeekChart(weightList);
                        ((CommonActivity) getActivity()).hideProgressDialog();

                    }
                });


                break;

            case MONTHLY:

                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");

                weightService.getWeight(fromDate, toDate, new IHealthService.OnGetWeightDailyListener() {
                    @Override
                    public void onGetWeight(List<DayWeight> weightList) {

                        updateMonthChart(weightList);
                        ((CommonActivity) getActivity()).hideProgressDialog();

                    }
                });

                break;
        }
    }

    /**
     * Extracts only the weight values, in list order, so the Calculator helpers can work on plain
     * numbers.
     */
    private List<Double> getNumbers(List<DayWeight> dayWeightList) {
        List<Double> numbers = new ArrayList<>();

        for (DayWeight dayWeight : dayWeightList) {
            numbers.add(dayWeight.weight);
        }

        return numbers;
    }

    private double getMinimumDayWeight(List<DayWeight> dayWeightList) {
        return Calculator.getMinimumDouble(getNumbers(dayWeightList));
    }

    private double getMaximumDayWeight(List<DayWeight> dayWeightList) {
        return Calculator.getMaximumDouble(getNumbers(dayWeightList));
    }

    private double getAverageDayWeight(List<DayWeight> dayWeightList) {
        return Calculator.getAverageDouble(getNumbers(dayWeightList));
    }

    /**
     * Builds seven bars, index 0 for fromDate through index 6 for six days later, each valued by
     * getDayWeight. A fresh Calendar per day starts at fromDate and adds i days, so month ends
     * roll over: with fromDate on the 29th of a 30-day month, index 2 is the 1st of the next
     * month.
     */
    private void updateWeekChart(List<DayWeight> weekWeightList) {


        List<BarEntry> entries = new ArrayList<BarEntry>();

        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);

            entries.add(new BarEntry(i, (float) getDayWeight(calendar.getTime(), weekWeightList)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Weekly Weight");
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);

        chart.setData(barData);
        chart.invalidate(); // refresh

        // The summary values are computed from the returned list itself, not from the seven bars,
        // so zero-filled days do not pull the average or minimum down; each is shown as plain
        // double text.
        tvTarget.setText("" + Globals.profile.getTargetWeight());
        tvAverage.setText("" + getAverageDayWeight(weekWeightList));
        tvMinimum.setText("" + getMinimumDayWeight(weekWeightList));
        tvMaximum.setText("" + getMaximumDayWeight(weekWeightList));


    }

    private void updateMonthChart(List<DayWeight> monthWeightList) {


        List<BarEntry> entries = new ArrayList<BarEntry>();

        // One bar per day, counted by toDate's day of the month: when toDate falls on the 30th,
        // indexes 0 to 29 cover the 30 days starting at fromDate.
        for (int i = 0; i < toDate.getDate(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);

            entries.add(new BarEntry(i, (float) getDayWeight(calendar.getTime(), monthWeightList)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Monthly Weight");
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);

        chart.setData(barData);
        chart.invalidate(); // refresh

        tvTarget.setText("" + Globals.profile.getTargetWeight());
        tvAverage.setText("" + getAverageDayWeight(monthWeightList));
        tvMinimum.setText("" + getMinimumDayWeight(monthWeightList));
        tvMaximum.setText("" + getMaximumDayWeight(monthWeightList));

    }

    /**
     * Returns the weight of the first entry whose day of the month equals that of date, or 0 when
     * none matches; only the day number is compared.
     */
    private double getDayWeight(Date date, List<DayWeight> dayWeightList) {
        for (DayWeight dayWeight : dayWeightList) {
            if (dayWeight.Date.getDate() == date.getDate()) {
                return dayWeight.weight;
            }
        }

        return 0;
    }


    @Override
    public void onClick(View v) {
        // Each arrow shifts the range back or forward, shows the text returned for the new range,
        // and reloads weights for it.
        switch (v.getId()) {
            case R.id.left_button:
                selectedDate.setText(getPreviousDate());
                fetchWeight();

                break;

            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchWeight();

                break;
        }
    }

    @Override
    public void onFragmentChanged() {
        // Re-reads the enabled feed key and reloads the chart for the current range and mode.
        registerForData();
    }

}
