/*
 * Records body weight and shows the current weight against the target, together with a list of
 * saved weights. After the view is created, attachUI binds the widgets, fills the list from
 * getAllWeights and calls setUIFields. setUIFields calls registerForData, which reads the enabled
 * "activity" feed to choose a source key; fetchDistance then reopens the health service for that
 * key and requests the weight. While the fragment is resumed, a local "accelerometer" broadcast
 * triggers fetchDistance again. The save menu action reads the entered value and unit, writes a
 * ProfileMedical locally, reloads Globals.profile, refreshes two questionnaire entries in the
 * background and, when online, posts the record through Retrofit.
 */
package com.peltatra.pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.DetailActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.WeightListAdapter;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.ProfileHistory;
import com.peltatra.pro.models.ProfileMedical;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.utils.CommonUtils;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailTrackWeightFragment extends DetailTrackFragment implements View.OnClickListener {

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static DetailTrackWeightFragment mInstance;
    /**
     * Set by registerForData, then read by fetchDistance and the broadcast receiver. The receiver
     * would throw on a null key if a broadcast arrived before this is set.
     */
    private String distanceDataSourceKey;

    public static synchronized DetailTrackWeightFragment getInstance() {
        if (mInstance == null)
            mInstance = new DetailTrackWeightFragment();
        return mInstance;
    }

    ImageView leftButton, rightButton;
    private TextView targetSleep, todaySleep, selectedDate, chartNotAvailable;
    private BarChart chart;
    private RecyclerView weightList;

    private IHealthService distanceService = null;

    private EditText weightEditText;
    private Spinner weightUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, and the save action would not
        // appear.
        setHasOptionsMenu(true);
        // Reset to now each time the view is created, so the screen always opens on today.
        currentDate = new Date();
        return inflater.inflate(R.layout.fragment_detail_track_weight, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_weight_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                saveWeight();
                break;
            default:
        }
        // Returns true for every item, including ones it does not handle, which marks them as
        // consumed.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void attachUI() {
        targetSleep = ((TextView) getView().findViewById(R.id.target_sleep));
        todaySleep = ((TextView) getView().findViewById(R.id.today_sleep));

        leftButton = (ImageView) getView().findViewById(R.id.left_button);
        rightButton = (ImageView) getView().findViewById(R.id.right_button);
        weightList = (RecyclerView) getView().findViewById(R.id.weight_list);
        weightEditText = (EditText) getView().findViewById(R.id.text_input_edittext_weight);
        weightUnit = (Spinner) getView().findViewById(R.id.weight_units);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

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
        chart.getAxisLeft().setAxisMinimum(0);
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);

        setUpWeightList();
        setUIFields();
    }

    /**
     * Builds a new adapter over the rows returned by getAllWeights each time it runs. Saving a
     * weight later does not touch this adapter.
     */
    private void setUpWeightList() {
        List<ProfileHistory> profileMedicals = ApplicationEx.getInstance().getDatabaseHelper().getAllWeights();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(weightList.getContext(),
                DividerItemDecoration.VERTICAL);

        weightList.setLayoutManager(new LinearLayoutManager(getContext()));
        weightList.addItemDecoration(dividerItemDecoration);
        WeightListAdapter adapter = new WeightListAdapter(getContext(), profileMedicals);
        weightList.setAdapter(adapter);
    }

    /**
     * Returns the first matching hour's distance, or 0 when the hour is absent.
     */
    private double getDistance(int hour, List<DatabaseHelper.HourDistance> hourDistanceList) {
        for (DatabaseHelper.HourDistance hourDistance : hourDistanceList) {
            if (hourDistance.hour == hour)
                return hourDistance.distance;
        }
        return 0;
    }

    private void setUIFields() {
        // A target of 70 shows as "/70 Kgs".
        targetSleep.setText("/" + Globals.profile.getTargetWeight() + " Kgs");
        selectedDate.setText(getFormattedDate(currentDate));
        registerForData();
    }

    private void registerForData() {
        DataFeed distanceFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("activity");
        // Default key, used when no activity feed is enabled.
        distanceDataSourceKey = "watchyourhealth";
        if (distanceFeed != null)
            distanceDataSourceKey = distanceFeed.getDataSource();
        fetchDistance();
    }

    private void fetchDistance() {
        // The previous service is closed before a new one is opened, so only one is held at a
        // time.
        if (distanceService != null)
            distanceService.close();
        distanceService = ((CommonActivity) getActivity()).getHealthService(distanceDataSourceKey, DetailActivity.class);

        // For "fitbit" the chart is hidden and the message shown. The default branch only hides
        // the message and leaves the chart's visibility as it was.
        switch (distanceDataSourceKey) {
            case "fitbit":
                chart.setVisibility(View.GONE);
                chartNotAvailable.setVisibility(View.VISIBLE);
                break;
            default:
                chartNotAvailable.setVisibility(View.GONE);
        }

        ((CommonActivity) getActivity()).showProgressDialog("Please wait...");
        // The request takes no date, so stepping days with the arrows asks for the same weight
        // again.
        distanceService.getWeight(new IHealthService.OnGetWeightListener() {
            @Override
            public void onGetWeight(double weight) {
                updateWeight(weight);
                ((CommonActivity) getActivity()).hideProgressDialog();
            }
        });

    }

    /**
     * Builds 25 bars for hours 0 through 24 inclusive, narrowing each distance to float for
     * BarEntry.
     */
    private void updateChart(List<DatabaseHelper.HourDistance> hourDistanceList) {
        List<BarEntry> entries = new ArrayList<>();
        for (int data = 0; data <= 24; data++) {
            entries.add(new BarEntry(data, (float) getDistance(data, hourDistanceList)));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Hourly Distance");
        barDataSet.setDrawValues(false);
        BarData barData = new BarData(barDataSet);

        chart.setData(barData);
        chart.invalidate();
    }

    private void updateWeight(double todayWeight) {
        todaySleep.setText("" + todayWeight);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver only fires
        // while the fragment is resumed.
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
            // Only the "watchyourhealth" source refetches on an accelerometer broadcast. Other
            // sources ignore it.
            if (distanceDataSourceKey.equals("watchyourhealth"))
                fetchDistance();
        }
    };

    @Override
    public void onClick(View v) {
        // Left and right update the date text and refetch. Other ids, including selected_date,
        // match no case.
        switch (v.getId()) {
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
    public void onDetach() {
        super.onDetach();
    }

    void saveWeight() {
        collectValuesAndSubmit();
    }

    void collectValuesAndSubmit() {
        ProfileMedical profileMedical = ((CommonActivity) getActivity()).getProfileMedical(Globals.profile);
        String weight;
        // Blank input becomes "0", which later skips both the save and the upload. Non-numeric
        // text makes Double.valueOf throw NumberFormatException.
        if (weightEditText.getText().toString().trim().length() == 0) {
            weight = "0";
        } else {
            weight = weightEditText.getText().toString().trim();
        }

        // Spinner position 1 stores the value as pounds with unit 1 and zeroes kilograms. Any
        // other position stores kilograms with unit 0 and zeroes pounds. For example, "154" at
        // position 1 gives lbs 154, kgs 0, unit 1.
        if (weightUnit.getSelectedItemPosition() == 1) {
            profileMedical.setWeightInKgs(0);
            profileMedical.setWeightInLbs(Double.valueOf(weight));
            profileMedical.setWeightUnit(1);
        } else {

            profileMedical.setWeightInLbs(0);
            profileMedical.setWeightInKgs(Double.valueOf(weight));
            profileMedical.setWeightUnit(0);
        }
        // Stamped with the current time, not with currentDate.
        profileMedical.setTimestamp(Calendar.getInstance().getTime());
        // A zero weight skips both the local update and the server submit.
        if (Double.parseDouble(weight) != 0) {
            ApplicationEx.getInstance().getDatabaseHelper().updateProfileMedical(profileMedical);
            submitProfileData(profileMedical);
        }
    }

    /**
     * Sets crnID and writes the record again, then reloads Globals.profile from the database so
     * later readers see the new weight. The reload must follow the write.
     */
    void submitProfileData(ProfileMedical profileMedical) {
        profileMedical.setCrnID(Globals.profile.getCrnID());
        ApplicationEx.getInstance().getDatabaseHelper().updateProfileMedical(profileMedical);
        Globals.profile = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();
        updateHealthScoreQuestions();


        // When offline, the local write has already happened. Only a message is shown, and nothing
        // retries the upload here.
        if (InternetUtils.getInstance(getActivity().getApplicationContext()).available()) {
            ((CommonActivity) getActivity()).showProgressDialog();

            // Logs the outgoing record as JSON.
            Log.i("Tag", "Login data " + new Gson().toJson(profileMedical));
            Call<ProfileMedical> profileCall = RetrofitManager.getInstance().getRetrofitInterfaceService().submitProfileMedical(
                    profileMedical
            );
            // enqueue returns at once; the result arrives later in submitProfileCallback.
            profileCall.enqueue(submitProfileCallback);
        } else {
            ((CommonActivity) getActivity()).showMsg("No Internet Connection. Please try later.");
        }
    }

    /**
     * Rebuilds the BMI and activity-level questions and upserts them on an AsyncTask background
     * thread, so the database work stays off the UI thread.
     */
    private void updateHealthScoreQuestions() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<Questionnaire> questionnaireList = new ArrayList<>();
                questionnaireList.add(Questionnaire.getBMIQuestion());
                questionnaireList.add(Questionnaire.getActivityLevelQuestion());
                ApplicationEx.getInstance().getDatabaseHelper().upsertQuestionnaire(questionnaireList);
                return null;
            }
        }.execute();
    }

    /**
     * Both paths hide the progress dialog. Only a 200 response calls allowFinish and shows the
     * success snackbar; any other code shows a generic error, and every transport failure shows
     * the no-internet message.
     */
    private Callback<ProfileMedical> submitProfileCallback = new Callback<ProfileMedical>() {

        @Override
        public void onResponse(Call<ProfileMedical> call, Response<ProfileMedical> response) {
            ((CommonActivity) getActivity()).hideProgressDialog();
            if (response.code() == 200) {
                ((CommonActivity) getActivity()).allowFinish();
                CommonUtils.showMsgSnackbar(getActivity(), "Weight updated successfully");
            } else {
                ((CommonActivity) getActivity()).showMsg("Some error occurred.");
            }
        }

        @Override
        public void onFailure(Call<ProfileMedical> call, Throwable t) {
            ((CommonActivity) getActivity()).hideProgressDialog();
            ((CommonActivity) getActivity()).showMsg("No Internet Connection. Please try later.");
        }
    };
}
