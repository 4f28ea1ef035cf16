/*
 * Holds one stored snapshot of a member's profile and medical answers, mapped both to an ORMLite
 * table and to Gson JSON keys, so one server record can be parsed and saved as a row. Most members
 * are plain getter and setter pairs over strings, flags and int unit codes. Height is the
 * exception: it is kept as centimetres and as a "feet.inches" string, and setHeightInCms and
 * setHeightInFtIn each fill the other form while it is still blank or 0, using the two conversion
 * methods here. Whichever height setter runs first decides both values; a later call to the other
 * setter changes only its own field.
 */
package com.peltatra.pro.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Rows are stored in the profileHistory table, keyed by id rather than crnID, so several rows can
 * share one crnID.
 */
@DatabaseTable(tableName = "profileHistory")
public class ProfileHistory {


    /**
     * ORMLite assigns this id on insert while it is 0; allowGeneratedIdInsert lets a row created
     * with a non-zero id keep that id. It has no SerializedName, so Gson uses the key id.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private  long id;

    @DatabaseField
    @SerializedName("CrnID")
    private long crnID;

    @DatabaseField
    @SerializedName("HeightInCms")
    private double heightInCms;

    /**
     * Written as feet, a dot, then whole inches, so "5.11" means 5 ft 11 in, not 5.11 ft;
     * feetToCentimeter reads this form and centimeterToFeet writes it.
     */
    @DatabaseField
    @SerializedName("HeightInFeetInch")
    private String heightInFtIn;

    /**
     * Unit codes are stored as given; the height conversions below run without consulting
     * heightUnit.
     */
    @DatabaseField
    @SerializedName("HeightUnit")
    private int heightUnit;

    @DatabaseField
    @SerializedName("WeightInKg")
    private double weightInKgs;

    /**
     * Kilogram and pound values are stored independently; unlike height, no setter here derives
     * one from the other.
     */
    @DatabaseField
    @SerializedName("WeightInLbs")
    private double weightInLbs;
    @DatabaseField
    @SerializedName("WeightUnit")
    private int weightUnit;
    @DatabaseField
    @SerializedName("WaistInCms")
    private int waistInCms;
    @DatabaseField
    @SerializedName("WaistInInch")
    private int waistInInChes;
    @DatabaseField
    @SerializedName("WaistUnit")
    private int waistUnit;

    @DatabaseField
    @SerializedName("LevelOfActivity")
    private int levelOfActivity;
    @DatabaseField
    @SerializedName("IsBloodPressure")
    private boolean isBloodPressure;
    /**
     * Readings like this are kept as strings exactly as received, so empty or non-numeric text is
     * stored without parsing.
     */
    @DatabaseField
    @SerializedName("Systolic")
    private String systolicBP;

    @DatabaseField
    @SerializedName("Diastolic")
    private String diastolic;
    @DatabaseField
    @SerializedName("IsDiabeties")
    private boolean isDiabeties;
    @DatabaseField
    @SerializedName("Fasting")
    private String fasting;
    @DatabaseField
    @SerializedName("NonFasting")
    private String nonfasting;
    @DatabaseField
    @SerializedName("IsThyroid")
    private boolean isThyroid;
    @DatabaseField
    @SerializedName("Ad")
    private String ad;
    @DatabaseField
    @SerializedName("Tsh")
    private String tsh;

    @DatabaseField
    @SerializedName("IsCholestrol")
    private boolean isCholestrol;
    @DatabaseField
    @SerializedName("Cholesterol")
    private String cholestrol;
    @DatabaseField
    @SerializedName("Triglyceride")
    private String triglyceride;
    @DatabaseField
    @SerializedName("CholesterolHdl")
    private String cholestrolHdl;
    @DatabaseField
    @SerializedName("CholesterolLdl")
    private String cholestrolLdl;
    @DatabaseField
    @SerializedName("IsAllergy")
    private boolean isAllergy;

    @DatabaseField
    @SerializedName("IsSugar")
    private boolean isSugar;
    @DatabaseField
    @SerializedName("ThreeAm")
    private String threeAM;
    @DatabaseField
    @SerializedName("Bsf")
    private String bsf;
    @DatabaseField
    @SerializedName("Pp")
    private String pp;
    @DatabaseField
    @SerializedName("Bl")
    private String bl;
    @DatabaseField
    @SerializedName("Al")
    private String al;

    @DatabaseField
    @SerializedName("Bd")
    private String bd;

    @DatabaseField
    @SerializedName("IsLipid")
    private boolean isLipid;

    @DatabaseField
    @SerializedName("LipidHdl")
    private String lipidHdl;

    @DatabaseField
    @SerializedName("LipidLdl")
    private String lipidLdl;

    @DatabaseField
    @SerializedName("Occupation")
    private String occupation;

    /**
     * Read from and written to the JSON key IsNormalEyesight.
     */
    @DatabaseField
    @SerializedName("IsNormalEyesight")
    private boolean isEyesightWeak;

    @DatabaseField
    @SerializedName("RightEye")
    private String rightEye;

    @DatabaseField
    @SerializedName("LeftEye")
    private String leftEye;

    @DatabaseField
    @SerializedName("IsSmoking")
    private boolean isSmoking;

    @DatabaseField
    @SerializedName("IsDrinking")
    private boolean isDrinking;

    /**
     * Gson maps this Date to the key ModifiedOn; its text form follows the date settings of the
     * Gson instance, which this class does not set.
     */
    @SerializedName("ModifiedOn")
    @DatabaseField
    private java.util.Date timestamp;

    @DatabaseField
    @SerializedName("T3")
    private String T3;

