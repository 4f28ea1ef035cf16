/*
 * Lists the pill reminders that belong to one prescription. onCreateView reads the prescription id
 * from the arguments and loads that prescription's reminders through the application's database
 * helper. It then hands them to a PrescriptionDetailAdapter, shown in a vertical RecyclerView with
 * divider lines between rows.
 */
package com.peltatra.pro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.PrescriptionDetailAdapter;
import com.peltatra.pro.models.Reminders;

import java.util.List;

public class PrescriptionReminderFragment extends Fragment{

    private PrescriptionDetailAdapter prescriptionDetailAdapter;
    private RecyclerView recyclerViewReminders;
    private List<Reminders> remindersList;
    /**
     * Keeps Java's int default of 0 when the "prescriptionId" argument is absent, and that 0 is
     * then passed to the reminder query.
     */
    private int PrescriptionId;

    public PrescriptionReminderFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_prescription_reminder, container, false);
        recyclerViewReminders = view.findViewById(R.id.recyclerview_reminder);

        if (getArguments().containsKey("prescriptionId")){
            PrescriptionId = getArguments().getInt("prescriptionId");
        }

        // The query runs synchronously during view creation, and its list is handed to the adapter
        // as soon as the adapter is built below.
        remindersList = ApplicationEx.getInstance().getDatabaseHelper().
                            getPillRemindersByPrescriptionId(PrescriptionId);
        // A RecyclerView lays out no items without a layout manager; the VERTICAL divider matches
        // the linear manager's default vertical orientation.
        recyclerViewReminders.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerViewReminders.addItemDecoration(dividerItemDecoration);
        prescriptionDetailAdapter = new PrescriptionDetailAdapter(remindersList, getActivity());
        recyclerViewReminders.setAdapter(prescriptionDetailAdapter);

        return view;
    }
}
