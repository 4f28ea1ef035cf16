/*
 * Keeps the signed-in user's account, address, body measurements, medical readings and health
 * scores. They are mapped both to the server's JSON keys and to the ORMLite profile table, keyed
 * by crnID. Most members are plain getters and setters, and the methods at the end derive values
 * from a few fields. getAge parses dateOfBirth, and the BMR, step, both calorie and
 * outdoor-distance targets all call it again on every use. So a birth date that parses to null
 * yields age 0 throughout. The height and weight these methods hand to Calculator are always the
 * metric fields.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.peltatra.pro.Calculator;
import com.peltatra.pro.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The signed-in user: the single row of the profile table, keyed by the CRN, and the account
 * object the server sends and receives. The medical fields carry the same names as in
 * ProfileHistory and ProfileMedical. Password, confirmation and the server's error message travel
 * in JSON only.
 */
@DatabaseTable(tableName = "profile")
public class Profile {

    /**
     * The CRN is the primary key exactly as given, not generated, so writing a Profile with the
     * same CRN targets the existing row.
     */
    @SerializedName("CrnID")
    @DatabaseField(id = true)
    private long crnID;

    @SerializedName("Name")
    @DatabaseField
    private String name;
    @SerializedName("Email")
    @DatabaseField
    private String email;
    @SerializedName("Mobile")
    @DatabaseField
    private String mobile;
    /**
     * An index into Gender's values, as both getGenderText and the BMR call use it. A value
     * outside the enum's range makes getGenderText throw.
     */
    @SerializedName("Gender")
    @DatabaseField
    private int gender;
    /**
     * Kept as the server's text rather than a Date. getAge and getDateOfBirthText parse it each
     * time they are called.
     */
    @SerializedName("DateOfBirth")
    @DatabaseField
    private String dateOfBirth;
    @SerializedName("BloodGroup")
    @DatabaseField
    private String bloodGroup;
    @SerializedName("Address")
    @DatabaseField
    private String address;
    /**
     * addressID, cityID, stateID and countryID sit beside the text fields, and nothing here checks
     * that an id matches its name.
     */
    @SerializedName("AddressID")
    @DatabaseField
    private long addressID;
    @SerializedName("CityID")
    @DatabaseField
    private long cityID;
    @SerializedName("City")
    @DatabaseField
    private String city;
    @SerializedName("StateID")
    @DatabaseField
    private long stateID;
    @SerializedName("State")
    @DatabaseField
    private String state;
    @SerializedName("CountryID")
    @DatabaseField
    private long countryID;
    /**
     * Kept as text, so leading zeros are preserved.
     */
    @SerializedName("Pincode")
    @DatabaseField
    private String pincode;
    @SerializedName("File")
    @DatabaseField
    private String file;
    /**
     * A Profile loaded from the table has these three null, so anything that needs them must fill
     * them again before sending.
     */
    @SerializedName("Password")
    private String password;
    @SerializedName("CnfPassword")
    private String cnfPassword;
    @SerializedName("Error")
    private String error;

