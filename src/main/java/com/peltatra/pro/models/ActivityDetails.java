/*
 * Carries one exercise from either catalogue as a plain bean. It is built with the empty
 * constructor and filled through setters, with no checks or derived values. Every measure stays
 * text, so parsing and formatting are left to whoever reads it. The cardio flag is the only thing
 * telling a reader which group of fields to trust.
 */
package com.peltatra.pro.models;

/**
 * A cardio or strength exercise offered for a jump start. The cardio fields (ecid, kcal, time)
 * or the strength fields (estId, calorie, description, duration, repetitions, sets) are filled,
 * the others stay null; isCardio tells which.
 */
public class ActivityDetails {

    /**
     * A local key. It stays 0 until setId is called, because no line here assigns it.
     */
    private long id;
    /**
     * The exercise's id from the cardio list, kept as text; it stays null for a strength exercise.
     */
    private String ecid;
    private String estId;
    private String exerciseName;
    private String activity;
    /**
     * Cardio energy as text. Unlike Cardio.getCalories, this class does no scaling by time or
     * weight, so the value is shown as received.
     */
    private String kcal;
    private String time;
    /**
     * Strength energy, a separate field from kcal. Code that shows calories must pick kcal or
     * calorie by isCardio.
     */
    private String calorie;
    private String description;
    private String duration;
    private String repetitions;
    private String sets;
    /**
     * Weight is in neither field group of the class comment, so it is not tied to the cardio flag
     * and may be set for either kind.
     */
    private String weight;
    /**
     * Defaults to false, so an exercise counts as a jump start only after setJumpStart(true).
     */
    private boolean jumpStart;
    /**
     * Defaults to false. A freshly built object therefore reads as strength until setCardio(true)
     * is called, even if its cardio fields are filled.
     */
    private boolean cardio;

    public ActivityDetails() {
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
        return jumpStart;
    }

    public void setJumpStart(boolean jumpStart) {
        this.jumpStart = jumpStart;
    }

    public boolean isCardio() {
        return cardio;
    }

    public void setCardio(boolean cardio) {
        this.cardio = cardio;
    }
}
