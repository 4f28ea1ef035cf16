/*
 * Display data for one meal group: icon and tint ints, a title, a calorie total and its food items
 * as Model objects. The chained setters return this, and build() copies the current values into a
 * new instance.
 */
package com.peltatra.pro.models;

import java.util.ArrayList;
import java.util.List;

public class MealTypeDetails {
    int mealTypeIcon;
    String mealTypeTitle;
    double mealTypeCalories;
    int tintColor;
    /**
     * Starts as an empty list, so the getter returns null only if null is passed in.
     */
    List<Model> foodItemList = new ArrayList<>();

    public MealTypeDetails() {
    }

    public MealTypeDetails(int mealTypeIcon, String mealTypeTitle, double mealTypeCalories, int tintColor,
                           List<Model> foodItemList) {
        this.mealTypeIcon = mealTypeIcon;
        this.mealTypeTitle = mealTypeTitle;
        this.mealTypeCalories = mealTypeCalories;
        this.tintColor = tintColor;
        this.foodItemList = foodItemList;
    }

    public MealTypeDetails setIcon(int mealTypeIcon) {
        this.mealTypeIcon = mealTypeIcon;
        return this;
    }

    public MealTypeDetails setTitle(String mealTypeTitle) {
        this.mealTypeTitle = mealTypeTitle;
        return this;
    }

    public MealTypeDetails setCalories(double mealTypeCalories) {
        this.mealTypeCalories = mealTypeCalories;
        return this;
    }

    public MealTypeDetails setTintColor(int tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public MealTypeDetails setFoodItems(List<Model> foodItemList) {
        this.foodItemList = foodItemList;
        return this;
    }

    /**
     * Returns a separate object, but both objects share the same food list; it is not copied.
     */
    public MealTypeDetails build() {
        return new MealTypeDetails(mealTypeIcon, mealTypeTitle, mealTypeCalories, tintColor, foodItemList);
    }

    public int getMealTypeIcon() {
        return mealTypeIcon;
    }

    public String getMealTypeTitle() {
        return mealTypeTitle;
    }

    public double getMealTypeCalories() {
        return mealTypeCalories;
    }

    public int getTintColor() {
        return tintColor;
    }

    public List<Model> getFoodItemList() {
        return foodItemList;
    }
}
