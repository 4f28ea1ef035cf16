/*
 * Notification kinds; only PILL_REMINDER, whose ordinal 0 is what NotificationSetting stores for
 * it.
 */
package com.peltatra.pro.models;

public enum NotificationType {
    PILL_REMINDER
}
