/*
 * Empties the shared static NotificationUtils.remindersList whenever this broadcast arrives,
 * discarding every reminder collected for the notification.
 */
package com.peltatra.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltatra.pro.utils.NotificationUtils;

public class NotificationDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtils.remindersList.clear();
    }
}
