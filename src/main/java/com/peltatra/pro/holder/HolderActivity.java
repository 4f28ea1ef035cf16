/*
 * Caches the views of one activity row so that an adapter can fill them on each bind without
 * searching the row's view tree again. The constructor looks each view up once by id, and the
 * public fields let the binding code set the icon, texts and "more" button directly.
 */
package com.peltatra.pro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Row of recyclerview_activity_list_item: the activity's type icon, detail, calories, time and a
 * "more" button.
 */
public class HolderActivity extends RecyclerView.ViewHolder {
    /**
     * The holder keeps the context it is given, but none of its own code reads it.
     */
    public Context context;
    public ImageView imageViewType;
    public TextView textViewDetail;
    public TextView textViewCal;
    public TextView textViewTime;
    public ImageView more;

    /**
     * Each lookup searches only itemView. An id missing from the inflated layout leaves its field
     * null, and a view of another type makes the cast throw.
     */
    public HolderActivity(Context context, View itemView) {
        super(itemView);
        this.context = context;
        imageViewType = (ImageView) itemView.findViewById(R.id.imageview_activity_type);
        textViewDetail = (TextView) itemView.findViewById(R.id.textview_activity_detail);
        textViewCal = (TextView) itemView.findViewById(R.id.textview_activity_cal);
        textViewTime = (TextView) itemView.findViewById(R.id.textview_activity_time);
        more = (ImageView) itemView.findViewById(R.id.imageview_activity_more);
    }
}
