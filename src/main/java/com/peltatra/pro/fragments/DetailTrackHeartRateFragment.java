/*
 * Shows a heart-rate screen with a current reading from the health service chosen for heart rate,
 * a list of every stored heart-rate record, and a bar chart whose axes are styled here. Setup
 * starts in onViewCreated and runs through attachUI. That method wires the views, builds the list
 * from the database, then resolves the data source key and fetches a reading. onResume reloads the
 * list and fetches again, and the arrow buttons refetch after changing the date label. Each fetch
 * closes the previous IHealthService before asking the activity for a new one, so only the newest
 * service is kept.
 */
package com.peltatra.pro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.DetailActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.HeartRateListAdapter;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.HeartRateDetails;

import java.util.Date;
import java.util.List;

public class DetailTrackHeartRateFragment extends DetailTrackFragment
    implements View.OnClickListener {

    private TextView targetHeartRate, todayHeartRateText;
    ImageView leftButton;
    ImageView rightButton;
    private TextView selectedDate;
    private Button measureHeartRateButton;
    private IHealthService heartRateService = null;
    private TextView chartNotAvailable;
    private BarChart chart;
    private RecyclerView heartRateList;

    private List<HeartRateDetails> heartRateDetailsList;

    /**
     * Names the heart-rate data source: the enabled feed's source, or "watchyourhealth" when no
     * feed is enabled. fetchHeartRate uses it both to obtain the service and to choose chart
     * visibility.
     */
    private String heartRateDataSourceKey;

    private static DetailTrackHeartRateFragment mInstance = null;

    /**
     * Lazily creates one shared instance per process; synchronized so two threads calling at once
     * cannot each create one. Because the instance is static, its fields persist between uses of
     * the screen.
     */
    public static synchronized DetailTrackHeartRateFragment getInstance() {
        if(mInstance == null) {
            mInstance = new DetailTrackHeartRateFragment();
        }
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resets the date to now each time the view is built, before attachUI formats it into
        // selectedDate.
        currentDate = new Date();
        return inflater.inflate(R.layout.fragment_detail_track_heart_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    /**
     * Every lookup goes through getView(), so this must run after the view exists. The list setup
     * and the data fetch come last because they use the views found above.
     */
    private void attachUI() {
        targetHeartRate = (TextView) getView().findViewById(R.id.target_heart_rate);
        todayHeartRateText = (TextView) getView().findViewById(R.id.today_heart_rate);
        leftButton = (ImageView) getView().findViewById(R.id.left_button);
        rightButton = (ImageView) getView().findViewById(R.id.right_button);
        measureHeartRateButton = (Button) getView().findViewById(R.id.measure_heart_rate);
        heartRateList = (RecyclerView) getView().findViewById(R.id.heart_rate_list);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        measureHeartRateButton.setOnClickListener(this);
        selectedDate = (TextView) getView().findViewById(R.id.selected_date);
        selectedDate.setOnClickListener(this);
        chartNotAvailable = (TextView) getView().findViewById(R.id.chart_not_available);
        chart = (BarChart) getView().findViewById(R.id.chart);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(true);
        // Anchors the left axis at zero so bar heights are measured from a zero baseline.
        chart.getAxisLeft().setAxisMinimum(0);
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);

        setupHeartRateList();
        setUIFields();
    }

    /**
     * Loads every stored heart-rate record and binds that list to the RecyclerView;
     * updateHeartRateList later refills this same instance in place.
     */
    private void setupHeartRateList() {
        heartRateDetailsList = ApplicationEx.getInstance().getDatabaseHelper().getAllHeartRate();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(heartRateList.getContext(),
                DividerItemDecoration.VERTICAL);
        heartRateList.setLayoutManager(new LinearLayoutManager(getContext()));
        heartRateList.addItemDecoration(dividerItemDecoration);
        heartRateListAdapter = new HeartRateListAdapter(getContext(), heartRateDetailsList);
        heartRateList.setAdapter(heartRateListAdapter);
    }

    HeartRateListAdapter heartRateListAdapter;

    private void setUIFields() {
        selectedDate.setText(getFormattedDate(currentDate));
        registerForData();
    }

    private void registerForData() {
        DataFeed heartRateFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("heartRate");
        // Falls back to "watchyourhealth" and switches only if the database reports an enabled
        // heart-rate feed.
        heartRateDataSourceKey = "watchyourhealth";
        if(heartRateFeed != null) {
            heartRateDataSourceKey = heartRateFeed.getDataSource();
        }
        fetchHeartRate();
    }

    private void fetchHeartRate() {
        // Closes the service from the previous fetch before replacing it, since resume and both
        // arrows each call this method again.
        if(heartRateService != null) {
            heartRateService.close();
        }
        heartRateService = ((CommonActivity) getActivity()).getHealthService(heartRateDataSourceKey, DetailActivity.class);
        // Only "fitbit" hides the chart and shows the not-available notice. The default branch
        // hides the notice but leaves the chart's visibility as it was.
        switch (heartRateDataSourceKey) {
            case "fitbit":
                chart.setVisibility(View.GONE);
                chartNotAvailable.setVisibility(View.VISIBLE);
                break;
            default:
                chartNotAvailable.setVisibility(View.GONE);
                break;
        }

        ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
        // Unlike the sleep and step requests, this one carries no date, so the reading asked for
        // does not depend on currentDate.
        heartRateService.getHeartRate(new IHealthService.OnGetHeartRateListener() {
            @Override
            public void onGetHeartRate(double heartRate) {
                // Truncates toward zero before display, so 72.9 is shown as "72".
                updateHeartRate(String.valueOf(new Double(heartRate).intValue()));
                ((CommonActivity) getActivity()).hideProgressDialog();
            }
        });
    }


    private void updateHeartRate(String heartRate) {
        todayHeartRateText.setText("" + heartRate);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first display right after attachUI has already
        // fetched once, so the list and reading reflect the current database.
        updateHeartRateList();
        fetchHeartRate();
        super.onResume();
    }

    private void updateHeartRateList() {
        // Clears and refills the list the adapter was built with, then notifies it.
        // heartRateDetailsList must already be set, which onViewCreated ensures before the first
        // onResume.
        heartRateDetailsList.clear();
        heartRateDetailsList.addAll(ApplicationEx.getInstance().getDatabaseHelper().getAllHeartRate());
        heartRateListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                // The label takes the base class's previous-date text, then a new reading is
                // requested.
                selectedDate.setText(getPreviousDate());
                fetchHeartRate();
                break;
            case R.id.right_button:
                selectedDate.setText(getNextDate());
                fetchHeartRate();
                break;
            // Hands off to the activity's camera-permission request; no measurement is started in
            // this fragment itself.
            case R.id.measure_heart_rate:
                ((CommonActivity) getActivity()).callCameraPermission();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
