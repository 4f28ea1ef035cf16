/*
 * Lets the user create a new health record or edit an existing one, with attached images or PDFs,
 * sends it to the server through Retrofit, and mirrors the results into the local database. Edit
 * mode is chosen when the intent carries the record as JSON under "ehr_key"; the form, the date
 * and the attached images are then prefilled from it and from the stored file rows. On submit, a
 * new record uploads its files first, then posts the record, then links the returned files to the
 * record's new id. An edit sends the record update, uploads only the newly added images, links
 * them, and deletes the files the user removed. The list customImages drives the horizontal image
 * strip, and each change to it is followed by an adapter notification; the upload button is
 * disabled during background compression and as soon as a submit starts.
 */
package com.peltatra.pro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.gson.Gson;
import com.peltatra.pro.adapters.AdapterEhrHorizontal;
import com.peltatra.pro.models.CustomImage;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.EhrCategory;
import com.peltatra.pro.models.FileEhr;
import com.peltatra.pro.models.FileType;
import com.peltatra.pro.models.ImageResponse;
import com.peltatra.pro.network.RetrofitInterfaceService;
import com.peltatra.pro.utils.CommonActivityAttachment;
import com.peltatra.pro.utils.DateUtils;
import com.peltatra.pro.utils.FileUtils;
import com.peltatra.pro.utils.ImageHelper;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives removal callbacks from the image strip adapter, so a removed image can be dropped from
 * the upload queue or marked for deletion on the server.
 */
public class AddEhrActivity extends CommonActivityAttachment implements AdapterEhrHorizontal.OnImageRemovedListener {
    private TextInputLayout textInputLayoutReason;
    private TextInputLayout textInputLayoutNoOfDays;
    private TextInputLayout textInputLayoutTestName;
    private TextInputLayout textInputLayoutLabName;
    private TextInputLayout textInputLayoutDoctorName;

    private TextInputEditText textInputEditTextReason;
    private TextInputEditText textInputEditTextRemark;
    private TextInputEditText textInputEditTextNoOfDays;
    private TextInputEditText textInputEditTextTestName;
    private TextInputEditText textInputEditTextLabName;
    private TextInputEditText textInputEditTextDoctorName;

    private TextView textViewEhrDate;
    private Calendar ehrDate;
    private TextView textViewFile;
    private Button buttonUploadEhr;
    private LinearLayoutManager layoutManager;

    /**
     * Ordinal into EhrCategory; it picks which fields are shown, validated and copied into the
     * record, so it must be a valid index into EhrCategory.values().
     */
    private int ehrType;

    private RecyclerView horizontal_recycler_view;
    private AdapterEhrHorizontal horizontalAdapter;
    /**
     * Passed to the horizontal adapter at creation; it is assigned once and only changed in place.
     * It holds both the images loaded from the stored record and the newly picked ones.
     */
    private List<CustomImage> customImages;
    /**
     * Only filled in edit mode; these are the only images uploaded when an existing record is
     * updated.
     */
    private List<CustomImage> newlyAddedImages;

    private RetrofitInterfaceService retrofitInterfaceService;
    private Ehr ehr;
    /**
     * Record parsed from the intent JSON in edit mode; setModelValues reuses this same object as
     * ehr and overwrites its fields.
     */
    private Ehr previousEhr;
    /**
     * File rows built from the last upload response; it stays null until an upload succeeds, and
     * postFileEhr treats null or empty as no new files.
     */
    private List<FileEhr> newFileEhrs;
    /**
     * Stored file rows of the edited record, in the same order as the loaded images in
     * customImages; an entry is removed when its image is removed, so the order keeps matching.
     */
    private List<FileEhr> previousFileEhr;
    /**
     * Stored files whose images were removed in edit mode; they are deleted on the server and
     * locally after the new files are linked.
     */
    private List<FileEhr> fileEhrsToDelete;

    private boolean isEditMode;

