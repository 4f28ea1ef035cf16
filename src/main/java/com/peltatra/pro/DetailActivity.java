/*
 * Shows one metric's detail screen as two swipeable tabs, Track and Trends, picked from the string
 * passed under BUNDLE_KEY in the launching intent. onCreate sets the layout and the title, and
 * then initViews builds the pager. getHeader, getTrackFragment and getTrendFragment each call
 * getMode again, so all three agree on the same mode. Both fragments receive the activity's full
 * extras bundle as their arguments. While the pager scrolls, the page at the scroll position is
 * told to refresh if it is a DetailTrendFragment.
 */
package com.peltatra.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.peltatra.pro.adapters.ViewStatePagerAdapter;
import com.peltatra.pro.fragments.DetailTrackCalsBurnedFragment;
import com.peltatra.pro.fragments.DetailTrackCalsEarnedFragment;
import com.peltatra.pro.fragments.DetailTrackDistanceFragment;
import com.peltatra.pro.fragments.DetailTrackHeartRateFragment;
import com.peltatra.pro.fragments.DetailTrackSleepFragment;
import com.peltatra.pro.fragments.DetailTrackStepFragment;
import com.peltatra.pro.fragments.DetailTrackWaterFragment;
import com.peltatra.pro.fragments.DetailTrackWeightFragment;
import com.peltatra.pro.fragments.DetailTrendCaloriesBurnedFragment;
import com.peltatra.pro.fragments.DetailTrendCaloriesEarnedFragment;
import com.peltatra.pro.fragments.DetailTrendDistanceFragment;
import com.peltatra.pro.fragments.DetailTrendFragment;
import com.peltatra.pro.fragments.DetailTrendHeartRateFragment;
import com.peltatra.pro.fragments.DetailTrendSleepFragment;
import com.peltatra.pro.fragments.DetailTrendStepFragment;
import com.peltatra.pro.fragments.DetailTrendWaterFragment;
import com.peltatra.pro.fragments.DetailTrendWeightFragment;

public class DetailActivity extends CommonActivity implements ViewPager.OnPageChangeListener {

    /**
     * Keeps one page on each side of the current page alive, so with only two pages both tabs stay
     * attached once they are created.
     */
    private static final int OFF_SCREEN_PAGE_LIMIT = 1;

    /**
     * Intent extra read by getMode; callers put one of the KEY_VALUE_ strings under it.
     */
    public static final String BUNDLE_KEY = "detail_key";

