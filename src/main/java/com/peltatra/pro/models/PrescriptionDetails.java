/*
 * Describes one prescribed medicine, both for the server through Gson keys and for the local
 * ORMLite prescription table. It also turns the stored shape and color ordinals into drawable and
 * color resources. getImageResource and getImageColor go through getShapeAsEnum and
 * getColorAsEnum, which index the enum values arrays, so shape and color must stay valid ordinals.
 * The fields without @DatabaseField are the deleted flag, routine and reminders. When a row is
 * read back from the table they come back as false, null and an empty list. Serializable lets the
 * object travel through Java serialization.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.peltatra.pro.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A prescribed medicine. id is the local key and serverId the server's "ID", which the pill
 * reminders point to. Each of dosage, frequency, duration and remark keeps the text shown, the
 * master's id and the master's value. shape and color are PillShape and PillColor ordinals. The
 * routine (the meal times it is taken at) and the reminders the server works out from it travel
 * in JSON only.
 */
@DatabaseTable(tableName = "prescription")
public class PrescriptionDetails implements Serializable {

    /**
     * The local key, distinct from serverId. With allowGeneratedIdInsert, a non-zero id set before
     * insert is kept, and 0 lets ORMLite generate one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;
    @SerializedName("ID")
    @DatabaseField
    private int serverId;
    @SerializedName("CrnID")
    @DatabaseField
    private long crnID;
    @SerializedName("Name")
    @DatabaseField
    private String name;
    @SerializedName("Note")
    @DatabaseField
    private String note;
    /**
     * dosage, dosageID and dosageValue line up with the Name, ID and Value of a
     * PrescriptionMasters.MasterDetails entry. The same holds for frequency, duration and remark
     * below. Each of the three is set on its own, so changing the choice must update all three.
     */
    @SerializedName("Dosage")
    @DatabaseField
    private String dosage;
    @SerializedName("DosageID")
    @DatabaseField
    private int dosageID;
    @SerializedName("DosageValue")
    @DatabaseField
    private String dosageValue;
    @SerializedName("Frequency")
    @DatabaseField
    private String frequency;
    @SerializedName("FrequencyID")
    @DatabaseField
    private int frequencyID;
    @SerializedName("FrequencyValue")
    @DatabaseField
    private String frequencyValue;
    @SerializedName("Duration")
    @DatabaseField
    private String duration;
    @SerializedName("DurationID")
    @DatabaseField
    private int durationID;
    @SerializedName("DurationValue")
    @DatabaseField
    private String durationValue;
    @SerializedName("Remark")
    @DatabaseField
    private String remark;
    @SerializedName("RemarkID")
    @DatabaseField
    private int remarkID;
    @SerializedName("RemarkValue")
    @DatabaseField
    private String remarkValue;
    @SerializedName("Timestamp")
    @DatabaseField
    private Date timestamp;
    /**
     * startDate is separate from timestamp, and nothing in this class derives one from the other.
     */
    @SerializedName("StartDate")
    @DatabaseField
    private Date startDate;
    @SerializedName("IsActive")
    @DatabaseField
    private boolean active;
    /**
     * Stored as an int ordinal of PillShape, which getShapeAsEnum turns back into the constant.
     * Reordering that enum changes the meaning of rows already saved.
     */
    @SerializedName("Shape")
    @DatabaseField
    private int shape;
    /**
     * Stored as an int ordinal of PillColor, read back by getColorAsEnum, so the enum's order is
     * part of the stored data.
     */
    @SerializedName("Color")
    @DatabaseField
    private int color;
    @SerializedName("IsDeleted")
    private boolean deleted;
    /**
     * Not stored locally, so a prescription read from the table has a null routine until one is
     * set again.
     */
    @SerializedName("Routine")
    private Routine routine;
    /**
     * Starts empty, so getReminders returns a list rather than null when the JSON has no Reminders
     * key or the object is built from the table.
     */
    @SerializedName("Reminders")
    private List<Reminders> reminders = new ArrayList<>();

    public PrescriptionDetails() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public long getCrnID() {
        return crnID;
    }

