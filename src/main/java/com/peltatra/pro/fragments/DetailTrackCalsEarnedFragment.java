/*
 * Shows calories earned on one selected day, both as a total against the profile target and as an
 * hourly bar chart, with arrow buttons that move the day back and forward. When the view is
 * created, the base class first sets up its data-source panel. Then attachUI styles the chart, and
 * setUIFields shows the target and the date, picks the source from the enabled "nutrition" feed
 * and starts a fetch. Each fetch replaces the health service and makes two requests for
 * currentDate, one for the day's total and one for the hourly values. While the fragment is
 * resumed, an "accelerometer" local broadcast starts a new fetch, but only when the source is
 * "watchyourhealth".
 */
package com.peltatra.pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.DetailActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.DataFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailTrackCalsEarnedFragment extends DetailTrackFragment implements View.OnClickListener{
    private static DetailTrackCalsEarnedFragment mInstance;
    private BarChart chart;
    private TextView selectedDate;

    private TextView targetSleep, todaySleep;
    private TextView chartNotAvailable;
    ImageView leftButton, rightButton;

    /**
     * Key of the source that calories are read from. registerForData sets it, with
     * "watchyourhealth" as the default, and both fetchCalories and the broadcast receiver read it.
     */
    private String caloriesDataSourceKey;
    /**
     * Service for the current source. fetchCalories closes the previous one before it asks for a
     * new one, so this fragment holds at most one open service.
     */
    private IHealthService caloriesService = null;


    /**
     * Creates the fragment on the first call and returns that same instance afterwards. The method
     * is synchronized, so two threads calling it first at the same time still get a single
     * fragment.
     */
    public static synchronized DetailTrackCalsEarnedFragment getInstance(){
        if (mInstance == null){
            mInstance = new DetailTrackCalsEarnedFragment();
        }
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts on today each time the view is rebuilt. The base onViewCreated also resets this
        // to the current moment.
        currentDate = new Date();
        return inflater.inflate(R.layout.fragment_detail_track_cals_earned, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base call must run first so that its panel views are bound and its setData has run
        // before this fragment sets up the chart and fetches.
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void attachUI() {
        targetSleep = (TextView) getView().findViewById(R.id.target_sleep);
        todaySleep = (TextView) getView().findViewById(R.id.today_sleep);
        leftButton= (ImageView) getView().findViewById(R.id.left_button);
        rightButton = (ImageView) getView().findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        selectedDate= (TextView) getView().findViewById(R.id.selected_date);
        selectedDate.setOnClickListener(this);
        chartNotAvailable = (TextView) getView().findViewById(R.id.chart_not_available);
        chart = (BarChart) getView().findViewById(R.id.chart);

        // Hides the legend, the right axis and the grid lines, and puts the hour labels along the
        // bottom. The left axis is pinned at zero, so zero-valued hours sit flat on the baseline.
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(true);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        setUIFields();
    }

    /**
     * Searches the list in order and returns the first entry whose hour matches. An hour that is
     * missing, or an empty list, gives 0, so gaps show as zero-height bars.
     */
    private long getCalories(int hour, List<DatabaseHelper.HourCalorie> caloriesList) {
        for (DatabaseHelper.HourCalorie item : caloriesList) {
            if (item.hour == hour) {
                return item.calories;
            }
        }
        return 0;
    }

    private void setUIFields() {
        // Text shown after today's value; for example, a target of 500 shows "/500 Kcal".
        targetSleep.setText("/" + Globals.profile.getTargetCaloriesEarn() + " Kcal");
        selectedDate.setText(getFormattedDate(currentDate));
        registerForData();
    }

    private void registerForData(){
        // The enabled "nutrition" feed decides the source. When no such feed is enabled, the key
        // stays "watchyourhealth".
        DataFeed sleepFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("nutrition");
        caloriesDataSourceKey = "watchyourhealth";
        if (sleepFeed != null) {
            caloriesDataSourceKey = sleepFeed.getDataSource();
        }
        fetchCalories();
    }

    private void fetchCalories() {
        if (caloriesService != null) {
            caloriesService.close();
        }
        // The host activity must be a CommonActivity, or this cast throws.
        caloriesService = ((CommonActivity) getActivity()).getHealthService(caloriesDataSourceKey, DetailActivity.class);
        // A "fitbit" source hides the chart and shows the not-available message; every other key
        // shows the chart. Both requests below are made in either case.
        switch (caloriesDataSourceKey) {
            case "fitbit":
                chart.setVisibility(View.GONE);
                chartNotAvailable.setVisibility(View.VISIBLE);
                break;
            default:
                chart.setVisibility(View.VISIBLE);
                chartNotAvailable.setVisibility(View.GONE);
                break;
        }
        ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
        caloriesService.getCaloriesEarned(currentDate, new IHealthService.OnGetCaloriesEarnedListener() {
            @Override
            public void onGetCaloriesEarned(long calories) {
                updateCalories(calories);
                ((CommonActivity) getActivity()).hideProgressDialog();
            }
        });
        caloriesService.getCaloriesEarned(currentDate, new IHealthService.OnGetCaloriesEarnedHourlyListener() {
            @Override
            public void onGetCaloriesEarned(List<DatabaseHelper.HourCalorie> caloriesList) {
                updateChart(caloriesList);
                ((CommonActivity) getActivity()).hideProgressDialog();
            }
        });
    }

    private void updateChart(List<DatabaseHelper.HourCalorie> caloriesList) {
        List<BarEntry> entries = new ArrayList<BarEntry>();
        // Builds one bar for each x from 0 to 24 inclusive, which is 25 bars. For example, a list
        // holding only hour 7 with 120 kcal gives a bar of 120 at x=7 and zero everywhere else.
        for (int i = 0; i <= 24; i++) {
            entries.add(new BarEntry(i, getCalories(i, caloriesList)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Hourly Calories");
        barDataSet.setDrawValues(false);
        BarData lineData = new BarData(barDataSet);
        // setData replaces the previous day's bars, and invalidate forces the chart to redraw.
        chart.setData(lineData);
        chart.invalidate();
    }

    private void updateCalories(long todayCaloriesCount) {
        // Shows the plain number with no unit; the unit appears in the target text beside it.
        todaySleep.setText("" + todayCaloriesCount);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so broadcasts stop reaching the fragment while
        // it is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("accelerometer"));
        super.onResume();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "watchyourhealth" source is fetched again on these broadcasts. The key is
            // already set by this point, because onViewCreated runs before onResume.
            if (caloriesDataSourceKey.equals("watchyourhealth")) {
                fetchCalories();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_button:
                // getPreviousDate moves currentDate back one day while it formats the text, so it
                // must run before fetchCalories reads the date.
                selectedDate.setText(getPreviousDate());
                fetchCalories();
                break;
            case R.id.right_button:
                // getNextDate never goes past the current moment, so pressing this arrow on today
                // fetches today again.
                selectedDate.setText(getNextDate());
                fetchCalories();
                break;
        }
    }
}
