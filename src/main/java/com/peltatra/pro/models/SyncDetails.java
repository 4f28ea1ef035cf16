/*
 * Holds the paging totals a sync response reports: TotalRecords maps to apiRecords and TotalPages
 * to apiCount. It has no ORMLite annotations, so it is never stored.
 */
package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;

public class SyncDetails {

  private long id;
  @SerializedName("TotalRecords")
  private long apiRecords;
  @SerializedName("TotalPages")
  private int apiCount;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getApiRecords() {
    return apiRecords;
  }

  public void setApiRecords(long apiRecords) {
    this.apiRecords = apiRecords;
  }

  public int getApiCount() {
    return apiCount;
  }

  public void setApiCount(int apiCount) {
    this.apiCount = apiCount;
  }
}
