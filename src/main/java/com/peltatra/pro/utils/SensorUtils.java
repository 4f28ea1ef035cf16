/*
 * Static checks of device hardware: step counting needs API level 19 or higher plus both
 * step-counter and step-detector features, and the accelerometer check looks for a default
 * TYPE_ACCELEROMETER sensor.
 */
package com.peltatra.pro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class SensorUtils {

    public static boolean isKitKatWithStepCounter(Context context) {
        PackageManager pm = context.getPackageManager();
        // The SDK level is checked first, so the feature queries run only on API 19 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
                && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
    }

    public static boolean hasLinearAccelerometer(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }
}
