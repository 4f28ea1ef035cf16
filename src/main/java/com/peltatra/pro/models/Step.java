/*
 * Step-count reading stored in the "step" table, keyed by a caller-chosen string id. It holds the
 * count, last raw reading, source and granularity. getDisplayFormat turns a count into short text.
 */
package com.peltatra.pro.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DecimalFormat;
import java.util.Date;

@DatabaseTable(tableName = "step")
public class Step {

  /**
   * Not generated, so setId must be called before the row is created.
   */
  @DatabaseField(generatedId = false, id = true)
  private String id;
  @DatabaseField
  private Date timestamp;
  @DatabaseField(canBeNull = false)
  private int noOfSteps;
  @DatabaseField
  private long distanceTravelled;
  @DatabaseField
  private int lastReading;
  @DatabaseField
  private int granularity;
  @DatabaseField
  private String source;

  public Step() {
  }

  /**
   * Sets neither id nor distanceTravelled; distance stays 0 until setDistanceTravelled.
   */
  public Step(Date timestamp, int noOfSteps, int lastReading, String source, int granularity) {
    this.timestamp = timestamp;
    this.noOfSteps = noOfSteps;
    this.lastReading = lastReading;
    this.source = source;
    this.granularity = granularity;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public int getNoOfSteps() {
    return noOfSteps;
  }

  public void setNoOfSteps(int noOfSteps) {
    this.noOfSteps = noOfSteps;
  }

  public long getDistanceTravelled() {
    return distanceTravelled;
  }

  public void setDistanceTravelled(long distanceTravelled) {
    this.distanceTravelled = distanceTravelled;
  }

  public int getLastReading() {
    return lastReading;
  }

  public void setLastReading(int lastReading) {
    this.lastReading = lastReading;
  }

  public int getGranularity() {
    return granularity;
  }

  public void setGranularity(int granularity) {
    this.granularity = granularity;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  /**
   * Below 1000 the count is shown as is; from 1000 up it is divided by 1000, shown to at most one
   * decimal, plus "K": 12345 gives "12.3K", 2000 gives "2K". DecimalFormat uses the default
   * locale's decimal separator.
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
