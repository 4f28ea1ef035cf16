/*
 * Lists the food items of one meal, showing the name, the quantity in grams and the rounded
 * calories. The meal's section index is fixed when the adapter is built, and each row's "more" tap
 * reports both that index and the row's current position. Because of that, one
 * OnMealClickListeners can serve the adapters of several meals and still tell which row was
 * tapped.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.R;
import com.peltatra.pro.holder.HolderNutrition;
import com.peltatra.pro.listeners.OnMealClickListeners;
import com.peltatra.pro.models.Model;

import java.util.List;

public class AdapterMeal extends RecyclerView.Adapter<HolderNutrition> {

    private List<Model> mDataset;
    private Context mContext;
    OnMealClickListeners onMealClickListeners;
    /**
     * Identifies which meal section this adapter shows, and is passed back unchanged with every
     * "more" tap.
     */
    int mealTypePosition;

    public AdapterMeal(Context _context, List<Model> myDataset, int mealTypePosition, OnMealClickListeners onMealClickListeners) {
        mContext = _context;
        mDataset = myDataset;
        this.mealTypePosition = mealTypePosition;
        this.onMealClickListeners = onMealClickListeners;
    }


    @Override
    public HolderNutrition onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recyclerview_nutrition_list_item,
                viewGroup, false);
        return new HolderNutrition(mContext, view);
    }

    @Override
    public void onBindViewHolder(final HolderNutrition viewHolder, int i) {
        final Model item = mDataset.get(i);
        viewHolder.textViewName.setText(item.getName());
        // The quantity is shown as grams with no rounding.
        viewHolder.textViewQuant.setText(item.getQuantity() + " g");
        // Math.round rounds half up, so 152.5 shows as 153. Turning the result into a String keeps
        // setText from reading it as a resource id.
        viewHolder.textViewCal.setText(Math.round(item.getCalories()) + "");
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(clkItem);
        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item position is read at click time, so it reflects later list changes and
                // is -1 if the row has gone.
                onMealClickListeners.onMoreClick(v, mealTypePosition, viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null dataset shows no rows instead of throwing.
        return mDataset == null ? 0 : mDataset.size();
    }


    /**
     * Shared by every row; it reads the bound Model back from the view tag.
     */
    private View.OnClickListener clkItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Model item = (Model) v.getTag();
        }
    };
}
