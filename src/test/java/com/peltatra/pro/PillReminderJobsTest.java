package com.peltatra.pro;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pill reminders (J27-J31) from the app's start with a stored profile, against the stub server:
 * today's list, prescriptions, the alarms Android delivers and their notification, meal times.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PillReminderJobsTest extends AppRun {

    private long crn;

    private DatabaseHelper db() {
        return ApplicationEx.getInstance().getDatabaseHelper();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private MainActivity start() throws Exception {
        crn = signedIn().getCrnID();
        return follow(launch(), MainActivity.class);
    }

    /** A prescription saved on the server (which works out its reminders) and stored as the app stores it. */
    private PrescriptionDetails seed(String name, String frequency, String remark, String duration, int startInDays) throws Exception {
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
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, startInDays);
        p.setStartDate(start.getTime());
        PrescriptionDetails saved = RetrofitManager.getInstance().getRetrofitInterfaceService().submitPrescription(p).execute().body();
        db().upsertPrescription(saved);
        for (Reminders r : saved.getReminders()) db().upsertPillReminder(r);
        return saved;
    }

    private static Fragment drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps a field of the prescription form and the entry of the bottom sheet it opens. */
    private static void pick(PrescriptionActivity form, int field, String title) {
        form.findViewById(field).performClick();
        BottomSheetLayout sheet = form.findViewById(R.id.bottomsheet);
        AbsListView list = (AbsListView) ((MenuSheetView) sheet.getChildAt(sheet.getChildCount() - 1)).getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
                assertFalse(sheet.isSheetShowing());
                return;
            }
        }
        throw new AssertionError("no " + title + " in the sheet");
    }

    private static View row(RecyclerView list, int position) {
        // Scrolled a little at a time, as a finger does, so rows leaving the screen are reused.
        int step = position < list.getChildAdapterPosition(list.getChildAt(0)) ? -60 : 60;
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) list.scrollBy(0, step);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The reminders the scheduled alarms carry, in trigger order. */
    private List<Reminders> armed() {
        List<Reminders> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Reminders r = new Gson().fromJson(shadowOf(a.operation).getSavedIntent().getStringExtra("pill_reminder"), Reminders.class);
            assertEquals(a.getTriggerAtMs(), r.getNextReminderOn().getTime());
            out.add(r);
        }
        return out;
    }

    private List<Reminders> future(int serverId) {
        List<Reminders> out = new ArrayList<>();
        for (Reminders r : db().getPillRemindersByPrescriptionId(serverId)) if (r.getNextReminderOn().getTime() > System.currentTimeMillis()) out.add(r);
        return out;
    }

    @Test
    public void todaysRemindersAndDone() throws Exception {
        MainActivity main = start();
        seed("Metformin", "Thrice a day, after meals", "Breakfast, lunch and dinner", "3 days", 0);

        assertTrue(drawer(main, R.id.nav_pill_reminder) instanceof MedicineReminderFragment);
        RecyclerView list = main.findViewById(R.id.reminders_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Metformin", ((TextView) first.findViewById(R.id.reminderTitle)).getText().toString());
        capture(main, "pill-reminders");

        first.findViewById(R.id.button_done).performClick();
        List<Reminders> today = db().getPillRemindersByDate(new Date());
        assertTrue(today.get(0).isTaken());
        assertFalse(today.get(1).isTaken());
        first.findViewById(R.id.button_done).performClick();
        assertFalse(db().getPillRemindersByDate(new Date()).get(0).isTaken());

        shadowOf(main).clickMenuItem(R.id.action_manage);
        follow(main, PrescriptionsActivity.class);
    }

    @Test
    public void prescriptionsListAndDetail() throws Exception {
        MainActivity main = start();
        PrescriptionDetails p = seed("Amoxicillin", "Twice a day, after meals", "Breakfast and dinner", "1 week", -1);
        drawer(main, R.id.nav_pill_reminder);
        shadowOf(main).clickMenuItem(R.id.action_manage);
        PrescriptionsActivity prescriptions = follow(main, PrescriptionsActivity.class);

        View row = row((RecyclerView) prescriptions.findViewById(R.id.recyclerview_prescriptions), 0);
        assertEquals("Amoxicillin", ((TextView) row.findViewById(R.id.textview_prescription_name)).getText().toString());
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
        assertEquals(14, reminders.getAdapter().getItemCount());
        assertEquals(View.GONE, row(reminders, 0).findViewById(R.id.button_done).getVisibility());
        assertEquals("Pending", ((Button) row(reminders, 13).findViewById(R.id.button_done)).getText().toString());
        for (int i = 0; i < reminders.getChildCount(); i++) {
            View shown = reminders.getChildAt(i);
            boolean past = db().getPillRemindersByPrescriptionId(p.getServerId()).get(reminders.getChildAdapterPosition(shown)).getNextReminderOn().before(new Date());
            boolean grey = shown.getBackground() instanceof ColorDrawable && ((ColorDrawable) shown.getBackground()).getColor() != 0;
            assertEquals("row " + reminders.getChildAdapterPosition(shown), past, grey);
        }

        // Edit opens the form filled with the prescription, its colour swatch in the pill's colour.
        shadowOf(detail).clickMenuItem(R.id.action_edit_prescription);
        PrescriptionActivity form = follow(detail, PrescriptionActivity.class);
        assertEquals("Amoxicillin", ((EditText) form.findViewById(R.id.medication)).getText().toString());
        assertEquals("Twice a day, after meals", ((TextView) form.findViewById(R.id.frequency_value)).getText().toString());
        assertEquals(form.getResources().getColor(R.color.Blue), ((ColorDrawable) form.findViewById(R.id.color).getBackground()).getColor());
        assertEquals(p.getServerId(), ((PrescriptionDetails) form.getIntent().getSerializableExtra("prescriptionData")).getServerId());
    }
}
