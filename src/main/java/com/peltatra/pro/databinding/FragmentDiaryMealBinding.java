/*
 * Binds the fragment_diary_meal layout. The constructor exposes the meal type RecyclerView and the
 * included meal header binding, and marks the binding dirty so a first pass is scheduled. One
 * synchronized long bitmask records pending work. invalidateAll sets bit 2, and a change reported
 * for field 0 of the header sets bit 1. hasPendingBindings is true while any bit is set or the
 * header has its own work. executeBindings resets the bitmask and runs the header's bindings.
 * Static inflate and bind methods build instances after checking the root tag.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltatra.pro.R;

public class FragmentDiaryMealBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    public final RecyclerView mealTypesList;
    public final FragmentDiaryMealHeaderBinding topBarCalculations;
    private final RelativeLayout mboundView0;
    private final LinearLayout mboundView1;
    private long mDirtyFlags;

    static {
        // Four slots: 0 the root RelativeLayout, 1 the LinearLayout wrapping the include, 2 the
        // meal header binding and 3 the meal type list.
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(1, new String[]{"fragment_diary_meal_header"}, new int[]{2},
                new int[]{R.layout.fragment_diary_meal_header});
        sViewsWithIds = new SparseIntArray();
        // The list has an id but no expression, so it is found by id and stored in slot 3.
        sViewsWithIds.put(R.id.meal_types_list, 3);
    }

    public FragmentDiaryMealBinding(DataBindingComponent bindingComponent, View root) {
        // One observed field, handled as local id 0 in onFieldChange.
        super(bindingComponent, root, 1);
        // All bits set, so a fresh binding counts as dirty until invalidateAll overwrites the
        // value with 2.
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Tags used by mapBindings to locate the root and the include wrapper are cleared once the
        // views are stored.
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mealTypesList = (RecyclerView) bindings[3];
        this.topBarCalculations = (FragmentDiaryMealHeaderBinding) bindings[2];
        // Makes this binding the container of the meal header.
        setContainedBinding(this.topBarCalculations);
        // The binding is kept as the root view's tag so it can be recovered from the view.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, so an earlier bit 1 is absorbed into the full
            // invalidation.
            this.mDirtyFlags = 2;
        }
        // The header is invalidated alongside, so neither reports clean until a pass has run.
        this.topBarCalculations.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Own flags are clear here, so unfinished header work alone decides the result.
        if (this.topBarCalculations.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variables exist in this layout; every id returns false.
        switch (variableId) {
            default:
                return false;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local id 0 is the meal header; any other id is ignored with false.
                return onChangeTopBarCalculations((FragmentDiaryMealHeaderBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeTopBarCalculations(FragmentDiaryMealHeaderBinding TopBarCalculations, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Example: flags at 2 become 3, still nonzero, so one pass covers both the
                    // invalidation and the change.
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The copy and reset share the lock, so a bit set after this point survives for the
            // next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Runs the meal header's pending bindings within this pass.
        executeBindingsOn(this.topBarCalculations);
    }

    public static FragmentDiaryMealBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The default DataBindingComponent stands in when none is passed.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDiaryMealBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into root, attaching only when attachToRoot is true, and
        // returns the matching binding.
        return (FragmentDiaryMealBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_diary_meal, root, attachToRoot, bindingComponent);
    }

    public static FragmentDiaryMealBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDiaryMealBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with a null parent and not attached, then passed to bind for the tag check.
        return bind(inflater.inflate(R.layout.fragment_diary_meal, null, false), bindingComponent);
    }

    public static FragmentDiaryMealBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDiaryMealBinding bind(View view, DataBindingComponent bindingComponent) {
        // The view must carry this layout's marker tag; anything else, including no tag, ends in
        // RuntimeException.
        if ("layout/fragment_diary_meal_0".equals(view.getTag())) {
            return new FragmentDiaryMealBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
