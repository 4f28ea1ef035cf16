/*
 * Hourly or Daily choice, the same constants as TimeGranularityType in a separate type.
 */
package com.peltatra.pro.models;

public enum WeightGranularityType {
  Hourly,
  Daily
}
