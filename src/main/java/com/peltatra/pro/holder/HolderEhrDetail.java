/*
 * Holds the single document image view of a health record cell, looked up once so that recycling
 * the cell only swaps the image.
 */
package com.peltatra.pro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.peltatra.pro.R;

/**
 * Cell of recyclerview_item_ehr_detail_image: one document image of a health record.
 */
public class HolderEhrDetail extends RecyclerView.ViewHolder {
    public ImageView imageViewDoc;

    /**
     * The context argument is ignored. A layout without this id leaves imageViewDoc null.
     */
    public HolderEhrDetail(Context context, View itemView) {
        super(itemView);
        imageViewDoc = (ImageView) itemView.findViewById(R.id.imageview_ehr_doc);
    }
}
