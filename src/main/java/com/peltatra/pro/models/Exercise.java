/*
 * Two exercise kinds, Cardio and Strength, in declared order.
 */
package com.peltatra.pro.models;

public enum Exercise {
  Cardio, Strength;
}
