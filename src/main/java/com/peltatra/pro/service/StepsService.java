/*
 * Sticky service that listens to the hardware step counter and, for each event, stores today's
 * step delta through the database helper and broadcasts it in-app under "step-counter". onCreate
 * looks up the sensor and requests a trigger on it; onStartCommand then registers the continuous
 * listener, and onDestroy unregisters it. The per-event counting matches the listener in
 * StepIntentService.
 */
package com.peltatra.pro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.WeightGranularityType;

import java.util.Calendar;
import java.util.Date;

public class StepsService extends Service {
    private SensorManager sensorManager;
    /**
     * Looked up once in onCreate; incoming events are matched against this reference.
     */
    private Sensor stepSensor;

    private void sendMessage(int steps) {
        Intent intent = new Intent("step-counter");
        intent.putExtra("steps", steps);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        sensorManager.requestTriggerSensor(new TriggerEventListener() {
            @Override
            public void onTrigger(TriggerEvent triggerEvent) {
                if (triggerEvent.values.length > 0) {
                }
            }
        }, stepSensor);
    }

    /**
     * Registers on every start command; the intent is not read, so a sticky restart's null intent
     * is never dereferenced.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //We want this service to continue running until it is explicitly
        // stopped, so return sticky

        sensorManager.registerListener(sensorEventListener, stepSensor, SensorManager.SENSOR_DELAY_UI);
        return START_STICKY;
    }

    /**
     * Field initializer; stepSensor is set in onCreate before any registration in onStartCommand,
     * so the reference check below has a sensor to match.
     */
    SensorEventListener sensorEventListener =
            new SensorEventListener() {

                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor == stepSensor) {
                        //There isn't a way to reset this sensor, need to subtract new reading from the last one
                        //E.g.
                        //12:00pm event: 750 total reading
                        //1:00pm, even: 1100 total reading -> # steps in between => 1100-750 = +350 steps
                        //2:00pm, event: 1200 total reading -> # steps in between => 1200-1100 = +100 steps

                        int currentReading = Math.round(event.values[0]);
                        int steps = 0;

                        Date todayDate = Calendar.getInstance().getTime();
                        int lastReading = ApplicationEx.getInstance().getDatabaseHelper().getLastStepReading(todayDate);

                        // The first event of the day seeds a row holding the current total as the
                        // baseline; the lastReading above was read before this write.
                        long rows = ApplicationEx.getInstance().getDatabaseHelper().getStepsRowCount(todayDate);

                        if (rows == 0) {
                            Step step = new Step();
                            step.setLastReading(currentReading);
                            step.setTimestamp(Calendar.getInstance().getTime());
                            ApplicationEx.getInstance().getDatabaseHelper().upsertSteps(step);
                        }

                        // No steps when the stored total is 0, or when the new total is not higher
                        // than it.
                        if (lastReading != 0 && currentReading > lastReading) {
                            steps = currentReading - lastReading;
                        }

                        Step step = new Step(todayDate, steps, currentReading, "watchyourhealth", WeightGranularityType.Hourly.ordinal());
                        // Zero deltas are not written, but the broadcast below still goes out with
                        // 0.
                        if (step.getNoOfSteps() > 0) {
                            ApplicationEx.getInstance().getDatabaseHelper().upsertSteps(step);
                        }

                        sendMessage(steps);
                    }
                }

                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the step counter only, the one sensor this listener was registered for.
        sensorManager.unregisterListener(sensorEventListener, stepSensor);
    }
}
