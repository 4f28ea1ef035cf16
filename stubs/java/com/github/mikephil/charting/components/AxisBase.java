// Stand-in for the MPAndroidChart chart library: keeps the data and settings it is given (a renderer is not rebuilt here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis: its settings, and the values its labels stand at (mEntries), which computeAxis spreads
 * evenly over the axis range, as many as the label count.
 */
public abstract class AxisBase extends ComponentBase {

    public float[] mEntries = new float[0];
    public int mEntryCount;

    private int labelCount = 6;
    private boolean customMinimum;
    private float axisMinimum, axisMaximum;
    private IAxisValueFormatter valueFormatter;

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Takes the data range (from the minimum where one was set), then places the label entries. */
    public void computeAxis(float dataMin, float dataMax) {
        if (!customMinimum)
            axisMinimum = dataMin;
        axisMaximum = dataMax;
        int count = Math.max(labelCount, 0);
        float[] entries = new float[count];
        float step = count > 1 ? (axisMaximum - axisMinimum) / (count - 1) : 0f;
        for (int i = 0; i < count; i++)
            entries[i] = axisMinimum + step * i;
        if (count > 1)
            entries[count - 1] = axisMaximum;
        mEntries = entries;
        mEntryCount = count;
    }
}
