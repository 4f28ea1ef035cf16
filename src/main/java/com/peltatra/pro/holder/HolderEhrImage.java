/*
 * Caches an attached image, its remove icon and its upload progress bar. This lets the binding
 * code show or hide the progress and the remove control per image without new lookups.
 */
package com.peltatra.pro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltatra.pro.R;

/**
 * Cell of recyclerview_horizontal_item_ehr: an attached image, its upload progress and a remove
 * icon.
 */
public class HolderEhrImage extends RecyclerView.ViewHolder {
    public ImageView imageViewRecord;
    public ImageView imgViewRemoveIcon;
    public ProgressBar progressBar;

    /**
     * Unlike the other holders, this one takes no context, only the inflated cell. Each view comes
     * from itemView and is null if its id is missing.
     */
    public HolderEhrImage(View itemView) {
        super(itemView);
        imageViewRecord = (ImageView) itemView.findViewById(R.id.imageview_ehr_record);
        imgViewRemoveIcon = (ImageView) itemView.findViewById(R.id.imageview_remove_image);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_ehr_image);
    }
}
