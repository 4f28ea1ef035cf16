package com.peltatra.pro;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.peltatra.pro.adapters.SleepLogAdapter;

/**
 * Lists every stored sleep entry, or with "is_sleep_log" false every step entry.
 */
public class SleepLogActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_log);
        setMaterialDesign();
        setMatBack();

        boolean isSleepLog = getIntent().getBooleanExtra("is_sleep_log", true);
        setTitleForNavigation(isSleepLog ? "Sleep Log" : "Step Log");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_sleep_log);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, manager.getOrientation()));
        recyclerView.setAdapter(new SleepLogAdapter(
                ApplicationEx.getInstance().getDatabaseHelper().getAllSleep(),
                ApplicationEx.getInstance().getDatabaseHelper().getAllSteps(),
                isSleepLog));
    }
}
