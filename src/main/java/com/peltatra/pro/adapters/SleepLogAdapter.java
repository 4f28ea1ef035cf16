/*
 * Shows either sleep records or step records in the same three-line row layout, chosen by
 * isSleepLog at construction. The flag decides which list getItemCount counts and which list
 * onBindViewHolder reads, so only that list is used and the other may be null. A sleep row shows
 * minutes slept, start time and end time. A step row shows the step count, last reading and
 * timestamp.
 */
package com.peltatra.pro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatra.pro.R;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;

import java.util.List;

public class SleepLogAdapter extends RecyclerView.Adapter<SleepLogAdapter.SleepLogViewHolder> {
    List<Sleep> sleepList;
    List<Step> stepList;
    boolean isSleepLog;

    public SleepLogAdapter(List<Sleep> sleepList, List<Step> stepList, boolean isSleepLog) {
        this.sleepList = sleepList;
        this.stepList = stepList;
        this.isSleepLog = isSleepLog;
    }

    @Override
    public SleepLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SleepLogViewHolder sleepLogViewHolder = new SleepLogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_sleep_log, parent, false));
        return sleepLogViewHolder;
    }

    @Override
    public void onBindViewHolder(final SleepLogViewHolder holder, final int position) {
        // The holder fields are named for sleep but also carry the step labels when the flag is
        // false.
        if (isSleepLog) {
            holder.tvSleepMinutes.setText("Minutes slept - " + sleepList.get(position).getMinsSlept());
            holder.tvSleepFromTime.setText("From time - " + sleepList.get(position).getFromTime());
            holder.tvSleepToTime.setText("To time - " + sleepList.get(position).getToTime());
        } else {
            holder.tvSleepMinutes.setText("No of steps - " + stepList.get(position).getNoOfSteps());
            holder.tvSleepFromTime.setText("Last reading - " + stepList.get(position).getLastReading());
            holder.tvSleepToTime.setText("Timestamp - " + stepList.get(position).getTimestamp());
        }
    }

    @Override
    public int getItemCount() {
        // Only the selected list is checked, and a null one gives zero rows, so binding never
        // reads it.
        return isSleepLog ? (sleepList != null ? sleepList.size() : 0) : (stepList != null ? stepList.size() : 0);
    }

    public class SleepLogViewHolder extends RecyclerView.ViewHolder {

        TextView tvSleepMinutes;
        TextView tvSleepFromTime;
        TextView tvSleepToTime;

        public SleepLogViewHolder(View itemView) {
            super(itemView);

            tvSleepMinutes = (TextView) itemView.findViewById(R.id.sleep_log_minutes);
            tvSleepFromTime = (TextView) itemView.findViewById(R.id.sleep_log_from_time);
            tvSleepToTime = (TextView) itemView.findViewById(R.id.sleep_log_to_time);
        }
    }
}
