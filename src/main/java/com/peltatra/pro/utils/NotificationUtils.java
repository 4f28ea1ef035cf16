/*
 * Builds and posts a pill reminder notification, and an inbox-style group summary once more than
 * one reminder is pending. Callers call setPillReminder, fill in icon, title, text and content
 * intent, add actions, and then call showNotification. setPillReminder appends to a static list
 * shared by every instance, and each action intent carries that whole list as Gson JSON under
 * "pill_reminders". The single and summary notifications are both posted under NOTIFICATION_ID, so
 * the summary takes the single one's place.
 */
package com.peltatra.pro.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.peltatra.pro.R;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.receiver.NotificationDeleteReceiver;
import com.peltatra.pro.receiver.ReminderDismissBroadcastReceiver;
import com.peltatra.pro.receiver.ReminderDoneBroadcastReceiver;
import com.peltatra.pro.receiver.ReminderSnoozeBroadcastReceiver;

import java.util.ArrayList;

public class NotificationUtils {
    private Context context;
    private NotificationCompat.Builder builder;
    private NotificationCompat.Builder groupBuilder;
    public static final int NOTIFICATION_ID = 133713;
    private PendingIntent pendingIntent;
    /**
     * Static, so it accumulates reminders across instances for the life of the process; nothing in
     * this class removes entries.
     */
    public static ArrayList<Reminders> remindersList = new ArrayList<>();
    private Reminders pillReminder;

    public NotificationUtils(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context);
        groupBuilder = new NotificationCompat.Builder(context);
    }

    /**
     * Call this before the add*Action methods, because each action serialises the list at the
     * moment it is added.
     */
    public void setPillReminder(Reminders reminder) {
        this.pillReminder = reminder;
        remindersList.add(reminder);
    }

    public void setSmallIcon(int drawableInt) {
        builder.setSmallIcon(drawableInt);
    }

    public void setContentTitle(String contentTitle) {
        builder.setContentTitle(contentTitle);
    }

    public void setContentText(String contentText) {
        builder.setContentText(contentText);
    }

    /**
     * Kept so groupNotification can give the summary the same content intent; if this is never
     * called, the summary gets a null one.
     */
    public void setContentIntent(PendingIntent intent) {
        pendingIntent = intent;
        builder.setContentIntent(intent);

    }

    /**
     * The same action goes on both builders. The two getDismissIntent calls match on component and
     * request code, so they resolve to one PendingIntent.
     */
    public void addDismissAction() {
        builder.addAction(R.drawable.ic_clear_black_24dp, context.getResources().getString(R.string.action_dismiss), getDismissIntent());
        groupBuilder.addAction(R.drawable.ic_clear_black_24dp, context.getResources().getString(R.string.action_dismiss), getDismissIntent());
    }

    public void addSnoozeAction() {
        builder.addAction(R.drawable.ic_snooze_black_24dp, context.getResources().getString(R.string.action_snooze), getSnoozePendingIntent());
        groupBuilder.addAction(R.drawable.ic_snooze_black_24dp, context.getResources().getString(R.string.action_snooze), getSnoozePendingIntent());
    }

    public void addDoneAction() {
        builder.addAction(R.drawable.ic_done_black_24dp, context.getResources().getString(R.string.action_done), getDonePendingIntent());
        groupBuilder.addAction(R.drawable.ic_done_black_24dp, context.getResources().getString(R.string.action_done), getDonePendingIntent());
    }

    /**
     * Gives the reminder the default sound, vibration and lights, and puts it in the "wyh" group
     * that the summary also joins.
     */
    public void showNotification() {
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setGroup("wyh");
        builder.setDeleteIntent(getDeleteIntent());
        builder.setGroupSummary(false);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // This is posted first. When a summary follows, it reuses the same ID and takes this
        // notification's place.
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        // With more than one pending reminder, replace it with a summary of all of them
        if (remindersList.size() > 1) {
            groupNotification(notificationManager);
        }
    }

    private void groupNotification(NotificationManagerCompat notificationManager) {
        groupBuilder.setGroup("wyh");
        groupBuilder.setContentTitle("Pill Reminder");
        groupBuilder.setContentText(remindersList.size() + " pills to take");
        groupBuilder.setNumber(remindersList.size());
        groupBuilder.setGroupSummary(true);
        groupBuilder.setDeleteIntent(getDeleteIntent());
        groupBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        groupBuilder.setContentIntent(pendingIntent);
        groupBuilder.setSmallIcon(R.mipmap.ic_launcher);

        // The later setStyle call attaches this style to groupBuilder, so the summary's expanded
        // view lists every reminder.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(this.builder);
        inboxStyle.setBigContentTitle("Pill Reminder");
        inboxStyle.setSummaryText(remindersList.size() + " pills to take");

        // Adds one line per reminder, such as "<title> - 09:05 PM". If the time cannot be
        // formatted, getDisplayTime returns "", leaving "<title> - ".
        for (Reminders reminder : remindersList) {
            inboxStyle.addLine(reminder.getReminderTitle() + " - " + DateUtils.getInstance(context).getDisplayTime(reminder.getNextReminderOn()));
        }

        groupBuilder.setStyle(inboxStyle);
        groupBuilder.setAutoCancel(true);

        notificationManager.notify(NOTIFICATION_ID, groupBuilder.build());
    }

    /**
     * Has no extras and uses request code 0, so every call resolves to the same broadcast
     * PendingIntent.
     */
    private PendingIntent getDeleteIntent() {
        Intent intent = new Intent(context, NotificationDeleteReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        return pendingIntent;
    }

    /**
     * Also uses request code 0, but targets a different receiver component, so it stays distinct
     * from the delete intent.
     */
    private PendingIntent getDismissIntent() {
        Intent dismissIntent = new Intent(context, ReminderDismissBroadcastReceiver.class);
        if (remindersList != null) {
            dismissIntent.putExtra("pill_reminders", new Gson().toJson(remindersList));
        }
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
        // receiver gets the latest list JSON.
        return PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getSnoozePendingIntent() {
        Intent snoozeIntent = new Intent(context, ReminderSnoozeBroadcastReceiver.class);
        if (remindersList != null) {
            snoozeIntent.putExtra("pill_reminders", new Gson().toJson(remindersList));
        }
        // Snooze and done use their own request codes, 1010 and 1011, next to their own receiver
        // components.
        return PendingIntent.getBroadcast(context, 1010, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getDonePendingIntent() {
        Intent doneIntent = new Intent(context, ReminderDoneBroadcastReceiver.class);
        if (remindersList != null) {
            doneIntent.putExtra("pill_reminders", new Gson().toJson(remindersList));
        }
        return PendingIntent.getBroadcast(context, 1011, doneIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
