/*
 * Lists recorded weights with the value in kilograms, a display date and an arrow that compares
 * each entry with the one after it in the list. Each row is bound through a generated data-binding
 * class kept by the view holder.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltatra.pro.R;
import com.peltatra.pro.databinding.WeightListItemBinding;
import com.peltatra.pro.models.ProfileHistory;
import com.peltatra.pro.utils.DateUtils;

import java.util.List;

public class WeightListAdapter extends RecyclerView.Adapter<WeightListAdapter.WeightListViewHolder> {
    private final List<ProfileHistory> profileHistoryList;

    private final Context context;

    public WeightListAdapter(Context context, List<ProfileHistory> profileHistoryList) {

        this.profileHistoryList = profileHistoryList;
        this.context = context;
    }

    @Override
    public WeightListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WeightListItemBinding weightListItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.weight_list_item, null, false);
        return new WeightListViewHolder(weightListItemBinding);
    }

    @Override
    public void onBindViewHolder(final WeightListViewHolder holder, int position) {
        ProfileHistory profileHistory = profileHistoryList.get(position);
        // The weight is shown as its number joined to " Kgs", with no extra formatting.
        holder.weightListItemBinding.weightValue.setText(profileHistory.getWeightInKgs() + " Kgs");
        holder.weightListItemBinding.weightDate.setText(DateUtils.getInstance(context).getDisplayDate(profileHistory.getTimestamp()));

        // compare with next item and set arrow icon image accordingly
        if (position + 1 < profileHistoryList.size()) {
            // This is reached only when a next entry exists, so the last row gets no arrow image
            // set here.
            double weight = profileHistoryList.get(position + 1).getWeightInKgs();
            // A lower next value gives an upward arrow, and an equal or higher one gives a
            // downward arrow. Example: 72.0 here with 70.5 next shows up, while 70.5 here with
            // 70.5 next shows down.
            if (weight < profileHistory.getWeightInKgs()) {
                holder.weightListItemBinding.weightImg.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
            } else {
                holder.weightListItemBinding.weightImg.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return profileHistoryList == null ? 0 : profileHistoryList.size();
    }

    class WeightListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Generated binding for the weight row layout, whose fields reach the row's views by id.
         */
        WeightListItemBinding weightListItemBinding;

        public WeightListViewHolder(WeightListItemBinding weightListItemBinding) {
            super(weightListItemBinding.getRoot());
            this.weightListItemBinding = weightListItemBinding;
        }
    }
}
