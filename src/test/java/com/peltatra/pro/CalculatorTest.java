/*
 * Checks Calculator's health score and daily-target formulas against hand-computed numbers under
 * Robolectric. The score test seeds questionnaire options and answers, runs calculateHealthScore
 * with AsyncTasks forced inline, idles the main looper to deliver the health_score local
 * broadcast, and reads the scores back from the stored profile. The target test calls the formulas
 * directly, and the database helper is released after each test.
 */
package com.peltatra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.QuestionnaireOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The health score from the stored questionnaire answers, and the daily targets. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @After
    public void releaseHelper() {
        // Releases the ORMLite helper after each test, so no open reference carries over into the
        // next one.
        OpenHelperManager.releaseHelper();
    }

    private static Questionnaire answer(int question, String option, int section) {
        // An answer row with its question id, chosen option value and section id.
        Questionnaire q = new Questionnaire();
        q.setQuestionId(question);
        q.setOptionId(option);
        q.setSectionId(section);
        return q;
    }

    @Test
    public void healthScoreWeighsEachSectionStoresItAndAnnouncesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        // Option values of the diagnosed-conditions question (160): 5001-5006 conditions, 5007 "None".
        for (int i = 1; i <= 7; i++) {
            // Options 5001 to 5006 are worth 50 each and option 5007 is worth 300.
            db.getDao(QuestionnaireOptions.class).create(new QuestionnaireOptions(160, "500" + i, i == 7 ? 300 : 50));
        }
        List<Questionnaire> answers = new ArrayList<>();
        answers.add(answer(122, "356", 1));   // about you: 15 of 75
        answers.add(answer(105, "324", 3));   // lifestyle: 15
        answers.add(answer(106, "329", 3));   // lifestyle: 20, so 35 of 120
        answers.add(answer(150, "461", 4));   // diet: 15 of 290
        answers.add(answer(2106, "8106", 5)); // stress: 3 of 51
        answers.add(answer(160, "5001", 2));  // diabetes: the five other conditions give 250 of 300
        db.upsertQuestionnaire(answers);
        // The global profile is reset to an empty Profile before the score runs.
        Globals.profile = new Profile();

        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("health_score"));
        // Runs every AsyncTask on the calling thread so the score is computed during the call; the
        // broadcast still needs the main looper idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Calculator.calculateHealthScore(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // 15/75*10 + 15/290*30 + 35/120*30 + 250/300*20 + 3/51*10 = 29.56
        Profile stored = db.getUserProfile();
        // A total of 29.56 is stored as 30.
        assertEquals(30, stored.getTotalScore());
        assertEquals(1, stored.getDietScore());
        assertEquals(2, stored.getLifeStyleScore());
        assertEquals(5, stored.getMedicalScore());
        assertEquals(1, stored.getStressScore());

        // A checked "None" counts its own value alone.
        db.upsertQuestionnaire(Collections.singletonList(answer(160, "5007", 2)));
        db.deleteQuestionnaires(Collections.singletonList(answer(160, "5001", 2)));
        Calculator.calculateHealthScore(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        // 29.56 - 16.67 + 20 = 32.89, stored as 33.
        assertEquals(33, db.getUserProfile().getTotalScore());   // medical 300 of 300: 20 instead of 16.67
    }

    @Test
    public void dailyTargetsFollowBodyAndActivity() {
        // 70 / 1.75² = 22.86, so height is taken in centimetres; a zero height yields 0 rather
        // than infinity.
        assertEquals(22.86, Calculator.getBMI(70, 175), 0.001);
        assertEquals(0, Calculator.getBMI(70, 0), 0.001);
        // 1648.75 is 10·70 + 6.25·175 − 5·30 + 5 and 1482.75 is the same sum with −161, so the
        // first argument chooses the +5 or −161 term, and a last argument of 2 adds 300 where 0
        // adds nothing.
        double bmr = Calculator.getBMR(1, 70, 175, 30, 2);
        assertEquals(1648.75 + 300, bmr, 0.001);
        assertEquals(1482.75, Calculator.getBMR(0, 70, 175, 30, 0), 0.001);
        assertEquals(3020, Calculator.getTargetCalorieEarn(bmr, 2));
        assertEquals(1071, Calculator.getTargetCalorieBurn(bmr, 2));
        // With an activity level of 0 the burn target is 0.
        assertEquals(0, Calculator.getTargetCalorieBurn(bmr, 0));
        assertEquals(7000, Calculator.getTargetSteps(30, 2));
        assertEquals(10000, Calculator.getTargetSteps(20, 0));
        assertEquals(9, Calculator.getTargetWaterInGlasses(60, 2));
        assertEquals(70.44, Calculator.getTargetWeight(175), 0.001);
        assertEquals(7.26, Calculator.getTargetOutdoorKms(175, 1, 10000), 0.001);
        // "5.7" is read as 5 ft 7 in, 67 × 2.54 = 170.18 cm; read as decimal feet it would give
        // 173.74, outside the checked range.
        assertTrue(Calculator.feetToCentimeter("5.7") > 170 && Calculator.feetToCentimeter("5.7") < 171);
    }
}
