/*
 * Single callback that receives the picked date as a threetenbp LocalDate.
 */
package com.peltatra.pro.listeners;

import org.threeten.bp.LocalDate;

public interface OnPickerDateSelectedListener {
    void onDateSelected(LocalDate selectedDate);
}
