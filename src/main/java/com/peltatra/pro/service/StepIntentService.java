/*
 * Counts steps from the hardware step counter inside an IntentService, stores each positive delta
 * for today through the database helper, and broadcasts it in-app. onHandleIntent sets
 * Globals.stepServiceRunning and registers the listener. Once it returns and no intents are
 * pending, IntentService stops itself, and onDestroy then unregisters, clears the flag and
 * broadcasts "step-restart" within the app.
 */
package com.peltatra.pro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.Globals;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.WeightGranularityType;

import java.util.Calendar;
import java.util.Date;

public class StepIntentService extends IntentService {
    private Sensor stepSensor;
    private SensorManager sensorManager;

    private static final String TAG= "android_app_IntentService_StepIntentService_";

    public StepIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Globals.stepServiceRunning = true;

        sensorManager = (SensorManager) getApplicationContext().
                getSystemService(Context.SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sensorManager.registerListener(sensorEventListener, stepSensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void sendMessage(int steps) {
        Intent intent = new Intent("step-counter");
        intent.putExtra("steps", steps);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void restart() {
        Intent intent = new Intent("step-restart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped so that a failure here still lets the flag reset and the restart broadcast
            // go out.
            sensorManager.unregisterListener(sensorEventListener, stepSensor);
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
        }

        Globals.stepServiceRunning = false;
        restart();
        super.onDestroy();
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Compares by reference with the sensor fetched in onHandleIntent.
            if (event.sensor == stepSensor) {
                int currentReading = Math.round(event.values[0]);
                int steps = 0;

                Date todayDate = Calendar.getInstance().getTime();
                int lastReading = ApplicationEx.getInstance().getDatabaseHelper().getLastStepReading(todayDate);

                long rows = ApplicationEx.getInstance().getDatabaseHelper().getStepsRowCount(todayDate);

                // The first event of the day seeds a row holding the current total; unlike
                // SleepService, no source is set on it.
                if (rows == 0) {
                    Step step = new Step();
                    step.setLastReading(currentReading);
                    step.setTimestamp(Calendar.getInstance().getTime());
                    ApplicationEx.getInstance().getDatabaseHelper().upsertSteps(step);
                }

                // Delta from the stored total, e.g. 1100 after 750 gives 350; a zero stored total,
                // or a new total not above it, gives 0.
                if (lastReading != 0 && currentReading > lastReading) {
                    steps = currentReading - lastReading;
                }

                Step step = new Step(todayDate, steps, currentReading, "watchyourhealth", WeightGranularityType.Hourly.ordinal());
                // Only positive deltas are written, though the broadcast below still goes out with
                // 0.
                if (step.getNoOfSteps() > 0) {
                    ApplicationEx.getInstance().getDatabaseHelper().upsertSteps(step);
                }

                sendMessage(steps);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
