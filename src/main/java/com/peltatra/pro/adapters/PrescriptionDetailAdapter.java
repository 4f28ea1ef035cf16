/*
 * Shows one row per prescription reminder, with its title, the printable time of its next
 * reminder, a status button and an icon. onBindViewHolder first styles the row by whether the dose
 * is taken. It then overrides that style when the reminder time has already passed: the row turns
 * grey, and an untaken past dose loses its button and gets a missed-event icon. Rows are display
 * only, and no listener is attached here.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class PrescriptionDetailAdapter extends RecyclerView.Adapter<PrescriptionDetailAdapter.PrescriptionDetailViewHolder> {
    /**
     * Held as given, and a null list yields zero rows.
     */
    private final List<Reminders> remindersList;
    private final Context context;

    public PrescriptionDetailAdapter(List<Reminders> reminder, Context mContext) {
        this.remindersList = reminder;
        this.context = mContext;
    }

    @Override
    public PrescriptionDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescription_detail_reminder_list_item, parent, false);

        return new PrescriptionDetailViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final PrescriptionDetailViewHolder holder, int position) {
        final Reminders reminder = remindersList.get(position);

        holder.tvReminderTitle.setText(String.valueOf(reminder.getReminderTitle()));
        holder.tvSubText.setText(DateUtils.getInstance(context).getDatePrintable(reminder.getNextReminderOn()));
        // A reused row may come from a past one: its grey and hidden button are reset first.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        holder.btnDone.setVisibility(View.VISIBLE);

        // Taken doses get the active button background, white "done" text and the available-event
        // icon. Pending ones get the plain background, grey "Pending" text and the open-event
        // icon.
        if (reminder.isTaken()) {
            holder.btnDone.setTextColor(Color.WHITE);
            holder.btnDone.setText(R.string.done);
            holder.btnDone.setBackground(context.getResources().getDrawable(R.drawable.list_button_bg_active));
            holder.ivReminder.setImageResource(R.drawable.ic_event_available_black_24dp);
        } else {
            holder.btnDone.setBackground(context.getResources().getDrawable(R.drawable.list_button_bg));
            holder.btnDone.setText("Pending");
            holder.btnDone.setTextColor(Color.GRAY);
            holder.ivReminder.setImageResource(R.drawable.ic_event_black_24dp);
        }

        // The current time is read on every bind, so a row drawn again later can turn from pending
        // to greyed without the list changing.
        Date date = new Date();
        // compareTo is negative only when the next reminder is strictly before now. For example,
        // an untaken dose due an hour ago ends with a grey row, no button and the busy icon. The
        // same dose, if taken, keeps the grey row but still shows the done button.
        if (reminder.getNextReminderOn().compareTo(date) < 0) {
            holder.itemView.setBackgroundColor(Color.LTGRAY);
            if (!reminder.isTaken()) {
                holder.btnDone.setVisibility(View.GONE);
                holder.ivReminder.setImageResource(R.drawable.ic_event_busy_black_24dp);
            }
        }
    }

    @Override
    public int getItemCount() {
        return remindersList == null ? 0 : remindersList.size();
    }

    class PrescriptionDetailViewHolder extends RecyclerView.ViewHolder {
        TextView tvReminderTitle;
        TextView tvSubText;
        Button btnDone;
        ImageView ivReminder;

        public PrescriptionDetailViewHolder(View itemView) {
            super(itemView);
            tvReminderTitle = (TextView) itemView.findViewById(R.id.reminderTitle);
            tvSubText = (TextView) itemView.findViewById(R.id.sub_text);
            btnDone = (Button) itemView.findViewById(R.id.button_done);
            ivReminder = (ImageView) itemView.findViewById(R.id.img_reminder);
        }
    }
}
