/*
 * Models one answered questionnaire item, stored in the "questionnaire" table through ORMLite and
 * exchanged as JSON through Gson's serialized names. Besides plain accessors, two static factories
 * build ready-made answers from the current profile. They read Globals.profile for the value and
 * the database helper's user profile for the CrnID, so both must be loaded before either factory
 * is called. Each factory stamps modifiedOn with the current time and leaves id at 0, qanId at 0
 * and isSync false.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.Globals;

import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = "questionnaire")
public class Questionnaire {
  @SerializedName("QID")
  @DatabaseField(canBeNull = false)
  private int questionId;
  @SerializedName("OPTID")
  @DatabaseField
  private String optionId;
  @SerializedName("CrnID")
  @DatabaseField
  private String crnID;
  @SerializedName("QANID")
  @DatabaseField
  private int qanId = 0;
  @SerializedName("ModifiedOn")
  @DatabaseField
  private Date modifiedOn;
  @SerializedName("SECID")
  @DatabaseField
  private int sectionId;
  @SerializedName("IsDeleted")
  private boolean isDelete;

  @DatabaseField
  private boolean isSync;

  /**
   * The local key is generated on insert; allowGeneratedIdInsert lets a row that already has a
   * nonzero id keep it.
   */
  @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
  private long id;

  public Questionnaire() {

  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getQuestionId() {
    return questionId;
  }

  public void setQuestionId(int questionId) {
    this.questionId = questionId;
  }

  public String getOptionId() {
    return optionId;
  }

  public void setOptionId(String optionId) {
    this.optionId = optionId;
  }


  public String getCrnID() {
    return crnID;
  }

  public void setCrnID(String crnID) {
    this.crnID = crnID;
  }

  public Date getModifiedOn() {
    return modifiedOn;
  }

  public void setModifiedOn(Date modifiedOn) {
    this.modifiedOn = modifiedOn;
  }

  public boolean isSync() {
    return isSync;
  }

  public void setSync(boolean sync) {
    isSync = sync;
  }

  public int getQanId() {
    return qanId;
  }

  public void setQanId(int qanId) {
    this.qanId = qanId;
  }

  public int getSectionId() {
    return sectionId;
  }

  public void setSectionId(int sectionId) {
    this.sectionId = sectionId;
  }

  public boolean isDelete() {
    return isDelete;
  }

  public void setDelete(boolean delete) {
    isDelete = delete;
  }


  public static Questionnaire getBMIQuestion() {
    // Maps the profile's BMI range to the answer option id of question 122
    int optionId = 0;
    double bmi = Globals.profile.getCalculatedBMI();
    // Example: a BMI of 22.0 falls in the 18.5 to 24.99 band and gives option 356, while 31.2
    // gives 358.
    if (bmi < 17.5) optionId = 354;
    else if (bmi >= 17.5 && bmi <= 18.49) optionId = 355;
    else if (bmi >= 18.5 && bmi <= 24.99) optionId = 356;
    else if (bmi >= 25 && bmi <= 30.0) optionId = 357;
    else if (bmi >= 30) optionId = 358;
    Questionnaire questionnaire = new Questionnaire();
    questionnaire.setQuestionId(122);
    questionnaire.setOptionId(String.valueOf(optionId));
    // The CrnID comes from the stored user profile, not Globals.profile, and is turned into text
    // with String.valueOf.
    questionnaire.setCrnID(String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
    questionnaire.setModifiedOn(Calendar.getInstance().getTime());
    questionnaire.setSectionId(1);
    return questionnaire;
  }

  public static Questionnaire getActivityLevelQuestion() {
    // Maps the profile's activity level to the answer option id of question 105
    int optionId = 0;
    int activityLevel = Globals.profile.getLevelOfActivity();
    // Levels outside 0 to 3 leave the option id at 0, stored as the text "0".
    if (activityLevel == 0) optionId = 321;
    else if (activityLevel == 1) optionId = 322;
    else if (activityLevel == 2) optionId = 323;
    else if (activityLevel == 3) optionId = 324;
    Questionnaire questionnaire = new Questionnaire();
    questionnaire.setQuestionId(105);
    questionnaire.setOptionId(String.valueOf(optionId));
    questionnaire.setCrnID(String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
    questionnaire.setModifiedOn(Calendar.getInstance().getTime());
    questionnaire.setSectionId(3);
    return questionnaire;
  }
}
