package com.peltatra.pro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Row of recyclerview_item_search: the name of a food or exercise found by a search.
 */
public class HolderSearch extends RecyclerView.ViewHolder {
    public TextView textViewName;

    public HolderSearch(Context context, View itemView) {
        super(itemView);
        textViewName = (TextView) itemView.findViewById(R.id.textview_search_name);
    }
}
