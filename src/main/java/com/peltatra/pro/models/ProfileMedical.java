/*
 * Carries the current profile and medical answers under the same JSON keys as ProfileHistory, so
 * one JSON record can be read into either class. Here the setters only store values and the unit
 * conversions happen in the getters: each height, weight or waist getter fills its own field from
 * the paired unit through Calculator when that field is 0 or blank, writes the result back, then
 * reports negatives as 0. Because these getters write back, calling them changes field values,
 * including what Gson would later serialize from this object.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.peltatra.pro.Calculator;

import java.util.Date;

public class ProfileMedical {
    @SerializedName("CrnID")
    private long crnID;

    /**
     * Reads as 0 until set; getHeightInCms treats 0 as missing and derives it from heightInFtIn.
     */
    @SerializedName("HeightInCms")
    private double heightInCms;

    @SerializedName("HeightInFeetInch")
    private String heightInFtIn;

    @SerializedName("HeightUnit")
    private int heightUnit;

    @SerializedName("WeightInKg")
    @DatabaseField
    private double weightInKgs;

    @DatabaseField
    @SerializedName("WeightInLbs")
    private double weightInLbs;
    @DatabaseField
    @SerializedName("WeightUnit")
    private int weightUnit;
    @DatabaseField
    @SerializedName("WaistInCms")
    private int waistInCms;
    /**
     * Holds whole inches; the Java name differs from ProfileHistory's waistInInChes, but the JSON
     * key WaistInInch is the same.
     */
    @DatabaseField
    @SerializedName("WaistInInch")
    private int waistInInches;
    @DatabaseField
    @SerializedName("WaistUnit")
    private int waistUnit;

    @SerializedName("LevelOfActivity")
    private int levelOfActivity;
    @SerializedName("IsBloodPressure")
    private boolean isBloodPressure;
    @SerializedName("Systolic")
    private String systolicBP;

    @SerializedName("Diastolic")
    private String diastolic;
    @SerializedName("IsDiabeties")
    private boolean isDiabeties;
    @SerializedName("Fasting")
    private String fasting;
    @SerializedName("NonFasting")
    private String nonfasting;
    @SerializedName("IsThyroid")
    private boolean isThyroid;
    @SerializedName("Ad")
    private String ad;
    @SerializedName("Tsh")
    private String tsh;

    @SerializedName("IsCholestrol")
    private boolean isCholestrol;
    @SerializedName("Cholesterol")
    private String cholestrol;
    @SerializedName("Triglyceride")
    private String triglyceride;
    @SerializedName("CholesterolHdl")
    private String cholestrolHdl;
    @SerializedName("CholesterolLdl")
    private String cholestrolLdl;
    @SerializedName("IsAllergy")
    private boolean isAllergy;

    @SerializedName("IsSugar")
    private boolean isSugar;
    @SerializedName("ThreeAm")
    private String threeAM;
    @SerializedName("Bsf")
    private String bsf;
    @SerializedName("Pp")
    private String pp;
    @SerializedName("Bl")
    private String bl;
    @SerializedName("Al")
    private String al;

    @SerializedName("Bd")
    private String bd;

    @SerializedName("IsLipid")
    private boolean isLipid;

    @SerializedName("LipidHdl")
    private String lipidHdl;

    @SerializedName("LipidLdl")
    private String lipidLdl;

    @SerializedName("Occupation")
    private String occupation;

    /**
     * Filled from the JSON key IsNormalEyesight.
     */
    @SerializedName("IsNormalEyesight")
    private boolean isEyesightWeak;

    @SerializedName("RightEye")
    private String rightEye;

    @SerializedName("LeftEye")
    private String leftEye;

    @SerializedName("IsSmoking")
    private boolean isSmoking;

    @SerializedName("IsDrinking")
    private boolean isDrinking;

    @SerializedName("ModifiedOn")
    private java.util.Date timestamp;

    @SerializedName("T3")
    private String T3;

    @SerializedName("T4")
    private String t4;



    /**
     * @return the crnID
     */
    public long getCrnID() {
        return crnID;
    }

    /**
     * @param crnID
     *            the crnID to set
     */
    public void setCrnID(long crnID) {
        this.crnID = crnID;
    }
    /**
     * @return the heightInCms
     */
    public double getHeightInCms() {
        // A 0 field is replaced with the value Calculator.feetToCentimeter gives for heightInFtIn
        // and keeps it for later calls. Because the field is no longer 0 afterwards, a later
        // setHeightInFtIn does not change what this returns.
        heightInCms = heightInCms==0 ? Calculator.feetToCentimeter(heightInFtIn) : heightInCms;
        // A negative stored value is reported as 0, but the field itself keeps the negative value.
        return  heightInCms < 0 ? 0 : heightInCms;
    }

    /**
     * @param heightInCms
     *            the heightInCms to set
     */
    public void setHeightInCms(double heightInCms) {
        this.heightInCms = heightInCms;

    }

    /**
     * @return the heightInFtIn
     */
    public String getHeightInFtIn() {
        // Null or blank counts as missing; the fill reads the raw heightInCms field, not
        // getHeightInCms, so it does not chain into the reverse conversion.
        if (heightInFtIn==null || heightInFtIn.trim().length()==0 ){
            // The derived string is kept in the field; with heightInCms at 0 the input passed to
            // Calculator is "0.0".
            heightInFtIn = Calculator.centimeterToFeet(String.valueOf(heightInCms));
        }
        // The string is parsed as a plain number only to test its sign: "5.11" parses to 5.11 and
        // is returned unchanged, while "-1.0" becomes "0.0". Text that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        return  heightInFtIn==null ? "0.0" : Double.parseDouble(heightInFtIn) < 0 ? "0.0" : heightInFtIn;
    }

    /**
     * @param heightInFtIn
     *            the heightInFtIn to set
     */
    public void setHeightInFtIn(String heightInFtIn) {
        // Stores only; centimetres are recomputed on the next getHeightInCms call, and only while
        // that field is still 0.
        this.heightInFtIn = heightInFtIn;
    }

    /**
     * @return the heightUnit
     */
    public int getHeightUnit() {
        return heightUnit;
    }

    /**
     * @param heightUnit
     *            the heightUnit to set
     */
    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }


    /**
     * @return the weightInKgs
     */
    public double getWeightInKgs() {

        // Kilograms are derived from pounds only while the field is 0, and the result is stored,
        // so later pound changes do not update it.
        weightInKgs = weightInKgs==0 ? Calculator.poundToKilograms(weightInLbs) : weightInKgs;
        // Negative values read as 0; the field is left as stored.
        return  weightInKgs < 0 ? 0 : weightInKgs;
    }

    /**
     * @param weightInKgs
     *            the weightInKgs to set
     */
    public void setWeightInKgs(double weightInKgs) {
        this.weightInKgs = weightInKgs;
    }

    /**
     * @return the weightInLbs
     */
    public double getWeightInLbs() {
        // The same fill in the other direction, reading the raw kilogram field rather than
        // getWeightInKgs.
        weightInLbs = weightInLbs==0 ? Calculator.kgToLbConverter(weightInKgs) : weightInLbs;
        return  weightInLbs < 0 ? 0 : weightInLbs;
    }

    /**
     * @param weightInLbs
     *            the weightInLbs to set
     */
    public void setWeightInLbs(double weightInLbs) {
        this.weightInLbs = weightInLbs;
    }

    /**
     * @return the weightUnit
     */
    public int getWeightUnit() {
        return weightUnit;
    }

    /**
     * @param weightUnit
     *            the weightUnit to set
     */
    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    /**
     * @return the waistInCms
     */
    public int getWaistInCms() {
        // Waist is kept in whole units: the converted value is assigned to this int field, so
        // Calculator.inchToCentimetre must return an int-compatible type.
        waistInCms = waistInCms==0? Calculator.inchToCentimetre(waistInInches): waistInCms;
        return  waistInCms < 0 ? 0 : waistInCms;
    }

    /**
     * @param waistInCms
     *            the waistInCms to set
     */
    public void setWaistInCms(int waistInCms) {
        this.waistInCms = waistInCms;
    }

    /**
     * @return the waistInInches
     */
    public int getWaistInInches() {
        // The same fill in reverse, from the raw centimetre field; with both fields 0 the input
        // passed to Calculator is 0.
        waistInInches = waistInInches==0?Calculator.CentimetreToInches(waistInCms):waistInInches;
        return waistInInches < 0 ? 0 : waistInInches;
    }

    /**
     * @param waistInInches The waistInInches to set
     */
    public void setWaistInInches(int waistInInches) {
        // Stores only; getWaistInCms uses this value only while the centimetre field is 0.
        this.waistInInches = waistInInches;
    }

    /**
     * @return the waistUnit
     */
    public int getWaistUnit() {
        return waistUnit;
    }

    /**
     * @param waistUnit
     *            the waistUnit to set
     */
    public void setWaistUnit(int waistUnit) {
        this.waistUnit = waistUnit;
    }

    /**
     * @return the levelOfActivity
     */
    public int getLevelOfActivity() {
        return levelOfActivity;
    }

    /**
     * @param levelOfActivity
     *            the levelOfActivity to set
     */
    public void setLevelOfActivity(int levelOfActivity) {
        this.levelOfActivity = levelOfActivity;
    }

    /**
     * From here on, the setters store flags and readings with no conversion or validation, unlike
     * the height, weight and waist getters above.
     */
    public boolean isBloodPressure() {
        return isBloodPressure;
    }

    public void setBloodPressure(boolean bloodPressure) {
        isBloodPressure = bloodPressure;
    }

    public String getSystolicBP() {
        return systolicBP;
    }

    public void setSystolicBP(String systolicBP) {
        this.systolicBP = systolicBP;
    }

    public String getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(String diastolic) {
        this.diastolic = diastolic;
    }

    public boolean isDiabeties() {
        return isDiabeties;
    }

    public void setDiabeties(boolean diabeties) {
        isDiabeties = diabeties;
    }

    public String getFasting() {
        return fasting;
    }

    public void setFasting(String fasting) {
        this.fasting = fasting;
    }

    public String getNonfasting() {
        return nonfasting;
    }

    public void setNonfasting(String nonfasting) {
        this.nonfasting = nonfasting;
    }

    public boolean isThyroid() {
        return isThyroid;
    }

    public void setThyroid(boolean thyroid) {
        isThyroid = thyroid;
    }

    public String getT3() {
        return T3;
    }

    public void setT3(String t3) {
        // Assigns the upper-case field T3.
        T3 = t3;
    }

    public String getT4() {
        return t4;
    }

    public void setT4(String t4) {
        this.t4 = t4;
    }

    public String getTsh() {
        return tsh;
    }

    public void setTsh(String tsh) {
        this.tsh = tsh;
    }
    public boolean isCholestrol() {
        return isCholestrol;
    }

    public void setCholestrol(boolean cholestrol) {
        isCholestrol = cholestrol;
    }

    public String getCholestrol() {
        return cholestrol;
    }

    public void setCholestrol(String cholestrol) {
        this.cholestrol = cholestrol;
    }
    public String getTriglyceride() {
        return triglyceride;
    }

    public void setTriglyceride(String triglyceride) {
        this.triglyceride = triglyceride;
    }

    public String getCholestrolHdl() {
        return cholestrolHdl;
    }

    public void setCholestrolHdl(String cholestrolHdl) {
        this.cholestrolHdl = cholestrolHdl;
    }

    public String getCholestrolLdl() {
        return cholestrolLdl;
    }

    public void setCholestrolLdl(String cholestrolLdl) {
        this.cholestrolLdl = cholestrolLdl;
    }
    public boolean isAllergy() {
        return isAllergy;
    }

    public void setAllergy(boolean allergy) {
        isAllergy = allergy;
    }

    public boolean isSugar() {
        return isSugar;
    }

    public void setSugar(boolean sugar) {
        isSugar = sugar;
    }

    public String getThreeAM() {
        return threeAM;
    }

    public void setThreeAM(String threeAM) {
        this.threeAM = threeAM;
    }

    public String getBsf() {
        return bsf;
    }

    public void setBsf(String bsf) {
        this.bsf = bsf;
    }

    public String getPp() {
        return pp;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    public String getBl() {
        return bl;
    }

    public void setBl(String bl) {
        this.bl = bl;
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
    }

    public String getBd() {
        return bd;
    }

    public void setBd(String bd) {
        this.bd = bd;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public boolean isLipid() {
        return isLipid;
    }

    public void setLipid(boolean lipid) {
        isLipid = lipid;
    }

    public String getLipidHdl() {
        return lipidHdl;
    }

    public void setLipidHdl(String lipidHdl) {
        this.lipidHdl = lipidHdl;
    }

    public String getLipidLdl() {
        return lipidLdl;
    }

    public void setLipidLdl(String lipidLdl) {
        this.lipidLdl = lipidLdl;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public boolean isEyesightWeak() {
        return isEyesightWeak;
    }

    public void setEyesightWeak(boolean eyesightWeak) {
        isEyesightWeak = eyesightWeak;
    }

    public String getRightEye() {
        return rightEye;
    }

    public void setRightEye(String rightEye) {
        this.rightEye = rightEye;
    }

    public String getLeftEye() {
        return leftEye;
    }

    public void setLeftEye(String leftEye) {
        this.leftEye = leftEye;
    }

    public boolean isSmoking() {
        return isSmoking;
    }

    public void setSmoking(boolean smoking) {
        isSmoking = smoking;
    }

    public boolean isDrinking() {
        return isDrinking;
    }

    public void setDrinking(boolean drinking) {
        isDrinking = drinking;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

}
