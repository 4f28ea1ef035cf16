/*
 * Gives callers typed access to the contact row's icon and three text views without searching by
 * id. Every static inflate and bind overload ends in the constructor, either directly or through
 * DataBindingUtil. The constructor reads the views out of the array that mapBindings fills, tags
 * the root and marks the binding dirty. With no variables, the dirty flag is the only state:
 * invalidateAll sets it and executeBindings clears it when the framework runs the rebind that was
 * requested.
 */
package com.peltatra.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Binds emergency_contact_list_item, one nearby place: a RelativeLayout root, a call icon and the
 * place's name, address and distance, found by id, with no includes, variables or observed fields.
 */
public class EmergencyContactListItemBinding extends ViewDataBinding {
    public final ImageView callImageview;
    public final TextView contactAddressTextview;
    public final TextView contactDistanceTextview;
    public final TextView contactNameTextview;
    private final RelativeLayout mboundView0;
    /**
     * Starts at -1, with every bit set, so the binding counts as pending from the moment it is
     * built. It reads 0 after each executeBindings and 1 after each invalidateAll.
     */
    private long mDirtyFlags = -1;

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each value is a slot in the array mapBindings returns; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.call_imageview, 1);
        sViewsWithIds.put(R.id.contact_name_textview, 2);
        sViewsWithIds.put(R.id.contact_address_textview, 3);
        sViewsWithIds.put(R.id.contact_distance_textview, 4);
    }

    /**
     * Expects root to be this layout's own root view. Each cast below throws ClassCastException if
     * the view in a slot is a different widget type.
     */
    public EmergencyContactListItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the number of observed local fields, since nothing here is watched for changes.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Size 5 covers slot 0 for the root plus the four id slots, so the highest slot, 4, fits.
        // Adding an id with slot 5 would need this size raised to 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.callImageview = (ImageView) bindings[1];
        this.contactAddressTextview = (TextView) bindings[3];
        this.contactDistanceTextview = (TextView) bindings[4];
        this.contactNameTextview = (TextView) bindings[2];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the layout's binding tag; setRootTag below attaches this binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules a rebind, so hasPendingBindings reports true until that first pass clears the
        // flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // Any nonzero value counts as pending. Only bit 0x1 is used, as there are no
                    // variables to track.
                    mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the same lock that invalidateAll and executeBindings use, so a
            // change made on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // The layout declares no variables, so every id is rejected, the value is dropped, and
            // the caller gets false.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observed fields, so any call here returns false and asks
        // for no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Nothing is bound here, so a run only clears the flags under the lock.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static EmergencyContactListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passes the default DataBindingComponent held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static EmergencyContactListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (EmergencyContactListItemBinding)DataBindingUtil.<EmergencyContactListItemBinding>inflate(inflater, R.layout.emergency_contact_list_item, root, attachToRoot, bindingComponent);
    }
    public static EmergencyContactListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static EmergencyContactListItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no container layout params apply, then checks the root tag
        // through bind.
        return bind(inflater.inflate(R.layout.emergency_contact_list_item, null, false), bindingComponent);
    }
    public static EmergencyContactListItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static EmergencyContactListItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Data binding puts this tag on the layout's root at build time. A null tag, or a view
        // from another layout, fails the check, and the exception message shows the tag that was
        // found.
        if (!"layout/emergency_contact_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new EmergencyContactListItemBinding(bindingComponent, view);
    }
}
