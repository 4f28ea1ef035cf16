/*
 * Checks that the application Robolectric starts from the manifest builds and seeds its database,
 * and that a second DatabaseHelper opened later on the same application finds the same data. The
 * test runs one set of assertions twice: first against the helper held by ApplicationEx, then
 * against a helper it builds itself. Those assertions cover the schema version, two data sources
 * that each have a steps feed and then a sleep feed, every option listed in the options.txt asset,
 * four default meal times, and the pill-reminder notification setting.
 */
package com.peltatra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.NotificationType;
import com.peltatra.pro.models.QuestionnaireOptions;
import com.peltatra.pro.models.TimePart;
import com.peltatra.pro.utils.AssetUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

/** The Application from the manifest creates and seeds the database; a later open keeps it. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @After
    public void releaseHelper() {
        // Runs after each test and releases the helper that OpenHelperManager shares, so a helper
        // tied to this test's application is not carried into the next test.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void firstRunSeedsTheDatabaseAndALaterOpenKeepsIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationEx);
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        assertSeeded(db);

        // A second helper on the same application must open the existing database without creating
        // or seeding it again; this test built it, so it closes it at the end.
        DatabaseHelper reopened = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertSeeded(reopened);
        reopened.close();
    }

    private void assertSeeded(DatabaseHelper db) {
        assertEquals(3, db.getDatabaseVersion());
        assertEquals(2, db.getAllDataSources().size());
        for (String source : new String[]{"googlefit", "fitbit"}) {
            assertEquals(source, db.getDataSourceByKey(source).getKey());
            List<DataFeed> feeds = db.getAllDataFeeds(source);
            assertEquals(2, feeds.size());
            assertEquals("steps", feeds.get(0).getKey());
            assertEquals("sleep", feeds.get(1).getKey());
        }

        // The expected options are parsed from the options.txt asset. The loop below then requires
        // a stored row for each entry, looked up by its question id as a string plus its option
        // id, with an equal option value.
        List<QuestionnaireOptions> options = new Gson().fromJson(
                AssetUtils.readFile(RuntimeEnvironment.getApplication(), "options.txt"),
                new TypeToken<List<QuestionnaireOptions>>() {}.getType());
        // Guards against an empty asset, which would let the loop pass without checking anything.
        assertTrue(options.size() > 0);
        for (QuestionnaireOptions option : options) {
            QuestionnaireOptions stored = db.getQuestionnaireOptions(String.valueOf(option.getQuestionId()), option.getOptionId());
            assertNotNull(option.getOptionId(), stored);
            assertEquals(option.getOptionValue(), stored.getOptionValue());
        }

        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        assertEquals("07:00", time.format(db.getMealDateTime(DayPart.Morning, TimePart.Empty)));
        assertEquals("08:30", time.format(db.getMealDateTime(DayPart.Morning, TimePart.Before)));
        assertEquals("13:30", time.format(db.getMealDateTime(DayPart.Afternoon, TimePart.After)));
        assertEquals("22:00", time.format(db.getMealDateTime(DayPart.Sleep, TimePart.Before)));
        // Sleep After has no fixed time to check; it only has to fall later than Sleep Before,
        // which is 22:00.
        assertTrue(db.getMealDateTime(DayPart.Sleep, TimePart.After).after(db.getMealDateTime(DayPart.Sleep, TimePart.Before)));

        assertTrue(db.getNotificationSetting(NotificationType.PILL_REMINDER).isAllowed());
    }
}
