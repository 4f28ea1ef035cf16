/*
 * Postpones pill reminders. After clearing all app notifications, it reads the pill_reminders JSON
 * list. Each reminder that still has a next reminder has its next time moved fifteen minutes
 * ahead, is saved, and gets a one-shot alarm that delivers it back to MedicineAlarmReceiver.
 * NotificationUtils.remindersList is emptied afterwards.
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
import java.util.Date;
import java.util.List;

public class ReminderSnoozeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        if (intent.getExtras() != null) {
            String json = intent.getStringExtra("pill_reminders");
            if (json != null) {
                Type type = new TypeToken<List<Reminders>>() {
                }.getType();
                List<Reminders> pillReminders = new Gson().fromJson(json, type);
                for (Reminders reminders : pillReminders) {
                    // Reminders whose hasNextReminder is false, such as ones turned off by the
                    // dismiss receiver, are skipped and get no new alarm.
                    if (reminders.isHasNextReminder()) {
                        // 300000 * 3 = 900000 ms, which is 15 minutes from now.
                        long nextAlarmTime = System.currentTimeMillis() + 300000 * 3;
                        reminders.setNextReminderOn(new Date(nextAlarmTime));
                        ApplicationEx.getInstance().getDatabaseHelper().upsertPillReminder(reminders);
                        Intent newIntent = new Intent(context, MedicineAlarmReceiver.class);
                        newIntent.putExtra("pill_reminder", new Gson().toJson(reminders));
                        // Using the reminder id as request code ties this alarm to the same
                        // identity that the dismiss receiver cancels by.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) reminders.getId(), newIntent, 0);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is
                        // asleep.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
                    }
                }
            }
        }

        NotificationUtils.remindersList.clear();
    }
}
