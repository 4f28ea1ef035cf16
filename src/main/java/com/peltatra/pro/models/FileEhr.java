package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file attached to a health record. ehrId is the record's server id, filePath the file's path
 * on the server (it starts with "/"), serverId the server's id of this link.
 */
@DatabaseTable(tableName = "file_ehr")
public class FileEhr {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @SerializedName("ID")
    @DatabaseField
    private long serverId;
    @SerializedName("EhrId")
    @DatabaseField
    private long ehrId;
    @SerializedName("FileName")
    @DatabaseField
    private String fileName;
    @SerializedName("FilePath")
    @DatabaseField
    private String filePath;

    public FileEhr() {
    }

    /**
     * The file name is the last segment of the path: "/Uploads/EhrFiles/a.jpg" gives "a.jpg".
     */
    public FileEhr(String filePath) {
        this.filePath = filePath;
        this.fileName = filePath == null ? null : filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    public long getId() {
        return id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getEhrId() {
        return ehrId;
    }

    public void setEhrId(long ehrId) {
        this.ehrId = ehrId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
