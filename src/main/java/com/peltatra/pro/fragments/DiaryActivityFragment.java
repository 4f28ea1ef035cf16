/*
 * Lists the exercises logged on one chosen day and shows that day's totals in a top bar.
 * setRecyclerView reads the day's UserActivity rows from the database and builds a Model for each
 * from its cardio or strength record. It then refills activityList and refreshes the adapter and
 * the totals. It runs again on resume, on a date pick and after a delete, while step-counter
 * broadcasts refresh only the totals. selectedDate is the state every query shares; a row's popup
 * menu opens the entry in the matching screen for editing or deletes it after confirmation, and
 * the button handlers open the search or jump-start screens.
 */
package com.peltatra.pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.CardioActivity;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.JumpStartActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.SearchActivity;
import com.peltatra.pro.SharedPreferenceManager;
import com.peltatra.pro.StrengthActivity;
import com.peltatra.pro.adapters.AdapterActivity;
import com.peltatra.pro.databinding.FragmentDiaryActivityBinding;
import com.peltatra.pro.listeners.OnActivityClickListeners;
import com.peltatra.pro.listeners.OnPickerDateSelectedListener;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Model;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.UserActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.threeten.bp.LocalDate;


/**
 * Receives date picks through OnPickerDateSelectedListener and row menu taps through
 * OnActivityClickListeners, passing itself to AdapterActivity as the click listener.
 */
public class DiaryActivityFragment extends Fragment implements OnPickerDateSelectedListener, OnActivityClickListeners {
    private AdapterActivity diaryAdapter;
    FragmentDiaryActivityBinding fragmentDiaryActivityBinding;

    /**
     * Day that every database query here uses; it starts as the current moment and becomes local
     * midnight of the picked day after onDateSelected.
     */
    private Date selectedDate = new Date();
    /**
     * Row data given to the adapter; setRecyclerView refills it in place rather than replacing it,
     * so the object handed to AdapterActivity stays the same.
     */
    List<Model> activityList = new ArrayList<>();

    /**
     * Intent extra key, set to true whenever an edit or jump-start screen is opened for an
     * existing entry from here.
     */
    public static final String IS_EDIT = "is_edit";

