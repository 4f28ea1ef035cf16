/*
 * Single callback that carries the new allowed state after a notification toggle changes.
 */
package com.peltatra.pro.listeners;

public interface OnNotificationToggleListener {
    void onNotificationToggled(boolean isAllowed);
}
