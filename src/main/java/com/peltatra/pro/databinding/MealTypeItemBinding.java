/*
 * Binds the meal_type_item layout, whose root is a CardView. The constructor stores the header
 * RelativeLayout, icon, title, add button, calorie text and food item list as public fields,
 * looked up by id. No includes, variables or observed fields exist, so the dirty flag only marks
 * that a pass was requested. executeBindings just resets it. Instances come from the static
 * inflate overloads or from bind, which first verifies the root view's layout tag.
 */
package com.peltatra.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatra.pro.R;

public class MealTypeItemBinding extends ViewDataBinding {
    public final ImageButton addFood;
    public final RecyclerView foodItemsList;
    public final RelativeLayout headerEarlyMorning;
    private final CardView mboundView0;
    public final TextView mealTypeCalories;
    public final ImageView mealTypeIcon;
    public final TextView mealTypeTitle;
    private long mDirtyFlags = -1;

    /**
     * No include tags in this layout, so no include table is needed for mapBindings.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids map to bindings-array slots 1 to 6; slot 0 is the CardView root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_early_morning, 1);
        sViewsWithIds.put(R.id.meal_type_icon, 2);
        sViewsWithIds.put(R.id.meal_type_title, 3);
        sViewsWithIds.put(R.id.add_food, 4);
        sViewsWithIds.put(R.id.meal_type_calories, 5);
        sViewsWithIds.put(R.id.food_items_list, 6);
    }

    public MealTypeItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means no observed fields, which is why onFieldChange refuses everything.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Seven slots: the root plus the six id-only views.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.addFood = (ImageButton) bindings[4];
        this.foodItemsList = (RecyclerView) bindings[6];
        this.headerEarlyMorning = (RelativeLayout) bindings[1];
        this.mboundView0 = (CardView) bindings[0];
        // The root CardView is private and located by tag, so its tag is cleared; the other views
        // are public and were found by id.
        this.mboundView0.setTag(null);
        this.mealTypeCalories = (TextView) bindings[5];
        this.mealTypeIcon = (ImageView) bindings[2];
        this.mealTypeTitle = (TextView) bindings[3];
        // Keeps this binding as the root view's tag so it can be recovered from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // With no child bindings, this single bit is the whole invalidation.
                    mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nothing else contributes pending work, so a zero flag means the binding is up to
            // date.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // The layout declares no variables; every id returns false.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so every change notification is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reset under the lock; with no expressions to evaluate, a pass only clears the flag.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static MealTypeItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static MealTypeItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into root, attaching only when attachToRoot is true, and
        // returns the binding.
        return (MealTypeItemBinding)DataBindingUtil.<MealTypeItemBinding>inflate(inflater, R.layout.meal_type_item, root, attachToRoot, bindingComponent);
    }
    public static MealTypeItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static MealTypeItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated without a parent or attachment, then validated by bind.
        return bind(inflater.inflate(R.layout.meal_type_item, null, false), bindingComponent);
    }
    public static MealTypeItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static MealTypeItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any tag other than this layout marker, including a missing one, throws RuntimeException
        // with the tag in the message.
        if (!"layout/meal_type_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MealTypeItemBinding(bindingComponent, view);
    }
}
