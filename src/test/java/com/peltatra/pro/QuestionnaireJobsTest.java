/*
 * Runs the health-score questionnaire, opened from MainActivity's drawer, through its about,
 * medical and lifestyle sections in one test. Each step is checked against the progress labels,
 * the answers stored in DatabaseHelper, the rows StubServer recorded and the dashboard score.
 * answer selects a radio button by its position among a group's RadioButton children. tap sends a
 * real down and up touch pair through the decor view instead of calling performClick.
 * toggleConditions drives MultiItemSelectActivity and hands its result back by hand. The
 * questionnaire field must be set before any of these helpers run.
 */
package com.peltatra.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health-score questionnaire, from the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class QuestionnaireJobsTest extends AppRun {

    /**
     * Positions of rows in the multi-select RecyclerView; ASTHMA at 4 needs at least five rows
     * attached as children.
     */
    private static final int DIABETES = 0, ASTHMA = 4;

    /**
     * Set by the test once follow returns; every helper reads it, so none may run before then.
     */
    private QuestionnaireActivity questionnaire;

    /** Checks the option at this position of a single-choice question. */
    private void answer(int groupId, int option) {
        RadioGroup group = (RadioGroup) questionnaire.findViewById(groupId);
        List<RadioButton> options = new ArrayList<>();
        // Child views that are not RadioButtons are skipped, so an option index counts only the
        // buttons.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton) options.add((RadioButton) group.getChildAt(i));
        }
        // Throws IndexOutOfBoundsException if the group has fewer options than the index asks for.
        options.get(option).performClick();
        settle();
    }

    /** A finger tap on the screen over the view: down, then up. */
    private void tap(int id) {
        View view = questionnaire.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates; for example, a 200 × 80 view at (100, 500)
        // gives (200, 540).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Dispatching through the decor view sends the touch through normal hit testing and any
        // touch listeners, which performClick would bypass; both events share one down time, and
        // the up comes 50 ms later.
        questionnaire.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        questionnaire.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Opens the diagnosed-conditions list, taps the given boxes and confirms. */
    private void toggleConditions(int... positions) {
        questionnaire.findViewById(R.id.text_view_medical_diagnose).performClick();
        MultiItemSelectActivity select = follow(questionnaire, MultiItemSelectActivity.class);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerViewMultiSelect);
        for (int position : positions) {
            // getChildAt counts attached rows, which match adapter positions only while the list
            // is unscrolled; each click toggles that row's checkbox.
            list.getChildAt(position).findViewById(R.id.cb_item_name).performClick();
            settle();
        }
        select.findViewById(R.id.tv_ok).performClick();
        ShadowActivity shadow = shadowOf(select);
        // The request intent names MultiItemSelectActivity so Robolectric can find the request
        // code it was started with; the result code is passed on unchecked.
        shadowOf(questionnaire).receiveResult(new Intent(questionnaire, MultiItemSelectActivity.class),
                shadow.getResultCode(), shadow.getResultIntent());
        settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sorted, so comparisons such as "[5001, 5005]" do not depend on database order; no stored
     * rows give "[]".
     */
    private static List<String> stored(int questionId) {
        List<String> options = new ArrayList<>();
        for (Questionnaire q : ApplicationEx.getInstance().getDatabaseHelper().GetQuestionnaires(String.valueOf(questionId))) {
            options.add(q.getOptionId());
        }
        Collections.sort(options);
        return options;
    }

    @Test
    public void answeredInTwoSectionsSavedAndSent() throws Exception {
        Profile profile = signedIn();
        MainActivity main = follow(launch(), MainActivity.class);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // The score starts at 0 before any answers are given.
        assertEquals("0", text(main, R.id.tv_assessment_score));
        drawer.getMenu().performIdentifierAction(R.id.nav_questionnaire, 0);
        questionnaire = follow(main, QuestionnaireActivity.class);
        assertEquals("0/3", text(questionnaire, R.id.progress_about_me));

        // About you: good health, 7 to 9 hours, a parent with heart disease (found before 55, screened).
        answer(R.id.radio_group_about_q1, 1);
        answer(R.id.radio_group_about_q2, 2);
        answer(R.id.radio_group_about_q3, 1);
        // Choosing option 1 of the third question reveals the first about sub-section, whose
        // questions follow.
        assertEquals(View.VISIBLE, questionnaire.findViewById(R.id.layout_about_sub_section_1).getVisibility());
        answer(R.id.radio_group_about_q4, 0);
        answer(R.id.radio_group_about_q5, 0);
        assertEquals("3/3", text(questionnaire, R.id.progress_about_me));
        capture(questionnaire, "questionnaire");

        // One tap on next moves one section on, and the about answers are stored on the way.
        tap(R.id.button_next);
        assertEquals(View.VISIBLE, questionnaire.findViewById(R.id.layoutMedical).getVisibility());
        // Stored under question 1 as option 302 and under question 6 as option 315, before any
        // save.
        assertEquals("[302]", stored(1).toString());
        assertEquals("[315]", stored(6).toString());

        // Medical: diabetes, then asthma instead, then diabetes again beside it.
        toggleConditions(DIABETES);
        assertEquals("You selected Diabetes", text(questionnaire, R.id.text_view_medical_diagnose_selected));
        assertEquals("1/3", text(questionnaire, R.id.progress_medical_history));
        tap(R.id.button_next);
        tap(R.id.button_previous);
        // Tapping diabetes again clears it and asthma is added, leaving only asthma, which the
        // next tap stores as option 5005.
        toggleConditions(DIABETES, ASTHMA);
        tap(R.id.button_next);
        assertEquals("[5005]", stored(160).toString());
        tap(R.id.button_previous);
        // Diabetes is checked again beside asthma, so question 160 holds 5001 and 5005 after
        // saving.
        toggleConditions(DIABETES);

        // Lifestyle: smoking daily with its two follow-ups, then changed to quit: only the quit follow-up counts.
        tap(R.id.button_next);
        answer(R.id.radio_group_q3, 0);
        answer(R.id.radio_group_q3_1, 0);
        answer(R.id.radio_group_q3_4, 0);
        answer(R.id.radio_group_q3, 2);
        // Moving question 3 to option 2 hides the smoking-daily follow-ups answered just before.
        assertEquals(View.GONE, questionnaire.findViewById(R.id.layout_smoking_sub_section_1).getVisibility());
        answer(R.id.radio_group_q3_3, 0);

        // Back with unsaved answers asks first.
        questionnaire.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(questionnaire.isFinishing());
        // Dismissing leaves the screen open with its answers still unsaved, so the save below has
        // work to do.
        ask.dismiss();

        shadowOf(questionnaire).clickMenuItem(R.id.action_questionnaire_save);
        settle();
        // Saving finishes the screen with no back confirmation.
        assertTrue(questionnaire.isFinishing());
        assertEquals("[5001, 5005]", stored(160).toString());
        List<String> sent = new ArrayList<>();
        for (JsonObject row : StubServer.rows(profile.getCrnID(), "questionnaire")) {
            sent.add(row.get("QID").getAsInt() + ":" + row.get("OPTID").getAsString());
        }
        // Together with the size check, no row outside these nine can have been sent unless one
        // repeats; the hidden follow-ups appear nowhere.
        assertTrue(sent.toString(), sent.containsAll(List.of("1:302", "2:307", "3:310", "5:312", "6:315", "160:5001", "160:5005",
                "112:337", "117:345")));
        assertEquals(9, sent.size());
        // The hidden smoking follow-up stored under question 113 is gone after saving.
        assertEquals("[]", stored(113).toString());
        for (Questionnaire q : ApplicationEx.getInstance().getDatabaseHelper().getAllQuestionnaire()) {
            // Every stored answer has a nonzero QanId after the save.
            assertNotEquals(0, q.getQanId());
        }

        // The dashboard's score follows: About 45 of 75 (weight 10), Medical 200 of 300 (weight 20), Lifestyle 10
        // of 120 (weight 30), without the hidden follow-ups' 10.
        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        settle();
        assertEquals("22", text(main, R.id.tv_assessment_score));
    }
}
