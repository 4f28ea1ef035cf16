/*
 * Shows calories burned for one date as a total next to the profile's target, plus an hourly bar
 * chart. The data source comes from the enabled "nutrition" feed and defaults to
 * "watchyourhealth". fetchCaloriesBurned opens a health service for that source and issues a total
 * query and an hourly query, each of which hides the progress dialog when it answers. The arrow
 * buttons change the date and refetch, and while the fragment is resumed a local "accelerometer"
 * broadcast refetches when the source is watchyourhealth.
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

public class DetailTrackCalsBurnedFragment extends DetailTrackFragment
		implements View.OnClickListener {
	private static DetailTrackCalsBurnedFragment mInstance;
	private TextView targetSleep;
	private TextView todaySleep;
	private TextView selectedDate;
	private TextView chartNotAvailable;
	ImageView leftButton;
	ImageView rightButton;
	private String caloriesBurnedDataSourceKey;
	private BarChart chart;
	private IHealthService caloriesService = null;

	/**
	 * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized DetailTrackCalsBurnedFragment getInstance() {
		if (mInstance == null) {
			mInstance = new DetailTrackCalsBurnedFragment();
		}
		return mInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// currentDate is reset to today whenever the view is created, so the shown date does not
		// survive view recreation.
		currentDate = new Date();
		View view = inflater.inflate(R.layout.fragment_detail_track_cals_burned, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		attachUI();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void attachUI() {
		targetSleep = (TextView)getView().findViewById(R.id.target_sleep);
		todaySleep = (TextView)getView().findViewById(R.id.today_sleep);

		leftButton = (ImageView)getView().findViewById(R.id.left_button);
		rightButton = (ImageView)getView().findViewById(R.id.right_button);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		selectedDate = (TextView)getView().findViewById(R.id.selected_date);
		selectedDate.setOnClickListener(this);

		chartNotAvailable = (TextView)getView().findViewById(R.id.chart_not_available);
		chart = (BarChart) getView().findViewById(R.id.chart);
		chart.getLegend().setEnabled(false);
		chart.getAxisRight().setDrawLabels(false);
		chart.getAxisRight().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(false);
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		chart.getAxisRight().setEnabled(false);
		chart.getAxisLeft().setEnabled(true);
		chart.getAxisLeft().setAxisMinimum(0f);
		chart.setDrawBorders(false);
		chart.getDescription().setEnabled(false);

		setUIFields();
	}

	/**
	 * Linear search for the given hour; returns 0 when the list has no entry for it.
	 */
	private long getCalories(int hour, List<DatabaseHelper.HourCalorie> caloriesList) {
		for (DatabaseHelper.HourCalorie hourCalorie : caloriesList) {
			if(hourCalorie.hour == hour) {
				return hourCalorie.calories;
			}
		}

		return 0;
	}

	private void setUIFields() {
		// targetSleep holds the calorie target, shown for example as "/2500 Kcal".
		targetSleep.setText("/" + Globals.profile.getTargetCaloriesBurn() + " Kcal");
		selectedDate.setText(getFormattedDate(currentDate));
		registerForData();
	}

	private void registerForData() {
		// The source key comes from whichever feed is enabled under "nutrition"; with none, the
		// default key below stays.
		DataFeed sleepFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("nutrition");
		caloriesBurnedDataSourceKey = "watchyourhealth";

		if(sleepFeed != null) {
			caloriesBurnedDataSourceKey = sleepFeed.getDataSource();
		}

		fetchCaloriesBurned();
	}

	private void fetchCaloriesBurned() {
		// The previous service is closed before a new one replaces it, since every date change and
		// broadcast calls this method again.
		if(caloriesService != null) {
			caloriesService.close();
		}

		caloriesService = ((CommonActivity)getActivity()).getHealthService(caloriesBurnedDataSourceKey,
				DetailActivity.class);

		// For "fitbit" the chart is hidden in favour of a not-available message; the hourly query
		// below still runs.
		switch (caloriesBurnedDataSourceKey) {
			case "fitbit":
				chart.setVisibility(View.GONE);
				chartNotAvailable.setVisibility(View.VISIBLE);
				break;
			default:
				chart.setVisibility(View.VISIBLE);
				chartNotAvailable.setVisibility(View.GONE);
				break;
		}

		((CommonActivity)getActivity()).showProgressDialog("Please wait...");

		// The two queries share one progress dialog, so it is hidden by whichever listener answers
		// first.
		caloriesService.getCaloriesBurned(currentDate, new IHealthService.OnGetCaloriesBurnedListener() {
			@Override
			public void onGetCaloriesBurned(long caloriesBurned) {
				updateCaloriesBurned(caloriesBurned);
				((CommonActivity)getActivity()).hideProgressDialog();
			}
		});

		caloriesService.getCaloriesBurned(currentDate, new IHealthService.OnGetCaloriesBurnedHourlyListener() {
			@Override
			public void onGetCaloriesBurned(List<DatabaseHelper.HourCalorie> caloriesList) {
				updateChart(caloriesList);
				((CommonActivity)getActivity()).hideProgressDialog();
			}
		});
	}

	private void updateChart(List<DatabaseHelper.HourCalorie> caloriesList) {
		List<BarEntry> entries = new ArrayList<>();
		// Builds 25 bars, x = 0 through 24 inclusive. An hour absent from caloriesList plots as 0;
		// for example, a list with only hour 9 gives one nonzero bar.
		for (int i=0; i<=24; i++) {
			entries.add(new BarEntry(i, getCalories(i, caloriesList)));
		}

		BarDataSet barDataSet = new BarDataSet(entries, "Hourly Calories");
		barDataSet.setDrawValues(false);
		BarData barData = new BarData(barDataSet);
		chart.setData(barData);
		// invalidate redraws the chart with the new data.
		chart.invalidate();
	}

	private void updateCaloriesBurned(long caloriesBurned) {
		// todaySleep shows the day's total calories as plain digits.
		todaySleep.setText(caloriesBurned + "");
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so broadcasts only trigger
		// fetches while the fragment is resumed.
		LocalBroadcastManager
				.getInstance(getActivity())
				.unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		LocalBroadcastManager
				.getInstance(getActivity())
				.registerReceiver(mMessageReceiver,
						new IntentFilter("accelerometer"));
		super.onResume();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Accelerometer broadcasts refetch only for the watchyourhealth source; other sources
			// are not refreshed by them.
			if (caloriesBurnedDataSourceKey.equals("watchyourhealth")) {
				fetchCaloriesBurned();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				// Each arrow rewrites the date label, then reloads both queries for currentDate.
				selectedDate.setText(getPreviousDate());
				fetchCaloriesBurned();
				break;
			case R.id.right_button:
				selectedDate.setText(getNextDate());
				fetchCaloriesBurned();
				break;
		}
	}
}
