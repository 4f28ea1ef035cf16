package com.peltatra.pro.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.peltatra.pro.R;

/**
 * One kind of data ("steps", "sleep") that a data source can feed. At most one source should
 * have a given feed enabled at a time.
 */
@DatabaseTable(tableName = "datafeed")
public class DataFeed {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    /**
     * The key of the DataSource this feed belongs to.
     */
    @DatabaseField
    private String dataSource;
    @DatabaseField
    private String key;
    @DatabaseField
    private String name;
    @DatabaseField
    private boolean enabled;

    /**
     * ORMLite uses this empty constructor when it loads rows.
     */
    public DataFeed() {
    }

    public DataFeed(String dataSource, String key, String name, boolean enabled) {
        this.dataSource = dataSource;
        this.key = key;
        this.name = name;
        this.enabled = enabled;
    }

    public long getId() {
        return id;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The feed's icon; 0 (no image) for a key without one.
     */
    public int getImageResource() {
        switch (key) {
            case "steps":
                return R.drawable.ic_footsteps;
            case "sleep":
                return R.drawable.ic_sleep;
            default:
                return 0;
        }
    }
}
