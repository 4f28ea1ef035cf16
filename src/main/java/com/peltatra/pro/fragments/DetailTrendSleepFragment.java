/*
 * Shows a bar chart of daily sleep over a week or a month, with target, average, minimum and
 * maximum values beneath it. attachUI binds and styles the views, then setUIFields defaults to
 * weekly and registerForData chooses a data source key. fetchSleep replaces the health service and
 * requests the fromDate..toDate range. Its asynchronous callback fills the chart through
 * updateWeekChart or updateMonthChart and hides the progress dialog. Arrow taps, period changes
 * and onFragmentChanged all lead back to fetchSleep.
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
import com.peltatra.pro.DatabaseHelper.DaySleep;
import com.peltatra.pro.DetailActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.DataFeed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailTrendSleepFragment extends DetailTrendFragment implements View.OnClickListener {
    /**
     * Key of the sleep source: the enabled "sleep" feed's data source, or "watchyourhealth" when
     * no feed is enabled.
     */
    private String sleepDataSourceKey;
    /**
     * Retained so the previous service can be closed before fetchSleep obtains a new one.
     */
    private IHealthService sleepService = null;

    private TextView chartNotAvailable;
    ImageView leftButton, rightButton;
    private TextView selectedDate;
    private TextView tvTarget, tvAverage, tvMinimum, tvMaximum;
    private LinearLayout chartPanel;
    private BarChart chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_trend_sleep, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    private static DetailTrendSleepFragment mInstance = null;

    /**
     * Lazily creates one shared fragment; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized DetailTrendSleepFragment getInstance() {
        if (mInstance == null) {
            mInstance = new DetailTrendSleepFragment();
        }
        return mInstance;
    }

    /**
     * Relies on getView() being non-null, so it runs from onViewCreated; it ends with setUIFields,
     * which triggers the first fetch.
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
                // A value of -1 means the group was cleared, and then nothing is changed or
                // refetched.
                if (i != -1) {
                    // Marks every RadioButton child inactive, then only the checked button is set
                    // active on the next line.
                    for (int id = 0; id < rgFrequency.getChildCount(); id++) {
                        View v = rgFrequency.getChildAt(id);
                        if (v instanceof RadioButton) {
                            rgFrequency.getChildAt(id).setBackground(getResources().getDrawable(R.drawable.rect_background_inactive));
                        }
                    }
                    ((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).setBackground(getResources().getDrawable(R.drawable.rect_background_active));

                    // A tag equal to "Monthly" in any letter case selects MONTHLY, and any other
                    // tag selects WEEKLY; the range text is reset to match before refetching.
                    if (((RadioButton) getView().findViewById(rgFrequency.getCheckedRadioButtonId())).getTag().toString().equalsIgnoreCase("Monthly")) {
                        selectedChartFrequency = ChartFrequency.MONTHLY;
                        selectedDate.setText(setMonthDateRange());
                    } else {
                        selectedChartFrequency = ChartFrequency.WEEKLY;
                        selectedDate.setText(setWeekDateRange());
                    }

                    fetchSleep();
                }
            }
        });

        chartPanel = (LinearLayout) getView().findViewById(R.id.chart_panel);
        chart = (BarChart) getView().findViewById(R.id.chart);
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setValueFormatter(dateValueFormatter);
        // Set once here rather than on every fetch, so both weekly and monthly bars get exactly
        // seven evenly spaced x labels.
        chart.getXAxis().setLabelCount(7, true);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(true);
        // The left axis is anchored at 0, so days with no sleep record show as empty bars.
        chart.getAxisLeft().setAxisMinimum(0f);

        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);

        setUIFields();
    }

    private void setUIFields() {
        // Every newly created view begins on the weekly period.
        selectedChartFrequency = ChartFrequency.WEEKLY;
        selectedDate.setText(setWeekDateRange());

        registerForData();
    }

    private void registerForData() {
        DataFeed sleepFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("sleep");
        sleepDataSourceKey = "watchyourhealth";
        if (sleepFeed != null) {
            sleepDataSourceKey = sleepFeed.getDataSource();
        }

        fetchSleep();
    }

    private void fetchSleep() {
        if (sleepService != null)
            sleepService.close();
        sleepService = ((CommonActivity) getActivity()).getHealthService(sleepDataSourceKey, DetailActivity.class);

        // The panel is shown and the notice hidden unconditionally, whatever the source key.
        chartPanel.setVisibility(View.VISIBLE);
        chartNotAvailable.setVisibility(View.GONE);

        switch (selectedChartFrequency) {
            case WEEKLY:
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                sleepService.getSleep(fromDate, toDate, new IHealthService.OnGetSleepDailyListener() {
                    @Override
                    public void onGetSleep(List<DaySleep> daySleep) {
                        updateWeekChart(daySleep);
                        ((CommonActivity) getActivity()).hideProgressDialog();
                    }
                });
                break;
            case MONTHLY:
                ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
                sleepService.getSleep(fromDate, toDate, new IHealthService.OnGetSleepDailyListener() {
                    @Override
                    public void onGetSleep(List<DaySleep> daySleep) {
                        updateMonthChart(daySleep);
                        ((CommonActivity) getActivity()).hideProgressDialog();
                    }
                });
                break;
        }
    }

    /**
     * Collects each entry's minutes value in list order, for the Calculator helpers.
     */
    private List<Double> getNumbers(List<DaySleep> daySleepList) {
        List<Double> numbers = new ArrayList<>();
        for (DaySleep daySleep : daySleepList) {
            numbers.add(daySleep.minutes);
        }

        return numbers;
    }

    /**
     * Formats to one decimal place using the default locale and appends " hr"; for example, 7.25
     * becomes "7.3 hr".
     */
    private String getMinimumDaySleep(List<DaySleep> daySleepList) {
        return String.format("%.1f", Calculator.getMinimumDouble(getNumbers(daySleepList))) + " hr";
    }

    private String getMaximumDaySleep(List<DaySleep> daySleepList) {
        return String.format("%.1f", Calculator.getMaximumDouble(getNumbers(daySleepList))) + " hr";
    }

    private String getAverageDaySleep(List<DaySleep> daySleepList) {
        return String.format("%.1f", Calculator.getAverageDouble(getNumbers(daySleepList))) + " hr";
    }

    /**
     * Seven bars for fromDate plus 0 to 6 days. For example, with fromDate on the 10th, bar 0 is
     * the 10th and bar 6 is the 16th; a day with no entry gets 0.
     */
    private void updateWeekChart(List<DaySleep> weekSleepList) {
        List<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);
            entries.add(new BarEntry(i, (float) getDaySleep(calendar.getTime(), weekSleepList)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Weekly Sleep");
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        chart.setData(barData);
        chart.invalidate(); // refresh

        // The target comes from the shared profile in Globals and is refreshed on every update.
        // Average, minimum and maximum come from the returned list only, so days without an entry
        // do not pull them toward zero.
        tvTarget.setText(Globals.profile.getTargetSleep() + " hr");
        tvAverage.setText("" + getAverageDaySleep(weekSleepList));
        tvMinimum.setText("" + getMinimumDaySleep(weekSleepList));
        tvMaximum.setText("" + getMaximumDaySleep(weekSleepList));
    }

    /**
     * The bar count equals toDate's day of month; for example, a toDate on the 31st gives 31 bars,
     * each at fromDate plus i days.
     */
    private void updateMonthChart(List<DaySleep> monthSleep) {
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < toDate.getDate(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);
            entries.add(new BarEntry(i, (float) getDaySleep(calendar.getTime(), monthSleep)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Monthly Sleep");
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        chart.setData(barData);
        chart.invalidate(); // refresh

        tvTarget.setText(Globals.profile.getTargetSleep() + " hr");
        tvAverage.setText("" + getAverageDaySleep(monthSleep));
        tvMinimum.setText("" + getMinimumDaySleep(monthSleep));
        tvMaximum.setText("" + getMaximumDaySleep(monthSleep));
    }

    /**
     * Compares only the day of month of the two dates. The first entry with the same day number
     * supplies its minutes, and 0 is returned when there is no match.
     */
    private double getDaySleep(Date date, List<DaySleep> daySleepList) {
        for (DaySleep daySleep : daySleepList) {
            if (daySleep.Date.getDate() == date.getDate()) {

                return daySleep.minutes;
            }
        }

        return 0;
    }

    @Override
    public void onClick(View v) {
        // Each arrow shifts the range through the inherited getPreviousDate or getNextDate, shows
        // the new range, then reloads the data.
        switch (v.getId()) {
            case R.id.left_button:
                selectedDate.setText(getPreviousDate());
                fetchSleep();
                break;

            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchSleep();
                break;
        }
    }

    @Override
    public void onFragmentChanged() {
        registerForData();
    }
}
