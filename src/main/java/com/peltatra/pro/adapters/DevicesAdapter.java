/*
 * Lists DataSource devices with name, description, icon and a connected label, and opens
 * DeviceSettingsActivity when a row is tapped. Binding stores each device's key as the row tag.
 * One shared click listener reads that tag and passes it on as the "devicekey" extra.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.DeviceSettingsActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.holder.HolderDevice;
import com.peltatra.pro.models.DataSource;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<HolderDevice> {
    public List<DataSource> mDataset;
    private Context mContext;

    public DevicesAdapter(Context context, List<DataSource> objects) {
        this.mContext = context;
        this.mDataset = objects;
    }

    @Override
    public HolderDevice onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.recyclerview_item_device, parent, false);
        return new HolderDevice(mContext, view);
    }

    @Override
    public void onBindViewHolder(final HolderDevice viewHolder, int position) {
        DataSource device = mDataset.get(position);

        viewHolder.textViewName.setText(device.getName());
        viewHolder.textViewDescription.setText(device.getDescription());
        // The label is set in both branches because holders are recycled; otherwise a disconnected
        // device could keep the label from a connected one.
        if (device.isConnected()) {
            viewHolder.textViewConnected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewConnected.setVisibility(View.GONE);
        }
        viewHolder.imageIcon.setImageResource(device.getImageResource());
        // The tag carries the key to clkItem, which has no access to the position.
        viewHolder.itemView.setTag(device.getKey());
        viewHolder.itemView.setOnClickListener(clkItem);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * One listener instance serves every row, since the device is identified by the tag of the
     * clicked view.
     */
    private View.OnClickListener clkItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mContext must be a CommonActivity, because the next line casts it to start the
            // activity; any other Context throws ClassCastException.
            Intent intent = new Intent(mContext, DeviceSettingsActivity.class);
            // Concatenating with an empty string keeps the tag's string form, so the extra is
            // always a String.
            intent.putExtra("devicekey", "" + v.getTag().toString());
            ((CommonActivity) mContext).startActivity(intent);
        }
    };
}
