/*
 * Three constants, Empty, Before and After, with no fields or methods.
 */
package com.peltatra.pro.models;

public enum TimePart {
  Empty,
  Before,
  After
}