    /**
     * Each measure keeps both units plus an int choosing which one the user sees. Calculator is
     * given only heightInCms and weightInKgs, and no waist value, so the metric fields must be set
     * even when the other unit is chosen.
     */
    @SerializedName("HeightInCms")
    @DatabaseField
    private double heightInCms;
    @SerializedName("HeightInFeetInch")
    @DatabaseField
    private String heightInFtIn;
    /**
     * Nothing here converts between the two height fields when this changes, so the caller must
     * keep heightInCms and heightInFtIn in step.
     */
    @SerializedName("HeightUnit")
    @DatabaseField
    private int heightUnit;
    @SerializedName("WeightInKg")
    @DatabaseField
    private double weightInKgs;
    @SerializedName("WeightInLbs")
    @DatabaseField
    private double weightInLbs;
    /**
     * As with height, this only marks the chosen unit, and kilograms and pounds must both be kept
     * current by the caller.
     */
    @SerializedName("WeightUnit")
    @DatabaseField
    private int weightUnit;
    /**
     * Waist is held in whole numbers in both units, unlike height and weight, which are doubles.
     */
    @SerializedName("WaistInCms")
    @DatabaseField
    private int waistInCms;
    @SerializedName("WaistInInch")
    @DatabaseField
    private int waistInInches;
    @SerializedName("WaistUnit")
    @DatabaseField
    private int waistUnit;
    /**
     * Passed as is to BMR, steps, both calorie targets and water. Outdoor distance gets it only
     * through the steps target.
     */
    @SerializedName("LevelOfActivity")
    @DatabaseField
    private int levelOfActivity;
    /**
     * Each Is flag marks a condition, and the readings after it are strings as entered, so this
     * class does no numeric check on them.
     */
    @SerializedName("IsBloodPressure")
    @DatabaseField
    private boolean isBloodPressure;
    @SerializedName("Systolic")
    @DatabaseField
    private String systolicBP;
    @SerializedName("Diastolic")
    @DatabaseField
    private String diastolic;
    @SerializedName("IsDiabeties")
    @DatabaseField
    private boolean isDiabeties;
    @SerializedName("Fasting")
    @DatabaseField
    private String fasting;
    @SerializedName("NonFasting")
    @DatabaseField
    private String nonfasting;
    @SerializedName("IsThyroid")
    @DatabaseField
    private boolean isThyroid;
    @SerializedName("T3")
    @DatabaseField
    private String T3;
    @SerializedName("T4")
    @DatabaseField
    private String t4;
    @SerializedName("Tsh")
    @DatabaseField
    private String tsh;
    @SerializedName("IsCholestrol")
    @DatabaseField
    private boolean isCholestrol;
    @SerializedName("Cholesterol")
    @DatabaseField
    private String cholestrol;
    @SerializedName("Triglyceride")
    @DatabaseField
    private String triglyceride;
    @SerializedName("CholesterolHdl")
    @DatabaseField
    private String cholestrolHdl;
    @SerializedName("CholesterolLdl")
    @DatabaseField
    private String cholestrolLdl;
    @SerializedName("IsAllergy")
    @DatabaseField
    private boolean isAllergy;
    @SerializedName("IsSugar")
    @DatabaseField
    private boolean isSugar;
    @SerializedName("ThreeAm")
    @DatabaseField
    private String threeAM;
    @SerializedName("Bsf")
    @DatabaseField
    private String bsf;
    @SerializedName("Pp")
    @DatabaseField
    private String pp;
    @SerializedName("Bl")
    @DatabaseField
    private String bl;
    @SerializedName("Al")
    @DatabaseField
    private String al;
    @SerializedName("Bd")
    @DatabaseField
    private String bd;
    @SerializedName("Ad")
    @DatabaseField
    private String ad;
    @SerializedName("IsLipid")
    @DatabaseField
    private boolean isLipid;
    @SerializedName("LipidHdl")
    @DatabaseField
    private String lipidHdl;
    @SerializedName("LipidLdl")
    @DatabaseField
    private String lipidLdl;
    @SerializedName("Occupation")
    @DatabaseField
    private String occupation;
    /**
     * Gson reads and writes this under the key IsNormalEyesight, so the stored value is that key's
     * value unchanged.
     */
    @SerializedName("IsNormalEyesight")
    @DatabaseField
    private boolean isEyesightWeak;
    @SerializedName("RightEye")
    @DatabaseField
    private String rightEye;
    @SerializedName("LeftEye")
    @DatabaseField
    private String leftEye;
    @SerializedName("IsSmoking")
    @DatabaseField
    private boolean isSmoking;
    @SerializedName("IsDrinking")
    @DatabaseField
    private boolean isDrinking;
    /**
     * Filled from the server's ModifiedOn key, not a Timestamp key as in the nutrition and
     * prescription models.
     */
    @SerializedName("ModifiedOn")
    @DatabaseField
    private Date timestamp;

    /**
     * The six scores are kept exactly as the server sends them, and no method here computes or
     * checks them.
     */
    @SerializedName("TotalScore")
    @DatabaseField
    private int totalScore;
    @SerializedName("DietScore")
    @DatabaseField
    private int dietScore;
    @SerializedName("LifeStyleScore")
    @DatabaseField
    private int lifeStyleScore;
    @SerializedName("MedicalScore")
    @DatabaseField
    private int medicalScore;
    @SerializedName("StressScore")
    @DatabaseField
    private int stressScore;
    @SerializedName("TargetScore")
    @DatabaseField
    private int targetScore;

    /**
     * ORMLite and Gson build instances through this no-arg constructor, so anything absent keeps
     * the field default: 0, false or null.
     */
    public Profile() {
    }

    public long getCrnID() {
        return crnID;
    }

    /**
     * Changing the CRN after a row exists makes the next write target a different row, since the
     * CRN is the key.
     */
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

    /**
     * Changes getGenderText, the BMR and the outdoor-distance target, and through the BMR both
     * calorie targets.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Every age-based target reads this again on its next call, so no stored age needs clearing
     * when it changes.
     */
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

    public void setAddressID(long addressID) {
        this.addressID = addressID;
    }

    public long getCityID() {
        return cityID;
    }

