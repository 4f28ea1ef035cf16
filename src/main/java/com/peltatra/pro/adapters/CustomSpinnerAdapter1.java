package com.peltatra.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;

import java.util.ArrayList;

/**
 * Spinner of labels, each shown with the icon at the same index, both closed and in the drop-down.
 */
public class CustomSpinnerAdapter1 extends ArrayAdapter<String> {
    private final int layoutRes;
    private final ArrayList<String> labels;
    private final Integer[] icons;

    public CustomSpinnerAdapter1(Context context, int layoutRes, ArrayList<String> labels, Integer[] icons) {
        super(context, layoutRes, labels);
        this.layoutRes = layoutRes;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent);
    }

    private View getRow(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.spinner_item_icon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.spinner_item_text)).setText(labels.get(position));
        return convertView;
    }
}
