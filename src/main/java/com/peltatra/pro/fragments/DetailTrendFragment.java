/*
 * Holds the date range and chart frequency shared by the trend fragments, and turns them into
 * range text and chart axis and value labels. setDayDateRange, setWeekDateRange and
 * setMonthDateRange fix fromDate and toDate for a six-day span, the current week or the current
 * month. getPreviousDate and getNextDate slide both ends by one period. Each of these returns the
 * text built by getFormattedDate, which also stores the range. The axis formatter and
 * DateFormatter read the same fields when the chart draws, so their labels follow whichever range
 * was set last.
 */
package com.peltatra.pro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A range must be set through one of the setters before charting or navigating, since the
 * formatters and navigation methods read fromDate and toDate, which start out null.
 */
public abstract class DetailTrendFragment extends Fragment {

    /**
     * DAILY until a subclass assigns another value.
     */
    protected ChartFrequency selectedChartFrequency = ChartFrequency.DAILY;

    protected Date fromDate, toDate;

    protected DateFormatter dateFormatter = new DateFormatter();

    protected enum ChartFrequency {
        DAILY, WEEKLY, MONTHLY
    }

    /**
     * Axis labels for the label positions: each label's value is first turned into its position
     * among the axis entries, and that position, not the raw value, picks the date.
     */
    protected IAxisValueFormatter dateValueFormatter = new DefaultAxisValueFormatter(0) {

        // Position of the value among the axis entries, or -1 if absent
        private int getIndex(float value, AxisBase axis) {
            for (int i = 0; i < axis.mEntries.length; i++)
                if (axis.mEntries[i] == value)
                    return i;
            return -1;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
            String retVal = "";

            Calendar calendar = Calendar.getInstance();

            int valueInt = getIndex(value, axis);

            switch (selectedChartFrequency){
                // Position n shows fromDate plus n days; the first and last of the seven positions
                // also carry the month name, and the rest show the day only.
                case WEEKLY:
                    dateFormat = new SimpleDateFormat("dd");
                    if (valueInt == 0 || valueInt == 6)
                        dateFormat = new SimpleDateFormat("dd MMM");

                    calendar.setTime(fromDate);
                    calendar.add(Calendar.DATE, valueInt);

                    retVal = dateFormat.format(calendar.getTime());
                    break;

                // Spreads the 7 labels over the month. Position 0 is the 1st, positions 1 to 5 are
                // fromDate plus 5n-1 days (the 5th, 10th, 15th, 20th and 25th), and position 6 is
                // fromDate plus toDate's day of month minus 1, the 30th in a 30-day month. Both
                // ends carry the month name.
                case MONTHLY:
                    dateFormat = new SimpleDateFormat("dd");
                    if (valueInt == 0 || valueInt == 6)
                        dateFormat = new SimpleDateFormat("dd MMM");

                    calendar.setTime(fromDate);
                    if (valueInt == 6)
                        calendar.add(Calendar.DATE, toDate.getDate() - 1);
                    else if (valueInt > 0)
                        calendar.add(Calendar.DATE, (valueInt*5) - 1);

                    if (dateFormat != null)
                        retVal = dateFormat.format(calendar.getTime());
                    break;

                default:
                    dateFormat = new SimpleDateFormat("dd");
                    // Here the month-name check compares the raw axis value with 0 and 5, while
                    // the day offset uses the position.
                    if (value == 0 || value == 5)
                        dateFormat = new SimpleDateFormat("dd MMM");

                    calendar.setTime(fromDate);
                    calendar.add(Calendar.DATE, valueInt);

                    retVal = dateFormat.format(calendar.getTime());
                    break;
            }

            return retVal;
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        attachUI();
    }

    /**
     * Being private, it is not overridden by a subclass method of the same name; a subclass with
     * its own setup runs that after super.onViewCreated.
     */
    private void attachUI() {

    }

    /**
     * Six whole days ending today: toDate is 23:59:59.999 today and fromDate is midnight five days
     * earlier, so a run on the 10th gives the 5th to the 10th.
     */
    protected String setDayDateRange() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        this.toDate = calendar.getTime();

        calendar.add(Calendar.DATE, -5);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.fromDate = calendar.getTime();

        return getFormattedDate(fromDate, toDate);
    }

    protected String setWeekDateRange() {
        Calendar calendar = Calendar.getInstance();

        // Moves to the default locale's first day of the current week, then six days on to its
        // last day, whose end of day becomes toDate.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.add(Calendar.DATE, 6);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        this.toDate = calendar.getTime();

        // Setting DAY_OF_WEEK again moves back to the first day of that same week, since the
        // calendar now sits on the week's last day.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.fromDate = calendar.getTime();

        return getFormattedDate(fromDate, toDate);
    }

