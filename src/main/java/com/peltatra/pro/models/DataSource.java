/*
 * Stores each source as an ORMLite row of the datasource table, which is why every field carries
 * @DatabaseField. The constructor with arguments builds a new source before it is saved, and the
 * database then assigns its id. After that, connected is the only value a setter can change, and
 * key also picks the logo.
 */
package com.peltatra.pro.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.peltatra.pro.R;

/**
 * An outside source of health data ("googlefit", "fitbit") and whether the user has connected it.
 */
@DatabaseTable(tableName = "datasource")
public class DataSource {

    /**
     * The database generates the id on insert, and allowGeneratedIdInsert lets a row that already
     * has an id set keep it.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @DatabaseField
    private String key;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private boolean connected;

    /**
     * ORMLite uses this no-argument constructor to rebuild objects from stored rows.
     */
    public DataSource() {
    }

    /**
     * The id stays 0 until the row is inserted.
     */
    public DataSource(String key, String name, String description, boolean connected) {
        this.key = key;
        this.name = name;
        this.description = description;
        this.connected = connected;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * The source's logo; 0 (no image) for a key without one.
     */
    public int getImageResource() {
        // key must not be null here, because a switch on a null String throws
        // NullPointerException.
        switch (key) {
            case "fitbit":
                return R.drawable.fitbit;
            case "googlefit":
                return R.drawable.google_fit;
            default:
                return 0;
        }
    }
}
