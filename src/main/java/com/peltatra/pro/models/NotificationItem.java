package com.peltatra.pro.models;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.peltatra.pro.utils.DateUtils;

import java.util.Date;

/**
 * A received push message. Gson fills it from the message data, whose keys are the field names
 * title, text, type ("text" or "image") and imageUrl.
 */
@DatabaseTable(tableName = "notification")
public class NotificationItem {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String text;
    @DatabaseField
    private String type;
    @DatabaseField
    private String imageUrl;
    @DatabaseField
    private Date createdOn;
    @DatabaseField
    private boolean read;

    public NotificationItem() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * As DateUtils.getDatePrintable: "Today hh:mm a", "dd MMM hh:mm a" this year, else "dd MMM yyyy".
     */
    public String getCreatedOnFormatted(Context context) {
        return DateUtils.getInstance(context).getDatePrintable(createdOn);
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
