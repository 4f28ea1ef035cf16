/*
 * Shows the step total and a 25-bar hourly step chart for currentDate, from the health service
 * enabled for steps. Setup goes from attachUI to setUIFields to registerForData. registerForData
 * resolves the source key, closes any old service, obtains a new one and then calls fetchSteps.
 * The service is replaced only there, on view setup or when request code 101 returns. Date arrows
 * and local "step-counter" broadcasts only call fetchSteps, so they reuse the existing service,
 * and registerForData must have run first. The receiver is live only between onResume and onPause,
 * and refetches only for the "watchyourhealth" source.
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
import java.util.List;

public class DetailTrackStepFragment extends DetailTrackFragment 
	implements View.OnClickListener {

	private TextView targetSteps, todaySteps;
	ImageView leftButton;
	ImageView rightButton;
	private TextView selectedDate;
	private IHealthService stepsService = null;
	private TextView chartNotAvailable;
	private BarChart chart;
	
	/**
	 * Names the steps data source, chosen in registerForData and checked by fetchSteps and the
	 * receiver.
	 */
	private String stepsDataSourceKey;

	private static DetailTrackStepFragment mInstance = null;

	/**
	 * Lazily creates one shared, static instance; synchronized so concurrent first calls cannot
	 * create two.
	 */
	public static synchronized DetailTrackStepFragment getInstance() {
		if(mInstance == null) {
			mInstance = new DetailTrackStepFragment();
		}
		return mInstance;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Unlike the sleep and heart-rate screens, this does not reset currentDate, so the date
		// the field already holds is shown.
		return inflater.inflate(R.layout.fragment_detail_track_step, container, false);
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

		switch (requestCode) {
			// Only request code 101 is acted on. It re-reads the enabled feed and replaces the
			// service before refetching.
			case 101:
				registerForData();
				break;
		}
	}

	private void attachUI() {
		targetSteps = (TextView) getView().findViewById(R.id.target_steps);
		todaySteps = (TextView) getView().findViewById(R.id.today_steps);
		leftButton = (ImageView) getView().findViewById(R.id.left_button);
		rightButton = (ImageView) getView().findViewById(R.id.right_button);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		selectedDate = (TextView) getView().findViewById(R.id.selected_date);
		selectedDate.setOnClickListener(this);
		chartNotAvailable = (TextView) getView().findViewById(R.id.chart_not_available);
		chart = (BarChart) getView().findViewById(R.id.chart);
		chart.setTouchEnabled(false);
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
	 * Linear search that returns the Step of the first entry whose Hour matches, or 0 when none
	 * does.
	 */
	private int getSteps(int hour, List<DatabaseHelper.HourStep> hourSteps) {
		for(DatabaseHelper.HourStep hourStep : hourSteps) {
			if(hourStep.Hour == hour) {
				return hourStep.Step;
			}
		}

		return 0;
	}

	private void setUIFields() {
		// A profile target of 10000 is shown as "/10000".
		targetSteps.setText("/" + Globals.profile.getTargetSteps());
		selectedDate.setText(getFormattedDate(currentDate));
		registerForData();
	}
	
	private void registerForData() {
		DataFeed stepsFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("steps");
		stepsDataSourceKey = "watchyourhealth";
		if(stepsFeed != null) {
			stepsDataSourceKey = stepsFeed.getDataSource();
		}

		// Closing before replacing keeps at most one service held by this fragment.
		if(stepsService != null) {
			stepsService.close();
		}
		stepsService = ((CommonActivity) getActivity()).getHealthService(stepsDataSourceKey, DetailActivity.class);

		fetchSteps();
	}

	private void fetchSteps() {
		// Only "fitbit" swaps the chart for the not-available notice; every other source shows the
		// chart.
		switch (stepsDataSourceKey) {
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
		// Both requests depend on stepsService, which registerForData has set, and each callback
		// hides the progress dialog independently.
		stepsService.getSteps(currentDate, new IHealthService.OnGetStepsListener() {
			@Override
			public void onGetSteps(int todaySteps) {
				updateSteps(todaySteps);
				((CommonActivity) getActivity()).hideProgressDialog();
			}
		});
		stepsService.getSteps(currentDate, new IHealthService.OnGetStepsHourlyListener() {
			@Override
			public void onGetSteps(List<DatabaseHelper.HourStep> hourSteps) {
				updateChart(hourSteps);
				((CommonActivity) getActivity()).hideProgressDialog();
			}
		});
	}

	private void updateChart(List<DatabaseHelper.HourStep> hourSteps) {
		List<BarEntry> entries = new ArrayList<>();
		// Fixed x range 0 to 24 inclusive, which gives 25 bars. For example, hourSteps holding
		// only {Hour 9, Step 1200} gives a bar of 1200 at x 9 and zeros elsewhere.
		for(int i = 0; i <= 24; i++) {
			entries.add(new BarEntry(i, getSteps(i, hourSteps)));
		}
		BarDataSet dataSet = new BarDataSet(entries, "Hourly Steps");
		dataSet.setDrawValues(false);
		BarData barData = new BarData(dataSet);
		chart.setData(barData);
		chart.invalidate();
	}

	private void updateSteps(int todaySteps) {
		// Concatenating with "" turns the int into text; setText(int) would instead look it up as
		// a string resource id.
		this.todaySteps.setText("" + todaySteps);
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so broadcasts are handled only while the
		// fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		  LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("step-counter"));
		super.onResume();
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "watchyourhealth" source refetches; the key is always set by
			// registerForData before onResume registers this receiver.
			if(stepsDataSourceKey.equals("watchyourhealth")) {
				fetchSteps();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				// The label takes the base class's previous-date text, then fetchSteps queries the
				// same service for currentDate.
				selectedDate.setText(getPreviousDate());
				fetchSteps();
				break;
			case R.id.right_button:
				selectedDate.setText(getNextDate());
				fetchSteps();
				break;
		}
	}
}
