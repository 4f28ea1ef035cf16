/*
 * Binds a list of logged exercise entries to rows that show an icon and colour for the exercise
 * kind, the name, the calories and a detail line. The detail line is cardio minutes, strength sets
 * and reps, or, for jump-start entries, either "In Progress" or a formatted duration. Each row's
 * "more" button reports its current position to the OnActivityClickListeners passed in at
 * construction. The row itself carries its Model as a view tag for the shared row listener.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.Calculator;
import com.peltatra.pro.R;
import com.peltatra.pro.holder.HolderActivity;
import com.peltatra.pro.listeners.OnActivityClickListeners;
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Model;

import java.util.List;

public class AdapterActivity extends RecyclerView.Adapter<HolderActivity> {

    /**
     * The caller's list is kept by reference, so any change to it must be followed by a notify
     * call before the rows match it.
     */
    private List<Model> mDataset;
    private Context mContext;
    OnActivityClickListeners onActivityClickListeners;

    public AdapterActivity(Context _context, List<Model> myDataset, OnActivityClickListeners onActivityClickListeners) {
        mContext = _context;
        mDataset = myDataset;
        this.onActivityClickListeners = onActivityClickListeners;
    }

    @Override
    public HolderActivity onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recyclerview_activity_list_item,
                viewGroup, false);
        // The holder gets the adapter's context rather than the parent's, and the icon tint
        // colours below are resolved from it.
        return new HolderActivity(mContext, view);
    }

    @Override
    public void onBindViewHolder(final HolderActivity viewHolder, int i) {
        final Model item = mDataset.get(i);
        // Jump-start entries always get the green jump-start icon, whatever their exercise type;
        // so does any type other than Strength or Cardio.
        if (item.getExerciseType() == Exercise.Strength.ordinal() && !item.isJumpStart()) {
            viewHolder.imageViewType.setImageResource(R.drawable.ic_weight);
            viewHolder.imageViewType.setColorFilter(ContextCompat.getColor(viewHolder.context, R.color.Indigo));
        } else if (item.getExerciseType() == Exercise.Cardio.ordinal() && !item.isJumpStart()) {
            viewHolder.imageViewType.setImageResource(R.drawable.ic_cardio_white);
            viewHolder.imageViewType.setColorFilter(ContextCompat.getColor(viewHolder.context, R.color.OrangeDeep));
        } else {
            viewHolder.imageViewType.setImageResource(R.drawable.ic_jumpstart);
            viewHolder.imageViewType.setColorFilter(ContextCompat.getColor(viewHolder.context, R.color.Green));
        }
        viewHolder.textViewDetail.setText(item.getName());
        // Calories are turned into a String so that setText is not given an int, which Android
        // would read as a string resource id.
        viewHolder.textViewCal.setText(item.getCalories() + "");
        if (item.getExerciseType() == Exercise.Cardio.ordinal()) {
            viewHolder.textViewTime.setText(String.valueOf(item.getCardioMinutes()));
        }
        if (item.getExerciseType() == Exercise.Strength.ordinal()) {
            viewHolder.textViewTime.setText(String.valueOf("Sets: " + item.getStrengthSets() + " Reps: " + item.getStrengthReps()));
        }
        // This check runs after the type checks, so for a jump-start entry its text replaces any
        // cardio or strength text set above.
        if (item.isJumpStart()) {
            if (item.isActivityInProgress()) {
                viewHolder.textViewTime.setText("In Progress");
            } else {
                // duration is stored in minutes, convert to milliseconds
                viewHolder.textViewTime.setText(Calculator.getTimeDifferenceString((long) (item.getJumpStartDuration() * 60.0 * 1000.0)));
            }
        }
        // The tag lets the single shared clkItem listener recover the bound Model from the clicked
        // view.
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(clkItem);
        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured from the bind, so it
                // stays right after items above are inserted or removed. It is -1 (NO_POSITION) if
                // the row is no longer in the adapter.
                onActivityClickListeners.onMoreClick(v, viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * One listener instance is shared by every row and reads the row's Model from the view tag.
     */
    private View.OnClickListener clkItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Model item = (Model) v.getTag();
        }
    };
}
