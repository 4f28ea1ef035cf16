/*
 * Runs a five-section health questionnaire. Each RadioGroup is tagged with a question id and each
 * RadioButton with an option id, while multi-choice prompts open MultiItemSelectActivity and come
 * back as JSON lists of MultiSelectItem. Saved answers are read from the local database off the UI
 * thread and replayed by checking buttons, which runs the same onCheckedChanged path as taps;
 * loadingCompleted tells the two apart. Every change joins the pending questionnaires list, and
 * hidden or unticked answers join questionnairesToDelete, until saveData writes both and may post
 * rows to the server. Tag-keyed maps of answered flags drive the progress count on each tab.
 */
package com.peltatra.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.models.MultiSelectItem;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.QuestionnaireOptions;
import com.peltatra.pro.models.Section;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionnaireActivity extends CommonActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * The Section whose layout is on screen; changeSection sets it, and the previous/next handler
     * steps from its index in sections.
     */
    private Section currentSection;
    /**
     * Tab order built by addSections; the previous/next buttons and their neighbour icons follow
     * this list's order.
     */
    private List<Section> sections;
    /**
     * Answers waiting for saveData. Each check change appends a new entry and leaves older entries
     * for the same question in place. Replaying saved answers during loading also fires
     * onCheckedChanged, so restored answers land here too.
     */
    private List<Questionnaire> questionnaires;
    private RelativeLayout buttonAbout, buttonMedical, buttonLifestyle, buttonDiet, buttonStress, buttonPrevious, buttonNext;
    private ImageView imageButtonAbout, imageButtonMedical, imageButtonLifestyle, imageButtonDiet, imageButtonStress, imagePrevious, imageNext;
    private TextView titleButtonAbout, titleButtonMedical, titleButtonLifestyle, titleButtonDiet, titleButtonStress, progressButtonAbout, progressButtonMedical, progressButtonLifestyle, progressButtonDiet, progressButtonStress;
    private TextView tvFeelings, tvThoughts, tvWorkingLife, tvPersonalLife, tvFamilyLife, tvPersonalHealth, tvFinancialHealth, tvStressedActivities;
    private TextView tvFeelingsSelected, tvThoughtsSelected, tvWorkingLifeSelected, tvPersonalLifeSelected, tvFamilyLifeSelected, tvPersonalHealthSelected, tvFinancialHealthSelected, tvStressedActivitiesSelected;
    private TextView tvMedicalDiagnose, tvMedicalSurgery, tvMedicalPain;
    private TextView tvMedicalDiagnoseSelected, tvMedicalSurgerySelected, tvMedicalPainSelected;

    /**
     * Single-choice questions. Each group's tag is the question id, used both as a progress-map
     * key and as the Questionnaire question id, so these tags must parse as integers.
     */
    private RadioGroup radioGroupQ1, radioGroupQ2, radioGroupQ3, radioGroupQ4, radioGroupQ5, radioGroupQ6, radioGroupQ7, radioGroupQ8, radioGroupQ9, radioGroupQ10, radioGroupQ11, radioGroupQ12, radioGroupQ13, radioGroupQ14, radioGroupQ15, radioGroupQ16, radioGroupQ17, radioGroupQ18, radioGroupQ19, radioGroupQ20, radioGroupQ21, radioGroupQ22, radioGroupQ23, radioGroupQ24, radioGroupQ25;
    private RadioGroup radioGroupQ26, radioGroupQ27, radioGroupQ28;
    private RadioGroup radioGroupAboutQ1, radioGroupAboutQ2, radioGroupAboutQ3, radioGroupAboutQ4, radioGroupAboutQ5;
    /**
     * Follow-up groups under Q3, Q4 and Q5. They are keys of lifestyleSubSectionMap, so their
     * answers get section id 3, but they never change the lifestyle tab count.
     */
    private RadioGroup radioGroupQ3S1, radioGroupQ3S2, radioGroupQ3S3, radioGroupQ3S4;
    private RadioGroup radioGroupQ4S1, radioGroupQ4S2, radioGroupQ4S3, radioGroupQ4S4;
    private RadioGroup radioGroupQ5S1, radioGroupQ5S2, radioGroupQ5S3, radioGroupQ5S4;
    private RadioGroup radioGroupQ7S1;
    private RadioGroup radioGroupExerciseQ1, radioGroupBeverageQ1, radioGroupSports;

    /**
     * Maps each lifestyle parent group (Q3, Q4, Q5) to its four sub-section layouts, kept in the
     * order sub-section 1 to 4.
     */
    private HashMap<RadioGroup, ArrayList<LinearLayout>> lifestyleSectionMap;
    private LinearLayout linearParent;
    private LinearLayout layoutAbout, layoutAboutSubSection1, layoutAboutSubSection2, layoutMedical, layoutLifestyle, layoutDiet, layoutStress;
    private LinearLayout layoutSmokingSubSection1, layoutSmokingSubSection2, layoutSmokingSubSection3, layoutSmokingSubSection4;
    private LinearLayout layoutAlcoholSubSection1, layoutAlcoholSubSection2, layoutAlcoholSubSection3, layoutAlcoholSubSection4;
    private LinearLayout layoutTobaccoSubSection1, layoutTobaccoSubSection2, layoutTobaccoSubSection3, layoutTobaccoSubSection4;
    private LinearLayout layoutDietSubSection1, layoutDietSubSection2;
    private LinearLayout layoutExerciseSubSection1, layoutExerciseSubSection2;
    private ScrollView scrollView;

    /**
     * Maps keyed by view tag. Each *CountMap holds one answered flag per question counted on a
     * tab, and the tab shows trues/size. The *SubSectionMap maps hold follow-up questions and are
     * only used to assign section ids, plus about and lifestyle sums in doCalculations;
     * updateProgressCount never reads them.
     */
    private HashMap<String,Boolean> aboutSectionCountMap,aboutSubSectionMap,medicalSectionCountMap,lifestyleSectionCountMap,lifestyleSubSectionMap,dietSectionCountMap,dietSubSectionMap,stressSectionCountMap;

    /**
     * The user's id, read from the stored profile in onCreate and written as a string into each
     * Questionnaire built by onCheckedChanged and addToQuestionnaireList.
     */
    private long CRN_ID;
    private int displayCount = 1;
    /**
     * Number of leading linearParent children that closeAllViews keeps visible.
     */
    private int pageSize = 10;

    /**
     * Keys naming the multi-select prompt that is open. Because they are final Strings initialised
     * with literals, they are compile-time constants and can serve as case labels in
     * onActivityResult.
     */
    private final String FEELINGS = "feelings";
    private final String THOUGHTS = "thoughts";
    private final String WORKING_LIFE = "working_life";
    private final String FAMILY_LIFE = "family_life";
    private final String PERSONAL_LIFE = "personal_life";
    private final String PERSONAL_HEALTH = "personal_health";
    private final String FINANCIAL_HEALTH = "financial_health";
    private final String STRESSED_ACTIVITIES = "stressed_activities";
    private final String MEDICAL_DIAGNOSE = "medical_diagnose";
    private final String MEDICAL_SURGERY = "medical_surgery";
    private final String MEDICAL_PAIN = "medical_pain";
    /**
     * Set by onClick just before the picker opens and read by onActivityResult to pick the list
     * the result replaces; it only remembers the last prompt opened.
     */
    private String selectedItem;

    /**
     * True after a user edit: a check change once loading is done, or a picker result. It makes
     * leaving ask to save and makes a tab switch save locally. saveData resets it.
     */
    private boolean answersModified = false;

    /**
     * Item lists for the eleven multi-select prompts. makeMultiSelectItems fills them and picker
     * results replace them wholesale. They are also what gets serialized to reopen the picker with
     * the current ticks.
     */
    private ArrayList<MultiSelectItem> feelingsMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> thoughtsMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> workingLifeMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> familyLifeMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> personalLifeMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> personalHealthMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> financialHealthMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> stressedActivitiesMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> medicalDiagnoseMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> medicalSurgeryMultiSelectItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> medicalPainMultiSelectItems = new ArrayList<>();

    /**
     * Saved answers flagged for removal. saveData deletes them locally and adds to the upload
     * those with a non-zero qan id. cancelDeletion drops an entry when the same question and
     * option is chosen again.
     */
    private List<Questionnaire> questionnairesToDelete = new ArrayList<>();

    /**
     * Identifies replies from MultiItemSelectActivity in onActivityResult.
     */
    private final int REQUEST_CODE = 1733;

    /**
     * Stays false while loadData2 replays saved answers, so replayed checks neither set
     * answersModified nor queue removals. It turns true at the end of the load's onPostExecute.
     */
    private boolean loadingCompleted=false;


    /**
     * Reads the user id before any answer can be built. initViews then binds views, seeds the
     * progress maps, builds sections and starts the async load. switchSection("about") must follow
     * initViews because it uses sections and the tab views; answersModified is still false here,
     * so this first switch saves nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);

        CRN_ID = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID();

        setMaterialDesign();
        setTitleForNavigation("Health Score");
        setMatBack();

        initViews();
        switchSection("about");
    }

    /**
     * Inflates the questionnaire menu into the action bar.
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_questionnaire, menu);
        return true;
    }

    /*
    * Action bar menu item click is handled here
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true so the save item and the modified-home case count as handled; only the
        // plain home path and unknown items defer to the superclass.
        boolean flag = true;

        if (item.getItemId() == R.id.action_questionnaire_save) {
            // Writes locally and uploads when online; saveData itself does not finish the
            // activity.
            saveData(true);
        }else if(item.getItemId() == android.R.id.home){
            // With unsaved edits the dialog decides between saving and leaving; otherwise the
            // activity finishes at once.
            if(answersModified){
                showAlertDialogonBackPress();
            }else{
                finish();
                flag = super.onOptionsItemSelected(item);
            }

        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Resets all five tabs to the inactive colour and hides all five layouts, then highlights and
     * shows only the named one. A name outside the five cases leaves every layout hidden, though
     * changeSection still runs. Scrolling to 0,0 first puts the new section at its top.
     */
    private void switchSection(String section) {
        scrollView.scrollTo(0, 0);
        imageButtonAbout.setColorFilter(ContextCompat.getColor(this, R.color.colorTabText));
        imageButtonMedical.setColorFilter(ContextCompat.getColor(this, R.color.colorTabText));
        imageButtonLifestyle.setColorFilter(ContextCompat.getColor(this, R.color.colorTabText));
        imageButtonStress.setColorFilter(ContextCompat.getColor(this, R.color.colorTabText));
        imageButtonDiet.setColorFilter(ContextCompat.getColor(this, R.color.colorTabText));

        titleButtonAbout.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));
        titleButtonMedical.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));
        titleButtonLifestyle.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));
        titleButtonStress.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));
        titleButtonDiet.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));

        progressButtonAbout.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));
        progressButtonMedical.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));
        progressButtonLifestyle.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));
        progressButtonStress.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));
        progressButtonDiet.setTextColor(ContextCompat.getColor(this, R.color.colorTabText));

        layoutAbout.setVisibility(View.GONE);
        layoutMedical.setVisibility(View.GONE);
        layoutLifestyle.setVisibility(View.GONE);
        layoutStress.setVisibility(View.GONE);
        layoutDiet.setVisibility(View.GONE);

        switch (section) {
            case "about":
                imageButtonAbout.setColorFilter(ContextCompat.getColor(this, R.color.White));
                titleButtonAbout.setTextColor(ContextCompat.getColor(this, R.color.White));
                progressButtonAbout.setTextColor(ContextCompat.getColor(this, R.color.White));
                layoutAbout.setVisibility(View.VISIBLE);

                break;
            case "medical":
                imageButtonMedical.setColorFilter(ContextCompat.getColor(this, R.color.White));
                titleButtonMedical.setTextColor(ContextCompat.getColor(this, R.color.White));
                progressButtonMedical.setTextColor(ContextCompat.getColor(this, R.color.White));
                layoutMedical.setVisibility(View.VISIBLE);

                break;
            case "lifestyle":
                imageButtonLifestyle.setColorFilter(ContextCompat.getColor(this, R.color.White));
                titleButtonLifestyle.setTextColor(ContextCompat.getColor(this, R.color.White));
                progressButtonLifestyle.setTextColor(ContextCompat.getColor(this, R.color.White));
                layoutLifestyle.setVisibility(View.VISIBLE);
                break;
            case "stress":
                imageButtonStress.setColorFilter(ContextCompat.getColor(this, R.color.White));
                titleButtonStress.setTextColor(ContextCompat.getColor(this, R.color.White));
                progressButtonStress.setTextColor(ContextCompat.getColor(this, R.color.White));
                layoutStress.setVisibility(View.VISIBLE);
                break;
            case "diet":
                imageButtonDiet.setColorFilter(ContextCompat.getColor(this, R.color.White));
                titleButtonDiet.setTextColor(ContextCompat.getColor(this, R.color.White));
                progressButtonDiet.setTextColor(ContextCompat.getColor(this, R.color.White));
                layoutDiet.setVisibility(View.VISIBLE);
                break;
        }

        // Pending edits are written to the local database only (saveData(false)) before the
        // section changes, so switching tabs never contacts the server.
        if(answersModified){
            saveData(false);
        }

        // Runs after the layouts change; previous/next navigation relies on currentSection being
        // updated here.
        changeSection(section);

    }

    /**
     * Finds the named section by index and sets the neighbour buttons: the first hides previous,
     * the last hides next, and each visible button shows its neighbour's icon. For example, "diet"
     * is index 3 of 5, so both show, previous with lifestyle's icon and next with stress's. An
     * unknown name changes nothing and keeps the old currentSection. The i+1 and i-1 reads need at
     * least two sections; addSections adds five.
     */
    private void changeSection(String sectionName) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.getSectionName().equals(sectionName)) {
                currentSection = section;
                if (i == 0) {
                    buttonNext.setVisibility(View.VISIBLE);
                    buttonPrevious.setVisibility(View.INVISIBLE);
                    imageNext.setImageResource(sections.get(i + 1).getDrawable());
                } else if (i == sections.size() - 1) {
                    buttonPrevious.setVisibility(View.VISIBLE);
                    buttonNext.setVisibility(View.INVISIBLE);
                    imagePrevious.setImageResource(sections.get(i - 1).getDrawable());
                } else {
                    buttonNext.setVisibility(View.VISIBLE);
                    buttonPrevious.setVisibility(View.VISIBLE);
                    imageNext.setImageResource(sections.get(i + 1).getDrawable());
                    imagePrevious.setImageResource(sections.get(i - 1).getDrawable());
                }
            }
        }
    }


    /**
     * Must run after setContentView, since every lookup reads the inflated layout. It binds views,
     * attaches listeners, seeds the progress maps from view tags, shows the starting counts, then
     * builds sections and starts loading. Every tag read with getTag().toString() must be set in
     * the layout, or the call throws NullPointerException.
     */
    private void initViews() {

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        buttonAbout = (RelativeLayout) findViewById(R.id.button_about);
        buttonMedical = (RelativeLayout) findViewById(R.id.button_medical);
        buttonLifestyle = (RelativeLayout) findViewById(R.id.button_lifestyle);
        buttonDiet = (RelativeLayout) findViewById(R.id.button_diet);
        buttonStress = (RelativeLayout) findViewById(R.id.button_stress);
        buttonPrevious = (RelativeLayout) findViewById(R.id.button_previous);
        buttonNext = (RelativeLayout) findViewById(R.id.button_next);

        // Touch listeners rather than click listeners, so buttonClick decides the section from the
        // touched view's id or tag.
        buttonAbout.setOnTouchListener(buttonClick);
        buttonMedical.setOnTouchListener(buttonClick);
        buttonLifestyle.setOnTouchListener(buttonClick);
        buttonDiet.setOnTouchListener(buttonClick);
        buttonStress.setOnTouchListener(buttonClick);
        buttonPrevious.setOnTouchListener(buttonClick);
        buttonNext.setOnTouchListener(buttonClick);

        imageButtonAbout = (ImageView) findViewById(R.id.img_about_me);
        imageButtonMedical = (ImageView) findViewById(R.id.img_medical_history);
        imageButtonLifestyle = (ImageView) findViewById(R.id.img_lifestyle);
        imageButtonDiet = (ImageView) findViewById(R.id.img_diet);
        imageButtonStress = (ImageView) findViewById(R.id.img_stress);
        imagePrevious = (ImageView) findViewById(R.id.img_previous);
        imageNext = (ImageView) findViewById(R.id.img_next);

        titleButtonAbout = (TextView) findViewById(R.id.title_about_me);
        titleButtonMedical = (TextView) findViewById(R.id.title_medical_history);
        titleButtonLifestyle = (TextView) findViewById(R.id.title_lifestyle);
        titleButtonDiet = (TextView) findViewById(R.id.title_diet);
        titleButtonStress = (TextView) findViewById(R.id.title_stress);

        progressButtonAbout = (TextView) findViewById(R.id.progress_about_me);
        progressButtonMedical = (TextView) findViewById(R.id.progress_medical_history);
        progressButtonLifestyle = (TextView) findViewById(R.id.progress_lifestyle);
        progressButtonDiet = (TextView) findViewById(R.id.progress_diet);
        progressButtonStress = (TextView) findViewById(R.id.progress_stress);

        //stress section multi select
        tvFeelings = (TextView) findViewById(R.id.text_view_feelings);
        tvThoughts = (TextView) findViewById(R.id.text_view_thoughts);
        tvWorkingLife = (TextView) findViewById(R.id.text_view_working_life);
        tvPersonalLife = (TextView) findViewById(R.id.text_view_personal_life);
        tvFamilyLife = (TextView) findViewById(R.id.text_view_family_life);
        tvPersonalHealth = (TextView) findViewById(R.id.text_view_personal_health);
        tvFinancialHealth = (TextView) findViewById(R.id.text_view_financial_health);
        tvStressedActivities = (TextView) findViewById(R.id.text_view_stressed_activities);

        //stress section multi select
        tvFeelingsSelected = (TextView) findViewById(R.id.text_view_feelings_selected);
        tvThoughtsSelected = (TextView) findViewById(R.id.text_view_thoughts_selected);
        tvWorkingLifeSelected = (TextView) findViewById(R.id.text_view_working_life_selected);
        tvFamilyLifeSelected = (TextView) findViewById(R.id.text_view_family_life_selected);
        tvPersonalLifeSelected = (TextView) findViewById(R.id.text_view_personal_life_selected);
        tvPersonalHealthSelected = (TextView) findViewById(R.id.text_view_personal_health_selected);
        tvFinancialHealthSelected = (TextView) findViewById(R.id.text_view_financial_health_selected);
        tvStressedActivitiesSelected = (TextView) findViewById(R.id.text_view_stressed_activities_selected);

        //medical section multi select
        tvMedicalDiagnose = (TextView) findViewById(R.id.text_view_medical_diagnose);
        tvMedicalSurgery = (TextView) findViewById(R.id.text_view_medical_surgery);
        tvMedicalPain = (TextView) findViewById(R.id.text_view_medical_pain);

        //medical section multi select
        tvMedicalDiagnoseSelected = (TextView) findViewById(R.id.text_view_medical_diagnose_selected);
        tvMedicalSurgerySelected = (TextView) findViewById(R.id.text_view_medical_surgery_selected);
        tvMedicalPainSelected = (TextView) findViewById(R.id.text_view_medical_pain_selected);


        //section layouts
        layoutAbout = (LinearLayout) findViewById(R.id.layoutAbout);
        layoutMedical = (LinearLayout) findViewById(R.id.layoutMedical);
        layoutLifestyle = (LinearLayout) findViewById(R.id.layoutLifestyle);
        layoutDiet = (LinearLayout) findViewById(R.id.layoutDiet);
        layoutStress = (LinearLayout) findViewById(R.id.layoutStress);
        layoutAboutSubSection1 = (LinearLayout) findViewById(R.id.layout_about_sub_section_1);
        layoutAboutSubSection2 = (LinearLayout) findViewById(R.id.layout_about_sub_section_2);

        //Smoking Sub Sections
        layoutSmokingSubSection1 = (LinearLayout) findViewById(R.id.layout_smoking_sub_section_1);
        layoutSmokingSubSection2 = (LinearLayout) findViewById(R.id.layout_smoking_sub_section_2);
        layoutSmokingSubSection3 = (LinearLayout) findViewById(R.id.layout_smoking_sub_section_3);
        layoutSmokingSubSection4 = (LinearLayout) findViewById(R.id.layout_smoking_sub_section_4);

        layoutAlcoholSubSection1 = (LinearLayout) findViewById(R.id.layout_alcohol_sub_section_1);
        layoutAlcoholSubSection2 = (LinearLayout) findViewById(R.id.layout_alcohol_sub_section_2);
        layoutAlcoholSubSection3 = (LinearLayout) findViewById(R.id.layout_alcohol_sub_section_3);
        layoutAlcoholSubSection4 = (LinearLayout) findViewById(R.id.layout_alcohol_sub_section_4);

        layoutTobaccoSubSection1 = (LinearLayout) findViewById(R.id.layout_tobacco_sub_section_1);
        layoutTobaccoSubSection2 = (LinearLayout) findViewById(R.id.layout_tobacco_sub_section_2);
        layoutTobaccoSubSection3 = (LinearLayout) findViewById(R.id.layout_tobacco_sub_section_3);
        layoutTobaccoSubSection4 = (LinearLayout) findViewById(R.id.layout_tobacco_sub_section_4);

        layoutDietSubSection1 = (LinearLayout) findViewById(R.id.layout_diet_sub_section_1);
        layoutDietSubSection2 = (LinearLayout) findViewById(R.id.layout_diet_sub_section_2);
        layoutExerciseSubSection1 = (LinearLayout) findViewById(R.id.layout_exercise_sub_section_1);
        layoutExerciseSubSection2 = (LinearLayout) findViewById(R.id.layout_exercise_sub_section_2);


        // The section a group belongs to is set by the maps below, not by its number: Q1 and Q2
        // are lifestyle follow-ups, Q3–Q5 lifestyle, Q6–Q23 diet and Q24–Q28 stress.
        radioGroupQ1 = (RadioGroup) findViewById(R.id.radio_group_q1);
        radioGroupQ2 = (RadioGroup) findViewById(R.id.radio_group_q2);
        radioGroupQ3 = (RadioGroup) findViewById(R.id.radio_group_q3);
        radioGroupQ4 = (RadioGroup) findViewById(R.id.radio_group_q4);
        radioGroupQ5 = (RadioGroup) findViewById(R.id.radio_group_q5);
        radioGroupQ6 = (RadioGroup) findViewById(R.id.radio_group_q6);
        radioGroupQ7 = (RadioGroup) findViewById(R.id.radio_group_q7);
        radioGroupQ8 = (RadioGroup) findViewById(R.id.radio_group_q8);
        radioGroupQ9 = (RadioGroup) findViewById(R.id.radio_group_q9);
        radioGroupQ10 = (RadioGroup) findViewById(R.id.radio_group_q10);
        radioGroupQ11 = (RadioGroup) findViewById(R.id.radio_group_q11);
        radioGroupQ12 = (RadioGroup) findViewById(R.id.radio_group_q12);
        radioGroupQ13 = (RadioGroup) findViewById(R.id.radio_group_q13);
        radioGroupQ14 = (RadioGroup) findViewById(R.id.radio_group_q14);
        radioGroupQ15 = (RadioGroup) findViewById(R.id.radio_group_q15);
        radioGroupQ16 = (RadioGroup) findViewById(R.id.radio_group_q16);
        radioGroupQ17 = (RadioGroup) findViewById(R.id.radio_group_q17);
        radioGroupQ18 = (RadioGroup) findViewById(R.id.radio_group_q18);
        radioGroupQ19 = (RadioGroup) findViewById(R.id.radio_group_q19);
        radioGroupQ20 = (RadioGroup) findViewById(R.id.radio_group_q20);
        radioGroupQ21 = (RadioGroup) findViewById(R.id.radio_group_q21);
        radioGroupQ22 = (RadioGroup) findViewById(R.id.radio_group_q22);
        radioGroupQ23 = (RadioGroup) findViewById(R.id.radio_group_q23);
        radioGroupQ24 = (RadioGroup) findViewById(R.id.radio_group_q24);
        radioGroupQ25 = (RadioGroup) findViewById(R.id.radio_group_q25);
        radioGroupQ26 = (RadioGroup) findViewById(R.id.radio_group_q26);
        radioGroupQ27 = (RadioGroup) findViewById(R.id.radio_group_q27);
        radioGroupQ28 = (RadioGroup) findViewById(R.id.radio_group_q28);

        radioGroupAboutQ1 = (RadioGroup) findViewById(R.id.radio_group_about_q1);
        radioGroupAboutQ2 = (RadioGroup) findViewById(R.id.radio_group_about_q2);
        radioGroupAboutQ3 = (RadioGroup) findViewById(R.id.radio_group_about_q3);
        radioGroupAboutQ4 = (RadioGroup) findViewById(R.id.radio_group_about_q4);
        radioGroupAboutQ5 = (RadioGroup) findViewById(R.id.radio_group_about_q5);

        radioGroupQ3S1 = (RadioGroup) findViewById(R.id.radio_group_q3_1);
        radioGroupQ3S2 = (RadioGroup) findViewById(R.id.radio_group_q3_2);
        radioGroupQ3S3 = (RadioGroup) findViewById(R.id.radio_group_q3_3);
        radioGroupQ3S4 = (RadioGroup) findViewById(R.id.radio_group_q3_4);

        radioGroupQ4S1 = (RadioGroup) findViewById(R.id.radio_group_q4_1);
        radioGroupQ4S2 = (RadioGroup) findViewById(R.id.radio_group_q4_2);
        radioGroupQ4S3 = (RadioGroup) findViewById(R.id.radio_group_q4_3);
        radioGroupQ4S4 = (RadioGroup) findViewById(R.id.radio_group_q4_4);

        radioGroupQ5S1 = (RadioGroup) findViewById(R.id.radio_group_q5_1);
        radioGroupQ5S2 = (RadioGroup) findViewById(R.id.radio_group_q5_2);
        radioGroupQ5S3 = (RadioGroup) findViewById(R.id.radio_group_q5_3);
        radioGroupQ5S4 = (RadioGroup) findViewById(R.id.radio_group_q5_4);

        radioGroupQ7S1 = (RadioGroup) findViewById(R.id.radio_group_q7_1);

        radioGroupExerciseQ1 = (RadioGroup) findViewById(R.id.radio_group_exercise_q1);
        radioGroupBeverageQ1 = (RadioGroup) findViewById(R.id.radio_group_beverage_q1);
        radioGroupSports = (RadioGroup) findViewById(R.id.radio_group_sports_q1);

        // linearParent is the container that loadData walks and closeAllViews pages.
        linearParent = (LinearLayout) findViewById(R.id.questions_linear_parent);
        questionnaires = new ArrayList<>();

        lifestyleSectionMap = new HashMap<>();

        // Each list is ordered sub-section 1 to 4, matching the lifestyleSectionMap values.
        ArrayList<LinearLayout> smokingSubSectionLayouts = new ArrayList<>();
        smokingSubSectionLayouts.add(layoutSmokingSubSection1);
        smokingSubSectionLayouts.add(layoutSmokingSubSection2);
        smokingSubSectionLayouts.add(layoutSmokingSubSection3);
        smokingSubSectionLayouts.add(layoutSmokingSubSection4);

        ArrayList<LinearLayout> alcoholSubSectionLayouts = new ArrayList<>();
        alcoholSubSectionLayouts.add(layoutAlcoholSubSection1);
        alcoholSubSectionLayouts.add(layoutAlcoholSubSection2);
        alcoholSubSectionLayouts.add(layoutAlcoholSubSection3);
        alcoholSubSectionLayouts.add(layoutAlcoholSubSection4);

        ArrayList<LinearLayout> tobaccoSubSectionLayout = new ArrayList<>();
        tobaccoSubSectionLayout.add(layoutTobaccoSubSection1);
        tobaccoSubSectionLayout.add(layoutTobaccoSubSection2);
        tobaccoSubSectionLayout.add(layoutTobaccoSubSection3);
        tobaccoSubSectionLayout.add(layoutTobaccoSubSection4);


        lifestyleSectionMap.put(radioGroupQ3, smokingSubSectionLayouts);

        lifestyleSectionMap.put(radioGroupQ4, alcoholSubSectionLayouts);
        lifestyleSectionMap.put(radioGroupQ5, tobaccoSubSectionLayout);

        // Every group, parents and follow-ups alike, reports to onCheckedChanged, which records
        // the answer and updates progress.
        radioGroupQ1.setOnCheckedChangeListener(this);
        radioGroupQ2.setOnCheckedChangeListener(this);
        radioGroupQ3.setOnCheckedChangeListener(this);
        radioGroupQ4.setOnCheckedChangeListener(this);
        radioGroupQ5.setOnCheckedChangeListener(this);
        radioGroupQ6.setOnCheckedChangeListener(this);
        radioGroupQ7.setOnCheckedChangeListener(this);
        radioGroupQ8.setOnCheckedChangeListener(this);
        radioGroupQ9.setOnCheckedChangeListener(this);
        radioGroupQ10.setOnCheckedChangeListener(this);
        radioGroupQ11.setOnCheckedChangeListener(this);
        radioGroupQ12.setOnCheckedChangeListener(this);
        radioGroupQ13.setOnCheckedChangeListener(this);
        radioGroupQ14.setOnCheckedChangeListener(this);
        radioGroupQ15.setOnCheckedChangeListener(this);
        radioGroupQ16.setOnCheckedChangeListener(this);
        radioGroupQ17.setOnCheckedChangeListener(this);
        radioGroupQ18.setOnCheckedChangeListener(this);
        radioGroupQ19.setOnCheckedChangeListener(this);
        radioGroupQ20.setOnCheckedChangeListener(this);
        radioGroupQ21.setOnCheckedChangeListener(this);
        radioGroupQ22.setOnCheckedChangeListener(this);
        radioGroupQ23.setOnCheckedChangeListener(this);
        radioGroupQ24.setOnCheckedChangeListener(this);
        radioGroupQ25.setOnCheckedChangeListener(this);
        radioGroupQ26.setOnCheckedChangeListener(this);
        radioGroupQ27.setOnCheckedChangeListener(this);
        radioGroupQ28.setOnCheckedChangeListener(this);

        radioGroupAboutQ1.setOnCheckedChangeListener(this);
        radioGroupAboutQ2.setOnCheckedChangeListener(this);
        radioGroupAboutQ3.setOnCheckedChangeListener(this);
        radioGroupAboutQ4.setOnCheckedChangeListener(this);
        radioGroupAboutQ5.setOnCheckedChangeListener(this);

        radioGroupQ3S1.setOnCheckedChangeListener(this);
        radioGroupQ3S2.setOnCheckedChangeListener(this);
        radioGroupQ3S3.setOnCheckedChangeListener(this);
        radioGroupQ3S4.setOnCheckedChangeListener(this);

        radioGroupQ4S1.setOnCheckedChangeListener(this);
        radioGroupQ4S2.setOnCheckedChangeListener(this);
        radioGroupQ4S3.setOnCheckedChangeListener(this);
        radioGroupQ4S4.setOnCheckedChangeListener(this);

        radioGroupQ5S1.setOnCheckedChangeListener(this);
        radioGroupQ5S2.setOnCheckedChangeListener(this);
        radioGroupQ5S3.setOnCheckedChangeListener(this);
        radioGroupQ5S4.setOnCheckedChangeListener(this);

        radioGroupQ7S1.setOnCheckedChangeListener(this);

        radioGroupExerciseQ1.setOnCheckedChangeListener(this);
        radioGroupBeverageQ1.setOnCheckedChangeListener(this);
        radioGroupSports.setOnCheckedChangeListener(this);


        // Taps on these prompts open the picker through onClick.
        tvFeelings.setOnClickListener(this);
        tvThoughts.setOnClickListener(this);
        tvWorkingLife.setOnClickListener(this);
        tvPersonalLife.setOnClickListener(this);
        tvFamilyLife.setOnClickListener(this);
        tvPersonalHealth.setOnClickListener(this);
        tvFinancialHealth.setOnClickListener(this);
        tvStressedActivities.setOnClickListener(this);
        tvMedicalDiagnose.setOnClickListener(this);
        tvMedicalSurgery.setOnClickListener(this);
        tvMedicalPain.setOnClickListener(this);

        tvMedicalDiagnoseSelected.setOnClickListener(this);
        tvMedicalSurgerySelected.setOnClickListener(this);
        tvMedicalPainSelected.setOnClickListener(this);

        // The three about groups counted on the about tab, so the tab starts at "0/3".
        aboutSectionCountMap = new HashMap<>();

        aboutSectionCountMap.put(radioGroupAboutQ1.getTag().toString(), false);
        aboutSectionCountMap.put(radioGroupAboutQ2.getTag().toString(), false);
        aboutSectionCountMap.put(radioGroupAboutQ3.getTag().toString(), false);

        // About follow-ups: answers here get section id 1 but never change the about count.
        aboutSubSectionMap = new HashMap<>();

        aboutSubSectionMap.put(radioGroupAboutQ4.getTag().toString(), false);
        aboutSubSectionMap.put(radioGroupAboutQ5.getTag().toString(), false);


        // The medical tab counts its three multi-select prompts by their text-view tags, not radio
        // groups, so it starts at "0/3".
        medicalSectionCountMap = new HashMap<>();

        medicalSectionCountMap.put(tvMedicalDiagnose.getTag().toString(), false);
        medicalSectionCountMap.put(tvMedicalSurgery.getTag().toString(), false);
        medicalSectionCountMap.put(tvMedicalPain.getTag().toString(), false);

        // The lifestyle tab counts five parent questions (exercise, Q3, Q4, Q5 and sports) and
        // starts at "0/5".
        lifestyleSectionCountMap = new HashMap<>();

        lifestyleSectionCountMap.put(radioGroupExerciseQ1.getTag().toString(), false);
        lifestyleSectionCountMap.put(radioGroupQ3.getTag().toString(), false);
        lifestyleSectionCountMap.put(radioGroupQ4.getTag().toString(), false);
        lifestyleSectionCountMap.put(radioGroupQ5.getTag().toString(), false);
        lifestyleSectionCountMap.put(radioGroupSports.getTag().toString(), false);

        lifestyleSubSectionMap = new HashMap<>();

        lifestyleSubSectionMap.put(radioGroupQ1.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ2.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ3S1.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ3S2.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ3S3.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ3S4.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ4S1.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ4S2.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ4S3.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ5S1.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ5S2.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ5S3.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ5S1.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ4S4.getTag().toString(), false);
        lifestyleSubSectionMap.put(radioGroupQ5S4.getTag().toString(), false);

        // Diet counts Q6–Q15, the beverage group, Q17–Q23 and Q16 (added just below), 19 keys when
        // all tags differ, so the tab starts at "0/19".
        dietSectionCountMap = new HashMap<>();

        dietSectionCountMap.put(radioGroupQ6.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ7.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ8.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ9.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ10.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ11.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ12.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ13.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ14.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ15.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupBeverageQ1.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ17.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ18.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ19.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ20.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ21.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ22.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ23.getTag().toString(), false);

        dietSubSectionMap = new HashMap<>();
        dietSubSectionMap.put(radioGroupQ7S1.getTag().toString(), false);
        dietSectionCountMap.put(radioGroupQ16.getTag().toString(), false);

        // Stress counts five radio groups and eight multi-select prompts, 13 keys, so the tab
        // starts at "0/13".
        stressSectionCountMap = new HashMap<>();

        stressSectionCountMap.put(radioGroupQ24.getTag().toString(), false);
        stressSectionCountMap.put(radioGroupQ25.getTag().toString(), false);
        stressSectionCountMap.put(radioGroupQ26.getTag().toString(), false);
        stressSectionCountMap.put(radioGroupQ27.getTag().toString(), false);
        stressSectionCountMap.put(radioGroupQ28.getTag().toString(), false);
        stressSectionCountMap.put(tvFeelings.getTag().toString(), false);
        stressSectionCountMap.put(tvThoughts.getTag().toString(), false);
        stressSectionCountMap.put(tvWorkingLife.getTag().toString(), false);
        stressSectionCountMap.put(tvPersonalLife.getTag().toString(), false);
        stressSectionCountMap.put(tvFamilyLife.getTag().toString(), false);
        stressSectionCountMap.put(tvPersonalHealth.getTag().toString(), false);
        stressSectionCountMap.put(tvFinancialHealth.getTag().toString(), false);
        stressSectionCountMap.put(tvStressedActivities.getTag().toString(), false);

        // Shows each tab's starting count with every flag false; later changes come from
        // updateProgressCount and onActivityResult.
        updateCount(progressButtonAbout, aboutSectionCountMap);
        updateCount(progressButtonMedical, medicalSectionCountMap);
        updateCount(progressButtonLifestyle, lifestyleSectionCountMap);
        updateCount(progressButtonDiet, dietSectionCountMap);
        updateCount(progressButtonStress, stressSectionCountMap);


        // addSections must come before the first switchSection. loadData2 starts last so the maps
        // and views its replay touches already exist.
        addSections();
        loadData2();
    }


    /**
     * Reads every saved answer on a background thread and, back on the UI thread, checks the
     * matching RadioButton inside that answer's section layout. Checking fires onCheckedChanged
     * while loadingCompleted is false, so backgrounds, sub-sections and progress update and the
     * answer is appended to questionnaires, but nothing is marked modified or queued for removal.
     * Multi-select prompts are restored afterwards by initializeMultipleChoiceQuestions.
     */
    private void loadData2(){
        new AsyncTask<Void,Void,List<Questionnaire>>(){

            @Override
            protected List<Questionnaire> doInBackground(Void... params) {
                // The database query runs in doInBackground so the read does not block the UI
                // thread; views are only touched in onPostExecute.
                return ApplicationEx.getInstance().getDatabaseHelper().getAllQuestionnaire();
            }

            @Override
            protected void onPostExecute(List<Questionnaire> questionnaireList) {
                super.onPostExecute(questionnaireList);
                for (Questionnaire questionnaire : questionnaireList) {
                        // The section id picks the layout searched, so an option id is only
                        // matched within its own section. findViewWithTag returns the first view
                        // in that subtree whose tag equals the option id string.
                        switch (questionnaire.getSectionId()) {

                            case 1:{
                                // Option id "1" is resolved by view id instead of by tag.
                                // getOptionId must parse as an integer here, or parseInt throws
                                // NumberFormatException and the rest of the replay is skipped.
                                if (Integer.parseInt(questionnaire.getOptionId()) == 1) {
                                    View view = layoutAbout.findViewById(R.id.radio_about_q1_a1);
                                    chooseAsAnswer(view);
                                } else {
                                    View view = layoutAbout.findViewWithTag(questionnaire.getOptionId());
                                    chooseAsAnswer(view);
                                }
                            }
                            break;

                            case 2:{
                                View view = layoutMedical.findViewWithTag(questionnaire.getOptionId());
                                chooseAsAnswer(view);
                            }
                                break;

                            case 3:{
                                // For question 106 with options 326 to 329, radio_exercise_q1_a1
                                // is checked as well, before the option's own button is found by
                                // tag below. Checking it runs showSubsection for the exercise
                                // group too.
                                if (questionnaire.getQuestionId() == 106) {
                                    int optionID = Integer.parseInt(questionnaire.getOptionId());
                                    if (optionID >= 326 && optionID <= 329) {
                                        View view = layoutLifestyle.findViewById(R.id.radio_exercise_q1_a1);
                                        chooseAsAnswer(view);
                                    }
                                }
                                View view = layoutLifestyle.findViewWithTag(questionnaire.getOptionId());
                                chooseAsAnswer(view);
                            }
                                break;

                            case 4:{
                                // The same pattern for question 150: options 461 to 464 also check
                                // radio_beverage_q1_a1 before the option's own button is checked.
                                if (questionnaire.getQuestionId() == 150) {
                                    int optionID = Integer.parseInt(questionnaire.getOptionId());
                                    if (optionID >= 461 && optionID <= 464) {
                                        View view = layoutDiet.findViewById(R.id.radio_beverage_q1_a1);
                                        chooseAsAnswer(view);
                                    }
                                }
                                View view = layoutDiet.findViewWithTag(questionnaire.getOptionId());
                                chooseAsAnswer(view);
                            }
                                break;

                            case 5:{
                                View view = layoutStress.findViewWithTag(questionnaire.getOptionId());
                                chooseAsAnswer(view);

                            }
                            break;

                        }
                }
                // Runs after every radio answer is replayed and before loadingCompleted flips, so
                // restoring the multi-select prompts also happens inside the loading phase.
                initializeMultipleChoiceQuestions();
                // From here on, check changes count as user edits and removeQuestions takes
                // effect.
                loadingCompleted=true;
            }
        }.execute();
    }

    /**
     * For each of the eleven multi-select prompts, builds its item list from three parallel
     * resource arrays (titles, question ids, option ids) and the saved answers. It then shows the
     * saved selection under the prompt and marks the prompt answered on its tab only when at least
     * one saved row matched.
     */
    private void initializeMultipleChoiceQuestions() {

        // hasValue is reassigned for each prompt. false only skips the update; updateProgressCount
        // never clears a flag.
        boolean hasValue = false;
        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.feelings), getResources().getIntArray(R.array.feelings_ques_id), getResources().getStringArray(R.array.feelings_opt_id), tvFeelingsSelected, feelingsMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvFeelings.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.thoughts), getResources().getIntArray(R.array.thoughts_ques_id), getResources().getStringArray(R.array.thoughts_opt_id), tvThoughtsSelected, thoughtsMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvThoughts.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.working_life), getResources().getIntArray(R.array.working_life_ques_id), getResources().getStringArray(R.array.working_life_opt_id), tvWorkingLifeSelected, workingLifeMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvWorkingLife.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.personal_life), getResources().getIntArray(R.array.personal_life_ques_id), getResources().getStringArray(R.array.personal_life_opt_id), tvPersonalLifeSelected, personalLifeMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvPersonalLife.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.family_life), getResources().getIntArray(R.array.family_life_ques_id), getResources().getStringArray(R.array.family_life_opt_id), tvFamilyLifeSelected, familyLifeMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvFamilyLife.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.personal_health), getResources().getIntArray(R.array.personal_health_ques_id), getResources().getStringArray(R.array.personal_health_opt_id), tvPersonalHealthSelected, personalHealthMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvPersonalHealth.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.financial_health), getResources().getIntArray(R.array.financial_health_ques_id), getResources().getStringArray(R.array.financial_health_opt_id), tvFinancialHealthSelected, financialHealthMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvFinancialHealth.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.stressed_activities), getResources().getIntArray(R.array.stressed_activities_ques_id), getResources().getStringArray(R.array.stressed_activities_opt_id), tvStressedActivitiesSelected, stressedActivitiesMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvStressedActivities.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.diagnosed_conditions), getResources().getIntArray(R.array.diagnosed_conditions_ques_id), getResources().getStringArray(R.array.diagnosed_conditions_opt_id), tvMedicalDiagnoseSelected, medicalDiagnoseMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvMedicalDiagnose.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.surgery), getResources().getIntArray(R.array.surgery_ques_id), getResources().getStringArray(R.array.surgery_opt_id), tvMedicalSurgerySelected, medicalSurgeryMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvMedicalSurgery.getTag().toString());
        }

        hasValue = makeMultiSelectItems(getResources().getStringArray(R.array.body_pains), getResources().getIntArray(R.array.body_pains_ques_id), getResources().getStringArray(R.array.body_pains_opt_id), tvMedicalPainSelected, medicalPainMultiSelectItems);
        if (hasValue) {
            updateProgressCount(tvMedicalPain.getTag().toString());
        }


    }

    /**
     * findViewWithTag and findViewById can return null or a non-button view whose tag happens to
     * match, such as a RadioGroup tagged with a question id, so only RadioButtons are checked.
     * Checking a button inside a RadioGroup unchecks its siblings and notifies the group's
     * OnCheckedChangeListener.
     */
    private void chooseAsAnswer(View radioButtonView) {
        if (radioButtonView != null && radioButtonView instanceof RadioButton) {
            ((RadioButton) radioButtonView).setChecked(true);

        }
    }


    /**
     * The order added here is the tab order for previous/next. Each Section pairs the name used by
     * switchSection and the tab tags with the icon shown on the neighbour buttons.
     */
    private void addSections() {
        Section aboutSection = new Section("about", R.drawable.ic_person_black_48dp);
        Section medicalSection = new Section("medical", R.drawable.ic_local_pharmacy_black_48dp);
        Section lifestyleSection = new Section("lifestyle", R.drawable.ic_directions_run_black_48dp);
        Section dietSection = new Section("diet", R.drawable.ic_meals);
        Section stressSection = new Section("stress", R.drawable.ic_stress);
        sections = new ArrayList<>();
        sections.add(aboutSection);
        sections.add(medicalSection);
        sections.add(lifestyleSection);
        sections.add(dietSection);
        sections.add(stressSection);
    }


    /**
     * Loads all saved answers from the local database into the question views.
     */
    private void loadData() {
        // Runs synchronously on the calling thread, querying the database directly between the
        // progress dialog calls.
        showProgressDialog("Loading...");
        List<Questionnaire> questionnaires = ApplicationEx.getInstance().getDatabaseHelper().getAllQuestionnaire();

        // Searches two levels under linearParent: RadioGroups that are direct children of each
        // child LinearLayout, and RadioGroups inside plain LinearLayouts one level further down.
        // Groups nested deeper are not visited.
        int parentCount = linearParent.getChildCount();
        for (int i = 0; i < parentCount; i++) {
            View view = linearParent.getChildAt(i);
            if (view instanceof LinearLayout) {
                int childViews = ((LinearLayout) view).getChildCount();
                for (int j = 0; j < childViews; j++) {
                    View v = ((LinearLayout) view).getChildAt(j);
                    if (v instanceof RadioGroup) {
                        for (Questionnaire questionnaire : questionnaires) {
                            // Each group tag is parsed as an integer and compared with the
                            // answer's question id, so a non-numeric tag throws
                            // NumberFormatException. Within a matching group, the button whose tag
                            // equals the option id is checked.
                            if (Integer.parseInt(v.getTag().toString()) == questionnaire.getQuestionId()) {
                                if (v.getTag().toString().equals(String.valueOf(questionnaire.getQuestionId()))) {
                                    int rbCount = ((RadioGroup) v).getChildCount();
                                    for (int k = 0; k < rbCount; k++) {
                                        View rbView = ((RadioGroup) v).getChildAt(k);
                                        if (rbView instanceof RadioButton) {
                                            if (rbView.getTag().toString().equals(questionnaire.getOptionId())) {
                                                rbView = (RadioButton) rbView;
                                                ((RadioButton) rbView).setChecked(true);
                                            }
                                        }
                                    }

                                }
                                // Skips the same seven groups that onCheckedChanged leaves
                                // unstyled; every other answered group gets the active background
                                // on its checked button.
                                if (v.getId() != R.id.radio_group_q27 && v.getId() != R.id.radio_group_q28 && v.getId() != R.id.radio_group_q9 && v.getId() != R.id.radio_group_q10 && v.getId() != R.id.radio_group_q13 && v.getId() != R.id.radio_group_q22 && v.getId() != R.id.radio_group_q6) {
                                    View checkedRbView = findViewById(((RadioGroup) v).getCheckedRadioButtonId());
                                    if (checkedRbView != null && checkedRbView instanceof RadioButton) {
                                        checkedRbView.setBackground(getResources().getDrawable(R.drawable.rect_background_active));
                                    }
                                }
                                // Marks the question answered on its tab; only tags in a *CountMap
                                // change a count.
                                updateProgressCount(v.getTag().toString());
                            }
                        }

                    }
                    // RadioGroup extends LinearLayout, so groups are excluded to reach only plain
                    // nested layouts here.
                    if (v instanceof LinearLayout && !(v instanceof RadioGroup)) {
                        for (int l = 0; l < ((LinearLayout) v).getChildCount(); l++) {
                            View subLinearParent = ((LinearLayout) v).getChildAt(l);
                            if (subLinearParent instanceof RadioGroup) {
                                for (Questionnaire questionnaire : questionnaires) {
                                    if (Integer.parseInt(subLinearParent.getTag().toString()) == questionnaire.getQuestionId()) {

                                        if (subLinearParent.getTag().toString().equals(String.valueOf(questionnaire.getQuestionId()))) {
                                            int rbCount = ((RadioGroup) subLinearParent).getChildCount();
                                            for (int k = 0; k < rbCount; k++) {
                                                View rbView = ((RadioGroup) subLinearParent).getChildAt(k);
                                                if (rbView instanceof RadioButton) {
                                                    if (rbView.getTag().toString().equals(questionnaire.getOptionId())) {
                                                        rbView = (RadioButton) rbView;
                                                        ((RadioButton) rbView).setChecked(true);
                                                    }
                                                }
                                            }

                                        }

                                        // Nested groups get the active background with no
                                        // exclusion list, and this branch makes no progress
                                        // update.
                                        View checkedRbView = findViewById(((RadioGroup) subLinearParent).getCheckedRadioButtonId());
                                        if (checkedRbView != null && checkedRbView instanceof RadioButton) {
                                            checkedRbView.setBackground(getResources().getDrawable(R.drawable.rect_background_active));
                                        }

                                    }
                                }

                            }

                        }
                    }
                }
            }
        }

        //multi select questions
        makeMultiSelectItems(getResources().getStringArray(R.array.feelings), getResources().getIntArray(R.array.feelings_ques_id), getResources().getStringArray(R.array.feelings_opt_id), tvFeelingsSelected, feelingsMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.thoughts), getResources().getIntArray(R.array.thoughts_ques_id), getResources().getStringArray(R.array.thoughts_opt_id), tvThoughtsSelected, thoughtsMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.working_life), getResources().getIntArray(R.array.working_life_ques_id), getResources().getStringArray(R.array.working_life_opt_id), tvWorkingLifeSelected, workingLifeMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.personal_life), getResources().getIntArray(R.array.personal_life_ques_id), getResources().getStringArray(R.array.personal_life_opt_id), tvPersonalLifeSelected, personalLifeMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.family_life), getResources().getIntArray(R.array.family_life_ques_id), getResources().getStringArray(R.array.family_life_opt_id), tvFamilyLifeSelected, familyLifeMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.personal_health), getResources().getIntArray(R.array.personal_health_ques_id), getResources().getStringArray(R.array.personal_health_opt_id), tvPersonalHealthSelected, personalHealthMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.financial_health), getResources().getIntArray(R.array.financial_health_ques_id), getResources().getStringArray(R.array.financial_health_opt_id), tvFinancialHealthSelected, financialHealthMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.stressed_activities), getResources().getIntArray(R.array.stressed_activities_ques_id), getResources().getStringArray(R.array.stressed_activities_opt_id), tvStressedActivitiesSelected, stressedActivitiesMultiSelectItems);

        makeMultiSelectItems(getResources().getStringArray(R.array.diagnosed_conditions), getResources().getIntArray(R.array.diagnosed_conditions_ques_id), getResources().getStringArray(R.array.diagnosed_conditions_opt_id), tvMedicalDiagnoseSelected, medicalDiagnoseMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.surgery), getResources().getIntArray(R.array.surgery_ques_id), getResources().getStringArray(R.array.surgery_opt_id), tvMedicalSurgerySelected, medicalSurgeryMultiSelectItems);
        makeMultiSelectItems(getResources().getStringArray(R.array.body_pains), getResources().getIntArray(R.array.body_pains_ques_id), getResources().getStringArray(R.array.body_pains_opt_id), tvMedicalPainSelected, medicalPainMultiSelectItems);


        // The dialog is hidden once the multi-select lists are built. Their return values are not
        // used here, so those prompts' tab flags stay as they were.
        hideProgressDialog();
    }


    /**
     * Central handler for every RadioGroup, for replayed and user checks alike. It restyles the
     * group, shows or hides follow-up sections and marks the question answered. It then appends a
     * Questionnaire built from the group tag and the checked button tag; for example, a button
     * tagged "40" in a group tagged "12" records question 12 with option "40".
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // checkId is the RadioButton selected
        if (checkedId != -1) {

            // Replayed answers arrive before loading completes and must not count as edits, or
            // leaving the screen would ask to save unchanged data.
            if(loadingCompleted)
            {
                answersModified=true;
            }

            // Get the selected Radiobutton
            View checkedRadioButton = findViewById(group.getCheckedRadioButtonId());
            // These seven groups keep their own button styling. Every other group has all its
            // buttons reset to inactive and only the checked one made active, so each group shows
            // one highlight. The checked view is found through the activity, so RadioButton ids
            // must be unique in the layout.
            if (group.getId() != R.id.radio_group_q27 && group.getId() != R.id.radio_group_q28 && group.getId() != R.id.radio_group_q9 && group.getId() != R.id.radio_group_q10 && group.getId() != R.id.radio_group_q13 && group.getId() != R.id.radio_group_q22 && group.getId() != R.id.radio_group_q6) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    View v = group.getChildAt(i);
                    if (v instanceof RadioButton) {
                        ((RadioButton) group.getChildAt(i)).setBackground(getResources().getDrawable(R.drawable.rect_background_inactive));
                    }
                }
                checkedRadioButton.setBackground(getResources().getDrawable(R.drawable.rect_background_active));
            }

            //show subsection for question which have sub sections
            showSubsection(group, checkedRadioButton);
            //mark question as done
            updateProgressCount(group.getTag().toString());

            // A new entry is built on every change; entries already in questionnaires for this
            // question stay there.
            Questionnaire questionnaire = new Questionnaire();
            questionnaire.setQuestionId(Integer.parseInt(group.getTag().toString()));
            questionnaire.setOptionId(checkedRadioButton.getTag().toString());
            questionnaire.setCrnID(String.valueOf(CRN_ID));
            questionnaire.setModifiedOn(Calendar.getInstance().getTime());

            // The first map holding the tag decides the section id (1 about, 2 medical, 3
            // lifestyle, 4 diet, 5 stress). A tag in none of the maps leaves the id at
            // Questionnaire's default.
            if (aboutSectionCountMap.containsKey(group.getTag().toString()) || aboutSubSectionMap.containsKey(group.getTag().toString())) {
                questionnaire.setSectionId(1);//about
            } else if (medicalSectionCountMap.containsKey(group.getTag().toString())) {
                questionnaire.setSectionId(2);//medical
            } else if (lifestyleSectionCountMap.containsKey(group.getTag().toString()) || lifestyleSubSectionMap.containsKey(group.getTag().toString())) {
                questionnaire.setSectionId(3); //lifestyle
            } else if (dietSectionCountMap.containsKey(group.getTag().toString()) || dietSubSectionMap.containsKey(group.getTag().toString())) {
                questionnaire.setSectionId(4);//diet
            } else if (stressSectionCountMap.containsKey(group.getTag().toString())) {
                questionnaire.setSectionId(5); //stress
            }


            questionnaires.add(questionnaire);
            // Choosing an option again drops any queued deletion for the same question and option,
            // so the next save keeps it.
            cancelDeletion(questionnaire);
        }
    }

    /**
     * Each prompt records which list is being edited, then opens the picker with that list as JSON
     * and a heading; the reply comes back through onActivityResult. Any other view id falls to
     * default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_feelings:
                selectedItem = FEELINGS;
                showMultiSelectFragment(getMultiSelectJson(feelingsMultiSelectItems), "Feelings you experience");
                break;
            case R.id.text_view_thoughts:
                selectedItem = THOUGHTS;
                showMultiSelectFragment(getMultiSelectJson(thoughtsMultiSelectItems), "Often engaged in");
                break;
            case R.id.text_view_working_life:
                selectedItem = WORKING_LIFE;
                showMultiSelectFragment(getMultiSelectJson(workingLifeMultiSelectItems), "Working life");
                break;
            case R.id.text_view_personal_life:
                selectedItem = PERSONAL_LIFE;
                showMultiSelectFragment(getMultiSelectJson(personalLifeMultiSelectItems), "Personal life");
                break;
            case R.id.text_view_family_life:
                selectedItem = FAMILY_LIFE;
                showMultiSelectFragment(getMultiSelectJson(familyLifeMultiSelectItems), "Family life");
                break;
            case R.id.text_view_personal_health:
                selectedItem = PERSONAL_HEALTH;
                showMultiSelectFragment(getMultiSelectJson(personalHealthMultiSelectItems), "Personal health");
                break;
            case R.id.text_view_financial_health:
                selectedItem = FINANCIAL_HEALTH;
                showMultiSelectFragment(getMultiSelectJson(financialHealthMultiSelectItems), "Financial health");
                break;
            case R.id.text_view_stressed_activities:
                selectedItem = STRESSED_ACTIVITIES;
                showMultiSelectFragment(getMultiSelectJson(stressedActivitiesMultiSelectItems), "Stress relieved by");
                break;
            case R.id.text_view_medical_diagnose:
                selectedItem = MEDICAL_DIAGNOSE;
                showMultiSelectFragment(getMultiSelectJson(medicalDiagnoseMultiSelectItems), "Diagnosed conditions");
                break;
            case R.id.text_view_medical_surgery:
                selectedItem = MEDICAL_SURGERY;
                showMultiSelectFragment(getMultiSelectJson(medicalSurgeryMultiSelectItems), "Surgery");
                break;
            case R.id.text_view_medical_pain:
                selectedItem = MEDICAL_PAIN;
                showMultiSelectFragment(getMultiSelectJson(medicalPainMultiSelectItems), "Experience pain");
                break;
            default:
                break;
        }
    }


    /**
     * Switches section when a section tab or the previous/next button is touched
     */
    private View.OnTouchListener buttonClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Previous and next step one place in sections from currentSection. changeSection
            // makes previous INVISIBLE on the first tab and next on the last, and invisible views
            // receive no touches, so the index stays in range. Tab views carry their section name
            // as tag.
            if (view.getId() == R.id.button_previous) {
                switchSection(sections.get(sections.indexOf(currentSection) - 1).getSectionName());
            } else if (view.getId() == R.id.button_next) {
                switchSection(sections.get(sections.indexOf(currentSection) + 1).getSectionName());
            } else {
                switchSection(view.getTag().toString());
            }
            // Returning false leaves the touch event unconsumed, so it continues to the view's own
            // touch handling.
            return false;
        }
    };


    //Serialize MultiSelectItems to a JSON array string
    private String getMultiSelectJson(ArrayList<MultiSelectItem> multiSelectItems) {
        // An explicit TypeToken keeps the element type for the generic list; onActivityResult
        // reads the picker's reply with the same type.
        return new Gson().toJson(multiSelectItems, new TypeToken<ArrayList<MultiSelectItem>>() {
        }.getType());
    }


    /**
     * Builds the multi select items from the given resources, marks the ones already answered
     * and shows the selected ones in tvSelected.
     *
     * @param titles
     * @param questionIds
     * @param optionIds
     * @param tvSelected
     * @param multiSelectItems
     * @return
     */
    private boolean makeMultiSelectItems(String[] titles, int[] questionIds, String[] optionIds, TextView tvSelected, ArrayList<MultiSelectItem> multiSelectItems) {
        if (multiSelectItems == null) {
            multiSelectItems = new ArrayList<>();
        }

        // Only matched saved rows go into selectedItems, which drives the summary line;
        // multiSelectItems gets one entry per title whatever its state.
        ArrayList<MultiSelectItem> selectedItems = new ArrayList<>();

        // titles, questionIds and optionIds are parallel: index i of each describes one item, so
        // both id arrays must be at least as long as titles.
        for (int i = 0; i < titles.length; i++) {
            // Fetches every saved row for this item's question. A row counts as a selection of
            // this item when its option id contains optionIds[i], using String.contains, a
            // substring test rather than equality. Each such row adds one checked entry to the
            // summary list.
            List<Questionnaire> questionnaires = ApplicationEx.getInstance().getDatabaseHelper().GetQuestionnaires("" + questionIds[i]);

            for (Questionnaire questionnaire : questionnaires) {
                if (questionnaire != null && questionnaire.getOptionId().contains(optionIds[i])) {
                    MultiSelectItem multiSelectItem = new MultiSelectItem(titles[i], questionIds[i], optionIds[i], true, false);
                    selectedItems.add(multiSelectItem);
                }
            }

            // The item list gets exactly one entry per title, ticked when a saved row exists for
            // this question and option pair. Entries are appended to whatever the list already
            // holds.
            Questionnaire questionnaire1 = ApplicationEx.getInstance().getDatabaseHelper().getQuestionnaire(questionIds[i], optionIds[i]);
            MultiSelectItem multiSelectItem;
            if (questionnaire1 != null && questionnaire1.getOptionId().contains(optionIds[i])) {
                multiSelectItem = new MultiSelectItem(titles[i], questionIds[i], optionIds[i], true, false);
            } else {
                multiSelectItem = new MultiSelectItem(titles[i], questionIds[i], optionIds[i], false, false);
            }
            multiSelectItems.add(multiSelectItem);
        }

        // Returns true when at least one saved selection matched, which the caller uses to mark
        // the prompt answered.
        return showSelectedItems(tvSelected, selectedItems);
    }


    /**
     * Handles only RESULT_OK from the picker; cancelling leaves the lists, flags and pending
     * answers unchanged. The reply holds the full item list under "all_items", each item with its
     * checked state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

            // Any picker confirmation counts as an edit, since its result replaces the stored list
            // even when the ticks are the same.
            answersModified=true;

            String multiSelectResultJson = data.getStringExtra("all_items");
            ArrayList<MultiSelectItem> allItems = new Gson().fromJson(multiSelectResultJson, new TypeToken<ArrayList<MultiSelectItem>>() {
            }.getType());

            // The prompt counts as answered when any item is ticked. Unlike updateProgressCount,
            // this can also clear a flag: unticking every item of an answered prompt turns "3/13"
            // into "2/13".
            int selectionCount = 0;
            for (MultiSelectItem multiSelectItem : allItems) {
                if (multiSelectItem.isChecked()) {
                    selectionCount++;
                }
            }

            // selectedItem picks the list, progress map and section id (5 for stress prompts, 2
            // for medical) the result belongs to. Each case replaces the list, sets the flag,
            // queues answers and deletions, refreshes the tab count and redraws the summary line.
            switch (selectedItem) {
                case FEELINGS:
                    feelingsMultiSelectItems = allItems;
                    stressSectionCountMap.put(tvFeelings.getTag().toString(), selectionCount > 0);
                    // Ticked items join the pending answers and unticked ones join the deletion
                    // queue.
                    addToQuestionnaireList(feelingsMultiSelectItems, tvFeelings.getTag().toString(), 5);
                    updateCount(progressButtonStress, stressSectionCountMap);
                    showSelectedItems(tvFeelingsSelected, feelingsMultiSelectItems);
                    break;
                case THOUGHTS:
                    thoughtsMultiSelectItems = allItems;
                    stressSectionCountMap.put(tvThoughts.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(thoughtsMultiSelectItems, tvThoughts.getTag().toString(), 5);
                    updateCount(progressButtonStress, stressSectionCountMap);
                    showSelectedItems(tvThoughtsSelected, thoughtsMultiSelectItems);
                    break;
                case WORKING_LIFE:
                    workingLifeMultiSelectItems = allItems;
                    stressSectionCountMap.put(tvWorkingLife.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(workingLifeMultiSelectItems, tvWorkingLife.getTag().toString(), 5);
                    updateCount(progressButtonStress, stressSectionCountMap);
                    showSelectedItems(tvWorkingLifeSelected, workingLifeMultiSelectItems);
                    break;
                case FAMILY_LIFE:
                    familyLifeMultiSelectItems = allItems;
                    stressSectionCountMap.put(tvFamilyLife.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(familyLifeMultiSelectItems, tvFamilyLife.getTag().toString(), 5);
                    updateCount(progressButtonStress, stressSectionCountMap);
                    showSelectedItems(tvFamilyLifeSelected, familyLifeMultiSelectItems);
                    break;
                case PERSONAL_LIFE:
                    personalLifeMultiSelectItems = allItems;
                    stressSectionCountMap.put(tvPersonalLife.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(personalLifeMultiSelectItems, tvPersonalLife.getTag().toString(), 5);
                    updateCount(progressButtonStress, stressSectionCountMap);
                    showSelectedItems(tvPersonalLifeSelected, personalLifeMultiSelectItems);
                    break;
                case PERSONAL_HEALTH:
                    personalHealthMultiSelectItems = allItems;
                    stressSectionCountMap.put(tvPersonalHealth.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(personalHealthMultiSelectItems, tvPersonalHealth.getTag().toString(), 5);
                    updateCount(progressButtonStress, stressSectionCountMap);
                    showSelectedItems(tvPersonalHealthSelected, personalHealthMultiSelectItems);
                    break;
                case FINANCIAL_HEALTH:
                    financialHealthMultiSelectItems = allItems;
                    stressSectionCountMap.put(tvFinancialHealth.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(financialHealthMultiSelectItems, tvFinancialHealth.getTag().toString(), 5);
                    updateCount(progressButtonStress, stressSectionCountMap);
                    showSelectedItems(tvFinancialHealthSelected, financialHealthMultiSelectItems);
                    break;
                case STRESSED_ACTIVITIES:
                    stressedActivitiesMultiSelectItems = allItems;
                    stressSectionCountMap.put(tvStressedActivities.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(stressedActivitiesMultiSelectItems, tvStressedActivities.getTag().toString(), 5);
                    updateCount(progressButtonStress, stressSectionCountMap);
                    showSelectedItems(tvStressedActivitiesSelected, stressedActivitiesMultiSelectItems);
                    break;
                case MEDICAL_DIAGNOSE:
                    medicalDiagnoseMultiSelectItems = allItems;
                    medicalSectionCountMap.put(tvMedicalDiagnose.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(medicalDiagnoseMultiSelectItems, tvMedicalDiagnose.getTag().toString(), 2);
                    updateCount(progressButtonMedical, medicalSectionCountMap);
                    showSelectedItems(tvMedicalDiagnoseSelected, medicalDiagnoseMultiSelectItems);
                    break;
                case MEDICAL_SURGERY:
                    medicalSurgeryMultiSelectItems = allItems;
                    medicalSectionCountMap.put(tvMedicalSurgery.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(medicalSurgeryMultiSelectItems, tvMedicalSurgery.getTag().toString(), 2);
                    updateCount(progressButtonMedical, medicalSectionCountMap);
                    showSelectedItems(tvMedicalSurgerySelected, medicalSurgeryMultiSelectItems);
                    break;
                case MEDICAL_PAIN:
                    medicalPainMultiSelectItems = allItems;
                    medicalSectionCountMap.put(tvMedicalPain.getTag().toString(), selectionCount > 0);
                    addToQuestionnaireList(medicalPainMultiSelectItems, tvMedicalPain.getTag().toString(), 2);
                    updateCount(progressButtonMedical, medicalSectionCountMap);
                    showSelectedItems(tvMedicalPainSelected, medicalPainMultiSelectItems);
                    break;
            }
        }
    }


    /**
     * Passes the items JSON and heading as the extras "items" and "question_summary". REQUEST_CODE
     * marks the request so onActivityResult can recognise the reply.
     */
    private void showMultiSelectFragment(String itemsJson, String questionSummary) {
        Bundle bundle = new Bundle();
        bundle.putString("items", itemsJson);
        bundle.putString("question_summary", questionSummary);

        Intent intent = new Intent(this, MultiItemSelectActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Make visible only the first pageSize questions and the last child
     */
    private void closeAllViews() {
        // Example with 14 children and pageSize 10: children 0–9 are shown, 10–12 hidden, and
        // child 13 is shown again by the step below.
        for (int i = 0; i < linearParent.getChildCount(); i++) {
            View v = linearParent.getChildAt(i);
            if (i < pageSize) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
        // The last child is shown even when its index is past pageSize.
        View v = linearParent.getChildAt(linearParent.getChildCount() - 1);
        v.setVisibility(View.VISIBLE);
    }


    /**
     * Writes pending answers first, then applies queued deletions.
     */
    private void saveData(boolean sendToServer) {
        ApplicationEx.getInstance().getDatabaseHelper().upsertQuestionnaire(questionnaires);
        if (questionnairesToDelete != null && questionnairesToDelete.size() > 0) {
            ApplicationEx.getInstance().getDatabaseHelper().deleteQuestionnaires(questionnairesToDelete);
        }

        // Reset as soon as the local write is done, whether or not an upload follows or succeeds.
        answersModified=false;

        if (sendToServer) {
            // Without a connection only a message is shown; the local write above has already
            // happened.
            if (InternetUtils.getInstance(getApplicationContext()).available()) {
                showProgressDialog("Saving...");
                // The upload is read back from the database rather than taken from the pending
                // list. Queued deletions are added only when flagged and holding a non-zero qan
                // id, so deletions with qan id 0 are only applied locally.
                List<Questionnaire> questionnairesToSync = ApplicationEx.getInstance().getDatabaseHelper().getAllQuestionnaireToSync();
                if (questionnairesToDelete != null && questionnairesToDelete.size() > 0) {
                    for (Questionnaire questionnaire : questionnairesToDelete) {
                        if (questionnaire.getQanId() != 0 && questionnaire.isDelete()) {
                            questionnairesToSync.add(questionnaire);
                        }
                    }
                }
                Call<List<Questionnaire>> questionnaireCall = RetrofitManager.getInstance().getRetrofitInterfaceService().submitQuestionnaire(questionnairesToSync);
                // Sent asynchronously; the progress dialog stays up until questionnaireCallback
                // hides it.
                questionnaireCall.enqueue(questionnaireCallback);
            } else {
                showMsg("No Internet Connection. Please try later.");
            }
        }

    }

    /**
     * Adds the answer of the BMI question, derived from the BMI calculated in the user profile
     */
    private void addBMIQuestion() {
        double BMI_VALUE = Globals.profile.getCalculatedBMI();
        int BMI_COUNCIL_PLUS_20 = 354;
        int BMI_COUNCIL_PLUS_10 = 355;
        int BMI_NORMAL_OPTION = 356;
        int BMI_COUNCIL_MINUS_10 = 357;
        int BMI_COUNCIL_MINUS_20 = 358;

        int selectedOptionId = 0;
        // Ranges are tested in order, so a BMI of exactly 30 matches the 25–30 branch first and
        // gets option 357. A value that matches no branch, such as 18.495, keeps selectedOptionId
        // at 0.
        if (BMI_VALUE < 17.5) {
            selectedOptionId = BMI_COUNCIL_PLUS_20;
        } else if (BMI_VALUE >= 17.5 && BMI_VALUE <= 18.49) {
            selectedOptionId = BMI_COUNCIL_PLUS_10;
        } else if (BMI_VALUE >= 18.5 && BMI_VALUE <= 24.99) {
            selectedOptionId = BMI_NORMAL_OPTION;
        } else if (BMI_VALUE >= 25 && BMI_VALUE <= 30) {
            selectedOptionId = BMI_COUNCIL_MINUS_10;
        } else if (BMI_VALUE >= 30) {
            selectedOptionId = BMI_COUNCIL_MINUS_20;
        }
        Questionnaire questionnaire = new Questionnaire();
        // doCalculations tests question id 122 explicitly when building the about sum.
        questionnaire.setQuestionId(122);
        questionnaire.setOptionId(String.valueOf(selectedOptionId));
        questionnaire.setCrnID(String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
        questionnaire.setModifiedOn(Calendar.getInstance().getTime());
        questionnaire.setSectionId(1);

        // Only appended to the pending list; the answer reaches the database on the next saveData.
        questionnaires.add(questionnaire);
    }

    /**
     * Adds the answer of the activity level question, derived from the level of activity in the user profile
     */
    private void addActivityLevelQuestion() {
        int activityLevel = Globals.profile.getLevelOfActivity();

        // Levels 0 to 3 map to options 321 to 324 in order; any other level keeps option 0.
        int selectedOptionId = 0;
        if (activityLevel == 0) {
            selectedOptionId = 321;
        } else if (activityLevel == 1) {
            selectedOptionId = 322;
        } else if (activityLevel == 2) {
            selectedOptionId = 323;
        } else if (activityLevel == 3) {
            selectedOptionId = 324;
        }
        Questionnaire questionnaire = new Questionnaire();
        // doCalculations tests question id 105 explicitly when building the lifestyle sum.
        questionnaire.setQuestionId(105);
        questionnaire.setOptionId(String.valueOf(selectedOptionId));
        questionnaire.setCrnID(String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
        questionnaire.setModifiedOn(Calendar.getInstance().getTime());
        questionnaire.setSectionId(3);

        questionnaires.add(questionnaire);
    }

    /**
     * Receives the reply to the upload started in saveData; on Android, Retrofit delivers these
     * callbacks on the main thread, so the dialog and messages can be touched here.
     */
    private Callback<List<Questionnaire>> questionnaireCallback = new Callback<List<Questionnaire>>() {
        @Override
        public void onResponse(Call<List<Questionnaire>> call, Response<List<Questionnaire>> response) {
            // Only HTTP 200 counts as success. The returned rows are passed to
            // updateQuestionnaireQanId on a background thread before the dialog closes.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                // final so the anonymous AsyncTask below can capture it.
                final List<Questionnaire> questionnaires = response.body();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ApplicationEx.getInstance().getDatabaseHelper().updateQuestionnaireQanId(questionnaires);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        hideProgressDialog();

                        // allowFinish runs only after a successful upload and the qan id update;
                        // the error paths just hide the dialog and show a message.
                        allowFinish();
                        super.onPostExecute(aVoid);
                    }
                }.execute();
            } else {
                showMsg("Some error occurred.");
                hideProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<List<Questionnaire>> call, Throwable t) {
            // Network or conversion failures end here with the same message as the offline case in
            // saveData.
            hideProgressDialog();
            showMsg("No Internet Connection. Please try later.");
        }
    };

    /**
     * Scores come from the answers saved in the database, not from the pending list, so only what
     * saveData has written counts. Each answer's option value is looked up and added to the first
     * category whose test it passes.
     */
    private void doCalculations() {
        int aboutSum = 0;
        int lifestyleSum = 0;
        int nutritionSum = 0;
        int stressSum = 0;

        List<Questionnaire> questionnaires = ApplicationEx.getInstance().getDatabaseHelper().getAllQuestionnaire();
        for (Questionnaire answeredQuestionnaire : questionnaires) {
            QuestionnaireOptions questionnaireOptions = ApplicationEx.getInstance().getDatabaseHelper().getQuestionnaireOptions(String.valueOf(answeredQuestionnaire.getQuestionId()), answeredQuestionnaire.getOptionId());
            if (questionnaireOptions != null) {
                // Tests run in order about, diet, lifestyle, stress. An answer that matches none
                // adds nothing, and answers with no option record are skipped; the medical value
                // comes from getMedicalSectionSum instead.
                if (questionnaireOptions.getQuestionId() == 122 || aboutSectionCountMap.containsKey(String.valueOf(questionnaireOptions.getQuestionId())) || aboutSubSectionMap.containsKey(String.valueOf(questionnaireOptions.getQuestionId()))) {
                    //for about section
                    aboutSum += questionnaireOptions.getOptionValue();
                } else if (dietSectionCountMap.containsKey(String.valueOf(questionnaireOptions.getQuestionId()))) {
                    //for diet
                    nutritionSum += questionnaireOptions.getOptionValue();
                } else if (questionnaireOptions.getQuestionId() == 105 || lifestyleSectionCountMap.containsKey(String.valueOf(questionnaireOptions.getQuestionId())) || lifestyleSubSectionMap.containsKey(String.valueOf(questionnaireOptions.getQuestionId()))) {
                    //for lifestyle section
                    lifestyleSum += questionnaireOptions.getOptionValue();

                } else if (stressSectionCountMap.containsKey(String.valueOf(questionnaireOptions.getQuestionId()))) {
                    //for stress section
                    stressSum += questionnaireOptions.getOptionValue();

                }
            }

        }
        int medicalSum = getMedicalSectionSum();


        //formulae to get a score total value
        double totalScore = ((aboutSum / 75.0d) * 10);
        // Each sum is scaled by its divisor into a share of the weights 10, 30, 30 and 20, with
        // stress subtracted. Sums of 75, 290, 120 and 300 with stress 0 give 10 + 30 + 30 + 20 =
        // 90; a stress sum of 51 lowers that to 80.
        totalScore += (nutritionSum / 290.0d) * 30;
        totalScore += (lifestyleSum / 120.0d) * 30;
        totalScore += (medicalSum / 300.0d) * 20;
        totalScore -= (stressSum / 51.0d) * 10;

        // Math.ceil rounds up before the int cast, so 80.2 is stored as 81, and a total of -0.4
        // becomes 0.
        Globals.profile.setTotalScore((int) Math.ceil(totalScore));

        calculateAnalysisScore(medicalSum, lifestyleSum, nutritionSum, stressSum);
    }

    /**
     * Works on the in-memory diagnosed-conditions items, not the database. A ticked item whose
     * title contains "None" returns its option value at once. Otherwise the values of unticked
     * non-"None" items are summed, and uncheckCount, starting at 1, counts those items plus one;
     * when it equals the list size the sum becomes 0. Items whose option lookup is null are
     * skipped first.
     */
    private int getMedicalSectionSum() {
        int sum = 0;
        int uncheckCount = 1;
        for (MultiSelectItem item : medicalDiagnoseMultiSelectItems) {
            QuestionnaireOptions questionnaireOptions = ApplicationEx.getInstance().getDatabaseHelper().getQuestionnaireOptions(String.valueOf(item.getQuestionId()), item.getOptionId());
            if (questionnaireOptions == null) {
                continue;
            }

            if (item.isChecked() && item.getTitle().contains("None")) {
                sum = questionnaireOptions.getOptionValue();
                return sum;
            }

            if (!item.isChecked() && !item.getTitle().contains("None")) {
                uncheckCount++;
                sum += questionnaireOptions.getOptionValue();
            }
        }
        // Example with items A, B and "None", all unticked: the count reaches 3, equal to the
        // size, so the result is 0. With A ticked, the count stops at 2 and the result is B's
        // value.
        if (uncheckCount == medicalDiagnoseMultiSelectItems.size()) {
            sum = 0;
        }

        return sum;
    }

    private void calculateAnalysisScore(int medicalSum, int lifestyleSum, int nutritionSum, int stressSum) {

        // Each category score reduces to sum / divisor * 5; a nutrition sum of 145 gives 145 / 290
        // * 5 = 2.5, stored as 3 after ceil.
        double dietScore = (nutritionSum / 290.0d) * 30 / 30d * 100d / 20d;
        double lifeStyleScore = (lifestyleSum / 120.0d) * 30 / 30d * 100d / 20d;
        double medicalScore = (medicalSum / 300.0d) * 20 / 20d * 100d / 20d;
        // Reduces to stressSum / 51 * 10, so a sum of 51 gives 10.
        double stressScore = ((stressSum / 51.0d) * 10) / 10d * 10;

        Globals.profile.setDietScore((int) Math.ceil(dietScore));
        Globals.profile.setLifeStyleScore((int) Math.ceil(lifeStyleScore));
        Globals.profile.setMedicalScore((int) Math.ceil(medicalScore));
        // Bands of 20 map to stored stress scores 5 down to 1; a value of 10 falls in the first
        // band and stores 5. A value below 1 matches no band and leaves the profile's stress score
        // unchanged.
        if (stressScore >= 1 && stressScore <= 20) {
            Globals.profile.setStressScore(5);
        } else if (stressScore > 20 && stressScore <= 40) {
            Globals.profile.setStressScore(4);
        } else if (stressScore > 40 && stressScore <= 60) {
            Globals.profile.setStressScore(3);
        } else if (stressScore > 60 && stressScore <= 80) {
            Globals.profile.setStressScore(2);
        } else if (stressScore > 80) {
            Globals.profile.setStressScore(1);
        }

        // The profile, with the total and category scores set above and in doCalculations, is
        // written back to the database.
        ApplicationEx.getInstance().getDatabaseHelper().upsertProfile(Globals.profile);
        Log.v("Scores", dietScore + " " + lifeStyleScore + " " + medicalScore + " " + stressScore);
    }

    /*
    Show child layout under every parent MainQuest
     */
    private void showSubsection(RadioGroup group, View checkedRadioButton) {
        if (group.getId() == radioGroupQ3.getId()) {
            // indexOfChild counts every child of the group, so the branch depends on the button's
            // position in the layout, not on its tag. An index without a branch changes nothing.
            int indexOfInnerSection = group.indexOfChild(checkedRadioButton);
            // For smoking, index 0 shows sub-sections 1 and 4, index 1 shows 2 and 4, index 2
            // shows only 3, and index 3 hides all four. Each branch queues removal of the question
            // ids it lists, which takes effect only once loading has completed.
            if (indexOfInnerSection == 0) {
                layoutSmokingSubSection3.setVisibility(View.GONE);
                layoutSmokingSubSection2.setVisibility(View.GONE);
                layoutSmokingSubSection1.setVisibility(View.VISIBLE);
                layoutSmokingSubSection4.setVisibility(View.VISIBLE);
                removeQuestions(115, 117);
            } else if (indexOfInnerSection == 1) {
                layoutSmokingSubSection1.setVisibility(View.GONE);
                layoutSmokingSubSection3.setVisibility(View.GONE);
                layoutSmokingSubSection2.setVisibility(View.VISIBLE);
                layoutSmokingSubSection4.setVisibility(View.VISIBLE);

                removeQuestions(113, 117);
            } else if (indexOfInnerSection == 2) {
                layoutSmokingSubSection1.setVisibility(View.GONE);
                layoutSmokingSubSection2.setVisibility(View.GONE);
                layoutSmokingSubSection4.setVisibility(View.GONE);
                layoutSmokingSubSection3.setVisibility(View.VISIBLE);

                removeQuestions(113, 115, 1236);
            } else if (indexOfInnerSection == 3) {
                layoutSmokingSubSection1.setVisibility(View.GONE);
                layoutSmokingSubSection2.setVisibility(View.GONE);
                layoutSmokingSubSection3.setVisibility(View.GONE);
                layoutSmokingSubSection4.setVisibility(View.GONE);

                removeQuestions(113, 115, 117, 1236);
            }
        } else if (group.getId() == radioGroupQ4.getId()) {
            // Alcohol follows the same four-way layout pattern with its own sub-sections and
            // question ids.
            int indexOfInnerSection = group.indexOfChild(checkedRadioButton);
            if (indexOfInnerSection == 0) {
                layoutAlcoholSubSection3.setVisibility(View.GONE);
                layoutAlcoholSubSection2.setVisibility(View.GONE);
                layoutAlcoholSubSection1.setVisibility(View.VISIBLE);
                layoutAlcoholSubSection4.setVisibility(View.VISIBLE);
                removeQuestions(1237, 129);
            } else if (indexOfInnerSection == 1) {
                layoutAlcoholSubSection1.setVisibility(View.GONE);
                layoutAlcoholSubSection3.setVisibility(View.GONE);
                layoutAlcoholSubSection2.setVisibility(View.VISIBLE);
                layoutAlcoholSubSection4.setVisibility(View.VISIBLE);
                removeQuestions(130, 1237);
            } else if (indexOfInnerSection == 2) {
                layoutAlcoholSubSection1.setVisibility(View.GONE);
                layoutAlcoholSubSection2.setVisibility(View.GONE);
                layoutAlcoholSubSection4.setVisibility(View.GONE);

                layoutAlcoholSubSection3.setVisibility(View.VISIBLE);
                removeQuestions(130, 129, 1238);
            } else if (indexOfInnerSection == 3) {
                layoutAlcoholSubSection1.setVisibility(View.GONE);
                layoutAlcoholSubSection2.setVisibility(View.GONE);
                layoutAlcoholSubSection3.setVisibility(View.GONE);
                layoutAlcoholSubSection4.setVisibility(View.GONE);
                removeQuestions(130, 129, 1237, 1238);
            }
        } else if (group.getId() == radioGroupQ5.getId()) {
            // Tobacco follows the same four-way pattern with its own sub-sections and question
            // ids.
            int indexOfInnerSection = group.indexOfChild(checkedRadioButton);

            if (indexOfInnerSection == 0) {
                layoutTobaccoSubSection3.setVisibility(View.GONE);
                layoutTobaccoSubSection2.setVisibility(View.GONE);
                layoutTobaccoSubSection1.setVisibility(View.VISIBLE);
                layoutTobaccoSubSection4.setVisibility(View.VISIBLE);
                removeQuestions(138, 136);
            } else if (indexOfInnerSection == 1) {
                layoutTobaccoSubSection1.setVisibility(View.GONE);
                layoutTobaccoSubSection3.setVisibility(View.GONE);
                layoutTobaccoSubSection2.setVisibility(View.VISIBLE);
                layoutTobaccoSubSection4.setVisibility(View.VISIBLE);
                removeQuestions(135, 138);
            } else if (indexOfInnerSection == 2) {
                layoutTobaccoSubSection1.setVisibility(View.GONE);
                layoutTobaccoSubSection2.setVisibility(View.GONE);
                layoutTobaccoSubSection4.setVisibility(View.GONE);
                layoutTobaccoSubSection3.setVisibility(View.VISIBLE);
                removeQuestions(135, 136, 137);
            } else if (indexOfInnerSection == 3) {
                layoutTobaccoSubSection1.setVisibility(View.GONE);
                layoutTobaccoSubSection2.setVisibility(View.GONE);
                layoutTobaccoSubSection3.setVisibility(View.GONE);
                layoutTobaccoSubSection4.setVisibility(View.GONE);
                removeQuestions(135, 136, 138, 137);
            }
        } else if (group.getId() == radioGroupQ7.getId()) {
            int indexOfInnerSection = group.indexOfChild(checkedRadioButton);

            // Diet sub-section 1 shows for the second or third button; any other choice hides it
            // and queues question 141.
            if (indexOfInnerSection == 1 || indexOfInnerSection == 2) {
                layoutDietSubSection1.setVisibility(View.VISIBLE);
            } else {
                layoutDietSubSection1.setVisibility(View.GONE);
                removeQuestions(141);
            }
        } else if (group.getId() == radioGroupAboutQ3.getId()) {
            int indexOfInnerSection = group.indexOfChild(checkedRadioButton);

            // Any about choice after the first shows sub-section 1. The first hides both about
            // sub-sections and queues questions 5 and 6, so the nested follow-up under AboutQ4
            // goes too.
            if (indexOfInnerSection > 0) {
                layoutAboutSubSection1.setVisibility(View.VISIBLE);
            } else {
                layoutAboutSubSection1.setVisibility(View.GONE);
                layoutAboutSubSection2.setVisibility(View.GONE);
                removeQuestions(5, 6);
            }
        } else if (group.getId() == radioGroupAboutQ4.getId()) {
            int indexOfInnerSection = group.indexOfChild(checkedRadioButton);

            // Only the first AboutQ4 button shows sub-section 2; any other hides it and queues
            // question 6.
            if (indexOfInnerSection == 0) {
                layoutAboutSubSection2.setVisibility(View.VISIBLE);
            } else {
                layoutAboutSubSection2.setVisibility(View.GONE);
                removeQuestions(6);
            }
        } else if (group.getId() == radioGroupExerciseQ1.getId()) {
            int indexOfInnerSection = group.indexOfChild(checkedRadioButton);
            // The first exercise button shows both exercise sub-sections; any other hides both and
            // queues question 107.
            if (indexOfInnerSection == 0) {
                layoutExerciseSubSection1.setVisibility(View.VISIBLE);
                layoutExerciseSubSection2.setVisibility(View.VISIBLE);
            } else {
                layoutExerciseSubSection1.setVisibility(View.GONE);
                layoutExerciseSubSection2.setVisibility(View.GONE);
                removeQuestions(107);
            }
        } else if (group.getId() == radioGroupBeverageQ1.getId()) {
            int indexOfInnerSection = group.indexOfChild(checkedRadioButton);
            // The first beverage button shows diet sub-section 2; any other hides it and queues
            // question 150.
            if (indexOfInnerSection == 0) {
                layoutDietSubSection2.setVisibility(View.VISIBLE);
            } else {
                layoutDietSubSection2.setVisibility(View.GONE);
                removeQuestions(150);
            }
        }
    }

    /**
     * This does nothing until loading has finished, so answers restored by loadData2 never queue
     * their own sub-questions for deletion. The lookups are posted to a Handler on the current
     * thread's looper, so they run after the current check-change callback returns, not inside it.
     * Each id with a saved answer is flagged and added to questionnairesToDelete, and answers to
     * the ids not yet saved are dropped. Nothing is removed from the database until saveData runs.
     */
    private synchronized void removeQuestions(int... questionId) {
        if(loadingCompleted){
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int aQuestionId : questionId) {
                        Questionnaire questionnaire = ApplicationEx.getInstance().getDatabaseHelper().GetQuestionnaire(String.valueOf(aQuestionId));
                        if (questionnaire != null) {
                            questionnaire.setDelete(true);
                            questionnairesToDelete.add(questionnaire);
                        }
                        // Removal goes through the iterator because removing through the list
                        // during a for-each loop would throw ConcurrentModificationException.
                        for (Iterator<Questionnaire> it = questionnaires.iterator(); it.hasNext(); ) {
                            if (it.next().getQuestionId() == aQuestionId) {
                                it.remove();
                            }
                        }
                    }
                }
            });
        }

    }


    /**
     * This method marks the question with the given tag as answered and refreshes the progress count of its section
     *
     * @param tag
     */
    private void updateProgressCount(String tag) {

        // The first count map holding the tag is updated. Tags found only in sub-section maps, or
        // in no map, change nothing. Flags are only ever set to true here, so answering the third
        // about question turns "2/3" into "3/3", and answering it again keeps "3/3".
        if(aboutSectionCountMap.containsKey(tag)){
            aboutSectionCountMap.put(tag,true);
            updateCount(progressButtonAbout,aboutSectionCountMap);
        }else if(medicalSectionCountMap.containsKey(tag)){
            medicalSectionCountMap.put(tag,true);
            updateCount(progressButtonMedical,medicalSectionCountMap);
        }else if (lifestyleSectionCountMap.containsKey(tag)){
            lifestyleSectionCountMap.put(tag,true);
            updateCount(progressButtonLifestyle,lifestyleSectionCountMap);
        } else if(dietSectionCountMap.containsKey(tag)){
            dietSectionCountMap.put(tag,true);
            updateCount(progressButtonDiet,dietSectionCountMap);
        }else if(stressSectionCountMap.containsKey(tag)){
            stressSectionCountMap.put(tag,true);
            updateCount(progressButtonStress,stressSectionCountMap);
        }

    }

    /**
     * This method will show how many questions are marked as done.
     * @param textView
     * @param sectionCountMap
     */
    private void updateCount(TextView textView, HashMap<String,Boolean> sectionCountMap){
        // Counts the true values with Collections.frequency over the map's values; a stress map of
        // 13 keys with 4 true shows "4/13".
        textView.setText(Collections.frequency(sectionCountMap.values(), true) + "/" + sectionCountMap.size());
    }


    /**
     * Builds one Questionnaire per item, tagged with the prompt's section id, so every item of the
     * list produces either an answer or a deletion.
     */
    private void addToQuestionnaireList(ArrayList<MultiSelectItem> selectedItems, String tag, int sectionId) {
        for (MultiSelectItem item : selectedItems) {

            Questionnaire questionnaire = new Questionnaire();
            questionnaire.setQuestionId(item.getQuestionId());
            questionnaire.setOptionId(item.getOptionId());
            questionnaire.setCrnID(String.valueOf(CRN_ID));

            questionnaire.setModifiedOn(Calendar.getInstance().getTime());
            questionnaire.setSectionId(sectionId);
            // Copies the qan id of any saved row for the same question and option, or 0 when none
            // exists, so a deletion queued for an unticked item carries the id saveData checks
            // before adding it to the upload.
            Questionnaire previousQuestionnaire = ApplicationEx.getInstance().getDatabaseHelper().getQuestionnaire(item.getQuestionId(),item.getOptionId());

            questionnaire.setQanId(previousQuestionnaire == null?0:previousQuestionnaire.getQanId());

            // Ticked items become pending answers and cancel their own queued deletion. Unticked
            // items are flagged and queued even when no saved row exists.
            if (item.isChecked()) {
                questionnaires.add(questionnaire);
                cancelDeletion(questionnaire);
            } else {
                questionnaire.setDelete(true);
                questionnairesToDelete.add(questionnaire);
            }
        }

    }

    /**
     * The pending lists are replayed by every save, deletions after answers, so an answer given
     * again after its deletion was queued takes that deletion off the queue.
     */
    private void cancelDeletion(Questionnaire answer) {
        for (Iterator<Questionnaire> it = questionnairesToDelete.iterator(); it.hasNext(); ) {
            Questionnaire queued = it.next();
            if (queued.getQuestionId() == answer.getQuestionId() && queued.getOptionId().equals(answer.getOptionId())) {
                it.remove();
            }
        }
    }

    /**
     * Builds "You selected A, B" from the ticked entries and returns true whenever the list is
     * non-empty, even when none is ticked. Trace with A ticked and B unticked: the builder holds
     * "You selected A, ", trimming gives "You selected A,", and the trailing comma is cut, giving
     * "You selected A". With nothing ticked the builder still equals "You selected ", so the
     * not-answered text is shown.
     */
    private boolean showSelectedItems(TextView tvSelected, ArrayList<MultiSelectItem> selectedItems) {
        boolean hasItem = false;
        if (selectedItems.size() > 0) {
            StringBuilder selectionString = new StringBuilder();
            // Visibility is only set for a non-empty list; an empty list only changes the text.
            tvSelected.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedItems.size(); i++) {
                MultiSelectItem item = selectedItems.get(i);
                if (i == 0) {
                    selectionString.append("You selected ");
                }
                if (item.isChecked()) {
                    if (i != selectedItems.size() - 1) {
                        selectionString.append(item.getTitle());
                        selectionString.append(", ");
                    } else {
                        selectionString.append(item.getTitle());
                    }
                }
            }
            String string = selectionString.toString().trim();
            if (string.charAt(string.length() - 1) == (',')) {
                selectionString = new StringBuilder(string.substring(0, string.length() - 1));
            }

            if (selectionString.toString().equals("You selected ")) {
                tvSelected.setText(R.string.not_answered);
            } else {
                tvSelected.setText(selectionString.toString());
            }
            hasItem = true;
        } else {
            tvSelected.setText(R.string.not_answered);
        }
        return hasItem;
    }


    /**
     * Back with unsaved edits asks first; otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if(answersModified){
            showAlertDialogonBackPress();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Yes saves locally and uploads when online without finishing here. No finishes without
     * saving, so pending answers and queued deletions go with the activity.
     */
    private void showAlertDialogonBackPress(){
        AlertDialog.Builder alertDialogBox = new AlertDialog.Builder(this);
        alertDialogBox.setIcon(R.drawable.ic_save_black_24dp);
        alertDialogBox.setTitle(R.string.save_small);
        alertDialogBox.setMessage(getString(R.string.questionnaire_alert_dialog_message_on_back_press));
        alertDialogBox.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveData(true);
            }
        });
        alertDialogBox.setNegativeButton((getString(android.R.string.no)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBox.create();
        alertDialog.show();
    }
}
