/*
 * Runs the profile screen of the started app under Robolectric through four tests: the header and
 * tabs, personal and medical edits opened from the photo's circular menu, and a camera photo
 * upload. openProfile must run first in each test, because it sets main and profile, which the
 * other helpers and the assertions read. chooseFromPhotoMenu finds the menu's SubActionButton
 * views by walking the whole view tree. returnResult hands a finished editor's result back to
 * MainActivity by hand. Each flow is checked three ways: on screen, in the local DatabaseHelper
 * tables, and in what StubServer recorded for the user's CRN.
 */
package com.peltatra.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.server.StubServer;
import com.peltatra.pro.utils.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, its personal and medical editors and the profile photo, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ProfileJobsTest extends AppRun {

    /**
     * Indices into the list that collect builds, in view-tree order; chooseFromPhotoMenu asserts
     * exactly three buttons, so these three values address every one of them.
     */
    private static final int CAMERA = 0, PERSONAL = 1, MEDICAL = 2;

    /**
     * Both fields stay null until openProfile runs, so calling any other helper before it throws a
     * NullPointerException.
     */
    private MainActivity main;
    private Profile profile;

    /** Signed in, the app started, and the drawer's Profile item chosen. */
    private void openProfile() throws Exception {
        // The returned profile supplies the expected age, CRN and step target used in later
        // assertions, so those checks follow whatever it holds.
        profile = signedIn();
        main = follow(launch(), MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        settle();
    }

    /** Taps the photo to open the circular menu, then one of its buttons (camera, personal, medical). */
    private void chooseFromPhotoMenu(int button) {
        // The first click only opens the circular menu; its buttons are looked for after settle.
        main.findViewById(R.id.iv_self_profile_pic).performClick();
        settle();
        List<View> buttons = new ArrayList<>();
        // Searching from the decor view rather than the content view finds the buttons wherever
        // the menu attaches them in the window.
        collect(main.getWindow().getDecorView(), buttons);
        // Fails at once if the menu did not open or has a different number of buttons, before an
        // index can pick the wrong one.
        assertEquals(3, buttons.size());
        buttons.get(button).performClick();
        settle();
    }

    /**
     * Depth-first and pre-order: a view is added before its children are visited, so the list
     * order is the tree order that CAMERA, PERSONAL and MEDICAL index into.
     */
    private static void collect(View view, List<View> out) {
        if (view instanceof SubActionButton) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the whole content, so passing "" empties a field, as the waist check does.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Hands the finished screen's result back to MainActivity, which started it. */
    private void returnResult(Activity finished) {
        // The result code and intent are read from the shadow, because the finished screen does
        // not pass them to its caller here.
        ShadowActivity shadow = shadowOf(finished);
        // Checked before delivery, so an editor that refused its input fails here rather than
        // later on a stale header.
        assertTrue(finished.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The request intent is rebuilt from the finished class so Robolectric can match it to the
        // earlier start-for-result and recover its request code.
        shadowOf(main).receiveResult(new Intent(main, finished.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        settle();
    }

    @Test
    public void profileHeaderAndTabs() throws Exception {
        openProfile();
        assertEquals("Asha Rao", text(main, R.id.profile_name));
        // Age and CRN are built from the signed-in profile, while the name, height and email below
        // are literals, so these checks depend on the data signedIn provides.
        assertEquals("Age: " + profile.getAge() + " Years", text(main, R.id.profile_age));
        assertEquals("CRN NO: " + profile.getCrnID(), text(main, R.id.profile_crn));

        TabLayout tabs = (TabLayout) main.findViewById(R.id.profile_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Analysis", tabs.getTabAt(1).getText().toString());
        // The height is read while the first tab is selected.
        assertEquals("170.0 cm", text(main, R.id.tv_height_value));
        assertEquals("asha@example.com", text(main, R.id.profile_email));
        // The goal steps are checked only after the third tab (index 2) is selected.
        tabs.getTabAt(2).select();
        settle();
        assertEquals(profile.getTargetSteps() + " Steps", text(main, R.id.tv_goal_steps));
        capture(main, "profile");
    }

    @Test
    public void personalEditSavedAndSent() throws Exception {
        // The city list is the one the log-in sync stores from the server.
        openProfile();
        // execute() runs the Retrofit call synchronously on the test thread, so the city list is
        // in the database before the editor opens.
        ApplicationEx.getInstance().getDatabaseHelper().upsertAddress(
                RetrofitManager.getInstance().getRetrofitInterfaceService().getAddress().execute().body());
        chooseFromPhotoMenu(PERSONAL);
        // peekNextStartedActivityForResult reads the request code without consuming the started
        // intent.
        assertEquals(Constants.PERSONAL_PROFILE_ACTIVITY_REQUEST_CODE, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        ProfilePersonalActivity personal = follow(main, ProfilePersonalActivity.class);
        // The year field starts with the stored birth year.
        assertEquals("1990", text(personal, R.id.et_year));

        // An impossible birth date is refused and nothing is sent.
        type(personal, R.id.et_day, "30");
        // With the year field still holding 1990, 30 February cannot exist.
        type(personal, R.id.et_month, "02");
        shadowOf(personal).clickMenuItem(R.id.action_save);
        settle();
        // The range message shows and the screen stays open, so the refused save never returned a
        // result.
        assertEquals(View.VISIBLE, personal.findViewById(R.id.tv_date_range).getVisibility());
        assertFalse(personal.isFinishing());

        type(personal, R.id.text_input_edittext_name, "Asha R. Kulkarni");
        type(personal, R.id.et_day, "15");
        type(personal, R.id.et_month, "08");
        type(personal, R.id.et_year, "1988");
        personal.findViewById(R.id.radio_female).performClick();
        ((Spinner) personal.findViewById(R.id.spinnerPersonalBloodGroup)).setSelection(2);
        type(personal, R.id.text_input_edittext_address, "12 Marine Drive");
        type(personal, R.id.text_input_edittext_pincode, "400002");
        AutoCompleteTextView city = (AutoCompleteTextView) personal.findViewById(R.id.autocompletetextview_city);
        // Three typed letters filter the city list; the settle after it lets the filtered results
        // arrive before the dropdown opens.
        city.setText("Mum");
        settle();
        // A tap on the first suggestion.
        city.showDropDown();
        settle();
        // AutoCompleteTextView keeps its popup in the private field mPopup, so reflection is used
        // to reach its ListView.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(city, "mPopup")).getListView();
        // getChildAt(0) needs the dropdown's first row to be laid out; the click fills both the
        // city and its state.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, suggestions.getItemIdAtPosition(0));
        assertEquals("Mumbai", city.getText().toString());
        assertEquals("Maharashtra", text(personal, R.id.tv_state_name));

        shadowOf(personal).clickMenuItem(R.id.action_save);
        settle();
        Profile stored = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();
        assertEquals("Asha R. Kulkarni", stored.getName());
        // CityID 2 is the id Mumbai has in the stored address list, and the same value must reach
        // the server below.
        assertEquals(2, stored.getCityID());
        // The female radio button is stored as gender 0.
        assertEquals(0, stored.getGender());
        JsonObject sent = StubServer.user(profile.getCrnID());
        // The day, month and year fields 15, 08 and 1988 are sent as 1988-08-15 with a midnight
        // time part.
        assertEquals("1988-08-15T00:00:00", sent.get("DateOfBirth").getAsString());
        assertEquals(2, sent.get("CityID").getAsLong());
        assertEquals("400002", sent.get("Pincode").getAsString());

        returnResult(personal);
        // The header shows the new name only after the result is delivered to MainActivity.
        assertEquals("Asha R. Kulkarni", text(main, R.id.profile_name));
    }

    @Test
    public void medicalEditSavedWithScoreAnswers() throws Exception {
        openProfile();
        chooseFromPhotoMenu(MEDICAL);
        assertEquals(Constants.MEDICAL_ACTIVITY_REQUEST_CODE, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        ProfileMedicalActivity medical = follow(main, ProfileMedicalActivity.class);

        // An empty required field is refused and nothing is sent.
        type(medical, R.id.text_input_edittext_waist, "");
        shadowOf(medical).clickMenuItem(R.id.action_save);
        settle();
        // The waist field carries an inline error instead of a dialog, and the screen stays open.
        assertEquals("Enter Waist", ((EditText) medical.findViewById(R.id.text_input_edittext_waist)).getError().toString());
        assertFalse(medical.isFinishing());

        type(medical, R.id.text_input_edittext_height, "160");
        type(medical, R.id.text_input_edittext_weight, "80");
        // With 160 cm and 80 kg, BMI = 80 / (1.6 × 1.6) = 31.25, the value the question-122 check
        // relies on.
        type(medical, R.id.text_input_edittext_waist, "36");
        ((Spinner) medical.findViewById(R.id.spinner_activity_level)).setSelection(3);
        // One click turns the blood-pressure switch on; stored.isBloodPressure confirms it below.
        medical.findViewById(R.id.switch_blood_pressure).performClick();
        type(medical, R.id.text_input_edittext_systolic, "130");
        shadowOf(medical).clickMenuItem(R.id.action_save);
        settle();

        Profile stored = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();
        // Doubles are compared within 0.001, so 160 and 160.0 both pass.
        assertEquals(160.0, stored.getHeightInCms(), 0.001);
        assertEquals(3, stored.getLevelOfActivity());
        assertTrue(stored.isBloodPressure());
        // BMI 31.25 is the last band of question 122; level 3 is option 324 of question 105.
        DatabaseHelper db = ApplicationEx.getInstance().getDatabaseHelper();
        assertEquals("358", db.GetQuestionnaire("122").getOptionId());
        assertEquals("324", db.GetQuestionnaire("105").getOptionId());
        JsonObject sent = StubServer.user(profile.getCrnID());
        assertEquals(80.0, sent.get("WeightInKg").getAsDouble(), 0.001);
        // Systolic reaches the server as the string "130", not as a number.
        assertEquals("130", sent.get("Systolic").getAsString());

        returnResult(medical);
        // The header height follows the saved profile once the result is delivered.
        assertEquals("160.0 cm", text(main, R.id.tv_height_value));
        // The dashboard's score follows: About 5 of 75 (weight 10) plus Lifestyle 15 of 120 (weight 30).
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        settle();
        assertEquals("5", text(main, R.id.tv_assessment_score));
    }

    @Test
    public void photoTakenUploadedAndShown() throws Throwable {
        // The camera permission is granted before the menu opens, so the camera button goes
        // straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openProfile();
        chooseFromPhotoMenu(CAMERA);
        // getNextStartedActivity consumes the intent; the same intent is passed back to
        // receiveResult below.
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera writes the picture into the file behind the URI it was given.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The fixed "/external_files/" prefix is stripped from the URI path and the rest placed
        // under getExternalFilesDir(null); for example, /external_files/p.jpg maps to <files
        // dir>/p.jpg.
        File photo = new File(main.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        // The 240-pixel width marks this picture, which is how the header loop later tells it from
        // the placeholder.
        Bitmap picture = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        // A single solid colour, rgb(0, 128, 255), makes any pixel of the decoded picture usable
        // for the colour check.
        new Canvas(picture).drawColor(Color.rgb(0, 128, 255));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 95 is lossy, so the colour check at the end uses ranges rather than
            // an exact pixel value.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The data intent is null because the picture travels through the EXTRA_OUTPUT file, not
        // the result.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        String file = null;
        // Polls for up to 10 seconds of wall-clock time, stopping early once the stored profile
        // has a file path.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && file == null; ) {
            settle();
            file = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getFile();
        }
        assertNotNull(file);
        assertTrue(file.startsWith("/Uploads/ProfilePictures/"));
        // The stored path, the path sent to the server and the file the server wrote must all
        // agree.
        assertEquals(file, StubServer.user(profile.getCrnID()).get("File").getAsString());
        assertTrue(new File(StubServer.FILES_DIR.toFile(), file).isFile());

        // The refreshed header loads the picture from the server (Picasso delivers in timed batches).
        Bitmap shown = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && shown == null; ) {
            // Each round advances the main looper's clock by 250 ms so that delayed deliveries
            // become due.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            settle();
            ImageView header = (ImageView) main.findViewById(R.id.iv_self_profile_pic);
            // The placeholder shows until the picture has come.
            if (header.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 240) {
                shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
            }
        }
        assertNotNull(shown);
        // Proves the header loaded the picture over HTTP from the uploaded path rather than from
        // the local file.
        assertTrue(StubServer.requests().contains("GET " + file));
        // (120, 80) is the centre of the 240 × 160 picture.
        int pixel = shown.getPixel(120, 80);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 40);
    }
}
