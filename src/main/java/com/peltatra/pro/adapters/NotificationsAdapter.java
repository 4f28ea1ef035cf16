/*
 * Feeds a RecyclerView of notification rows and picks, per item, either a text-only layout or one
 * with an image. getItemViewType decides the type from the item's type string and image URL.
 * onCreateViewHolder inflates the matching layout and passes the type to the view holder.
 * onBindViewHolder fills the title, text and formatted date, and for image rows only it loads the
 * picture with Picasso. The two type constants are the shared key that keeps these steps in
 * agreement.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltatra.pro.R;
import com.peltatra.pro.models.NotificationItem;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    private List<NotificationItem> notificationItems;
    /**
     * View type values returned by getItemViewType and compared in onCreateViewHolder,
     * onBindViewHolder and the view holder, so the two must stay distinct.
     */
    private int ITEM_TYPE_TEXT = 1;
    private int ITEM_TYPE_IMAGE = 2;
    private Context context;

    public NotificationsAdapter(List<NotificationItem> notificationItems, Context context) {
        this.notificationItems = notificationItems;
        this.context = context;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == ITEM_TYPE_TEXT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_notification, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_notification_image, parent, false);
        }
        NotificationViewHolder tvh = new NotificationViewHolder(v, viewType);
        return tvh;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.tvNotificationTitle.setText(notificationItems.get(position).getTitle());
        holder.tvNotificationText.setText(notificationItems.get(position).getText());
        holder.tvNotificationDate.setText(notificationItems.get(position).getCreatedOnFormatted(context));

        // Only image rows have an ImageView looked up in the holder, and text rows leave it null,
        // so the load is guarded by the same type test.
        if (getItemViewType(position) == ITEM_TYPE_IMAGE) {

            // fit() and centerCrop() scale the picture to the ImageView's measured size and crop
            // whatever overflows it.
            Picasso.with(context)
                    .load(notificationItems.get(position).getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(holder.ivNotificationImage);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // An item is an image row only if its type is exactly "image" and its URL is neither null
        // nor empty. An "image" item with an empty URL falls back to the text layout.
        return notificationItems.get(position).getType().equals("image") && !TextUtils.isEmpty(notificationItems.get(position).getImageUrl())
                ? ITEM_TYPE_IMAGE
                : ITEM_TYPE_TEXT;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return notificationItems == null ? 0 : notificationItems.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView tvNotificationTitle;
        TextView tvNotificationText;
        TextView tvNotificationDate;
        ImageView ivNotificationImage;

        public NotificationViewHolder(View itemView, int itemType) {
            super(itemView);
            tvNotificationTitle = (TextView) itemView.findViewById(R.id.tv_notification_title);
            tvNotificationText = (TextView) itemView.findViewById(R.id.tv_notification_text);
            tvNotificationDate = (TextView) itemView.findViewById(R.id.tv_notification_date);
            // The image view is looked up only for image rows, because every other type inflates
            // the text layout.
            if (itemType == ITEM_TYPE_IMAGE) {
                ivNotificationImage = (ImageView) itemView.findViewById(R.id.iv_notification_image);
            }
        }

    }

}
