/*
 * Shows one card per meal type, with icon, tint, title and calorie total, and each card holds a
 * nested list of its food items driven by an AdapterMeal. Because getItemViewType returns the
 * position, RecyclerView creates a separate holder for each position. onCreateViewHolder builds
 * that meal type's nested adapter once, and onBindViewHolder fills the header and refreshes the
 * nested list. Clicks on the add button and on the card go to an OnMealClickListeners along with
 * the current adapter position.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.R;
import com.peltatra.pro.databinding.MealTypeItemBinding;
import com.peltatra.pro.holder.MealTypeViewHolder;
import com.peltatra.pro.listeners.OnMealClickListeners;
import com.peltatra.pro.models.MealTypeDetails;

import java.util.List;

public class MealTypesAdapter extends RecyclerView.Adapter<MealTypeViewHolder> {
    private final List<MealTypeDetails> mealTypeDetailsList;
    /**
     * Passed both to each nested AdapterMeal and to the card's click handlers.
     */
    OnMealClickListeners onMealClickListeners;
    private final Context context;

    public MealTypesAdapter(Context context,
                            List<MealTypeDetails> mealTypeDetailsList,
                            OnMealClickListeners onMealClickListeners1) {
        this.context = context;
        this.mealTypeDetailsList = mealTypeDetailsList;
        this.onMealClickListeners = onMealClickListeners1;
    }

    @Override
    public MealTypeViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        MealTypeItemBinding mealTypeItemBinding = DataBindingUtil.inflate(LayoutInflater
                .from(parent.getContext()), R.layout.meal_type_item, parent, false);

        // The view type is the position, so each meal type gets its own food item adapter
        final MealTypeDetails mealTypeDetails = mealTypeDetailsList.get(viewType);

        // The nested adapter receives the meal type's food list and its index (viewType), so
        // food-item events can be tied to their meal type.
        AdapterMeal adapterMeal = new AdapterMeal(context, mealTypeDetails.getFoodItemList(), viewType,
                onMealClickListeners);
        mealTypeItemBinding.foodItemsList.setAdapter(adapterMeal);
        mealTypeItemBinding.foodItemsList.setLayoutManager(new LinearLayoutManager(context));

        return new MealTypeViewHolder(mealTypeItemBinding);
    }


    @Override
    public void onBindViewHolder(final MealTypeViewHolder holder, int position) {
        final MealTypeDetails mealTypeDetails = mealTypeDetailsList.get(position);

        holder.getBinding().mealTypeIcon.setImageResource(mealTypeDetails.getMealTypeIcon());
        holder.getBinding().mealTypeIcon.setColorFilter(new PorterDuffColorFilter(mealTypeDetails.getTintColor(), PorterDuff
                .Mode.SRC_IN));
        holder.getBinding().mealTypeTitle.setText(mealTypeDetails.getMealTypeTitle());
        // Calories are rounded to the nearest whole number, so 245.6 shows as "246 Kcal".
        holder.getBinding().mealTypeCalories.setText(Math.round(mealTypeDetails.getMealTypeCalories()) + " Kcal");
        // The nested adapter is created only once per holder, so it is refreshed here to pick up
        // changes in the food list.
        holder.getBinding().foodItemsList.getAdapter().notifyDataSetChanged();

        // A meal type with food items gets a bold title; an empty one gets the regular typeface
        // and its food list is hidden.
        if (mealTypeDetails.getFoodItemList().size() != 0) {
            holder.getBinding().mealTypeTitle.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.getBinding().mealTypeTitle.setTypeface(Typeface.DEFAULT);
            holder.getBinding().foodItemsList.setVisibility(View.GONE);
        }


        holder.getBinding().addFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the click happens, so the reported index matches
                // the row's current place.
                onMealClickListeners.onAddClick(v, holder.getAdapterPosition());
            }
        });
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nested food list view is passed along with the position so the listener can
                // reach it directly.
                onMealClickListeners.onMealClick(v, holder.getBinding().foodItemsList, holder
                        .getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Holders are only recycled among rows of the same view type, so with one type per
        // position a card's nested adapter is never reused for a different meal type.
        return position;
    }

    @Override
    public int getItemCount() {
        return mealTypeDetailsList == null ? 0 : mealTypeDetailsList.size();
    }

}
