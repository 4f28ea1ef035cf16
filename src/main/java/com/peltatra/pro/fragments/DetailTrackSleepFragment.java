/*
 * Shows the sleep total and an hourly sleep bar chart for currentDate, read from whichever health
 * service is enabled for sleep. attachUI wires the views and chart, then setUIFields shows the
 * target and date, and registerForData resolves the source key and calls fetchSleep. fetchSleep
 * replaces the service and makes two requests for the same date: one for the daily total, and one
 * for hourly minutes that updateChart turns into 25 bars. Fetches are also triggered by the date
 * arrows, by request code 101, and by local "accelerometer" broadcasts. The broadcasts count only
 * for the "watchyourhealth" source and only between onResume and onPause.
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
import com.peltatra.pro.models.Sleep;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailTrackSleepFragment extends DetailTrackFragment
		implements View.OnClickListener {

	private TextView targetSleep, todaySleep;
	ImageView leftButton;
	ImageView rightButton;
	private TextView selectedDate;
	private IHealthService sleepService = null;
	private TextView chartNotAvailable;
	private BarChart chart;
	
	/**
	 * Names the sleep data source. It is set in registerForData and read by fetchSleep and by the
	 * broadcast receiver.
	 */
	private String sleepDataSourceKey;

	private static DetailTrackSleepFragment mInstance = null;

	/**
	 * Lazily creates one shared, static instance; synchronized so concurrent first calls cannot
	 * create two.
	 */
	public static synchronized DetailTrackSleepFragment getInstance() {
		if(mInstance == null) {
			mInstance = new DetailTrackSleepFragment();
		}
		return mInstance;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Resets the date to now each time the view is built, so the screen opens on today.
		currentDate = new Date();
		return inflater.inflate(R.layout.fragment_detail_track_sleep, container, false);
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
			// Only request code 101 is acted on. It re-reads the enabled sleep feed, so a changed
			// source takes effect, and then refetches.
			case 101:
				registerForData();
				break;
		}
	}

	private void attachUI() {
		targetSleep = (TextView) getView().findViewById(R.id.target_sleep);
		todaySleep = (TextView) getView().findViewById(R.id.today_sleep);
		leftButton = (ImageView) getView().findViewById(R.id.left_button);
		rightButton = (ImageView) getView().findViewById(R.id.right_button);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		selectedDate = (TextView) getView().findViewById(R.id.selected_date);
		selectedDate.setOnClickListener(this);
		chartNotAvailable = (TextView) getView().findViewById(R.id.chart_not_available);
		chart = (BarChart) getView().findViewById(R.id.chart);
		// With touch disabled, the chart cannot be zoomed or dragged.
		chart.setTouchEnabled(false);
		chart.getLegend().setEnabled(false);
		chart.getAxisRight().setDrawLabels(false);
		chart.getAxisRight().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(false);
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// X values are hour indices from updateChart; the base class's timeValueFormatter turns
		// them into axis labels.
		chart.getXAxis().setValueFormatter(timeValueFormatter);
		chart.getAxisRight().setEnabled(false);
		chart.getAxisLeft().setEnabled(true);
		chart.getAxisLeft().setAxisMinimum(0);
		chart.setDrawBorders(false);
		chart.getDescription().setEnabled(false);

		setUIFields();
	}

	/**
	 * Linear search that returns the Minutes of the first entry whose Hour matches, or 0 if none
	 * does. For example, with only {Hour 23, Minutes 45}, hour 23 gives 45 and hour 2 gives 0.
	 */
	private int getSleep(int hour, List<DatabaseHelper.HourSleep> hourSleepList) {
		for(DatabaseHelper.HourSleep hourSleep : hourSleepList) {
			if(hourSleep.Hour == hour) {
				return hourSleep.Minutes;
			}
		}

		return 0;
	}

	private void setUIFields() {
		// The target comes from the global profile and is shown as a suffix; a target of 8 reads
		// "/8 hr".
		targetSleep.setText("/" + Globals.profile.getTargetSleep() + " hr");
		selectedDate.setText(getFormattedDate(currentDate));
		registerForData();
	}
	
	private void registerForData() {
		DataFeed sleepFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("sleep");
				sleepDataSourceKey = "watchyourhealth";
		if(sleepFeed != null) {
			sleepDataSourceKey = sleepFeed.getDataSource();
		}
		fetchSleep();
	}

	private void fetchSleep() {
		// Closes the previous service before obtaining a new one, since arrows, broadcasts and
		// request 101 all call this method again.
		if(sleepService != null) {
			sleepService.close();
		}
		sleepService = ((CommonActivity) getActivity()).getHealthService(sleepDataSourceKey, DetailActivity.class);
		switch (sleepDataSourceKey) {
			case "fitbit":
				chart.setVisibility(View.GONE);
				chartNotAvailable.setVisibility(View.VISIBLE);
				break;
			default:
				// The default branch also makes the chart visible again, undoing an earlier
				// "fitbit" hide.
				chart.setVisibility(View.VISIBLE);
				chartNotAvailable.setVisibility(View.GONE);
				break;
		}

		((CommonActivity) getActivity()).showProgressDialog("Please wait...");
		// Both requests use the same date, and each callback calls hideProgressDialog on its own,
		// with no check that the other has answered.
		sleepService.getSleep(currentDate, new IHealthService.OnGetSleepListener() {
			@Override
			public void onGetSleep(long todaySleep) {
				updateSleep(todaySleep);
				((CommonActivity) getActivity()).hideProgressDialog();
			}
		});
		sleepService.getSleep(currentDate, new IHealthService.OnGetSleepHourlyListener() {
			@Override
			public void onGetSleep(List<DatabaseHelper.HourSleep> hourSleepList) {
				updateChart(hourSleepList);
				((CommonActivity) getActivity()).hideProgressDialog();
			}
		});
	}

	/**
	 * Lowest hour found by the last updateChart call; it becomes the chart's first x value.
	 */
	int startIndex = 0;
	/**
	 * Returns the smallest Hour in the list, so hours [23, 1, 5] give 1. An empty list leaves the
	 * MAX_VALUE sentinel untouched, so the result becomes 0.
	 */
	private int getMinimum(List<DatabaseHelper.HourSleep> hourSleeps) {
		int result = Integer.MAX_VALUE;
		for(int i = 0; i < hourSleeps.size(); i++) {
			if(hourSleeps.get(i).Hour < result) {
				result = hourSleeps.get(i).Hour;
			}
		}
		if (result == Integer.MAX_VALUE)
			result = 0;
		return result;
	}

	private void updateChart(List<DatabaseHelper.HourSleep> hourSleepList) {
		List<BarEntry> entries = new ArrayList<>();
		startIndex = getMinimum(hourSleepList);
		// Builds 25 bars, from startIndex through startIndex + 24 inclusive. With a minimum hour
		// of 22, the x values run from 22 to 46, and any position with no matching Hour in the
		// list gets 0 minutes.
		for(int i = startIndex; i <= startIndex + 24; i++) {
			entries.add(new BarEntry(i, getSleep(i, hourSleepList)));
		}
		BarDataSet dataSet = new BarDataSet(entries, "Hourly Sleep");
		// Per-bar value labels are turned off; only the bar heights are drawn.
		dataSet.setDrawValues(false);
		BarData barData = new BarData(dataSet);
		chart.setData(barData);
		chart.invalidate();
	}


	private void updateSleep(long todaySleep) {
		this.todaySleep.setText("" + Sleep.getHoursAndMinutes(todaySleep));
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
		  LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("accelerometer"));
		super.onResume();
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// sleepDataSourceKey is set in onViewCreated, before the first onResume registers this
			// receiver, so it is non-null here. Any other source ignores the broadcast.
			if(sleepDataSourceKey.equals("watchyourhealth")) {
				fetchSleep();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				// The label takes the base class's previous-date text, then fetchSleep requests
				// data for currentDate.
				selectedDate.setText(getPreviousDate());
				fetchSleep();
				break;
			case R.id.right_button:
				selectedDate.setText(getNextDate());
				fetchSleep();
				break;
		}
	}
}
