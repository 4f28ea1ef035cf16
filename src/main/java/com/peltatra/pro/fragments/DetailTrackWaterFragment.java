/*
 * Shows one day's water intake as a glasses count plus an hourly bar chart, and lets the user step
 * between days and add or remove a glass. Once the view exists, attachUI binds the widgets,
 * configures the chart and calls setUIFields, which calls registerForData to choose a data source
 * and open a health service for it. fetchWater then asks that service for the day total and the
 * hourly list for currentDate. Every handled click ends in fetchWater, so the screen is re-read
 * after each change. getInstance hands out one shared instance.
 */
package com.peltatra.pro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.peltatra.pro.models.Water;

import java.util.ArrayList;
import java.util.List;

public class DetailTrackWaterFragment extends DetailTrackFragment implements View.OnClickListener {

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static DetailTrackWaterFragment mInstance;
    /**
     * Set by registerForData and read by fetchWater's switch, so registerForData must run before
     * fetchWater.
     */
    private String waterDataSourceKey;

    /**
     * Synchronized so two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized DetailTrackWaterFragment getInstance() {
        if (mInstance == null)
            mInstance = new DetailTrackWaterFragment();
        return mInstance;
    }

    ImageView leftButton, rightButton;
    private TextView targetWater, todayWater, selectedDate, chartNotAvailable;
    private BarChart chart;
    ImageView subtractButton, addButton;

    /**
     * Replaced on every registerForData call; the previous service is closed before its
     * replacement is obtained.
     */
    private IHealthService waterService = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_detail_track_water, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 re-runs registerForData, so the enabled feed is read again and a fresh
        // service is opened.
        if (requestCode == 101) {
            registerForData();
        }
    }

    private void attachUI() {
        targetWater = ((TextView) getView().findViewById(R.id.target_water));
        todayWater = ((TextView) getView().findViewById(R.id.today_water));

        leftButton = (ImageView) getView().findViewById(R.id.left_button);
        rightButton = (ImageView) getView().findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        subtractButton = (ImageView) getView().findViewById(R.id.subtract_button);
        addButton = (ImageView) getView().findViewById(R.id.add_button);
        subtractButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        selectedDate = (TextView) getView().findViewById(R.id.selected_date);
        selectedDate.setOnClickListener(this);

        chartNotAvailable = (TextView) getView().findViewById(R.id.chart_not_available);

        chart = (BarChart) getView().findViewById(R.id.chart);
        // Touch is off, so the chart cannot be zoomed or dragged and only displays data.
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(true);
        // A zero floor on the left axis keeps hours with no intake on the baseline.
        chart.getAxisLeft().setAxisMinimum(0);
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);

        setUIFields();
    }

    /**
     * Linear scan that returns the first entry for the hour, or 0 when there is none. For a list
     * holding Hour 9 with Water 2, hour 9 gives 2 and hour 10 gives 0.
     */
    private int getWater(int hour, List<DatabaseHelper.HourWater> hourWaterList) {
        for (DatabaseHelper.HourWater hourWater : hourWaterList) {
            if (hourWater.Hour == hour)
                return hourWater.Water;
        }
        return 0;
    }

    private void setUIFields() {
        // Written after the today count, so a target of 8 glasses shows as "/8".
        targetWater.setText("/" + Globals.profile.getTargetWaterInGlasses());
        selectedDate.setText(getFormattedDate(currentDate));

        registerForData();
    }

    private void registerForData() {
        DataFeed waterFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("water");
        // Default key, used when no water feed is enabled.
        waterDataSourceKey = "watchyourhealth";
        if (waterFeed != null)
            waterDataSourceKey = waterFeed.getDataSource();

        if (waterService != null)
            waterService.close();
        waterService = ((CommonActivity) getActivity()).getHealthService(waterDataSourceKey, DetailActivity.class);
        fetchWater();
    }

    private void fetchWater() {
        // A "fitbit" source hides the chart and shows the not-available text, but the hourly
        // request below is still sent.
        switch (waterDataSourceKey) {
            case "fitbit":
                chart.setVisibility(View.GONE);
                chartNotAvailable.setVisibility(View.VISIBLE);
                break;
            default:
                chart.setVisibility(View.VISIBLE);
                chartNotAvailable.setVisibility(View.GONE);
        }

        ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
        // Two requests go out, and each callback hides the progress dialog, so the dialog closes
        // when the first callback arrives.
        waterService.getWater(currentDate, new IHealthService.OnGetWaterListener() {
            @Override
            public void onGetWater(int todayWater) {
                updateWater(todayWater);
                ((CommonActivity) getActivity()).hideProgressDialog();
            }
        });

        waterService.getWater(currentDate, new IHealthService.OnGetWaterHourlyListener() {
            @Override
            public void onGetWater(List<DatabaseHelper.HourWater> hourWaterList) {
                updateChart(hourWaterList);
                ((CommonActivity) getActivity()).hideProgressDialog();
            }
        });

    }

    private void updateChart(List<DatabaseHelper.HourWater> hourWaterList) {
        List<BarEntry> entries = new ArrayList<>();
        // The loop runs 0 through 24 inclusive, so there are 25 bars. Hours missing from the list
        // plot as 0.
        for (int data = 0; data <= 24; data++) {
            entries.add(new BarEntry(data, getWater(data, hourWaterList)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Hourly Glasses");
        barDataSet.setDrawValues(false);
        BarData barData = new BarData(barDataSet);

        chart.setData(barData);
        chart.invalidate();
    }

    private void updateWater(int water) {
        todayWater.setText("" + water);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each handled branch refetches, so the total and chart reflect the new date or the
        // changed record. Clicks on selected_date match no case and do nothing.
        switch (v.getId()) {
            case R.id.left_button:
                selectedDate.setText(getPreviousDate());
                fetchWater();
                break;
            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchWater();
                break;
            case R.id.subtract_button:
                subtractWater();
                fetchWater();
                break;
            case R.id.add_button:
                addWater();
                fetchWater();
                break;
        }
    }

    /**
     * Writes one unsynced record of quantity 1, stamped with currentDate, to the local database
     * whatever the selected data source is.
     */
    private void addWater() {
        DatabaseHelper dbh = ApplicationEx.getInstance().getDatabaseHelper();
        Water water = new Water();
        water.setCrnId(Globals.profile.getCrnID());
        water.setTimestamp(currentDate);
        water.setSynced(false);
        water.setQuantity(1);
        dbh.upsertWater(water);
    }

    /**
     * Passes currentDate to deleteWater. How many records that removes is up to DatabaseHelper.
     */
    private void subtractWater() {
        DatabaseHelper dbh = ApplicationEx.getInstance().getDatabaseHelper();
        dbh.deleteWater(currentDate);
    }
}
