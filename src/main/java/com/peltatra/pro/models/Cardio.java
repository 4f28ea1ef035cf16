package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cardio exercise of the server catalogue. kcal is what the exercise burns in "time" minutes
 * for a person of "weight" kg; all three come as text.
 */
@DatabaseTable(tableName = "cardio")
public class Cardio {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @SerializedName("ECID")
    @DatabaseField
    private String ecid;
    @SerializedName("ExerciseName")
    @DatabaseField
    private String exerciseName;
    @SerializedName("Activity")
    @DatabaseField
    private String activity;
    @SerializedName("Kcal")
    @DatabaseField
    private String kcal;
    @SerializedName("Time")
    @DatabaseField
    private String time;
    @SerializedName("Weight")
    @DatabaseField
    private String weight;
    @SerializedName("IsJumpStart")
    @DatabaseField
    private boolean isJumpStart;

    public Cardio() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEcid() {
        return ecid;
    }

    public void setEcid(String ecid) {
        this.ecid = ecid;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getKcal() {
        return kcal;
    }

    public void setKcal(String kcal) {
        this.kcal = kcal;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public boolean isJumpStart() {
        return isJumpStart;
    }

    public void setJumpStart(boolean jumpStart) {
        isJumpStart = jumpStart;
    }

    /**
     * Scales kcal by the minutes performed and by the body weight, rounded to one decimal: kcal
     * "150", time "30", weight "70", 20 minutes at 84 kg gives 150 * 20 / 30 * 84 / 70 = 120.0. A
     * missing or zero reference time or weight leaves that factor out.
     */
    public double getCalories(double minutes, double weightInKgs) {
        double calories = toDouble(kcal);
        double referenceTime = toDouble(time);
        double referenceWeight = toDouble(weight);
        if (referenceTime > 0) {
            calories = calories * minutes / referenceTime;
        }
        if (referenceWeight > 0) {
            calories = calories * weightInKgs / referenceWeight;
        }
        return Math.round(calories * 10) / 10.0;
    }

    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
