/*
 * Fills a grid of dashboard record categories, each cell showing a title, an icon resource and a
 * record-count label. Views are recycled through convertView, with a ViewHolder kept in the view
 * tag, so the child lookups happen only when a cell is first inflated. Counts, items and ids all
 * come from the same public list that is handed to the ArrayAdapter superclass.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;
import com.peltatra.pro.viewmodels.DashboardWidget;

import java.util.List;

public class AdapterEhrGrid extends ArrayAdapter<DashboardWidget> {
    private Context context;
    /**
     * This is the same list object given to super, and getCount and getItem read it directly.
     */
    public List<DashboardWidget> ehrItemList;

    public AdapterEhrGrid(Context context, List<DashboardWidget> objects) {
        super(context, R.layout.ehr_grid_item, objects);
        this.context = context;
        this.ehrItemList = objects;
    }

    @Override
    public int getCount() {
        return ehrItemList.size();
    }

    @Override
    public DashboardWidget getItem(int position) {
        return ehrItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DashboardWidget ehrWidget = ehrItemList.get(position);

        ViewHolder holder;
        // A fresh view is inflated only when there is no recycled one. A recycled view keeps its
        // holder in its tag, so findViewById is not repeated.
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ehr_grid_item, null);

            holder = new ViewHolder();
            holder.textViewCategory = (TextView) convertView.findViewById(R.id.textview_category);
            holder.imageViewCategory = (ImageView) convertView.findViewById(R.id.imageview_category_logo);
            holder.textViewRecord = (TextView) convertView.findViewById(R.id.textview_record);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textViewCategory.setText(ehrWidget.getTitle());
        holder.imageViewCategory.setImageResource(ehrWidget.getIcon());
        // The percentage field is cast to int, so any fractional part is dropped before the label
        // is chosen.
        holder.textViewRecord.setText(getLabel((int) ehrWidget.getPercentage()));
        return convertView;
    }

    /**
     * Turns a count into a label: 0 gives "No Records", 1 gives "1 Record", 5 gives "5 Records",
     * and a negative value gives an empty string.
     */
    private String getLabel(int percentage) {
        if (percentage == 0) {
            return "No Records";
        } else if (percentage == 1) {
            return percentage + " Record";
        } else if (percentage > 1) {
            return percentage + " Records";
        }
        return "";
    }

    /**
     * Caches the three child views of a cell so a recycled view needs no lookups.
     */
    static class ViewHolder {
        TextView textViewCategory;
        TextView textViewRecord;
        ImageView imageViewCategory;
    }

}