    public DiaryActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through data binding so the recycler view and top bar are reached through the
        // generated binding fields.
        fragmentDiaryActivityBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_diary_activity, container, false);
        return fragmentDiaryActivityBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        attachUI();
        setUpActivityTypeDialog();
    }

    private void attachUI() {
        // Sets up the list view once per created view; the rows themselves are loaded in onResume,
        // which runs after this.
        fragmentDiaryActivityBinding.recyclerviewDiary.setLayoutManager(new LinearLayoutManager(getActivity()));
        fragmentDiaryActivityBinding.recyclerviewDiary.setItemAnimator(new DefaultItemAnimator());
        diaryAdapter = new AdapterActivity(getActivity(), activityList, this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(fragmentDiaryActivityBinding.recyclerviewDiary.getContext(),
                ((LinearLayoutManager) fragmentDiaryActivityBinding.recyclerviewDiary.getLayoutManager()).getOrientation());
        fragmentDiaryActivityBinding.recyclerviewDiary.addItemDecoration(dividerItemDecoration);
        fragmentDiaryActivityBinding.recyclerviewDiary.setAdapter(diaryAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        setRecyclerView();
        // Registered here and removed in onPause, so top-bar refreshes only happen while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("step-counter"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    // Refreshes the top bar on step-counter broadcasts
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTopBarDetails();
        }
    };

    /**
     * Rebuilds the rows for selectedDate. A type equal to the Cardio ordinal reads a cardio record
     * and minutes; every other type is read as a strength record, which supplies sets and
     * repetitions instead.
     */
    private void setRecyclerView() {
        List<UserActivity> activities = ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivities(selectedDate);
        activityList.clear();
        for (UserActivity activity : activities) {
            Model model = new Model();
            model.setActivityId(activity.getId());
            if (activity.getExerciseType() == Exercise.Cardio.ordinal()) {
                Cardio cardio = ApplicationEx.getInstance().getDatabaseHelper().getCardioDataFromDb(activity.getExerciseId());
                model.setName(cardio.getExerciseName());
                model.setJumpStart(cardio.isJumpStart());
                model.setCardioMinutes(activity.getMinutes());
            } else {
                Strength strength = ApplicationEx.getInstance().getDatabaseHelper().getStrengthDataFromDb(activity.getExerciseId());
                model.setName(strength.getExerciseName());
                model.setJumpStart(strength.isJumpStart());
                model.setStrengthSets(activity.getSets());
                model.setStrengthReps(activity.getRepetitions());
            }
            model.setCalories(activity.getCalories());
            model.setExerciseId(activity.getExerciseId());
            model.setExerciseType(activity.getExerciseType());
            model.setTag(activity.getExerciseData());
            model.setTimestamp(activity.getTimestamp());
            // Distance, progress state and duration are copied only for jump-start entries, and
            // for them the duration is the activity's minutes value.
            if (model.isJumpStart()) {
                model.setDistance(activity.getDistanceTravelled());
                model.setActivityInProgress(activity.isActivityInProgress());
                model.setJumpStartDuration(activity.getMinutes());
            }
            model.setActivity(activity.getActivity());
            activityList.add(model);
        }
        // The adapter is notified only after the whole list is rebuilt, then the totals are
        // refreshed for the same date.
        diaryAdapter.notifyDataSetChanged();
        setTopBarDetails();
    }

    /**
     * Reads four totals for selectedDate. Only the hours value is formatted, to two decimals, so
     * 1.5 shows as 1.50; distance and calories use String.valueOf, giving text such as 2.0, and
     * the step count is an int.
     */
    private void setTopBarDetails() {
        double exercise = ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivityCalories(selectedDate);
        double steps = ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivityDistance(selectedDate);
        double time = ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivityHours(selectedDate);
        int todaySteps = ApplicationEx.getInstance().getDatabaseHelper().getAllStepsCount(selectedDate);
        fragmentDiaryActivityBinding.topBarCalculations.textViewExTime.setText(String.format("%.2f", time));
        fragmentDiaryActivityBinding.topBarCalculations.textViewExDistance.setText(String.valueOf(steps));
        fragmentDiaryActivityBinding.topBarCalculations.textViewExCalorie.setText(String.valueOf(exercise));
        fragmentDiaryActivityBinding.topBarCalculations.textViewExSteps.setText(String.valueOf(todaySteps));
    }

    private void setUpActivityTypeDialog() {}

    @Override
    public void onDateSelected(LocalDate date) {
        // Local midnight of the picked day
        Calendar calendar = Calendar.getInstance();
        // clear() empties all fields first, so no hour or minute from the current time is left
        // behind; Calendar months start at 0 while LocalDate months start at 1, so a month value
        // of 3 becomes 2.
        calendar.clear();
        calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        selectedDate = calendar.getTime();
        setRecyclerView();
    }

    private int dpToPixels(int dp) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp, displaymetrics);
    }

    /**
     * Opens search with the exercise extra set to the Cardio ordinal; onStrengthButtonClick does
     * the same with the Strength ordinal.
     */
    void onCardioButtonClick() {
        Intent cardioIntent = new Intent(getActivity(), SearchActivity.class);
        cardioIntent.putExtra("exercise", Exercise.Cardio.ordinal());
        startActivity(cardioIntent);
    }

    void onStrengthButtonClick() {
        Intent weightIntent = new Intent(getActivity(), SearchActivity.class);
        weightIntent.putExtra("exercise", Exercise.Strength.ordinal());
        startActivity(weightIntent);
    }

    /**
     * Jump start is allowed only when today is selected. With no row in progress, a plain search
     * is opened without an exercise extra. Otherwise the running session is reopened in
     * JumpStartActivity from JSON kept in shared preferences, with IS_EDIT set.
     */
    void onJumpStartButtonClick() {
        if (isSelectedToday()) {
            if (!isAnyActivityInProgress()) {
                Intent jumpStartIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(jumpStartIntent);
            } else {
                String jsonData = SharedPreferenceManager.getInstance(getContext()).getFrom("jumpstart_bundle_json_key");
                Intent intent = new Intent(getContext(), JumpStartActivity.class);
                intent.putExtra(IS_EDIT, true);
                intent.putExtra("jumpstart_bundle_json_key", "" + jsonData);
                startActivity(intent);
            }
        } else {
            ((CommonActivity) getActivity()).showMsg("You can start activity only for today.");
        }
    }

    /**
     * Truncates both the selected date and now to local midnight before comparing, so any time on
     * the same calendar day counts as today.
     */
    boolean isSelectedToday() {
        Calendar userSelectedDate = Calendar.getInstance();
        userSelectedDate.setTime(selectedDate);
        userSelectedDate.set(Calendar.HOUR_OF_DAY, 0);
        userSelectedDate.set(Calendar.MINUTE, 0);
        userSelectedDate.set(Calendar.SECOND, 0);
        userSelectedDate.set(Calendar.MILLISECOND, 0);

        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        return userSelectedDate.equals(todayCal);
    }

    /**
     * Checks only the rows currently loaded, which all belong to selectedDate.
     */
    boolean isAnyActivityInProgress() {
        for (Model model : activityList) {
            if (model.isActivityInProgress()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMoreClick(View view, final int position) {
        showPopupMenu(view, position);
    }

    void showPopupMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.food_more, popup.getMenu());

        // The first menu item is relabelled View for jump-start rows, and the second is hidden
        // while the row's activity is still in progress.
        Model model = activityList.get(position);
        if (model.isJumpStart()) popup.getMenu().getItem(0).setTitle("View");
        if (model.isActivityInProgress()) popup.getMenu().getItem(1).setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        Model model = activityList.get(position);
                        // The row is serialized to JSON with Gson and passed as a string extra.
                        // The target screen depends on the row: non-jump-start cardio goes to
                        // CardioActivity, non-jump-start strength to StrengthActivity, and any
                        // jump-start row to JumpStartActivity, each with IS_EDIT true.
                        String json = new Gson().toJson(model, new TypeToken<Model>() {
                        }.getType());
                        Intent intent = null;
                        if (model.getExerciseType() == Exercise.Cardio.ordinal() && !model.isJumpStart()) {
                            intent = new Intent(getContext(), CardioActivity.class);
                            intent.putExtra("cardio_bundle_json_key", "" + json);
                        } else if (model.getExerciseType() == Exercise.Strength.ordinal() && !model.isJumpStart()) {
                            intent = new Intent(getContext(), StrengthActivity.class);
                            intent.putExtra("strength_bundle_json_key", "" + json);
                        } else if (model.isJumpStart()) {
                            intent = new Intent(getContext(), JumpStartActivity.class);
                            intent.putExtra("jumpstart_bundle_json_key", "" + json);
                        }
                        intent.putExtra(IS_EDIT, true);
                        getActivity().startActivity(intent);
                        break;

                    case R.id.delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setIcon(R.drawable.ic_delete_black_24dp);
                        builder.setTitle(R.string.confirm);
                        builder.setMessage("Delete activity?");
                        // Not cancelable, so the dialog closes only through Delete or Cancel.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the activity and its stored locations by the same
                                // activity id, using the position captured when the menu opened,
                                // then rebuilds the list so positions match the remaining data.
                                ApplicationEx.getInstance().getDatabaseHelper().deleteActivity(activityList.get(position).getActivityId());
                                ApplicationEx.getInstance().getDatabaseHelper().deleteLocations(activityList.get(position).getActivityId());
                                setRecyclerView();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

}
