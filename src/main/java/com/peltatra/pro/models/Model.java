/*
 * Plain record that carries food, meal, activity and exercise fields side by side: name,
 * description, quantity, status and calories, plus food, nutrition, activity and exercise ids,
 * cardio minutes, strength sets and reps, jump-start, distance, progress and meal-type values. A
 * caller fills only the fields its item needs; unset numbers stay 0, booleans stay false and
 * references stay null. It has no persistence annotations, only getters and setters, and the
 * Object tag holds any extra value a caller attaches.
 */
package com.peltatra.pro.models;

import java.util.Date;

public class Model {
    private long id;
    private String name, description, quantity, status;
    /**
     * Holds any object; a caller must cast it back to the type it stored.
     */
    private Object tag;
    private double calories;
    private long foodId;
    /**
     * Package-private, unlike the fields above, so other classes in this package can read these
     * directly without the getters.
     */
    long nutritionId, activityId, exerciseId;
    String activity;
    /**
     * A plain number rather than an enum; the meaning of each value is left to the code that sets
     * it.
     */
    long exerciseType;
    double cardioMinutes;
    long strengthSets, strengthReps;
    double jumpStartDuration;
    boolean isJumpStart;
    /**
     * The setter stores the given Date object itself, so changing that object later also changes
     * this field.
     */
    Date timestamp;
    double distance;
    boolean isActivityInProgress;
    /**
     * Plain int with no range check; how it maps to meal kinds is left to callers.
     */
    int mealType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getNutritionId() {
        return nutritionId;
    }

    public void setNutritionId(long nutritionId) {
        this.nutritionId = nutritionId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public long getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(long exerciseType) {
        this.exerciseType = exerciseType;
    }

    public double getCardioMinutes() {
        return cardioMinutes;
    }

    public void setCardioMinutes(double cardioMinutes) {
        this.cardioMinutes = cardioMinutes;
    }

    public long getStrengthSets() {
        return strengthSets;
    }

    public void setStrengthSets(long strengthSets) {
        this.strengthSets = strengthSets;
    }

    public long getStrengthReps() {
        return strengthReps;
    }

    public void setStrengthReps(long strengthReps) {
        this.strengthReps = strengthReps;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public double getJumpStartDuration() {
        return jumpStartDuration;
    }

    public void setJumpStartDuration(double jumpStartDuration) {
        this.jumpStartDuration = jumpStartDuration;
    }

    /**
     * The boolean getter uses the is prefix, so JavaBeans-style tools see a property named
     * jumpStart.
     */
    public boolean isJumpStart() {
        return isJumpStart;
    }

    public void setJumpStart(boolean jumpStart) {
        isJumpStart = jumpStart;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isActivityInProgress() {
        return isActivityInProgress;
    }

    public void setActivityInProgress(boolean activityInProgress) {
        isActivityInProgress = activityInProgress;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public long getFoodId() {
        return foodId;
    }

    public void setFoodId(long foodId) {
        this.foodId = foodId;
    }

    public int getMealType() {
        return mealType;
    }

    public void setMealType(int mealType) {
        this.mealType = mealType;
    }
}
