/*
 * Caches the name, quantity, calories and "more" views of one food row. They are looked up once
 * when the holder is created, so rebinding a recycled row only replaces their contents.
 */
package com.peltatra.pro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Row of recyclerview_nutrition_list_item: a food's name, quantity, calories and a "more" button.
 */
public class HolderNutrition extends RecyclerView.ViewHolder {
    public TextView textViewName;
    public TextView textViewQuant;
    public TextView textViewCal;
    public ImageView more;

    /**
     * The context is unused here. The casts fix the expected widget types, so a layout that swaps
     * one of these ids onto another kind of view throws at construction.
     */
    public HolderNutrition(Context context, View itemView) {
        super(itemView);
        textViewName = (TextView) itemView.findViewById(R.id.textview_nutrition_name);
        textViewQuant = (TextView) itemView.findViewById(R.id.textview_nutrition_quant);
        textViewCal = (TextView) itemView.findViewById(R.id.textview_nutrition_cal);
        more = (ImageView) itemView.findViewById(R.id.imageview_nutrition_more);
    }
}
