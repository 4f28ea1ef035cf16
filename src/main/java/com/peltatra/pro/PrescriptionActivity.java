/*
 * Runs the screen for adding or editing one medicine reminder. It first loads master lists of
 * dosages, frequencies, durations and remarks from the server. The user then picks values from
 * bottom sheets, a start date from a date picker, and a pill shape and color. Every picker writes
 * into one shared prescription object, and dataModified tracks unsaved edits so back navigation
 * can ask before discarding them. Saving validates the form, clears local reminders and their
 * alarms, derives meal-relative routine times, upserts locally and submits to the server, whose
 * reply is stored and scheduled as alarms. In edit mode, delete submits the prescription flagged
 * as deleted, then removes local data.
 */
package com.peltatra.pro;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.gson.Gson;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.NotificationType;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.models.PrescriptionMasters;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.models.TimePart;
import com.peltatra.pro.network.RetrofitInterfaceService;
import com.peltatra.pro.receiver.MedicineAlarmReceiver;
import com.peltatra.pro.utils.DateUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the dosage, frequency, duration and remarks rows, both label
 * and value view, and for the shape and color images; the save button and the date view have their
 * own listeners.
 */
public class PrescriptionActivity extends CommonActivity implements View.OnClickListener {

    public static final String BUNDLE_KEY = "prescription_bundle_json_key";

    /**
     * Selection-type codes passed from onClick to showBottomSheet, which switches on them both to
     * fill the sheet and to decide which prescription fields a tapped item writes.
     */
    static final int DOSAGE = 1;
    static final int FREQUENCY = 2;
    static final int DURATION = 3;
    static final int REMARK = 4;

    private EditText etMedication;
    private TextView dosageLabel;
    private EditText etNotes;
    private TextView tvDate;
    private TextView frequencyLabel;
    private TextView durationLabel;
    private TextView remarksLabel;
    private TextView etDosage;
    private TextView etFrequency;
    private TextView etDuration;
    private TextView etRemarks;
    private Button buttonSave;
    private SwitchCompat chActive;
    ImageView shape;
    ImageView color;
    private boolean isInEditMode;

    /**
     * Start date shown in tvDate; defaults to the moment the activity is created and is replaced
     * by the date picker or by a loaded prescription's start date.
     */
    private Date selectedDate = Calendar.getInstance().getTime();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Stays empty until the masters request succeeds, so a picker sheet opened before then lists
     * no entries.
     */
    PrescriptionMasters prescriptionMasters = new PrescriptionMasters();
    /**
     * Single object that every picker, the save handler and the delete dialog mutate; onCreate
     * replaces it with the serialized prescription from the intent when that extra is present.
     */
    PrescriptionDetails prescription = new PrescriptionDetails();
    private RetrofitInterfaceService retrofitInterfaceService;
    private BottomSheetLayout bottomSheetMenu;

    /**
     * Set by the text watcher, the picker sheets and the date picker; read only on back or home
     * navigation outside edit mode, to decide whether to ask before discarding.
     */
    private boolean dataModified;
    /**
     * Row id returned by the local upsert in the save handler; the submit callback copies it onto
     * the server's reply so that second upsert carries the same local id.
     */
    private int localPrescriptionId = 0;

    /**
     * Checks the fields in display order and stops at the first empty one, so each attempt shows
     * at most one toast; trimming makes a whitespace-only entry count as empty. Notes, date and
     * the active switch are not checked.
     */
    private boolean isValid(){
        boolean result = false;
        if(etMedication.getText().toString().trim().length() == 0){
            showToast("Please enter medication");
        } else if(etDosage.getText().toString().trim().length() == 0){
            showToast("Please select dosage");
        } else if(etFrequency.getText().toString().trim().length() == 0){
            showToast("Please select frequency");
        } else if(etDuration.getText().toString().trim().length() == 0){
            showToast("Please select duration");
        } else if(etRemarks.getText().toString().trim().length() == 0){
            showToast("Please select remarks");
        } else{
            result = true;
        }
        return result;
    }

