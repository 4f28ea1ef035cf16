/*
 * A plain Gson data holder for the user's personal details. Each private field carries a
 * @SerializedName key, so Gson reads and writes capitalised JSON keys such as "CrnID" or
 * "DateOfBirth" instead of the Java field names. The getters and setters only read and assign the
 * fields, so null or empty text passes through unchanged.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;

/**
 * The personal part of the profile, as sent to the server when the user edits it. Names and
 * types are those of Profile.
 */
public class ProfilePersonal {

    /**
     * When a key is missing from the JSON, this long, like the other numeric fields, stays at its
     * Java default of 0.
     */
    @SerializedName("CrnID")
    private long crnID;
    @SerializedName("Name")
    private String name;
    @SerializedName("Email")
    private String email;
    /**
     * Mobile, like pincode, is kept as text, so leading zeros survive that a numeric field would
     * drop.
     */
    @SerializedName("Mobile")
    private String mobile;
    /**
     * Gender is a bare int code, and this class defines none of its values.
     */
    @SerializedName("Gender")
    private int gender;
    /**
     * The date of birth stays as text in whatever format the JSON holds, since nothing here parses
     * it.
     */
    @SerializedName("DateOfBirth")
    private String dateOfBirth;
    @SerializedName("BloodGroup")
    private String bloodGroup;
    @SerializedName("Address")
    private String address;
    /**
     * AddressID has a getter but no setter, so in the shown code it gets a value only from Gson,
     * else 0.
     */
    @SerializedName("AddressID")
    private long addressID;
    @SerializedName("CityID")
    private long cityID;
    @SerializedName("StateID")
    private long stateID;
    @SerializedName("CountryID")
    private long countryID;
    @SerializedName("Pincode")
    private String pincode;

    public long getCrnID() {
        return crnID;
    }

    public void setCrnID(long crnID) {
        this.crnID = crnID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getAddressID() {
        return addressID;
    }

    public long getCityID() {
        return cityID;
    }

    public void setCityID(long cityID) {
        this.cityID = cityID;
    }

    public long getStateID() {
        return stateID;
    }

    public void setStateID(long stateID) {
        this.stateID = stateID;
    }

    public long getCountryID() {
        return countryID;
    }

    public void setCountryID(long countryID) {
        this.countryID = countryID;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
