/*
 * Single callback with no arguments, raised when a meal time has changed.
 */
package com.peltatra.pro.listeners;

public interface OnMealTimeChangeListener {
    void onMealTimeChanged();
}
