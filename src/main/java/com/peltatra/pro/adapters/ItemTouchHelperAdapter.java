/*
 * Callbacks that let a drag-and-swipe helper move or dismiss adapter items.
 */
package com.peltatra.pro.adapters;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
