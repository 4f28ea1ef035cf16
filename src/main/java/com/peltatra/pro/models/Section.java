/*
 * Pairs a display name with a drawable resource id; @DrawableRes lets Android lint flag a
 * non-drawable integer passed to the constructor or setter.
 */
package com.peltatra.pro.models;

import android.support.annotation.DrawableRes;

public class Section {

  private String sectionName;
  @DrawableRes
  private int drawable;

  public Section(String title, @DrawableRes int drawable) {
    this.sectionName = title;
    this.drawable = drawable;
  }

  public String getSectionName() {
    return sectionName;
  }

  public void setSectionName(String sectionName) {
    this.sectionName = sectionName;
  }

  public int getDrawable() {
    return drawable;
  }

  public void setDrawable(@DrawableRes int drawable) {
    this.drawable = drawable;
  }
}
