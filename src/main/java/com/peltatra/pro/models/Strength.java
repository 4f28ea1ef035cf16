package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A strength exercise of the server catalogue: calorie burned per repetition by a person of
 * "weight" kg, and the suggested sets and repetitions; all come as text.
 */
@DatabaseTable(tableName = "strength")
public class Strength {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @SerializedName("ESTID")
    @DatabaseField
    private String estId;
    @SerializedName("ExerciseName")
    @DatabaseField
    private String exerciseName;
    @SerializedName("Activity")
    @DatabaseField
    private String activity;
    @SerializedName("Calorie")
    @DatabaseField
    private String calorie;
    @SerializedName("Description")
    @DatabaseField
    private String description;
    @SerializedName("Duration")
    @DatabaseField
    private String duration;
    @SerializedName("Repetitions")
    @DatabaseField
    private String repetitions;
    @SerializedName("Sets")
    @DatabaseField
    private String sets;
    @SerializedName("Weight")
    @DatabaseField
    private String weight;
    @SerializedName("IsJumpStart")
    @DatabaseField
    private boolean isJumpStart;

    public Strength() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEstId() {
        return estId;
    }

    public void setEstId(String estId) {
        this.estId = estId;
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

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(String repetitions) {
        this.repetitions = repetitions;
    }

    public String getSets() {
        return sets;
    }

    public void setSets(String sets) {
        this.sets = sets;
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
     * calorie is burned per repetition by a person of "weight" kg, so the total is scaled by the
     * repetitions done and the body weight, rounded to one decimal: calorie "0.5", weight "70",
     * 3 sets of 12 at 70 kg gives 0.5 * 36 = 18.0. A missing or zero weight leaves that factor
     * out.
     */
    public double getCalories(int sets, int repetitions, double weightInKgs) {
        double calories = Cardio.toDouble(calorie) * sets * repetitions;
        double referenceWeight = Cardio.toDouble(weight);
        if (referenceWeight > 0) {
            calories = calories * weightInKgs / referenceWeight;
        }
        return Math.round(calories * 10) / 10.0;
    }
}
