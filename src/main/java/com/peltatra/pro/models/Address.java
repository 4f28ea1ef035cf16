package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One city of the server's location list. The city id is the key, so a repeated sync updates the
 * row instead of adding another.
 */
@DatabaseTable(tableName = "address")
public class Address {

    @SerializedName("CityID")
    @DatabaseField(id = true)
    private long cityID;
    @SerializedName("CityName")
    @DatabaseField
    private String cityName;
    @SerializedName("StateID")
    @DatabaseField
    private long stateID;
    @SerializedName("StateName")
    @DatabaseField
    private String stateName;
    @SerializedName("CountryID")
    @DatabaseField
    private long countryID;

    public Address() {
    }

    /**
     * The id of an address is its city id.
     */
    public long getId() {
        return cityID;
    }

    public long getCityID() {
        return cityID;
    }

    public void setCityID(long cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public long getStateID() {
        return stateID;
    }

    public void setStateID(long stateID) {
        this.stateID = stateID;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public long getCountryID() {
        return countryID;
    }

    public void setCountryID(long countryID) {
        this.countryID = countryID;
    }
}
