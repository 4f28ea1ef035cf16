/*
 * Caches the name, enable switch and icon views of one data feed row. They are looked up once when
 * the holder is built, so each bind only sets values on the public fields.
 */
package com.peltatra.pro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Row of recyclerview_item_data_feed: a data feed's icon, name and the switch that enables it.
 */
public class HolderDataFeed extends RecyclerView.ViewHolder {
    public TextView textViewName;
    public Switch switchEnabled;
    public ImageView imageIcon;

    /**
     * The context argument is not stored. The lookups search only itemView, so an id absent from
     * the layout leaves its field null.
     */
    public HolderDataFeed(Context context, View itemView) {
        super(itemView);
        textViewName = (TextView) itemView.findViewById(R.id.textview_data_feed_name);
        switchEnabled = (Switch) itemView.findViewById(R.id.switch_data_feed_enabled);
        imageIcon = (ImageView) itemView.findViewById(R.id.imageview_data_feed_icon);
    }
}
