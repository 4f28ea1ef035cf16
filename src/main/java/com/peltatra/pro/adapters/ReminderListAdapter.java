/*
 * Lists pill reminders with a title, the printable next reminder time and a button that toggles
 * whether the dose is taken. Binding styles the button from the model's taken flag. Tapping flips
 * that flag on the listed Reminders object, restyles the same button at once and writes the
 * reminder through the application's database helper. The button's tag carries the row position,
 * which the click handler uses to find the model, so the list order must hold between bind and
 * click.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.R;
import com.peltatra.pro.databinding.ReminderListItemBinding;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.utils.DateUtils;

import java.util.List;

public class ReminderListAdapter extends RecyclerView.Adapter<ReminderListAdapter.ReminderViewHolder> {
    private final List<Reminders> remindersList;

    private final Context context;

    public ReminderListAdapter(Context context, List<Reminders> reminder) {

        this.remindersList = reminder;
        this.context = context;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReminderListItemBinding reminderListItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.reminder_list_item, parent, false);
        return new ReminderViewHolder(reminderListItemBinding);
    }

    @Override
    public void onBindViewHolder(final ReminderViewHolder holder, int position) {
        Reminders myCurrentStudents = remindersList.get(position);
        holder.reminderListItemBinding.reminderTitle.setText(String.valueOf(myCurrentStudents.getReminderTitle()));

        holder.reminderListItemBinding.subText.setText(DateUtils.getInstance(context).getDatePrintable(myCurrentStudents.getNextReminderOn()));

        // The position is stored on the button so the handler looks the item up at click time, not
        // through the captured bind position.
        holder.reminderListItemBinding.buttonDone.setTag(position);
        if (myCurrentStudents.isTaken()) {
            holder.reminderListItemBinding.buttonDone.setTextColor(Color.WHITE);
            holder.reminderListItemBinding.buttonDone.setBackground(context.getDrawable(R.drawable.list_button_bg_active));
        } else {
            holder.reminderListItemBinding.buttonDone.setBackground(context.getDrawable(R.drawable.list_button_bg));

            holder.reminderListItemBinding.buttonDone.setTextColor(Color.GRAY);

        }
        // A new listener replaces the previous one on every bind, so a recycled row acts on the
        // item whose position it was last given.
        holder.reminderListItemBinding.buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is updated directly rather than through the adapter, so style and model
                // change together and the upsert then persists the new flag. Example: a taken
                // reminder that is tapped becomes untaken, with grey text and the plain
                // background, and is saved with taken set to false.
                Reminders myCurrentStudents = remindersList.get((Integer) v.getTag());
                if (myCurrentStudents.isTaken()) {
                    myCurrentStudents.setTaken(false);
                    holder.reminderListItemBinding.buttonDone.setBackground(v.getContext().getDrawable(R.drawable.list_button_bg));
                    holder.reminderListItemBinding.buttonDone.setTextColor(Color.GRAY);
                } else {

                    holder.reminderListItemBinding.buttonDone.setTextColor(Color.WHITE);
                    holder.reminderListItemBinding.buttonDone.setBackground(v.getContext().getDrawable(R.drawable.list_button_bg_active));
                    myCurrentStudents.setTaken(true);
                }

                ApplicationEx.getInstance().getDatabaseHelper().upsertPillReminder(myCurrentStudents);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return remindersList == null ? 0 : remindersList.size();
    }

    class ReminderViewHolder extends RecyclerView.ViewHolder {
        private final ReminderListItemBinding reminderListItemBinding;

        public ReminderViewHolder(ReminderListItemBinding reminderListItemBinding) {
            super(reminderListItemBinding.getRoot());
            this.reminderListItemBinding = reminderListItemBinding;
        }
    }
}
