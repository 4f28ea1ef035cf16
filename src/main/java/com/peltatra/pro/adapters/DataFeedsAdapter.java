/*
 * Lists DataFeed entries, each with a name, an icon and an enable switch, and reports switch
 * changes to an OnItemCheckedListener given by the caller. Each bound row stores its feed id as
 * the itemView tag. The switch callback reads that tag back to tell the listener which feed
 * changed.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.peltatra.pro.R;
import com.peltatra.pro.holder.HolderDataFeed;
import com.peltatra.pro.models.DataFeed;

import java.util.List;

public class DataFeedsAdapter extends RecyclerView.Adapter<HolderDataFeed> {
    private Context mContext;
    private List<DataFeed> mDataset;

    private OnItemCheckedListener onItemCheckedListener;

    public DataFeedsAdapter(Context context, List<DataFeed> objects, OnItemCheckedListener onItemCheckedListener) {
        this.mContext = context;
        this.mDataset = objects;
        this.onItemCheckedListener = onItemCheckedListener;
    }

    @Override
    public HolderDataFeed onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.recyclerview_item_data_feed, parent, false);
        // The holder gets mContext, not the parent's context.
        return new HolderDataFeed(mContext, view);
    }

    @Override
    public void onBindViewHolder(final HolderDataFeed viewHolder, int position) {
        DataFeed dataFeed = mDataset.get(position);

        viewHolder.textViewName.setText(dataFeed.getName());
        viewHolder.switchEnabled.setChecked(dataFeed.isEnabled());
        viewHolder.imageIcon.setImageResource(dataFeed.getImageResource());
        // The id is kept as the tag so the check listener can recover it later; it is parsed back
        // with Long.valueOf on its string form, so the tag's toString must be a valid long.
        viewHolder.itemView.setTag(dataFeed.getId());

        // Each bind replaces the switch's previous listener with one tied to this holder.
        viewHolder.switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is optional; when it is null, a toggle changes only the switch.
                if (onItemCheckedListener != null) {
                    onItemCheckedListener.onItemChecked(viewHolder.switchEnabled, Long.valueOf(viewHolder.itemView.getTag().toString()), isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface OnItemCheckedListener {
        /**
         * key is the DataFeed id taken from the row tag, and isChecked is the switch's new state.
         */
        void onItemChecked(Switch aSwitch, long key, boolean isChecked);
    }
}
