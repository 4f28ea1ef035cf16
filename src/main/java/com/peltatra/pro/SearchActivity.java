package com.peltatra.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.peltatra.pro.adapters.AdapterSearch;
import com.peltatra.pro.models.ActivityDetails;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.Model;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists what can be added to the diary: cardio or strength exercises ("exercise" extra, an
 * Exercise ordinal), foods for one meal ("mealType" extra, a MealType ordinal), or, with no extra,
 * the jump-start activities. Recent items come first, then all. The search box filters the list,
 * and for foods the server's food search adds its matches.
 */
public class SearchActivity extends CommonActivity implements SearchView.OnQueryTextListener {

    /**
     * The meal the picked food is added to. AdapterSearch reads it when a food is tapped.
     */
    public static int mealType;

    private int exercise = -1;
    private boolean isFood;
    private String query = "";

    private RecyclerView recyclerViewSearch;
    private TextView textViewEmpty;
    private AdapterSearch adapterSearch;
    /**
     * allItems keeps everything loaded; items is the adapter's list, filtered in place.
     */
    private List<Model> allItems = new ArrayList<>();
    private List<Model> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setMaterialDesign();
        setMatBack();

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("exercise")) {
            exercise = b.getInt("exercise");
        } else if (b != null && b.containsKey("mealType")) {
            isFood = true;
            mealType = b.getInt("mealType");
        }
        setTitleForNavigation(getHeader());

        attachUI();
        loadItems();
        filter();
    }

    private String getHeader() {
        if (isFood) {
            return "Food";
        } else if (exercise == Exercise.Cardio.ordinal()) {
            return "Cardio";
        } else if (exercise == Exercise.Strength.ordinal()) {
            return "Strength";
        }
        return "Jump Start";
    }

    private void attachUI() {
        recyclerViewSearch = (RecyclerView) findViewById(R.id.recyclerview_search);
        textViewEmpty = (TextView) findViewById(R.id.textview_empty_search);

        adapterSearch = new AdapterSearch(this, items);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerViewSearch.setLayoutManager(manager);
        recyclerViewSearch.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSearch.addItemDecoration(new DividerItemDecoration(this, manager.getOrientation()));
        recyclerViewSearch.setAdapter(adapterSearch);
    }

    /**
     * Recent entries first, then all; an entry already listed under the same name is skipped.
     */
    private void loadItems() {
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        if (isFood) {
            for (Food food : db.getRecentFoodItems()) addFood(food);
            for (Food food : db.getAllFoods()) addFood(food);
        } else if (exercise == Exercise.Cardio.ordinal()) {
            for (Cardio cardio : db.getRecentCardioActivities()) addItem(cardio.getExerciseName(), cardio);
            for (Cardio cardio : db.getAllCardios()) addItem(cardio.getExerciseName(), cardio);
        } else if (exercise == Exercise.Strength.ordinal()) {
            for (Strength strength : db.getRecentStrengthActivities()) addItem(strength.getExerciseName(), strength);
            for (Strength strength : db.getAllStrengths()) addItem(strength.getExerciseName(), strength);
        } else {
            // Recent strength rows come without an exercise name, so their activity names them.
            for (ActivityDetails details : db.getAllRecentActivities()) {
                addItem(details.getExerciseName() != null ? details.getExerciseName() : details.getActivity(), details);
            }
            for (ActivityDetails details : db.getAllActivities()) {
                addItem(details.getExerciseName() != null ? details.getExerciseName() : details.getActivity(), details);
            }
        }
    }

    private Model addFood(Food food) {
        return addItem(food.getFoodName() != null ? food.getFoodName() : food.getFoodCommonName(), food);
    }

    /**
     * Returns the new item, or null when it has no name or one of that name is already listed.
     */
    private Model addItem(String name, Object tag) {
        if (name == null || name.trim().length() == 0) return null;
        for (Model model : allItems) {
            if (model.getName().equalsIgnoreCase(name)) return null;
        }
        Model model = new Model();
        model.setName(name);
        model.setTag(tag);
        if (tag instanceof Food) {
            model.setFoodId(((Food) tag).getFoodId());
            model.setMealType(mealType);
        }
        allItems.add(model);
        return model;
    }

    private boolean matches(Model model) {
        return query.length() == 0 || model.getName().toLowerCase().contains(query);
    }

    private void filter() {
        items.clear();
        for (Model model : allItems) {
            if (matches(model)) items.add(model);
        }
        adapterSearch.notifyDataSetChanged();
        textViewEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.mic).setVisible(false);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        onQueryTextChange(newText);
        hideKeypad();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        query = newText == null ? "" : newText.trim().toLowerCase();
        filter();
        if (isFood && query.length() >= 2) {
            searchFood(query);
        }
        return true;
    }

    /**
     * Adds the server's matches to the list. A reply to an older query is dropped.
     */
    private void searchFood(final String wildcard) {
        RetrofitManager.getInstance().getRetrofitInterfaceService().searchFood(wildcard)
                .enqueue(new Callback<List<Food>>() {
                    @Override
                    public void onResponse(Call<List<Food>> call, final Response<List<Food>> response) {
                        if (!response.isSuccessful() || response.body() == null) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!wildcard.equals(query)) return;
                                for (Food food : response.body()) {
                                    Model model = addFood(food);
                                    if (model != null && matches(model)) items.add(model);
                                }
                                adapterSearch.notifyDataSetChanged();
                                textViewEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<List<Food>> call, Throwable t) {
                        Log.e("SearchActivity", "searchFood", t);
                    }
                });
    }

    /**
     * Results of the screens opened from the list (1001 cardio, 1002 strength, 1003 jump start,
     * 1004 food) are handed on to this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 1001 && requestCode <= 1004) {
            setResult(resultCode, data);
            finish();
        }
    }
}
