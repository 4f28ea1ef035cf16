/*
 * Collects the second signup step (activity level, height, weight, waist and a confirmed password)
 * and keeps it in the hosting SignupActivity's shared user Profile. Field values are copied into
 * that profile on every pause and by goNext, and copied back into the fields on every resume, so
 * they survive moves between wizard pages. goNext validates the form, saves it, then asks the
 * server for an OTP for the profile's mobile number. The returned OTP is stored on the activity,
 * and when the FAB progress animation finishes the wizard moves to the next page.
 */
package com.peltatra.pro.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.peltatra.pro.Calculator;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.models.Otp;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;
import com.peltatra.pro.utils.ValidationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSignupPersonal extends Fragment implements FABProgressListener {

    /**
     * Static handle to the fragment whose view currently exists; set in onCreateView and cleared
     * in onDestroyView, so getInstance returns null while no view is alive.
     */
    private static FragmentSignupPersonal mInstance = null;
    View rootView;

    private FABProgressCircle fabProgressCircle;
    private RadioButton radioButtonInActive;
    private RadioButton radioButtonSedentary;
    private RadioButton radioButtonActive;
    private RadioButton radioButtonVeryActive;
    private RadioGroup radioGroupActivityLevel;
    private TextInputEditText textInputEditTextPassword;
    private TextInputEditText textInputEditTextCnfPassword;
    private TextInputEditText textInputEditTextHeight;
    private TextInputEditText textInputEditTextWeight;
    private TextInputEditText textInputEditTextWaist;
    private TextInputEditText editTextHeightInches;
    private FloatingActionButton fabNext;
    TextInputLayout editTextHeightInchesLayout;
    private TextView textViewFt;
    private TextView textViewIn;
    private Spinner spinnerHeightUnits;
    private Spinner waistUnits;
    private Spinner weightUnits;
    private ArrayAdapter<String> bloodGroupAdapter;


    public FragmentSignupPersonal() {
        // Required empty public constructor
    }

    public static FragmentSignupPersonal getInstance() {
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInstance = this;
        rootView = inflater.inflate(R.layout.fragment_signup_personal, container, false);

        radioGroupActivityLevel = (RadioGroup) rootView.findViewById(R.id.radio_group_activity_level);
        radioButtonInActive = (RadioButton) rootView.findViewById(R.id.radio_inactive);
        radioButtonSedentary = (RadioButton) rootView.findViewById(R.id.radio_sedentary);
        radioButtonActive = (RadioButton) rootView.findViewById(R.id.radio_active);
        radioButtonVeryActive = (RadioButton) getActivity().findViewById(R.id.radio_very_active);
        textInputEditTextPassword = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_signup_password);
        textInputEditTextCnfPassword = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_signup_cnfpassword);
        textInputEditTextHeight = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_height);
        textInputEditTextWeight = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_weight);
        textInputEditTextWaist = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_signup_waist);
        editTextHeightInches = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_inches);
        editTextHeightInchesLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_layout_signup_height_inch);
        textViewFt = (TextView) rootView.findViewById(R.id.tv_ft);
        textViewIn = (TextView) rootView.findViewById(R.id.tv_in);
        spinnerHeightUnits = (Spinner) rootView.findViewById(R.id.height_units);
        weightUnits = (Spinner) rootView.findViewById(R.id.weight_units);
        waistUnits = (Spinner) rootView.findViewById(R.id.waist_units);

        ((SignupActivity) getActivity()).updateCircles();

        fabNext = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fabProgressCircle = (FABProgressCircle) rootView.findViewById(R.id.fabProgressCircle);
        // Registering this fragment as listener makes the end of the progress animation call
        // onFABProgressAnimationEnd, which is what advances the wizard.
        fabProgressCircle.attachListener(this);
        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });

        // Pressing Done on the confirm-password keyboard submits just like the FAB; other editor
        // actions return false so the system still handles them.
        textInputEditTextCnfPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    goNext();
                    handled = true;
                }
                return handled;
            }
        });

        setSpinnerHeight();
        return rootView;
    }

    /**
     * Disables the button first so repeated taps can't start a second OTP request. It is
     * re-enabled here when validation fails, or by displayErrMessage when the request fails; on
     * success it stays disabled while the wizard advances.
     */
    private void goNext() {
        fabNext.setEnabled(false);
        if (!isValid()) {
            fabNext.setEnabled(true);
        } else {
            // The profile is updated before the request, so the activity's user already holds the
            // validated form when the OTP arrives.
            setUserParams();
            initiateOTP();
        }
    }

    private void setSpinnerHeight() {
        spinnerHeightUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Chosen by the item's text, not its position: "CMS" in any letter case hides the
                // inches field and the ft/in labels, and any other unit shows them for a
                // feet-plus-inches entry.
                String selectedUnit = spinnerHeightUnits.getItemAtPosition(position).toString();
                if (selectedUnit.equalsIgnoreCase("CMS")) {
                    hideHeightViews();
                } else {
                    showHeightViews();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    private void initiateOTP() {
        // Without connectivity no call is made and displayErrMessage re-enables the button; with
        // it the progress ring starts and the call runs asynchronously, reporting to otpCallback.
        if (InternetUtils.getInstance(getActivity().getApplicationContext()).available()) {
            fabProgressCircle.show();
            Call<Otp> otpCall = RetrofitManager.getInstance().getRetrofitInterfaceService().generateOTP(((SignupActivity) getActivity()).user.getMobile());
            otpCall.enqueue(otpCallback);
        } else {
            displayErrMessage("No Internet Connection. Please try later.");
        }
    }

    /**
     * Success needs a non-null body whose status is "1" in any letter case; only then is the OTP
     * stored on the activity and the final animation started, which in turn triggers navigation. A
     * body with any other status shows a generic failure, a null body shows just the HTTP status
     * code as text, for example "500", and a transport failure shows the exception's message.
     */
    private Callback<Otp> otpCallback = new Callback<Otp>() {
        @Override
        public void onResponse(Call<Otp> call, Response<Otp> response) {
            if (!ValidationUtils.isNullOrEmpty(response.toString()) && response.body() != null) {
                Otp otpResponse = response.body();
                if (otpResponse.getStatus() != null && otpResponse.getStatus().equalsIgnoreCase("1")) {
                    ((CommonActivityWizard) getActivity()).Otp = otpResponse.getOtp();
                    fabProgressCircle.beginFinalAnimation();
                } else {
                    displayErrMessage("Failed to generate OTP.");
                }
            } else {
                displayErrMessage("" + response.code());
            }
        }

        @Override
        public void onFailure(Call<Otp> call, Throwable t) {
            displayErrMessage(t.getMessage());
        }
    };

    @Override
    public void onPause() {
        // Saved before the view goes away so that entered values survive a move to another wizard
        // page; onResume writes them back.
        setUserParams();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreValuesIfExist();
    }

    /**
     * Height is restored only when the profile's centimetre height is positive. Unit 1 selects the
     * second spinner item and splits the stored feet-inches value into its two fields; otherwise
     * the centimetre value goes into the single field. Weight and waist are always written, so a
     * fresh profile shows whatever numbers its getters return by default.
     */
    private void restoreValuesIfExist() {
        Profile userState = ((SignupActivity) getActivity()).user;
        if (userState.getHeightInCms() > 0) {

            if (userState.getHeightUnit() == 1) {
                spinnerHeightUnits.setSelection(1);
                textInputEditTextHeight.setText(Calculator.getFeet(userState.getHeightInFtIn()));
                editTextHeightInches.setText(Calculator.getInches(userState.getHeightInFtIn()));
            } else {
                spinnerHeightUnits.setSelection(0);
                textInputEditTextHeight.setText((userState.getHeightInCms()) + "");
            }
        }

        if (userState.getWeightUnit() == 1) {
            weightUnits.setSelection(1);
            textInputEditTextWeight.setText(userState.getWeightInLbs() + "");
        } else {
            weightUnits.setSelection(0);
            textInputEditTextWeight.setText(userState.getWeightInKgs() + "");
        }

        if (userState.getWaistUnit() == 1) {
            waistUnits.setSelection(1);
            textInputEditTextWaist.setText(userState.getWaistInCms() + "");
        } else {
            waistUnits.setSelection(0);
            textInputEditTextWaist.setText(userState.getWaistInInches() + "");
        }

        textInputEditTextPassword.setText(userState.getPassword());
        textInputEditTextCnfPassword.setText(userState.getCnfPassword());
        // The very active button is looked up through the activity, so it may not have been found yet
        if (radioButtonVeryActive == null) {
            radioButtonInActive = (RadioButton) rootView.findViewById(R.id.radio_inactive);
            radioButtonSedentary = (RadioButton) rootView.findViewById(R.id.radio_sedentary);
            radioButtonActive = (RadioButton) rootView.findViewById(R.id.radio_active);
            radioButtonVeryActive = (RadioButton) getActivity().findViewById(R.id.radio_very_active);
        }
        // Levels 0 to 3 map to the four buttons in order; any other value, such as the -1 stored
        // when nothing was chosen, leaves the group unchanged.
        if (userState.getLevelOfActivity() == 0) {
            radioButtonInActive.setChecked(true);
        } else if (userState.getLevelOfActivity() == 1) {
            radioButtonSedentary.setChecked(true);
        } else if (userState.getLevelOfActivity() == 2) {
            radioButtonActive.setChecked(true);
        } else if (userState.getLevelOfActivity() == 3) {
            radioButtonVeryActive.setChecked(true);

        }
    }

    /**
     * Copies each non-empty field into the shared profile and records which unit its spinner
     * showed; empty fields leave earlier values in place. Numbers are parsed with Double.valueOf,
     * or Integer.valueOf for waist, which throw NumberFormatException on text that is not a number
     * of that kind.
     */
    private void setUserParams() {
        if (textInputEditTextHeight.getText().toString().trim().length() > 0) {
            // Position 1 is feet and inches: the two fields are joined with a dot, so 5 ft 7 in is
            // stored as the string "5.7", and 5 ft 11 in as "5.11".
            if (spinnerHeightUnits.getSelectedItemPosition() == 1) {
                ((SignupActivity) getActivity()).user.setHeightInFtIn(textInputEditTextHeight.getText().toString().trim() + "." + editTextHeightInches.getText().toString().trim());
                ((SignupActivity) getActivity()).user.setHeightUnit(1);
            } else {
                ((SignupActivity) getActivity()).user.setHeightInCms(Double.valueOf(textInputEditTextHeight.getText().toString().trim()));
                ((SignupActivity) getActivity()).user.setHeightUnit(0);
            }
        }
        if (textInputEditTextWeight.getText().toString().trim().length() > 0) {
            if (weightUnits.getSelectedItemPosition() == 1) {
                ((SignupActivity) getActivity()).user.setWeightInLbs(Double.valueOf(textInputEditTextWeight.getText().toString().trim()));
                ((SignupActivity) getActivity()).user.setWeightUnit(1);

            } else {
                ((SignupActivity) getActivity()).user.setWeightInKgs(Double.valueOf(textInputEditTextWeight.getText().toString().trim()));
                ((SignupActivity) getActivity()).user.setWeightUnit(0);
            }
        }

        if (textInputEditTextWaist.getText().toString().trim().length() > 0) {
            // Here unit 1 means centimetres and unit 0 inches; restoreValuesIfExist reads them
            // back the same way.
            if (waistUnits.getSelectedItemPosition() == 1) {
                ((SignupActivity) getActivity()).user.setWaistInCms(Integer.valueOf(textInputEditTextWaist.getText().toString().trim()));
                ((SignupActivity) getActivity()).user.setWaistUnit(1);
            } else {
                ((SignupActivity) getActivity()).user.setWaistInInches(Integer.valueOf(textInputEditTextWaist.getText().toString().trim()));
                ((SignupActivity) getActivity()).user.setWaistUnit(0);
            }
        }

        if (textInputEditTextPassword.getText().toString().trim().length() > 0) {
            ((SignupActivity) getActivity()).user.setPassword(textInputEditTextPassword.getText().toString().trim());
        }
        if (textInputEditTextCnfPassword.getText().toString().trim().length() > 0) {
            ((SignupActivity) getActivity()).user.setCnfPassword(textInputEditTextCnfPassword.getText().toString().trim());
        }
        // The level is the checked button's view tag parsed as an integer, so each button in the
        // group must carry a numeric tag; with no button checked, -1 is stored.
        if (radioGroupActivityLevel.getCheckedRadioButtonId() != -1) {
            ((SignupActivity) getActivity()).user.
                    setLevelOfActivity(Integer.
                            valueOf(radioGroupActivityLevel
                                    .findViewById(radioGroupActivityLevel.getCheckedRadioButtonId()).getTag().toString()));
        } else {
            ((SignupActivity) getActivity()).user.setLevelOfActivity(-1);
        }
    }

    /**
     * Clears all old errors, then checks fields in a fixed order and stops at the first problem,
     * so only one error shows at a time. The order is activity level, height, weight, waist,
     * password present and at least 6 characters after trimming, then confirmation present and
     * equal to the trimmed password.
     */
    private boolean isValid() {
        boolean status = true;
        ((CommonActivity) getActivity()).hideKeypad();
        textInputEditTextPassword.setError(null);
        textInputEditTextCnfPassword.setError(null);
        textInputEditTextHeight.setError(null);
        textInputEditTextWaist.setError(null);
        textInputEditTextWeight.setError(null);
        if (radioGroupActivityLevel.getCheckedRadioButtonId() == -1) {
            status = false;
            ((CommonActivity) getActivity()).showMsg("Select Activity Level");
        } else if (textInputEditTextHeight.getText().toString().trim().equals("")) {
            textInputEditTextHeight.setError("Enter Height");
            status = false;
        } else if (textInputEditTextWeight.getText().toString().trim().equals("")) {
            textInputEditTextWeight.setError("Enter Weight");
            status = false;
        } else if (textInputEditTextWaist.getText().toString().trim().equals("")) {
            textInputEditTextWaist.setError("Enter Waist");
            status = false;
        } else if (textInputEditTextPassword.getText().toString().trim().equals("")) {
            textInputEditTextPassword.setError("Enter Password");
            status = false;
        } else if (textInputEditTextPassword.getText().toString().trim().length() < 6) {
            textInputEditTextPassword.setError("Password should be atleast 6 characters.");
            status = false;
        } else if (textInputEditTextCnfPassword.getText().toString().trim().equals("")) {
            textInputEditTextCnfPassword.setError("Enter Confirm Password");
            status = false;
        } else if (!textInputEditTextCnfPassword.getText().toString().trim().equals(textInputEditTextPassword.getText().toString().trim())) {
            textInputEditTextCnfPassword.setError("Passwords does not match");
            status = false;
        }
        return status;
    }

    /**
     * Shared recovery path for every failure after validation: re-enables the button, stops the
     * progress ring and shows the message through the activity.
     */
    private void displayErrMessage(String message) {
        fabNext.setEnabled(true);
        fabProgressCircle.hide();
        ((CommonActivity) getActivity()).showMsg(message);
    }

    private void hideHeightViews() {
        editTextHeightInchesLayout.setVisibility(View.GONE);
        textViewFt.setVisibility(View.GONE);
        textViewIn.setVisibility(View.GONE);
    }

    private void showHeightViews() {
        editTextHeightInchesLayout.setVisibility(View.VISIBLE);
        textViewFt.setVisibility(View.VISIBLE);
        textViewIn.setVisibility(View.VISIBLE);
    }

    /**
     * Called once the ring's final animation ends, which in this fragment only the OTP success
     * branch starts; this is what moves the wizard forward.
     */
    @Override
    public void onFABProgressAnimationEnd() {
        ((CommonActivityWizard) getActivity()).navigate(WizardNavigationMode.Next);
    }

    @Override
    public void onDestroyView() {
        // Cleared here so getInstance does not hand out a fragment whose views are gone.
        mInstance = null;
        super.onDestroyView();
    }
}
