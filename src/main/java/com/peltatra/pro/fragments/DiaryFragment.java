/*
 * Hosts the diary screen: a week date picker above a two-page pager for meals and activity, plus a
 * floating menu of activity actions. onCreateView inflates the binding and registers a receiver
 * that closes the floating menu when the drawer opens. onViewCreated then finds views through the
 * activity and builds the pager, whose adapter both the menu buttons and the date listener use. A
 * past or current day picked in the picker is stored in Globals.diarySelectedDate and passed to
 * every page; a future day shows a toast and moves the picker back to today. onDestroyView clears
 * the stored date, unregisters the receiver and restores the action bar colour.
 */
package com.peltatra.pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.ViewStatePagerAdapter;
import com.peltatra.pro.controls.WeekDatePicker;
import com.peltatra.pro.databinding.FragmentDiaryBinding;
import com.peltatra.pro.listeners.OnPickerDateSelectedListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

public class DiaryFragment extends Fragment {
    /**
     * Created in onCreateView; the drawer receiver, the button listeners and the page listener all
     * read it afterwards.
     */
    FragmentDiaryBinding fragmentDiaryBinding;
    BroadcastReceiver onDrawerOpenedReceiver;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private WeekDatePicker weekDatePicker;
    private TextView monthTitle;
    private FrameLayout frameLayout;

    ViewStatePagerAdapter adapter;

    public DiaryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options menu callbacks are not made, and onCreateOptionsMenu is also
        // where the floating buttons get their listeners.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentDiaryBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_diary, container, false);
        // Registered on the activity here and unregistered in onDestroyView, so each view creation
        // is matched by one removal.
        registerDrawerReceiver();
        // Starts hidden without animation; onPageSelected shows it only on the activity page.
        fragmentDiaryBinding.fabMenu.hideMenu(false);
        fragmentDiaryBinding.fabMenu.setClosedOnTouchOutside(true);

        Calendar calendar = Calendar.getInstance();

        // %tB gives the calendar's full month name in the default locale, so the title reads as
        // the month name followed by the year, the same form the date listener writes later.
        fragmentDiaryBinding.weekdatepickerMonthTitle.setText(String.format(Locale.getDefault(), "%tB", calendar) + " " + calendar.get(Calendar.YEAR));
        return fragmentDiaryBinding.getRoot();
    }

    /**
     * Closes the floating menu with animation whenever the activity receives the
     * "onDrawerOpenedAction" broadcast.
     */
    public void registerDrawerReceiver() {
        onDrawerOpenedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fragmentDiaryBinding.fabMenu.close(true);
            }
        };
        getActivity().registerReceiver(onDrawerOpenedReceiver, new IntentFilter("onDrawerOpenedAction"));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_diary, menu);
        setUpFloatingButton();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each button casts page 1 of the adapter to DiaryActivityFragment, which relies on
     * setupViewPager adding that fragment second, then closes the menu.
     */
    private void setUpFloatingButton() {
        fragmentDiaryBinding.cardioFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DiaryActivityFragment) adapter.getFragments().get(1)).onCardioButtonClick();
                fragmentDiaryBinding.fabMenu.close(true);
            }
        });
        fragmentDiaryBinding.strengthFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DiaryActivityFragment) adapter.getFragments().get(1)).onStrengthButtonClick();
                fragmentDiaryBinding.fabMenu.close(true);
            }
        });
        fragmentDiaryBinding.jumpstartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DiaryActivityFragment) adapter.getFragments().get(1)).onJumpStartButtonClick();
                fragmentDiaryBinding.fabMenu.close(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Moves the week picker back to today; every item, including this one, still goes on to
        // the default handling.
        if (item.getItemId() == R.id.action_today) {
            weekDatePicker.selectDay(LocalDate.now());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CommonActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(null);
        // attachUI finds the picker, pager and tabs through the activity, so it has to run after
        // the fragment's view exists.
        attachUI();
    }

    @Override
    public void onDestroyView() {
        // Resets the date shared through Globals, which the date listener sets on each pick.
        Globals.diarySelectedDate = null;
        getActivity().unregisterReceiver(onDrawerOpenedReceiver);
        ((CommonActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getActivity().getResources().getColor(R.color.red_translucent)));
        super.onDestroyView();
    }

    private void attachUI() {
        weekDatePicker = (WeekDatePicker) getActivity().findViewById(R.id.date_picker);
        weekDatePicker.setOnDateSelectedListener(new WeekDatePicker.OnDateSelected() {
            @Override
            public void onDateSelected(LocalDate date) {
                monthTitle.setText(date.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + date.getYear());
                Calendar calendar = Calendar.getInstance();
                // Local midnight of the picked day.
                calendar.clear();
                // Calendar months count from zero, so LocalDate month 3 becomes 2; clear()
                // beforehand leaves the time at local midnight.
                calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                Date selectedDate = calendar.getTime();

                // Shared with other code through Globals as a Date at local midnight of the picked
                // day.
                Globals.diarySelectedDate = selectedDate;
                // Compares midnight of the picked day with now: today's midnight has already
                // passed and is accepted, while any later day's midnight is still ahead and is
                // rejected.
                if (new Date().before(selectedDate)) {
                    Toast.makeText(getContext(), "Can not select future dates", Toast.LENGTH_SHORT).show();
                    weekDatePicker.selectDay(LocalDate.now());
                } else {
                    // Every page in the adapter has to implement OnPickerDateSelectedListener, or
                    // this cast throws ClassCastException.
                    for (Fragment fragment : adapter.getFragments()) {
                        ((OnPickerDateSelectedListener) fragment).onDateSelected(date);
                    }
                }
            }

        });

        monthTitle = (TextView) getActivity().findViewById(R.id.weekdatepicker_month_title);
        frameLayout = (FrameLayout) getActivity().findViewById(R.id.header);

        viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of the addFragment calls fixes the page indexes that the floating buttons and
        // onPageSelected rely on: 0 is meals, 1 is activity.
        adapter = new ViewStatePagerAdapter(getActivity().getSupportFragmentManager());
        adapter.addFragment(new DiaryMealFragment(), "Meals");
        adapter.addFragment(new DiaryActivityFragment(), "Activity");
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears the previous page's header before inflating the new one, so only one
                // header is shown at a time.
                frameLayout.removeAllViews();
                if (position == 0) {
                    // The floating menu's actions all go to the activity page, so it is hidden on
                    // the meals page.
                    fragmentDiaryBinding.fabMenu.hideMenu(true);
                    LayoutInflater.from(getActivity()).inflate(R.layout.fragment_diary_meal_header, frameLayout, true);
                }
                if (position == 1) {
                    fragmentDiaryBinding.fabMenu.showMenu(true);
                    LayoutInflater.from(getActivity()).inflate(R.layout.fragment_diary_activity_header, frameLayout, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
