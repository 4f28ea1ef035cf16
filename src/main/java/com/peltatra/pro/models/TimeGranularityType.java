/*
 * Hourly or Daily choice as plain constants with no fields or methods.
 */
package com.peltatra.pro.models;

public enum TimeGranularityType {
  Hourly,
  Daily
}
