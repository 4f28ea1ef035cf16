package com.peltatra.pro.holder;

import android.support.v7.widget.RecyclerView;

import com.peltatra.pro.databinding.MealTypeItemBinding;

/**
 * Row of meal_type_item, kept through its binding: a meal's header and its nested food list.
 */
public class MealTypeViewHolder extends RecyclerView.ViewHolder {
    private final MealTypeItemBinding binding;

    public MealTypeViewHolder(MealTypeItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public MealTypeItemBinding getBinding() {
        return binding;
    }
}
