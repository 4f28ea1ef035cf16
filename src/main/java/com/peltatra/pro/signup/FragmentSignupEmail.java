/*
 * Runs the first signup page, which collects gender, name, email, mobile, blood group and birth
 * date and checks them before the wizard moves on. Pressing the button, or Done on the year field,
 * runs goNext. It checks the form locally with isValid, then asks the server whether the email is
 * taken and, only if it is not, whether the mobile is taken. When both are free, the final
 * progress animation starts and the form is copied into the activity's shared Profile, and the end
 * of that animation advances the wizard. Each failure path that reports an error re-enables the
 * button, while success leaves it disabled.
 */
package com.peltatra.pro.signup;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.network.RetrofitInterfaceService;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;
import com.peltatra.pro.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSignupEmail extends Fragment implements FABProgressListener {
    /**
     * Points at the fragment whose view currently exists. It is set in onCreateView and cleared in
     * onDestroyView, so getInstance returns null while no view is shown.
     */
    private static FragmentSignupEmail mInstance = null;
    private FloatingActionButton fabNext;
    private FABProgressCircle fabProgressCircle;
    private TextInputEditText textInputEditTextEmail;
    private RadioGroup radioGroupGender;
    private TextInputEditText textInputEditTextPhone;
    private Spinner spinnerBloodGroup;
    private RetrofitInterfaceService retrofitInterfaceService;
    private EditText etBirthDay;
    private EditText etBirthMonth;
    private EditText etBirthYear;
    private TextInputEditText textInputEditTextName;
    private TextView tvDateRange;

    public static FragmentSignupEmail getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mInstance = this;
        retrofitInterfaceService = RetrofitManager.getInstance().getRetrofitInterfaceService();
        final View rootView = inflater.inflate(R.layout.fragment_signup_email, container, false);
        radioGroupGender = (RadioGroup) rootView.findViewById(R.id.radio_group_gender);
        textInputEditTextEmail = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_email);
        etBirthDay = (EditText) rootView.findViewById(R.id.et_day);
        etBirthMonth = (EditText) rootView.findViewById(R.id.et_month);
        etBirthYear = (EditText) rootView.findViewById(R.id.et_year);

        tvDateRange = (TextView) rootView.findViewById(R.id.tv_date_range);
        textInputEditTextName = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_name);
        textInputEditTextPhone = (TextInputEditText) rootView.findViewById(R.id.text_input_edittext_phone);
        ((SignupActivity) getActivity()).updateCircles();
        fabNext = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fabProgressCircle = (FABProgressCircle) rootView.findViewById(R.id.fabProgressCircle);
        // This fragment receives the end of the final progress animation, and that end is what
        // advances the wizard.
        fabProgressCircle.attachListener(this);
        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });
        // Done on the keyboard from the year field, the last date field, submits like the button.
        // Other actions return false so the default handling still runs.
        etBirthYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    goNext();
                    handled = true;
                }
                return handled;
            }
        });
        spinnerBloodGroup = (Spinner) rootView.findViewById(R.id.spinnerBloodGroup);
        // The options come from the activity's getBloodGroups, and setUserParams later stores the
        // selected item's text.
        spinnerBloodGroup.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ((CommonActivity) getActivity()).getBloodGroups()));

        spinnerBloodGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        addListeners();
        return rootView;
    }

    /**
     * Disables the button first so repeated taps cannot start a second check; it is re-enabled
     * only on failure. The email check is the first of two chained requests and continues in
     * emailCallback.
     */
    private void goNext() {
        fabNext.setEnabled(false);
        if (isValid()) {
            if (InternetUtils.getInstance(getActivity().getApplicationContext()).available()) {
                fabProgressCircle.show();
                Call<Profile> userCall = retrofitInterfaceService.checkUserEmail(textInputEditTextEmail.getText().toString());
                userCall.enqueue(emailCallback);
            } else {
                displayErrMessage("No Internet Connection. Please try later.");
            }
        } else {
            fabNext.setEnabled(true);
        }
    }

    /**
     * Focus moves on at exactly two characters, so a single-digit day such as 5 leaves focus in
     * the day field until the user moves it.
     */
    private void addListeners() {
        // Move focus to the next date field once two digits are entered
        etBirthDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 2) {
                    etBirthMonth.requestFocus();
                }
            }
        });
        etBirthMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 2) {
                    etBirthYear.requestFocus();
                }
            }
        });
    }

    /**
     * Called when the animation started by beginFinalAnimation in mobileCallback finishes, after
     * both lookups passed. Only then does the wizard move to the next page.
     */
    @Override
    public void onFABProgressAnimationEnd() {
        ((CommonActivityWizard) getActivity()).navigate(WizardNavigationMode.Next);
    }

    /**
     * Runs only after isValid passed and both server lookups found no match, so a gender button is
     * checked and every field is filled. Text fields are trimmed before storing, and the birth
     * date goes through getDob. The checked button's tag must hold an integer string, or
     * Integer.valueOf throws NumberFormatException.
     */
    private void setUserParams() {
        ((SignupActivity) getActivity()).user.setEmail(textInputEditTextEmail.getText().toString().trim());
        ((SignupActivity) getActivity()).user.setDateOfBirth(getDob());
        ((SignupActivity) getActivity()).user.setName(textInputEditTextName.getText().toString().trim());
        ((SignupActivity) getActivity()).user.setMobile(textInputEditTextPhone.getText().toString().trim());
        ((SignupActivity) getActivity()).user.setBloodGroup(spinnerBloodGroup.getSelectedItem().toString());
        // The gender code is stored in the tag of the checked radio button
        ((SignupActivity) getActivity()).user.setGender(Integer.valueOf(((RadioButton) radioGroupGender.findViewById(radioGroupGender.getCheckedRadioButtonId())).getTag().toString()));
    }

    /**
     * Hides the keypad and clears every earlier error and the date-range notice. It then checks
     * the fields in a fixed order and stops at the first failure, so at most one error shows at a
     * time. Gender has no error slot on its view, so its message goes through the activity's
     * showMsg. The three date fields are checked as non-empty before validateDates parses them.
     */
    private boolean isValid() {
        ((CommonActivity) getActivity()).hideKeypad();
        textInputEditTextEmail.setError(null);
        textInputEditTextName.setError(null);
        textInputEditTextPhone.setError(null);
        etBirthDay.setError(null);
        etBirthMonth.setError(null);
        etBirthYear.setError(null);
        tvDateRange.setVisibility(View.GONE);
        if (radioGroupGender.getCheckedRadioButtonId() == View.NO_ID) {
            ((CommonActivity) getActivity()).showMsg("Select Gender");
            return false;
        } else if (textInputEditTextName.getText().toString().trim().equals("")) {
            textInputEditTextName.setError("Enter Name");
            return false;
        } else if (!ValidationUtils.isValidEmail(textInputEditTextEmail.getText().toString().trim())) {
            textInputEditTextEmail.setError("Invalid Email ID.");
            return false;
        } else if (!ApplicationEx.isValidMobile(textInputEditTextPhone.getText().toString().trim())) {
            textInputEditTextPhone.setError(getString(R.string.invalid_mobile));
            return false;
        } else if (TextUtils.isEmpty(etBirthDay.getText().toString())) {
            etBirthDay.setError("Please enter valid Day");
            return false;
        } else if (TextUtils.isEmpty(etBirthMonth.getText().toString())) {
            etBirthMonth.setError("Please enter valid Month");
            return false;
        } else if (TextUtils.isEmpty(etBirthYear.getText().toString())) {
            etBirthYear.setError("Please enter valid Year");
            return false;
        } else if (!validateDates()) {
            tvDateRange.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    /**
     * Accepts years from 1900 to the current year, months 1 to 12 and days 1 to 31. February is
     * capped at 29 days in leap years and at 28 otherwise.
     */
    private boolean validateDates() {
        int birthDay = Integer.parseInt(etBirthDay.getText().toString()), birthYear = Integer.parseInt(etBirthYear.getText().toString()), birthMonth = Integer.parseInt(etBirthMonth.getText().toString());
        // Gregorian leap rule. 2000 is divisible by 400, so it is a leap year and 29 February 2000
        // passes. 1900 is divisible by 100 but not by 400, so 29 February 1900 fails because 29 >
        // 28.
        boolean leapYear = (birthYear % 4 == 0 && birthYear % 100 != 0) || birthYear % 400 == 0;
        return !(birthYear < 1900 || birthYear > Calendar.getInstance().get(Calendar.YEAR)
                || birthMonth < 1 || birthMonth > 12
                || birthDay < 1 || birthDay > 31 || (leapYear && birthMonth == 2 && birthDay > 29) || (!leapYear && birthMonth == 2 && birthDay > 28));
    }

    /**
     * Joins the three fields as day-month-year and reformats them as a midnight timestamp. For
     * example, day 5, month 3, year 1990 is parsed from 5-3-1990 and returned as
     * 1990-03-05T00:00:00. Both formats use the same default time zone, so the time stays at zero.
     */
    private String getDob() {
        Date birthDate = null;
        SimpleDateFormat inputSdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            birthDate = inputSdf.parse(etBirthDay.getText().toString() + "-" + etBirthMonth.getText().toString() + "-" + etBirthYear.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputSdf.format(birthDate);
    }

    /**
     * Handles the email lookup. A returned profile with a non-empty name means the email is
     * registered. Otherwise the mobile lookup is chained with mobileCallback, and the progress
     * circle keeps showing.
     */
    private Callback<Profile> emailCallback = new Callback<Profile>() {
        @Override
        public void onResponse(Call<Profile> call, Response<Profile> response) {
            // The page may have been left while the check ran.
            if (!isAdded()) return;
            if (response.code() == 200 && !ValidationUtils.isNullOrEmpty(response.toString())) {
                Profile user = response.body();
                if (!ValidationUtils.isNullOrEmpty(user.getName())) {
                    fabNext.setEnabled(true);
                    textInputEditTextEmail.setError("Email already exists.");
                    fabProgressCircle.hide();
                } else {
                    if (InternetUtils.getInstance(getActivity().getApplicationContext()).available()) {
                        Call<Profile> userCall = retrofitInterfaceService.checkUserMobile(textInputEditTextPhone.getText().toString());
                        userCall.enqueue(mobileCallback);
                    } else {
                        displayErrMessage("No Internet Connection. Please try later.");
                    }

                }
            } else {
                // Any status other than 200 is shown as its bare number; for example, 500 becomes
                // the message 500.
                displayErrMessage(response.code() + "");
            }
        }

        @Override
        public void onFailure(Call<Profile> call, Throwable t) {
            // Once detached, getActivity would give null for the message, so the failure is
            // dropped.
            if (!isAdded()) return;
            displayErrMessage(t.getMessage());
        }
    };

    /**
     * Second lookup, reached only after the email was found free. A returned profile with a name
     * means the mobile is registered, so the button is re-enabled. Otherwise the final animation
     * starts and the form is copied into the shared profile, leaving the button disabled.
     */
    private Callback<Profile> mobileCallback = new Callback<Profile>() {
        @Override
        public void onResponse(Call<Profile> call, Response<Profile> response) {
            // The page may have been left while the check ran.
            if (!isAdded()) return;
            if (response.code() == 200 && !ValidationUtils.isNullOrEmpty(response.toString())) {
                Profile user = response.body();
                if (!ValidationUtils.isNullOrEmpty(user.getName())) {
                    fabProgressCircle.hide();
                    fabNext.setEnabled(true);
                    textInputEditTextPhone.setError("Mobile already exists.");
                } else {
                    // The form is copied here, once both lookups pass. The move to the next page
                    // happens separately in onFABProgressAnimationEnd.
                    fabProgressCircle.beginFinalAnimation();
                    setUserParams();

                }
            } else {
                displayErrMessage(response.code() + "");
            }
        }

        @Override
        public void onFailure(Call<Profile> call, Throwable t) {
            if (!isAdded()) return;
            displayErrMessage(t.getMessage());
        }
    };

    @Override
    public void onDestroyView() {
        // Clearing the static reference stops getInstance from handing out a fragment that has no
        // view.
        mInstance = null;
        super.onDestroyView();
    }

    /**
     * Shared by the error paths. It restores the button and hides the progress circle before
     * showing the message, so the user can retry.
     */
    private void displayErrMessage(String message) {
        fabNext.setEnabled(true);
        fabProgressCircle.hide();
        ((CommonActivity) getActivity()).showMsg(message);
    }
}
