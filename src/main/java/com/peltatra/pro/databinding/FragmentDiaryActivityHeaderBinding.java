/*
 * Exposes the activity diary header's four figure views as typed fields and keeps a single dirty
 * flag. The inflate overloads either go through DataBindingUtil or inflate the layout and pass the
 * view to bind. bind checks the root tag before running the constructor, which maps views by slot,
 * tags the root and requests the first rebind. Binding passes only reset the flag, because no
 * variable or observed value feeds these views.
 */
package com.peltatra.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Binds fragment_diary_activity_header, the activity diary's header: a LinearLayout root and the
 * exercise time, distance, calorie and step figures, found by id, with no includes, variables or
 * observed fields.
 */
public class FragmentDiaryActivityHeaderBinding extends ViewDataBinding {
    private final LinearLayout mboundView0;
    public final TextView textViewExCalorie;
    public final TextView textViewExDistance;
    public final TextView textViewExSteps;
    public final TextView textViewExTime;
    /**
     * -1 sets every bit, so a new binding reports pending work. The first executeBindings sets it
     * to 0, and invalidateAll sets it back to 1.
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
        sViewsWithIds.put(R.id.text_view_ex_time, 1);
        sViewsWithIds.put(R.id.text_view_ex_distance, 2);
        sViewsWithIds.put(R.id.text_view_ex_calorie, 3);
        sViewsWithIds.put(R.id.text_view_ex_steps, 4);
    }

    /**
     * root must be the inflated header's root. A view of another type in any slot makes its cast
     * below throw ClassCastException.
     */
    public FragmentDiaryActivityHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, since no value here is watched.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Five slots: the root at 0 and the four text views at 1 to 4, matching the highest value
        // in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // The root must be a LinearLayout, or this cast fails.
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout's binding tag; setRootTag below attaches this binding to the root.
        this.mboundView0.setTag(null);
        this.textViewExCalorie = (TextView) bindings[3];
        this.textViewExDistance = (TextView) bindings[2];
        this.textViewExSteps = (TextView) bindings[4];
        this.textViewExTime = (TextView) bindings[1];
        setRootTag(root);
        // Leaves the binding dirty and posts a rebind, so hasPendingBindings is true until that
        // rebind runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // Only bit 0x1 exists, because there are no variables that would need their
                    // own bits.
                    mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The lock pairs with the writes in invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // No variables are declared, so any id returns false and the value is ignored.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are registered for observation, so this always reports that nothing changed.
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

    public static FragmentDiaryActivityHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Falls back to the default DataBindingComponent from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDiaryActivityHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the header and adds it to root only when attachToRoot is true.
        return (FragmentDiaryActivityHeaderBinding)DataBindingUtil.<FragmentDiaryActivityHeaderBinding>inflate(inflater, R.layout.fragment_diary_activity_header, root, attachToRoot, bindingComponent);
    }
    public static FragmentDiaryActivityHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDiaryActivityHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated detached from any parent, then validated and wrapped by bind.
        return bind(inflater.inflate(R.layout.fragment_diary_activity_header, null, false), bindingComponent);
    }
    public static FragmentDiaryActivityHeaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDiaryActivityHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view that is not this layout's root, including one with a null tag, and puts
        // the tag that was found in the message.
        if (!"layout/fragment_diary_activity_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDiaryActivityHeaderBinding(bindingComponent, view);
    }
}
