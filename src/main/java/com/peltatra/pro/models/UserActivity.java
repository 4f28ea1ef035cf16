/*
 * Records one user activity or exercise session in the "activity" table and in JSON. A generated
 * local id sits beside the server's ID. isSync and isActivityInProgress are local flags with no
 * JSON names of their own. Most fields are both columns and JSON properties. activity, startTime,
 * endTime and exerciseData carry no serialized names. crnId is a JSON property only and not a
 * column.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "activity")
public class UserActivity {

  @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
  private long id;
  @SerializedName("ID")
  @DatabaseField
  private long serverId;
  /**
   * Stored as a column and also read from the JSON "IsDeleted".
   */
  @SerializedName("IsDeleted")
  @DatabaseField
  private boolean isDeleted;
  /**
   * Starts false; package-private, so package classes can read it without the getter.
   */
  @DatabaseField
  boolean isActivityInProgress = false;
  @DatabaseField
  private String activity;
  @DatabaseField
  private Date startTime;
  @DatabaseField
  private Date endTime;
  @DatabaseField
  private String exerciseData;
  @SerializedName("ExerciseID")
  @DatabaseField
  private long exerciseId;
  @SerializedName("ExerciseType")
  @DatabaseField
  private int exerciseType;
  /**
   * Kept as a double, so fractional calories survive both storage and JSON.
   */
  @SerializedName("Calories")
  @DatabaseField
  private double calories;

  @DatabaseField
  private boolean isSync;


  @SerializedName("CrnID")
  private long crnId;
  @SerializedName("Timestamp")
  @DatabaseField
  private Date timestamp;
  @SerializedName("DistanceTravelled")
  @DatabaseField
  private double distanceTravelled;
  @SerializedName("Minutes")
  @DatabaseField
  private long minutes;
  @SerializedName("Sets")
  @DatabaseField
  private long sets;
  @SerializedName("Repetitions")
  @DatabaseField
  private long repetitions;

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

  public boolean isDeleted() {
    return isDeleted;
  }

  public void setDeleted(boolean deleted) {
    isDeleted = deleted;
  }

  public long getExerciseId() {
    return exerciseId;
  }

  public void setExerciseId(long exerciseId) {
    this.exerciseId = exerciseId;
  }

  public int getExerciseType() {
    return exerciseType;
  }

  public void setExerciseType(int exerciseType) {
    this.exerciseType = exerciseType;
  }

  public double getCalories() {
    return calories;
  }

  public void setCalories(double calories) {
    this.calories = calories;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public double getDistanceTravelled() {
    return distanceTravelled;
  }

  public void setDistanceTravelled(double distanceTravelled) {
    this.distanceTravelled = distanceTravelled;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public long getMinutes() {
    return minutes;
  }

  public void setMinutes(long minutes) {
    this.minutes = minutes;
  }

  public long getSets() {
    return sets;
  }

  public void setSets(long sets) {
    this.sets = sets;
  }

  public long getRepetitions() {
    return repetitions;
  }

  public void setRepetitions(long repetitions) {
    this.repetitions = repetitions;
  }

  /**
   * Leaves every number at 0, every flag false and every Date null until the setters fill them.
   */
  public UserActivity() {
  }

  public String getActivity() {
    return activity;
  }

  public void setActivity(String activity) {
    this.activity = activity;
  }

  public String getExerciseData() {
    return exerciseData;
  }

  public void setExerciseData(String exerciseData) {
    this.exerciseData = exerciseData;
  }

  public boolean isActivityInProgress() {
    return isActivityInProgress;
  }

  public void setActivityInProgress(boolean activityInProgress) {
    isActivityInProgress = activityInProgress;
  }

  public boolean isSync() {
    return isSync;
  }

  public void setSync(boolean sync) {
    isSync = sync;
  }

  public long getCrnId() {
    return crnId;
  }

  public void setCrnId(long crnId) {
    this.crnId = crnId;
  }
}
