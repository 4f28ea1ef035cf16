/*
 * Shows a checklist of MultiSelectItems in which the item titled "None" excludes all the others.
 * On a checkbox click the registered listener is told first, then either "None" or every other
 * item is unchecked in the model. Each item whose flag is cleared is then notified so its row
 * rebinds. The adapter never writes the clicked item's own new state into the model; it only
 * passes that state to the listener, while a rebind always reads isChecked().
 */
package com.peltatra.pro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatra.pro.R;
import com.peltatra.pro.models.MultiSelectItem;

import java.util.ArrayList;

public class AdapterMultiSelect extends RecyclerView.Adapter<AdapterMultiSelect.MyViewHolder> {

    private ArrayList<MultiSelectItem> items;

    public AdapterMultiSelect(ArrayList<MultiSelectItem> items) {
        this.items = items;
    }

    /**
     * Looks up the row's views once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutSubSection;
        CheckBox cbItemName;

        CheckBox cbSubSectionItemMedicine, cbSubSectionItemFood, cbSubSectionItemNoControl;

        TextView tvTreatmentTitle;

        MyViewHolder(View itemView) {
            super(itemView);
            layoutSubSection = (LinearLayout) itemView.findViewById(R.id.item_sub_section);

            cbItemName = (CheckBox) itemView.findViewById(R.id.cb_item_name);
            cbSubSectionItemMedicine = (CheckBox) itemView.findViewById(R.id.cb_sub_section_item_medicine);
            cbSubSectionItemFood = (CheckBox) itemView.findViewById(R.id.cb_sub_section_item_food);
            cbSubSectionItemNoControl = (CheckBox) itemView.findViewById(R.id.cb_sub_section_item_no_control);
            tvTreatmentTitle = (TextView) itemView.findViewById(R.id.tv_treatment_title);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_multiselect_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The holder's adapter position is read here instead of the position argument.
        MultiSelectItem item = items.get(holder.getAdapterPosition());
        holder.cbItemName.setText(item.getTitle());
        holder.cbItemName.setChecked(item.isChecked());

        holder.cbItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before any exclusivity clearing, so it sees the other items'
                // checked flags as they were before this click.
                if (itemCheckedChangeListener != null) {
                    itemCheckedChangeListener.onItemCheckedChanged(items.get(holder.getAdapterPosition()), holder.getAdapterPosition(), holder.cbItemName.isChecked());
                }
                // "None" is exclusive with every other option
                if (!items.get(holder.getAdapterPosition()).getTitle().equals("None") && holder.cbItemName.isChecked()) {
                    // For example, checking "Fish" while "None" is checked clears "None" and
                    // rebinds its row.
                    unCheckNone();
                }
                // Checking "None" clears every other item; with three others checked, all three
                // are set to false and each of their rows is notified.
                if (holder.cbItemName.isChecked() && items.get(holder.getAdapterPosition()).getTitle().equals("None")) {
                    unCheckOtherItems();
                }
            }
        });
    }

    /**
     * Scans the whole list using an exact, case-sensitive title match, so every item titled "None"
     * is cleared.
     */
    private void unCheckNone() {
        for (int i = 0; i < items.size(); i++) {
            MultiSelectItem item = items.get(i);
            if (item.getTitle().equals("None")) {
                item.setChecked(false);
                // Rebinding the row makes its checkbox show the updated model flag.
                notifyItemChanged(i);
            }
        }
    }

    private void unCheckOtherItems() {
        for (int i = 0; i < items.size(); i++) {
            MultiSelectItem item = items.get(i);
            if (!item.getTitle().equals("None")) {
                item.setChecked(false);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }


    private ItemCheckedChangeListener itemCheckedChangeListener;

    public interface ItemCheckedChangeListener {
        void onItemCheckedChanged(MultiSelectItem item, int adapterPosition, boolean isChecked);
    }

    /**
     * Holds one listener; a later call replaces it.
     */
    public void addItemCheckedChangedListener(ItemCheckedChangeListener itemCheckedChangeListener) {
        this.itemCheckedChangeListener = itemCheckedChangeListener;
    }
}
