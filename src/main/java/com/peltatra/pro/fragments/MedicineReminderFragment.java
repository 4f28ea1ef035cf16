/*
 * Lists today's pill reminders from the app database and offers a menu action that opens the
 * prescriptions screen. The list and adapter are built once per view, and the reminders are
 * reloaded in onResume, so returning from PrescriptionsActivity shows any changes made there.
 */
package com.peltatra.pro.fragments;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.PrescriptionsActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.ReminderListAdapter;
import com.peltatra.pro.databinding.FragmentMedicineReminderBinding;
import com.peltatra.pro.models.Reminders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MedicineReminderFragment extends Fragment {
    /**
     * The adapter keeps this same list object, so it is refilled in place rather than replaced.
     */
    List<Reminders> remindersList = new ArrayList<>();
    FragmentMedicineReminderBinding fragmentMedicineReminderBinding;
    ReminderListAdapter reminderListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentMedicineReminderBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_medicine_reminder, container, false);
        setUpList();
        return fragmentMedicineReminderBinding.getRoot();
    }

    private void setUpList() {
        fragmentMedicineReminderBinding.remindersList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Takes the divider orientation from the layout manager, which is vertical by default, so
        // dividers run between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(fragmentMedicineReminderBinding.remindersList.getContext(),
                ((LinearLayoutManager) fragmentMedicineReminderBinding.remindersList.getLayoutManager()).getOrientation());
        fragmentMedicineReminderBinding.remindersList.addItemDecoration(dividerItemDecoration);
        reminderListAdapter = new ReminderListAdapter(getContext(), remindersList);
        fragmentMedicineReminderBinding.remindersList.setAdapter(reminderListAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first stops each resume from appending a second copy of the reminders.
        remindersList.clear();
        // Passes the current moment; the database helper uses it to pick the reminders for today.
        remindersList.addAll(ApplicationEx.getInstance().getDatabaseHelper().getPillRemindersByDate(Calendar.getInstance().getTime()));
        reminderListAdapter.notifyDataSetChanged();
    }

    private void attachUI() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_pill_reminder_diary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the manage item is handled here; every item, handled or not, is also passed on to
        // super.
        if (item.getItemId() == R.id.action_manage) {
            Intent prescriptionsIntent = new Intent(getActivity(), PrescriptionsActivity.class);
            startActivity(prescriptionsIntent);
        }
        return super.onOptionsItemSelected(item);
    }
}
