/*
 * Float helpers: sum adds every element, dot uses only indices 0 to 2, and norm is the square root
 * of a vector's dot with itself.
 */
package com.peltatra.pro.service;

/** Vector helpers for the accelerometer step detector of SleepService. */
public class SensorFusionMath {

    public static float sum(float[] array) {
        float total = 0;
        for (float value : array) {
            total += value;
        }
        return total;
    }

    public static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    public static float norm(float[] array) {
        return (float) Math.sqrt(dot(array, array));
    }
}
