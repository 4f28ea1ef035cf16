/*
 * Gson deserialisation target for a heart-rate response holding a list of per-entry values plus an
 * intraday section. Gson fills the fields directly by their serialized names, and the getters and
 * setters read or replace them.
 */
package com.beltafen.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FitBitHeartRate {

    @SerializedName("activities-heart")
    List<ActivitiesHeartRate> activitiesHeartRateList;
    @SerializedName("activities-heart-intraday")
    ActivitiesHeartRateIntraday activitiesHeartRateIntraday;

    public List<ActivitiesHeartRate> getActivitiesHeartRateList() {
        return activitiesHeartRateList;
    }

    public void setActivitiesHeartRateList(List<ActivitiesHeartRate> activitiesHeartRateList) {
        this.activitiesHeartRateList = activitiesHeartRateList;
    }

    public ActivitiesHeartRateIntraday getActivitiesHeartRateIntraday() {
        return activitiesHeartRateIntraday;
    }

    public void setActivitiesHeartRateIntraday(ActivitiesHeartRateIntraday activitiesHeartRateIntraday) {
        this.activitiesHeartRateIntraday = activitiesHeartRateIntraday;
    }

    public class ActivitiesHeartRate{
        /**
         * If an entry has no value key, Gson leaves this field at 0.0.
         */
        double value;

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }

    /**
     * This class declares no fields, so Gson skips whatever the intraday object contains and only
     * an empty instance is kept.
     */
    class ActivitiesHeartRateIntraday{

    }


}
