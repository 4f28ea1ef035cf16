/*
 * Lets the user view and edit a medical profile. The stored profile in Globals.profile fills the
 * form, condition switches open or close their detail sections, and the save action validates the
 * body measurements, copies the form into a ProfileMedical, stores it in the local database and
 * uploads it with Retrofit. Two pieces of state link the methods. Globals.profile is read to fill
 * the form and is replaced from the database after each save. The profileMedical field gets its
 * condition flags from the switch listener, and getValues fills in everything else. initViews must
 * attach the listeners before setUIFields fills the form, so that the stored state reaches both
 * the layout and profileMedical.
 */
package com.peltatra.pro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peltatra.pro.adapters.CustomSpinnerAdapter1;
import com.peltatra.pro.models.ProfileMedical;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnCheckedChangeListener so that one callback, onCheckedChanged, handles all ten
 * switches and tells them apart by view id.
 */
public class ProfileMedicalActivity extends CommonActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * The first four fields hold the body measurements that isValid checks and getValues parses as
     * numbers; the rest hold medical readings that are copied as trimmed text and never validated.
     */
    private TextInputEditText editTextHeight, editTextWeight, editTextWaist, editTextHeightInches, edittextSystolic,
            edittextDiastolic, edittextFasting, edittextNonfasting, edittextChol, edittextTriglyceride, edittextHdl,
            edittextLdl, edittextT3, edittextT4, edittextTsh, edittextLefteye, edittextRighteye, edittext3Am,
            edittextBsf, edittextPp, edittextBl, edittextAl, edittextBd, edittextAd, edittextLipidLdl, edittextLipidHdl;
    /**
     * Unit labels next to the height fields; they are visible, together with editTextHeightInches,
     * only when the selected height unit is not centimetres.
     */
    private TextView textViewFt, textViewIn;
    /**
     * The three unit spinners are read by position. In getValues, position 1 means feet/inches for
     * height, pounds for weight and centimetres for waist, and any other position means the other
     * unit. The activity spinner's position is stored directly as the activity level.
     */
    private Spinner spinnerWeightUnits, spinnerHeightUnits, spinnerActivityLevel, spinnerWaistUnits;
    /**
     * All ten switches report to this activity; seven of them also open a detail section.
     */
    private SwitchCompat switchBloodPressure, switchDiabetes, switchCholesterol, switchThyroid, switchEyesight,
            switchAllergy, switchSmoke, switchDrink, switchSugar, switchLipid;
    /**
     * Created empty in initViews each time the screen is built. onCheckedChanged writes its
     * condition flags as switches change, getValues writes the measurements and readings, and
     * submitProfileData writes the CRN id.
     */
    private ProfileMedical profileMedical;
    /**
     * Detail sections for seven of the switches. collapseViews closes them at start, and
     * toggleView opens each one while its switch is on.
     */
    private LinearLayout linearLayoutBloodPressure, linearLayoutDiabetes, linearLayoutCholesterol, linearLayoutThyroid,
            linearLayoutEyesight, linearLayoutSugar, linearLayoutLipid;
    /**
     * Icons for the activity spinner, matched by index to the four labels in setSpinnerActivity,
     * so both lists must keep the same order and length.
     */
    private Integer[] imageArray = {R.drawable.ic_local_hotel_black_24dp, R.drawable.ic_airline_seat_recline_extra_black_24dp,
            R.drawable.ic_directions_walk_black_24dp, R.drawable.ic_directions_run_black_24dp};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews looks up every widget by id, so the content view has to be set before it runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_profile);
        setMaterialDesign();
        setTitleForNavigation("Profile Medical");
        setMatBack();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        // Only the save item is handled here; every other item goes to the superclass. Saving
        // starts only if isValid passes, and submitProfileData then reads the form again itself.
        if (item.getItemId() == R.id.action_save) {
            if (isValid()) {
                getValues();
                submitProfileData();
            }
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    private void initViews() {

        // Reloads Globals.profile from the database when a stored profile exists; setUIFields
        // later reads every value from it.
        if (ApplicationEx.getInstance().getDatabaseHelper().isProfilePresent()) {
            Globals.profile = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();
        }
        // A fresh model on every creation; a flag is set only when its switch fires
        // onCheckedChanged.
        profileMedical = new ProfileMedical();

        editTextWeight = (TextInputEditText) findViewById(R.id.text_input_edittext_weight);
        editTextHeight = (TextInputEditText) findViewById(R.id.text_input_edittext_height);
        editTextWaist = (TextInputEditText) findViewById(R.id.text_input_edittext_waist);
        editTextHeightInches = (TextInputEditText) findViewById(R.id.text_input_edittext_inches);

        textViewFt = (TextView) findViewById(R.id.tv_ft);
        textViewIn = (TextView) findViewById(R.id.tv_in);

        spinnerActivityLevel = (Spinner) findViewById(R.id.spinner_activity_level);
        spinnerHeightUnits = (Spinner) findViewById(R.id.height_units);
        spinnerWeightUnits = (Spinner) findViewById(R.id.weight_units);
        spinnerWaistUnits = (Spinner) findViewById(R.id.waist_units);

        // Moves the cursor to the end of whatever text the weight field holds at this point.
        editTextWeight.setSelection(editTextWeight.getText().length());


        switchBloodPressure = (SwitchCompat) findViewById(R.id.switch_blood_pressure);
        switchDiabetes = (SwitchCompat) findViewById(R.id.switch_diabeties);
        switchCholesterol = (SwitchCompat) findViewById(R.id.switch_cholestrol);
        switchThyroid = (SwitchCompat) findViewById(R.id.switch_thyroid);
        switchEyesight = (SwitchCompat) findViewById(R.id.switch_eyesight);
        switchAllergy = (SwitchCompat) findViewById(R.id.switch_allergy);
        switchSmoke = (SwitchCompat) findViewById(R.id.switch_smoke);
        switchDrink = (SwitchCompat) findViewById(R.id.switch_drink);
        switchSugar = (SwitchCompat) findViewById(R.id.switch_sugar);
        switchLipid = (SwitchCompat) findViewById(R.id.switch_lipid);

        //Medical Views

        linearLayoutBloodPressure = (LinearLayout) findViewById(R.id.linear_blood_pressure);
        linearLayoutDiabetes = (LinearLayout) findViewById(R.id.linear_diabeties);
        linearLayoutCholesterol = (LinearLayout) findViewById(R.id.linear_cholestrol);
        linearLayoutThyroid = (LinearLayout) findViewById(R.id.linear_thyroid);
        linearLayoutEyesight = (LinearLayout) findViewById(R.id.linear_eyesight);
        linearLayoutSugar = (LinearLayout) findViewById(R.id.linear_sugar);
        linearLayoutLipid = (LinearLayout) findViewById(R.id.linear_lipid);

        edittextSystolic = (TextInputEditText) findViewById(R.id.text_input_edittext_systolic);
        edittextDiastolic = (TextInputEditText) findViewById(R.id.text_input_edittext_diastolic);
        edittextFasting = (TextInputEditText) findViewById(R.id.text_input_edittext_fasting);
        edittextNonfasting = (TextInputEditText) findViewById(R.id.text_input_edittext_nonfasting);
        edittextChol = (TextInputEditText) findViewById(R.id.text_input_edittext_chol);
        edittextTriglyceride = (TextInputEditText) findViewById(R.id.text_input_edittext_triglyceride);
        edittextHdl = (TextInputEditText) findViewById(R.id.text_input_edittext_hdl);
        edittextLdl = (TextInputEditText) findViewById(R.id.text_input_edittext_ldl);
        edittextT3 = (TextInputEditText) findViewById(R.id.text_input_t3);
        edittextT4 = (TextInputEditText) findViewById(R.id.text_input_edittext_t4);
        edittextTsh = (TextInputEditText) findViewById(R.id.text_input_edittext_tsh);
        edittextLefteye = (TextInputEditText) findViewById(R.id.text_input_edittext_lefteye);
        edittextRighteye = (TextInputEditText) findViewById(R.id.text_input_edittext_righteye);
        edittext3Am = (TextInputEditText) findViewById(R.id.text_input_edittext_three_am);
        edittextBsf = (TextInputEditText) findViewById(R.id.text_input_edittext_bsf);
        edittextPp = (TextInputEditText) findViewById(R.id.text_input_edittext_pp);
        edittextBl = (TextInputEditText) findViewById(R.id.text_input_edittext_bl);
        edittextAl = (TextInputEditText) findViewById(R.id.text_input_edittext_al);
        edittextBd = (TextInputEditText) findViewById(R.id.text_input_edittext_bd);
        edittextAd = (TextInputEditText) findViewById(R.id.text_input_edittext_ad);
        edittextLipidLdl = (TextInputEditText) findViewById(R.id.text_input_edittext_lipid_ldl);
        edittextLipidHdl = (TextInputEditText) findViewById(R.id.text_input_edittext_lipid_hdl);

        // The listeners must be attached before setUIFields runs. Its setChecked(true) calls fire
        // onCheckedChanged, which both opens the matching section and records the flag in
        // profileMedical.
        switchBloodPressure.setOnCheckedChangeListener(this);
        switchDiabetes.setOnCheckedChangeListener(this);
        switchCholesterol.setOnCheckedChangeListener(this);
        switchThyroid.setOnCheckedChangeListener(this);
        switchEyesight.setOnCheckedChangeListener(this);
        switchAllergy.setOnCheckedChangeListener(this);
        switchSmoke.setOnCheckedChangeListener(this);
        switchDrink.setOnCheckedChangeListener(this);
        switchSugar.setOnCheckedChangeListener(this);
        switchLipid.setOnCheckedChangeListener(this);
        // Runs before setUIFields, so every section starts collapsed and only those whose switch
        // the stored profile turns on are opened again.
        LinearLayout linearLayoutParent = (LinearLayout) findViewById(R.id.linaer_parent);
        collapseViews(linearLayoutParent);
        // The height listener is attached before setUIFields picks a unit, so that selection can
        // show or hide the inch views.
        setSpinnerActivity();
        setSpinnerHeight();
        setUIFields();
    }

    private void setSpinnerHeight() {
        spinnerHeightUnits.setOnItemSelectedListener(heightUnitListener);
    }

    /**
     * Positions 0 to 3 of this list are the activity levels that getValues saves and setUIFields
     * selects again, so reordering the labels changes what saved numbers mean.
     */
    private void setSpinnerActivity() {
        ArrayList<String> array = new ArrayList<>();
        array.add("Inactive");
        array.add("Sedentary");
        array.add("Moderate");
        array.add("Active");
        CustomSpinnerAdapter1 adapter1 = new CustomSpinnerAdapter1(this, R.layout.spinner_item_image, array, imageArray);
        spinnerActivityLevel.setAdapter(adapter1);
    }

    AdapterView.OnItemSelectedListener heightUnitListener = new AdapterView.OnItemSelectedListener() {
        // Decides by the item's text, ignoring case: "CMS" or "cms" hides the inch field and the
        // ft/in labels, and any other text shows them. getValues and setUIFields instead treat
        // position 1 as feet/inches, so the spinner's entries must keep these two rules in
        // agreement.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (spinnerHeightUnits.getItemAtPosition(i).toString().equalsIgnoreCase("CMS")) {
                hideHeightViews();
            } else {
                showHeightViews();
            }
        }

        // With nothing selected, the height views keep their current visibility.
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void hideHeightViews() {
        // GONE takes the views out of the layout, so the centimetre field takes up the freed space
        // instead of leaving a blank gap.
        editTextHeightInches.setVisibility(View.GONE);
        textViewFt.setVisibility(View.GONE);
        textViewIn.setVisibility(View.GONE);
    }

    private void showHeightViews() {
        editTextHeightInches.setVisibility(View.VISIBLE);
        textViewFt.setVisibility(View.VISIBLE);
        textViewIn.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the whole form into profileMedical. The height, weight and waist text must be
     * numeric, and isValid only checks that they are present and non-zero. With height position 1,
     * feet and inches are joined as text: "5" and "7" give "5.7", and "5" with empty inches gives
     * "5.". Otherwise the height is parsed as a double number of centimetres.
     */
    public void getValues() {
        if (spinnerHeightUnits.getSelectedItemPosition() == 1) {
            profileMedical.setHeightInFtIn(editTextHeight.getText().toString().trim() + "." + editTextHeightInches.getText().toString().trim());
            profileMedical.setHeightUnit(1);
        } else {
            profileMedical.setHeightInCms(Double.valueOf(editTextHeight.getText().toString().trim()));
            profileMedical.setHeightUnit(0);
        }
        // Weight at position 1 is stored as pounds with unit 1, otherwise as kilograms with unit
        // 0; both are parsed with Double.valueOf.
        if (spinnerWeightUnits.getSelectedItemPosition() == 1) {
            profileMedical.setWeightInLbs(Double.valueOf(editTextWeight.getText().toString().trim()));
            profileMedical.setWeightUnit(1);
        } else {
            profileMedical.setWeightInKgs(Double.valueOf(editTextWeight.getText().toString().trim()));
            profileMedical.setWeightUnit(0);
        }
        // Waist at position 1 is stored as centimetres with unit 1, otherwise as inches with unit
        // 0. Integer.valueOf accepts whole numbers only, so text such as "32.5" throws
        // NumberFormatException here.
        if (spinnerWaistUnits.getSelectedItemPosition() == 1) {
            profileMedical.setWaistInCms(Integer.valueOf(editTextWaist.getText().toString().trim()));
            profileMedical.setWaistUnit(1);
        } else {
            profileMedical.setWaistInInches(Integer.valueOf(editTextWaist.getText().toString().trim()));
            profileMedical.setWaistUnit(0);
        }
        // Stores the spinner position, 0 to 3, in the order of the labels in setSpinnerActivity.
        profileMedical.setLevelOfActivity(spinnerActivityLevel.getSelectedItemPosition());
        // Each reading is saved as trimmed text, so an empty field is stored as an empty string
        // rather than as a missing value.
        profileMedical.setSystolicBP(edittextSystolic.getText().toString().trim());
        profileMedical.setDiastolic(edittextDiastolic.getText().toString().trim());
        profileMedical.setFasting(edittextFasting.getText().toString().trim());
        profileMedical.setNonfasting(edittextNonfasting.getText().toString().trim());
        profileMedical.setCholestrol(edittextChol.getText().toString().trim());
        profileMedical.setTriglyceride(edittextTriglyceride.getText().toString().trim());
        profileMedical.setCholestrolHdl(edittextHdl.getText().toString().trim());
        profileMedical.setCholestrolLdl(edittextLdl.getText().toString().trim());
        profileMedical.setT3(edittextT3.getText().toString().trim());
        profileMedical.setT4(edittextT4.getText().toString().trim());
        profileMedical.setTsh(edittextTsh.getText().toString().trim());
        profileMedical.setLeftEye(edittextLefteye.getText().toString().trim());
        profileMedical.setRightEye(edittextRighteye.getText().toString().trim());
        profileMedical.setThreeAM(edittext3Am.getText().toString().trim());
        profileMedical.setBsf(edittextBsf.getText().toString().trim());
        profileMedical.setPp(edittextPp.getText().toString().trim());
        profileMedical.setBl(edittextBl.getText().toString().trim());
        profileMedical.setAl(edittextAl.getText().toString().trim());
        profileMedical.setBd(edittextBd.getText().toString().trim());
        profileMedical.setAd(edittextAd.getText().toString().trim());
        profileMedical.setLipidLdl(edittextLipidLdl.getText().toString().trim());
        profileMedical.setLipidHdl(edittextLipidHdl.getText().toString().trim());

        // Stamps the record with the device's current time at each save.
        profileMedical.setTimestamp(Calendar.getInstance().getTime());

    }

    /**
     * Does the reverse of getValues: it picks each unit from the stored unit code and fills the
     * matching field.
     */
    private void setUIFields() {
        if (Globals.profile.getHeightUnit() == 1) {
            spinnerHeightUnits.setSelection(1);
            // The stored feet/inches value is split into the two height fields through Calculator.
            editTextHeight.setText(Calculator.getFeet(Globals.profile.getHeightInFtIn()));
            editTextHeightInches.setText(Calculator.getInches(Globals.profile.getHeightInFtIn()));
        } else {
            spinnerHeightUnits.setSelection(0);
            // Concatenating with an empty string turns the stored number into text in its default
            // Java formatting.
            editTextHeight.setText(Globals.profile.getHeightInCms() + "");
        }

        if (Globals.profile.getWeightUnit() == 1) {
            spinnerWeightUnits.setSelection(1);
            editTextWeight.setText(Globals.profile.getWeightInLbs() + "");
        } else {
            spinnerWeightUnits.setSelection(0);
            editTextWeight.setText(Globals.profile.getWeightInKgs() + "");
        }

        if (Globals.profile.getWaistUnit() == 1) {
            spinnerWaistUnits.setSelection(1);
            editTextWaist.setText(Globals.profile.getWaistInCms() + "");
        } else {
            spinnerWaistUnits.setSelection(0);
            editTextWaist.setText(Globals.profile.getWaistInInches() + "");
        }

        // The stored level is used directly as a position, so it must be 0 to 3 to select one of
        // the four entries.
        spinnerActivityLevel.setSelection(Globals.profile.getLevelOfActivity());
        edittextSystolic.setText(Globals.profile.getSystolicBP());
        edittextDiastolic.setText(Globals.profile.getDiastolic());
        edittextFasting.setText(Globals.profile.getFasting());
        edittextNonfasting.setText(Globals.profile.getNonfasting());
        edittextChol.setText(Globals.profile.getCholestrol());
        edittextTriglyceride.setText(Globals.profile.getTriglyceride());
        edittextHdl.setText(Globals.profile.getCholestrolHdl());
        edittextLdl.setText(Globals.profile.getCholestrolLdl());
        edittextT3.setText(Globals.profile.getT3());
        edittextT4.setText(Globals.profile.getT4());
        edittextTsh.setText(Globals.profile.getTsh());
        edittextLefteye.setText(Globals.profile.getLeftEye());
        edittextRighteye.setText(Globals.profile.getRightEye());
        edittext3Am.setText(Globals.profile.getThreeAM());
        edittextBsf.setText(Globals.profile.getBsf());
        edittextPp.setText(Globals.profile.getPp());
        edittextBl.setText(Globals.profile.getBl());
        edittextAl.setText(Globals.profile.getAl());
        edittextBd.setText(Globals.profile.getBd());
        edittextAd.setText(Globals.profile.getAd());
        edittextLipidLdl.setText(Globals.profile.getLipidLdl());
        edittextLipidHdl.setText(Globals.profile.getLipidHdl());

        // Switches are only ever turned on here, never off. Each one that changes fires
        // onCheckedChanged, which opens its section and sets the same flag in profileMedical, so
        // stored conditions are carried into the next save.
        if (Globals.profile.isBloodPressure())
            switchBloodPressure.setChecked(true);
        if (Globals.profile.isDiabeties())
            switchDiabetes.setChecked(true);
        if (Globals.profile.isCholestrol())
            switchCholesterol.setChecked(true);
        if (Globals.profile.isThyroid())
            switchThyroid.setChecked(true);
        if (Globals.profile.isEyesightWeak())
            switchEyesight.setChecked(true);
        if (Globals.profile.isAllergy())
            switchAllergy.setChecked(true);
        if (Globals.profile.isSmoking())
            switchSmoke.setChecked(true);
        if (Globals.profile.isDrinking())
            switchDrink.setChecked(true);
        if (Globals.profile.isSugar())
            switchSugar.setChecked(true);
        if (Globals.profile.isLipid())
            switchLipid.setChecked(true);
    }

    /**
     * Clears old errors first so that a corrected field stops showing its message. The checks run
     * in the order height, weight, waist and stop at the first failure, so at most one error shows
     * at a time. A value is rejected as zero after parsing, so "0", "0.0" and "00" all fail. The
     * inch field and the medical readings are not checked.
     */
    public boolean isValid() {
        boolean b = false;
        hideKeypad();
        editTextHeight.setError(null);
        editTextWaist.setError(null);
        editTextWeight.setError(null);

        if (editTextHeight.getText().toString().trim().equals(""))
            editTextHeight.setError("Enter Height");
        else if (Double.valueOf(editTextHeight.getText().toString().trim()) == 0)
            editTextHeight.setError("Invalid Height");
        else if (editTextWeight.getText().toString().trim().equals(""))
            editTextWeight.setError("Enter Weight");
        else if (Double.valueOf(editTextWeight.getText().toString().trim()) == 0)
            editTextWeight.setError("Invalid Weight");
        else if (editTextWaist.getText().toString().trim().equals(""))
            editTextWaist.setError("Enter Waist");
        else if (Double.valueOf(editTextWaist.getText().toString().trim()) == 0)
            editTextWaist.setError("Invalid Waist");
        else {
            b = true;
        }
        return b;
    }


    public void submitProfileData() {
        // The CRN id comes from the loaded profile and links this record to it locally and on the
        // server.
        profileMedical.setCrnID(Globals.profile.getCrnID());
        getValues();
        // The local write happens before the network check, so the data is saved even when
        // offline.
        ApplicationEx.getInstance().getDatabaseHelper().updateProfileMedical(profileMedical);
        // Reloaded right after the write so that Globals.profile holds the updated record for
        // later screens.
        Globals.profile = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();
        // Started only after Globals.profile has been refreshed; nothing waits for it to finish.
        updateHealthScoreQuestions();
        if (InternetUtils.getInstance(getApplicationContext()).available()) {
            showProgressDialog();
            Log.i("Tag", "Login data " + new Gson().toJson(profileMedical));
            Call<ProfileMedical> profileCall = RetrofitManager.getInstance().getRetrofitInterfaceService().submitProfileMedical(profileMedical);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers
            // submitProfileCallback back on the main thread, where it can touch the dialog and
            // views.
            profileCall.enqueue(submitProfileCallback);
        } else {
            showMsg("No Internet Connection. Please try later.");
        }
    }

    /**
     * Rebuilds the BMI and activity-level questionnaire entries, both based on values this screen
     * edits, and upserts them in an AsyncTask's background thread so the database write stays off
     * the main thread.
     */
    private void updateHealthScoreQuestions() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<Questionnaire> questionnaires = new ArrayList<>();
                questionnaires.add(Questionnaire.getBMIQuestion());
                questionnaires.add(Questionnaire.getActivityLevelQuestion());
                ApplicationEx.getInstance().getDatabaseHelper().upsertQuestionnaire(questionnaires);
                return null;
            }
        }.execute();
    }

    /**
     * The progress dialog is hidden on every outcome. Only status 200 counts as success and lets
     * the screen finish; any other code, including other 2xx codes, shows a generic error. The
     * local save has already happened in every case.
     */
    private retrofit2.Callback<ProfileMedical> submitProfileCallback = new retrofit2.Callback<ProfileMedical>() {

        @Override
        public void onResponse(Call<ProfileMedical> call, Response<ProfileMedical> response) {
            hideProgressDialog();
            if (response.code() == 200) {

                ProfileMedical medical = response.body();
                allowFinish();
            } else {
                ProfileMedicalActivity.this.showMsg("Some error occurred.");
            }
        }

        @Override
        public void onFailure(Call<ProfileMedical> call, Throwable t) {
            // Any thrown error, not only lost connectivity, shows the no-internet message.
            hideProgressDialog();
            ProfileMedicalActivity.this.showMsg("No Internet Connection. Please try later.");
        }
    };

    /**
     * Runs the same validate-then-submit sequence as the menu save action, for a clickable view.
     */
    private View.OnClickListener clkSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValid()) {
                getValues();
                submitProfileData();
            }
        }
    };

    /**
     * Visits only the direct children of the given view, which must be a ViewGroup or the cast
     * throws ClassCastException. Every LinearLayout child is collapsed, and layouts nested deeper
     * are left as they are.
     */
    private void collapseViews(View view) {
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof LinearLayout)
                collapse(viewGroup.getChildAt(i));

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each flag is set equal to the switch's new state. Seven switches also open or close
        // their section. Allergy, smoking and drinking only set a flag. A switch that never
        // changes leaves its flag at whatever value ProfileMedical starts with.
        switch (compoundButton.getId()) {
            case R.id.switch_blood_pressure:
                toggleView(linearLayoutBloodPressure, b);
                if (b)
                    profileMedical.setBloodPressure(true);
                else
                    profileMedical.setBloodPressure(false);
                break;
            case R.id.switch_diabeties:
                toggleView(linearLayoutDiabetes, b);
                if (b)
                    profileMedical.setDiabeties(true);
                else
                    profileMedical.setDiabeties(false);
                break;
            case R.id.switch_cholestrol:
                toggleView(linearLayoutCholesterol, b);
                if (b)
                    profileMedical.setCholestrol(true);
                else
                    profileMedical.setCholestrol(false);
                break;
            case R.id.switch_thyroid:
                toggleView(linearLayoutThyroid, b);
                if (b)
                    profileMedical.setThyroid(true);
                else
                    profileMedical.setThyroid(false);
                break;
            case R.id.switch_eyesight:
                toggleView(linearLayoutEyesight, b);
                if (b)
                    profileMedical.setEyesightWeak(true);
                else
                    profileMedical.setEyesightWeak(false);
                break;
            case R.id.switch_sugar:
                toggleView(linearLayoutSugar, b);
                if (b)
                    profileMedical.setSugar(true);
                else
                    profileMedical.setSugar(false);
                break;
            case R.id.switch_lipid:
                toggleView(linearLayoutLipid, b);
                if (b)
                    profileMedical.setLipid(true);
                else
                    profileMedical.setLipid(false);
                break;
            case R.id.switch_allergy:
                if (b)
                    profileMedical.setAllergy(true);
                else
                    profileMedical.setAllergy(false);
                break;
            case R.id.switch_smoke:
                if (b)
                    profileMedical.setSmoking(true);
                else
                    profileMedical.setSmoking(false);
                break;

            case R.id.switch_drink:
                if (b)
                    profileMedical.setDrinking(true);
                else
                    profileMedical.setDrinking(false);
                break;
        }
    }

    /**
     * A true state opens the view and false closes it, so a section is open exactly while its
     * switch is on.
     */
    private void toggleView(View view, boolean isCollapsed) {
        if (isCollapsed)
            expand(view);
        else
            collapse(view);
    }

}
