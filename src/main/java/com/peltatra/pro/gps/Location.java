/*
 * Maps one row of the location table through ORMLite: a latitude and longitude with a timestamp,
 * linked to an activity by activityId and to an entity by entityId. ORMLite builds instances with
 * the no-argument constructor when it reads rows.
 */
package com.peltatra.pro.gps;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One tracked GPS point, stored per activity. Not android.location.Location.
 */
@DatabaseTable(tableName = "location")
public class Location {

    /**
     * The database generates the id on insert. allowGeneratedIdInsert lets a row that already has
     * an id keep it.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;
    @DatabaseField
    private String entityId;
    @DatabaseField
    private long activityId;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private Date timestamp;

    public Location() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
