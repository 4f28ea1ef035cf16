package com.peltatra.pro.models;

/**
 * One option of a multi-select question: its title, the question and option ids it is saved
 * under, and whether it is checked. It travels between screens as Gson JSON.
 */
public class MultiSelectItem {

    private String title;
    private int questionId;
    private String optionId;
    private boolean checked;
    /**
     * Whether the option opens the treatment sub-section of its row.
     */
    private boolean subSection;

    public MultiSelectItem(String title, int questionId, String optionId, boolean checked, boolean subSection) {
        this.title = title;
        this.questionId = questionId;
        this.optionId = optionId;
        this.checked = checked;
        this.subSection = subSection;
    }

    public String getTitle() {
        return title;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getOptionId() {
        return optionId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSubSection() {
        return subSection;
    }
}
