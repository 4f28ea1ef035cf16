// Stand-in for the MPAndroidChart chart library: keeps the data and settings it is given (a renderer is not rebuilt here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * A bar chart view that keeps its data and settings and lays out its axes' label entries when data
 * is set or the view is invalidated. It draws one plain rectangle once it has data.
 */
public class BarChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return data;
    }

    /** Recomputes the data ranges and the axes' label entries. */
    public void notifyDataSetChanged() {
        if (data == null)
            return;
        data.calcMinMax();
        xAxis.computeAxis(data.getXMin(), data.getXMax());
        axisLeft.computeAxis(data.getYMin(), data.getYMax());
        axisRight.computeAxis(data.getYMin(), data.getYMax());
    }

    @Override
    public void invalidate() {
        // The View constructor may invalidate before the fields are set.
        if (xAxis != null)
            notifyDataSetChanged();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null && data.getEntryCount() > 0)
            canvas.drawColor(Color.LTGRAY);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }
}
