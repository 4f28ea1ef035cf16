/*
 * ORMLite entity in the notificationsetting table that records whether one NotificationType is
 * allowed. The type is saved as its ordinal, so with only PILL_REMINDER declared it is always 0
 * when set through the enum.
 */
package com.peltatra.pro.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notificationsetting")
public class NotificationSetting {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private long id;
    @DatabaseField
    private int notificationType;
    @DatabaseField
    private boolean allowed;

    /**
     * Needed by ORMLite to create objects when reading rows.
     */
    public NotificationSetting() {

    }

    /**
     * A null type throws NullPointerException when its ordinal is taken.
     */
    public NotificationSetting(NotificationType notificationType, boolean allowed) {
        this.notificationType = notificationType.ordinal();
        this.allowed = allowed;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the raw ordinal, not the enum.
     */
    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType.ordinal();
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
