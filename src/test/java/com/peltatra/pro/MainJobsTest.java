/*
 * Drives MainActivity under Robolectric after a profile has been stored, on a fixed phone-sized
 * screen with native graphics. One test walks every navigation drawer entry and checks which
 * fragment lands in the main container or which activity starts, then checks the pill-reminder
 * extra and logout. A second test stores questionnaire answers, a meal, an activity, steps, water,
 * sleep, weight and a heart rate before launch, then checks the score views, the eight dashboard
 * widgets, a refresh driven by the step counter, and the screens that taps open. A third puts a
 * post on the stub server and checks the blog card, its cached copy and link, and the cached card
 * shown when offline.
 */
package com.peltatra.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.anastr.speedviewlib.TubeSpeedometer;
import com.google.gson.Gson;
import com.peltatra.pro.adapters.GoalWidgetAdapter;
import com.peltatra.pro.fragments.AppUsageFragment;
import com.peltatra.pro.fragments.BlogFragment;
import com.peltatra.pro.fragments.BookLabFragment;
import com.peltatra.pro.fragments.DiaryFragment;
import com.peltatra.pro.fragments.EhrFragment;
import com.peltatra.pro.fragments.EmergencyContactsFragment;
import com.peltatra.pro.fragments.HomeFragment;
import com.peltatra.pro.fragments.MedicineReminderFragment;
import com.peltatra.pro.fragments.NotificationFragment;
import com.peltatra.pro.fragments.ProfileFragment;
import com.peltatra.pro.models.Blog;
import com.peltatra.pro.models.HeartRateDetails;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.ProfileHistory;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.QuestionnaireOptions;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.models.Water;
import com.peltatra.pro.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer, the dashboard and its blog card, from the app's start with a stored profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class MainJobsTest extends AppRun {

    /**
     * signedIn() has to run before launch(), so the app starts with a stored profile; follow then
     * returns the MainActivity reached from that start.
     */
    private MainActivity openMain() throws Exception {
        signedIn();
        return follow(launch(), MainActivity.class);
    }

    /**
     * Returns the fragment now in R.id.main_container, the container where each drawer entry puts
     * its page.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Returns the class name of the oldest started activity not yet read from the shadow. Each
     * call takes one started intent off that queue, so every check reads the start caused by the
     * action just before it.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerOpensEveryDestinationAndLogsOut() throws Exception {
        MainActivity main = openMain();
        assertTrue(shown(main) instanceof HomeFragment);

        // Collects ON_DRAWER_OPENED_ACTION broadcasts, so the test can require exactly one
        // broadcast for one opening.
        final List<Intent> opened = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent);
            }
        }, new IntentFilter(Constants.ON_DRAWER_OPENED_ACTION));
        // The toolbar's home slides the drawer open; Robolectric draws no frames, so its scroll is stepped here.
        shadowOf(main).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Steps the slide by hand: 60 rounds of 16 ms, about one second in all. Each round idles
        // the main looper and then calls computeScroll.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Opening the drawer must broadcast once, not once for each animation step.
        assertEquals(1, opened.size());

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // items and fragments are parallel lists: entry i must show fragments.get(i). nav_home
        // comes last, so the loop ends back on the home page.
        List<Integer> items = Arrays.asList(R.id.nav_diary, R.id.nav_profile, R.id.nav_ehr, R.id.nav_pill_reminder,
                R.id.nav_emergency, R.id.nav_app_usage, R.id.nav_notifications, R.id.nav_blog, R.id.nav_book_lab, R.id.nav_home);
        List<Class<?>> fragments = Arrays.<Class<?>>asList(DiaryFragment.class, ProfileFragment.class, EhrFragment.class,
                MedicineReminderFragment.class, EmergencyContactsFragment.class, AppUsageFragment.class,
                NotificationFragment.class, BlogFragment.class, BookLabFragment.class, HomeFragment.class);
        for (int i = 0; i < items.size(); i++) {
            menu.performIdentifierAction(items.get(i), 0);
            // Lets the fragment transaction started by the menu action finish before the container
            // is checked.
            settle();
            assertEquals(fragments.get(i), shown(main).getClass());
        }
        // These three entries start activities instead of swapping fragments, so each is checked
        // through follow.
        menu.performIdentifierAction(R.id.nav_questionnaire, 0);
        follow(main, QuestionnaireActivity.class);
        menu.performIdentifierAction(R.id.nav_devices, 0);
        follow(main, DevicesActivity.class);
        menu.performIdentifierAction(R.id.nav_settings, 0);
        follow(main, SettingsActivity.class);

        // The pill-reminder notification's extra opens the reminder list.
        MainActivity fromNotification = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("openReminderList", true)).setup().get();
        assertTrue(shown(fromNotification) instanceof MedicineReminderFragment);

        // Logout must clear the stored profile, start LoginActivity and finish MainActivity.
        menu.performIdentifierAction(R.id.nav_logout, 0);
        assertFalse(ApplicationEx.getInstance().getDatabaseHelper().isProfilePresent());
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the subtitle text of the widget at a position. That position must already be laid
     * out, because findViewHolderForAdapterPosition returns null for a row that is not attached.
     */
    private static String widget(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.subtitle)).getText().toString();
    }

    @Test
    public void dashboardShowsScoreAndTodaysValues() throws Exception {
        signedIn();
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        Date now = new Date();
        // Answers that CalculatorTest weighs to 30: medical 5, lifestyle 2, diet 1, stress 1.
        for (int i = 1; i <= 7; i++) {
            // Creates options 5001 to 5007 for question 160; the seventh has value 300 and the
            // others 50. The stored answer for question 160 picks 5001, so it has an option row to
            // resolve against.
            db.getDao(QuestionnaireOptions.class).create(new QuestionnaireOptions(160, "500" + i, i == 7 ? 300 : 50));
        }
        List<Questionnaire> answers = Arrays.asList(new Gson().fromJson("[{QID:122,OPTID:'356',SECID:1},{QID:105,OPTID:'324',SECID:3},"
                + "{QID:106,OPTID:'329',SECID:3},{QID:150,OPTID:'461',SECID:4},{QID:2106,OPTID:'8106',SECID:5},"
                + "{QID:160,OPTID:'5001',SECID:2}]", Questionnaire[].class));
        // Only the fourth answer gets a fixed modification time. The "Score updated on" assertion
        // below expects that day, so the label takes its date from this time.
        answers.get(3).setModifiedOn(new GregorianCalendar(2026, 2, 5).getTime());
        db.upsertQuestionnaire(answers);
        Nutrition meal = new Nutrition();
        meal.setCalories(1500);
        meal.setTimestamp(now);
        db.getDao(Nutrition.class).create(meal);
        UserActivity walk = new UserActivity();
        walk.setCalories(250);
        walk.setDistanceTravelled(3.5);
        walk.setTimestamp(now);
        db.getDao(UserActivity.class).create(walk);
        // 4200 steps for now, with source "watchyourhealth"; the steps widget has to show "4200
        // steps".
        db.upsertSteps(new Step(now, 4200, 0, "watchyourhealth", 0));
        // Three water upserts, each with no amount set, must show as "3 glasses".
        for (int i = 0; i < 3; i++) {
            Water glass = new Water();
            glass.setTimestamp(now);
            db.upsertWater(glass);
        }
        // The sleep span runs from 27,000,000 ms before now until now: 27,000,000 / 60,000 = 450
        // minutes, the same 450 passed to the constructor. The widget text is compared with
        // Sleep.getHoursAndMinutes(450).
        db.upsertSleep(new Sleep("night", "1", new Date(now.getTime() - 27000000L), now, now, "watchyourhealth", 450, true, false), false);
        ProfileHistory weighed = new ProfileHistory();
        weighed.setWeightInKgs(68.5);
        weighed.setTimestamp(now);
        db.getDao(ProfileHistory.class).create(weighed);
        HeartRateDetails pulse = new HeartRateDetails();
        pulse.setHeartRateReading(72);
        pulse.setTimestamp(now);
        db.upsertHearRate(pulse);

        MainActivity main = follow(launch(), MainActivity.class);
        // The same score of 30 drives the text, the speedometer at 30 percent, and the medical and
        // diet progress bars at 5 and 1.
        assertEquals("30", ((TextView) main.findViewById(R.id.tv_assessment_score)).getText().toString());
        assertEquals(30f, ((TubeSpeedometer) main.findViewById(R.id.healthMeter)).getPercentSpeed(), 0.01);
        assertEquals(5, ((ProgressBar) main.findViewById(R.id.medical_progress)).getProgress());
        assertEquals(1, ((ProgressBar) main.findViewById(R.id.diet_progress)).getProgress());
        assertEquals("Score updated on 05 Mar '26", ((TextView) main.findViewById(R.id.tv_score_updated_on)).getText().toString());

        RecyclerView grid = main.findViewById(R.id.widget_recycler_view);
        // Eight widgets in a fixed order: meal calories, activity calories, steps, distance,
        // water, sleep, weight, heart rate.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("1500 cals", "250 cals", "4200 steps", "3.5 kms", "3 glasses",
                        Sleep.getHoursAndMinutes(450), "68.5 kgs", "72 bpm"),
                Arrays.asList(widget(grid, 0), widget(grid, 1), widget(grid, 2), widget(grid, 3), widget(grid, 4),
                        widget(grid, 5), widget(grid, 6), widget(grid, 7)));
        // No heart-rate target: the ring stays empty.
        assertEquals(0f, ((GoalWidgetAdapter) grid.getAdapter()).widgetList.get(7).getPercentage(), 0f);
        capture(main, "dashboard");

        // The step counter's broadcast refreshes the steps widget.
        db.upsertSteps(new Step(now, 800, 0, "watchyourhealth", 0));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("step-counter"));
        settle();
        // A second step row of 800 for the same time was added before the broadcast, and the
        // widget must now read 4200 + 800 = 5000.
        assertEquals("5000 steps", widget(grid, 2));

        // Tapping the steps widget opens DetailActivity with detail_key "steps". The score hint
        // then opens ProfileScoreHintActivity.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("steps", detail.getStringExtra("detail_key"));
        main.findViewById(R.id.iv_score_hint).performClick();
        assertEquals(ProfileScoreHintActivity.class.getName(), started(main));
    }

    @Test
    public void blogCardFromTheFeedAndFromTheCache() throws Exception {
        // The post goes on the stub server before the activity opens, so the first load of the
        // dashboard finds it.
        StubServer.addPost("Sleep before midnight", "Dr Mehta", "Why the first hours count.", null, null);
        MainActivity main = openMain();
        assertEquals("Sleep before midnight", ((TextView) main.findViewById(R.id.blog_title)).getText().toString());
        assertEquals("By Dr Mehta", ((TextView) main.findViewById(R.id.blog_author)).getText().toString());
        Blog cached = ApplicationEx.getInstance().getDatabaseHelper().getCachedBlog();
        assertEquals("Sleep before midnight", cached.getTitle());
        // The cached link must sit under the stub server's base URL at /blog/.
        assertTrue(cached.getBlogLink().startsWith(server.baseUrl() + "/blog/"));

        // The card opens the cached link as an ACTION_VIEW intent.
        main.findViewById(R.id.blog_container).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals(cached.getBlogLink(), article.getDataString());

        // Offline, a newer post stays unseen and the stored one is shown.
        StubServer.addPost("Newer post", "Health Desk", "", null, null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reads as offline. The new MainActivity is built
        // directly, because the profile is already stored, and it must show the cached post
        // instead of the newer one.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("Sleep before midnight", ((TextView) offline.findViewById(R.id.blog_title)).getText().toString());
    }
}
