/*
 * Runs as a sticky background service that estimates sleep and counts steps from device sensors,
 * and stores both through the application's database helper. Sleep comes from one of two sources,
 * chosen by the "sleep_method" preference. By default it comes from accelerometer stillness in
 * calculateSleep; otherwise it comes from screen-off to unlock intervals. Both paths build a Sleep
 * and pass it to addSleep, which merges it into the latest stored sleep or inserts it. Steps come
 * from the hardware step counter when present, otherwise from the inner StepDetector fed with
 * accelerometer events, and both end in calculateSteps. Sensor callbacks run on HandlerThreads
 * started in onCreate; onStartCommand registers listeners on them and onDestroy tears everything
 * down.
 */
package com.peltatra.pro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.BuildConfig;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.MealSchedule;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.TimePart;
import com.peltatra.pro.models.WeightGranularityType;
import com.peltatra.pro.receiver.ServiceDestroyReceiver;
import com.peltatra.pro.utils.SensorUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SleepService extends Service {
    /**
     * Largest gap, in seconds, between the latest stored sleep's date and a new period's start for
     * addSleep to merge the two.
     */
    static final int MERGE_SLEEP_THRESHOLD = 60;
    /**
     * Last accelerometer reading per axis; all three start at 0, which calculateSleep treats as no
     * reading yet.
     */
    private float previousPositionX = 0, previousPositionY = 0, previousPositionZ = 0;
    private Sensor stepSensor, gravitySensor;
    /**
     * Start of the current still or screen-off period; set when the instance is built, then moved
     * by calculateSleep or by the screen receiver.
     */
    private java.util.Date sleepStartTime = Calendar.getInstance().getTime();
    /**
     * Motion state from the previous compared accelerometer event; calculateSleep acts only when
     * the new state differs from it.
     */
    private boolean wasMoving = false;
    private SensorManager sensorManager;
    private HandlerThread handlerThreadSleep, handlerThreadStep;
    private Handler handlerSleep, handlerStep;
    /**
     * Static, so other code can check it without binding; set in onStartCommand and cleared in
     * onDestroy.
     */
    public static boolean isServiceRunning = false;
    private boolean isSleepMethodAccelerometer;
    private boolean hasStepSensor = false;

    private StepDetector stepDetector; //Used for devices without a step counter sensor

    @Override
    public void onCreate() {
        super.onCreate();

        // Read once, defaulting to the accelerometer method; a later change takes effect only when
        // the service is created again.
        isSleepMethodAccelerometer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sleep_method", true);

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

        // The accelerometer serves two roles: sleep detection, and input to StepDetector when
        // there is no step counter.
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Accelerometer callbacks are delivered on this thread's looper, so sensor work stays off
        // the main thread.
        handlerThreadSleep = new HandlerThread("HandlerSleepService");
        handlerThreadSleep.start();
        handlerSleep = new Handler(handlerThreadSleep.getLooper());

        // Chooses the step source once: either the hardware cumulative counter, or software
        // detection through StepDetector.
        hasStepSensor = SensorUtils.isKitKatWithStepCounter(this.getApplicationContext());
        if (hasStepSensor) {
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

            handlerThreadStep = new HandlerThread("HandlerStepService");
            handlerThreadStep.start();
            handlerStep = new Handler(handlerThreadStep.getLooper());
        } else {
            stepDetector = new StepDetector();
            // Each detected step is recorded as one step; calculateSteps then runs on the sleep
            // thread, because the detector is fed from accelerometer events.
            stepDetector.registerListener(new StepListener() {
                @Override
                public void onStep(long timeNs, int currentStep) {
                    Log.i(getClass().getSimpleName(), "Step -> " + currentStep);

                    calculateSteps(1);
                }
            });
        }

        // Screen events are needed only by the screen-lock sleep method; onDestroy unregisters
        // under the same condition.
        if (!isSleepMethodAccelerometer) {
            registerScreenOnOffReceivers();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isServiceRunning = true;

        // Registers the accelerometer on the sleep thread's handler at game rate, and the step
        // counter, if present, on its own handler at UI rate. The intent is not read, so a null
        // intent from a sticky restart is never dereferenced.
        Log.d("SLEEPSERVICE", "onStartCommand");
        //We want this service to continue running until it is explicitly stopped, so return sticky
        sensorManager.registerListener(this.sensorEventListener, gravitySensor, SensorManager.SENSOR_DELAY_GAME, handlerSleep);

        if (hasStepSensor) {
            sensorManager.registerListener(this.sensorEventListener, stepSensor, SensorManager.SENSOR_DELAY_UI, handlerStep);
        }

        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and rereads the preference and the sensors.
        return START_STICKY;
    }

    /**
     * Read once through the database helper when the instance is constructed, which is before
     * onCreate; every Sleep this service builds carries this ID as a string.
     */
    long crnId = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID();

    /**
     * Set on unlock; a screen-off starts a new period only when it follows an unlock, so repeated
     * screen-offs don't move the start.
     */
    private boolean isUserPresent = false;

    /**
     * Runs on the main thread; in this mode calculateSleep is never called, so only this receiver
     * moves sleepStartTime.
     */
    private BroadcastReceiver screenOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (isUserPresent) {
                    sleepStartTime = Calendar.getInstance().getTime();
                    isUserPresent = false;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // An unlock closes the period. E.g. screen off at 23:30 after an unlock, then an
                // unlock at 07:00, records 450 minutes.
                isUserPresent = true;
                calculateSleepWithScreenLockEvents();
            }
        }
    };

    private void registerScreenOnOffReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        registerReceiver(screenOnOffReceiver, filter);
    }

    private void calculateSleepWithScreenLockEvents() {
        Calendar calendar = Calendar.getInstance();

        // Whole minutes, truncated; a period under one minute gives 0 and is dropped by the check
        // below.
        long sleepInMinutes = timeDiffInMinutes(sleepStartTime, calendar.getTime());

        if (sleepInMinutes > 0) {
            MealSchedule bedTime = ApplicationEx.getInstance().getDatabaseHelper().getMealSchedule(DayPart.Sleep, TimePart.Before);
            MealSchedule wakeTime = ApplicationEx.getInstance().getDatabaseHelper().getMealSchedule(DayPart.Sleep, TimePart.After);
            // Checks the period against the user's bed-time and wake-time schedule entries; the
            // result also gates merging in addSleep.
            boolean isRegularHours = Sleep.isRegularHours(bedTime, wakeTime, sleepStartTime, calendar.getTime());

            // The end time also serves as the timestamp; the source tag here is the one addSleep
            // queries for the latest sleep.
            Sleep sleep = new Sleep("0", String.valueOf(crnId), sleepStartTime, calendar.getTime(), calendar.getTime(), "watchyourhealth", sleepInMinutes, isRegularHours, false);

            // Periods no longer than the build-time sleep_threshold are marked as synced up front.
            if (sleepInMinutes <= BuildConfig.sleep_threshold) {
                sleep.setSynced(true);
            }

            addSleep(sleep, sleepInMinutes, isRegularHours);
        }
    }

    /**
     * Truncates toward zero, so 119999 ms gives 1 minute; a to-time before the from-time gives a
     * negative result.
     */
    private long timeDiffInMinutes(Date fromTime, Date toTime) {
        long difference = toTime.getTime() - fromTime.getTime();
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);
        return diffInMinutes;
    }

    /**
     * Turns accelerometer readings into still and moving transitions. Going from moving to still
     * opens a sleep period at that moment. Going from still to moving closes the period and stores
     * it. E.g. still from 01:00 with the first movement at 01:45 stores 45 minutes. Since
     * wasMoving starts false, the first movement measures from the instance's construction time.
     */
    void calculateSleep(SensorEvent event) {
        boolean isMoving = false;

        float currentPositionX = event.values[0];
        float currentPositionY = event.values[1];
        float currentPositionZ = event.values[2];

        // Skips the comparison on the first reading, and also whenever any stored axis is exactly
        // 0.
        if (((previousPositionX != 0) && (previousPositionY != 0) && (previousPositionZ != 0))) {

            float diffX = (currentPositionX - previousPositionX);
            float diffY = (currentPositionY - previousPositionY);
            float diffZ = (currentPositionZ - previousPositionZ);

            // Moving means any axis changed by more than 1 m/s² since the previous event, e.g. z
            // going from 9.8 to 11.0.
            if ((diffX > 1) || (diffX < -1)
                    || (diffY > 1) || (diffY < -1)
                    || (diffZ > 1) || (diffZ < -1)) {
                isMoving = true;
            }

            if (isMoving != wasMoving) {
                if (isMoving) {
                    Calendar calendar = Calendar.getInstance();

                    //get sleep duration only if previous state was with status NOT MOVING
                    long sleepInMinutes = timeDiffInMinutes(sleepStartTime, calendar.getTime());

                    if (!wasMoving) {
                        if (sleepInMinutes > 0) {
                            MealSchedule bedTime = ApplicationEx.getInstance().getDatabaseHelper().getMealSchedule(DayPart.Sleep, TimePart.Before);
                            MealSchedule wakeTime = ApplicationEx.getInstance().getDatabaseHelper().getMealSchedule(DayPart.Sleep, TimePart.After);
                            boolean isRegularHours = Sleep.isRegularHours(bedTime, wakeTime, sleepStartTime, calendar.getTime());

                            Sleep sleep = new Sleep("0", String.valueOf(crnId), sleepStartTime, calendar.getTime(), calendar.getTime(), "watchyourhealth", sleepInMinutes, isRegularHours, false);

                            if (sleepInMinutes <= BuildConfig.sleep_threshold) {
                                sleep.setSynced(true);
                            }

                            addSleep(sleep, sleepInMinutes, isRegularHours);

                            // The next period starts now only after a positive period was stored;
                            // with 0 minutes the start stays where it was.
                            sleepStartTime = calendar.getTime();

                            // sleepInMinutes is a long, so this call resolves to the sleep
                            // broadcast overload, not the step one.
                            sendMessage(sleepInMinutes);
                        }
                    }

                    wasMoving = true;
                } else {
                    Calendar calendar = Calendar.getInstance();

                    if (wasMoving) {
                        // Becoming still starts the candidate sleep period.
                        sleepStartTime = calendar.getTime();
                    }

                    wasMoving = false;
                }
            }
        }

        // Stored on every event, including skipped ones, so the next event has something to
        // compare against.
        previousPositionX = currentPositionX;
        previousPositionY = currentPositionY;
        previousPositionZ = currentPositionZ;
    }

    /**
     * Extends the latest stored sleep from the same source instead of inserting a new one. This
     * happens when this period starts no more than MERGE_SLEEP_THRESHOLD (60) seconds after that
     * sleep's date and falls in regular hours. E.g. latest at 02:10:00 and new from 02:10:45 gives
     * 45 s, so the minutes are added and the end time moves. A start before the latest date gives
     * a negative gap and also merges. With no sleep stored yet, it is stored as a new sleep.
     */
    void addSleep(Sleep sleep, long sleepInMinutes, boolean isRegularHours) {
        Date latestDate = ApplicationEx.getInstance().getDatabaseHelper().getLatestSleepDateByDataSource("watchyourhealth");

        long diffInSeconds = (sleep.getFromTime().getTime() - latestDate.getTime()) / 1000;
        Sleep latestSleep = ApplicationEx.getInstance().getDatabaseHelper().getLatestSleepByDataSource("watchyourhealth");

        if (diffInSeconds <= MERGE_SLEEP_THRESHOLD && isRegularHours && latestSleep != null) {
            //update the latest sleep
            latestSleep.setMinsSlept(latestSleep.getMinsSlept() + sleepInMinutes);
            latestSleep.setToTime(sleep.getToTime());
            latestSleep.setTimestamp(sleep.getTimestamp());
            ApplicationEx.getInstance().getDatabaseHelper().upsertSleep(latestSleep, false);
        } else {
            ApplicationEx.getInstance().getDatabaseHelper().upsertSleep(sleep, true);
        }
    }

    /**
     * Records today's steps from either source. With the hardware counter, currentReading is the
     * counter's running total, and steps is the difference from the stored last reading; e.g. 1100
     * after 750 gives 350. Without the counter, each call stands for one detected step, so steps
     * is always 1 and currentReading is 1.
     */
    void calculateSteps(int currentReading) {
        int steps = 0;

        Date todayDate = Calendar.getInstance().getTime();
        // Read before the seed row below is written, so seeding does not change this call's delta.
        int lastReading = ApplicationEx.getInstance().getDatabaseHelper().getLastStepReading(todayDate);

        long rows = ApplicationEx.getInstance().getDatabaseHelper().getStepsRowCount(todayDate);

        // The first event of the day seeds a row holding the current reading for later deltas.
        if (rows == 0) {
            Step step = new Step();
            step.setLastReading(currentReading);
            step.setSource("watchyourhealth");
            step.setTimestamp(Calendar.getInstance().getTime());
            ApplicationEx.getInstance().getDatabaseHelper().upsertSteps(step);
        }

        if (hasStepSensor) {
            // A total below the stored one means the counter started over, e.g. after a reboot;
            // the stored reading is cleared and this event adds no steps.
            if (currentReading < lastReading) {
                lastReading = 0;

                ApplicationEx.getInstance().getDatabaseHelper().resetLastReading();
            }

            // A zero last reading yields 0 steps for this event.
            if (lastReading != 0 && currentReading > lastReading) {
                steps = currentReading - lastReading;
            }
        } else {
            steps = 1;
        }

        // Stored even when steps is 0, carrying currentReading; the granularity is passed as the
        // Hourly ordinal.
        Step step = new Step(todayDate, steps, currentReading, "watchyourhealth", WeightGranularityType.Hourly.ordinal());
        ApplicationEx.getInstance().getDatabaseHelper().upsertSteps(step);
        sendMessage(steps);
    }

    /**
     * Broadcasts minutes of sleep inside this app under the "accelerometer" action.
     */
    private void sendMessage(long sleepInMinutes) {
        Intent intent = new Intent("accelerometer");
        intent.putExtra("accelerometer-sleep", sleepInMinutes);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcasts the step delta inside this app under "step-counter"; a delta of 0 is sent too.
     */
    private void sendMessage(int steps) {
        Intent intent = new Intent("step-counter");
        intent.putExtra("steps", steps);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shared by both sensors: the sensor type picks the path, and each sensor's events arrive on
     * the handler thread it was registered with.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (isSleepMethodAccelerometer) {
                    calculateSleep(event);
                }

                // Without a hardware counter, the same accelerometer events also drive software
                // step detection.
                if (!hasStepSensor) {
                    stepDetector.onSensorChanged(event);
                }
            } else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                // The counter reports its total as a float; rounding gives the int reading that
                // calculateSteps compares.
                calculateSteps(Math.round(event.values[0]));
            } else {
                //not updating step or sleep
                Log.i(getClass().getSimpleName(), "Not step or sleep sensor(Gravity Sensor) has changed");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

            Log.i(getClass().getSimpleName(), "Accuracy Changed");

            if (!hasStepSensor) {
                stepDetector.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    // An interface for step listeners to implement
    public interface StepListener {
        void onStep(long timeNs, int currentStep);
    }

    /**
     * Detects steps.
     * <p>
     * Using the gravity adjusted vertical acceleration input, an estimate
     * of the current velocity is maintained. When this velocity crosses a
     * fixed threshold, the listener is notified of a step.
     * <p>
     * The world gravity vector is estimated as the average of the recent
     * accelerometer readings.
     *
     * Used on devices without a step counter sensor.
     */
    public class StepDetector {
        // Change these parameters to affect the sensitivity of step detection.
        // To be more sensitive to smaller steps (and possibly get false
        // positives caused by random movement), decrease STEP_THRESHOLD and/or
        // STEP_DELAY_NS
        private final static float STEP_THRESHOLD = 4f; // the minimum velocity

        // estimate needed
        // to trigger a step
        private final static int VEL_RING_SIZE = 10; // number of values summed

        // to estimate velocity
        private final static int ACCEL_RING_SIZE = 50;
        /**
         * 250000000 ns is 0.25 s, so at most four steps per second are reported.
         */
        private final static int STEP_DELAY_NS = 250000000; // minimum time in
        // nanoseconds
        // between steps
        // nano = 10e-9

        private int accelRingCounter = 0; // keeps track of current index in
        // ring buffer
        private float[] accelRingX = new float[ACCEL_RING_SIZE];
        /**
         * The last 50 samples per axis; their average is the gravity estimate.
         */
        private float[] accelRingY = new float[ACCEL_RING_SIZE];
        private float[] accelRingZ = new float[ACCEL_RING_SIZE];

        private int velRingCounter = 0; // keeps track of current index in ring
        // buffer
        private float[] velRing = new float[VEL_RING_SIZE];
        /**
         * Time of the last reported step, used to enforce STEP_DELAY_NS.
         */
        private long lastStepTimeNs = 0;
        /**
         * Previous velocity sum; a step needs a rise from at or below the threshold to above it.
         */
        private float oldVelocityEstimate = 0;

        /**
         * Counts steps since construction or reset(), and is passed to the listener with each
         * step.
         */
        private int currentStep = 0;
        /**
         * Must be set through registerListener before an event crosses the threshold, because
         * updateAccel calls it unchecked.
         */
        private StepListener listener;

        public void registerListener(StepListener listener) {
            this.listener = listener;
        }

        public void onSensorChanged(SensorEvent event) {
            updateAccel(event.timestamp, event.values[0], event.values[1],
                    event.values[2]);
        }

        // Resets the step counter
        public void reset() {
            currentStep = 0;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Accepts and processes new accelerometer values.
         *
         * @param timeNs
         *            timestamp in nanoseconds
         * @param x
         *            device x-axis acceleration
         * @param y
         *            device y-axis acceleration
         * @param z
         *            device z-axis acceleration
         */
        public void updateAccel(long timeNs, float x, float y, float z) {
            float[] currentAccel = new float[3];
            currentAccel[0] = x;
            currentAccel[1] = y;
            currentAccel[2] = z;

            // First step is to update our guess of where the global z vector
            // is.
            accelRingCounter++;
            // The counter is incremented first, so the first sample lands in slot 1; slot 0 is
            // filled when the counter reaches 50.
            accelRingX[accelRingCounter % ACCEL_RING_SIZE] = currentAccel[0];
            accelRingY[accelRingCounter % ACCEL_RING_SIZE] = currentAccel[1];
            accelRingZ[accelRingCounter % ACCEL_RING_SIZE] = currentAccel[2];

            float[] worldZ = new float[3];
            // Divides by the number of samples stored so far, capped at 50, e.g. by 1 on the first
            // call; empty slots are still zero, so the sums match.
            worldZ[0] = SensorFusionMath.sum(accelRingX)
                    / Math.min(accelRingCounter, ACCEL_RING_SIZE);
            worldZ[1] = SensorFusionMath.sum(accelRingY)
                    / Math.min(accelRingCounter, ACCEL_RING_SIZE);
            worldZ[2] = SensorFusionMath.sum(accelRingZ)
                    / Math.min(accelRingCounter, ACCEL_RING_SIZE);

            // Length of the averaged vector, roughly the magnitude of gravity; dividing by it
            // makes worldZ a unit vector.
            float normalization_factor = SensorFusionMath.norm(worldZ);

            worldZ[0] = worldZ[0] / normalization_factor;
            worldZ[1] = worldZ[1] / normalization_factor;
            worldZ[2] = worldZ[2] / normalization_factor;

            // Projects the reading onto the gravity direction and subtracts gravity's magnitude,
            // leaving vertical acceleration; at rest this is about 0.
            float currentZ = SensorFusionMath.dot(worldZ, currentAccel)
                    - normalization_factor;
            velRingCounter++;
            velRing[velRingCounter % VEL_RING_SIZE] = currentZ;

            // The sum of the last 10 vertical accelerations serves as the velocity estimate.
            float velocityEstimate = SensorFusionMath.sum(velRing);

            // Fires only on an upward crossing of 4, at least 0.25 s after the previous step; e.g.
            // a sum going from 3.5 to 4.2.
            if (velocityEstimate > STEP_THRESHOLD && oldVelocityEstimate <= STEP_THRESHOLD
                    && (timeNs - lastStepTimeNs > STEP_DELAY_NS )) {
                currentStep++;
                listener.onStep(timeNs, currentStep);
                lastStepTimeNs = timeNs;
            }

            oldVelocityEstimate = velocityEstimate;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.d("SLEEPSERVICE", "onDestroy");
        // Removes this listener from every sensor before the threads that deliver its events are
        // quit.
        sensorManager.unregisterListener(sensorEventListener);

        if (handlerThreadSleep != null && handlerThreadSleep.isAlive()) {
            try {
                handlerThreadSleep.quit();
            } catch (Exception e) {
                Log.i(getClass().getSimpleName(), e.toString());
            }
        }

        if (handlerThreadStep != null && handlerThreadStep.isAlive()) {
            try {
                handlerThreadStep.quit();
            } catch (Exception e) {
                Log.i(getClass().getSimpleName(), e.toString());
            }
        }

        // Same condition as the registration in onCreate; the catch only logs if unregistering
        // fails.
        if (!isSleepMethodAccelerometer && screenOnOffReceiver != null) {
            try {
                unregisterReceiver(screenOnOffReceiver);
            } catch (Exception e) {
                Log.e("onDestroy", "Receiver not registered", e);
            }
        }

        isServiceRunning = false;

        // Explicit broadcast to ServiceDestroyReceiver, sent after isServiceRunning is cleared.
        Intent broadcastIntent = new Intent(this, ServiceDestroyReceiver.class);
        this.sendBroadcast(broadcastIntent);
        super.onDestroy();
    }
}
