/*
 * Lists places (Place.Result) with name, vicinity and distance, built through data binding. Taps
 * on a row and taps on its call icon go to an OnContactPlaceClickListener. Each click passes the
 * holder's current adapter position and the item at that position, both looked up when the click
 * happens rather than when the row was bound.
 */
package com.peltatra.pro.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.R;
import com.peltatra.pro.databinding.EmergencyContactListItemBinding;
import com.peltatra.pro.listeners.OnContactPlaceClickListener;
import com.peltatra.pro.models.Place;

import java.util.List;

public class EmergencyContactListAdapter extends
        RecyclerView.Adapter<EmergencyContactListAdapter.EmergencyContactViewHolder> {
    private final List<Place.Result> contactList;
    /**
     * Package-private and used without a null check in both click handlers, so it must be non-null
     * whenever a row can be clicked.
     */
    OnContactPlaceClickListener onContactPlaceClickListener;

    public EmergencyContactListAdapter(List<Place.Result> contactList, OnContactPlaceClickListener
            onContactPlaceClickListener) {
        this.contactList = contactList;
        this.onContactPlaceClickListener = onContactPlaceClickListener;
    }

    @Override
    public EmergencyContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EmergencyContactListItemBinding emergencyContactListItemBinding = DataBindingUtil.inflate(LayoutInflater
                .from(parent.getContext()), R.layout.emergency_contact_list_item, null, false);
        return new EmergencyContactViewHolder(emergencyContactListItemBinding);
    }

    @Override
    public void onBindViewHolder(final EmergencyContactViewHolder holder, int position) {
        Place.Result contact = contactList.get(position);
        holder.emergencyContactListItemBinding.contactNameTextview.setText(contact.getName());
        holder.emergencyContactListItemBinding.contactAddressTextview.setText(contact.getVicinity());
        // The distance is divided by 1000 and shown with two decimals, so 1530 becomes "1.53 kms";
        // String.format uses the default locale, so some locales show a comma as the separator.
        holder.emergencyContactListItemBinding.contactDistanceTextview.setText(String.format("%.2f", (contact
                .getDistance() / 1000.00)) + " kms");


        // getAdapterPosition is read when the click happens, so the reported position and item
        // follow later inserts or moves instead of the position captured at bind time.
        holder.emergencyContactListItemBinding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactPlaceClickListener.onContactPlaceClick(holder.getAdapterPosition(), contactList.get
                        (holder.getAdapterPosition()));
            }
        });

        holder.emergencyContactListItemBinding.callImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactPlaceClickListener.onContactPlaceCallClick(holder.getAdapterPosition(), contactList.get
                        (holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return contactList == null ? 0 : contactList.size();
    }

    /**
     * Keeps the generated binding so onBindViewHolder can reach the row views through its fields
     * instead of findViewById.
     */
    class EmergencyContactViewHolder extends RecyclerView.ViewHolder {
        EmergencyContactListItemBinding emergencyContactListItemBinding;

        public EmergencyContactViewHolder(EmergencyContactListItemBinding emergencyContactListItemBinding) {
            super(emergencyContactListItemBinding.getRoot());
            this.emergencyContactListItemBinding = emergencyContactListItemBinding;
        }
    }
}
