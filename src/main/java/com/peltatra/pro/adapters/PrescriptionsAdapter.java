/*
 * Lists prescriptions, with each row showing the name, frequency, remark with duration, formatted
 * date, an active or completed status and a tinted icon. onBindViewHolder stores the row position
 * as the item view's tag and attaches one shared click listener. That listener reads the tag back
 * to pick the prescription and opens the detail screen with it. mDataset is public and is read
 * both when binding and when clicking, so it must still hold the same item at the tagged index.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.PrescriptionDetailActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.holder.HolderPrescription;
import com.peltatra.pro.models.PrescriptionDetails;

import java.text.SimpleDateFormat;
import java.util.List;

public class PrescriptionsAdapter extends RecyclerView.Adapter<HolderPrescription> {
    public List<PrescriptionDetails> mDataset;
    /**
     * Formats timestamps as a two-digit day, short month name and four-digit year in the default
     * locale.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
    private Context mContext;
    /**
     * One listener is shared by all rows, and the row is found only through the Integer tag set in
     * onBindViewHolder. The prescription is passed serialized under "prescriptionData", with
     * is_edit set to true.
     */
    private View.OnClickListener clkItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, PrescriptionDetailActivity.class);
            Bundle prescriptionBundle = new Bundle();
            prescriptionBundle.putSerializable("prescriptionData", mDataset.get((Integer) v.getTag()));
            intent.putExtras(prescriptionBundle);
            intent.putExtra("is_edit", true);
            mContext.startActivity(intent);
        }
    };

    public PrescriptionsAdapter(Context context, List<PrescriptionDetails> objects) {
        this.mContext = context;
        this.mDataset = objects;
    }

    @Override
    public HolderPrescription onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View insuranceView = li.inflate(R.layout.recyclerview_item_prescription, parent, false);
        return new HolderPrescription(mContext, insuranceView);
    }

    @Override
    public void onBindViewHolder(HolderPrescription viewHolder, int position) {
        PrescriptionDetails item = mDataset.get(position);
        viewHolder.textViewName.setText(item.getName());
        viewHolder.textViewFrequency.setText(item.getFrequency());
        // Remark and duration are joined with a single space in one text view.
        viewHolder.textViewRemarks.setText(item.getRemark() + " " + item.getDuration());
        viewHolder.textViewDate.setText(simpleDateFormat.format(item.getTimestamp()));

        if (item.isActive()) {
            viewHolder.textViewActive.setText("Active");
            viewHolder.textViewActive.setTextColor(mContext.getResources().getColor(R.color.Green));
        } else {
            viewHolder.textViewActive.setText("Completed");
            viewHolder.textViewActive.setTextColor(mContext.getResources().getColor(R.color.Gray));
        }

        // The icon resource and its tint colour both come from the item, so each prescription
        // carries its own look.
        viewHolder.imageIcon.setImageResource(item.getImageResource());
        viewHolder.imageIcon.setColorFilter(mContext.getResources().getColor(item.getImageColor()));

        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(clkItem);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
