/*
 * Persisted prescription reminder in the "prescriptionreminder" table. It holds the prescription
 * it belongs to, when it next fires, whether it was taken and a timestamp. reminderTitle lives
 * only in memory and is not a column.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "prescriptionreminder")
public class Reminders {

  @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
  private long id;
  /**
   * Package-private, unlike most fields, so classes in this package can read it without the
   * getter.
   */
  @SerializedName("PrescriptionID")
  @DatabaseField
  long prescriptionID;
  @SerializedName("NextReminderOn")
  @DatabaseField
  Date nextReminderOn;
  @DatabaseField
  private boolean taken;
  @DatabaseField
  private Date timestamp;
  /**
   * Starts true, so a new reminder counts as having a following occurrence until set otherwise.
   */
  @DatabaseField
  private boolean hasNextReminder = true;
  private String reminderTitle;

  public Reminders() {

  }

  public long getPrescriptionID() {
    return prescriptionID;
  }

  public void setPrescriptionID(long prescriptionID) {
    this.prescriptionID = prescriptionID;
  }

  public Date getNextReminderOn() {
    return nextReminderOn;
  }

  public void setNextReminderOn(Date nextReminderOn) {
    this.nextReminderOn = nextReminderOn;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public boolean isTaken() {
    return taken;
  }

  public void setTaken(boolean taken) {
    this.taken = taken;
  }

  public boolean isHasNextReminder() {
    return hasNextReminder;
  }

  public void setHasNextReminder(boolean hasNextReminder) {
    this.hasNextReminder = hasNextReminder;
  }

  public String getReminderTitle() {
    return reminderTitle;
  }

  public void setReminderTitle(String reminderTitle) {
    this.reminderTitle = reminderTitle;
  }
}
