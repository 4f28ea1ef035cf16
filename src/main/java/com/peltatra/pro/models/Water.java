/*
 * Maps one water-intake row to the ORMLite "water" table and, through the @SerializedName keys, to
 * the server's JSON. The same object is both stored locally and exchanged with the server.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Each row is one glass of water drunk. The id is the local generated key, and serverId holds the
 * server's "ID".
 */
@DatabaseTable(tableName = "water")
public class Water {

    /**
     * ORMLite fills id on insert when it is 0, and allowGeneratedIdInsert makes it keep a non-zero
     * id that is already set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    /**
     * serverId is independent of the local id and stays 0 until it is set.
     */
    @SerializedName("ID")
    @DatabaseField
    private long serverId;
    @SerializedName("CrnID")
    @DatabaseField
    private long crnId;
    @SerializedName("Timestamp")
    @DatabaseField
    private Date timestamp;
    @SerializedName("Quantity")
    @DatabaseField
    private int quantity;
    /**
     * This is a local sync flag with no JSON name.
     */
    @DatabaseField
    private boolean isSynced;

    /**
     * ORMLite needs this no-argument constructor to build objects from query results.
     */
    public Water() {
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

    public long getCrnId() {
        return crnId;
    }

    public void setCrnId(long crnId) {
        this.crnId = crnId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }
}
