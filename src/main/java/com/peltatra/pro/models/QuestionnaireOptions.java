/*
 * Row of the "questionnaire_options" table linking a question id and an option id to an integer
 * value. It is filled from JSON via Gson names or by the three-argument constructor. The generated
 * id has no accessor, so only ORMLite uses it.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "questionnaire_options")
public class QuestionnaireOptions {

  @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
  private long id;
  @SerializedName("QID")
  @DatabaseField(canBeNull = false)
  private int questionId;
  @SerializedName("OPTID")
  @DatabaseField
  private String optionId;
  @SerializedName("OptionValue")
  @DatabaseField
  private int optionValue;

  public QuestionnaireOptions() {

  }

  /**
   * Leaves id at 0 so ORMLite assigns a key on insert.
   */
  public QuestionnaireOptions(int questionId, String optionId, int optionValue) {
    this.questionId = questionId;
    this.optionId = optionId;
    this.optionValue = optionValue;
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

  public int getOptionValue() {
    return optionValue;
  }

  public void setOptionValue(int optionValue) {
    this.optionValue = optionValue;
  }
}
