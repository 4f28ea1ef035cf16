/*
 * Holds one health record as both a Gson object and an ORMLite row. Annotated fields map server
 * JSON names to columns, so a parsed response can be stored directly. The local id and the
 * server's id live side by side: the first keys this table, while the second links the record to
 * its attached files. Only the sync flag is left out of the table.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A health record (see EhrCategory for recordType). id is the local key; ehrId is the server's
 * id, which the record's FileEhr rows point to. A record is stored only after the server has
 * accepted it, so the sync flag goes to the server only and is not a column.
 */
@DatabaseTable(tableName = "ehr")
public class Ehr {

    /**
     * Generated by ORMLite on insert. allowGeneratedIdInsert lets a caller who has set a nonzero
     * id through setId insert the row under that id.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    /**
     * Stays 0 until the server's value is parsed or set. FileEhr rows match on this value, not on
     * id, so a record stored without it links to no files.
     */
    @SerializedName("EhrId")
    @DatabaseField
    private long ehrId;
    @SerializedName("CrnID")
    @DatabaseField
    private long crnID;
    /**
     * A number whose meaning is given by EhrCategory. Nothing here checks that it is a known
     * category.
     */
    @SerializedName("RecordType")
    @DatabaseField
    private int recordType;
    /**
     * Gson parses the JSON date using its configured format, and ORMLite persists it as a Date
     * column. A missing value stays null.
     */
    @SerializedName("Date")
    @DatabaseField
    private Date date;
    @SerializedName("DoctorName")
    @DatabaseField
    private String doctorName;
    @SerializedName("Remark")
    @DatabaseField
    private String remark;
    @SerializedName("Reason")
    @DatabaseField
    private String reason;
    /**
     * Defaults to 0 when the JSON omits it.
     */
    @SerializedName("NoOfDays")
    @DatabaseField
    private int noOfDays;
    @SerializedName("TestName")
    @DatabaseField
    private String testName;
    @SerializedName("LabName")
    @DatabaseField
    private String labName;
    /**
     * Gson reads and writes this flag, but without a DatabaseField ORMLite never stores it. A
     * record loaded from the table therefore always reports false.
     */
    @SerializedName("IsSync")
    private boolean sync;

    public Ehr() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEhrId() {
        return ehrId;
    }

    public void setEhrId(long ehrId) {
        this.ehrId = ehrId;
    }

    public long getCrnID() {
        return crnID;
    }

    public void setCrnID(long crnID) {
        this.crnID = crnID;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    public void setNoOfDays(int noOfDays) {
        this.noOfDays = noOfDays;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getLabName() {
        return labName;
    }

    public void setLabName(String labName) {
        this.labName = labName;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
