/*
 * Five day periods; MealSchedule stores their ordinal, so reordering these changes the meaning of
 * saved rows.
 */
package com.peltatra.pro.models;

public enum DayPart {
    Morning, Afternoon, Evening, Night, Sleep;
}
