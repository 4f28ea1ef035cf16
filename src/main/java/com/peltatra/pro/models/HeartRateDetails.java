/*
 * ORMLite entity in the heartRate table that stores one reading per row, pairing an integer value
 * with the Date it belongs to.
 */
package com.peltatra.pro.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "heartRate")
public class HeartRateDetails {
    /**
     * Generated by the database on insert; allowGeneratedIdInsert also permits inserting a preset
     * id.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private long id;
    @DatabaseField
    private int heartRateReading;
    /**
     * Stored as a Date column; no time zone is kept with it.
     */
    @DatabaseField
    private Date timestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHeartRateReading() {
        return heartRateReading;
    }

    public void setHeartRateReading(int heartRateReading) {
        this.heartRateReading = heartRateReading;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
