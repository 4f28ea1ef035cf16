/*
 * Shows per-app usage time for a period chosen in a spinner, sorted longest first and limited to
 * apps still installed. On every resume it checks the usage-access app op. Without it the list is
 * hidden and a dialog offers the system settings screen; with it the stats are queried for the
 * current spinner position. Changing the spinner reloads the stats. The adapter is created once
 * over an empty list and later receives a fresh filtered list followed by notifyDataSetChanged.
 */
package com.peltatra.pro.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltatra.pro.R;
import com.peltatra.pro.adapters.AppUsageAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUsageFragment extends Fragment {
    private LinearLayout linearLayout;
    private Spinner spinner;
    private TextView tvAppUsageExplanation;
    private RecyclerView appUsageRecyclerView;
    /**
     * Replaced on each query by the raw, unfiltered stats list.
     */
    private List<UsageStats> usageStatsList;
    private AppUsageAdapter appUsageAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the views set by initViews exist here; returning
        // from the settings screen repeats this check.
        if (!isReadUsageStatisticsGranted()) {
            appUsageRecyclerView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            showPermissionDialog();
        } else {
            appUsageRecyclerView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            tvAppUsageExplanation.setVisibility(View.GONE);
            readAppUsageStatistics(spinner.getSelectedItemPosition());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_usage, container, false);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        linearLayout = (LinearLayout) view.findViewById(R.id.layout_app_usage);
        spinner = (Spinner) view.findViewById(R.id.spinner_app_usage_interval);
        tvAppUsageExplanation = (TextView) view.findViewById(R.id.tv_explanation_app_usage);
        appUsageRecyclerView = (RecyclerView) view.findViewById(R.id.app_usage_recycler_view);

        usageStatsList = new ArrayList<UsageStats>();
        // The adapter starts with this empty list; readAppUsageStatistics later replaces the
        // adapter's list rather than filling this one.
        appUsageAdapter = new AppUsageAdapter(getActivity(), usageStatsList);
        appUsageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        appUsageRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        appUsageRecyclerView.setAdapter(appUsageAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as the UsageStatsManager interval
                // constant, so item order must be daily, weekly, monthly, yearly, best (0 to 4).
                readAppUsageStatistics(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_info_black_24dp);
        builder.setTitle(R.string.confirm);
        builder.setMessage(getString(R.string.app_usage_access));
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Opens the system usage-access screen; the fragment's next onResume
                        // rechecks the permission.
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining leaves only the explanation text visible.
                        tvAppUsageExplanation.setVisibility(View.VISIBLE);
                        appUsageRecyclerView.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isReadUsageStatisticsGranted() {
        boolean permissionGranted = false;
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                getActivity().getPackageName());
        // MODE_DEFAULT defers to the manifest permission check and MODE_ALLOWED grants; any other
        // mode, such as ignored or errored, leaves the result false.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            permissionGranted = (getActivity().checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        } else if (mode == AppOpsManager.MODE_ALLOWED) {
            permissionGranted = true;
        }
        return permissionGranted;
    }

    private void readAppUsageStatistics(int selectedInterval) {
        UsageStatsManager usageStatsManager =
                (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
        // Queries from the start computed by getIntervalTimeInMillis up to now, with the same
        // value as the interval type; the result may be empty.
        usageStatsList = usageStatsManager.queryUsageStats(selectedInterval, getIntervalTimeInMillis(selectedInterval),
                System.currentTimeMillis());
        //Sort the list in decreasing order of total time in foreground
        Collections.sort(usageStatsList, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats o1, UsageStats o2) {
                // Sorts descending by foreground time: with o1 = 2000 ms and o2 = 5000 ms this
                // returns 1, placing o2 first. Equal times keep their relative order because
                // Collections.sort is stable.
                if (o1.getTotalTimeInForeground() < o2.getTotalTimeInForeground()) {
                    return 1;
                } else if (o1.getTotalTimeInForeground() == o2.getTotalTimeInForeground()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        //Remove uninstalled apps from the list
        appUsageAdapter.moviesList = removeUninstalledApps(usageStatsList);
        // Without this notify the RecyclerView keeps showing the old rows.
        appUsageAdapter.notifyDataSetChanged();
    }

    private List<UsageStats> removeUninstalledApps(List<UsageStats> allAppsUsageStats) {
        List<UsageStats> installAppsUsageStats = new ArrayList<>();
        for (UsageStats usageStats : allAppsUsageStats) {
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo ai = null;
            try {
                // getApplicationInfo throws NameNotFoundException for a package no longer
                // installed, which leaves ai null so that entry is dropped.
                ai = pm.getApplicationInfo(usageStats.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            if (ai != null) {
                installAppsUsageStats.add(usageStats);
            }
        }
        return installAppsUsageStats;
    }

    private long getIntervalTimeInMillis(int interval) {
        Calendar cal = Calendar.getInstance();
        // Every interval starts at local midnight; the cases below only move the day back within
        // the current week, month or year.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        switch (interval) {
            // Best, daily and unknown values all start at midnight today.
            case UsageStatsManager.INTERVAL_BEST:
                break;
            case UsageStatsManager.INTERVAL_DAILY:
                break;
            case UsageStatsManager.INTERVAL_WEEKLY:
                // Moves to the locale's first weekday of the current week; for example, a Thursday
                // becomes the preceding Sunday or Monday depending on locale.
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                break;
            case UsageStatsManager.INTERVAL_MONTHLY:
                // Monthly starts at midnight on day 1 of this month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case UsageStatsManager.INTERVAL_YEARLY:
                // Yearly starts at midnight on January 1 of this year.
                cal.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                break;
        }
        return cal.getTimeInMillis();
    }
}
