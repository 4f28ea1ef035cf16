// Stand-in for the MPAndroidChart chart library: keeps the data and settings it is given (a renderer is not rebuilt here).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