    // Values passed under BUNDLE_KEY to select the detail mode
    public static final String KEY_VALUE_CALORIES_EARNED = "caloriesEarned";
    public static final String KEY_VALUE_CALORIES_BURNED = "caloriesBurned";
    public static final String KEY_VALUE_DISTANCE = "distance";
    public static final String KEY_VALUE_WATER = "water";
    public static final String KEY_VALUE_STEPS = "steps";
    public static final String KEY_VALUE_SLEEP = "sleep";
    public static final String KEY_VALUE_WEIGHT = "weight";
    public static final String KEY_VALUE_HEART_RATE = "heartRate";


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewStatePagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setMaterialDesign();
        // The title depends on getMode, so it is fixed by the intent extras at creation time.
        setTitleForNavigation(getHeader());
        setMatBack();
        // initViews runs after setContentView because it looks up the pager and the tabs by id.
        initViews();
    }



    /**
     * Only delegates to the superclass; no request codes are handled in this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private String getHeader() {
        String header;
        // A recognized mode maps to its display title, and any other non-null string falls to
        // "Details".
        switch (getMode()) {
            case KEY_VALUE_CALORIES_EARNED:
                header = "Calories Earned";
                break;
            case KEY_VALUE_CALORIES_BURNED:
                header = "Calories Burned";
                break;
            case KEY_VALUE_DISTANCE:
                header = "Distance";
                break;
            case KEY_VALUE_WATER:
                header = "Water";
                break;
            case KEY_VALUE_STEPS:
                header = "Steps";
                break;
            case KEY_VALUE_SLEEP:
                header = "Sleep";
                break;
            case KEY_VALUE_WEIGHT:
                header = "Weight";
                break;
            case KEY_VALUE_HEART_RATE:
                header = "Heart Rate";
                break;
            default:
                header = "Details";
                break;
        }
        return header;
    }


    private Fragment getTrackFragment() {
        Fragment fragment;
        // A mode that is not recognized falls back to the steps fragment, the same fallback that
        // getTrendFragment uses.
        switch (getMode()) {
            case KEY_VALUE_CALORIES_EARNED:
                fragment = DetailTrackCalsEarnedFragment.getInstance();
                break;
            case KEY_VALUE_CALORIES_BURNED:
                fragment = DetailTrackCalsBurnedFragment.getInstance();
                break;
            case KEY_VALUE_DISTANCE:
                fragment = DetailTrackDistanceFragment.getInstance();
                break;
            case KEY_VALUE_STEPS:
                fragment = DetailTrackStepFragment.getInstance();
                break;
            case KEY_VALUE_WATER:
                fragment = DetailTrackWaterFragment.getInstance();
                break;
            case KEY_VALUE_SLEEP:
                fragment = DetailTrackSleepFragment.getInstance();
                break;
            case KEY_VALUE_WEIGHT:
                fragment = DetailTrackWeightFragment.getInstance();
                break;
            case KEY_VALUE_HEART_RATE:
                fragment = DetailTrackHeartRateFragment.getInstance();
                break;
            default:
                fragment = DetailTrackStepFragment.getInstance();
                break;
        }
        // Hands the fragment every launch extra, including BUNDLE_KEY and anything else the caller
        // supplied.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    private Fragment getTrendFragment() {
        Fragment fragment;
        switch (getMode()) {
            case KEY_VALUE_CALORIES_EARNED:
                fragment = DetailTrendCaloriesEarnedFragment.getInstance();
                break;
            case KEY_VALUE_CALORIES_BURNED:
                fragment = DetailTrendCaloriesBurnedFragment.getInstance();
                break;
            case KEY_VALUE_DISTANCE:
                fragment = DetailTrendDistanceFragment.getInstance();
                break;
            case KEY_VALUE_SLEEP:
                fragment = DetailTrendSleepFragment.getInstance();
                break;
            case KEY_VALUE_STEPS:
                fragment = DetailTrendStepFragment.getInstance();
                break;
            case KEY_VALUE_WATER:
                fragment = DetailTrendWaterFragment.getInstance();
                break;
            case KEY_VALUE_WEIGHT:
                fragment = DetailTrendWeightFragment.getInstance();
                break;
            case KEY_VALUE_HEART_RATE:
                fragment = DetailTrendHeartRateFragment.getInstance();
                break;
            default:
                fragment = DetailTrendStepFragment.getInstance();
                break;
        }
        // Gives the trend fragment the same extras as the track fragment, so both tabs get
        // identical arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }


    /**
     * Returns the string under BUNDLE_KEY, or null when the intent has no extras or lacks the key.
     * It reads the intent again on every call and does not cache the value.
     */
    private String getMode() {
        String mode = null;
        Bundle b = getIntent().getExtras();
        if(b != null && b.containsKey(BUNDLE_KEY))
            mode = b.getString(BUNDLE_KEY);
        return mode;
    }



    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.profile_detail_viewpager);
        viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        // The adapter is set before the tabs are linked, so setupWithViewPager has pages to build
        // tabs from.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.profile_detail_tabs);
        tabLayout.setupWithViewPager(viewPager);
        hideKeypadOnTabPosition(viewPager);

        // Loads the stored user profile into the shared Globals.profile only when one exists;
        // otherwise Globals.profile keeps its earlier value.
        if(ApplicationEx.getInstance().getDatabaseHelper().isProfilePresent())
            Globals.profile = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();

        // The listener is added after the adapter is set, so onPageScrolled always finds adapter
        // filled.
        viewPager.addOnPageChangeListener(this);
    }

    private void setupViewPager(ViewPager viewPager) {
        hideKeypad();
        // Insertion order fixes the page indexes: 0 is Track and 1 is Trends. onPageScrolled
        // depends on this when it indexes getFragments.
        adapter = new ViewStatePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getTrackFragment(), "Track");
        adapter.addFragment(getTrendFragment(), "Trends");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost page on screen during a scroll. Dragging from Trends back
        // toward Track makes it 0 at once, so no refresh follows. Dragging from Track toward
        // Trends keeps it 0 until Trends settles at 1. The callback fires on every scroll frame,
        // so onFragmentChanged can run many times in one swipe.
        Fragment fragment = (Fragment) adapter.getFragments().get(position);
        if(fragment instanceof DetailTrendFragment)
            ((DetailTrendFragment) fragment).onFragmentChanged();
    }

    /**
     * Selection changes and scroll-state changes need no handling; only onPageScrolled does any
     * work.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
