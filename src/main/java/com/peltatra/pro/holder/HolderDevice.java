/*
 * Caches the name, description, "connected" label and icon views of one device row. They are
 * looked up once per holder, so rebinding a recycled row only writes new values into these public
 * fields.
 */
package com.peltatra.pro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Row of recyclerview_item_device: a device's icon, name, description and a "connected" label.
 */
public class HolderDevice extends RecyclerView.ViewHolder {
    public TextView textViewName;
    public TextView textViewDescription;
    public TextView textViewConnected;
    public ImageView imageIcon;

    /**
     * The context is not kept. The connected label is looked up like the other views whatever the
     * device's state, so showing or hiding it is left to the binding code.
     */
    public HolderDevice(Context context, View itemView) {
        super(itemView);
        textViewName = (TextView) itemView.findViewById(R.id.textview_device_name);
        textViewDescription = (TextView) itemView.findViewById(R.id.textview_device_description);
        textViewConnected = (TextView) itemView.findViewById(R.id.textview_device_connected);
        imageIcon = (ImageView) itemView.findViewById(R.id.imageview_device_icon);
    }
}
