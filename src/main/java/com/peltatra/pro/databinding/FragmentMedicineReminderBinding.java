/*
 * Binds the medicine reminder screen so callers get its RecyclerView as a typed field. The inflate
 * overloads create the view, bind verifies the root tag, and the constructor maps the root and the
 * list by slot before requesting a first rebind. Since no variables exist, executeBindings only
 * clears the dirty flag; filling the list is left to whoever holds remindersList.
 */
package com.peltatra.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peltatra.pro.R;

/**
 * Binds fragment_medicine_reminder, the medicine reminders screen: a FrameLayout root holding the
 * reminders list, found by id, with no includes, variables or observed fields.
 */
public class FragmentMedicineReminderBinding extends ViewDataBinding {
    private final FrameLayout mboundView0;
    public final RecyclerView remindersList;
    /**
     * Begins at -1, all bits set, so hasPendingBindings is true right after construction. It stays
     * true until the first executeBindings zeroes it.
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
        sViewsWithIds.put(R.id.reminders_list, 1);
    }

    /**
     * root must be this screen's root view, or a cast below throws ClassCastException.
     */
    public FragmentMedicineReminderBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observed local fields.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Two slots: the FrameLayout root at 0 and the list at 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the layout's binding tag; setRootTag below attaches this binding to the root.
        this.mboundView0.setTag(null);
        // Must be a RecyclerView from the support library package imported here.
        this.remindersList = (RecyclerView) bindings[1];
        setRootTag(root);
        // Marks the binding pending and posts a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // Only bit 0x1 is used.
                    mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Shares its lock with invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // There are no variables, so any id gets false and the value is dropped.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so this always returns false.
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

    public static FragmentMedicineReminderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentMedicineReminderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // Added to root only when attachToRoot is true.
        return (FragmentMedicineReminderBinding)DataBindingUtil.<FragmentMedicineReminderBinding>inflate(inflater, R.layout.fragment_medicine_reminder, root, attachToRoot, bindingComponent);
    }
    public static FragmentMedicineReminderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentMedicineReminderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent, then checked by bind.
        return bind(inflater.inflate(R.layout.fragment_medicine_reminder, null, false), bindingComponent);
    }
    public static FragmentMedicineReminderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentMedicineReminderBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws for a null tag or a view from another layout, and shows the tag that was found.
        if (!"layout/fragment_medicine_reminder_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMedicineReminderBinding(bindingComponent, view);
    }
}
