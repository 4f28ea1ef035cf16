/*
 * ORMLite entity in the mealschedule table that stores a meal slot as the ordinals of a DayPart
 * and a TimePart plus a Date whose time of day matters. The enum constructor and setters convert
 * to ordinals, and the AsEnum getters index back into values(), so saved ints depend on enum
 * declaration order. The stored hour and minute are moved onto today, yesterday or tomorrow for
 * scheduling, and are formatted as 12-hour text for display.
 */
package com.peltatra.pro.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = "mealschedule")
public class MealSchedule {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private long id;
    /**
     * Ordinal of a DayPart; for example, Evening is stored as 2.
     */
    @DatabaseField
    private int dayPart;
    @DatabaseField
    private int timePart;
    /**
     * The day-shifting getters use only its hour and minute, and ignore its date.
     */
    @DatabaseField
    private Date timestamp;
    /**
     * Not a DatabaseField, so it is not stored; hh gives a 12-hour clock, so 13:05 formats as
     * 01:05 PM.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");

    /**
     * No-argument constructor that ORMLite uses to build objects from rows.
     */
    public MealSchedule() {
    }

    /**
     * Converts both enums to ordinals; a null enum throws NullPointerException.
     */
    public MealSchedule(DayPart dayPart, TimePart timePart, Date date) {
        setDayPart(dayPart);
        setTimePart(timePart);
        setTimestamp(date);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDayPart() {
        return dayPart;
    }

    public void setDayPart(int dayPart) {
        this.dayPart = dayPart;
    }

    public void setDayPart(DayPart dayPart) {
        this.dayPart = dayPart.ordinal();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException unless the stored int is between 0 and 4.
     */
    public DayPart getDayPartAsEnum() {
        return DayPart.values()[dayPart];
    }

    public int getTimePart() {
        return timePart;
    }

    public void setTimePart(int timePart) {
        this.timePart = timePart;
    }

    public void setTimePart(TimePart timePart) {
        this.timePart = timePart.ordinal();
    }

    /**
     * Same index rule as the day part: the stored int must be a valid TimePart ordinal.
     */
    public TimePart getTimePartAsEnum() {
        return TimePart.values()[timePart];
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Takes the current moment and replaces its hour and minute with the stored ones, clearing
     * seconds and milliseconds, so a stored 08:30 on any date gives today at 08:30:00.000 in the
     * default time zone. A null timestamp makes setTime throw.
     */
    public Date getTodayTimestamp() {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(timestamp);

        Calendar todayCalendar = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so an evening time keeps its PM hour.
        todayCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        return todayCalendar.getTime();
    }

    /**
     * Same as the value for today, then moved back one day; add rolls across months, so on the
     * first of a month it lands on the last day of the previous month.
     */
    public Date getYesterdayTimestamp() {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(timestamp);

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        todayCalendar.add(Calendar.DAY_OF_MONTH, -1);


        return todayCalendar.getTime();
    }

    /**
     * Same as the value for today, then moved forward one day; add on the day field keeps the hour
     * and minute that were set.
     */
    public Date getTomorrowTimestamp() {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(timestamp);

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        todayCalendar.add(Calendar.DAY_OF_MONTH, 1);

        return todayCalendar.getTime();
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Formats with the default locale and then upper-cases the text, so 21:05 shows as 09:05 PM; a
     * null timestamp throws.
     */
    public String getTimestampAsText() {
        return simpleDateFormat.format(timestamp).toUpperCase();
    }
}