    public void setCityID(long cityID) {
        this.cityID = cityID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getStateID() {
        return stateID;
    }

    public void setStateID(long stateID) {
        this.stateID = stateID;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCnfPassword() {
        return cnfPassword;
    }

    public void setCnfPassword(String cnfPassword) {
        this.cnfPassword = cnfPassword;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public double getHeightInCms() {
        return heightInCms;
    }

    /**
     * Feeds BMI, BMR, outdoor distance and target weight. Setting only the feet-inch field leaves
     * all four on the old value.
     */
    public void setHeightInCms(double heightInCms) {
        this.heightInCms = heightInCms;
    }

    public String getHeightInFtIn() {
        return heightInFtIn;
    }

    public void setHeightInFtIn(String heightInFtIn) {
        this.heightInFtIn = heightInFtIn;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public double getWeightInKgs() {
        return weightInKgs;
    }

    /**
     * Feeds BMI, BMR and the water target. Setting only the pounds field leaves them on the old
     * value.
     */
    public void setWeightInKgs(double weightInKgs) {
        this.weightInKgs = weightInKgs;
    }

    public double getWeightInLbs() {
        return weightInLbs;
    }

    public void setWeightInLbs(double weightInLbs) {
        this.weightInLbs = weightInLbs;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getWaistInCms() {
        return waistInCms;
    }

    public void setWaistInCms(int waistInCms) {
        this.waistInCms = waistInCms;
    }

    public int getWaistInInches() {
        return waistInInches;
    }

    public void setWaistInInches(int waistInInches) {
        this.waistInInches = waistInInches;
    }

    public int getWaistUnit() {
        return waistUnit;
    }

    public void setWaistUnit(int waistUnit) {
        this.waistUnit = waistUnit;
    }

    public int getLevelOfActivity() {
        return levelOfActivity;
    }

    /**
     * Changing this moves every target except sleep and target weight, and it leaves the BMI
     * unchanged.
     */
    public void setLevelOfActivity(int levelOfActivity) {
        this.levelOfActivity = levelOfActivity;
    }

    public boolean isBloodPressure() {
        return isBloodPressure;
    }

    /**
     * Only the flag changes here. The systolic and diastolic readings stay as they were when it is
     * cleared.
     */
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

    /**
     * Two setCholestrol overloads exist: this boolean one sets the flag, and the String one below
     * sets the reading, so the argument type picks which field is written.
     */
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

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getDietScore() {
        return dietScore;
    }

    public void setDietScore(int dietScore) {
        this.dietScore = dietScore;
    }

    public int getLifeStyleScore() {
        return lifeStyleScore;
    }

    public void setLifeStyleScore(int lifeStyleScore) {
        this.lifeStyleScore = lifeStyleScore;
    }

    public int getMedicalScore() {
        return medicalScore;
    }

    public void setMedicalScore(int medicalScore) {
        this.medicalScore = medicalScore;
    }

    public int getStressScore() {
        return stressScore;
    }

    public void setStressScore(int stressScore) {
        this.stressScore = stressScore;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public void setTargetScore(int targetScore) {
        this.targetScore = targetScore;
    }

    /**
     * Whole years since the date of birth ("yyyy-MM-dd'T'HH:mm:ss"), or 0 when it is not set.
     */
    public int getAge() {
        // When parseGmt returns null, age is 0, and that 0 then flows into the BMR, step and
        // distance targets.
        Date birthDate = DateUtils.getInstance(null).parseGmt(dateOfBirth);
        if (birthDate == null) {
            return 0;
        }
        // Both calendars use the device's default time zone and locale, as Calendar.getInstance
        // gives them.
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        // Example: born 15 June 1990 and checked on 10 June 2024. 2024 − 1990 = 34, the months are
        // equal and day 10 < 15, so the birthday has not come yet and age drops to 33. On 15 June
        // it stays 34.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The date of birth as "dd MMM yyyy", or "" when it is not set.
     */
    public String getDateOfBirthText() {
        return DateUtils.getInstance(null).getDisplayDate(dateOfBirth);
    }

    /**
     * "Female" for 0, "Male" for 1 (Gender order).
     */
    public String getGenderText() {
        // Indexes Gender.values() with gender, so the text follows the enum's order, and a value
        // out of range throws ArrayIndexOutOfBoundsException.
        return Gender.values()[gender].name();
    }

    public double getCalculatedBMI() {
        // Weight goes first, then height, both metric, and the unit choice fields play no part.
        return Calculator.getBMI(weightInKgs, heightInCms);
    }

    public double getCalculatedBMR() {
        // Calls getAge, so an unset birth date sends age 0 into the BMR. The calorie targets below
        // call this method again each time.
        return Calculator.getBMR(gender, weightInKgs, heightInCms, getAge(), levelOfActivity);
    }

    public int getTargetSteps() {
        // Derived from age and activity only, and getTargetOutdoorKms reuses this result.
        return Calculator.getTargetSteps(getAge(), levelOfActivity);
    }

    public int getTargetCaloriesEarn() {
        // Recomputes the BMR, and with it the age, on every call.
        return Calculator.getTargetCalorieEarn(getCalculatedBMR(), levelOfActivity);
    }

    public int getTargetCaloriesBurn() {
        // Same inputs as the earn target, handed to a separate Calculator rule.
        return Calculator.getTargetCalorieBurn(getCalculatedBMR(), levelOfActivity);
    }

    public double getTargetOutdoorKms() {
        // Takes height, gender and the step target, so it also shifts with age and activity
        // through getTargetSteps.
        return Calculator.getTargetOutdoorKms(heightInCms, gender, getTargetSteps());
    }

    public int getTargetSleep() {
        // Takes no argument from the profile, so no field here changes it.
        return Calculator.getTargetSleep();
    }

    public int getTargetWaterInGlasses() {
        // Depends on weight in kilograms and activity level, not on height or age.
        return Calculator.getTargetWaterInGlasses(weightInKgs, levelOfActivity);
    }

    public double getTargetWeight() {
        // Depends on height in centimetres only.
        return Calculator.getTargetWeight(heightInCms);
    }
}
