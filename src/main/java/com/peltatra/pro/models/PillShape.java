/*
 * Four pill shapes: Circle, Capsule, Oval and Syringe.
 */
package com.peltatra.pro.models;

public enum PillShape {
  Circle, Capsule, Oval, Syringe
}