    protected String setMonthDateRange() {
        Calendar calendar = Calendar.getInstance();

        // getActualMaximum gives this month's real length, so toDate lands on the 28th to the 31st
        // as the month requires.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        this.toDate = calendar.getTime();

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.fromDate = calendar.getTime();

        return getFormattedDate(fromDate, toDate);
    }

    public String getFormattedDate(Date fromDate, Date toDate) {
        // Storing both dates here means every setter and navigation method that returns through
        // this method leaves the fields matching the text it returns.
        this.fromDate = fromDate;
        this.toDate = toDate;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy");
        return dateFormat.format(fromDate) + " - " + dateFormat.format(toDate);
    }

    /**
     * Moves the range one period back, shifting fromDate and toDate separately: DAILY by six days,
     * matching the span of setDayDateRange; WEEKLY by seven; MONTHLY to the previous month's 1st
     * and last day. Times of day are kept.
     */
    public String getPreviousDate() {

        Calendar calendar = Calendar.getInstance();
        Date tempDate;

        calendar.setTime(this.fromDate);
        switch (this.selectedChartFrequency) {
            case DAILY:
                calendar.add(Calendar.DATE, -6);
                break;
            case WEEKLY:
                calendar.add(Calendar.DATE, -7);
                break;
            case MONTHLY:
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DATE, 1);
                break;
        }
        tempDate = calendar.getTime();
        this.fromDate = tempDate;

        calendar.setTime(this.toDate);
        switch (this.selectedChartFrequency) {
            case DAILY:
                calendar.add(Calendar.DATE, -6);
                break;
            case WEEKLY:
                calendar.add(Calendar.DATE, -7);
                break;
            case MONTHLY:
                calendar.add(Calendar.MONTH, -1);
                // The month step keeps the day when it fits, so a 30th moved into a 31-day month
                // stays the 30th; resetting to the actual maximum puts toDate back on the month's
                // last day.
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                break;
        }
        this.toDate = calendar.getTime();

        return getFormattedDate(this.fromDate, this.toDate);
    }

    /**
     * One period forward, shifting each end by the same rules getPreviousDate uses backwards.
     */
    public String getNextDate() {

        Calendar calendar = Calendar.getInstance();
        Date tempDate;

        calendar.setTime(this.fromDate);
        switch (this.selectedChartFrequency) {
            case DAILY:
                calendar.add(Calendar.DATE, 6);
                break;
            case WEEKLY:
                calendar.add(Calendar.DATE, 7);
                break;
            case MONTHLY:
                calendar.add(Calendar.MONTH, +1);
                calendar.set(Calendar.DATE, 1);
                break;
        }
        tempDate = calendar.getTime();
        this.fromDate = tempDate;

        calendar.setTime(this.toDate);
        switch (this.selectedChartFrequency) {
            case DAILY:
                calendar.add(Calendar.DATE, 6);
                break;
            case WEEKLY:
                calendar.add(Calendar.DATE, 7);
                break;
            case MONTHLY:
                calendar.add(Calendar.MONTH, +1);
                // A 31st plus one month is clamped to the 30th of a 30-day month, and a 30th plus
                // one month stays the 30th of a 31-day month; both are then set to that month's
                // real last day.
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                break;
        }
        this.toDate = calendar.getTime();

        return getFormattedDate(this.fromDate, this.toDate);
    }

    /**
     * Implemented by subclasses to reload their data; the distance fragment reruns its source
     * lookup and fetch.
     */
    public abstract void onFragmentChanged();

    /**
     * Builds bar value labels from dataSetIndex rather than from the entry, so the date shown is
     * fromDate plus dataSetIndex days. DAILY always yields an empty label.
     */
    public class DateFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
            String retVal = "";

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);

            switch (selectedChartFrequency) {
                case DAILY:

                    break;
                case WEEKLY:
                    // The month name is added when the bar's value itself is 0 or 6.
                    if ((value == 0) || (value == 6))
                        dateFormat = new SimpleDateFormat("dd MMM");

                    calendar.add(Calendar.DATE, dataSetIndex);
                    retVal = dateFormat.format(calendar.getTime());
                    break;
                case MONTHLY:
                    // Only indices 1, 6, 11 and every fifth one after, plus the first index and
                    // the month's last day (index 29 in a 30-day month), get a label; the rest
                    // stay empty because dateFormat remains null.
                    dateFormat = null;
                    if ((dataSetIndex - 1) % 5 == 0)
                        dateFormat = new SimpleDateFormat("dd");
                    if (dataSetIndex == 0 || dataSetIndex == (toDate.getDate() - 1))
                        dateFormat = new SimpleDateFormat("dd MMM");

                    calendar.setTime(fromDate);
                    calendar.add(Calendar.DATE, dataSetIndex);

                    if (dateFormat != null)
                        retVal = dateFormat.format(calendar.getTime());
                    break;
            }

            return retVal;
        }
    }
}
