/*
 * Records one sleep interval, persisted in the "sleep" table and exchanged as JSON. The local
 * primary key id is a caller-supplied string, separate from serverId, which the JSON "ID" fills.
 * Static helpers turn a minute total into hours-and-minutes text. They also decide whether an
 * interval overlaps the user's bedtime-to-wake window, taking MealSchedule values for both ends.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable( tableName = "sleep")
public class Sleep {

    /**
     * Not generated, so a value must be set through setId before ORMLite can create the row.
     */
    @DatabaseField (id = true)
    private String id;
    @SerializedName("ID")
    @DatabaseField
    private String serverId;
    @DatabaseField
    private boolean isSynced;

    public Sleep() {}

    @SerializedName("CrnID")
    @DatabaseField
    private String crnID;
    @SerializedName("FromTime")
    @DatabaseField
    private Date fromTime;
    @SerializedName("ToTime")
    @DatabaseField
    private Date toTime;
    @SerializedName("Timestamp")
    @DatabaseField
    private Date timestamp;
    @SerializedName("MinuteSlept")
    @DatabaseField
    private long minsSlept;

    @SerializedName("Source")
    @DatabaseField
    private String source;

    @SerializedName("IsRegularHours")
    @DatabaseField
    private boolean regularHours;

    /**
     * The id parameter goes into serverId, not the local key, so id stays null until setId is
     * called.
     */
    public Sleep(String id, String crnID,Date fromTime, Date toTime,Date timestamp,String source, long minsSlept,boolean regularHours, boolean isSynced) {
        this.serverId=id;
        this.crnID=crnID;
        this.fromTime=fromTime;
        this.toTime=toTime;
        this.timestamp = timestamp;
        this.minsSlept = minsSlept;
        this.source = source;
        this.regularHours=regularHours;
        this.isSynced = isSynced;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCrnID() {
        return crnID;
    }

    public void setCrnID(String crnID) {
        this.crnID = crnID;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isRegularHours() {
        return regularHours;
    }

    public void setRegularHours(boolean regularHours) {
        this.regularHours = regularHours;
    }

    public Date getFromTime() {
        return fromTime;
    }

    public void setFromTime(Date fromTime) {
        this.fromTime = fromTime;
    }

    public Date getToTime() {
        return toTime;
    }

    public void setToTime(Date toTime) {
        this.toTime = toTime;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public long getMinsSlept() {
        return minsSlept;
    }

    public void setMinsSlept(long minsSlept) {
        this.minsSlept = minsSlept;
    }

    /**
     * totalMinutes / 60 is already long division, so Math.floor changes nothing; 135 gives 2.
     */
    public static int getHours(long totalMinutes) {
        return (int) Math.floor(totalMinutes / 60);
    }

    public static int getMinutes(long totalMinutes) {
        // Remainder after whole hours: 135 gives 135 - 2 * 60 = 15.
        return (int) totalMinutes - getHours(totalMinutes) * 60;
    }

    /**
     * Example: 135 gives "2 hr 15 min", 120 gives "2 hr", 45 gives " 45 min" with a leading space,
     * and 0 gives "0 hr".
     */
    public static String getHoursAndMinutes(long totalMinutes) {
        String time = "";
        int hours   = getHours(totalMinutes);
        int minutes = getMinutes(totalMinutes);
        if (hours > 0) {
            time += hours + " hr";
        }
        if (minutes > 0) {
            time += " " + minutes + " min";
        }
        if (time.equals("")) time = "0 hr";
        return time;
    }

    /**
     * Date.getHours() reads the hour in the device's default time zone; only hours are compared,
     * so equal hours take the same-day branch.
     */
    public static boolean isRegularHours(MealSchedule bedTime, MealSchedule wakeTime,Date fromTime, Date toTime) {
        // A bedtime later in the day than the wake time means the sleep window spans midnight
        if (bedTime.getTimestamp().getHours() > wakeTime.getTimestamp().getHours()) {
            // Checks two windows, getTodayTimestamp of bedtime to getTomorrowTimestamp of wake
            // time, and getYesterdayTimestamp to getTodayTimestamp; overlapping either counts.
            // Example: bed 22:00, wake 06:00, sleep 23:00 to 07:00 overlaps the first window.
            return withinTimeRange(bedTime.getTodayTimestamp(), wakeTime.getTomorrowTimestamp(),fromTime,toTime) || withinTimeRange(bedTime.getYesterdayTimestamp(), wakeTime.getTodayTimestamp(),fromTime,toTime);
        } else {
            return withinTimeRange(bedTime.getTodayTimestamp(), wakeTime.getTodayTimestamp(),fromTime,toTime);
        }
    }

    /**
     * Overlap test with strict comparisons: the interval must start before wakeTime and end after
     * bedTime, so one ending exactly at bedtime does not count.
     */
    private static boolean withinTimeRange(Date bedTime, Date wakeTime,Date fromTime,Date toTime) {
        return fromTime.before(wakeTime) && toTime.after(bedTime);
    }
}
