/*
 * Shows a bar chart of daily distance for a week or a calendar month, with target, average,
 * minimum and maximum figures beneath it. After the view is created, attachUI binds the views and
 * configures the chart, then setUIFields picks the weekly range and registerForData chooses a data
 * source. Every later change of frequency, range or source ends in fetchDistance. That method asks
 * a health service for the period held in the inherited fromDate and toDate. Its callback feeds
 * updateWeekChart or updateMonthChart, which map each day in the range to one bar by matching the
 * day of month.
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

/**
 * getInstance hands out one lazily created instance, so every caller shares its range, frequency
 * and service fields.
 */
public class DetailTrendDistanceFragment extends DetailTrendFragment implements View.OnClickListener {

    ImageView leftButton, rightButton;
    private TextView chartNotAvailable, tvTarget, tvAverage, tvMinimum, tvMaximum, selectedDate;
    private LinearLayout chartPanel;
    private BarChart chart;
    /**
     * Source key passed to getHealthService; registerForData sets it from the enabled feed, or to
     * the default key when there is none.
     */
    private String distanceDataSourceKey;

    /**
     * Service from the last fetch, kept so the next fetchDistance can close it before asking the
     * activity for a new one.
     */
    private IHealthService distanceService = null;

    private static DetailTrendDistanceFragment mInstance;

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized DetailTrendDistanceFragment getInstance() {
        if (mInstance == null)
            mInstance = new DetailTrendDistanceFragment();
        return mInstance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_trend_distance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated; the base class's attachUI is private and separate from
        // this one, so both run.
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
                // A checkedId of -1 arrives when the group's selection is cleared; nothing is
                // restyled or refetched then.
                if (checkedId != -1) {
                    // Every RadioButton child is reset to the inactive background, skipping other
                    // child views, before the checked one is marked active.
                    for (int i = 0; i < rgFrequency.getChildCount(); i++) {
                        View v = rgFrequency.getChildAt(i);
                        if (v instanceof RadioButton)
                            ((RadioButton) rgFrequency.getChildAt(i)).setBackground(getResources().getDrawable(R.drawable.rect_background_inactive));
                    }
                    RadioButton checkedRadioButton = (RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId());
                    checkedRadioButton.setBackground(getResources().getDrawable(R.drawable.rect_background_active));

                    // The button's tag, not its id, decides the frequency: a tag equal to Monthly
                    // in any case selects the calendar month, and anything else selects the
                    // current week. The range setter stores fromDate and toDate, which
                    // fetchDistance then reads, so it must run before the fetch.
                    if (((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getTag().toString().equalsIgnoreCase("Monthly")) {
                        selectedChartFrequency = ChartFrequency.MONTHLY;
                        selectedDate.setText(setMonthDateRange());
                    } else {
                        selectedChartFrequency = ChartFrequency.WEEKLY;
                        selectedDate.setText(setWeekDateRange());
                    }
                    fetchDistance();
                }
            }

        });

        chartPanel = (LinearLayout) getView().findViewById(R.id.chart_panel);

