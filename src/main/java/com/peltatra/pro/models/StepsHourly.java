/*
 * Per-hour step total for a CrnID, kept in the "stephour" table with a generated local id. A
 * separate serverId is filled from the JSON "ID". isSynced is a local flag with no serialized name
 * of its own. getDisplayFormat repeats Step's short number formatting.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DecimalFormat;
import java.util.Date;

@DatabaseTable(tableName = "stephour")
public class StepsHourly {

  @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
  private long id;
  @SerializedName("ID")
  @DatabaseField
  private long serverId;
  @SerializedName("CrnID")
  @DatabaseField
  private long crnID;
  @SerializedName("Hour")
  @DatabaseField
  private int hour;
  @SerializedName("StepCount")
  @DatabaseField(canBeNull = false)
  private int stepCount;
  /**
   * Defaults to the creation time, so an object built with the no-argument constructor carries a
   * time until one is set; the full constructor replaces it with its argument.
   */
  @SerializedName("Timestamp")
  @DatabaseField
  private Date timestamp = new Date();
  @SerializedName("Source")
  @DatabaseField
  private String source;
  @SerializedName("Granularity")
  @DatabaseField
  private int granularity;
  /**
   * Package-private, so package classes can read it without isSynced().
   */
  @DatabaseField
  boolean isSynced;

  public StepsHourly() {
  }

  /**
   * Leaves id, serverId and isSynced at 0 or false, so a new row is inserted unsynced with a
   * generated key.
   */
  public StepsHourly(long crnID, int hour, int stepCount, Date timestamp, String source, int granularity) {
    this.crnID = crnID;
    this.hour = hour;
    this.stepCount = stepCount;
    this.timestamp = timestamp;
    this.source = source;
    this.granularity = granularity;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getServerId() {
    return serverId;
  }

  public void setServerId(long serverId) {
    this.serverId = serverId;
  }

  public long getCrnID() {
    return crnID;
  }

  public void setCrnID(long crnID) {
    this.crnID = crnID;
  }

  public int getHour() {
    return hour;
  }

  public void setHour(int hour) {
    this.hour = hour;
  }

  public int getStepCount() {
    return stepCount;
  }

  public void setStepCount(int stepCount) {
    this.stepCount = stepCount;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public int getGranularity() {
    return granularity;
  }

  public void setGranularity(int granularity) {
    this.granularity = granularity;
  }

  public boolean isSynced() {
    return isSynced;
  }

  public void setSynced(boolean synced) {
    isSynced = synced;
  }

  /**
   * Same rule as Step.getDisplayFormat: 999 gives "999", 1500 gives "1.5K", 10000 gives "10K".
   */
  public static String getDisplayFormat(int steps) {
    String s;
    if (steps < 1000) {
      s = String.valueOf(steps);
    } else {
      DecimalFormat df = new DecimalFormat("#.#");
      s = String.valueOf(df.format(steps / 1000.0)) + "K";
    }
    return s;
  }
}
