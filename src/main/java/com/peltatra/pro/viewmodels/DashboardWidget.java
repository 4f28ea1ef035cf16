/*
 * Holds the values one dashboard tile shows, set through plain setters with no checks. Icon and
 * colour are resource ids, so they must be resolved through a Context to get a drawable or colour.
 */
package com.peltatra.pro.viewmodels;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/** One tile of the dashboard and record grids: a title, a line below it, an icon, a colour and a percentage. */
public class DashboardWidget {
    private String title;
    private String subTitle;
    @DrawableRes
    private int icon;
    @ColorRes
    private int color;
    /**
     * No range is enforced; any float, negative or large, is stored as given.
     */
    private float percentage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(@ColorRes int color) {
        this.color = color;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
}
