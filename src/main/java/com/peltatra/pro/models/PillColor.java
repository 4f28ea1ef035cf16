/*
 * Five pill colours, Red through Yellow, in declared order.
 */
package com.peltatra.pro.models;

public enum PillColor {
    Red, Blue, Green, Black, Yellow
}
