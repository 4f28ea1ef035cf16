/*
 * Three callbacks for meal lists: add, tap on a meal, and a menu for one item located by meal-type
 * position and item position.
 */
package com.peltatra.pro.listeners;

import android.view.View;

public interface OnMealClickListeners {
    void onAddClick(View view, int position);
    void onMealClick(View view,View anchor, int position);
    void onMoreClick(View anchor, int mealTypePosition, int itemPosition);
}
