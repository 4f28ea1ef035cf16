/*
 * Shows four profile scores (medical, lifestyle, diet and stress), each as a row of five text
 * views whose backgrounds are tinted to form a colored bar. onCreateView inflates the layout, and
 * initViews binds the twenty views and groups them into per-category lists. It then passes each
 * list, with the matching score from the shared Globals.profile, to showScores. A static instance
 * cached by getInstance is cleared when the view is destroyed. attachUI, setUIFields and getValues
 * move profile fields between Globals.profile and edit texts found in the hosting activity.
 */
package com.peltatra.pro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.utils.DateUtils;

import java.util.ArrayList;

public class ProfileAnalysisFragment extends Fragment {

    private TextView textViewMedical1, textViewMedical2, textViewMedical3, textViewMedical4, textViewMedical5;
    private TextView textViewLifeStyle1, textViewLifeStyle2, textViewLifeStyle3, textViewLifeStyle4, textViewLifeStyle5;
    private TextView textViewDiet1, textViewDiet2, textViewDiet3, textViewDiet4, textViewDiet5;
    private TextView textViewStress1, textViewStress2, textViewStress3, textViewStress4, textViewStress5;

    /**
     * Each list holds its category's five views in order 1 to 5, so list index i is bar segment
     * i+1 in showScores.
     */
    private ArrayList<TextView> medicalScoreTextViews, lifeStyleScoreTextViews, dietScoreTextViews, stressScoreTextViews;

    /**
     * Shared through getInstance and reset to null in onDestroyView.
     */
    private static ProfileAnalysisFragment mInstance;
    private TextInputEditText editTextName, editTextDob, editTextEmail, editTextMobile;
    private TextInputEditText editTextAddress, editTextCity, editTextState, editTextPincode;
    private TextInputEditText editTextGender, editTextContactName, editTextContactMobile, editTextRelation;
    private RadioGroup radioGroupGender;
    private RadioButton radioButtonMale, radioButtonFemale;

    /**
     * Synchronized so that concurrent first calls cannot create two instances. Later calls return
     * the cached fragment until onDestroyView resets it.
     */
    public static synchronized ProfileAnalysisFragment getInstance() {
        if (mInstance == null) {
            mInstance = new ProfileAnalysisFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_analysis, container, false);

        initViews(view);

           return view;
}

    private void initViews(View view) {

        textViewMedical1 = (TextView)view.findViewById(R.id.textViewMedical1);
        textViewMedical2 = (TextView)view.findViewById(R.id.textViewMedical2);
        textViewMedical3 = (TextView)view.findViewById(R.id.textViewMedical3);
        textViewMedical4 = (TextView)view.findViewById(R.id.textViewMedical4);
        textViewMedical5 = (TextView)view.findViewById(R.id.textViewMedical5);

        textViewLifeStyle1 = (TextView)view.findViewById(R.id.textViewLifeStyle1);
        textViewLifeStyle2 = (TextView)view.findViewById(R.id.textViewLifeStyle2);
        textViewLifeStyle3 = (TextView)view.findViewById(R.id.textViewLifeStyle3);
        textViewLifeStyle4 = (TextView)view.findViewById(R.id.textViewLifeStyle4);
        textViewLifeStyle5 = (TextView)view.findViewById(R.id.textViewLifeStyle5);

        textViewDiet1 = (TextView)view.findViewById(R.id.textViewDiet1);
        textViewDiet2 = (TextView)view.findViewById(R.id.textViewDiet2);
        textViewDiet3 = (TextView)view.findViewById(R.id.textViewDiet3);
        textViewDiet4 = (TextView)view.findViewById(R.id.textViewDiet4);
        textViewDiet5 = (TextView)view.findViewById(R.id.textViewDiet5);

        textViewStress1 = (TextView)view.findViewById(R.id.textViewStress1);
        textViewStress2 = (TextView)view.findViewById(R.id.textViewStress2);
        textViewStress3 = (TextView)view.findViewById(R.id.textViewStress3);
        textViewStress4 = (TextView)view.findViewById(R.id.textViewStress4);
        textViewStress5 = (TextView)view.findViewById(R.id.textViewStress5);

        medicalScoreTextViews = new ArrayList<>();
        medicalScoreTextViews.add(textViewMedical1);medicalScoreTextViews.add(textViewMedical2);
        medicalScoreTextViews.add(textViewMedical3);medicalScoreTextViews.add(textViewMedical4);
        medicalScoreTextViews.add(textViewMedical5);

        lifeStyleScoreTextViews = new ArrayList<>();
        lifeStyleScoreTextViews.add(textViewLifeStyle1);lifeStyleScoreTextViews.add(textViewLifeStyle2);
        lifeStyleScoreTextViews.add(textViewLifeStyle3);lifeStyleScoreTextViews.add(textViewLifeStyle4);
        lifeStyleScoreTextViews.add(textViewLifeStyle5);

        dietScoreTextViews = new ArrayList<>();
        dietScoreTextViews.add(textViewDiet1);dietScoreTextViews.add(textViewDiet2);
        dietScoreTextViews.add(textViewDiet3);dietScoreTextViews.add(textViewDiet4);
        dietScoreTextViews.add(textViewDiet5);

        stressScoreTextViews = new ArrayList<>();
        stressScoreTextViews.add(textViewStress1);stressScoreTextViews.add(textViewStress2);
        stressScoreTextViews.add(textViewStress3);stressScoreTextViews.add(textViewStress4);
        stressScoreTextViews.add(textViewStress5);

        // Globals.profile must be set before this view is created, because all four scores are
        // read from it here.
        showScores(medicalScoreTextViews,Globals.profile.getMedicalScore());
        showScores(lifeStyleScoreTextViews,Globals.profile.getLifeStyleScore());
        showScores(dietScoreTextViews,Globals.profile.getDietScore());
        showScores(stressScoreTextViews,Globals.profile.getStressScore());
    }