    void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private View.OnClickListener clkSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isValid())
                return;

            // Removes the stored pill reminders for this server id, and their alarms; the submit
            // callback writes back the reminders the server returns.
            for (Reminders old : ApplicationEx.getInstance().getDatabaseHelper().getPillRemindersByPrescriptionId(prescription.getServerId())) {
                cancelAlarmManager(PrescriptionActivity.this, (int) old.getId());
            }
            ApplicationEx.getInstance().getDatabaseHelper().deleteAllPillReminders(prescription.getServerId());
            // Form values are copied onto the shared prescription only after validation; dosage,
            // frequency, duration and remark were already written there by the picker sheets.
            prescription.setCrnID(Globals.profile.getCrnID());
            prescription.setName(etMedication.getText().toString());
            prescription.setNote(etNotes.getText().toString());
            prescription.setTimestamp(Calendar.getInstance().getTime());
            prescription.setStartDate(selectedDate);
            prescription.setActive(chActive.isChecked());


            // Routine is an inner class and needs an enclosing instance, so a throwaway
            // PrescriptionDetails is created; only the routine built from it is kept.
            PrescriptionDetails prescriptionDetails = new PrescriptionDetails();
            PrescriptionDetails.Routine routine = prescriptionDetails.new Routine();
            TimePart timePart = null;

            // Picks the meal-relative time part from the frequency title; if it mentions neither
            // word, timePart stays null, and none of the checks below can pass, so no routine time
            // is set.
            if (prescription.getFrequency().toLowerCase().contains("before")) {
                timePart = TimePart.Before;
            } else if (prescription.getFrequency().toLowerCase().contains("after")) {
                timePart = TimePart.After;
            }

            // Each meal pairing sets one slot, so one remark can set several. Example: frequency
            // "Before food" with remark "Breakfast and dinner" gives timePart Before, then
            // beforeBreakfast from the Morning meal time and beforeDinner from the Night one;
            // lunch is skipped. Matching is by case-insensitive substring.
            if ((prescription.getRemark().toLowerCase().contains("breakfast")) && (prescription.getFrequency().toLowerCase().contains("before"))) {
                Date timing = ApplicationEx.getInstance().getDatabaseHelper().getMealDateTime(DayPart.Morning, timePart);
                routine.setBeforeBreakfast(timing);
            }

            if ((prescription.getRemark().toLowerCase().contains("breakfast")) && (prescription.getFrequency().toLowerCase().contains("after"))) {
                Date timing = ApplicationEx.getInstance().getDatabaseHelper().getMealDateTime(DayPart.Morning, timePart);
                routine.setAfterBreakfast(timing);
            }

            if ((prescription.getRemark().toLowerCase().contains("lunch")) && (prescription.getFrequency().toLowerCase().contains("before"))) {
                Date timing = ApplicationEx.getInstance().getDatabaseHelper().getMealDateTime(DayPart.Afternoon, timePart);
                routine.setBeforeLunch(timing);
            }

            if ((prescription.getRemark().toLowerCase().contains("lunch")) && (prescription.getFrequency().toLowerCase().contains("after"))) {
                Date timing = ApplicationEx.getInstance().getDatabaseHelper().getMealDateTime(DayPart.Afternoon, timePart);
                routine.setAfterLunch(timing);
            }

            if ((prescription.getRemark().toLowerCase().contains("dinner")) && (prescription.getFrequency().toLowerCase().contains("before"))) {
                Date timing = ApplicationEx.getInstance().getDatabaseHelper().getMealDateTime(DayPart.Night, timePart);
                routine.setBeforeDinner(timing);
            }

            if ((prescription.getRemark().toLowerCase().contains("dinner")) && (prescription.getFrequency().toLowerCase().contains("after"))) {
                Date timing = ApplicationEx.getInstance().getDatabaseHelper().getMealDateTime(DayPart.Night, timePart);
                routine.setAfterDinner(timing);
            }

            prescription.setRoutine(routine);


            // Saved locally before the network call so the returned id is at hand when the server
            // reply arrives.
            localPrescriptionId = ApplicationEx.getInstance().getDatabaseHelper().upsertPrescription(prescription);

            // The request runs asynchronously; the reminders removed above are replaced in its
            // callback only on a 200 response with a body.
            submitPrescription(prescription);

        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to medication or notes marks the form dirty, including programmatic setText
            // calls.
            dataModified = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        setMaterialDesign();

        setTitleForNavigation("Add Reminder");
        setMatBack();

        retrofitInterfaceService = RetrofitManager.getInstance().getRetrofitInterfaceService();
        initViews();

        // getBooleanExtra defaults to false, so a launch without is_edit is treated as adding a
        // new prescription.
        isInEditMode = getIntent().getBooleanExtra("is_edit", false);
        if (getIntent().getExtras().containsKey("prescriptionData")) {
            prescription = (PrescriptionDetails) getIntent().getExtras().getSerializable("prescriptionData");
        }

        if (prescription != null && isInEditMode) {
            setTitleForNavigation("Edit Reminder");
        }

        // setDataOnUi runs only in the masters callback, so the form is filled from the passed
        // prescription only after the masters arrive; if that request fails, the passed values are
        // never shown.
        fetchPrescriptionMasters();

    }

    private void initViews() {
        etMedication = (EditText) findViewById(R.id.medication);
        etDosage = (TextView) findViewById(R.id.dosage_value);
        dosageLabel = (TextView) findViewById(R.id.dosage);
        etDosage.setOnClickListener(this);
        dosageLabel.setOnClickListener(this);

        etFrequency = (TextView) findViewById(R.id.frequency_value);
        frequencyLabel = (TextView) findViewById(R.id.frequency);
        etFrequency.setOnClickListener(this);
        frequencyLabel.setOnClickListener(this);

        etDuration = (TextView) findViewById(R.id.duration_value);
        durationLabel = (TextView) findViewById(R.id.duration);
        etDuration.setOnClickListener(this);
        durationLabel.setOnClickListener(this);

        etRemarks = (TextView) findViewById(R.id.remarks_value);
        remarksLabel = (TextView) findViewById(R.id.remarks);
        etRemarks.setOnClickListener(this);
        remarksLabel.setOnClickListener(this);


        etNotes = (EditText) findViewById(R.id.notes);
        chActive = (SwitchCompat) findViewById(R.id.active);
        bottomSheetMenu = (BottomSheetLayout) findViewById(R.id.bottomsheet);

        shape = (ImageView) findViewById(R.id.shape);
        shape.setOnClickListener(this);

        color = (ImageView) findViewById(R.id.color);
        color.setOnClickListener(this);


        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Calendar calendar = Calendar.getInstance();
                // The picker opens on the current selection rather than on today.
                calendar.setTime(selectedDate);

                DatePickerDialog datePickerDialog = new DatePickerDialog(PrescriptionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker and Calendar both use zero-based months, so month is set
                        // unchanged; the time of day from the previous selectedDate is kept.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        selectedDate = calendar.getTime();
                        tvDate.setText(dateFormat.format(selectedDate));
                        dataModified = true;
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // The minimum date is the current time in milliseconds, so days before today
                // cannot be chosen.
                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTime().getTime());
                datePickerDialog.show();
            }
        });

        buttonSave = (Button) findViewById(R.id.btn_prescription_save);
        buttonSave.setOnClickListener(clkSave);

        // Shows the default date until setDataOnUi, if it runs with a named prescription,
        // overwrites it through DateUtils.
        tvDate.setText(dateFormat.format(selectedDate));

        // Only the two free-text fields are watched; picker-backed fields mark the form dirty in
        // their own handlers.
        etMedication.addTextChangedListener(textWatcher);
        etNotes.addTextChangedListener(textWatcher);

    }

    void fetchPrescriptionMasters() {
        // Retrofit delivers enqueue callbacks on the Android main thread, so the callback can
        // update views directly.
        Call<PrescriptionMasters> prescriptionMastersCall = retrofitInterfaceService.getPrescriptionMasters();
        prescriptionMastersCall.enqueue(prescriptionMastersCallBack);
    }

    private Callback<PrescriptionMasters> prescriptionMastersCallBack = new Callback<PrescriptionMasters>() {
        @Override
        public void onResponse(Call<PrescriptionMasters> call, Response<PrescriptionMasters> response) {
            // Only HTTP 200 with a body counts as success; any other code, including other 2xx
            // codes, shows the error message.
            if (response.code() == 200 && response.body() != null) {
                prescriptionMasters = response.body();
                setDataOnUi();
            } else {
                showMsg("Some error occurred.");
            }
        }

        @Override
        public void onFailure(Call<PrescriptionMasters> call, Throwable t) {
            showMsg("No Internet Connection. Please try later.");
        }
    };

    private void setDataOnUi(){
        // A prescription without a name is treated as new and the defaults stay. setText on the
        // two watched EditTexts fires the text watcher, so filling the form here sets dataModified
        // to true.
        if(prescription != null && prescription.getName() != null) {
            etMedication.setText(prescription.getName());
            etDosage.setText(prescription.getDosage());
            etFrequency.setText(prescription.getFrequency());
            etDuration.setText(prescription.getDuration());
            etRemarks.setText(prescription.getRemark());
            etNotes.setText(prescription.getNote());
            shape.setImageResource(prescription.getImageResource());
            color.setBackgroundResource(prescription.getImageColor());
            chActive.setChecked(prescription.isActive());
            // Keeps selectedDate in step with the displayed date, so the picker opens on, and a
            // save keeps, the stored start date.
            selectedDate = prescription.getStartDate();
            tvDate.setText(DateUtils.getInstance(this).getDisplayDate(prescription.getStartDate()));
        }
    }

    MenuSheetView menuSheetView = null;

    /**
     * Builds a fresh sheet on each call. The menu resource inflated below is cleared at once and
     * replaced with items from prescriptionMasters, each using the master's id as its item id so
     * the click handler can find the master again.
     */
    void showBottomSheet(final int selectionType) {
        menuSheetView =
                new MenuSheetView(PrescriptionActivity.this, MenuSheetView.MenuType.LIST, "Select", new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        hideKeypad();
                        dataModified = true;

                        switch (selectionType) {
                            case DOSAGE:
                                etDosage.setText(item.getTitle());
                                prescription.setDosage(item.getTitle().toString());
                                prescription.setDosageID(item.getItemId());
                                // The first master whose id matches the tapped item supplies the
                                // value; if none matches, the dosage value stays as it was.
                                for (PrescriptionMasters.MasterDetails dosage: prescriptionMasters.getDosages()) {
                                    if (dosage.getId() == item.getItemId()) {
                                        prescription.setDosageValue(dosage.getValue());
                                        break;
                                    }
                                }
                                break;
                            case FREQUENCY:
                                etFrequency.setText(item.getTitle());
                                prescription.setFrequency(item.getTitle().toString());
                                prescription.setFrequencyID(item.getItemId());

                                // The frequency value stored here is what the REMARK sheet filters
                                // remarks against.
                                for (PrescriptionMasters.MasterDetails frequency : prescriptionMasters.getFrequencies()) {
                                    if (frequency.getId() == item.getItemId()) {
                                        prescription.setFrequencyValue(frequency.getValue());
                                        break;
                                    }
                                }

                                // Remarks depend on the frequency, so a new frequency clears the chosen remark
                                etRemarks.setText("");
                                prescription.setRemarkID(0);
                                prescription.setRemarkValue("");
                                prescription.setRemark("");

                                break;
                            case DURATION:
                                etDuration.setText(item.getTitle());
                                prescription.setDuration(item.getTitle().toString());
                                prescription.setDurationID(item.getItemId());

                                for (PrescriptionMasters.MasterDetails duration : prescriptionMasters.getDurations()) {
                                    if (duration.getId() == item.getItemId()) {
                                        prescription.setDurationValue(duration.getValue());
                                        break;
                                    }
                                }

                                break;
                            case REMARK:
                                // No reset happens here; only a frequency change clears the
                                // remark.
                                etRemarks.setText(item.getTitle());
                                prescription.setRemark(item.getTitle().toString());
                                prescription.setRemarkID(item.getItemId());

                                for (PrescriptionMasters.MasterDetails remark: prescriptionMasters.getRemarks()) {
                                    if (remark.getId() == item.getItemId()) {
                                        prescription.setRemarkValue(remark.getValue());
                                        break;
                                    }
                                }
                                break;

                        }
                        // The sheet is dismissed only after the fields are updated, and only if it
                        // is still showing.
                        if (bottomSheetMenu.isSheetShowing()) {
                            bottomSheetMenu.dismissSheet();
                        }
                        return true;
                    }
                });


        menuSheetView.inflateMenu(R.menu.medicine_bottom_sheet);
        menuSheetView.getMenu().clear();

        switch (selectionType) {
            case DOSAGE:
                // The leading spaces are part of the displayed title text.
                menuSheetView.setTitle("            " +"Select Dosages");
                for (PrescriptionMasters.MasterDetails dosage : prescriptionMasters.getDosages()) {
                    menuSheetView.getMenu().add(0, dosage.getId(), 0, dosage.getName());
                }
                break;
            case FREQUENCY:
                menuSheetView.setTitle("            " +"Select Frequencies");
                for (PrescriptionMasters.MasterDetails frequency : prescriptionMasters.getFrequencies()) {
                    menuSheetView.getMenu().add(0, frequency.getId(), 0, frequency.getName());
                }
                break;
            case DURATION:
                menuSheetView.setTitle("            " +"Select Durations");
                for (PrescriptionMasters.MasterDetails duration : prescriptionMasters.getDurations()) {
                    menuSheetView.getMenu().add(0, duration.getId(), 0, duration.getName());
                }
                break;
            case REMARK:
                menuSheetView.setTitle("            " + "Select Remarks");

                // Only remarks matching the selected frequency are offered
                if (prescription.getFrequencyValue() != null) {
                    for (PrescriptionMasters.MasterDetails remark : prescriptionMasters.getRemarks()) {
                        if (prescription.getFrequencyValue().equalsIgnoreCase(remark.getValue())) {
                            menuSheetView.getMenu().add(0, remark.getId(), 0, remark.getName());
                        }
                    }
                }
                break;

            default:
                break;
        }
        menuSheetView.updateMenu();
        bottomSheetMenu.showWithSheetView(menuSheetView);
    }

    /**
     * Uses a grid sheet built straight from the shape menu resource; unlike showBottomSheet, it
     * does not depend on the server masters.
     */
    void showShapeBottomSheet() {
        menuSheetView =
                new MenuSheetView(PrescriptionActivity.this, MenuSheetView.MenuType.GRID, "Select Shape", new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        hideKeypad();
                        dataModified = true;
                        // The item's order from the shape resource is stored as the shape, and
                        // getImageResource maps it to the drawable shown.
                        prescription.setShape(item.getOrder());
                        shape.setImageResource(prescription.getImageResource());
                        if (bottomSheetMenu.isSheetShowing()) {
                            bottomSheetMenu.dismissSheet();
                        }
                        return true;
                    }
                });
        menuSheetView.inflateMenu(R.menu.shape);
        bottomSheetMenu.showWithSheetView(menuSheetView);
    }

    void showColorBottomSheet() {
        menuSheetView =
                new MenuSheetView(PrescriptionActivity.this, MenuSheetView.MenuType.GRID, "Select Color", new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        hideKeypad();
                        dataModified = true;
                        // The item's order from the color resource is stored as the color, and
                        // getImageColor maps it to the background shown.
                        prescription.setColor(item.getOrder());
                        color.setBackgroundResource(prescription.getImageColor());
                        if (bottomSheetMenu.isSheetShowing()) {
                            bottomSheetMenu.dismissSheet();
                        }
                        return true;
                    }
                });
        menuSheetView.inflateMenu(R.menu.medicine_color);
        bottomSheetMenu.showWithSheetView(menuSheetView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A label and its value view share one case, so tapping either opens the same sheet.
        switch (v.getId()) {
            case R.id.dosage:
            case R.id.dosage_value:
                showBottomSheet(DOSAGE);
                break;

            case R.id.frequency:
            case R.id.frequency_value:
                showBottomSheet(FREQUENCY);
                break;

            case R.id.duration:
            case R.id.duration_value:
                showBottomSheet(DURATION);
                break;

            case R.id.remarks:
            case R.id.remarks_value:
                showBottomSheet(REMARK);
                break;

            case R.id.shape:
                showShapeBottomSheet();
                break;

            case R.id.color:
                showColorBottomSheet();
                break;

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success;
        // The delete action is offered only when editing; otherwise the parent decides the menu.
        if (isInEditMode) {
            getMenuInflater().inflate(R.menu.activity_prescription, menu);
            success = true;
        } else {
            success = super.onCreateOptionsMenu(menu);
        }
        return success;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_perscription:
                // After the confirm dialog opens, this case still falls through to the parent
                // handler.
                confirmDelete();
                break;
            case android.R.id.home:
                // Outside edit mode with unsaved changes, the dialog takes over and the event is
                // consumed; in every other case the screen closes at once.
                if (!isInEditMode && dataModified) {
                    showChangesLostDialog();
                    return true;
                }
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Yes marks the prescription deleted and sends it to the server; local rows and alarms are
     * removed only when that call returns 200.
     */
    private void confirmDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_delete_black_24dp);
        builder.setTitle(R.string.delete);
        builder.setMessage(getString(R.string.confirm_delete_alert_dialog));
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prescription.setDeleted(true);
                deletePrescriptionFromServer(prescription);

            }
        });

        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes closes the screen without saving; No only dismisses the dialog.
     */
    private void showChangesLostDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_info_black_24dp);
        builder.setTitle(R.string.confirm);
        builder.setMessage(getString(R.string.data_lost_alert_dialog));
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deletePrescription() {
        // Deletes by server id; a count above zero means at least one local row was removed.
        boolean deleteSuccessful = ApplicationEx.getInstance().getDatabaseHelper().deletePrescription(prescription.getServerId()) > 0;
        if (deleteSuccessful) {
            Toast.makeText(PrescriptionActivity.this, "Prescription deleted successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(PrescriptionActivity.this, "Failed to delete prescription", Toast.LENGTH_SHORT).show();
        }
    }

    // Deletion is sent as a submit of the prescription flagged as deleted
    private void deletePrescriptionFromServer(PrescriptionDetails prescription) {
        Call<PrescriptionDetails> deletePrescriptionCall = retrofitInterfaceService.submitPrescription(prescription);
        deletePrescriptionCall.enqueue(deletePrescriptionCallBack);
    }

    private Callback<PrescriptionDetails> deletePrescriptionCallBack = new Callback<PrescriptionDetails>() {
        @Override
        public void onResponse(Call<PrescriptionDetails> call, Response<PrescriptionDetails> response) {
            hideProgressDialog();
            // The reply body is not read. Alarms for each stored reminder are cancelled first,
            // then the reminder rows and finally the prescription row are deleted; allowFinish
            // runs after any HTTP response but not after a network failure.
            if (response.code() == 200) {
                List<Reminders> remindersList = ApplicationEx.getInstance().getDatabaseHelper().getPillRemindersByPrescriptionId(prescription.getServerId());
                for (Reminders reminders : remindersList) {
                    cancelAlarmManager(PrescriptionActivity.this, (int) reminders.getId());
                }
                ApplicationEx.getInstance().getDatabaseHelper().deleteAllPillReminders(prescription.getServerId());
                deletePrescription();
            } else {
                showMsg("Some error occurred.");
            }
            allowFinish();
        }

        @Override
        public void onFailure(Call<PrescriptionDetails> call, Throwable t) {
            hideProgressDialog();
            showMsg("No Internet Connection. Please try later.");
        }
    };

    void submitPrescription(PrescriptionDetails prescription) {
        showProgressDialog("Please wait...");

        Call<PrescriptionDetails> submitPrescriptionCall = retrofitInterfaceService.submitPrescription(prescription);
        submitPrescriptionCall.enqueue(submitPrescriptionCallBack);
    }

    private Callback<PrescriptionDetails> submitPrescriptionCallBack = new Callback<PrescriptionDetails>() {
        @Override
        public void onResponse(Call<PrescriptionDetails> call, Response<PrescriptionDetails> response) {
            hideProgressDialog();

            if (response.code() == 200 && response.body() != null) {
                PrescriptionDetails prescriptionDetails = response.body();
                // The server reply replaces the local record's fields but keeps the local id
                // returned by the earlier upsert.
                prescriptionDetails.setId(localPrescriptionId);
                ApplicationEx.getInstance().getDatabaseHelper().upsertPrescription(prescriptionDetails);

                for (Reminders reminder : prescriptionDetails.getReminders()) {
                    // For an inactive prescription, each returned reminder is saved with no next
                    // reminder and its alarm cancelled, so setAlarm later skips it.
                    if (!prescriptionDetails.isActive()) {
                        reminder.setHasNextReminder(false);
                        cancelAlarmManager(PrescriptionActivity.this, (int) reminder.getId());
                    }
                    ApplicationEx.getInstance().getDatabaseHelper().upsertPillReminder(reminder);
                }

                // When pill reminder notifications are allowed, alarms are set again for every
                // active reminder in the database, across all prescriptions, as long as its next
                // time is still in the future.
                if (ApplicationEx.getInstance().getDatabaseHelper().getNotificationSetting(NotificationType.PILL_REMINDER).isAllowed()) {
                    List<Reminders> remindersList = ApplicationEx.getInstance().getDatabaseHelper().getAllActivePillReminders();
                    for (Reminders reminder : remindersList) {
                        if (reminder.getNextReminderOn().getTime() > System.currentTimeMillis()) {
                            setAlarm(reminder);
                        }
                    }
                }

            } else {
                showMsg("Some error occurred.");
            }
            allowFinish();
        }

        @Override
        public void onFailure(Call<PrescriptionDetails> call, Throwable t) {
            hideProgressDialog();
            showMsg("No Internet Connection. Please try later.");
        }
    };

    /**
     * The reminder travels to the receiver as JSON in an extra. The request code is the reminder
     * id cast to int, the same code cancelAlarmManager uses. Taken reminders and those without a
     * next reminder get no alarm.
     */
    void setAlarm(Reminders reminders) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, MedicineAlarmReceiver.class);
        intent.putExtra("pill_reminder", new Gson().toJson(reminders));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, (int) reminders.getId(), intent, 0);
        if (!reminders.isTaken() && reminders.isHasNextReminder()) {
            // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, reminders.getNextReminderOn().getTime(), alarmIntent);
        }
    }

    /**
     * PendingIntent matching ignores extras, so an intent for the same receiver with the same
     * request code matches the one setAlarm created, and cancel removes its alarm.
     */
    private void cancelAlarmManager(Context context, int requestCode) {
        Intent intent = new Intent(context, MedicineAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the home button: the user is asked only when adding and there
        // are unsaved changes.
        if (!isInEditMode) {
            if (dataModified) {
                showChangesLostDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
