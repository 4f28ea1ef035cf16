package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices offered when a prescription is entered. Each list is empty until the server's
 * reply replaces this object.
 */
public class PrescriptionMasters {

    @SerializedName("Dosages")
    private List<MasterDetails> dosages = new ArrayList<>();
    @SerializedName("Frequencies")
    private List<MasterDetails> frequencies = new ArrayList<>();
    @SerializedName("Durations")
    private List<MasterDetails> durations = new ArrayList<>();
    @SerializedName("Remarks")
    private List<MasterDetails> remarks = new ArrayList<>();

    public List<MasterDetails> getDosages() {
        return dosages;
    }

    public List<MasterDetails> getFrequencies() {
        return frequencies;
    }

    public List<MasterDetails> getDurations() {
        return durations;
    }

    public List<MasterDetails> getRemarks() {
        return remarks;
    }

    /**
     * One choice: its id, the text shown, and its value. A remark's value names the frequency it
     * goes with.
     */
    public static class MasterDetails {
        @SerializedName("ID")
        private int id;
        @SerializedName("Name")
        private String name;
        @SerializedName("Value")
        private String value;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
