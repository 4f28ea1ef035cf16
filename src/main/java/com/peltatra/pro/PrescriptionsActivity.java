package com.peltatra.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.peltatra.pro.adapters.PrescriptionsAdapter;
import com.peltatra.pro.models.PrescriptionDetails;

import java.util.List;

/**
 * Lists every stored prescription. A row opens its details; Add opens a new prescription.
 */
public class PrescriptionsActivity extends CommonActivity {

    private RecyclerView recyclerViewPrescriptions;
    private TextView textViewEmpty;
    private PrescriptionsAdapter adapterPrescriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescriptions);
        setMaterialDesign();
        setMatBack();
        setTitleForNavigation("Prescriptions");

        recyclerViewPrescriptions = (RecyclerView) findViewById(R.id.recyclerview_prescriptions);
        textViewEmpty = (TextView) findViewById(R.id.textview_empty_prescriptions);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerViewPrescriptions.setLayoutManager(manager);
        recyclerViewPrescriptions.addItemDecoration(new DividerItemDecoration(this, manager.getOrientation()));
    }

    /**
     * Reloads on every return, so prescriptions added, edited or deleted elsewhere show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<PrescriptionDetails> prescriptions = ApplicationEx.getInstance().getDatabaseHelper().getAllPrescriptions();
        if (adapterPrescriptions == null) {
            adapterPrescriptions = new PrescriptionsAdapter(this, prescriptions);
            recyclerViewPrescriptions.setAdapter(adapterPrescriptions);
        } else {
            adapterPrescriptions.mDataset = prescriptions;
            adapterPrescriptions.notifyDataSetChanged();
        }
        textViewEmpty.setVisibility(prescriptions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prescriptions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_prescription) {
            // PrescriptionActivity reads its extras, so a new prescription still gets one.
            Intent intent = new Intent(this, PrescriptionActivity.class);
            intent.putExtra(Constants.IS_EDIT, false);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
