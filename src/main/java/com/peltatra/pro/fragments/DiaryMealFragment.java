/*
 * Shows one day's food diary as seven meal rows in a RecyclerView, each a MealTypeDetails entry in
 * mealTypeDetailsList, plus a top bar of goal, intake, burned and remaining calories.
 * onViewCreated builds the seven rows with empty buckets and attaches the adapter. onResume and
 * onDateSelected then reload that day's Nutrition records from the database, sort them into
 * per-meal buckets, push items and rounded totals into the rows by fixed index, and refresh the
 * top bar. Row, add and more-menu clicks arrive through OnMealClickListeners to expand a card,
 * open search, or edit or delete a food. While resumed, a local "step-counter" broadcast refreshes
 * only the top bar.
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
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.FoodActivity;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.SearchActivity;
import com.peltatra.pro.adapters.MealTypesAdapter;
import com.peltatra.pro.databinding.FragmentDiaryMealBinding;
import com.peltatra.pro.listeners.OnMealClickListeners;
import com.peltatra.pro.listeners.OnPickerDateSelectedListener;
import com.peltatra.pro.models.MealType;
import com.peltatra.pro.models.MealTypeDetails;
import com.peltatra.pro.models.Model;
import com.peltatra.pro.models.Nutrition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.threeten.bp.LocalDate;

public class DiaryMealFragment extends Fragment implements View.OnClickListener,
        OnMealClickListeners, OnPickerDateSelectedListener {
    /**
     * Binding for the inflated layout; every view access in this class goes through it, so it must
     * be set in onCreateView before any other method touches the UI.
     */
    FragmentDiaryMealBinding fragmentDiaryMealBinding;
    MealTypesAdapter mealTypesAdapter;
    /**
     * Row data shown by the adapter; the order in which rows are added must match the *_INDEX
     * constants, because generateMealData and onAddClick address rows only by those positions.
     */
    List<MealTypeDetails> mealTypeDetailsList = new ArrayList<>();

    /**
     * Per-meal buckets of converted diary entries; they are created once per view, cleared in
     * place on each reload and handed to the rows again.
     */
    private List<Model> earlyMorning;
    private List<Model> breakfast;
    private List<Model> lunch;
    private List<Model> tea;
    private List<Model> snacks;
    private List<Model> dinner;
    private List<Model> postDinner;
    /**
     * Fixed row positions in mealTypeDetailsList, from 0 for Early Morning to 6 for Post Dinner;
     * onAddClick translates each position to the matching MealType ordinal.
     */
    final int EARLY_MORNING_INDEX = 0;
    final int BREAKFAST_INDEX = 1;
    final int LUNCH_INDEX = 2;
    final int TEA_INDEX = 3;
    final int SNACKS_INDEX = 4;
    final int DINNER_INDEX = 5;
    final int POST_DINNER_INDEX = 6;
    /**
     * Day whose diary is shown; it starts as the moment of creation and becomes local midnight of
     * the picked day after onDateSelected.
     */
    private Date selectedDate = new Date();

    public DiaryMealFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment machinery adds the returned root to the
        // container itself.
        fragmentDiaryMealBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_diary_meal, container, false);
        return fragmentDiaryMealBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachUI();
    }

    /**
     * The buckets must exist before the rows are built, since each row's calorie total iterates
     * its bucket; setValues then fills the top bar's static goal.
     */
    private void attachUI() {
        initializeMealList();
        initializeRecyclerView();

        setValues();
    }

    private void initializeMealList(){
        earlyMorning = new ArrayList<>();
        breakfast = new ArrayList<>();
        lunch = new ArrayList<>();
        dinner = new ArrayList<>();
        tea = new ArrayList<>();
        snacks = new ArrayList<>();
        postDinner = new ArrayList<>();
    }

    private void clearMealsList(){
        earlyMorning.clear();
        breakfast.clear();
        lunch.clear();
        tea.clear();
        snacks.clear();
        dinner.clear();
        postDinner.clear();
    }

    private void initializeRecyclerView(){
        setUpMealTypeList();
    }

    /**
     * At this point every bucket is empty, so each row starts with a total of 0; real items and
     * totals only arrive when generateMealData runs from onResume.
     */
    private void setUpMealTypeList(){
        fragmentDiaryMealBinding.mealTypesList.setItemAnimator(new DefaultItemAnimator());
        fragmentDiaryMealBinding.mealTypesList.setLayoutManager(new LinearLayoutManager(getContext()));

        MealTypeDetails mealTypeDetails = new MealTypeDetails()
                .setIcon(R.drawable.ic_early_morning)
                .setTitle("Early Morning")
                .setTintColor(ContextCompat.getColor(getContext(),R.color.Amber))
                .setCalories(getTotalEarlyMorningCalories())
                .build();
        mealTypeDetailsList.add(mealTypeDetails);

        mealTypeDetails = new MealTypeDetails()
                .setIcon(R.drawable.ic_breakfast)
                .setTitle("Breakfast")
                .setTintColor(ContextCompat.getColor(getContext(),R.color.Orange))
                .setCalories(getTotalBreakfastCalories())
                .setFoodItems(breakfast)
                .build();
        mealTypeDetailsList.add(mealTypeDetails);

        mealTypeDetails = new MealTypeDetails()
                .setIcon(R.drawable.ic_lunch)
                .setTitle("Lunch")
                .setTintColor(ContextCompat.getColor(getContext(),R.color.OrangeDeep))
                .setCalories(getTotalLunchCalories())
                .build();
        mealTypeDetailsList.add(mealTypeDetails);

        mealTypeDetails = new MealTypeDetails()
                .setIcon(R.drawable.ic_tea)
                .setTitle("Tea")
                .setTintColor(ContextCompat.getColor(getContext(),R.color.Lime))
                .setCalories(getTotalTeaCalories())
                .build();
        mealTypeDetailsList.add(mealTypeDetails);

        mealTypeDetails = new MealTypeDetails()
                .setIcon(R.drawable.ic_snacks)
                .setTitle("Snacks")
                .setTintColor(ContextCompat.getColor(getContext(),R.color.GrayBlue))
                .setCalories(getTotalSnacksCalories())
                .build();
        mealTypeDetailsList.add(mealTypeDetails);

        mealTypeDetails = new MealTypeDetails()
                .setIcon(R.drawable.ic_dinner)
                .setTitle("Dinner")
                .setTintColor(ContextCompat.getColor(getContext(),R.color.Indigo))
                .setCalories(getTotalDinnerCalories())
                .build();
        mealTypeDetailsList.add(mealTypeDetails);

        mealTypeDetails = new MealTypeDetails()
                .setIcon(R.drawable.ic_post_dinner)
                .setTitle("Post Dinner")
                .setTintColor(ContextCompat.getColor(getContext(),R.color.PurpleDeep))
                .setCalories(getTotalPostDinnerCalories())
                .build();
        mealTypeDetailsList.add(mealTypeDetails);

        // The fragment is passed as the click listener, so row, add and more taps come back to
        // onMealClick, onAddClick and onMoreClick.
        mealTypesAdapter = new MealTypesAdapter(getContext(),mealTypeDetailsList,this);
        fragmentDiaryMealBinding.mealTypesList.setAdapter(mealTypesAdapter);

    }

    /**
     * Sums the double calories of the bucket and rounds once at the end, e.g. 120.4 + 80.3 = 200.7
     * gives 201; an empty bucket gives 0.
     */
    long getTotalEarlyMorningCalories(){
        double totalCalories = 0.0;
        for (Model model:earlyMorning) {
            totalCalories+=model.getCalories();
        }
        return Math.round(totalCalories);
    }

    /**
     * Same sum-then-round pattern as the early-morning total, over the breakfast bucket; the five
     * methods below repeat it for their own buckets.
     */
    long getTotalBreakfastCalories(){
        double totalCalories = 0.0;
        for (Model model:breakfast) {
            totalCalories+=model.getCalories();
        }
        return Math.round(totalCalories);

    }
    long getTotalLunchCalories(){
        double totalCalories = 0.0;
        for (Model model:lunch) {
            totalCalories+=model.getCalories();
        }
        return Math.round(totalCalories);

    }
    long getTotalTeaCalories(){
        double totalCalories = 0.0;
        for (Model model:tea) {
            totalCalories+=model.getCalories();
        }
        return Math.round(totalCalories);

    }
    long getTotalSnacksCalories(){
        double totalCalories = 0.0;
        for (Model model:snacks) {
            totalCalories+=model.getCalories();
        }
        return Math.round(totalCalories);

    }
    long getTotalDinnerCalories(){
        double totalCalories = 0.0;
        for (Model model:dinner) {
            totalCalories+=model.getCalories();
        }
        return Math.round(totalCalories);

    }
    long getTotalPostDinnerCalories(){
        double totalCalories = 0.0;
        for (Model model:postDinner) {
            totalCalories+=model.getCalories();
        }
        return Math.round(totalCalories);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up foods added or edited in SearchActivity or
        // FoodActivity once the user returns here.
        generateMealData(selectedDate);
        // Registered here and removed in onPause, so the receiver only fires while the fragment is
        // in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("step-counter"));

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Only the goal is known at build time; intake, burned and left stay blank until
     * setCalorieDetails fills them.
     */
    private void setValues(){
        fragmentDiaryMealBinding.topBarCalculations.goalCalories.setText(String.valueOf(Globals.profile.getTargetCaloriesEarn()));
        fragmentDiaryMealBinding.topBarCalculations.textViewCalorieIntake.setText("");
        fragmentDiaryMealBinding.topBarCalculations.textViewCalorieBurned.setText("");
        fragmentDiaryMealBinding.topBarCalculations.textViewCalorieLeft.setText("");
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The mealType extra carries a MealType ordinal, not a row position.
     */
    private void openMealList(int mealType){
        Intent mealIntent = new Intent(getActivity(), SearchActivity.class);
        mealIntent.putExtra("mealType", mealType);
        startActivity(mealIntent);
    }



    /**
     * Rebuilds all seven buckets from the stored entries for the given date, then updates row
     * items and totals, notifies the adapter and recomputes the top bar.
     */
    private void generateMealData(Date date) {
        List<Nutrition> meals = ApplicationEx.getInstance().getDatabaseHelper().getAllNutrition(date);
        clearMealsList();

        for (Nutrition meal : meals) {

            Model model = new Model();
            model.setName(meal.getName());
            // The stored category is used as an index into MealType.values(); a category outside
            // that range throws ArrayIndexOutOfBoundsException here.
            model.setDescription(MealType.values()[meal.getCategory()].name());
            model.setMealType(meal.getCategory());
            model.setQuantity(meal.getQuantity());
            model.setTag(meal.getFood());
            model.setFoodId(meal.getFoodId());
            model.setNutritionId(meal.getId());
            model.setTimestamp(meal.getTimestamp());
            model.setCalories(meal.getCalories());
            MealType mealType = MealType.values()[meal.getCategory()];
            // Each entry goes into exactly one bucket by its meal type; a MealType constant not
            // listed below is added to no bucket.
            switch (mealType) {

                case EarlyMorning:
                    earlyMorning.add(model);
                    break;
                case Breakfast:
                    breakfast.add(model);
                    break;
                case Lunch:
                    lunch.add(model);
                    break;
                case Tea:
                    tea.add(model);
                    break;
                case Snacks:
                    snacks.add(model);
                    break;
                case Dinner:
                    dinner.add(model);
                    break;
                case PostDinner:
                    postDinner.add(model);
                    break;
            }

        }

        // Rows are updated in place by their fixed position rather than rebuilt, so the adapter
        // keeps the same row objects.
        mealTypeDetailsList.get(EARLY_MORNING_INDEX).setFoodItems(earlyMorning);
        mealTypeDetailsList.get(EARLY_MORNING_INDEX).setCalories(getTotalEarlyMorningCalories());

        mealTypeDetailsList.get(BREAKFAST_INDEX).setFoodItems(breakfast);
        mealTypeDetailsList.get(BREAKFAST_INDEX).setCalories(getTotalBreakfastCalories());

        mealTypeDetailsList.get(LUNCH_INDEX).setFoodItems(lunch);
        mealTypeDetailsList.get(LUNCH_INDEX).setCalories(getTotalLunchCalories());

        mealTypeDetailsList.get(TEA_INDEX).setFoodItems(tea);
        mealTypeDetailsList.get(TEA_INDEX).setCalories(getTotalTeaCalories());

        mealTypeDetailsList.get(SNACKS_INDEX).setFoodItems(snacks);
        mealTypeDetailsList.get(SNACKS_INDEX).setCalories(getTotalSnacksCalories());

        mealTypeDetailsList.get(DINNER_INDEX).setFoodItems(dinner);
        mealTypeDetailsList.get(DINNER_INDEX).setCalories(getTotalDinnerCalories());

        mealTypeDetailsList.get(POST_DINNER_INDEX).setFoodItems(postDinner);
        mealTypeDetailsList.get(POST_DINNER_INDEX).setCalories(getTotalPostDinnerCalories());

        // The adapter is notified only after all seven rows are updated, so a single refresh shows
        // consistent data.
        mealTypesAdapter.notifyDataSetChanged();
        setCalorieDetails();

    }

    /**
     * Intake and burned come straight from database totals for selectedDate, not from the buckets;
     * left is goal minus intake plus burned, e.g. goal 2000, intake 1500.5, burned 300 gives
     * 799.5.
     */
    private void setCalorieDetails() {
        double nutrition = ApplicationEx.getInstance().getDatabaseHelper().getAllNutritionCalories(selectedDate);
        double exercise = ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivityCalories(selectedDate);

        // Concatenating a double with "" shows its default text form, e.g. 1500.5 or 300.0.
        fragmentDiaryMealBinding.topBarCalculations.textViewCalorieIntake.setText(""+ nutrition);
        fragmentDiaryMealBinding.topBarCalculations.textViewCalorieBurned.setText(""+ exercise);
        fragmentDiaryMealBinding.topBarCalculations.textViewCalorieLeft.setText(String.valueOf(Globals.profile.getTargetCaloriesEarn() - (nutrition) + exercise));
    }

    /**
     * Toggles the detail view; only opening is animated through the card's transition, while
     * closing hides it at once.
     */
    private void expandPanel(CardView cardview, View detailsView) {
        if (detailsView.getVisibility() == View.VISIBLE) {
            detailsView.setVisibility(View.GONE);
        } else {
            TransitionManager.beginDelayedTransition(cardview);
            detailsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddClick(View view, int position) {
        // Maps a row position to the MealType ordinal passed to search; a position outside 0 to 6
        // matches no case and does nothing.
        switch (position){
            case EARLY_MORNING_INDEX:
                openMealList(MealType.EarlyMorning.ordinal());
                break;
            case BREAKFAST_INDEX:
                openMealList(MealType.Breakfast.ordinal());
                break;
            case LUNCH_INDEX:
                openMealList(MealType.Lunch.ordinal());
                break;
            case TEA_INDEX:
                openMealList(MealType.Tea.ordinal());
                break;
            case SNACKS_INDEX:
                openMealList(MealType.Snacks.ordinal());
                break;
            case DINNER_INDEX:
                openMealList(MealType.Dinner.ordinal());
                break;
            case POST_DINNER_INDEX:
                openMealList(MealType.PostDinner.ordinal());
                break;

        }

    }

    @Override
    public void onMoreClick(View view, int mealPosition, int foodPosition) {
        showPopupMenu(view,mealPosition,foodPosition);
    }

    /**
     * mealPosition picks the row and foodPosition the item inside that row's food list; both are
     * read again when a menu item or dialog button is chosen.
     */
    void showPopupMenu(View view, int mealPosition, int foodPosition) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.food_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.edit:
                        // The selected Model is serialised to JSON and sent with is_edit true, so
                        // FoodActivity opens it for editing with its meal type.
                        Gson gson = new Gson();
                        String json = gson.toJson(mealTypeDetailsList.get(mealPosition).getFoodItemList().get(foodPosition),
                                new TypeToken<Model>(){}.getType());
                        Intent intent = new Intent(getContext(), FoodActivity.class);
                        intent.putExtra("food_bundle_json_key", ""+json);
                        intent.putExtra("is_edit", true);
                        intent.putExtra("mealType",mealTypeDetailsList.get(mealPosition).getFoodItemList().get(foodPosition).getMealType());
                        getActivity().startActivity(intent);
                        break;

                    case R.id.delete:

                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setIcon(R.drawable.ic_delete_black_24dp);
                        builder.setTitle(R.string.delete);
                        builder.setMessage("Delete food?");
                        // Not cancelable, so the dialog closes only through Delete or Cancel.
                        builder.setCancelable(false);


                        builder.setPositiveButton(
                                "Delete",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removes the diary entry by its nutrition id and the food
                                        // record by the model's id cast to int, then reloads the
                                        // day so buckets, totals and positions reflect the
                                        // removal.
                                        ApplicationEx.getInstance().getDatabaseHelper().deleteNutrition(mealTypeDetailsList.get(mealPosition).getFoodItemList().get(foodPosition).getNutritionId());
                                        ApplicationEx.getInstance().getDatabaseHelper().deleteFood((int)mealTypeDetailsList.get(mealPosition).getFoodItemList().get(foodPosition).getId());
                                        generateMealData(selectedDate);

                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });


                        AlertDialog alert = builder.create();

                        alert.show();

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Recomputes only the top bar on each "step-counter" broadcast; the meal rows are left
     * unchanged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCalorieDetails();
        }
    };

    @Override
    public void onMealClick(View view, View detailView, int position) {
        // Rows with no food items ignore the tap, so an empty meal never expands to an empty
        // panel.
        if (mealTypeDetailsList.get(position).getFoodItemList().size() != 0){
            expandPanel((CardView) view,detailView);
        }
    }


    @Override
    public void onDateSelected(LocalDate date) {
        Calendar calendar = Calendar.getInstance();
        // Local midnight of that day.
        calendar.clear();
        // Calendar months are zero-based while LocalDate months are one-based, so month value 6
        // becomes Calendar month 5; the clear above leaves hour, minute, second and millisecond at
        // zero.
        calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        selectedDate = calendar.getTime();
        generateMealData(selectedDate);

    }
}
