/*
 * Caches the six views of one prescription row: the pill icon, name, frequency, remarks, date and
 * the active label. Because they are found once, binding a recycled row only writes the medicine's
 * values into these public fields.
 */
package com.peltatra.pro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Row of recyclerview_item_prescription: a medicine's pill icon, name, frequency, remarks, date
 * and whether it is still active.
 */
public class HolderPrescription extends RecyclerView.ViewHolder {
    public TextView textViewName;
    public TextView textViewFrequency;
    public TextView textViewRemarks;
    public TextView textViewDate;
    public TextView textViewActive;
    public ImageView imageIcon;

    /**
     * The context argument is not kept. All six lookups search only itemView, and any id the
     * layout lacks leaves its field null rather than failing here.
     */
    public HolderPrescription(Context context, View itemView) {
        super(itemView);
        textViewName = (TextView) itemView.findViewById(R.id.textview_prescription_name);
        textViewFrequency = (TextView) itemView.findViewById(R.id.textview_prescription_frequency);
        textViewRemarks = (TextView) itemView.findViewById(R.id.textview_prescription_remarks);
        textViewDate = (TextView) itemView.findViewById(R.id.textview_prescription_date);
        textViewActive = (TextView) itemView.findViewById(R.id.textview_prescription_active);
        imageIcon = (ImageView) itemView.findViewById(R.id.imageview_prescription_icon);
    }
}
