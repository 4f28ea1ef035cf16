/*
 * Shows the notification for a single pill reminder when its alarm fires. The reminder arrives as
 * Gson JSON in the pill_reminder extra and is rebuilt into a Reminders object. It is then handed
 * to NotificationUtils, which receives the text, a tap action that opens MainActivity on the
 * reminder list, and dismiss, snooze and done actions before the notification is shown.
 */
package com.peltatra.pro.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.MainActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.utils.DateUtils;
import com.peltatra.pro.utils.NotificationUtils;

import java.lang.reflect.Type;

public class MedicineAlarmReceiver extends BroadcastReceiver {
    public MedicineAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras or without the pill_reminder string, the broadcast is ignored and nothing
        // is shown.
        if (intent.getExtras() != null) {
            String json = intent.getStringExtra("pill_reminder");
            if (json != null) {
                Type type = new TypeToken<Reminders>() {
                }.getType();
                Reminders reminder = new Gson().fromJson(json, type);
                NotificationUtils notificationUtils = new NotificationUtils(context);
                notificationUtils.setContentText(reminder.getReminderTitle() + " - " + DateUtils.getInstance(context).getDisplayTime(reminder.getNextReminderOn()));
                notificationUtils.setContentTitle("Pill Reminder");
                notificationUtils.setSmallIcon(R.mipmap.ic_launcher);
                notificationUtils.setPillReminder(reminder);
                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.putExtra("openReminderList", true);
                // The reminder id, cast to int, is the request code, so each reminder keeps its
                // own PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras when that intent
                // is reused.
                notificationUtils.setContentIntent(PendingIntent.getActivity(context, (int) reminder.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                notificationUtils.addDismissAction();
                notificationUtils.addSnoozeAction();
                notificationUtils.addDoneAction();
                notificationUtils.showNotification();
            }
        }
    }
}
