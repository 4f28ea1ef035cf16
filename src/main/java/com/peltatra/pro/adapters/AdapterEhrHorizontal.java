/*
 * Shows a horizontal strip of record images, each with a remove icon. Items in edit mode pass
 * their path straight to Picasso. Other items show a progress bar while loading and then load
 * their path as a local file, but only if that file exists. A tap on a remove icon reports the
 * position it was bound at to the one registered OnImageRemovedListener.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.peltatra.pro.R;
import com.peltatra.pro.holder.HolderEhrImage;
import com.peltatra.pro.models.CustomImage;

import java.io.File;
import java.util.List;

public class AdapterEhrHorizontal extends RecyclerView.Adapter<HolderEhrImage> {

    private List<CustomImage> customImages;
    private Context mContext;

    public AdapterEhrHorizontal(Context _context, List<CustomImage> customImages) {
        mContext = _context;
        this.customImages = customImages;
    }


    @Override
    public HolderEhrImage onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recyclerview_horizontal_item_ehr,
                viewGroup, false);
        return new HolderEhrImage(view);
    }

    @Override
    public void onBindViewHolder(final HolderEhrImage viewHolder, int i) {
        final String item = customImages.get(i).getPath();
        // In edit mode the path goes to Picasso as a string, so it may be a URI or URL. Otherwise
        // it is treated as a local filesystem path.
        if (!customImages.get(i).isEditMode()) {
            if (customImages.get(i).isLoading()) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                File file = new File(item);
                // No load is started when the local file is absent.
                if (file.exists()) {
                    Picasso.with(mContext).load(file).into(viewHolder.imageViewRecord);
                }
            }
        } else {
            Picasso.with(mContext).load(customImages.get(i).getPath()).into(viewHolder.imageViewRecord);
        }
        // The tag stores the position captured at bind time. The caller must re-notify after
        // removing an item, or the tags of the rows that follow will point one place too far.
        viewHolder.imgViewRemoveIcon.setTag(i);
        viewHolder.imgViewRemoveIcon.setOnClickListener(clkRemove);
    }

    @Override
    public int getItemCount() {
        return customImages.size();
    }

    private View.OnClickListener clkRemove = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Remove taps are ignored until a listener has been registered.
            if (onImageRemovedListener != null) {
                onImageRemovedListener.onImageRemoved((Integer) v.getTag());
            }

        }
    };

    /**
     * Only one listener is held.
     */
    private OnImageRemovedListener onImageRemovedListener;

    public interface OnImageRemovedListener {
        void onImageRemoved(int position);
    }

    /**
     * A second call replaces the earlier listener, and passing null stops the reporting.
     */
    public void addOnImageRemovedListener(OnImageRemovedListener onImageRemovedListener) {
        this.onImageRemovedListener = onImageRemovedListener;
    }


}
