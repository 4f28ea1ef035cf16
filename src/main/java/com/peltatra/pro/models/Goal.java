/*
 * ORMLite entity in the goals table that pairs an activity name with a target value under a crnID.
 * Gson maps the JSON keys CrnID, ActivityName and Target onto those fields, while the local id is
 * generated by the database.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "goals")
public class Goal {
    /**
     * Generated on insert; allowGeneratedIdInsert also lets a row be inserted with an id that is
     * already set.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private long id;
    @SerializedName("CrnID")
    @DatabaseField
    private long crnID;
    @SerializedName("ActivityName")
    @DatabaseField
    private String activityName;
    /**
     * The target is kept as text, not as a number, so numeric use needs parsing first.
     */
    @SerializedName("Target")
    @DatabaseField
    private String targetValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCrnID() {
        return crnID;
    }

    public void setCrnID(long crnID) {
        this.crnID = crnID;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }
}