    /**
     * Picks one color from the score and tints that many leading segments. For example, a score of
     * 3 picks pastelYellow and tints indices 0, 1 and 2, leaving segments 4 and 5 with their
     * layout background. Scores of 2 or less use red and scores above 3 use green; a score of 0 or
     * below tints nothing, and a score of 5 or more tints all five.
     */
    private void showScores(ArrayList<TextView> scoreTextViews,int score){

        int color = R.color.Gray1;// grey
        if (score <= 2) {
            color = R.color.pastelRed;// red
        } else if (score == 3) {
            color = R.color.pastelYellow;// yellow
        } else if (score > 3) {
            color = R.color.pastelGreen;// green
        }
        for(int i=0; i<scoreTextViews.size();i++) {
            // Segment i is tinted only while i is below the score, so a non-negative score tints
            // min(score, list size) views.
            if (score > i) {
                scoreTextViews.get(i).setBackgroundResource(color);
            }
        }
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    /**
     * Looks up the edit fields in the hosting activity's view hierarchy rather than in this
     * fragment's own layout, then fills them from Globals.profile.
     */
    private void attachUI(){

        editTextName = (TextInputEditText) getActivity().findViewById(R.id.text_input_edittext_name);
        editTextEmail = (TextInputEditText) getActivity().findViewById(R.id.text_input_edittext_email);
        editTextAddress = (TextInputEditText) getActivity().findViewById(R.id.text_input_edittext_address);
        editTextPincode = (TextInputEditText) getActivity().findViewById(R.id.text_input_edittext_pincode);

        radioGroupGender = (RadioGroup) getActivity().findViewById(R.id.radio_group_gender);
        radioButtonMale = (RadioButton) getActivity().findViewById(R.id.radio_male);
        radioButtonFemale = (RadioButton) getActivity().findViewById(R.id.radio_female);

        setUIFields();
    }

    /**
     * Copies the trimmed text of the edit fields into Globals.profile, overwriting name, mobile,
     * email, address, city, state and pincode. Every field read here must already be bound.
     */
    public void getValues(){

        Globals.profile.setName(editTextName.getText().toString().trim());
        Globals.profile.setMobile(editTextMobile.getText().toString().trim());
        Globals.profile.setEmail(editTextEmail.getText().toString().trim());
        Globals.profile.setAddress(editTextAddress.getText().toString().trim());
        Globals.profile.setCity(editTextCity.getText().toString().trim());
        Globals.profile.setState(editTextState.getText().toString().trim());
        Globals.profile.setPincode(editTextPincode.getText().toString().trim());
    }

    /**
     * Fills the edit fields and the gender radio buttons from Globals.profile.
     */
    private void setUIFields(){
        Profile profile = Globals.profile;
        editTextName.setText(Globals.profile.getName());
        // Places the cursor after the existing name text.
        editTextName.setSelection(editTextName.length());

        editTextDob.setText(DateUtils.getInstance(getActivity()).getDisplayDate(Globals.profile.getDateOfBirth()));
        editTextMobile.setText(Globals.profile.getMobile());

        editTextEmail.setText(Globals.profile.getEmail());
        // A gender value of 0 checks the female button, and any other value checks the male
        // button.
        if (Globals.profile.getGender() == 0) {
            radioButtonFemale.setChecked(true);
        } else {
            radioButtonMale.setChecked(true);
        }

        editTextCity.setText(profile.getCity());
        editTextState.setText(profile.getState());
        // Concatenating with an empty string makes the argument a String, so the text overload of
        // setText is used whatever type getPincode returns.
        editTextPincode.setText(profile.getPincode() + "");
    }

    private View.OnClickListener clkSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onDestroyView() {
        // Clearing the cached instance makes the next getInstance call build a new fragment
        // instead of returning this one.
        mInstance = null;
        super.onDestroyView();
    }
}
