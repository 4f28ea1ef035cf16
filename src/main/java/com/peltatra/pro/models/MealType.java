/*
 * Seven meal kinds in declared order, with EarlyMorning first and PostDinner last.
 */
package com.peltatra.pro.models;

public enum MealType {
    EarlyMorning, Breakfast, Lunch, Tea, Snacks, Dinner, PostDinner
}
