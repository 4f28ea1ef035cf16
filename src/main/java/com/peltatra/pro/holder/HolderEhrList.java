/*
 * Caches the type icon, test name, lab and date views of one health record row. They are found
 * once by id, so each bind only sets their values through the public fields.
 */
package com.peltatra.pro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Row of recyclerview_item_ehr: a health record's type icon, test name, lab and date.
 */
public class HolderEhrList extends RecyclerView.ViewHolder {
    public ImageView imageViewType;
    public TextView textViewName;
    public TextView textViewLab;
    public TextView textViewDate;

    /**
     * The context is not stored. Every lookup is confined to itemView, and an id missing from the
     * layout leaves that field null.
     */
    public HolderEhrList(Context context, View itemView) {
        super(itemView);
        imageViewType = (ImageView) itemView.findViewById(R.id.imageview_ehr_type);
        textViewName = (TextView) itemView.findViewById(R.id.textview_ehr_name);
        textViewLab = (TextView) itemView.findViewById(R.id.textview_ehr_lab);
        textViewDate = (TextView) itemView.findViewById(R.id.textview_ehr_date);
    }
}
