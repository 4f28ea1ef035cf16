// Stand-in for the MPAndroidChart chart library: keeps the data and settings it is given (a renderer is not rebuilt here).
package com.github.mikephil.charting.utils;

/** The chart's drawing area; nothing is drawn here, so it holds nothing. */
public class ViewPortHandler {
}
