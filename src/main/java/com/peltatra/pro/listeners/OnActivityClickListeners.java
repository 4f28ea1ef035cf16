/*
 * Callback for a tap on an item's more control, passing the anchor view and the item's list
 * position.
 */
package com.peltatra.pro.listeners;

import android.view.View;

public interface OnActivityClickListeners {
    void onMoreClick(View anchor, int position);
}
