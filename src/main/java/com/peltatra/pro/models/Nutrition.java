/*
 * Holds one food-log entry in two shapes: the server's JSON, through Gson's @SerializedName keys,
 * and a row of the local ORMLite nutrition table. It has no logic of its own, only getters and
 * setters. Two ids sit side by side: the local generated id and the server's serverId. Two flags
 * also sit side by side: isDeleted from the server and the local isSync. Callers must keep each
 * pair apart when they match or sync rows.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Each row is one food eaten at one meal (category is the MealType ordinal). The id is the local
 * generated key, and serverId holds the server's "ID". The food is stored in its own table and
 * loaded with the row.
 */
@DatabaseTable(tableName = "nutrition")
public class Nutrition {

    /**
     * With allowGeneratedIdInsert, ORMLite inserts a non-zero id already set on the object as
     * given, and generates one only when the id is still 0.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @SerializedName("ID")
    @DatabaseField
    private long serverId;
    @SerializedName("IsDeleted")
    @DatabaseField
    private boolean isDeleted;
    @DatabaseField
    private String name;
    @SerializedName("Category")
    @DatabaseField
    private int category;
    @SerializedName("Calories")
    @DatabaseField
    private double calories;
    @SerializedName("Quantity")
    @DatabaseField
    private String quantity;
    @SerializedName("Timestamp")
    @DatabaseField
    private Date timestamp;
    /**
     * foodId is kept beside the food object, and nothing here keeps the two equal when either one
     * is set.
     */
    @SerializedName("FoodID")
    @DatabaseField
    private long foodId;
    /**
     * foreignAutoCreate makes ORMLite insert the Food first when its id is unset.
     * foreignAutoRefresh loads the Food's full row whenever this row is queried.
     */
    @SerializedName("Food")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Food food;
    /**
     * This local sync flag is separate from the server-side isDeleted.
     */
    @DatabaseField
    private boolean isSync;
    @SerializedName("CrnID")
    private long crnId;

    public Nutrition() {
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

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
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

    public Food getFood() {
        return food;
    }

    public void setFood(Food food) {
        this.food = food;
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
