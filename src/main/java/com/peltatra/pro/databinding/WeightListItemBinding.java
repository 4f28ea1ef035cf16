/*
 * Gives typed access to the views of one weight_list_item row. The constructor maps the inflated
 * tree into four slots and marks the binding dirty, but there are no variables or expressions, so
 * a rebind only clears the dirty bits and never writes to a view. The inflate and bind factories
 * all end in the constructor, either through DataBindingUtil or through bind's tag check.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatra.pro.R;

/**
 * Binds weight_list_item, one reading of a history list: a LinearLayout root, the date, the value
 * and an up or down arrow, found by id, with no includes, variables or observed fields.
 */
public class WeightListItemBinding extends ViewDataBinding {
    private final LinearLayout mboundView0;
    public final TextView weightDate;
    public final ImageView weightImg;
    public final TextView weightValue;
    /**
     * Starting at -1 sets every bit, so the binding counts as pending until the first
     * executeBindings. invalidateAll later marks it dirty with just bit 0.
     */
    private long mDirtyFlags = -1;

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers index the array that mapBindings returns. Slot 0 is the root, which is why
        // the constructor asks for 4 slots: the root plus these three ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.weight_date, 1);
        sViewsWithIds.put(R.id.weight_value, 2);
        sViewsWithIds.put(R.id.weight_img, 3);
    }

    public WeightListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // This clears the layout tag that bind checked, before setRootTag stores this binding on
        // the root.
        this.mboundView0.setTag(null);
        this.weightDate = (TextView) bindings[1];
        this.weightImg = (ImageView) bindings[3];
        this.weightValue = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are read and cleared under the same lock in hasPendingBindings and
        // executeBindings.
        synchronized (this) {
                    mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This stays true from construction or invalidateAll until executeBindings resets the
            // flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // The layout declares no variables, so every variable id is refused.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking the flags and zeroing them is the whole rebind, because no expression reads them.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static WeightListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static WeightListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (WeightListItemBinding)DataBindingUtil.<WeightListItemBinding>inflate(inflater, R.layout.weight_list_item, root, attachToRoot, bindingComponent);
    }
    public static WeightListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static WeightListItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflating with no parent and no attach, then going through bind, applies the same tag
        // check as binding an existing view.
        return bind(inflater.inflate(R.layout.weight_list_item, null, false), bindingComponent);
    }
    public static WeightListItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static WeightListItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from this layout carries this tag. Any other view, including one
        // whose tag is null, throws.
        if (!"layout/weight_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WeightListItemBinding(bindingComponent, view);
    }
}
