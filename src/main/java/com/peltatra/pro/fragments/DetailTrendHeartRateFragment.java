/*
 * Shows a bar chart of daily heart rate over a week or a month, with average, minimum and maximum
 * values beneath it. After the view is inflated, attachUI binds the widgets and styles the chart,
 * then setUIFields and registerForData pick a data source and trigger the first fetch. Every
 * change of period, arrow tap or fragment change ends in fetchHeartRate. fetchHeartRate swaps in a
 * fresh health service and asks it for the fromDate..toDate range. Its callback rebuilds the chart
 * through updateWeekChart or updateMonthChart and hides the progress dialog.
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
import com.peltatra.pro.DatabaseHelper.DayHeartRate;
import com.peltatra.pro.DetailActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.DataFeed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailTrendHeartRateFragment extends DetailTrendFragment implements View.OnClickListener {
    /**
     * Set by registerForData from the enabled "heartRate" feed, falling back to "watchyourhealth";
     * fetchHeartRate passes it to getHealthService and switches on it.
     */
    private String heartRateDataSourceKey;
    /**
     * Kept between fetches so the previous service can be closed before a new one replaces it.
     */
    private IHealthService heartRateService = null;

    private TextView chartNotAvailable;
    ImageView leftButton, rightButton;
    private TextView selectedDate;
    private TextView tvTarget, tvAverage, tvMinimum, tvMaximum;
    private LinearLayout chartPanel;
    private BarChart barChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_trend_heart_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    /**
     * Backs getInstance; it stays null until the first call.
     */
    private static DetailTrendHeartRateFragment mInstance = null;

    /**
     * Lazily creates a single shared fragment, and synchronized so that concurrent first calls
     * still yield one instance.
     */
    public static synchronized DetailTrendHeartRateFragment getInstance() {
        if (mInstance == null) {
            mInstance = new DetailTrendHeartRateFragment();
        }
        return mInstance;
    }

    /**
     * Must run after onCreateView has returned a view, since every lookup goes through getView();
     * its last step, setUIFields, starts the first data fetch.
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
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // RadioGroup reports -1 when the check is cleared; that case leaves the chart and
                // range as they are.
                if (i != -1) {
                    // Resets every RadioButton child to the inactive background first, so only the
                    // checked one ends up highlighted by the next line.
                    for (int id = 0; id < rgFrequency.getChildCount(); id++) {
                        View v = rgFrequency.getChildAt(id);
                        if (v instanceof RadioButton) {
                            rgFrequency.getChildAt(id).setBackground(getResources().getDrawable(R.drawable.rect_background_inactive));
                        }
                    }
                    ((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).setBackground(getResources().getDrawable(R.drawable.rect_background_active));

                    // The button's tag decides the period: "Monthly" in any letter case selects
                    // MONTHLY, and any other tag falls back to WEEKLY. Each branch also resets the
                    // range text.
                    if (((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getTag().toString().equalsIgnoreCase("Monthly")) {
                        selectedChartFrequency = ChartFrequency.MONTHLY;
                        selectedDate.setText(setMonthDateRange());
                    } else {
                        selectedChartFrequency = ChartFrequency.WEEKLY;
                        selectedDate.setText(setWeekDateRange());
                    }

                    // Refetches because the period, and so the requested date range, has just
                    // changed.
                    fetchHeartRate();
                }
            }
        });

        chartPanel = (LinearLayout) getView().findViewById(R.id.chart_panel);
        barChart = (BarChart) getView().findViewById(R.id.barchart);
        // Touch, legend, borders, description and the right axis are all switched off. The left
        // axis starts at 0 so that days with no reading show as empty bars rather than being cut
        // off.
        barChart.setTouchEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setValueFormatter(dateValueFormatter);
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(true);
        barChart.getAxisLeft().setAxisMinimum(0f);
        barChart.setDrawBorders(false);
        barChart.getDescription().setEnabled(false);

        setUIFields();
    }

    private void setUIFields() {
        // Each new view starts on the weekly period, whatever was selected before.
        selectedChartFrequency = ChartFrequency.WEEKLY;
        selectedDate.setText(setWeekDateRange());

        registerForData();
    }

    private void registerForData() {
        // A null feed means no heart-rate source is enabled, and the default key from the next
        // line is kept.
        DataFeed heartRateFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("heartRate");
        heartRateDataSourceKey = "watchyourhealth";
        if (heartRateFeed != null) {
            heartRateDataSourceKey = heartRateFeed.getDataSource();
        }

        fetchHeartRate();
    }

    private void fetchHeartRate() {
        // Closes the old service before replacing it, so repeated fetches do not leave earlier
        // services open.
        if (heartRateService != null)
            heartRateService.close();
        heartRateService = ((CommonActivity) getActivity()).getHealthService(heartRateDataSourceKey, DetailActivity.class);

        // "fitbit" and every other key take the same branch: the chart panel is shown and the
        // unavailable notice hidden.
        switch (heartRateDataSourceKey) {
            case "fitbit":
            default:
                chartPanel.setVisibility(View.VISIBLE);
                chartNotAvailable.setVisibility(View.GONE);
                break;
        }

        switch (selectedChartFrequency) {
            case WEEKLY:
                // Forces exactly seven evenly spaced x labels, including for the monthly bars.
                barChart.getXAxis().setLabelCount(7, true);
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                // The progress dialog is shown before this asynchronous request and hidden only in
                // its callback, after the chart has been rebuilt.
                heartRateService.getHeartRate(fromDate, toDate, new IHealthService.OnGetHeartRateDailyListener() {
                    @Override
                    public void onGetHeartRate(List<DayHeartRate> dayHeartRate) {
                        updateWeekChart(dayHeartRate);
                        ((CommonActivity) getActivity()).hideProgressDialog();
                    }
                });
                break;
            case MONTHLY:
                barChart.getXAxis().setLabelCount(7, true);
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                heartRateService.getHeartRate(fromDate, toDate, new IHealthService.OnGetHeartRateDailyListener() {
                    @Override
                    public void onGetHeartRate(List<DayHeartRate> dayHeartRate) {
                        updateMonthChart(dayHeartRate);
                        ((CommonActivity) getActivity()).hideProgressDialog();
                    }
                });
                break;
        }
    }

    /**
     * Builds seven bars, one per day starting at fromDate. For example, with fromDate on the 3rd,
     * bar 0 is the 3rd and bar 6 is the 9th; each value comes from getDayHeartRate, or 0 if there
     * is no entry.
     */
    private void updateWeekChart(List<DayHeartRate> dayHeartRate) {
        List<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);
            entries.add(new BarEntry(i, getDayHeartRate(calendar.getTime(), dayHeartRate)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Weekly HeartRate");
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        barChart.setData(barData);
        barChart.invalidate(); // refresh

        // The statistics are computed over the returned list, not over the bars, so days without
        // an entry are not counted as zeros.
        tvAverage.setText("" + getAverageDayHeartRate(dayHeartRate));
        tvMinimum.setText("" + getMinimumDayHeartRate(dayHeartRate));
        tvMaximum.setText("" + getMaximumDayHeartRate(dayHeartRate));
    }

    /**
     * Extracts the heartRate of each entry in list order, which feeds the Calculator helpers
     * below.
     */
    private List<Integer> getNumbers(List<DayHeartRate> dayHeartRateList) {
        List<Integer> numbers = new ArrayList<>();
        for (DayHeartRate dayHeartRate : dayHeartRateList) {
            numbers.add(dayHeartRate.heartRate);
        }

        return numbers;
    }

    private int getMinimumDayHeartRate(List<DayHeartRate> dayHeartRate) {
        return Calculator.getMinimumInteger(getNumbers(dayHeartRate));
    }

    private int getMaximumDayHeartRate(List<DayHeartRate> dayHeartRate) {
        return Calculator.getMaximumInteger(getNumbers(dayHeartRate));
    }

    private int getAverageDayHeartRate(List<DayHeartRate> dayHeartRate) {
        return Calculator.getAverageInteger(getNumbers(dayHeartRate));
    }

    /**
     * Builds one bar per day from fromDate; the bar count is toDate's day of month. For example,
     * if toDate falls on the 30th, there are 30 bars indexed 0 to 29.
     */
    private void updateMonthChart(List<DayHeartRate> dayHeartRate) {
        List<BarEntry> entries = new ArrayList<>();
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(toDate);
        int lastDayOfMonth = toCalendar.get(Calendar.DATE);
        for (int i = 0; i < lastDayOfMonth; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);
            entries.add(new BarEntry(i, getDayHeartRate(calendar.getTime(), dayHeartRate)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Monthly HeartRate");
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        barChart.setData(barData);
        barChart.invalidate(); // refresh

        tvAverage.setText("" + getAverageDayHeartRate(dayHeartRate));
        tvMinimum.setText("" + getMinimumDayHeartRate(dayHeartRate));
        tvMaximum.setText("" + getMaximumDayHeartRate(dayHeartRate));
    }

    /**
     * Matches on day of month only (Date.getDate). The first entry whose day number equals the
     * date's day wins, and 0 is returned when none matches.
     */
    private int getDayHeartRate(Date date, List<DayHeartRate> dayHeartRateList) {
        for (DayHeartRate dayHeartRate : dayHeartRateList) {
            if (dayHeartRate.Date.getDate() == date.getDate()) {

                return dayHeartRate.heartRate;
            }
        }

        return 0;
    }

    @Override
    public void onClick(View v) {
        // Each arrow first updates the displayed range through the inherited getPreviousDate or
        // getNextDate, then refetches for the new fromDate..toDate.
        switch (v.getId()) {
            case R.id.left_button:
                selectedDate.setText(getPreviousDate());
                fetchHeartRate();
                break;

            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchHeartRate();
                break;
        }
    }

    @Override
    public void onFragmentChanged() {
        registerForData();
    }
}
