/*
 * Shows one health record, received as JSON in the intent extra, with its date, lab and doctor in
 * text views and its attached files from the local database in a three-column grid. The options
 * menu offers delete and edit. Delete asks for confirmation only when the connection check passes,
 * then sends the record to the server. On a 200 reply it removes the record and its file rows from
 * the local database and closes. Edit passes the same JSON string to AddEhrActivity, and a
 * RESULT_OK from there closes this screen.
 */
package com.peltatra.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peltatra.pro.adapters.AdapterEhrDetail;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.FileEhr;
import com.peltatra.pro.network.RetrofitInterfaceService;
import com.peltatra.pro.utils.DateUtils;
import com.peltatra.pro.utils.InternetUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EhrDetailsActivity extends CommonActivity {

    /**
     * Extra key used both to read the incoming record and to hand it on to the edit screen.
     */
    public static final String BUNDLE_EHR_KEY = "ehr_key";
    private TextView textViewDate, textViewLab, textViewDoctor;
    private Ehr ehr;
    /**
     * The raw JSON is kept next to the parsed record so the edit screen gets the exact string this
     * screen received.
     */
    private String ehrJson;
    private GridLayoutManager gridLayoutManager;
    private RetrofitInterfaceService retrofitInterfaceService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ehr_details);
        setMaterialDesign();
        setMatBack();
        setTitleForNavigation("Details ");
        attachUI();

    }

    private void attachUI() {
        // The record must be parsed here before setRecyclerView and setData run, since both read
        // ehr.
        ehrJson = getIntent().getStringExtra(BUNDLE_EHR_KEY);
        ehr = new Gson().fromJson(ehrJson, Ehr.class);
        textViewDate = findViewById(R.id.textView_ehr_detail_date);
        textViewLab = findViewById(R.id.textView_ehr_detail_lab);
        textViewDoctor = findViewById(R.id.textView_ehr_detail_doctor);
        // The service is fetched once; the delete confirmation uses it later.
        retrofitInterfaceService = RetrofitManager.getInstance().getRetrofitInterfaceService();
        setRecyclerView();
        setData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ehr_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete and edit count as handled and return true; any other item takes whatever the
        // superclass returns.
        boolean ret = true;
        if (item.getItemId() == R.id.action_ehr_delete) {
            // Connectivity is checked before the dialog is built, so an offline user sees a
            // message and no confirmation.
            if (InternetUtils.getInstance(getApplicationContext()).available()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to delete this record ?")
                        .setTitle("Confirm")
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The whole record object is sent, and the reply is handled by
                                // deleteEhrCallBack.
                                Call<Ehr> deleteEhrCall = retrofitInterfaceService.deleteEhr(ehr);
                                deleteEhrCall.enqueue(deleteEhrCallBack);
                            }
                        })
                        .setNegativeButton("No", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                showMsg("No Internet Connection. Please try later.");
            }
        } else if (item.getItemId() == R.id.action_ehr_edit) {
            Intent intent = new Intent(EhrDetailsActivity.this, AddEhrActivity.class);
            intent.putExtra(BUNDLE_EHR_KEY, ehrJson);
            // This request code is the one onActivityResult checks; a cancelled edit leaves this
            // screen open.
            startActivityForResult(intent, Constants.EHR_ENTRY_ACTIVITY_REQUEST_CODE);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /** A saved edit closes this screen, so the list that opened it shows the record as it is now. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.EHR_ENTRY_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            allowFinish();
        }
    }

    private void setRecyclerView() {
        // File rows are looked up by the record's id and laid out three per row by the grid
        // manager below.
        List<FileEhr> fileEhrs = ApplicationEx.getInstance().getDatabaseHelper().getFileEhrsById(ehr.getEhrId());
        gridLayoutManager = new GridLayoutManager(this, 3);
        RecyclerView ehrDetailRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_ehr_detail);
        ehrDetailRecyclerView.setHasFixedSize(true);
        ehrDetailRecyclerView.setLayoutManager(gridLayoutManager);
        RecyclerView.Adapter rcAdapter = new AdapterEhrDetail(this, fileEhrs);
        ehrDetailRecyclerView.setAdapter(rcAdapter);
    }

    private void setData() {
        textViewDate.setText(DateUtils.getInstance(this).getDisplayDate(ehr.getDate()));
        textViewDoctor.setText(ehr.getDoctorName());
        // The lab view is made visible each time data is set, even when the lab name is empty.
        textViewLab.setVisibility(View.VISIBLE);
        textViewLab.setText(ehr.getLabName());
    }

    /**
     * Inside onResponse a local ehr shadows the field, so the deletes name
     * EhrDetailsActivity.this.ehr to remove the record this screen shows.
     */
    private Callback<Ehr> deleteEhrCallBack = new Callback<Ehr>() {
        @Override
        public void onResponse(Call<Ehr> call, Response<Ehr> response) {
            hideProgressDialog();
            // Only status 200 counts as success; any other code is shown to the user as its bare
            // number, e.g. "404".
            if (response.code() == 200) {
                Ehr ehr = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().hardDeleteEhr(EhrDetailsActivity.this.ehr);
                // File rows are removed by record id after the record itself, and the screen
                // closes only after both deletes.
                ApplicationEx.getInstance().getDatabaseHelper().hardDeleteFileEhr(EhrDetailsActivity.this.ehr.getEhrId());
                allowFinish();
            } else {
                showMsg(response.code() + "");
            }
        }

        @Override
        public void onFailure(Call<Ehr> call, Throwable t) {
            hideProgressDialog();
            // A network or parsing failure shows the throwable's own message.
            showMsg(t.getMessage());
        }
    };
}
