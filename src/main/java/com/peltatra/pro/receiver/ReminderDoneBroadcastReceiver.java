/*
 * Marks pill reminders as taken. It clears all app notifications, decodes the pill_reminders JSON
 * list, sets each entry as taken and upserts it through the database helper, then empties
 * NotificationUtils.remindersList. No alarms are cancelled here.
 */
package com.peltatra.pro.receiver;

import android.app.NotificationManager;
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

public class ReminderDoneBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        if (intent.getExtras() != null) {
            String json = intent.getStringExtra("pill_reminders");
            // Missing extras or missing JSON skip the database updates, but the cleanup below
            // still runs.
            if (json != null) {
                Type type = new TypeToken<List<Reminders>>() {
                }.getType();
                List<Reminders> pillReminders = new Gson().fromJson(json, type);
                for (Reminders reminders : pillReminders) {
                    reminders.setTaken(true);
                    ApplicationEx.getInstance().getDatabaseHelper().upsertPillReminder(reminders);
                }
            }
        }

        // The list is cleared even when the extra is missing, so the next reminder notification
        // starts from an empty list.
        NotificationUtils.remindersList.clear();
    }
}
