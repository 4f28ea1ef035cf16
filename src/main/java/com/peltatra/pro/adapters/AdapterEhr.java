/*
 * Lists health records with an icon chosen by record category, a display date, a lab line and a
 * name line. For prescriptions and diet records the bind step first rewrites the item's test and
 * lab name fields from other fields. A tap serialises the record to JSON with Gson and opens the
 * details screen for a result, so the details screen receives the rewritten fields too.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.EhrDetailsActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.holder.HolderEhrList;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.EhrCategory;
import com.peltatra.pro.utils.DateUtils;

import java.util.List;

public class AdapterEhr extends RecyclerView.Adapter<HolderEhrList> {

    private List<Ehr> mDataset;
    private Context mContext;

    public AdapterEhr(Context _context, List<Ehr> myDataset) {
        mContext = _context;
        mDataset = myDataset;
    }


    @Override
    public HolderEhrList onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recyclerview_item_ehr,
                viewGroup, false);
        return new HolderEhrList(mContext, view);
    }

    @Override
    public void onBindViewHolder(HolderEhrList viewHolder, int i) {
        final Ehr item = mDataset.get(i);
        // The record type is used as an index into the enum's declaration order. It must lie
        // between 0 and values().length - 1, or an ArrayIndexOutOfBoundsException is thrown.
        EhrCategory ehrCategory = EhrCategory.values()[item.getRecordType()];
        switch (ehrCategory) {

            case Pathology:
                viewHolder.imageViewType.setImageResource(R.drawable.ic_medical);
                break;
            case Prescriptions:
                // This writes into the model itself, and the values are rebuilt from reason and
                // noOfDays on every bind, so binding twice gives the same text. For example,
                // noOfDays 7 makes the lab line "7 Days".
                item.setTestName(item.getReason());
                item.setLabName(item.getNoOfDays() + " Days");
                viewHolder.imageViewType.setImageResource(R.drawable.ic_prescription);
                break;
            case Scan:
                viewHolder.imageViewType.setImageResource(R.drawable.ic_magnetic_resonance_imaging);
                break;
            case XRay:
                viewHolder.imageViewType.setImageResource(R.drawable.ic_x_ray);
                break;
            case ECG:
                viewHolder.imageViewType.setImageResource(R.drawable.ic_pulse3);
                break;
            case Diet:
                // Diet records show the day count as their name and "N/A" as their lab.
                item.setTestName(item.getNoOfDays() + " Days");
                item.setLabName("N/A");
                viewHolder.imageViewType.setImageResource(R.drawable.ic_food);
                break;
        }

        viewHolder.textViewDate.setText(DateUtils.getInstance(mContext).getDisplayDate(item.getDate()));
        viewHolder.textViewLab.setText(item.getLabName());
        viewHolder.textViewName.setText(item.getTestName());
        // The tag carries the record to the shared click listener.
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(clkItem);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    private View.OnClickListener clkItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Ehr item = (Ehr) v.getTag();

            // The adapter's context must be a CommonActivity because of the cast below. The
            // request code 1010 is how that activity recognises the result from the details
            // screen.
            Intent ehrDetailsInt = new Intent(mContext, EhrDetailsActivity.class);
            Gson gson = new Gson();
            String strJsonEhr = gson.toJson(item);
            // The whole record, including any fields rewritten during binding, travels as a JSON
            // string under "ehr_key".
            ehrDetailsInt.putExtra("ehr_key", strJsonEhr);
            ((CommonActivity) mContext).startActivityForResult(ehrDetailsInt, 1010);
        }
    };


}
