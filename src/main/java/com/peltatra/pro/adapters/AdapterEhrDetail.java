/*
 * Shows the image files attached to a health record, each loaded by Picasso from the server base
 * URL joined to the file's relative path. Tapping an image opens FullscreenImageActivity with that
 * relative path as its "filename" extra.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.peltatra.pro.FullscreenImageActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.holder.HolderEhrDetail;
import com.peltatra.pro.models.FileEhr;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.List;

public class AdapterEhrDetail extends RecyclerView.Adapter<HolderEhrDetail> {
    private List<FileEhr> itemList;
    private Context context;

    public AdapterEhrDetail(Context context, List<FileEhr> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public HolderEhrDetail onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout_* attributes of the item XML are not
        // applied to the row.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_ehr_detail_image, null);
        HolderEhrDetail rcv = new HolderEhrDetail(context, layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(HolderEhrDetail holder, final int position) {
        // The URL is plain string concatenation, so the stored path and the base URL must fit
        // together without an extra or missing separator.
        Picasso.with(context).load(RetrofitManager.getBaseUrl() + itemList.get(position).getFilePath()).into(holder.imageViewDoc);
        // The tag holds the relative path, not the full URL, and the fullscreen screen is handed
        // that same relative value.
        holder.itemView.setTag(itemList.get(position).getFilePath());
        holder.itemView.setOnClickListener(clkItem);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    private View.OnClickListener clkItem = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The Intent is built with the application context but started through the adapter's
            // own context.
            Intent i = new Intent(context.getApplicationContext(), FullscreenImageActivity.class);
            i.putExtra("filename", (String) view.getTag());
            context.startActivity(i);
        }
    };
}
