/*
 * Shows a grid of six EHR categories, each with a record count read from the database helper, and
 * swaps it for a filtered list of all records while the toolbar search holds text. generateWidgets
 * builds the category widgets and attachUI binds the grid and the recycler and loads every record;
 * both run in onViewCreated and again in onResume, so counts and records are rebuilt each time the
 * fragment comes back to the front. Tapping a category opens a creation or listing screen with
 * request code 1009, and an OK reply raises that category's count by one. Grid positions are read
 * as EhrCategory ordinals, so widgets must be added in the enum's declared order.
 */
package com.peltatra.pro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.peltatra.pro.AddEhrActivity;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.EHRListingActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.AdapterEhr;
import com.peltatra.pro.adapters.AdapterEhrGrid;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.EhrCategory;
import com.peltatra.pro.viewmodels.DashboardWidget;

import java.util.ArrayList;
import java.util.List;

public class EhrFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static EhrFragment mInstance;

    private AdapterEhrGrid adapterEhrGrid;
    private GridView gridViewEhrCategory;
    /**
     * Widgets in display order; an item's index is its grid position and, by that, its EhrCategory
     * ordinal.
     */
    private List<DashboardWidget> items;
    private AdapterEhr adapterEhr;
    private RecyclerView ehrSearchRecyclerView;
    /**
     * The list the search adapter shows, cleared and refilled on every query change, while
     * ehrListClone keeps the full set of records to filter from.
     */
    private List<Ehr> ehrList;
    private List<Ehr> ehrListClone;

    private DashboardWidget labDashboardWidget, medicalDashboardWidget, scanDashboardWidget;
    private DashboardWidget xrayDashboardWidget, ecgDashboardWidget, dietDashboardWidget;

    /**
     * Returns the same fragment on every call; synchronized so two threads cannot each create one.
     */
    public static synchronized EhrFragment getInstance() {
        if (mInstance == null)
            mInstance = new EhrFragment();
        return (mInstance);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the search view is wired to this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ehr, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        generateWidgets();
        attachUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The shared search menu also has a mic item, which is hidden here.
        menu.findItem(R.id.mic).setVisible(false);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query brings the category grid back and hides the results list.
        if (TextUtils.isEmpty(newText)) {
            gridViewEhrCategory.setVisibility(View.VISIBLE);
            ehrSearchRecyclerView.setVisibility(View.GONE);
            return false;
        }
        gridViewEhrCategory.setVisibility(View.GONE);
        ehrSearchRecyclerView.setVisibility(View.VISIBLE);
        // The list is emptied and the adapter told before matches are re-added one by one, so the
        // two never disagree on size.
        ehrList.clear();
        adapterEhr.notifyDataSetChanged();
        for (Ehr ehr : ehrListClone) {
            String searchString;
            // Which field is searched depends on the record type: prescriptions by reason, diet
            // records by doctor name, all others by test name.
            if (ehr.getRecordType() == EhrCategory.Prescriptions.ordinal())
                searchString = ehr.getReason();
            else if (ehr.getRecordType() == EhrCategory.Diet.ordinal())
                searchString = ehr.getDoctorName();
            else
                searchString = ehr.getTestName();

            // Case-insensitive substring match; for example the query "cbc" matches a pathology
            // record whose test name is "CBC Panel". The chosen field must be non-null.
            if (searchString.toLowerCase().contains(newText.toLowerCase())) {
                ehrList.add(ehr);
                // Each match is appended at the end, so its index is the new size minus one.
                adapterEhr.notifyItemInserted(ehrList.size() - 1);
            }
        }

        // True marks the change as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so counts and the searchable records reflect entries added or
        // removed in other screens.
        generateWidgets();
        attachUI();
    }

    /**
     * Creates six fresh widgets, each showing the number of database rows for its category in its
     * percentage field, and fills items in grid order.
     */
    private void generateWidgets() {
        items = new ArrayList<>();
        labDashboardWidget = new DashboardWidget();
        medicalDashboardWidget = new DashboardWidget();
        scanDashboardWidget = new DashboardWidget();
        xrayDashboardWidget = new DashboardWidget();
        ecgDashboardWidget = new DashboardWidget();
        dietDashboardWidget = new DashboardWidget();

        //Pathology Widget
        labDashboardWidget.setTitle("Pathology");
        labDashboardWidget.setIcon(R.drawable.ic_medical);
        labDashboardWidget.setPercentage(ApplicationEx.getInstance().getDatabaseHelper()
                .getEhrRowQueryCount(EhrCategory.Pathology.ordinal()));

        //Medical Widget
        medicalDashboardWidget.setTitle("Prescriptions");
        medicalDashboardWidget.setIcon(R.drawable.ic_prescription);
        medicalDashboardWidget.setPercentage(ApplicationEx.getInstance().getDatabaseHelper()
                .getEhrRowQueryCount(EhrCategory.Prescriptions.ordinal()));

        //Scan Widget
        scanDashboardWidget.setTitle("Scan");
        scanDashboardWidget.setIcon(R.drawable.ic_magnetic_resonance_imaging);
        scanDashboardWidget.setPercentage(ApplicationEx.getInstance().getDatabaseHelper()
                .getEhrRowQueryCount(EhrCategory.Scan.ordinal()));

        //X Ray
        xrayDashboardWidget.setTitle("X Ray");
        xrayDashboardWidget.setIcon(R.drawable.ic_x_ray);
        xrayDashboardWidget.setPercentage(ApplicationEx.getInstance().getDatabaseHelper()
                .getEhrRowQueryCount(EhrCategory.XRay.ordinal()));

        //ECG
        ecgDashboardWidget.setTitle("ECG");
        ecgDashboardWidget.setIcon(R.drawable.ic_pulse3);
        ecgDashboardWidget.setPercentage(ApplicationEx.getInstance().getDatabaseHelper()
                .getEhrRowQueryCount(EhrCategory.ECG.ordinal()));

        //Diet
        dietDashboardWidget.setTitle("Diet");
        dietDashboardWidget.setIcon(R.drawable.ic_food);
        dietDashboardWidget.setPercentage(ApplicationEx.getInstance().getDatabaseHelper()
                .getEhrRowQueryCount(EhrCategory.Diet.ordinal()));


        //add widget in particular order that it displays in sequence
        items.add(labDashboardWidget);
        items.add(medicalDashboardWidget);
        items.add(scanDashboardWidget);
        items.add(xrayDashboardWidget);
        items.add(ecgDashboardWidget);
        items.add(dietDashboardWidget);
    }

    /**
     * Finds the grid and recycler through the activity's view hierarchy, so the fragment layout
     * must already be attached to the activity; adapters, listeners and the record lists are
     * replaced on each call.
     */
    private void attachUI() {
        adapterEhrGrid = new AdapterEhrGrid(getActivity(), items);
        gridViewEhrCategory = (GridView) getActivity().findViewById(R.id.grid_view_ehr);
        gridViewEhrCategory.setAdapter(adapterEhrGrid);
        gridViewEhrCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped position becomes the category by ordinal.
                EhrCategory ehrType = EhrCategory.values()[position];

                switch (ehrType) {
                    case Pathology:
                        openRequiredScreen(EhrCategory.Pathology.ordinal());
                        break;
                    case Prescriptions:
                        openRequiredScreen(EhrCategory.Prescriptions.ordinal());
                        break;
                    case Scan:
                        openRequiredScreen(EhrCategory.Scan.ordinal());
                        break;
                    case XRay:
                        openRequiredScreen(EhrCategory.XRay.ordinal());
                        break;
                    case ECG:
                        openRequiredScreen(EhrCategory.ECG.ordinal());
                        break;
                    case Diet:
                        openRequiredScreen(EhrCategory.Diet.ordinal());
                        break;
                }
            }
        });

        ehrSearchRecyclerView = (RecyclerView) getActivity().findViewById(R.id.ehr_search_recycler_view);
        // A separate list, so clearing ehrList during a search leaves the full copy intact.
        ehrListClone = new ArrayList<>();
        ehrList = ApplicationEx.getInstance().getDatabaseHelper().getAllEhrData();
        ehrListClone.addAll(ehrList);
        // The adapter holds ehrList itself, so the clear and add calls in onQueryTextChange change
        // what it shows.
        adapterEhr = new AdapterEhr(getActivity(), ehrList);

        // Not fixed size, because the list grows and shrinks with every query.
        ehrSearchRecyclerView.setHasFixedSize(false);
        ehrSearchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ehrSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each call to attachUI adds another divider decoration to the same recycler.
        ehrSearchRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        ehrSearchRecyclerView.setAdapter(adapterEhr);
    }

    private void openRequiredScreen(int ordinal) {
        // A category with no rows opens the creation screen, any other the listing screen; for
        // example Scan with 0 rows opens AddEhrActivity, with 3 rows EHRListingActivity.
        if (ApplicationEx.getInstance().getDatabaseHelper().getEhrRowQueryCount(ordinal) < 1) {
            openCreationActivity(ordinal);
        } else {
            openListingActivity(ordinal);
        }
    }

    private void openListingActivity(int position) {
        Intent intent = new Intent(getActivity(), EHRListingActivity.class);
        // The category ordinal travels under the "position" key, which onActivityResult reads back
        // from the reply.
        intent.putExtra("position", position);
        // Request code 1009 is the one onActivityResult matches.
        startActivityForResult(intent, 1009);
    }

    private void openCreationActivity(int position) {
        Intent intent = new Intent(getActivity(), AddEhrActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, 1009);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1009:
                    // The reply must be non-null and carry a valid ordinal under "position"; the
                    // default of -1 would be out of range for values().
                    int categoryType = data.getIntExtra("position", -1);
                    EhrCategory ehrType = EhrCategory.values()[categoryType];
                    switch (ehrType) {
                        case Pathology:
                            // The count is bumped in place by one instead of being queried again
                            // from the database.
                            labDashboardWidget.setPercentage(labDashboardWidget.getPercentage()+1);
                            break;
                        case Prescriptions:
                            medicalDashboardWidget.setPercentage(medicalDashboardWidget.getPercentage()+1);
                            break;
                        case Scan:
                            scanDashboardWidget.setPercentage(scanDashboardWidget.getPercentage()+1);
                            break;
                        case XRay:
                            xrayDashboardWidget.setPercentage(xrayDashboardWidget.getPercentage()+1);
                            break;
                        case ECG:
                            ecgDashboardWidget.setPercentage(ecgDashboardWidget.getPercentage()+1);
                            break;
                        case Diet:
                            dietDashboardWidget.setPercentage(dietDashboardWidget.getPercentage()+1);
                            break;
                    }
                    // Both calls are needed for the grid to redraw the new count; the host
                    // activity must be a CommonActivity for the message cast that follows.
                    adapterEhrGrid.notifyDataSetChanged();
                    gridViewEhrCategory.invalidateViews();
                    ((CommonActivity) getActivity()).showMsg(getResources().getString(R.string.add_ehr));
                    break;
            }
        }
    }

    /**
     * Hides the soft keyboard whenever the fragment pauses, which relies on the host being a
     * CommonActivity.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((CommonActivity) getActivity()).hideKeypad();
    }

    @Override
    public void onDestroyView() {
        // Only delegates; views and adapters are rebuilt in onViewCreated and onResume.
        super.onDestroyView();
    }
}