    protected BottomSheetLayout bottomSheetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ehr);
        setMaterialDesign();
        setMatBack();

        // The presence of the extra alone selects edit mode. The record must be parsed before
        // initViews, because setSpecificLayouts reads its record type.
        isEditMode = getIntent().hasExtra("ehr_key");
        if (isEditMode) {
            initPreviousEhr(getIntent().getStringExtra("ehr_key"));
        }
        initViews();

        // Prefill runs after initViews, which creates the views, the date Calendar and the adapter
        // that prefill writes into.
        if (isEditMode) {
            prefillData();
        }
    }

    private void initPreviousEhr(String ehrJson) {
        previousEhr = new Gson().fromJson(ehrJson, Ehr.class);
    }

    /**
     * Fills every text field whatever the category, then switches the button to the update label
     * and loads the stored images.
     */
    private void prefillData() {
        textInputEditTextReason.setText(previousEhr.getReason());
        textInputEditTextRemark.setText(previousEhr.getRemark());
        textInputEditTextNoOfDays.setText(String.valueOf(previousEhr.getNoOfDays()));
        textInputEditTextTestName.setText(previousEhr.getTestName());
        textInputEditTextLabName.setText(previousEhr.getLabName());
        textInputEditTextDoctorName.setText(previousEhr.getDoctorName());
        // The date text is set plain here; the underlined form from setEhrDate returns only after
        // the user picks a new date.
        ehrDate.setTime(previousEhr.getDate());
        textViewEhrDate.setText(DateUtils.getInstance(this).getDisplayDate(previousEhr.getDate()));

        buttonUploadEhr.setText(R.string.update_ehr);

        prefillImages();
    }

    /**
     * The loaded images keep the order of previousFileEhr; onImageRemoved relies on that. The
     * server path from the local database is prefixed with the server's base to form the image
     * location.
     */
    private void prefillImages() {
        previousFileEhr = ApplicationEx.getInstance().getDatabaseHelper().getFileEhrsById(previousEhr.getEhrId());
        for (FileEhr fileEhr : previousFileEhr) {
            CustomImage customImage = new CustomImage(RetrofitManager.getBaseUrl() + fileEhr.getFilePath(), "", true, false);
            // Marks the image as loaded from the stored record; onImageRemoved uses this flag to
            // tell it apart from new images, which queue no server deletion.
            customImage.setEditMode(true);
            customImages.add(customImage);
        }
        horizontalAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        buttonUploadEhr = (Button) findViewById(R.id.btn_ehr_upload);

        textInputLayoutReason = (TextInputLayout) findViewById(R.id.text_input_layout_reason);
        textInputLayoutNoOfDays = (TextInputLayout) findViewById(R.id.text_input_layout_no_of_days);
        textInputLayoutTestName = (TextInputLayout) findViewById(R.id.text_input_layout_test_name);
        textInputLayoutLabName = (TextInputLayout) findViewById(R.id.text_input_layout_lab_name);
        textInputLayoutDoctorName = (TextInputLayout) findViewById(R.id.text_input_layout_doctors_name);

        textInputEditTextReason = (TextInputEditText) findViewById(R.id.text_input_edittext_reason);
        textInputEditTextRemark = (TextInputEditText) findViewById(R.id.text_input_edittext_remark);
        textInputEditTextNoOfDays = (TextInputEditText) findViewById(R.id.text_input_edittext_no_of_days);
        textInputEditTextTestName = (TextInputEditText) findViewById(R.id.text_input_edittext_test_name);
        textInputEditTextLabName = (TextInputEditText) findViewById(R.id.text_input_edittext_lab_name);
        textInputEditTextDoctorName = (TextInputEditText) findViewById(R.id.text_input_edittext_doctors_name);

        textViewEhrDate = (TextView) findViewById(R.id.textview_add_ehr_date);
        textViewEhrDate.setOnClickListener(clkDate);
        // Defaults to the current moment; in edit mode prefillData overwrites it with the record's
        // date.
        ehrDate = Calendar.getInstance();

        textViewFile = (TextView) findViewById(R.id.textview_add_files);

        // These lists must exist before the adapter is built on customImages and before
        // prefillImages fills it.
        customImages = new ArrayList<>();
        newlyAddedImages = new ArrayList<>();
        fileEhrsToDelete = new ArrayList<>();

        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet_ehr);
        bottomSheetLayout.setPeekOnDismiss(true);

        retrofitInterfaceService = RetrofitManager.getInstance().getRetrofitInterfaceService();

        buttonUploadEhr.setOnClickListener(clkUpload);
        textViewFile.setOnClickListener(clkAddFile);

        horizontal_recycler_view = (RecyclerView) findViewById(R.id.ehr_horizontal_recycler_view);
        // Each later change to customImages in this class is followed by a notify call on this
        // adapter.
        horizontalAdapter = new AdapterEhrHorizontal(AddEhrActivity.this, customImages);
        horizontalAdapter.addOnImageRemovedListener(this);
        layoutManager = new LinearLayoutManager(AddEhrActivity.this, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(layoutManager);
        horizontal_recycler_view.setAdapter(horizontalAdapter);

        // setSpecificLayouts needs ehrType, and in edit mode previousEhr, before it indexes
        // EhrCategory; setEhrDate then shows today's date underlined.
        setSpecificLayouts();
        setEhrDate();
    }

    private View.OnClickListener clkDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDatePickerBox();
        }
    };

    private View.OnClickListener clkAddFile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeypad();
            showMenuSheet(MenuSheetView.MenuType.GRID);
        }
    };

    private View.OnClickListener clkUpload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled at once so repeated taps cannot start a second submit. It is re-enabled
            // when validation fails, by hideWithMessage after a failed request, or by the cancel
            // button of the no-attachment alert.
            buttonUploadEhr.setEnabled(false);
            if (!isValid()) {
                buttonUploadEhr.setEnabled(true);
                return;
            }

            if (InternetUtils.getInstance(getApplicationContext()).available()) {
                // Fields are copied into ehr before any request, because every path below sends or
                // updates it.
                setModelValues();
                if (!isEditMode) {
                    // For a new record with attachments the files are uploaded first; the upload
                    // callback then posts the record, and postEhrCallBack links the returned files
                    // to the record's new id.
                    if (customImages.size() > 0) {
                        showProgressDialog("Uploading Records...");
                        uploadMultipleFiles(customImages, FileType.EhrFiles.ordinal());
                    } else {
                        // With nothing attached, the user confirms before a record without files
                        // is submitted.
                        showNoAttachmentAlert();
                    }
                } else {
                    // The update and the upload of only the newly added images run side by side.
                    // The upload callback, or a direct postFileEhr call when nothing new was
                    // added, links the new files to the existing id, handles queued deletions and
                    // closes the progress dialog.
                    updateEhr();
                    uploadMultipleFiles(newlyAddedImages, FileType.EhrFiles.ordinal());
                }
            } else {
                showMsg("No Internet Connection. Please try later.");
            }
        }
    };

    private void openDatePickerBox() {
        // The picker opens on the currently chosen date; Calendar.MONTH is zero-based, like the
        // picker's month argument, so the values pass straight through.
        int year = ehrDate.get(Calendar.YEAR);
        int month = ehrDate.get(Calendar.MONTH);
        int day = ehrDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(AddEhrActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ehrDate.set(Calendar.YEAR, year);
                ehrDate.set(Calendar.MONTH, monthOfYear);
                ehrDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                setEhrDate();
            }
        }, year, month, day);

        // Dates after the present moment cannot be picked.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    private void setEhrDate() {
        // Shows ehrDate in the display format from DateUtils, underlined across its whole length.
        SpannableString spannableString = getUnderlinedSpan(DateUtils.getInstance(AddEhrActivity.this).getDisplayDate(ehrDate.getTime()));
        textViewEhrDate.setText(spannableString);
    }

    private SpannableString getUnderlinedSpan(String string) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new UnderlineSpan(), 0, string.length(), 0);
        return spannableString;
    }

    /**
     * Takes one picked image and places it at index 0. In edit mode it is also queued in
     * newlyAddedImages, the only images uploaded on update.
     */
    public void addCustomImage(CustomImage customImage) {
        if (isEditMode) {
            newlyAddedImages.add(customImage);
        }
        customImages.add(0, customImage); // newest image goes first
        updatePosition(1);
        compressImagesInBackground();
    }

    /**
     * The parameter shadows the field, so this.customImages is the strip's list and customImages
     * is the incoming batch. The batch is appended at the end of the list, while updatePosition
     * reports the change at the start and scrolls there.
     */
    public void addCustomImages(ArrayList<CustomImage> customImages) {
        if (isEditMode) {
            newlyAddedImages.addAll(customImages);
        }
        this.customImages.addAll(customImages);
        updatePosition(customImages.size());
        compressImagesInBackground();
    }

    /**
     * Walks the whole customImages list on a background thread and processes only images not
     * marked compressed. Each such image's path is replaced with a compressed copy, which is null
     * if copying failed, and its loading flag is cleared. The upload button stays disabled until
     * onPostExecute refreshes the strip, so no submit starts while copies are being made.
     */
    private void compressImagesInBackground() {
        buttonUploadEhr.setEnabled(false);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for (CustomImage customImage : customImages) {
                    if (!customImage.isCompressed()) {
                        String newPath = copyAndCompressImage(customImage.getPath());
                        customImage.setPath(newPath);
                        customImage.setLoading(false);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                horizontalAdapter.notifyDataSetChanged();
                buttonUploadEhr.setEnabled(true);
            }
        }.execute();
    }

    private void updatePosition(int position) { //position is either 1 (single image) or the number of images added
        // Reports one insertion at index 0 and rebinds the first position items, then scrolls to
        // the start. Example: adding three images gives an insert at 0 and a changed range
        // starting at 0 with count 3, which covers indices 0 to 2.
        horizontalAdapter.notifyItemInserted(0);
        horizontalAdapter.notifyItemRangeChanged(0, position);
        layoutManager.scrollToPosition(0);
    }

    private void setSpecificLayouts() {
        Intent intent = getIntent();
        // A new record takes its category ordinal from the "position" extra; without that extra,
        // ehrType keeps its field default of 0.
        if (!isEditMode && intent.hasExtra("position")) {
            ehrType = getIntent().getExtras().getInt("position", -1);
        }

        if (isEditMode) {
            ehrType = previousEhr.getRecordType();
        }

        // The enum constant's name also becomes the screen title. Prescriptions shows the reason
        // and day count, Diet shows only the day count, and every other category shows the test
        // and lab name.
        EhrCategory ehrView = EhrCategory.values()[ehrType];
        setTitleForNavigation(ehrView.name());
        switch (ehrView) {
            case Prescriptions:
                textInputLayoutReason.setVisibility(View.VISIBLE);
                textInputLayoutNoOfDays.setVisibility(View.VISIBLE);
                break;
            case Diet:
                textInputLayoutNoOfDays.setVisibility(View.VISIBLE);
                break;
            default:
                textInputLayoutTestName.setVisibility(View.VISIBLE);
                textInputLayoutLabName.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void captureImage() {
        // Camera capture is handed to the parent class, with this activity passed as the target.
        takePicture(this);
    }

    private void chooseImage() {
        // Gallery picking is handed to the parent class in the same way.
        pickImage(this);
    }

    private void choosePDF() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Asks for PDFs, with multiple selection allowed, under request code 101. onActivityResult
        // below only forwards to the parent, so nothing in this class reads that result.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("application/pdf");
        startActivityForResult(Intent.createChooser(intent, "Select File"), 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showMenuSheet(MenuSheetView.MenuType menuType) {
        MenuSheetView menuSheetView =
                new MenuSheetView(this, menuType, "Choose", new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The sheet is closed before the chosen action runs.
                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }
                        switch (item.getItemId()) {
                            case R.id.ehr_overflow_camera:
                                captureImage();
                                break;
                            case R.id.ehr_overflow_gallery:
                                chooseImage();
                                break;
                            case R.id.ehr_overflow_document:
                                choosePDF();
                                break;
                        }
                        // Returning true marks every click as handled, including ids not listed.
                        return true;
                    }
                });
        menuSheetView.inflateMenu(R.menu.menu_ehr_file);
        bottomSheetLayout.showWithSheetView(menuSheetView);
    }

    /**
     * Clears all previous errors, then checks the fields in a fixed order and flags only the first
     * empty one; it returns true only when none is empty. Test and lab name are required for
     * categories other than Prescriptions and Diet, the reason only for Prescriptions, the day
     * count for both of those, and the doctor name for all; the remark is optional. Example: a
     * Diet record with an empty day count and doctor name shows only the day-count error.
     */
    private boolean isValid() {
        boolean flag = false;
        textInputEditTextReason.setError(null);
        textInputEditTextNoOfDays.setError(null);
        textInputEditTextTestName.setError(null);
        textInputEditTextLabName.setError(null);
        textInputEditTextDoctorName.setError(null);

        if (ehrType != EhrCategory.Prescriptions.ordinal() && ehrType != EhrCategory.Diet.ordinal() && textInputEditTextTestName.getText().toString().trim().equals("")) {
            textInputEditTextTestName.setError("Enter Test name");
        } else if (ehrType != EhrCategory.Prescriptions.ordinal() && ehrType != EhrCategory.Diet.ordinal() && textInputEditTextLabName.getText().toString().trim().equals("")) {
            textInputEditTextLabName.setError("Enter Lab name");
        } else if(ehrType == EhrCategory.Prescriptions.ordinal() && textInputEditTextReason.getText().toString().trim().equals("")) {
            textInputEditTextReason.setError("Enter reason");
        } else if ((ehrType == EhrCategory.Prescriptions.ordinal() || ehrType == EhrCategory.Diet.ordinal())
                && textInputEditTextNoOfDays.getText().toString().trim().equals("")){
            textInputEditTextNoOfDays.setError("Enter no. of days");
        } else if (textInputEditTextDoctorName.getText().toString().trim().equals("")) {
            textInputEditTextDoctorName.setError("Enter Doctor's name");
        } else {
            flag = true;
        }
        return flag;
    }

    private void deleteEhrFilesFromServer(final List<FileEhr> fileEhrsToDelete) {
        // Sends the removed file rows for deletion. Only after a 200 are they removed from the
        // local database, matched by record id and file name, and is the screen allowed to finish.
        Call<List<FileEhr>> deleteCall = retrofitInterfaceService.deleteEhrFiles(fileEhrsToDelete);
        deleteCall.enqueue(new Callback<List<FileEhr>>() {
            @Override
            public void onResponse(Call<List<FileEhr>> call, Response<List<FileEhr>> response) {
                if (response.code() == 200) {
                    for (FileEhr fileEhr : fileEhrsToDelete) {
                        ApplicationEx.getInstance().getDatabaseHelper().deleteFileEhr(fileEhr.getEhrId(), fileEhr.getFileName());
                    }
                    hideProgressDialog();
                    allowFinish();
                } else {
                    hideWithMessage("Some error occurred.");
                }
            }

            @Override
            public void onFailure(Call<List<FileEhr>> call, Throwable t) {
                hideWithMessage("No Internet Connection. Please try later.");
            }
        });
    }

    private void showNoAttachmentAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_info_black_24dp);
        builder.setTitle(R.string.confirm);
        builder.setMessage(getString(R.string.alert_no_attachment_ehr));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming submits the record directly, skipping the file upload that comes
                // first when images are attached.
                submitEhr();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling re-enables the button that clkUpload disabled.
                buttonUploadEhr.setEnabled(true);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void submitEhr() {
        showProgressDialog("Uploading Records...");
        Call<Ehr> postEhrCall = retrofitInterfaceService.submitEhr(ehr);
        postEhrCall.enqueue(postEhrCallBack);
    }

    private void updateEhr() {
        showProgressDialog("Updating Records...");
        Call<Ehr> postEhrCall = retrofitInterfaceService.updateEhr(ehr);
        postEhrCall.enqueue(updateEhrCallback);
    }

    private void setModelValues() {
        if (!isEditMode) {
            // In edit mode the parsed record object itself is changed, so its id and any fields
            // not written below carry over into the update.
            ehr = new Ehr();
        } else {
            ehr = previousEhr;
        }
        ehr.setRecordType(ehrType);
        ehr.setDoctorName(textInputEditTextDoctorName.getText().toString().trim());
        ehr.setRemark(textInputEditTextRemark.getText().toString().trim());
        ehr.setDate(ehrDate.getTime());
        // The record is tied to the CrnID of the profile held in Globals, which must be set before
        // a submit.
        ehr.setCrnID(Globals.profile.getCrnID());
        // Each submit or update sets the record's sync flag to false before it is sent.
        ehr.setSync(false);

        // Only the fields of the chosen category are written. Integer.parseInt throws
        // NumberFormatException if the day count is not a whole number, because isValid only
        // checks for emptiness.
        EhrCategory ehrView = EhrCategory.values()[ehrType];
        switch (ehrView) {
            case Prescriptions:
                ehr.setReason(textInputEditTextReason.getText().toString().trim());
                ehr.setNoOfDays(Integer.parseInt(textInputEditTextNoOfDays.getText().toString().trim()));
                break;
            case Diet:
                ehr.setNoOfDays(Integer.parseInt(textInputEditTextNoOfDays.getText().toString().trim()));
                break;
            default:
                ehr.setTestName(textInputEditTextTestName.getText().toString().trim());
                ehr.setLabName(textInputEditTextLabName.getText().toString().trim());
                break;
        }
    }

    private  Callback<Ehr> postEhrCallBack = new Callback<Ehr>() {
        @Override
        public void onResponse(Call<Ehr> call, Response<Ehr> response) {
            // Only status 200 counts as success here. The server's id is copied onto the local
            // model before it is saved, so the local row and the file links use the same id.
            if (response.code() == 200) {
                Ehr ehrResponse = response.body();
                ehr.setEhrId(ehrResponse.getEhrId());
                ApplicationEx.getInstance().getDatabaseHelper().upsertEhr(ehr);

                // Link the uploaded files to the new record
                postFileEhr(ehrResponse.getEhrId());
            } else {
                hideWithMessage("Some error occurred.");
            }
        }

        @Override
        public void onFailure(Call<Ehr> call, Throwable t) {
            hideWithMessage("No Internet Connection. Please try later.");
        }
    };

    /**
     * Gives each new file row the record id and posts them; on 200 the returned rows are saved
     * locally. A new record then finishes, while an edit goes on to delete the files queued in
     * fileEhrsToDelete, or finishes if none are queued. With no new files, the post is skipped and
     * only the deletion or finish runs.
     */
    private void postFileEhr(long ehrId) {
        if (newFileEhrs != null && newFileEhrs.size() > 0) {
            for (FileEhr fileEhr : newFileEhrs) {
                fileEhr.setEhrId(ehrId);
            }

            Call<List<FileEhr>> postFileEhrCall = retrofitInterfaceService.postFileEhr(newFileEhrs);
            postFileEhrCall.enqueue(new Callback<List<FileEhr>>() {
                @Override
                public void onResponse(Call<List<FileEhr>> call, Response<List<FileEhr>> response) {
                    if (response.code() == 200) {
                        // Files successfully uploaded on server
                        ApplicationEx.getInstance().getDatabaseHelper().upsertFileEhrs(response.body()); // Save uploaded files details in local database

                        if (!isEditMode) {
                            hideProgressDialog();
                            allowFinish(getIntent());
                        }
                        // fileEhrsToDelete only gains entries in edit mode, through
                        // onImageRemoved.
                        if (fileEhrsToDelete.size() > 0){
                            deleteEhrFilesFromServer(fileEhrsToDelete);
                        } else {
                            hideProgressDialog();
                            allowFinish(getIntent());
                        }
                    } else {
                        showMsg("Some error occurred.");
                    }
                }

                @Override
                public void onFailure(Call<List<FileEhr>> call, Throwable t) {
                    showMsg("No Internet Connection. Please try later.");
                }
            });
        } else {
            if (fileEhrsToDelete.size() > 0){
                deleteEhrFilesFromServer(fileEhrsToDelete);
            } else {
                hideProgressDialog();
                allowFinish(getIntent());
            }
        }
    }

    private  Callback<Ehr> updateEhrCallback = new Callback<Ehr>() {
        @Override
        public void onResponse(Call<Ehr> call, Response<Ehr> response) {
            // Unlike the create callback, this accepts 200 or 201. It neither closes the progress
            // dialog nor finishes; the file chain started beside the update does that.
            if (response.code() == 200 || response.code() == 201) {
                Ehr ehrResponse = response.body();
                ehr.setEhrId(ehrResponse.getEhrId());
                ApplicationEx.getInstance().getDatabaseHelper().upsertEhr(ehr);
            } else {
                hideWithMessage("Some error occurred.");
            }
        }

        @Override
        public void onFailure(Call<Ehr> call, Throwable t) {
            hideWithMessage("Some error occurred.");
        }
    };

    /**
     * Removes the item and rebinds from position onward, so the items after it refresh their
     * positions in the adapter.
     */
    private void removeAt(int position) {
        customImages.remove(position);
        horizontalAdapter.notifyItemRemoved(position);
        horizontalAdapter.notifyItemRangeChanged(position, customImages.size());
    }

    /**
     * Builds one multipart part per image, named by its index ("0", "1" and so on), sends the type
     * both as the first argument and as a form field, and expects status 201. Each returned
     * ImageResponse value becomes a new FileEhr in newFileEhrs, in response order.
     */
    private void uploadMultipleFiles(List<CustomImage> customImages, long type) {
        if (customImages.size() > 0) {
            List<MultipartBody.Part> parts = new ArrayList<>();
            for (int i=0; i<customImages.size(); i++) {
                parts.add(prepareFilePart(""+i, customImages.get(i).getPath()));
            }
            Call<List<ImageResponse>> call = retrofitInterfaceService.uploadMultipleFiles(FileType.EhrFiles.ordinal(), createPartFromString(String.valueOf(type)), parts);
            call.enqueue(new Callback<List<ImageResponse>>() {
                @Override
                public void onResponse(Call<List<ImageResponse>> call, Response<List<ImageResponse>> response) {
                    if (response.code() == 201) {
                        List<ImageResponse> files = response.body();
                        newFileEhrs = new ArrayList<>();
                        for (int i=0; i<files.size(); i++) {
                            FileEhr fileEhr = new FileEhr(files.get(i).getValue());
                            newFileEhrs.add(fileEhr);
                        }

                        // A new record is posted only now that its files exist on the server; an
                        // edit already has an id, so only its new files are linked.
                        if (!isEditMode) {
                            Call<Ehr> postEhrCall = retrofitInterfaceService.submitEhr(ehr);
                            postEhrCall.enqueue(postEhrCallBack);
                        } else {
                            postFileEhr(ehr.getEhrId()); //Post only new files to server
                        }

                    } else {
                        hideWithMessage("Some error occurred.");
                    }
                }

                @Override
                public void onFailure(Call<List<ImageResponse>> call, Throwable t) {
                    hideWithMessage("No Internet Connection. Please try later.");
                }
            });
        } else {
            postFileEhr(ehr.getEhrId()); //No new files: only handle removed files
        }
    }

    /**
     * Copies the image into a new file in the temporary folder, named Image_ followed by the
     * current milliseconds and .jpg, then compresses that copy, so the picked original stays
     * untouched. On IOException it logs and returns null.
     */
    private String copyAndCompressImage(String path) {
        String copied = null;
        try {
            File original = new File(path);
            File sdCardFile = ImageHelper.createFileInSDCard(ImageHelper.getTempFile(), "Image_" + String.valueOf(System.currentTimeMillis() + ".jpg"));
            FileUtils.copy(original, sdCardFile);
            saveImage(sdCardFile.getAbsolutePath()); // Compress created image
            copied = sdCardFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Cannot copy file " + e.getCause());
        }
        return copied;
    }

    /**
     * Common failure exit: re-enables the upload button, closes the progress dialog and shows the
     * message.
     */
    private void hideWithMessage(String message) {
        buttonUploadEhr.setEnabled(true);
        hideProgressDialog();
        showMsg(message);
    }

    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        // Sends the value as a plain form field; uploadMultipleFiles uses it for the file type.
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    @NonNull
    private MultipartBody.Part prepareFilePart(String partName, String path) {
        File file = new File(path);

        // create RequestBody instance from file
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());

        // The media type is guessed from the file name's extension, for example image/jpeg for a
        // name ending in .jpg.
        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    @Override
    public void onImageRemoved(int position) {
        // The entry is read before removal because removeAt shifts the list. It is also dropped
        // from newlyAddedImages, so it will not be uploaded.
        CustomImage removed = customImages.get(position);
        removeAt(position);
        newlyAddedImages.remove(removed);

        // Images loaded from the record keep the order of previousFileEhr, so the removed one's
        // index there is the number of loaded images before it. New images queue no deletion.
        if (isEditMode && previousFileEhr != null && removed.isEditMode()) {
            try {
                int index = 0;
                // Removal only shifts the items after position, so the first position items are
                // exactly those that came before the removed image. Example: with [new, loaded,
                // new, loaded], removing position 3 counts one loaded image before it, so
                // previousFileEhr index 1 is queued for deletion and dropped.
                for (CustomImage image : customImages.subList(0, position)) if (image.isEditMode()) index++;
                fileEhrsToDelete.add(previousFileEhr.get(index));
                previousFileEhr.remove(index);
            } catch (Exception e) {
                // A failure in this lookup is only logged; the image is still gone from the strip.
                Log.e(getClass().getSimpleName(), e.getMessage());
            }
        }
    }

}