    public void setCrnID(long crnID) {
        this.crnID = crnID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public int getDosageID() {
        return dosageID;
    }

    public void setDosageID(int dosageID) {
        this.dosageID = dosageID;
    }

    public String getDosageValue() {
        return dosageValue;
    }

    public void setDosageValue(String dosageValue) {
        this.dosageValue = dosageValue;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public int getFrequencyID() {
        return frequencyID;
    }

    public void setFrequencyID(int frequencyID) {
        this.frequencyID = frequencyID;
    }

    public String getFrequencyValue() {
        return frequencyValue;
    }

    public void setFrequencyValue(String frequencyValue) {
        this.frequencyValue = frequencyValue;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getDurationID() {
        return durationID;
    }

    public void setDurationID(int durationID) {
        this.durationID = durationID;
    }

    public String getDurationValue() {
        return durationValue;
    }

    public void setDurationValue(String durationValue) {
        this.durationValue = durationValue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRemarkID() {
        return remarkID;
    }

    public void setRemarkID(int remarkID) {
        this.remarkID = remarkID;
    }

    public String getRemarkValue() {
        return remarkValue;
    }

    public void setRemarkValue(String remarkValue) {
        this.remarkValue = remarkValue;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Indexes PillShape.values() directly. A negative shape, or one past the last ordinal, throws
     * ArrayIndexOutOfBoundsException, and getImageResource passes that exception on.
     */
    public PillShape getShapeAsEnum() {
        return PillShape.values()[shape];
    }

    /**
     * Indexes PillColor.values() the same way, so an out-of-range color throws from here and from
     * getImageColor.
     */
    public PillColor getColorAsEnum() {
        return PillColor.values()[color];
    }

    /**
     * The drawable of the pill's shape.
     */
    public int getImageResource() {
        // Capsule, Oval and Syringe get their own drawables. Every other shape falls to
        // pill_circle, so a new PillShape constant shows as a circle until it gets its own case.
        switch (getShapeAsEnum()) {
            case Capsule:
                return R.drawable.pill_capsule;
            case Oval:
                return R.drawable.pill_oval;
            case Syringe:
                return R.drawable.pill_syringe;
            default:
                return R.drawable.pill_circle;
        }
    }

    /**
     * The color resource (not the color value) of the pill's color.
     */
    public int getImageColor() {
        // Blue, Green, Black and Yellow map to their own color resources, and every other constant
        // ends in R.color.Red. Resolve the returned id through a Context before painting with it.
        switch (getColorAsEnum()) {
            case Blue:
                return R.color.Blue;
            case Green:
                return R.color.Green;
            case Black:
                return R.color.Black;
            case Yellow:
                return R.color.Yellow;
            default:
                return R.color.Red;
        }
    }

    public void setRoutine(Routine routine) {
        this.routine = routine;
    }

    /**
     * Returns the list held in the field, not a copy, so a caller that changes it changes this
     * object.
     */
    public List<Reminders> getReminders() {
        return reminders;
    }

    /**
     * The meal times the medicine is taken at; a slot left null is not part of the routine.
     */
    public class Routine implements Serializable {
        /**
         * Each slot is a Date under its own JSON key. The class has setters only, so Gson fills
         * these fields directly on reading.
         */
        @SerializedName("BeforeBreakfast")
        private Date beforeBreakfast;
        @SerializedName("AfterBreakfast")
        private Date afterBreakfast;
        @SerializedName("BeforeLunch")
        private Date beforeLunch;
        @SerializedName("AfterLunch")
        private Date afterLunch;
        @SerializedName("BeforeDinner")
        private Date beforeDinner;
        @SerializedName("AfterDinner")
        private Date afterDinner;

        /**
         * Each setter writes one slot, and passing null takes that meal out of the routine.
         */
        public void setBeforeBreakfast(Date beforeBreakfast) {
            this.beforeBreakfast = beforeBreakfast;
        }

        public void setAfterBreakfast(Date afterBreakfast) {
            this.afterBreakfast = afterBreakfast;
        }

        public void setBeforeLunch(Date beforeLunch) {
            this.beforeLunch = beforeLunch;
        }

        public void setAfterLunch(Date afterLunch) {
            this.afterLunch = afterLunch;
        }

        public void setBeforeDinner(Date beforeDinner) {
            this.beforeDinner = beforeDinner;
        }

        public void setAfterDinner(Date afterDinner) {
            this.afterDinner = afterDinner;
        }
    }
}
