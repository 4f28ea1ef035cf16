/*
 * Shows the stored EHR records of one category, chosen by the "position" extra, with a toolbar
 * search that filters them by test name. setRecyclerView loads the records into ehrList, which the
 * adapter displays, and keeps ehrListClone as an unfiltered copy. onQueryTextChange rebuilds
 * ehrList from that copy, and an empty query restores it in full. The floating button opens
 * AddEhrActivity for the same category. onResume reloads the records from the database, so records
 * added there appear on return.
 */
package com.peltatra.pro;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.peltatra.pro.adapters.AdapterEhr;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.EhrCategory;

import java.util.ArrayList;
import java.util.List;

public class EHRListingActivity extends CommonActivity implements SearchView.OnQueryTextListener {

    private RecyclerView recyclerviewEhr;
    private TextView textViewEmptyRecord;
    private FloatingActionButton fab;

    private MenuItem searchMenuItem;
    private SearchView searchView;

    private List<Ehr> ehrList;
    private List<Ehr> ehrListClone;
    private LinearLayoutManager manager;
    private AdapterEhr adapterEhr;

    /**
     * Index into EhrCategory.values(), so it must lie within the enum's range. Without a
     * "position" extra it keeps its default of 0, the first category.
     */
    private int ehrType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ehrlisting);
        setMaterialDesign();
        setMatBack();
        attachUI();
    }

    // Toolbar menu with the search field
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        searchMenuItem = menu.findItem(R.id.search);
        MenuItem mic = menu.findItem(R.id.mic);
        // The mic entry of the shared search menu is hidden on this screen.
        mic.setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint("Search");
        // This activity receives every query change and submit.
        searchView.setOnQueryTextListener(this);

        return true;
    }

    private void attachUI() {
        if (getIntent().hasExtra("position"))
            ehrType = getIntent().getExtras().getInt("position", -1);
        EhrCategory ehrView = EhrCategory.values()[ehrType];

        // The title is the enum constant's name exactly as declared.
        setTitle(ehrView.name());

        // Initialize views
        recyclerviewEhr = (RecyclerView) findViewById(R.id.recycler_view_ehr);
        textViewEmptyRecord = (TextView) findViewById(R.id.textview_empty_ehr);
        fab = (FloatingActionButton) findViewById(R.id.fab_open_category);

        fab.setOnClickListener(clickListener);

        // Set RecyclerView
        setRecyclerView();
    }

    private void setRecyclerView() {
        ehrList = new ArrayList<>();
        // ehrListClone is a separate list that holds the same records, so filtering ehrList never
        // loses entries.
        ehrListClone = new ArrayList<>();
        ehrList = ApplicationEx.getInstance().getDatabaseHelper().getEhrDataByType(ehrType);
        ehrListClone.addAll(ehrList);
        // The empty-state label shows only when the category has no records.
        if (ehrList.size() > 0) {
            textViewEmptyRecord.setVisibility(View.GONE);
        } else textViewEmptyRecord.setVisibility(View.VISIBLE);
        adapterEhr = new AdapterEhr(this, ehrList);
        recyclerviewEhr.setHasFixedSize(false);
        recyclerviewEhr.setItemAnimator(new DefaultItemAnimator());
        manager = new LinearLayoutManager(this);

        recyclerviewEhr.setLayoutManager(manager);

        // Divider line between items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerviewEhr.getContext(), manager.getOrientation());
        recyclerviewEhr.addItemDecoration(dividerItemDecoration);

        manager.setSmoothScrollbarEnabled(true);
        recyclerviewEhr.setAdapter(adapterEhr);
    }

    @Override
    protected void onResume() {
        // Rebuilds the list and the adapter from the database on every resume, including right
        // after onCreate.
        setRecyclerView();
        super.onResume();
    }

    /**
     * Restores the full list from the clone. The first notify shows the cleared state before the
     * list is refilled.
     */
    private void refreshData() {
        ehrList.clear();
        adapterEhr.notifyDataSetChanged();
        ehrList.addAll(ehrListClone);
        adapterEhr.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matching ignores case on both sides. For example, the query "glu" keeps a record named
        // "Glucose", and clearing the field brings back every record.
        if (TextUtils.isEmpty(newText)) {
            refreshData();
        } else {
            ehrList.clear();
            adapterEhr.notifyDataSetChanged();
            for (Ehr ehr : ehrListClone)
                if (ehr.getTestName().toLowerCase().contains(newText.toLowerCase())) {
                    ehrList.add(ehr);
                    // Each match is reported as an insert at the end of the list.
                    adapterEhr.notifyItemInserted(ehrList.size() - 1);
                }
        }
        // Returning true marks the text change as handled.
        return true;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent ehrAddIntent = new Intent(EHRListingActivity.this, AddEhrActivity.class);
            // The add screen receives the same category index under the same "position" key.
            ehrAddIntent.putExtra("position", ehrType);
            startActivityForResult(ehrAddIntent, 1011);
        }
    };
}
