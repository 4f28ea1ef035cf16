/*
 * Lists heart-rate readings, each with its value in bpm and a formatted date, reusing the weight
 * list row layout and its binding. Each row also shows an arrow that compares its reading with the
 * entry after it in the list.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltatra.pro.R;
import com.peltatra.pro.databinding.WeightListItemBinding;
import com.peltatra.pro.models.HeartRateDetails;
import com.peltatra.pro.utils.DateUtils;

import java.util.List;

public class HeartRateListAdapter extends RecyclerView.Adapter<HeartRateListAdapter.WeightListViewHolder> {
    private final List<HeartRateDetails> heartRateDetailsList;

    /**
     * Passed to DateUtils.getInstance to format each timestamp.
     */
    private final Context context;

    public HeartRateListAdapter(Context context, List<HeartRateDetails> heartRateDetailsList) {
        this.heartRateDetailsList = heartRateDetailsList;

        this.context = context;
    }

    @Override
    public WeightListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WeightListItemBinding weightListItemBinding = DataBindingUtil.inflate(LayoutInflater
                .from(parent.getContext()), R.layout.weight_list_item, null, false);
        return new WeightListViewHolder(weightListItemBinding);
    }

    @Override
    public void onBindViewHolder(WeightListViewHolder holder, int position) {

        HeartRateDetails heartRateDetails = heartRateDetailsList.get(position);

        // The weightValue view of the shared layout shows the bpm reading.
        holder.weightListItemBinding.weightValue.setText(heartRateDetails.getHeartRateReading() + " bpm");
        holder.weightListItemBinding.weightDate.setText(DateUtils.getInstance(context).getDisplayDate(heartRateDetails
                .getTimestamp()));

        // The arrow is set only when a following entry exists, so the last position skips the
        // comparison and the get never goes out of range.
        if ((position + 1) < heartRateDetailsList.size()) {
            // The arrow points up when the next entry is lower than this one and down otherwise,
            // including equal readings; with readings [80, 72], position 0 gets an up arrow.
            if (heartRateDetailsList.get(position + 1).getHeartRateReading() < heartRateDetails.getHeartRateReading
                    ()) {
                holder.weightListItemBinding.weightImg.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
            } else {
                holder.weightListItemBinding.weightImg.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return heartRateDetailsList == null ? 0 : heartRateDetailsList.size();
    }

    /**
     * Wraps WeightListItemBinding, the weight layout's binding that this adapter reuses for
     * heart-rate rows.
     */
    class WeightListViewHolder extends RecyclerView.ViewHolder {
        WeightListItemBinding weightListItemBinding;

        public WeightListViewHolder(WeightListItemBinding weightListItemBinding) {
            super(weightListItemBinding.getRoot());
            this.weightListItemBinding = weightListItemBinding;
        }
    }
}
