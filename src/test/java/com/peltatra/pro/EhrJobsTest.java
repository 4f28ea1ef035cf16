/*
 * Robolectric tests that drive the health-record screens against the stub server: the category
 * grid with its counts and search, a category's list and its filter, adding a record with camera
 * and picker attachments, a failed save that is tried again, and viewing, editing and deleting a
 * record. Each test starts from openRecords, which signs in once per test instance, seeds the
 * local database and opens the records screen from the drawer. The results are checked in three
 * places: the screens, the stub server's rows and requests looked up by the profile id, and the
 * local database. Activity results are not delivered by Robolectric on its own, so the tests peek
 * at a start intent and later hand the child's result back through receiveResult.
 */
package com.peltatra.pro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltatra.pro.fragments.EhrFragment;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.FileEhr;
import com.peltatra.pro.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health records from the app's start with a stored profile, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class EhrJobsTest extends AppRun {

    /**
     * Id of the signed-in profile, zero until the first openRecords call. It scopes
     * StubServer.rows lookups and is stamped on seeded records. JUnit builds a new instance for
     * each test, so every test signs in and seeds afresh.
     */
    private long crn;

    @Test
    public void categoriesWithCountsAndSearch() throws Exception {
        MainActivity main = openRecords();
        GridView grid = main.findViewById(R.id.grid_view_ehr);
        // The seed gives category 0 two records and category 5 one. The label is singular for one
        // record and reads "No Records" for zero.
        assertEquals("2 Records", tileCount(grid, 0));
        assertEquals("No Records", tileCount(grid, 2));
        assertEquals("1 Record", tileCount(grid, 5));
        capture(main, "ehr-categories");

        // An empty category opens the form; a record saved there without attachments counts at once.
        tap(grid, 2);
        // Peeked rather than taken, so follow can still pick up the same start; the intent is kept
        // so the form's result can be handed back by hand.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        // A request started from a fragment has the fragment's index packed above the low 16 bits,
        // so only those bits are compared with 1009.
        assertEquals(1009, shadowOf(main).peekNextStartedActivityForResult().requestCode & 0xffff);
        AddEhrActivity add = follow(main, AddEhrActivity.class);
        fill(add, R.id.text_input_edittext_test_name, "MRI knee");
        fill(add, R.id.text_input_edittext_lab_name, "Scan Centre");
        fill(add, R.id.text_input_edittext_doctors_name, "Dr Iyer");
        saveWithoutAttachment(add);
        await(add::isFinishing);
        assertEquals("MRI knee", StubServer.rows(crn, "ehr").get(0).get("TestName").getAsString());
        // Handing the form's result to the main screen is what refreshes the tiles: category 2
        // goes from "No Records" to "1 Record".
        shadowOf(main).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        assertEquals("1 Record", tileCount((GridView) main.findViewById(R.id.grid_view_ehr), 2));

        // A category with records opens its list.
        tap((GridView) main.findViewById(R.id.grid_view_ehr), 0);
        // Unlike peek, this takes the intent off the queue. The position extra carries the tapped
        // tile's index.
        Intent listing = shadowOf(main).getNextStartedActivity();
        assertEquals(EHRListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals(0, listing.getIntExtra("position", -1));

        // The search covers every category and opens a record's details.
        search(main, "lipid");
        RecyclerView results = main.findViewById(R.id.ehr_search_recycler_view);
        // While a search is open the grid is hidden and the results list takes its place.
        assertEquals(View.GONE, main.findViewById(R.id.grid_view_ehr).getVisibility());
        // The lower-case query still matches "Lipid profile", and the new "MRI knee" record does
        // not match, so exactly one hit remains across all categories.
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        EhrDetailsActivity details = follow(main, EhrDetailsActivity.class);
        assertEquals("Care Lab", this.<TextView>view(details, R.id.textView_ehr_detail_lab).getText().toString());
    }

    @Test
    public void categoryListWithFilter() throws Exception {
        MainActivity main = openRecords();
        tap((GridView) main.findViewById(R.id.grid_view_ehr), 0);
        EHRListingActivity listing = follow(main, EHRListingActivity.class);
        // Category 0's title shows the listing is for the tapped tile.
        assertEquals("Pathology", listing.getTitle().toString());
        RecyclerView list = listing.findViewById(R.id.recycler_view_ehr);
        assertEquals(2, list.getAdapter().getItemCount());
        capture(listing, "ehr-listing");

        // The upper-case "SUGAR" matches "Blood sugar", so the filter ignores case.
        search(listing, "SUGAR");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Blood sugar", this.<TextView>view(list.getChildAt(0), R.id.textview_ehr_name).getText().toString());
        // An empty query brings back both records of the category.
        search(listing, "");
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        assertNotNull(follow(listing, EhrDetailsActivity.class).getIntent().getStringExtra("ehr_key"));
        listing.findViewById(R.id.fab_open_category).performClick();
        // The add button passes on the listing's own category, 0.
        assertEquals(0, follow(listing, AddEhrActivity.class).getIntent().getIntExtra("position", -1));
    }

    @Test
    public void addRecordWithCameraPhotoAndPdf() throws Exception {
        // Category 3 has no seeded records, so its tile opens the form directly instead of a list.
        AddEhrActivity add = newRecordForm(3);

        // A missing required field is refused before anything is sent.
        fill(add, R.id.text_input_edittext_lab_name, "City X-Ray");
        fill(add, R.id.text_input_edittext_doctors_name, "Dr Rao");
        // The test name is still empty, so the save must stop at validation.
        add.findViewById(R.id.btn_ehr_upload).performClick();
        assertEquals("Enter Test name", this.<EditText>view(add, R.id.text_input_edittext_test_name).getError().toString());
        assertTrue(add.findViewById(R.id.btn_ehr_upload).isEnabled());
        // Neither a record nor a file request reached the stub, so validation runs before any
        // network call.
        assertTrue(StubServer.requests().stream().noneMatch(r -> r.contains("/Ehr/") || r.contains("/File/")));
        fill(add, R.id.text_input_edittext_test_name, "Chest X-Ray");

        takePhoto(add);
        pickFiles(add, R.id.ehr_overflow_document, document("report.pdf"));
        RecyclerView strip = add.findViewById(R.id.ehr_horizontal_recycler_view);
        // One camera photo plus one PDF make two items in the attachment strip.
        assertEquals(2, strip.getAdapter().getItemCount());
        capture(add, "ehr-add");

        // No dialog is answered here: the form has attachments, and the test expects it to finish
        // without that confirmation.
        add.findViewById(R.id.btn_ehr_upload).performClick();
        await(add::isFinishing);
        // The form returns its category so the caller can refresh the right tile.
        assertEquals(3, shadowOf(add).getResultIntent().getIntExtra("position", -1));
        assertTrue(StubServer.requests().contains("POST /Api/File/Upload?fileType=1"));
        JsonObject record = StubServer.rows(crn, "ehr").get(0);
        assertEquals("Chest X-Ray", record.get("TestName").getAsString());
        List<JsonObject> files = StubServer.rows(crn, "ehrfiles");
        assertEquals(2, files.size());
        for (JsonObject f : files) {
            // FilePath starts with a separator that substring(1) drops, so it resolves under
            // FILES_DIR; each stored row must point at a file the stub actually wrote.
            assertTrue(StubServer.FILES_DIR.resolve(f.get("FilePath").getAsString().substring(1)).toFile().isFile());
        }
        // The local copy must carry the server's EhrId and both file rows.
        Ehr stored = db().getEhrDataByType(3).get(0);
        assertEquals(record.get("EhrId").getAsLong(), stored.getEhrId());
        assertEquals(2, db().getFileEhrsById(stored.getEhrId()).size());
    }

    @Test
    public void failedSaveKeepsTheFormForAnotherTry() throws Exception {
        AddEhrActivity add = newRecordForm(1);
        fill(add, R.id.text_input_edittext_reason, "Fever");
        fill(add, R.id.text_input_edittext_no_of_days, "5");
        fill(add, R.id.text_input_edittext_doctors_name, "Dr Rao");
        // The stub answers this path with HTTP 500 until told otherwise.
        StubServer.fail("/api/Ehr/Post", 500);
        saveWithoutAttachment(add);
        // The button is enabled again once the failed request has been handled, which marks the
        // end of the attempt.
        await(() -> add.findViewById(R.id.btn_ehr_upload).isEnabled());
        assertFalse(add.isFinishing());
        assertTrue(db().getEhrDataByType(1).isEmpty());

        // Passing 0 lifts the failure, so the next save reaches the stub normally.
        StubServer.fail("/api/Ehr/Post", 0);
        saveWithoutAttachment(add);
        await(add::isFinishing);
        // The "5" typed into the days field arrives as the number 5, on the same form that failed
        // before.
        assertEquals(5, db().getEhrDataByType(1).get(0).getNoOfDays());
    }

    @Test
    public void viewEditAndDeleteRecord() throws Exception {
        // A scan saved with two gallery pictures, dated a week back.
        AddEhrActivity add = newRecordForm(2);
        fill(add, R.id.text_input_edittext_test_name, "CT head");
        fill(add, R.id.text_input_edittext_lab_name, "Scan Centre");
        fill(add, R.id.text_input_edittext_doctors_name, "Dr Iyer");
        pickFiles(add, R.id.ehr_overflow_gallery, picture("one.jpg", Color.RED), picture("two.jpg", Color.BLUE));
        add.findViewById(R.id.btn_ehr_upload).performClick();
        await(add::isFinishing);
        Ehr saved = db().getEhrDataByType(2).get(0);
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, exactly one week before the saved time.
        saved.setDate(new Date(saved.getDate().getTime() - 7L * 24 * 3600 * 1000));
        db().upsertEhr(saved);
        // Formatted in the system zone with the stub's own pattern, so the server row and the
        // local row show the same moment.
        String weekBack = StubServer.DATE.format(saved.getDate().toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDateTime());
        // Both copies are moved back, so the edit can later be checked to keep the original date.
        StubServer.rows(crn, "ehr").get(0).addProperty("Date", weekBack);
        // Kept so file names and paths from before the edit can be compared with those after it.
        List<FileEhr> before = db().getFileEhrsById(saved.getEhrId());

        // View: the text and the images from the server, one of them full screen.
        MainActivity main = openRecords();
        tap((GridView) main.findViewById(R.id.grid_view_ehr), 2);
        EHRListingActivity listing = follow(main, EHRListingActivity.class);
        ((RecyclerView) listing.findViewById(R.id.recycler_view_ehr)).getChildAt(0).performClick();
        EhrDetailsActivity details = follow(listing, EhrDetailsActivity.class);
        assertEquals("Scan Centre", this.<TextView>view(details, R.id.textView_ehr_detail_lab).getText().toString());
        assertEquals("Dr Iyer", this.<TextView>view(details, R.id.textView_ehr_detail_doctor).getText().toString());
        RecyclerView images = details.findViewById(R.id.recycler_view_ehr_detail);
        assertEquals(2, images.getAdapter().getItemCount());
        ImageView shown = images.getChildAt(0).findViewById(R.id.imageview_ehr_doc);
        // Picasso hands its results over after a short delay of the (paused) clock.
        for (int i = 0; i < 20 && shown.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            settle();
        }
        assertNotNull(shown.getDrawable());
        // The image was fetched from the stub at the stored file path.
        assertTrue(StubServer.requests().contains("GET " + before.get(0).getFilePath()));
        capture(details, "ehr-details");
        images.getChildAt(1).performClick();
        Activity full = follow(details, FullscreenImageActivity.class);
        // The full-screen view receives the tapped image's path as "filename".
        assertEquals(before.get(1).getFilePath(), full.getIntent().getStringExtra("filename"));

        // Edit: new lab, a camera photo added, a gallery picture added and taken off again, the second stored picture removed.
        clickMenu(details, R.id.action_ehr_edit);
        // Peeked so the edit form's result can later be handed back to the details screen.
        Intent editIntent = shadowOf(details).peekNextStartedActivity();
        AddEhrActivity edit = follow(details, AddEhrActivity.class);
        assertEquals("Update", this.<TextView>view(edit, R.id.btn_ehr_upload).getText().toString());
        fill(edit, R.id.text_input_edittext_lab_name, "Apollo Scans");
        takePhoto(edit);
        pickFiles(edit, R.id.ehr_overflow_gallery, picture("three.jpg", Color.GREEN));
        RecyclerView strip = edit.findViewById(R.id.ehr_horizontal_recycler_view);
        // Two stored pictures, the camera photo and three.jpg make four.
        assertEquals(4, strip.getAdapter().getItemCount());
        // Position 3 is removed first, so position 2 still points at the same item when it is
        // removed next.
        removeImage(strip, 3);
        removeImage(strip, 2);
        edit.findViewById(R.id.btn_ehr_upload).performClick();
        await(edit::isFinishing);
        JsonObject record = StubServer.rows(crn, "ehr").get(0);
        assertEquals("Apollo Scans", record.get("LabName").getAsString());
        // Editing keeps the record's date rather than resetting it to now.
        assertEquals(weekBack, record.get("Date").getAsString());
        assertEquals("Apollo Scans", db().getEhrDataByType(2).get(0).getLabName());
        List<String> names = new ArrayList<>();
        for (JsonObject f : StubServer.rows(crn, "ehrfiles")) names.add(f.get("FileName").getAsString());
        assertEquals(2, names.size());
        assertTrue(names.contains(before.get(0).getFileName()));
        assertFalse(names.contains(before.get(1).getFileName()));
        List<FileEhr> after = db().getFileEhrsById(saved.getEhrId());
        assertEquals(2, after.size());
        // The stored picture that was kept stays first in the local list.
        assertEquals(before.get(0).getFileName(), after.get(0).getFileName());
        shadowOf(details).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Receiving the edit result closes the details screen.
        assertTrue(details.isFinishing());

        // Delete, from the refreshed list.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(listing);
        settle();
        ((RecyclerView) listing.findViewById(R.id.recycler_view_ehr)).getChildAt(0).performClick();
        details = follow(listing, EhrDetailsActivity.class);
        assertEquals("Apollo Scans", this.<TextView>view(details, R.id.textView_ehr_detail_lab).getText().toString());
        clickMenu(details, R.id.action_ehr_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // details was reassigned above, so it is not effectively final; this copy lets the method
        // reference capture it.
        EhrDetailsActivity deleting = details;
        await(deleting::isFinishing);
        // Deleting removes the record and its files from both the server and the local database.
        assertTrue(StubServer.rows(crn, "ehr").isEmpty());
        assertTrue(StubServer.rows(crn, "ehrfiles").isEmpty());
        assertTrue(db().getEhrDataByType(2).isEmpty());
        assertTrue(db().getFileEhrsById(saved.getEhrId()).isEmpty());
    }

    // ---- helpers ----

    /** Signs in (with two lab tests and a diet plan stored on the phone), starts the app and opens health records from the drawer. */
    private MainActivity openRecords() throws Exception {
        // Only the first call in a test signs in. It clears every local record with a hard delete,
        // then seeds two category-0 tests and one category-5 entry with no test or lab name.
        if (crn == 0) {
            crn = signedIn().getCrnID();
            for (Ehr e : db().getAllEhrData()) db().hardDeleteEhr(e);
            record(0, "Blood sugar", "City Lab");
            record(0, "Lipid profile", "Care Lab");
            record(5, null, null);
        }
        // Android destroys a main screen that is left, which frees the shared EhrFragment; here it is taken off by hand.
        EhrFragment shared = EhrFragment.getInstance();
        // commitNow finishes the removal before the next launch tries to add the same fragment
        // again.
        if (shared.isAdded()) shared.getFragmentManager().beginTransaction().remove(shared).commitNowAllowingStateLoss();
        MainActivity main = follow(launch(), MainActivity.class);
        // The drawer's handler is called directly with the records item, with no drawer animation
        // involved.
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_ehr));
        settle();
        return main;
    }

    /** The form of a category that has no record yet, opened from its tile. */
    private AddEhrActivity newRecordForm(int category) throws Exception {
        MainActivity main = openRecords();
        // This only reaches the form for a category with no records; a category with records opens
        // its list instead.
        tap((GridView) main.findViewById(R.id.grid_view_ehr), category);
        return follow(main, AddEhrActivity.class);
    }

    /**
     * Builds a record with fixed values (7 days, "Dr Menon", dated now) under the signed-in
     * profile and saves it only on the phone.
     */
    private void record(int type, String test, String lab) {
        Ehr e = new Ehr();
        e.setRecordType(type);
        e.setTestName(test);
        e.setLabName(lab);
        e.setNoOfDays(7);
        e.setDoctorName("Dr Menon");
        e.setDate(new Date());
        e.setCrnID(crn);
        db().upsertEhr(e);
    }

    /** Settles until the condition holds, for up to ten seconds. */
    private static void await(BooleanSupplier done) {
        // The condition is checked before each settle, so a condition that already holds returns
        // at once. The 10,000 ms limit is wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) settle();
        // If the time ran out, this assertion fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static DatabaseHelper db() {
        return ApplicationEx.getInstance().getDatabaseHelper();
    }

    /** Save, and yes to the question whether to save without an attachment. */
    private static void saveWithoutAttachment(AddEhrActivity add) {
        add.findViewById(R.id.btn_ehr_upload).performClick();
        // This assumes the form showed the "save without attachment" question; without any alert
        // dialog the call fails.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String tileCount(GridView grid, int position) {
        // The child index matches the adapter position only while the grid is showing from its
        // first item.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.textview_record)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Object in, int id) {
        // Looks up the id in either an Activity or a View. The cast is unchecked, so a wrong type
        // only fails where the result is used.
        return (T) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id));
    }

    private static void search(Activity activity, String text) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The search field exists only once the action view is expanded.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        settle();
    }

    private static void clickMenu(Activity activity, int id) {
        // The item is passed straight to onOptionsItemSelected instead of being tapped in the
        // toolbar.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
        settle();
    }

    /** Opens the attachment sheet and picks one of its items. */
    private static void chooseFromSheet(AddEhrActivity add, int itemId) {
        add.findViewById(R.id.textview_add_files).performClick();
        ViewGroup sheet = add.findViewById(R.id.bottomsheet_ehr);
        // The list sits as the second child of the sheet's last child.
        AdapterView<?> items = (AdapterView<?>) ((ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1)).getChildAt(1);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by id rather than by position, and every match is clicked.
            if (items.getAdapter().getItemId(i) == itemId) items.performItemClick(null, i, itemId);
        }
    }

    /** The camera writes a picture into the file it was handed. */
    private static void takePhoto(AddEhrActivity add) throws Exception {
        // Granting the camera permission lets the camera path go ahead without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooseFromSheet(add, R.id.ehr_overflow_camera);
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written under the app's pictures folder using the last segment of
        // EXTRA_OUTPUT, standing in for the camera filling that file.
        try (OutputStream out = new FileOutputStream(new File(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment()))) {
            bitmap(Color.YELLOW).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As with a real capture into EXTRA_OUTPUT, the result carries no data, only RESULT_OK.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // The button is enabled again once the form has finished handling the photo.
        await(() -> add.findViewById(R.id.btn_ehr_upload).isEnabled()); // copied and compressed
    }

    /** The gallery or document picker returns the given files. */
    private static void pickFiles(AddEhrActivity add, int itemId, File... files) {
        chooseFromSheet(add, itemId);
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent result = new Intent();
        // The first file creates the ClipData with an empty label, so at least one file must be
        // given; the rest are added as extra items.
        result.setClipData(ClipData.newRawUri("", Uri.fromFile(files[0])));
        for (int i = 1; i < files.length; i++) result.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, result);
        // Same wait as for the camera: the form is done once saving is possible again.
        await(() -> add.findViewById(R.id.btn_ehr_upload).isEnabled());
    }

    private static void removeImage(RecyclerView strip, int position) {
        // The view holder is null if that position is not laid out, and the click would then
        // throw.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview_remove_image).performClick();
        settle();
    }

    private static Bitmap bitmap(int color) {
        // A small 64 × 48 bitmap filled with a single colour is enough to act as an image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static File picture(String name, int color) throws Exception {
        // Files go into the cache folder under the given name, and an existing file with that name
        // is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File document(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // A minimal PDF-shaped body in ASCII, so the picker hands the form a document rather
            // than a picture.
            out.write("%PDF-1.4\n1 0 obj << >> endobj\ntrailer << >>\n%%EOF\n".getBytes("US-ASCII"));
        }
        return file;
    }
}
