/*
 * Edits the personal profile held in Globals.profile and sends it to the local database and the
 * server. onCreate sets up the layout, then attachUI binds the views, fills them from
 * Globals.profile through setUIFields, and wires the city autocomplete and text watchers. Saving
 * from the menu runs isValid, copies the form into the shared profilePersonal through getValues,
 * writes it to the local database and, when online, posts it through Retrofit.
 * submitProfileCallback closes the screen on HTTP 200. Tapping the photo starts takePicture, and
 * setPic and submitProfileImage are public hooks for showing and uploading an image.
 */
package com.peltatra.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltatra.pro.models.Address;
import com.peltatra.pro.models.Document;
import com.peltatra.pro.models.FileType;
import com.peltatra.pro.models.ProfilePersonal;
import com.peltatra.pro.network.ImageSubmissionService;
import com.peltatra.pro.utils.CommonActivityAttachment;
import com.peltatra.pro.utils.DateUtils;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProfilePersonalActivity extends CommonActivityAttachment {

    private TextInputEditText editTextName, editTextAddress, editTextPincode;

    private ImageView imageViewProfilePic;
    private EditText etBirthDay, etBirthMonth, etBirthYear;

    private RadioGroup radioGroupGender;
    private RadioButton radioButtonMale, radioButtonFemale;
    private AutoCompleteTextView autoCompleteTextViewCity;
    private TextView textViewState, tvDateRange, profileName, profileEmail, profileCrn, tvMobile;

    private ArrayAdapter<String> bloodGroupAdapter;

    private Spinner spinnerBloodGroup;

    /**
     * City rows loaded once in setAutoCompleteData; the city click listener searches this list to
     * turn a chosen name back into an id.
     */
    private List<Address> address;
    /**
     * Stays -1 until a suggestion is picked, which is also what getIdByName returns when no name
     * matches.
     */
    private long cityId = -1;

    /**
     * Model object that is sent: created in attachUI, given city, state and country ids by
     * setUIFields or the city listener, filled by getValues, and replaced by the server's response
     * body on success.
     */
    private ProfilePersonal profilePersonal;

    private View.OnClickListener clkSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ProfilePersonalActivity.this.submitProfilePersonalData();
        }
    };
    private View.OnClickListener clkImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ProfilePersonalActivity.this.takePicture(ProfilePersonalActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_personal);
        setMaterialDesign();
        setTitleForNavigation("");
        // Clears the action bar background for this screen; onDestroy puts the primary colour
        // back.
        getSupportActionBar().setBackgroundDrawable(null);
        setMatBack();

        attachUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // The save item submits and reports the event handled; any other item, such as the
        // home/back item, goes to the parent class.
        if (item.getItemId() == R.id.action_save) {
            submitProfilePersonalData();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the cleared background set in onCreate.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
    }

    private void attachUI() {
        // Must exist before setUIFields runs, because setUIFields writes the stored city, state
        // and country ids into it.
        profilePersonal = new ProfilePersonal();
        editTextName = (TextInputEditText) findViewById(R.id.text_input_edittext_name);
        tvMobile = (TextView) findViewById(R.id.tv_mobile_number);
        editTextAddress = (TextInputEditText) findViewById(R.id.text_input_edittext_address);
        textViewState = (TextView) findViewById(R.id.tv_state_name);
        editTextPincode = (TextInputEditText) findViewById(R.id.text_input_edittext_pincode);
        spinnerBloodGroup = (Spinner) findViewById(R.id.spinnerPersonalBloodGroup);
        radioGroupGender = (RadioGroup) findViewById(R.id.radio_group_gender);
        radioButtonMale = (RadioButton) findViewById(R.id.radio_male);
        radioButtonFemale = (RadioButton) findViewById(R.id.radio_female);
        autoCompleteTextViewCity = (AutoCompleteTextView) findViewById(R.id.autocompletetextview_city);
        etBirthDay = (EditText) findViewById(R.id.et_day);
        etBirthMonth = (EditText) findViewById(R.id.et_month);
        etBirthYear = (EditText) findViewById(R.id.et_year);
        tvDateRange = (TextView) findViewById(R.id.tv_date_range);
        profileName = (TextView) findViewById(R.id.profile_name);
        profileEmail = (TextView) findViewById(R.id.profile_email);
        profileCrn = (TextView) findViewById(R.id.profile_crn);
        imageViewProfilePic = (ImageView) findViewById(R.id.iv_self_profile_pic);
        imageViewProfilePic.setOnClickListener(clkImage);

        // The spinner's positions come from getBloodGroups, so setUIFields can find the stored
        // group with getPosition.
        bloodGroupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getBloodGroups());
        spinnerBloodGroup.setAdapter(bloodGroupAdapter);
        spinnerBloodGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Order matters: setUIFields uses bloodGroupAdapter, so the adapter must be set first.
        // Listeners are added last, so filling the fields does not fire the focus jumps.
        setUIFields();
        setAutoCompleteData();
        addListeners();

    }

    private void setAutoCompleteData() {

        address = ApplicationEx.getInstance().getDatabaseHelper().getAllAddress();
        List<String> cityNames = new ArrayList<>();
        for (Address item : address) {
            cityNames.add(item.getCityName());
        }
        // A threshold of 1 shows suggestions after the first typed character.
        autoCompleteTextViewCity.setThreshold(1);
        autoCompleteTextViewCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, cityNames));
        autoCompleteTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position refers to the filtered suggestion list, not to address, so
                // the name is mapped back to an id by searching address.
                cityId = getIdByName(address, parent.getItemAtPosition(position).toString());
                // State and country ids are read from the database row for the city id, so the
                // form never holds a city without them.
                textViewState.setText(ApplicationEx.getInstance().getDatabaseHelper().getAddressById("" + cityId).getStateName());

                profilePersonal.setCityID(cityId);
                profilePersonal.setStateID(ApplicationEx.getInstance().getDatabaseHelper().getAddressById("" + cityId).getStateID());
                profilePersonal.setCountryID(ApplicationEx.getInstance().getDatabaseHelper().getAddressById("" + cityId).getCountryID());
            }
        });
    }

    /**
     * Linear case-insensitive search that returns the id of the first match. If two rows share a
     * city name, the earlier one wins. Returns -1 when nothing matches.
     */
    private long getIdByName(List<Address> list, String name) {
        long id = -1l;
        for (Address model : list) {
            if (name.equalsIgnoreCase(model.getCityName())) {
                id = model.getId();
                break;
            }

        }
        return id;
    }

    private void addListeners() {
        etBirthDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once two digits are typed, focus moves to the month; for example, typing "0"
                // then "7" in the day field jumps to the month field.
                if (s.length() == 2) {
                    etBirthMonth.requestFocus();
                }
            }
        });

        etBirthMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two month digits move focus on to the year field in the same way.
                if (s.length() == 2) {
                    etBirthYear.requestFocus();
                }
            }
        });
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the name as it is typed into the header text above the form.
                profileName.setText(editTextName.getText());
            }
        });

    }

    /**
     * Copies the form into profilePersonal just before submitting. The mobile and email come from
     * the read-only text views, not from editable fields.
     */
    public void getValues() {
        profilePersonal.setCrnID(Globals.profile.getCrnID());
        profilePersonal.setName(editTextName.getText().toString().trim());
        profilePersonal.setMobile(tvMobile.getText().toString().trim());
        profilePersonal.setEmail(profileEmail.getText().toString().trim());
        profilePersonal.setAddress(editTextAddress.getText().toString().trim());
        profilePersonal.setPincode(editTextPincode.getText().toString().trim());
        // The birth date must already have passed isValid, because getDob parses the three fields
        // as a dd-MM-yyyy date.
        profilePersonal.setDateOfBirth(getDob());
        profilePersonal.setBloodGroup(spinnerBloodGroup.getSelectedItem().toString());
        // Gender is the integer tag on the checked radio button, so each gender button in the
        // layout must carry a numeric tag. A button is always checked because setUIFields checks
        // one.
        profilePersonal.setGender(Integer.valueOf(((RadioButton) radioGroupGender.findViewById(radioGroupGender.getCheckedRadioButtonId())).getTag().toString()));

    }

    private void setUIFields() {
        editTextName.setText(Globals.profile.getName());
        profileName.setText(Globals.profile.getName());
        profileEmail.setText(Globals.profile.getEmail());
        // The CRN is shown with a fixed "CRN NO: " label prefix.
        profileCrn.setText("CRN NO: " + Globals.profile.getCrnID());
        // Puts the cursor after the prefilled name.
        editTextName.setSelection(editTextName.length());
        tvMobile.setText(Globals.profile.getMobile());
        // DateUtils splits the stored date of birth into its day, month and year parts, so each
        // one fills its own field.
        etBirthDay.setText(DateUtils.getInstance(this).getDay(Globals.profile.getDateOfBirth()));
        etBirthMonth.setText(DateUtils.getInstance(this).getMonth(Globals.profile.getDateOfBirth()));
        etBirthYear.setText(DateUtils.getInstance(this).getYear(Globals.profile.getDateOfBirth()));
        spinnerBloodGroup.setSelection(bloodGroupAdapter.getPosition(Globals.profile.getBloodGroup()));
        // A stored gender of 0 checks Female; any other value checks Male.
        if (Globals.profile.getGender() == 0) {
            radioButtonFemale.setChecked(true);
        } else {
            radioButtonMale.setChecked(true);
        }

        // Only positive city ids are looked up, so a profile without a city leaves the city field,
        // the state field and the profilePersonal ids unset.
        if (Globals.profile.getCityID() > 0) {
            autoCompleteTextViewCity.setText(ApplicationEx.getInstance().getDatabaseHelper().getAddressById("" + Globals.profile.getCityID()).getCityName());
            textViewState.setText(ApplicationEx.getInstance().getDatabaseHelper().getAddressById("" + Globals.profile.getCityID()).getStateName());
            profilePersonal.setCityID(Globals.profile.getCityID());
            profilePersonal.setStateID(ApplicationEx.getInstance().getDatabaseHelper().getAddressById("" + Globals.profile.getCityID()).getStateID());
            profilePersonal.setCountryID(ApplicationEx.getInstance().getDatabaseHelper().getAddressById("" + Globals.profile.getCityID()).getCountryID());
        }

        String imageUrl = "";

        // A stored path under /Uploads/ProfilePictures is appended to the server's address as it is. Any
        // other value is treated as a file name under /Uploads/Images/, e.g. "a.jpg" becomes the
        // server followed by /Uploads/Images/a.jpg.
        if (Globals.profile.getFile() != null && Globals.profile.getFile().length() > 0) {
            if (Globals.profile.getFile().startsWith("/Uploads/ProfilePictures")) {
                imageUrl = RetrofitManager.getBaseUrl() + Globals.profile.getFile();
            } else {
                imageUrl = RetrofitManager.getBaseUrl() + "/Uploads/Images/" + Globals.profile.getFile();
            }
        }

        // An empty URL is passed as null, so Picasso shows the profile placeholder instead of
        // trying to load an empty path.
        Picasso.with(this).load(imageUrl.isEmpty() ? null : imageUrl).placeholder(R.drawable.profile).into(imageViewProfilePic);

        editTextPincode.setText(Globals.profile.getPincode());
        editTextAddress.setText(Globals.profile.getAddress());


    }


    /**
     * Saving is two-step: the local database is always updated first, and the server call is made
     * only when a connection is available. Offline, the user sees a message and the screen stays
     * open.
     */
    public void submitProfilePersonalData() {

        if (isValid()) {
            getValues();
            ApplicationEx.getInstance().getDatabaseHelper().updateProfilePersonal(profilePersonal);
            if (InternetUtils.getInstance(getApplicationContext()).available()) {
                showProgressDialog();
                Call<ProfilePersonal> profileCall = RetrofitManager.getInstance().getRetrofitInterfaceService().submitProfilePersonal(profilePersonal);
                // Runs asynchronously; the progress dialog stays up until submitProfileCallback
                // hides it.
                profileCall.enqueue(submitProfileCallback);

            } else {
                showMsg("No Internet Connection. Please try later.");
            }
        }
    }

    /**
     * Turns the three date fields into the server's date-time text. For example, day 5, month 3,
     * year 1990 become "05-03-1990", which is parsed and then formatted as "1990-03-05T00:00:00".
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

    // Validates the profile form and shows errors on the offending fields
    private boolean isValid() {

        // Stays false unless every check passes; only the first failing check in the chain shows
        // its error.
        boolean valid = false;
        hideKeypad();
        // Clears earlier errors and the range notice so that only the current problem is shown.
        editTextName.setError(null);
        etBirthDay.setError(null);
        etBirthMonth.setError(null);
        etBirthYear.setError(null);
        tvDateRange.setVisibility(View.GONE);

        if (editTextName.getText().toString().trim().equals("")) {
            editTextName.setError("Enter Name");
        } else if (TextUtils.isEmpty(etBirthDay.getText().toString())) {
            etBirthDay.setError("Please enter valid Day");

        } else if (TextUtils.isEmpty(etBirthMonth.getText().toString())) {
            etBirthMonth.setError("Please enter valid Month");

        } else if (TextUtils.isEmpty(etBirthYear.getText().toString())) {
            etBirthYear.setError("Please enter valid Year");
        } else if (!validateDates()) {
            tvDateRange.setVisibility(View.VISIBLE);
        } else {
            valid = true;
        }

        return valid;
    }

    private boolean validateDates() {
        int birthDay = Integer.parseInt(etBirthDay.getText().toString());
        int birthYear = Integer.parseInt(etBirthYear.getText().toString());
        int birthMonth = Integer.parseInt(etBirthMonth.getText().toString());
        // Gregorian leap-year rule: 2000 counts (divisible by 400), 1900 does not (divisible by
        // 100 but not 400), and 2024 counts.
        boolean leapYear = birthYear % 4 == 0 && (birthYear % 100 != 0 || birthYear % 400 == 0);
        // Accepts years from 1900 to the current year, months 1 to 12 and days 1 to 31. February
        // is capped at 29 in leap years and 28 otherwise, so 29-02-2000 passes and 29-02-1900
        // fails.
        return (birthYear >= 1900 && birthYear <= Calendar.getInstance().get(Calendar.YEAR) &&
                birthMonth >= 1 && birthMonth <= 12 && birthDay >= 1 && birthDay <= 31 &&
                !(leapYear && birthMonth == 2 && (birthDay < 1 || birthDay > 29)) &&
                !(!leapYear && birthMonth == 2 && (birthDay < 1 || birthDay > 28)));
    }

    /**
     * API CALLBACK
     **/

    private retrofit2.Callback<ProfilePersonal> submitProfileCallback = new retrofit2.Callback<ProfilePersonal>() {
        @Override
        public void onResponse(Call<ProfilePersonal> call, Response<ProfilePersonal> response) {

            hideProgressDialog();
            // Only an exact 200 counts as success. The returned profile replaces profilePersonal,
            // and then the screen is allowed to finish.
            if (response.code() == 200) {
                profilePersonal = response.body();
                allowFinish();
            } else {
                // Any other status keeps the screen open, so the user can try again.
                showMsg("Some error occurred.");
            }
        }

        @Override
        public void onFailure(Call<ProfilePersonal> call, Throwable t) {
            hideProgressDialog();
            // Any transport failure is reported to the user as a lost connection.
            showMsg("No Internet Connection. Please try later.");
        }
    };

    public void setPic(String mCurrentPhotoPath) {
        // Get the dimensions of the View
        int targetW = imageViewProfilePic.getWidth();
        int targetH = imageViewProfilePic.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // First pass reads only the image's size, without loading its pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        // Second pass decodes the pixels at the reduced sample size chosen above.
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        imageViewProfilePic.setImageBitmap(bitmap);
    }


    public void submitProfileImage(Document objDocument) {
        // Checks the connection first; offline, nothing is sent and a message is shown.
        if (InternetUtils.getInstance(this).available()) {
            hideKeypad();
            try {
                // Only a document with a non-empty file name is uploaded; otherwise the call does
                // nothing.
                if (objDocument.getFilename() != null && objDocument.getFilename().length() > 0) {
                    ImageSubmissionService imageSubmissionService = new ImageSubmissionService(this);
                    // The profile-picture category is sent as the ordinal of
                    // FileType.ProfilePictures, so the order of that enum's constants matters.
                    imageSubmissionService.submitImage(this, objDocument, FileType.ProfilePictures.ordinal());
                }
            } catch (Exception e) {
                // Any exception from the upload setup is shown to the user as its message text.
                showMsg("" + e.getMessage());
            }
        } else
            showMsg("No Internet Connection. Please try later.");
    }

}
