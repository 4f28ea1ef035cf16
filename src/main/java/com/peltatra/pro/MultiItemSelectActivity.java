package com.peltatra.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.adapters.AdapterMultiSelect;
import com.peltatra.pro.models.MultiSelectItem;

import java.util.ArrayList;

/**
 * A checkbox list of the options passed as JSON under "items", headed by "question_summary". OK
 * returns the full list, checked and unchecked, as JSON under "all_items"; Cancel returns nothing.
 */
public class MultiItemSelectActivity extends CommonActivity implements AdapterMultiSelect.ItemCheckedChangeListener {

    private ArrayList<MultiSelectItem> items = new ArrayList<>();
    private RecyclerView recyclerViewMultiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_item_select);
        setMaterialDesign();
        setTitleForNavigation("Select");
        setMatBack();

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("items")) {
            items = new Gson().fromJson(b.getString("items"), new TypeToken<ArrayList<MultiSelectItem>>() {
            }.getType());
        }
        ((TextView) findViewById(R.id.tv_question_summary)).setText(b != null ? b.getString("question_summary") : null);

        // The adapter unchecks "None" or the other options itself; the clicked item is set here.
        AdapterMultiSelect adapterMultiSelect = new AdapterMultiSelect(items);
        adapterMultiSelect.addItemCheckedChangedListener(this);
        recyclerViewMultiSelect = (RecyclerView) findViewById(R.id.recyclerViewMultiSelect);
        recyclerViewMultiSelect.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMultiSelect.setAdapter(adapterMultiSelect);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeFinish();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowFinish(new Intent().putExtra("all_items", new Gson().toJson(items)));
            }
        });
    }

    @Override
    public void onItemCheckedChanged(MultiSelectItem item, int adapterPosition, boolean isChecked) {
        item.setChecked(isChecked);
    }
}
