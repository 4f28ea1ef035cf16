/*
 * Robolectric tests of the diary's meals and activity tabs, starting from a stored, signed-in
 * profile. openDiary saves the profile at 84 kg and adds any given entries to the account's rows
 * on the stub server. When asked, it runs the server-to-local sync service until a water request
 * is seen or 30 s pass. It then builds MainActivity from the launch and selects the diary in the
 * navigation menu. While another screen is in front, MainActivity is kept paused by next() and
 * resumed by back(). Other helpers select tab pages, lay out recycler rows, run searches, and use
 * a row's popup menu, confirming deletes. The tests add, edit and delete foods and exercises, run
 * a jump start with its countdown service, and follow totals across chosen days.
 */
package com.peltatra.pro;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltatra.pro.controls.WeekDatePicker;
import com.peltatra.pro.fragments.DiaryFragment;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.server.StubServer;
import com.peltatra.pro.service.CountDownService;
import com.peltatra.pro.service.SyncInDBIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The diary's meals, activities and jump start, from the app's start with a stored profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class DiaryJobsTest extends AppRun {

    /**
     * The dashboard's controller, which next() and back() pause and resume.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by drawer() when the diary item is chosen; page() and click() read views through it.
     */
    private DiaryFragment diary;

    /**
     * A stored profile of 84 kg (the catalogue's calories are for 70 kg) whose account holds the
     * entries; with sync, the first sync after log in has run.
     */
    private void openDiary(boolean sync, JsonObject... entries) throws Exception {
        Profile profile = signedIn();
        // The "family" property is removed from the entry and used to choose the server's row
        // list, such as nutrition or activity. The rest of the object is stored as the row.
        for (JsonObject entry : entries) StubServer.rows(profile.getCrnID(), entry.remove("family").getAsString()).add(entry);
        profile.setWeightInKgs(84);
        db().upsertProfile(profile);
        if (sync) {
            // The sync service is built directly and sent one start command with SERVER_TO_LOCAL
            // as its sync type.
            Robolectric.buildService(SyncInDBIntentService.class, new Intent(RuntimeEnvironment.getApplication(), SyncInDBIntentService.class)
                    .putExtra(Constants.SYNC_TYPE, SyncInDBIntentService.SERVER_TO_LOCAL)).create().startCommand(0, 1);
            // A wall-clock limit: settle() repeats until a request containing "/Water/Get"
            // appears, or for 30 s. One more settle() follows.
            long end = System.currentTimeMillis() + 30000;
            while (StubServer.requests().stream().noneMatch(r -> r.contains("/Water/Get")) && System.currentTimeMillis() < end) settle();
            settle();
        }
        // start() reads the intent the launch started and builds MainActivity from it.
        main = start(launch(), MainActivity.class);
        drawer(R.id.nav_diary);
    }

    private void drawer(int item) {
        // Calls the navigation listener directly with the drawer's menu item instead of tapping
        // the drawer.
        main.get().onNavigationItemSelected(((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().findItem(item));
        settle();
        // The diary fragment is read from main_container only after the diary item. Other items
        // leave the last reference as it was.
        if (item == R.id.nav_diary) diary = (DiaryFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static DatabaseHelper db() {
        return ApplicationEx.getInstance().getDatabaseHelper();
    }

    /**
     * Like follow, but it returns the controller so a test can drive the screen's lifecycle. It
     * fails if the started screen is not of the given type.
     */
    private static <T extends android.app.Activity> ActivityController<T> start(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup().visible();
        settle();
        return controller;
    }

    /** The diary's page, shown by its tab. */
    private View page(int position) {
        ((TabLayout) diary.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        settle();
        // The tab is selected first, and the pager's child at the same index is returned as the
        // page.
        return ((ViewPager) diary.getView().findViewById(R.id.viewpager)).getChildAt(position);
    }

    private void click(int id) {
        diary.getView().findViewById(id).performClick();
    }

    /** The screen the diary opened, in front of it. */
    private <T extends android.app.Activity> T next(Class<T> type) {
        // MainActivity is paused, as it would be behind the screen it started, before that screen
        // is followed.
        main.pause();
        return follow(main.get(), type);
    }

    /** Back on the diary once the screen in front has closed. */
    private void back() {
        // The tests read the diary's totals right after this resume and settle.
        main.resume();
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(View root, int list, int position) {
        RecyclerView recycler = root.findViewById(list);
        // A list that has not been laid out has width 0, so at least 1000 px are used. A height
        // spec of 0 is UNSPECIFIED with size 0, so every row gets a holder.
        // findViewHolderForAdapterPosition returns null for a position without one.
        int width = Math.max(recycler.getWidth(), 1000);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getLeft() + width, recycler.getTop() + recycler.getMeasuredHeight());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The diary as the window lays it out, under target/screens. */
    private void shot(String name) throws Exception {
        // The decor view is measured exactly at its current size and laid out again before
        // capture.
        View window = main.get().getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        capture(main.get(), name);
    }

    /** Types into the search box and taps the result at the position. */
    private static SearchActivity search(SearchActivity search, String query, int position) {
        // With a null query, the list stays as the screen opened it. Otherwise the query is
        // submitted. The tapped result must close the search screen.
        if (query != null) {
            ((SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
            settle();
        }
        row(search.getWindow().getDecorView(), R.id.recyclerview_search, position).performClick();
        assertTrue(search.isFinishing());
        return search;
    }

    /** Taps a row's menu button and the menu's item at the position (0 edit, 1 delete, confirmed). */
    private static void menu(View row, int button, int position) {
        row.findViewById(button).performClick();
        // The popup's content view is searched for its ListView. The item at the position is
        // clicked, and a delete (position 1) is confirmed with the dialog's positive button.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        list.performItemClick(null, position, position);
        settle();
        if (position == 1) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /**
     * The meal-types row at adapter position 1.
     */
    private static View breakfast(View meals) {
        return row(meals, R.id.meal_types_list, 1);
    }

    @Test
    public void addEditAndDeleteAFood() throws Exception {
        // No sync runs, so the food search has nothing stored on the phone yet.
        openDiary(false);
        View meals = page(0);
        // The goal is read before anything is added. The calories left are expected as goal − 46.0
        // in String.valueOf's double form: a goal of 2000 gives "1954.0".
        int goal = Globals.profile.getTargetCaloriesEarn();
        breakfast(meals).findViewById(R.id.add_food).performClick();
        // Nothing is on the phone yet: the server's food search finds it.
        FoodActivity food = follow(search(next(SearchActivity.class), "banan", 0), FoodActivity.class);
        // The banana found opens at 45.0; after one tap on minutes_add, the saved food counts 46.
        assertEquals("45.0 calories", text(food.getWindow().getDecorView(), R.id.text_input_edittext_calories));
        food.findViewById(R.id.minutes_add).performClick();
        food.findViewById(R.id.btn_food_save).performClick();
        back();
        assertEquals("46.0", text(meals, R.id.text_view_calorie_intake));
        assertEquals(String.valueOf(goal - 46.0), text(meals, R.id.text_view_calorie_left));
        assertEquals("46 Kcal", text(breakfast(meals), R.id.meal_type_calories));
        breakfast(meals).performClick();
        shot("diary-meals");

        // The food is now listed without a search, for any meal.
        row(meals, R.id.meal_types_list, 2).findViewById(R.id.add_food).performClick();
        // Without a query, the first result is the banana just saved. The search is closed without
        // a choice.
        SearchActivity lunch = next(SearchActivity.class);
        assertEquals("Banana, raw", text(row(lunch.getWindow().getDecorView(), R.id.recyclerview_search, 0), R.id.textview_search_name));
        lunch.finish();
        back();

        // Menu item 0 edits the food. A quantity of 200 must bring the breakfast and the day to
        // 178.
        menu(row(breakfast(meals), R.id.food_items_list, 0), R.id.imageview_nutrition_more, 0);
        food = next(FoodActivity.class);
        ((TextView) food.findViewById(R.id.text_input_edittext_quantity)).setText("200");
        food.findViewById(R.id.btn_food_save).performClick();
        back();
        assertEquals("178.0", text(meals, R.id.text_view_calorie_intake));
        assertEquals("178 Kcal", text(breakfast(meals), R.id.meal_type_calories));

        // Menu item 1 deletes the food, which must leave no nutrition rows in the database.
        menu(row(breakfast(meals), R.id.food_items_list, 0), R.id.imageview_nutrition_more, 1);
        assertEquals("0.0", text(meals, R.id.text_view_calorie_intake));
        assertEquals("0 Kcal", text(breakfast(meals), R.id.meal_type_calories));
        assertTrue(db().getAllNutritions().isEmpty());
    }

    @Test
    public void addCardioAndStrengthThenEditAndDelete() throws Exception {
        // This test runs the sync; the cardio search then lists two exercises.
        openDiary(true);
        View activity = page(1);
        click(R.id.cardio_fab);
        SearchActivity search = next(SearchActivity.class);
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.recyclerview_search)).getAdapter().getItemCount());
        CardioActivity cardio = follow(search(search, null, 0), CardioActivity.class);
        ((TextView) cardio.findViewById(R.id.text_input_edittext_minutes)).setText("30");
        // Swimming burns 500 kcal an hour at 70 kg.
        assertEquals("300.0 calories", text(cardio.getWindow().getDecorView(), R.id.text_input_edittext_calories));
        cardio.findViewById(R.id.btn_cardio_save).performClick();
        back();

        click(R.id.strength_fab);
        StrengthActivity strength = follow(search(next(SearchActivity.class), null, 0), StrengthActivity.class);
        // Alternate dumbbell curl: 0.3 kcal a repetition at 70 kg, 3 sets of 10.
        assertEquals("10.8 calories", text(strength.getWindow().getDecorView(), R.id.text_input_edittext_calories));
        strength.findViewById(R.id.btn_strength_save).performClick();
        back();
        // Only the cardio adds time: 30 minutes shows as 0.50 hours. Together the two burn 300 +
        // 10.8 = 310.8, also shown on the meals tab.
        assertEquals("0.50", text(activity, R.id.text_view_ex_time));
        assertEquals("310.8", text(activity, R.id.text_view_ex_calorie));
        assertEquals("310.8", text(page(0), R.id.text_view_calorie_burned));
        shot("diary-activity");

        activity = page(1);
        // Row 0 is the cardio, which opens with its 30 minutes. At 60 minutes it burns 600, so the
        // total becomes 610.8 and the time 1.00.
        menu(row(activity, R.id.recyclerview_diary, 0), R.id.imageview_activity_more, 0);
        cardio = next(CardioActivity.class);
        assertEquals("30", text(cardio.getWindow().getDecorView(), R.id.text_input_edittext_minutes));
        ((TextView) cardio.findViewById(R.id.text_input_edittext_minutes)).setText("60");
        cardio.findViewById(R.id.btn_cardio_save).performClick();
        back();
        assertEquals("1.00", text(activity, R.id.text_view_ex_time));
        assertEquals("610.8", text(activity, R.id.text_view_ex_calorie));

        // Deleting row 1, the strength entry, leaves 600.0 and one stored activity.
        menu(row(activity, R.id.recyclerview_diary, 1), R.id.imageview_activity_more, 1);
        assertEquals("600.0", text(activity, R.id.text_view_ex_calorie));
        assertEquals(1, db().getAllUserActivities().size());
    }

    @Test
    public void jumpStartRunsAndIsSavedWhenStopped() throws Exception {
        openDiary(true);
        page(1);
        click(R.id.jumpstart_fab);
        SearchActivity search = next(SearchActivity.class);
        // Five exercises are listed, and the one at index 3 opens as "Push-ups".
        assertEquals(5, ((RecyclerView) search.findViewById(R.id.recyclerview_search)).getAdapter().getItemCount());
        search(search, null, 3);
        ActivityController<JumpStartActivity> jumpStart = start(search, JumpStartActivity.class);
        assertEquals("Push-ups", jumpStart.get().getSupportActionBar().getTitle());

        // The stopwatch service as the system runs it: its notification, and a countDown broadcast a second.
        Intent started = shadowOf(jumpStart.get()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(CountDownService.class.getName())) started = shadowOf(jumpStart.get()).getNextStartedService();
        // The loop above skips any services started before the countdown one. That one is built
        // and started as the system would start it.
        ServiceController<CountDownService> service = Robolectric.buildService(CountDownService.class, started).create().startCommand(0, 1);
        // It is listed as running, so code that asks the ActivityManager for running services
        // finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), CountDownService.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        assertEquals("Activity running...", shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).extras.getString("android.text"));
        // 90 s on the main looper moves the stopwatch to 00:01:30.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        View screen = jumpStart.get().getWindow().getDecorView();
        assertEquals("00:01:30", text(screen, R.id.textview_jumpstart_time));
        // 0.5 kcal a push-up at 70 kg, 3 sets of 12 in 3 minutes: 7.2 kcal a minute at 84 kg.
        assertEquals("10.8 calories", text(screen, R.id.textview_jumpstart_calories));
        jumpStart.get().onBackPressed();
        jumpStart.pause().stop().destroy();
        back();
        // Back, then the screen is destroyed; the diary must list the activity as "In Progress".
        assertEquals("In Progress", text(row(page(1), R.id.recyclerview_diary, 0), R.id.textview_activity_time));

        // The dashboard returns to it while it runs; it has run for nine minutes.
        UserActivity activity = db().getAllUserActivities().get(0);
        // 541000 ms is 9 minutes 1 second, so the reopened stopwatch reads 00:09:.
        activity.setStartTime(new java.util.Date(System.currentTimeMillis() - 541000));
        db().upsertActivity(activity);
        drawer(R.id.nav_home);
        Menu menu = ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_jumpstart).isVisible());
        // The toolbar's jump-start item must be visible while the activity is stored as in
        // progress. It is selected through onMenuItemSelected.
        main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_jumpstart));
        JumpStartActivity reopened = next(JumpStartActivity.class);
        assertTrue(text(reopened.getWindow().getDecorView(), R.id.textview_jumpstart_time).startsWith("00:09:"));
        reopened.findViewById(R.id.button_jumpstart_stop).performClick();
        // The service is destroyed, and the running list emptied, as they would be after the stop.
        service.destroy();
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        assertTrue(reopened.isFinishing());
        back();

        activity = db().getUserActivityById(activity.getId());
        assertFalse(activity.isActivityInProgress());
        assertEquals(10, activity.getMinutes());
        // Calories must be 7.2 for each minute between the stored start and end, within 1 kcal.
        assertEquals(7.2 * (activity.getEndTime().getTime() - activity.getStartTime().getTime()) / 60000, activity.getCalories(), 1);
        // After the stop, the jump-start preference value is expected to be an empty string.
        assertEquals("", SharedPreferenceManager.getInstance(main.get()).getFrom(JumpStartActivity.BUNDLE_KEY));
        drawer(R.id.nav_diary);
        assertEquals(String.valueOf(activity.getCalories()), text(page(1), R.id.text_view_ex_calorie));
    }

    private static JsonObject entry(String family, LocalDate day, String... fields) {
        JsonObject row = new JsonObject();
        row.addProperty("family", family);
        // The timestamp is noon of the given day. Any offset under twelve hours keeps it on that
        // calendar day.
        row.addProperty("Timestamp", day + "T12:00:00");
        for (int i = 0; i < fields.length; i += 2) row.addProperty(fields[i], fields[i + 1]);
        return row;
    }

    /** The tests run west of UTC (surefire's user.timezone), where a day's midnight in UTC is the evening before. */
    @Test
    public void totalsFollowTheChosenDay() throws Exception {
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        // Yesterday has a 500 kcal meal in category 2. Today has a 300 kcal meal in category 1 and
        // a 40-minute, 200 kcal activity.
        openDiary(true, entry("nutrition", yesterday, "ID", "1", "Category", "2", "Calories", "500", "FoodID", "3", "Quantity", "385"),
                entry("nutrition", today, "ID", "2", "Category", "1", "Calories", "300", "FoodID", "2", "Quantity", "337"),
                entry("activity", today, "ID", "3", "ExerciseID", "4", "ExerciseType", "0", "Calories", "200", "Minutes", "40"));
        View meals = page(0);
        assertEquals("300.0", text(meals, R.id.text_view_calorie_intake));
        assertEquals("200.0", text(meals, R.id.text_view_calorie_burned));

        WeekDatePicker picker = diary.getView().findViewById(R.id.date_picker);
        // Choosing yesterday changes every total: 500 eaten, nothing burned, and the 500 in meal
        // row 2.
        picker.selectDay(yesterday);
        assertEquals("500.0", text(meals, R.id.text_view_calorie_intake));
        assertEquals("0.0", text(meals, R.id.text_view_calorie_burned));
        assertEquals("500 Kcal", text(row(meals, R.id.meal_types_list, 2), R.id.meal_type_calories));
        // A rice food added from meal row 5 on yesterday raises the total from 500 to 565. Its
        // stored timestamp must fall on yesterday.
        row(meals, R.id.meal_types_list, 5).findViewById(R.id.add_food).performClick();
        FoodActivity food = follow(search(next(SearchActivity.class), "rice", 0), FoodActivity.class);
        food.findViewById(R.id.btn_food_save).performClick();
        back();
        assertEquals("565.0", text(meals, R.id.text_view_calorie_intake));
        Calendar logged = Calendar.getInstance();
        for (Nutrition n : db().getAllNutritions()) if (n.getCategory() == 5) logged.setTime(n.getTimestamp());
        assertEquals(yesterday.getDayOfMonth(), logged.get(Calendar.DAY_OF_MONTH));

        // A future day is refused with a toast, and the totals stay on today.
        picker.selectDay(today.plusDays(1));
        assertEquals("Can not select future dates", ShadowToast.getTextOfLatestToast());
        assertEquals("300.0", text(meals, R.id.text_view_calorie_intake));

        // Entries that came from the server are deleted as the next sync will tell it.
        breakfast(meals).performClick();
        // Deleting today's synced food brings intake to 0.0.
        menu(row(breakfast(meals), R.id.food_items_list, 0), R.id.imageview_nutrition_more, 1);
        assertEquals("0.0", text(meals, R.id.text_view_calorie_intake));
        View activity = page(1);
        // 40 minutes shows as 0.67 hours; deleting the activity brings time and calories to zero.
        assertEquals("0.67", text(activity, R.id.text_view_ex_time));
        menu(row(activity, R.id.recyclerview_diary, 0), R.id.imageview_activity_more, 1);
        assertEquals("0.0", text(activity, R.id.text_view_ex_calorie));
        assertEquals("0.00", text(activity, R.id.text_view_ex_time));
    }
}
