/*
 * Binds a reminder row and gives typed access to its done button, title and sub text. The inflate
 * overloads produce the row, bind checks the root tag, and the constructor reads the three views
 * from their mapBindings slots, tags the root and posts a first rebind. No variable feeds these
 * views, so each binding pass only resets the dirty flag that hasPendingBindings checks.
 */
package com.peltatra.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Binds reminder_list_item, one reminder: a RelativeLayout root, a done button, the reminder's
 * title and its sub text, found by id, with no includes, variables or observed fields.
 */
public class ReminderListItemBinding extends ViewDataBinding {
    public final Button buttonDone;
    private final RelativeLayout mboundView0;
    public final TextView reminderTitle;
    public final TextView subText;
    /**
     * -1 sets every bit, so a new row binding is pending until its first executeBindings sets this
     * to 0.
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
        sViewsWithIds.put(R.id.button_done, 1);
        sViewsWithIds.put(R.id.reminderTitle, 2);
        sViewsWithIds.put(R.id.sub_text, 3);
    }

    /**
     * root must be the row's root view. A widget of another type in any slot makes its cast below
     * throw ClassCastException.
     */
    public ReminderListItemBinding(DataBindingComponent bindingComponent, View root) {
        // 0 because no local fields are observed.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Four slots: the root at 0, then the button, title and sub text at 1, 2 and 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.buttonDone = (Button) bindings[1];
        // The row's root has to be a RelativeLayout.
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the layout's binding tag; setRootTag below attaches this binding to the root.
        this.mboundView0.setTag(null);
        this.reminderTitle = (TextView) bindings[2];
        this.subText = (TextView) bindings[3];
        setRootTag(root);
        // Sets the flag and posts a rebind, so hasPendingBindings is true until it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // Only bit 0x1 is ever set.
                    mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Uses the same lock as invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // No variables are declared, so every id is refused with false.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so no change ever asks for a rebind.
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

    public static ReminderListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Takes DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ReminderListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the row and attaches it to root only when attachToRoot is true.
        return (ReminderListItemBinding)DataBindingUtil.<ReminderListItemBinding>inflate(inflater, R.layout.reminder_list_item, root, attachToRoot, bindingComponent);
    }
    public static ReminderListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ReminderListItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then passes the view to bind for the tag check.
        return bind(inflater.inflate(R.layout.reminder_list_item, null, false), bindingComponent);
    }
    public static ReminderListItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ReminderListItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A null tag, or a view from another layout, throws here with the tag that was found in
        // the message.
        if (!"layout/reminder_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReminderListItemBinding(bindingComponent, view);
    }
}