    @DatabaseField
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
        return heightInCms;
    }

    /**
     * @param heightInCms
     *            the heightInCms to set
     */
    public void setHeightInCms(double heightInCms) {
        // Storing the value first matters: the nested setHeightInFtIn checks getHeightInCms, finds
        // it already set, and does not call back here.
        this.heightInCms = heightInCms;
        // Only a null or blank feet-inches string is replaced, so a value set earlier stays. Gson
        // writes fields directly rather than through setters, so this fill does not run while
        // parsing JSON.
        if (heightInFtIn==null || heightInFtIn.trim().length()==0 ){
            // Example: setHeightInCms(180) with no feet-inches value stores "5.11". With 0 the
            // chain still ends: "0.0" is stored, setHeightInFtIn converts it back to 0, and this
            // check then sees a non-blank string.
            setHeightInFtIn(centimeterToFeet(String.valueOf(heightInCms)));
        }
    }

    // Parses a "feet.inches" string into centimetres
    public double feetToCentimeter(String feet){
        // The result starts at 0, so null, empty or dot-less input returns 0.
        double dCentimeter = 0,tempDouble;
        String tempfeet;
        String tempInch;
        if (!TextUtils.isEmpty(feet)) {

            // Only input containing a dot is converted; "6" on its own yields 0 centimetres.
            if (feet.contains(".")){
                // The limit -1 keeps a trailing empty part, so "5." splits into "5" and "" and
                // index 1 below exists.
                String feet1[] = feet.split("\\.", -1);
                tempfeet = feet1[0];
                // A leading dot, as in ".7", leaves the feet part empty; it is read as 0 feet.
                if (tempfeet.trim().length()==0){
                    tempfeet="0";
                }
                tempDouble=0;

                if (!TextUtils.isEmpty(tempfeet)) {
                    // Non-numeric text makes Double.valueOf throw NumberFormatException, which
                    // reaches the caller; each foot adds 30.48 cm.
                    tempDouble = Double.valueOf(tempfeet);
                    dCentimeter = dCentimeter + (double) (tempDouble * 30.48);
                }
            }
            if (feet.contains(".")){
                String feet2[] = feet.split("\\.", -1);
                // Only the first two parts are used; with "5.11.2" the third part is ignored.
                tempInch = feet2[1];
                if (tempInch.trim().length()==0){
                    tempInch="0";
                }
                if (!TextUtils.isEmpty(tempInch)) {
                    // The digits after the dot count as whole inches at 2.54 cm each: "5.11" gives
                    // 5 × 30.48 + 11 × 2.54 = 152.4 + 27.94 = 180.34.
                    tempDouble = Double.valueOf(tempInch);
                    dCentimeter = dCentimeter + (double) (tempDouble * 2.54);
                }
            }
        }

        return dCentimeter;
    }

    // Formats centimetres as "feet.inches"
    public String centimeterToFeet(String centemeter){
        double dCentimeter;
        int feetPart=0, inchesPart=0;
        // Null or empty input skips the arithmetic and returns "0.0".
        if (!TextUtils.isEmpty(centemeter)) {

            // Throws NumberFormatException when the text is not a number.
            dCentimeter = Double.valueOf(centemeter);
            // Total inches divided by 12 and floored gives whole feet: 180 cm is about 70.87 in,
            // so 5 feet.
            feetPart = (int)Math.floor(dCentimeter/2.54/12);
            // Prints the remaining inches to standard output; the returned value does not depend
            // on it.
            System.out.println((dCentimeter/2.54) - (feetPart*12));
            // The remaining inches are rounded up, not to nearest: 70.87 − 60 = 10.87 becomes 11,
            // so 180 cm returns "5.11".
            inchesPart = (int) Math.ceil((dCentimeter) / 2.54 - feetPart * 12);
        }
        // Joined with a dot so feetToCentimeter can read the result back.
        return String.valueOf(feetPart)+"."+ String.valueOf(inchesPart);
    }

    /**
     * @return the heightInFtIn
     */
    public String getHeightInFtIn() {

        return heightInFtIn;
    }

    /**
     * @param heightInFtIn
     *            the heightInFtIn to set
     */
    public void setHeightInFtIn(String heightInFtIn) {
        // Stored before the check so the nested setHeightInCms call sees a non-blank string and
        // does not convert back again.
        this.heightInFtIn = heightInFtIn;
        // Centimetres are derived only while still 0: setHeightInFtIn("6.0") after
        // setHeightInCms(180) leaves 180 unchanged.
        if (getHeightInCms()==0){
            // Dot-less input such as "6" converts to 0, so centimetres stay 0 while this string is
            // kept.
            setHeightInCms(feetToCentimeter(heightInFtIn));
        }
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
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        // A non-zero id set before insert is kept, as allowGeneratedIdInsert permits.
        this.id = id;
    }

    /**
     * @return the weightInKgs
     */
    public double getWeightInKgs() {

        return  weightInKgs;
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
        return  weightInLbs;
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
        return  waistInCms;
    }

    /**
     * @param waistInCms
     *            the waistInCms to set
     */
    public void setWaistInCms(int waistInCms) {
        this.waistInCms = waistInCms;
    }

    /**
     * @return the waistInInChes
     */
    public int getWaistInInChes() {
        return waistInInChes;
    }

    /**
     * @param waistInInChes
     *            the waistInInChes to set
     */
    public void setWaistInInChes(int waistInInChes) {
        this.waistInInChes = waistInInChes;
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
     * Flags use is/set names with no get prefix; each flag is stored on its own and does not clear
     * or check the readings that follow it.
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
        // Assigns the upper-case field T3; the parameter name differs from it only in case.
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

    /**
     * This class never stamps the time itself; the value comes only from JSON or from a caller of
     * this setter.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

}
