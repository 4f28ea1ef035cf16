/*
 * Lists every stored data source in a vertical list and reloads it from the database each time the
 * screen resumes. attachUI builds the list once in onCreate. onResume, which also runs right after
 * onCreate, hands the adapter a fresh list and redraws it, so the first load happens twice.
 */
package com.peltatra.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.peltatra.pro.adapters.DevicesAdapter;
import com.peltatra.pro.models.DataSource;

import java.util.List;

public class DevicesActivity extends CommonActivity {

    private Intent intent;
    private List<DataSource> dataSources;
    private RecyclerView recyclerViewDevices;
    private DevicesAdapter adapterDevices;
    private LinearLayoutManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        setMaterialDesign();

        setMatBack();
        setTitleForNavigation("Wearables & Apps");

        attachUI();
    }

    private void attachUI() {
        recyclerViewDevices = (RecyclerView) findViewById(R.id.recyclerview_devices);
        dataSources = ApplicationEx.getInstance().getDatabaseHelper().getAllDataSources();
        adapterDevices = new DevicesAdapter(this, dataSources);

        recyclerViewDevices.setHasFixedSize(false);
        recyclerViewDevices.setItemAnimator(new DefaultItemAnimator());
        manager = new LinearLayoutManager(this);

        recyclerViewDevices.setLayoutManager(manager);
        // Divider line between items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewDevices.getContext(), manager.getOrientation());
        // The divider orientation follows the layout manager, which is vertical by default.
        recyclerViewDevices.addItemDecoration(dividerItemDecoration);

        manager.setSmoothScrollbarEnabled(true);
        recyclerViewDevices.setAdapter(adapterDevices);
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    private void refreshData() {
        // The guard makes this a no-op if the list was never built. A fresh list object is swapped
        // in, so changes stored elsewhere appear after returning to this screen.
        if(adapterDevices != null) {
            dataSources = ApplicationEx.getInstance().getDatabaseHelper().getAllDataSources();
            // mDataset is assigned directly, and the notify call that follows makes the adapter
            // redraw from the new list.
            adapterDevices.mDataset = dataSources;
            adapterDevices.notifyDataSetChanged();
        }
    }


}
