/*
 * Binds the fragment_emergency_contacts layout: the constructor stores the CoordinatorLayout root
 * and five views found by id, namely the type container, label, type spinner, list label and
 * contacts list, as public fields. It has no includes, observed fields or variables. The dirty
 * flag only records that a pass was requested, and a pass does nothing but reset it. Callers
 * obtain instances through the static inflate overloads or bind, which checks the root tag.
 */
package com.peltatra.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltatra.pro.R;

public class FragmentEmergencyContactsBinding extends ViewDataBinding {
    public final CoordinatorLayout bgLayout;
    public final TextView contactsForLabel;
    public final RecyclerView contactsList;
    public final Spinner contactsType;
    public final RelativeLayout contactsTypesContainer;
    public final TextView showListTextview;
    private long mDirtyFlags = -1;

    /**
     * Null because the layout has no include tags, so mapBindings maps by id only.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id maps to the slot its view occupies; the constructor reads those slots by the
        // same numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contacts_types_container, 1);
        sViewsWithIds.put(R.id.contacts_for_label, 2);
        sViewsWithIds.put(R.id.contacts_type, 3);
        sViewsWithIds.put(R.id.show_list_textview, 4);
        sViewsWithIds.put(R.id.contacts_list, 5);
    }

    public FragmentEmergencyContactsBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, so onFieldChange never has anything to route.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Six slots: 0 the CoordinatorLayout root and 1 to 5 the id-only views.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.bgLayout = (CoordinatorLayout) bindings[0];
        // Only the root was located by tag, so it is the only view whose tag is cleared; the
        // others were found by id.
        this.bgLayout.setTag(null);
        this.contactsForLabel = (TextView) bindings[2];
        this.contactsList = (RecyclerView) bindings[5];
        this.contactsType = (Spinner) bindings[3];
        this.contactsTypesContainer = (RelativeLayout) bindings[1];
        this.showListTextview = (TextView) bindings[4];
        // Stores this binding as the root view's tag so it can be looked up from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // With no child binding, setting this one bit is all invalidation needs.
                    mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // No included bindings exist, so this flag alone decides the result.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // Every variable id is refused, as the layout declares none.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed; all change notifications return false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and resetting under the lock means a pass only clears pending state, since
            // there are no expressions or children to run.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static FragmentEmergencyContactsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentEmergencyContactsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into root, attaching only when attachToRoot is true, and
        // returns the binding for the layout.
        return (FragmentEmergencyContactsBinding)DataBindingUtil.<FragmentEmergencyContactsBinding>inflate(inflater, R.layout.fragment_emergency_contacts, root, attachToRoot, bindingComponent);
    }
    public static FragmentEmergencyContactsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentEmergencyContactsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then passed through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_emergency_contacts, null, false), bindingComponent);
    }
    public static FragmentEmergencyContactsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentEmergencyContactsBinding bind(View view, DataBindingComponent bindingComponent) {
        // A tag other than this layout marker, null included, throws RuntimeException before the
        // constructor runs.
        if (!"layout/fragment_emergency_contacts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentEmergencyContactsBinding(bindingComponent, view);
    }
}
