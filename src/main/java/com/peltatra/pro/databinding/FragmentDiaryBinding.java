/*
 * Binds the fragment_diary layout. The constructor maps eleven slots into public fields for the
 * month title, week date picker, tabs, pager, floating action menu and three floating buttons, and
 * keeps the included meal header binding private. No fields are observed and no variables are
 * accepted. In the shown code its dirty bit is set only by the initializer, the constructor and
 * invalidateAll. Pending work therefore comes from that bit or from the meal header.
 * executeBindings clears the bit under the lock and then runs the header's bindings. Static
 * inflate overloads and bind create instances, and bind checks the root tag first.
 */
package com.peltatra.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.peltatra.pro.R;
import com.peltatra.pro.controls.WeekDatePicker;

public class FragmentDiaryBinding extends ViewDataBinding {
    public final FloatingActionButton cardioFab;
    public final WeekDatePicker datePicker;
    public final FloatingActionMenu fabMenu;
    public final FrameLayout header;
    public final FloatingActionButton jumpstartFab;
    private final RelativeLayout mboundView0;
    private final FragmentDiaryMealHeaderBinding mboundView1;
    public final FloatingActionButton strengthFab;
    public final TabLayout tabs;
    public final ViewPager viewpager;
    public final TextView weekdatepickerMonthTitle;
    private long mDirtyFlags = -1;

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Eleven slots: 0 the root RelativeLayout, 1 the FrameLayout hosting the include, 2 the
        // meal header binding, and 3 to 10 the id-only views below.
        sIncludes = new IncludedLayouts(11);
        String[] layoutNames = new String[1];
        layoutNames[0] = "fragment_diary_meal_header";
        // The include sits inside slot 1, and its binding built from fragment_diary_meal_header is
        // stored in slot 2.
        sIncludes.setIncludes(1, layoutNames, new int[]{2}, new int[]{R.layout.fragment_diary_meal_header});
        sViewsWithIds = new SparseIntArray();
        // Each id maps to the slot its view takes in the bindings array, and the constructor casts
        // those slots by the same numbers.
        sViewsWithIds.put(R.id.weekdatepicker_month_title, 3);
        sViewsWithIds.put(R.id.date_picker, 4);
        sViewsWithIds.put(R.id.tabs, 5);
        sViewsWithIds.put(R.id.viewpager, 6);
        sViewsWithIds.put(R.id.fab_menu, 7);
        sViewsWithIds.put(R.id.cardio_fab, 8);
        sViewsWithIds.put(R.id.strength_fab, 9);
        sViewsWithIds.put(R.id.jumpstart_fab, 10);
    }

    public FragmentDiaryBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, which is why onFieldChange has nothing to route.
        super(bindingComponent, root, 0);
        // Same all-bits value as the initializer; invalidateAll below then lowers it to 1.
        mDirtyFlags = -1;
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.cardioFab = (FloatingActionButton) bindings[8];
        this.datePicker = (WeekDatePicker) bindings[4];
        this.fabMenu = (FloatingActionMenu) bindings[7];
        this.header = (FrameLayout) bindings[1];
        // The header FrameLayout is both a public field and an include host, so its binding tag is
        // cleared like the root's.
        this.header.setTag(null);
        this.jumpstartFab = (FloatingActionButton) bindings[10];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (FragmentDiaryMealHeaderBinding) bindings[2];
        // Linked as a child binding; unlike the view fields it is private, so only this class
        // invalidates, checks and runs it.
        setContainedBinding(this.mboundView1);
        this.strengthFab = (FloatingActionButton) bindings[9];
        this.tabs = (TabLayout) bindings[5];
        this.viewpager = (ViewPager) bindings[6];
        this.weekdatepickerMonthTitle = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    // A single bit is enough, since nothing else in this class sets flags.
                    mDirtyFlags = 0x1L;
        }
        // The meal header is invalidated too, so both report pending work until the next pass.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even with this binding's flag clear, unfinished work in the meal header keeps the answer
        // true.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // Every variable id is refused, since the layout declares none.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so every change notification is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and resetting under one lock keeps a concurrent invalidateAll from being
            // wiped out by this pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Apart from resetting the flag, the only work in a pass is running the meal header's
        // bindings.
        executeBindingsOn(mboundView1);
    }

    public static FragmentDiaryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDiaryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into root, attaches only when attachToRoot is true, and returns
        // the binding for the layout.
        return (FragmentDiaryBinding)DataBindingUtil.<FragmentDiaryBinding>inflate(inflater, R.layout.fragment_diary, root, attachToRoot, bindingComponent);
    }
    public static FragmentDiaryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDiaryBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated without a parent or attachment, then checked by bind.
        return bind(inflater.inflate(R.layout.fragment_diary, null, false), bindingComponent);
    }
    public static FragmentDiaryBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDiaryBinding bind(View view, DataBindingComponent bindingComponent) {
        // A missing or different tag, null included, throws RuntimeException before any mapping is
        // done.
        if (!"layout/fragment_diary_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDiaryBinding(bindingComponent, view);
    }
}
