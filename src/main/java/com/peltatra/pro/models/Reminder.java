/*
 * Four reminder kinds as plain constants, with no fields or methods.
 */
package com.peltatra.pro.models;

public enum Reminder {
  Water,
  Meal,
  Activity,
  Medicine
}
