// Stand-in for the MPAndroidChart chart library: keeps the data and settings it is given (a renderer is not rebuilt here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