        chart = (BarChart) getView().findViewById(R.id.chart);
        // Touch and the legend are off, and only the left axis is drawn, pinned at 0 so every bar
        // rises from the baseline.
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels come from the base class's formatter, which turns each of the 7 forced label
        // positions into a date using fromDate and the current frequency.
        chart.getXAxis().setValueFormatter(dateValueFormatter);
        chart.getXAxis().setLabelCount(7, true);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(true);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);

        setUIFields();
    }

    private void setUIFields() {
        // Weekly is the starting view whatever frequency the base class held; the range must be
        // set here before registerForData triggers the first fetch.
        selectedChartFrequency = ChartFrequency.WEEKLY;
        selectedDate.setText(setWeekDateRange());

        registerForData();
    }

    private void registerForData() {
        // The enabled feed is looked up under the nutrition key; when none is found, the built-in
        // default source key stays in place.
        DataFeed distanceFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("nutrition");

        distanceDataSourceKey = "watchyourhealth";
        if (distanceFeed != null)
            distanceDataSourceKey = distanceFeed.getDataSource();

        fetchDistance();
    }

    private void fetchDistance()
    {
        // Closing the previous service first means each fetch leaves only the newest service held
        // in this field.
        if (distanceService != null)
            distanceService.close();

        distanceService = ((CommonActivity) getActivity()).getHealthService(distanceDataSourceKey, DetailActivity.class);

        // The chart panel is shown and the not-available text hidden on every fetch.
        chartPanel.setVisibility(View.VISIBLE);
        chartNotAvailable.setVisibility(View.GONE);

        // Only WEEKLY and MONTHLY start a request; DAILY reaches default and leaves the chart as
        // it was. The progress dialog shown before each request is hidden in the callback, after
        // the chart has been redrawn.
        switch (selectedChartFrequency) {
            case WEEKLY:
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                distanceService.getDistance(fromDate, toDate, new IHealthService.OnGetDistanceDailyListener() {
                    @Override
                    public void onGetDistance(List<DatabaseHelper.DayDistance> distanceList) {
                        updateWeekChart(distanceList);
                        ((CommonActivity) getActivity()).hideProgressDialog();
                    }
                });
                break;
            case MONTHLY:
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                distanceService.getDistance(fromDate, toDate, new IHealthService.OnGetDistanceDailyListener() {
                    @Override
                    public void onGetDistance(List<DatabaseHelper.DayDistance> distanceList) {
                        updateMonthChart(distanceList);
                        ((CommonActivity) getActivity()).hideProgressDialog();
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Copies the distance of each entry in list order; an empty list gives an empty list.
     */
    private List<Double> getNumbers(List<DatabaseHelper.DayDistance> dayDistances) {
        List<Double> numbers = new ArrayList<>();

        for (DatabaseHelper.DayDistance dayDistance : dayDistances)
            numbers.add(dayDistance.distance);

        return numbers;
    }



    /**
     * The minimum, maximum and average helpers all reduce the list to its distances and leave the
     * arithmetic to Calculator.
     */
    private double getMinimumDayDistance(List<DatabaseHelper.DayDistance> dayDistanceList)
    {
        return Calculator.getMinimumDouble(getNumbers(dayDistanceList));
    }

    private double getMaximumDayDistance(List<DatabaseHelper.DayDistance> dayDistanceList)
    {
        return Calculator.getMaximumDouble(getNumbers(dayDistanceList));
    }

    private double getAverageDayDistance(List<DatabaseHelper.DayDistance> dayDistanceList)
    {
        return Calculator.getAverageDouble(getNumbers(dayDistanceList));
    }

    /**
     * Draws seven bars: bar i stands for fromDate plus i days and shows 0 for a day with no entry.
     * The figures below are computed over every entry in the list, not only the seven matched
     * days, and the target is read from the global profile.
     */
    private void updateWeekChart(List<DatabaseHelper.DayDistance> weekDistanceList)
    {
        List<BarEntry> entries = new ArrayList<>();
        for(int i=0; i<7; i++)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);

            entries.add(new BarEntry(i, (float) getDayDistance(calendar.getTime(), weekDistanceList)));
        }
        BarDataSet barDataSet = new BarDataSet(entries, "Weekly Distance");
        barDataSet.setDrawValues(false);
        BarData barData = new BarData(barDataSet);

        chart.setData(barData);
        chart.invalidate();

        tvTarget.setText("" + Globals.profile.getTargetOutdoorKms());
        tvAverage.setText("" + getAverageDayDistance(weekDistanceList));
        tvMinimum.setText("" + getMinimumDayDistance(weekDistanceList));
        tvMaximum.setText("" + getMaximumDayDistance(weekDistanceList));
    }

    private void updateMonthChart(List<DatabaseHelper.DayDistance> monthDistanceList)
    {

        List<BarEntry> entries = new ArrayList<>();
        // toDate is the month's last day, so its day of month gives the bar count: a 30-day month
        // gives bars 0 to 29, for the 1st to the 30th.
        for(int i=0; i<toDate.getDate(); i++)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);

            entries.add(new BarEntry(i, (float) getDayDistance(calendar.getTime(), monthDistanceList)));
        }
        BarDataSet barDataSet = new BarDataSet(entries, "Monthly Distance");
        barDataSet.setDrawValues(false);
        BarData barData = new BarData(barDataSet);

        chart.setData(barData);
        chart.invalidate();

        tvTarget.setText("" + Globals.profile.getTargetOutdoorKms());
        tvAverage.setText("" + getAverageDayDistance(monthDistanceList));
        tvMinimum.setText("" + getMinimumDayDistance(monthDistanceList));
        tvMaximum.setText("" + getMaximumDayDistance(monthDistanceList));
    }

    /**
     * Matches on day of month only, so an entry dated the 3rd of any month fills the bar for the
     * 3rd. The first match in list order wins, and a day with no entry counts as 0.
     */
    private double getDayDistance(Date date, List<DatabaseHelper.DayDistance> dayDistanceList)
    {
        for(DatabaseHelper.DayDistance dayDistance : dayDistanceList)
        {
            if (dayDistance.Date.getDate() == date.getDate()) {
                double kms = dayDistance.distance;
                return kms;
            }
        }

        return 0;
    }


    @Override
    public void onClick(View v) {

        // Each arrow moves fromDate and toDate one period in the current frequency, shows the new
        // range, then fetches data for it.
        switch (v.getId()){
            case R.id.left_button:
                selectedDate.setText(getPreviousDate());
                fetchDistance();
                break;

            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchDistance();
                break;
        }

    }

    @Override
    public void onFragmentChanged() {
        // Runs registerForData again, so a change in the enabled feed takes effect and the current
        // range is fetched again.
        registerForData();
    }
}
