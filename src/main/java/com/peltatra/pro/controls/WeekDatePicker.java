package com.peltatra.pro.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.peltatra.pro.R;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAdjusters;
import org.threeten.bp.temporal.WeekFields;

import java.util.Calendar;
import java.util.Locale;

/**
 * A strip of the seven days of the selected day's week, each a day letter over its date number,
 * the selected day in a filled circle. Tapping a day selects it and tells the listener.
 */
public class WeekDatePicker extends View {
    private static final int DAYS = 7;

    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LocalDate selectedDay;
    private OnDateSelected onDateSelectedListener;

    public WeekDatePicker(Context context) {
        this(context, null);
    }

    public WeekDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setColor(Color.GRAY);
        dayPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        datePaint.setTextAlign(Paint.Align.CENTER);
        datePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // Today from the device calendar, so no time-zone rules are needed to start.
        Calendar calendar = Calendar.getInstance();
        selectedDay = LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnDateSelectedListener(OnDateSelected onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /**
     * Selects the day and shows its week. The listener hears of it only when the day changes.
     */
    public void selectDay(LocalDate day) {
        if (day.equals(selectedDay)) {
            return;
        }
        selectedDay = day;
        invalidate();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(day);
        }
    }

    private LocalDate getWeekStart() {
        return selectedDay.with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) DAYS;
        float height = getHeight();
        float dateY = height * 0.75f;
        float radius = Math.min(cellWidth, height / 2f) * 0.45f;
        LocalDate day = getWeekStart();
        for (int i = 0; i < DAYS; i++, day = day.plusDays(1)) {
            float x = cellWidth * (i + 0.5f);
            canvas.drawText(day.getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.getDefault()), x,
                    height * 0.3f, dayPaint);
            boolean selected = day.equals(selectedDay);
            if (selected) {
                canvas.drawCircle(x, dateY, radius, selectedPaint);
            }
            datePaint.setColor(selected ? Color.WHITE : Color.DKGRAY);
            // The text's baseline is moved down by half its height to centre it on dateY.
            canvas.drawText(String.valueOf(day.getDayOfMonth()), x,
                    dateY - (datePaint.descent() + datePaint.ascent()) / 2f, datePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() * DAYS / getWidth());
            index = Math.max(0, Math.min(DAYS - 1, index));
            performClick();
            selectDay(getWeekStart().plusDays(index));
        }
        return true;
    }

    public interface OnDateSelected {
        void onDateSelected(LocalDate date);
    }
}
