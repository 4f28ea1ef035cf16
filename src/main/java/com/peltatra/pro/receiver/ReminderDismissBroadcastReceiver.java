/*
 * Turns off pill reminders. It clears all of the app's notifications, then for each reminder in
 * the pill_reminders JSON list marks it as having no next reminder, saves it and cancels its
 * pending alarm. The shared NotificationUtils.remindersList is emptied at the end in every case.
 */
package com.peltatra.pro.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.utils.NotificationUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ReminderDismissBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification posted by this app, not only the reminder one.
        nMgr.cancelAll();

        if (intent.getExtras() != null) {
            String json = intent.getStringExtra("pill_reminders");
            if (json != null) {
                Type type = new TypeToken<List<Reminders>>() {
                }.getType();
                List<Reminders> pillReminders = new Gson().fromJson(json, type);
                for (Reminders reminders : pillReminders) {
                    reminders.setHasNextReminder(false);
                    ApplicationEx.getInstance().getDatabaseHelper().upsertPillReminder(reminders);
                    cancelAlarmManager(context, (int) reminders.getId());
                }
            }
        }

        NotificationUtils.remindersList.clear();
    }

    /**
     * The cancelled PendingIntent must match the one used to schedule the alarm: the same
     * MedicineAlarmReceiver target and the reminder id as request code. Extras play no part in
     * that match, so an intent without them is enough.
     */
    private void cancelAlarmManager(Context context, int id) {
        Intent intent = new Intent(context, MedicineAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
