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
    private boolean forceLabels;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean customMinimum, customMaximum;
    private float axisMinimum, axisMaximum;
    private IAxisValueFormatter valueFormatter;

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Takes the data range where no minimum/maximum was set, then places the label entries. */
    public void computeAxis(float dataMin, float dataMax) {
        if (!customMinimum)
            axisMinimum = dataMin;
        if (!customMaximum)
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
