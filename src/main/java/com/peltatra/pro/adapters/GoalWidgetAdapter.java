/*
 * Shows dashboard widgets as tiles, each with a title, subtitle, tinted icon, coloured background
 * and a CircleDisplay ring filled to the widget's percentage. The class also implements
 * ItemTouchHelperAdapter, so drag gestures reorder widgetList in place and tell the RecyclerView
 * about the move. Taps go through each WidgetViewHolder to the OnItemClickListener given at
 * construction, together with the holder's position.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatra.pro.CircleDisplay;
import com.peltatra.pro.R;
import com.peltatra.pro.viewmodels.DashboardWidget;

import java.util.Collections;
import java.util.List;

// Contains the tuples and knows how to lay out the layout for each item.
public class GoalWidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ItemTouchHelperAdapter {
    /**
     * onItemMove reorders this list directly, so the caller's list follows the drag order after
     * each move.
     */
    public List<DashboardWidget> widgetList;
    private Context context;
    private OnItemClickListener itemClickListener;

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Shifts the item one step at a time with adjacent swaps, which keeps every other item in its
     * relative order. Moving from 1 to 3 swaps (1,2) and then (2,3): the item ends at 3, and the
     * items that were at 2 and 3 move up to 1 and 2.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(widgetList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(widgetList, i, i - 1);
            }
        }
        // One move notification covers the whole shift, which matches the net effect of the swaps.
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells the caller the move was applied.
        return true;
    }


    public interface OnItemClickListener {
        void onItemClicked(View v, int position);
    }

    public class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView subTitle;
        public RelativeLayout container;
        public ImageView icon;
        public CircleDisplay circleDisplay;

        public WidgetViewHolder(View view) {
            super(view);

            circleDisplay = (CircleDisplay) view.findViewById(R.id.circleDisplay);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            icon = (ImageView) view.findViewById(R.id.icon);
            container = (RelativeLayout) view.findViewById(R.id.container);

            // The holder is its own click listener, so the position is read when the click
            // happens.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // itemClickListener is called without a null check, so a listener must be supplied at
            // construction.
            itemClickListener.onItemClicked(v, getPosition());
        }

    }

    public GoalWidgetAdapter(Context context, List<DashboardWidget> widgetList, OnItemClickListener listener) {
        this.context = context;
        this.widgetList = widgetList;
        this.itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so any holder can be recycled for any position and the
        // cast in onBindViewHolder always succeeds.
        return 0;
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creates ViewHolders that hold the layout's view and some info about their place
        // within the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_widget_grid_item, parent, false);

        return new WidgetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Informs the ViewHolders of the data for each position

        DashboardWidget widget = widgetList.get(position);

        WidgetViewHolder widgetViewHolder = (WidgetViewHolder) holder;
        widgetViewHolder.title.setText(widget.getTitle());
        widgetViewHolder.subTitle.setText(widget.getSubTitle());
        widgetViewHolder.icon.setImageResource(widget.getIcon());
        // widget.getColor() is a colour resource id, resolved here for both the icon tint and the
        // container background.
        widgetViewHolder.icon.setColorFilter(context.getResources().getColor(widget.getColor()));
        widgetViewHolder.container.setBackgroundColor(context.getResources().getColor(widget.getColor()));

        // The ring is set up again on every bind: white, not touchable, without text, and with an
        // animation duration of 3000.
        widgetViewHolder.circleDisplay.setTouchEnabled(false);
        widgetViewHolder.circleDisplay.setAnimDuration(3000);
        widgetViewHolder.circleDisplay.setValueWidthPercent(32f);
        widgetViewHolder.circleDisplay.setDrawText(false);
        widgetViewHolder.circleDisplay.setColor(context.getResources().getColor(R.color.White));
        widgetViewHolder.circleDisplay.setFormatDigits(1);
        widgetViewHolder.circleDisplay.setUnit("%");
        widgetViewHolder.circleDisplay.setStepSize(0.5f);
        // The percentage is drawn against a maximum of 100, and true animates the fill.
        widgetViewHolder.circleDisplay.showValue(widget.getPercentage(), 100f, true);

    }

    @Override
    public int getItemCount() {
        return widgetList.size();
    }
}
