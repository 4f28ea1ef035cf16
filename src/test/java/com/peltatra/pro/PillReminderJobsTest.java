/*
 * Runs pill reminders end to end under Robolectric, with a stored profile and the stub server.
 * Helpers seed prescriptions through the Retrofit service, open drawer pages and Settings headers,
 * choose entries from bottom sheets, and scroll RecyclerViews a little at a time. Other helpers
 * read alarms back from the shadow AlarmManager by parsing the reminder JSON each PendingIntent
 * carries. The tests cover marking today's reminders done; the prescription list and detail;
 * adding, refusing, editing and deleting through the form; the notification an alarm raises and
 * its Dismiss, Snooze and Done actions; and how meal time changes and the pill-reminder switch
 * rearm or cancel alarms. The crn field, set in start(), ties seeded prescriptions and stub server
 * rows to the signed-in profile.
 */
package com.peltatra.pro;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.gson.Gson;
import com.peltatra.pro.fragments.MedicineReminderFragment;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.server.StubServer;
import com.peltatra.pro.utils.NotificationUtils;
import com.peltatra.pro.utils.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pill reminders from the app's start with a stored profile, against the stub server:
 * today's list, prescriptions, the alarms Android delivers and their notification, meal times.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PillReminderJobsTest extends AppRun {

    /**
     * Set by start() from the signed-in profile. seed() and the StubServer.rows lookups read it,
     * so every test calls start() first.
     */
    private long crn;

    private DatabaseHelper db() {
        return ApplicationEx.getInstance().getDatabaseHelper();
    }

    /**
     * The shadow of the application's AlarmManager. Alarms are listed and fired through it.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Stores the profile, keeps its crn, then follows the app's start through to MainActivity.
     */
    private MainActivity start() throws Exception {
        crn = signedIn().getCrnID();
        return follow(launch(), MainActivity.class);
    }

    /** A prescription saved on the server (which works out its reminders) and stored as the app stores it. */
    private PrescriptionDetails seed(String name, String frequency, String remark, String duration, int startInDays) throws Exception {
        // Fills every field the server needs to work out reminders. The dosage and colour are
        // fixed: colour 1 shows as "Blue" in the detail.
        PrescriptionDetails p = new PrescriptionDetails();
        p.setCrnID(crn);
        p.setName(name);
        p.setDosage("1 tablet");
        p.setFrequency(frequency);
        p.setRemark(remark);
        p.setDuration(duration);
        p.setActive(true);
        p.setColor(1);
        p.setTimestamp(new Date());
        // The start date is now shifted by startInDays whole days: 0 means today, -1 yesterday, 1
        // tomorrow.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, startInDays);
        p.setStartDate(start.getTime());
        // execute() runs the call synchronously. What gets stored is the server's reply, which
        // carries the server id and the reminders the server built.
        PrescriptionDetails saved = RetrofitManager.getInstance().getRetrofitInterfaceService().submitPrescription(p).execute().body();
        db().upsertPrescription(saved);
        // Each reminder the server returned is stored as it is, with no change on the phone.
        for (Reminders r : saved.getReminders()) db().upsertPillReminder(r);
        return saved;
    }

    /**
     * Runs the drawer entry, waits for the transaction to settle, and returns the fragment placed
     * in the main container.
     */
    private static Fragment drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps a field of the prescription form and the entry of the bottom sheet it opens. */
    private static void pick(PrescriptionActivity form, int field, String title) {
        // The click opens a bottom sheet. Its newest child is the MenuSheetView, and that view's
        // child at index 1 is the list of entries.
        form.findViewById(field).performClick();
        BottomSheetLayout sheet = form.findViewById(R.id.bottomsheet);
        AbsListView list = (AbsListView) ((MenuSheetView) sheet.getChildAt(sheet.getChildCount() - 1)).getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
                // Choosing an entry must close the sheet before the next pick opens another.
                assertFalse(sheet.isSheetShowing());
                return;
            }
        }
        // Fails with the missing title when no entry of the sheet matches.
        throw new AssertionError("no " + title + " in the sheet");
    }

    private static View row(RecyclerView list, int position) {
        // Scrolled a little at a time, as a finger does, so rows leaving the screen are reused.
        int step = position < list.getChildAdapterPosition(list.getChildAt(0)) ? -60 : 60;
        // The direction comes from the first attached row: an earlier target scrolls up 60 px at a
        // time, a later one down. After at most 100 steps (6,000 px) a row that still is not
        // attached makes the next line throw a NullPointerException.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) list.scrollBy(0, step);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The reminders the scheduled alarms carry, each due when its alarm goes off. */
    private List<Reminders> armed() {
        // Each scheduled alarm's saved intent carries its reminder as JSON under "pill_reminder".
        // The assertion requires the alarm's trigger time to equal that reminder's nextReminderOn.
        List<Reminders> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Reminders r = new Gson().fromJson(shadowOf(a.operation).getSavedIntent().getStringExtra("pill_reminder"), Reminders.class);
            assertEquals(a.getTriggerAtMs(), r.getNextReminderOn().getTime());
            out.add(r);
        }
        return out;
    }

    /**
     * Returns the stored reminders of one prescription whose next time is after now; only those
     * can be armed.
     */
    private List<Reminders> future(int serverId) {
        List<Reminders> out = new ArrayList<>();
        for (Reminders r : db().getPillRemindersByPrescriptionId(serverId)) if (r.getNextReminderOn().getTime() > System.currentTimeMillis()) out.add(r);
        return out;
    }

    /** The activity shown again after the one on top of it closed. */
    private static void resume(android.app.Activity a) {
        // Pauses and then resumes the activity, so its onResume runs again and reloads what the
        // closed screen changed.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        settle();
    }

    /** Exactly these reminders are armed, each at one of the times. */
    private void assertArmed(List<Reminders> expected, String... times) {
        // Compares sorted id lists, so order does not matter, but a missing, extra or duplicate
        // alarm fails. Each armed reminder's HH:mm, in the default time zone, must be one of the
        // given times.
        List<Long> ids = new ArrayList<>();
        for (Reminders r : expected) ids.add(r.getId());
        List<Long> armedIds = new ArrayList<>();
        for (Reminders r : armed()) {
            armedIds.add(r.getId());
            assertTrue(java.util.Arrays.asList(times).contains(new java.text.SimpleDateFormat("HH:mm").format(r.getNextReminderOn())));
        }
        java.util.Collections.sort(ids);
        java.util.Collections.sort(armedIds);
        assertEquals(ids, armedIds);
    }

    /**
     * Polls for up to 15 seconds of wall time and settles the looper each round. This covers
     * results that a single settle() may not show yet; the check fails with "timed out".
     */
    private static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
    }

    /** Drawer, Settings, then the header of a page, which a tap shows in the same screen. */
    private SettingsActivity settings(MainActivity main, Class<?> page) {
        // Opens Settings from the drawer and clicks every header whose fragment class name equals
        // page.
        drawer(main, R.id.nav_settings);
        SettingsActivity headers = follow(main, SettingsActivity.class);
        android.widget.ListView list = headers.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (page.getName().equals(((android.preference.PreferenceActivity.Header) list.getAdapter().getItem(i)).fragment)) {
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
            }
        }
        settle();
        return headers;
    }

    private static void click(SettingsActivity settings, String key) {
        // Reads the preferences ListView from the first fragment of the settings screen's fragment
        // manager, which is the page settings() opened.
        android.widget.ListView list = settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Skips list items that are not Preference objects and matches the preference by its
            // key.
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no " + key);
    }

    private static void setTime(SettingsActivity settings, String key, int hour, int minute) {
        click(settings, key);
        // The latest dialog is the TimePickerDialog the preference opened. Its positive button
        // saves the new time.
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Android delivers the reminder's alarm. */
    private void fire(Reminders reminder) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Alarms are matched by the PendingIntent's request code, which has to equal the
            // reminder id narrowed to int.
            if (shadowOf(a.operation).getRequestCode() == (int) reminder.getId()) {
                // Delivers the PendingIntent as Android would, then settles so the receiver's
                // work, such as posting the notification, is done.
                alarms().fireAlarm(a);
                settle();
                return;
            }
        }
        // Fails with the reminder id and the number of alarms still scheduled.
        throw new AssertionError("no alarm for reminder " + reminder.getId() + " in " + alarms().getScheduledAlarms().size());
    }

    private static void action(NotificationManager manager, int index) throws Exception {
        // Sends one action of the pill notification; the notification test shows the order as 0
        // Dismiss, 1 Snooze, 2 Done.
        shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID).actions[index].actionIntent.send();
        settle();
    }

    private static String text(NotificationManager manager) {
        // Returns the body text of the notification at NOTIFICATION_ID: one pill with its time, or
        // a count summary.
        return shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void todaysRemindersAndDone() throws Exception {
        MainActivity main = start();
        // Three a day for 3 days starting today, so today's list has three rows.
        seed("Metformin", "Thrice a day, after meals", "Breakfast, lunch and dinner", "3 days", 0);

        assertTrue(drawer(main, R.id.nav_pill_reminder) instanceof MedicineReminderFragment);
        RecyclerView list = main.findViewById(R.id.reminders_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Metformin", ((TextView) first.findViewById(R.id.reminderTitle)).getText().toString());
        capture(main, "pill-reminders");

        // The first tap marks only today's first reminder taken, and the second tap undoes it.
        first.findViewById(R.id.button_done).performClick();
        List<Reminders> today = db().getPillRemindersByDate(new Date());
        assertTrue(today.get(0).isTaken());
        assertFalse(today.get(1).isTaken());
        first.findViewById(R.id.button_done).performClick();
        assertFalse(db().getPillRemindersByDate(new Date()).get(0).isTaken());

        // The manage action opens PrescriptionsActivity.
        shadowOf(main).clickMenuItem(R.id.action_manage);
        follow(main, PrescriptionsActivity.class);
    }

    @Test
    public void prescriptionsListAndDetail() throws Exception {
        MainActivity main = start();
        // Twice a day for a week starting yesterday gives 7 × 2 = 14 reminders, and yesterday's
        // two are in the past.
        PrescriptionDetails p = seed("Amoxicillin", "Twice a day, after meals", "Breakfast and dinner", "1 week", -1);
        drawer(main, R.id.nav_pill_reminder);
        shadowOf(main).clickMenuItem(R.id.action_manage);
        PrescriptionsActivity prescriptions = follow(main, PrescriptionsActivity.class);

        View row = row((RecyclerView) prescriptions.findViewById(R.id.recyclerview_prescriptions), 0);
        assertEquals("Amoxicillin", ((TextView) row.findViewById(R.id.textview_prescription_name)).getText().toString());
        // The remark and the duration are joined by one space.
        assertEquals("Breakfast and dinner 1 week", ((TextView) row.findViewById(R.id.textview_prescription_remarks)).getText().toString());
        assertEquals("Active", ((TextView) row.findViewById(R.id.textview_prescription_active)).getText().toString());
        row.performClick();
        PrescriptionDetailActivity detail = follow(prescriptions, PrescriptionDetailActivity.class);
        assertEquals("Amoxicillin", ((TextView) detail.findViewById(R.id.tv_medicine_name)).getText().toString());
        assertEquals("Blue", ((TextView) detail.findViewById(R.id.tv_color)).getText().toString());

        // The reminder tab: yesterday's rows are grey and the rest are not, also in rows reused on scrolling.
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.prescription_detail_viewpager)).setCurrentItem(1);
        settle();
        RecyclerView reminders = detail.findViewById(R.id.recyclerview_reminder);
        // 14 reminders: 7 days × 2 a day.
        assertEquals(14, reminders.getAdapter().getItemCount());
        // Yesterday's first reminder has no done button. The last one, at position 13, still reads
        // "Pending"; the list is then scrolled to the end, so the rows checked below include
        // reused ones.
        assertEquals(View.GONE, row(reminders, 0).findViewById(R.id.button_done).getVisibility());
        assertEquals("Pending", ((Button) row(reminders, 13).findViewById(R.id.button_done)).getText().toString());
        // Only attached rows are checked. Each row's position indexes the stored reminders, so
        // adapter order has to match the order of getPillRemindersByPrescriptionId.
        for (int i = 0; i < reminders.getChildCount(); i++) {
            View shown = reminders.getChildAt(i);
            boolean past = db().getPillRemindersByPrescriptionId(p.getServerId()).get(reminders.getChildAdapterPosition(shown)).getNextReminderOn().before(new Date());
            // Grey means a ColorDrawable background with a colour other than 0. A reused row that
            // kept an earlier grey fails the equality with past.
            boolean grey = shown.getBackground() instanceof ColorDrawable && ((ColorDrawable) shown.getBackground()).getColor() != 0;
            assertEquals("row " + reminders.getChildAdapterPosition(shown), past, grey);
        }

        // Edit opens the form filled with the prescription, its colour swatch in the pill's colour.
        shadowOf(detail).clickMenuItem(R.id.action_edit_prescription);
        PrescriptionActivity form = follow(detail, PrescriptionActivity.class);
        assertEquals("Amoxicillin", ((EditText) form.findViewById(R.id.medication)).getText().toString());
        assertEquals("Twice a day, after meals", ((TextView) form.findViewById(R.id.frequency_value)).getText().toString());
        assertEquals(form.getResources().getColor(R.color.Blue), ((ColorDrawable) form.findViewById(R.id.color).getBackground()).getColor());
        // The form receives the prescription as the serializable extra "prescriptionData", with
        // the same server id.
        assertEquals(p.getServerId(), ((PrescriptionDetails) form.getIntent().getSerializableExtra("prescriptionData")).getServerId());
    }

    @Test
    public void prescriptionAddedRefusedEditedDeleted() throws Exception {
        MainActivity main = start();
        drawer(main, R.id.nav_pill_reminder);
        shadowOf(main).clickMenuItem(R.id.action_manage);
        PrescriptionsActivity prescriptions = follow(main, PrescriptionsActivity.class);
        shadowOf(prescriptions).clickMenuItem(R.id.action_add_prescription);
        PrescriptionActivity form = follow(prescriptions, PrescriptionActivity.class);

        // Leaving with a typed name asks first; a save without a dosage is refused before the server.
        ((EditText) form.findViewById(R.id.medication)).setText("Atorvastatin");
        // With a name typed, Back asks before discarding; the negative button keeps the form open.
        form.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.data_lost_alert_dialog), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        form.findViewById(R.id.btn_prescription_save).performClick();
        // The save is refused on the phone and the form stays open; no server row is checked until
        // the valid save below.
        assertEquals("Please select dosage", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Each pick opens one field's bottom sheet and chooses the titled entry.
        pick(form, R.id.dosage_value, "1 tablet");
        pick(form, R.id.frequency, "Twice a day, after meals");
        pick(form, R.id.duration_value, "3 days");
        pick(form, R.id.remarks_value, "Breakfast and dinner");
        pick(form, R.id.shape, "Capsule");
        pick(form, R.id.color, "Green");
        // The start is set to tomorrow through the date picker, so every reminder of the new
        // prescription lies in the future.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        form.findViewById(R.id.tv_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        form.findViewById(R.id.btn_prescription_save).performClick();
        settle();
        assertTrue(form.isFinishing());
        // Exactly one server row, and its ID must be the serverId stored on the phone.
        assertEquals(1, StubServer.rows(crn, "prescription").size());
        PrescriptionDetails saved = db().getAllPrescriptions().get(0);
        assertEquals(StubServer.rows(crn, "prescription").get(0).get("ID").getAsInt(), saved.getServerId());
        assertEquals("Green", saved.getColorAsEnum().name());
        // 3 days × 2 a day = 6 reminders, all in the future, each armed at one of the two
        // after-meal times.
        assertEquals(6, db().getPillRemindersByPrescriptionId(saved.getServerId()).size());
        assertArmed(future(saved.getServerId()), "09:00", "20:30");

        // Edited: before meals now; the reminders and alarms move to the new times.
        resume(prescriptions);
        // Reopens the one prescription through its row, its detail and the edit action.
        row((RecyclerView) prescriptions.findViewById(R.id.recyclerview_prescriptions), 0).performClick();
        PrescriptionDetailActivity detail = follow(prescriptions, PrescriptionDetailActivity.class);
        shadowOf(detail).clickMenuItem(R.id.action_edit_prescription);
        form = follow(detail, PrescriptionActivity.class);
        EditText name = form.findViewById(R.id.medication);
        assertEquals("Atorvastatin", name.getText().toString());
        // A blank name is refused, and the count stays at 6, so no reminder is removed before the
        // input passes.
        name.setText(" ");
        form.findViewById(R.id.btn_prescription_save).performClick();
        assertEquals("Please enter medication", ShadowToast.getTextOfLatestToast());
        assertEquals(6, db().getPillRemindersByPrescriptionId(saved.getServerId()).size());
        name.setText("Atorvastatin");
        // The remarks are chosen again after the frequency changes to before meals.
        pick(form, R.id.frequency_value, "Twice a day, before meals");
        pick(form, R.id.remarks_value, "Breakfast and dinner");
        form.findViewById(R.id.btn_prescription_save).performClick();
        settle();
        assertTrue(form.isFinishing());
        assertEquals("Twice a day, before meals", StubServer.rows(crn, "prescription").get(0).get("Frequency").getAsString());
        assertEquals(1, db().getAllPrescriptions().size());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // The edit keeps the start date chosen earlier: tomorrow.
        assertEquals(day.format(tomorrow.getTime()), day.format(db().getAllPrescriptions().get(0).getStartDate()));
        assertEquals(6, future(saved.getServerId()).size());
        // Still six future reminders, now armed only at the before-meal times; no alarm at the old
        // times may remain.
        assertArmed(future(saved.getServerId()), "08:30", "20:00");

        // Deleted after a confirmation: gone from the server, the phone and the alarms.
        resume(prescriptions);
        row((RecyclerView) prescriptions.findViewById(R.id.recyclerview_prescriptions), 0).performClick();
        detail = follow(prescriptions, PrescriptionDetailActivity.class);
        shadowOf(detail).clickMenuItem(R.id.action_edit_prescription);
        form = follow(detail, PrescriptionActivity.class);
        // The delete action asks first, and the positive button confirms.
        shadowOf(form).clickMenuItem(R.id.delete_perscription);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Prescription deleted successfully", ShadowToast.getTextOfLatestToast());
        // After deletion, the server, the stored prescriptions, the stored reminders and the
        // scheduled alarms must all be empty.
        assertTrue(StubServer.rows(crn, "prescription").isEmpty());
        assertTrue(db().getAllPrescriptions().isEmpty());
        assertTrue(db().getAllPillReminders().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        resume(prescriptions);
        // After the resume, the list shows its empty view.
        assertEquals(View.VISIBLE, prescriptions.findViewById(R.id.textview_empty_prescriptions).getVisibility());
    }

    @Test
    public void alarmNotificationAndItsActions() throws Exception {
        MainActivity main = start();
        // Twice a day for 3 days from tomorrow. stored.get(0), 1 and 2 are the first three
        // reminders, and the texts below show the first two at 08:30 AM and 08:30 PM.
        seed("Metformin", "Twice a day, after meals", "Breakfast and dinner", "3 days", 1);
        List<Reminders> stored = db().getAllPillReminders();
        // Only these three are armed, so fire() finds an alarm for each.
        for (int i = 0; i < 3; i++) ((CommonActivity) main).setMedicineAlarm(stored.get(i));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.remindersList.clear(); // as in a new process; the sandbox keeps statics between tests

        // The alarm: one reminder with its three actions; a tap opens the reminder list.
        fire(stored.get(0));
        // One pending reminder shows on its own with its pill and time.
        Notification n = shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID);
        assertEquals("Pill Reminder", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Metformin - 08:30 AM", text(manager));
        assertEquals("Dismiss Snooze Done", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);
        // The content intent's saved intent, built into MainActivity, must open the reminder list.
        MainActivity opened = org.robolectric.Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        settle();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MedicineReminderFragment);

        // Swiped away, it is forgotten; two pending reminders then show as one summary.
        n.deleteIntent.send();
        // The delete intent forgot the first reminder, so the second shows alone. The third then
        // makes two pending, which show as one summary.
        fire(stored.get(1));
        assertEquals("Metformin - 08:30 PM", text(manager));
        fire(stored.get(2));
        assertEquals("2 pills to take", text(manager));

        // Snooze: both again in 15 minutes.
        long before = System.currentTimeMillis();
        // Snooze clears the notification and schedules both pending reminders again. Each trigger
        // must lie between before + 15 min and now + 15 min.
        action(manager, 1);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(2, alarms().getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            assertTrue(a.getTriggerAtMs() >= before + 15 * 60000 && a.getTriggerAtMs() <= System.currentTimeMillis() + 15 * 60000);
        }
        // The stored second reminder's next time moves to within 1 second of the first rescheduled
        // alarm.
        assertEquals(alarms().getScheduledAlarms().get(0).getTriggerAtMs(), db().getAllPillReminders().get(1).getNextReminderOn().getTime(), 1000);

        // Done marks it taken; Dismiss ends it without taking it.
        fire(stored.get(1));
        // Done (index 2) marks the reminder taken and clears the notification.
        action(manager, 2);
        assertTrue(db().getAllPillReminders().get(1).isTaken());
        assertEquals(0, shadowOf(manager).size());
        fire(stored.get(2));
        // Dismiss (index 0) leaves the reminder untaken and with no next reminder, and clears the
        // notification.
        action(manager, 0);
        assertFalse(db().getAllPillReminders().get(2).isHasNextReminder());
        assertFalse(db().getAllPillReminders().get(2).isTaken());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void mealTimeChangeRefetchesAndSwitchArmsOrCancels() throws Exception {
        MainActivity main = start();
        // Two prescriptions, each once a day for a week from tomorrow. Ibuprofen is then set
        // inactive and resubmitted to the server only.
        PrescriptionDetails p = seed("Losartan", "Once a day, after meal", "Breakfast", "1 week", 1);
        PrescriptionDetails stopped = seed("Ibuprofen", "Once a day, after meal", "Dinner", "1 week", 1);
        stopped.setActive(false);
        RetrofitManager.getInstance().getRetrofitInterfaceService().submitPrescription(stopped).execute();
        // Every stored reminder is armed, Ibuprofen's included, so the checks below show the meal
        // change dropping Ibuprofen's alarms.
        for (Reminders r : db().getAllPillReminders()) ((CommonActivity) main).setMedicineAlarm(r);

        // After breakfast moves to 10:15: the reminders come again from the server and only they are armed.
        SettingsActivity meals = settings(main, SettingsActivity.MealPreferencesFragment.class);
        // Moves the after-breakfast time to 10:15.
        setTime(meals, "label_morning_after", 10, 15);
        // Waits until seven alarms remain, the first at 10:15: Losartan's seven days.
        await(() -> armed().size() == 7 && armed().get(0).getNextReminderOn().toString().contains("10:15"));
        // The reminders request must carry the crnId and, once URL-decoded, afterBreakfast as
        // today's date at T10:15:00.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET /Api/Prescription/GetReminders?crnId=" + crn)
                && java.net.URLDecoder.decode(r, java.nio.charset.StandardCharsets.UTF_8).contains("afterBreakfast=" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T10:15:00")));
        // Losartan still has seven reminders after the reminders are fetched again.
        assertEquals(7, db().getPillRemindersByPrescriptionId(p.getServerId()).size());
        assertArmed(future(p.getServerId()), "10:15");

        // Switched off, every alarm goes and a later meal time change arms none.
        SettingsActivity notifications = settings(main, SettingsActivity.NotificationPreferencesFragment.class);
        // Turns the pill-reminder switch off, which has to cancel every alarm.
        click(notifications, "notification_pill_reminder");
        await(() -> alarms().getScheduledAlarms().isEmpty());
        // With the switch off, a meal time change still updates the stored reminder time to 10:45.
        setTime(meals, "label_morning_after", 10, 45);
        await(() -> db().getPillRemindersByPrescriptionId(p.getServerId()).get(0).getNextReminderOn().toString().contains("10:45"));
        // One more settle, so an alarm armed late by the meal change would still show before the
        // check.
        settle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Switched on, every future reminder of the active prescription is armed again.
        click(notifications, "notification_pill_reminder");
        // Turning the switch back on arms seven alarms again, at the latest time, 10:45.
        await(() -> armed().size() == 7);
        assertArmed(future(p.getServerId()), "10:45");
        // Firing Losartan's first reminder raises a notification with its new time.
        fire(db().getPillRemindersByPrescriptionId(p.getServerId()).get(0));
        assertEquals("Losartan - 10:45 AM", text((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)));
    }
}
