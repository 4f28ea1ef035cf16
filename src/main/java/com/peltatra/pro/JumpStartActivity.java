package com.peltatra.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.models.ActivityDetails;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Model;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.service.CountDownService;

import java.util.Calendar;
import java.util.Date;

/**
 * Runs a timed activity. A new one (ActivityDetails JSON under BUNDLE_KEY) is stored at once as an
 * activity in progress, CountDownService times it, and its diary row is kept under BUNDLE_KEY in
 * the shared preferences while it runs. With IS_EDIT the extra is that diary row (Model JSON): a
 * running activity shows its time again, a finished one its result. Stop saves the minutes and
 * calories and returns RESULT_OK.
 */
public class JumpStartActivity extends CommonActivity {
    public static final String BUNDLE_KEY = "jumpstart_bundle_json_key";

    private Gson gson = new Gson();
    private ActivityDetails details;
    private UserActivity userActivity;
    private boolean stopped, receiverRegistered;

    private TextView textViewTime, textViewCalories;
    private Button buttonStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_start);
        setMaterialDesign();
        setTitleForNavigation("Jump Start");
        setMatBack();

        if (ApplicationEx.getInstance().getDatabaseHelper().isProfilePresent())
            Globals.profile = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();

        textViewTime = (TextView) findViewById(R.id.textview_jumpstart_time);
        textViewCalories = (TextView) findViewById(R.id.textview_jumpstart_calories);
        buttonStop = (Button) findViewById(R.id.button_jumpstart_stop);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopService(new Intent(JumpStartActivity.this, CountDownService.class));
                stopActivity(System.currentTimeMillis());
            }
        });

        Bundle b = getIntent().getExtras();
        String data = b != null ? b.getString(BUNDLE_KEY) : null;
        try {
            if (b != null && b.getBoolean(Constants.IS_EDIT)) {
                Model model = gson.fromJson(data, new TypeToken<Model>() {
                }.getType());
                userActivity = ApplicationEx.getInstance().getDatabaseHelper().getUserActivityById(model.getActivityId());
                details = gson.fromJson(userActivity.getExerciseData(), ActivityDetails.class);
            } else {
                details = gson.fromJson(data, ActivityDetails.class);
                startActivityDetails();
            }
        } catch (RuntimeException e) {
            details = null;
        }
        if (details == null || userActivity == null) {
            Toast.makeText(this, "No jump start found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitleForNavigation(getName());
        ((TextView) findViewById(R.id.textview_jumpstart_name)).setText(details.getActivity());

        if (userActivity.isActivityInProgress()) {
            if (!isMyServiceRunning(CountDownService.class)) {
                startService(new Intent(this, CountDownService.class));
            }
            showProgress(System.currentTimeMillis() - userActivity.getStartTime().getTime());
            registerReceiver(countDownReceiver, new IntentFilter("countDown"));
            receiverRegistered = true;
        } else {
            stopped = true;
            buttonStop.setVisibility(View.GONE);
            showTime(userActivity.getMinutes() * 60);
            textViewCalories.setText(userActivity.getCalories() + " calories");
        }
    }

    private String getName() {
        return details.getExerciseName() != null ? details.getExerciseName() : details.getActivity();
    }

    /**
     * Stores the new activity as in progress and keeps its diary row in the preferences.
     */
    private void startActivityDetails() {
        Date now = Calendar.getInstance().getTime();
        userActivity = new UserActivity();
        long exerciseId;
        try {
            exerciseId = Long.parseLong(details.isCardio() ? details.getEcid() : details.getEstId());
        } catch (NumberFormatException e) {
            exerciseId = details.getId();
        }
        userActivity.setExerciseId(exerciseId);
        userActivity.setExerciseType(details.isCardio() ? Exercise.Cardio.ordinal() : Exercise.Strength.ordinal());
        userActivity.setActivity(details.getActivity());
        userActivity.setExerciseData(gson.toJson(details));
        userActivity.setStartTime(now);
        userActivity.setTimestamp(now);
        userActivity.setActivityInProgress(true);
        userActivity.setSync(false);
        ApplicationEx.getInstance().getDatabaseHelper().upsertActivity(userActivity);

        // The same row the diary builds, so the home and diary screens can reopen this screen.
        Model model = new Model();
        model.setActivityId(userActivity.getId());
        model.setName(getName());
        model.setJumpStart(true);
        model.setActivityInProgress(true);
        model.setExerciseId(userActivity.getExerciseId());
        model.setExerciseType(userActivity.getExerciseType());
        model.setActivity(userActivity.getActivity());
        model.setTag(userActivity.getExerciseData());
        model.setTimestamp(now);
        SharedPreferenceManager.getInstance(this).saveTo(BUNDLE_KEY, gson.toJson(model, new TypeToken<Model>() {
        }.getType()));
    }

    private BroadcastReceiver countDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(CountDownService.IS_STOPPED, false)) {
                stopActivity(intent.getLongExtra(CountDownService.END_TIME, System.currentTimeMillis()));
            } else if (!stopped) {
                long seconds = intent.getLongExtra(CountDownService.HOURS, 0) * 3600
                        + intent.getLongExtra(CountDownService.MINUTES, 0) * 60
                        + intent.getLongExtra(CountDownService.SECONDS, 0);
                showProgress(seconds * 1000);
            }
        }
    };

    private void showProgress(long elapsedMillis) {
        showTime(elapsedMillis / 1000);
        textViewCalories.setText(getCalories(elapsedMillis) + " calories");
    }

    private void showTime(long seconds) {
        textViewTime.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }

    /**
     * The calories of the minutes done, by the exercise model's own rule: cardio's kcal per time;
     * strength's suggested sets and repetitions, spread over their duration in minutes.
     */
    private double getCalories(long elapsedMillis) {
        double minutes = elapsedMillis / 60000.0;
        double weight = Globals.profile != null ? Globals.profile.getWeightInKgs() : 0;
        if (details.isCardio()) {
            Cardio cardio = new Cardio();
            cardio.setKcal(details.getKcal());
            cardio.setTime(details.getTime());
            cardio.setWeight(details.getWeight());
            return cardio.getCalories(minutes, weight);
        }
        Strength strength = new Strength();
        strength.setCalorie(details.getCalorie());
        strength.setWeight(details.getWeight());
        double calories = strength.getCalories((int) Cardio.toDouble(details.getSets()), (int) Cardio.toDouble(details.getRepetitions()), weight);
        double duration = Cardio.toDouble(details.getDuration());
        return duration > 0 ? Math.round(calories * minutes / duration * 10) / 10.0 : calories;
    }

    /**
     * Saves the finished activity once, clears the running jump start and returns RESULT_OK.
     */
    private void stopActivity(long endTime) {
        if (stopped) return;
        stopped = true;
        long elapsed = Math.max(0, endTime - userActivity.getStartTime().getTime());
        userActivity.setEndTime(new Date(endTime));
        // Started minutes count, so a jump start of 61 seconds is 2 minutes.
        userActivity.setMinutes((elapsed + 59999) / 60000);
        userActivity.setCalories(Math.ceil(getCalories(elapsed)));
        userActivity.setActivityInProgress(false);
        userActivity.setSync(false);
        ApplicationEx.getInstance().getDatabaseHelper().upsertActivity(userActivity);
        SharedPreferenceManager.getInstance(this).saveTo(BUNDLE_KEY, "");
        allowFinish();
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(countDownReceiver);
        }
        super.onDestroy();
    }
}
