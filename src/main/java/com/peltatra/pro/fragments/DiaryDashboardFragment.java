/*
 * Shows a two-column grid of dashboard cards holding one steps card, which compares today's stored
 * step count with the profile's target. onCreateView builds the grid and adapter, then loadWidgets
 * reads today's count from the database, fills the card and adds it to the list the adapter holds.
 * While the fragment is resumed, a local broadcast receiver for "step-counter" re-reads the count
 * and updates that same card in place instead of adding another.
 */
package com.peltatra.pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.GoalWidgetAdapter;
import com.peltatra.pro.adapters.GridSpacingItemDecoration;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.viewmodels.DashboardWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiaryDashboardFragment extends Fragment {
    private RecyclerView widgetRecyclerView;
    private GoalWidgetAdapter widgetAdapter;
    private List<DashboardWidget> widgetList;
    /**
     * Kept so the receiver can edit the card already in the list; it stays null until loadWidgets
     * has run.
     */
    private DashboardWidget stepsWidget;
    /**
     * Read once from the profile in loadWidgets and reused by the receiver, so a later change to
     * the target shows only after the view is rebuilt.
     */
    private int targetSteps;

    public DiaryDashboardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_diary_dashboard, container, false);
        widgetRecyclerView = (RecyclerView) view.findViewById(R.id.widget_recycler_view);

        widgetList = new ArrayList<>();
        // The adapter holds this same list object, so cards added or edited later appear after
        // notifyDataSetChanged.
        widgetAdapter = new GoalWidgetAdapter(getActivity(), widgetList, null);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        widgetRecyclerView.setLayoutManager(mLayoutManager);
        widgetRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Converts 8dp to pixels for the screen density, e.g. 16px at density 2.0, and is used as
        // the gap between grid cells.
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        widgetRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, (int) spacing, false));
        widgetRecyclerView.setAdapter(widgetAdapter);
        loadWidgets();

        return view;
    }

    private void loadWidgets() {
        DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
        int todaySteps = databaseHelper.getAllStepsCount(Calendar.getInstance().getTime());
        targetSteps = Globals.profile.getTargetSteps();
        stepsWidget = new DashboardWidget();
        stepsWidget.setTitle("Steps");
        stepsWidget.setIcon(R.drawable.ic_footsteps);
        stepsWidget.setColor(R.color.widgetGreen);
        stepsWidget.setSubTitle(Step.getDisplayFormat(todaySteps) + "/" + Step.getDisplayFormat(targetSteps) + " steps");
        // Multiplying before dividing keeps precision in integer math: 4567 steps against a target
        // of 10000 gives 456700 / 10000 = 45, while dividing first would give 0.
        stepsWidget.setPercentage(todaySteps * 100 / targetSteps);
        widgetList.add(stepsWidget);
        widgetAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPause() {
        // Paired with the registration in onResume, so step updates reach the card only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("step-counter"));
        super.onResume();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips broadcasts that arrive before loadWidgets has created the card.
            if (null != stepsWidget) {
                intent.getIntExtra("step-counter", 0);
                DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
                // Takes the total for the current date from the database, so the card shows
                // whatever the database holds when the broadcast arrives.
                int todaySteps = databaseHelper.getAllStepsCount(Calendar.getInstance().getTime());

                stepsWidget.setSubTitle(Step.getDisplayFormat(todaySteps) + "/" + Step.getDisplayFormat(targetSteps) + " steps");
                stepsWidget.setPercentage(todaySteps * 100 / targetSteps);
                widgetAdapter.notifyDataSetChanged();
            }
        }
    };
}
