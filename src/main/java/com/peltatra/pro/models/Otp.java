package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a one-time code request. Status "1" means the code was generated.
 */
public class Otp {

    @SerializedName("Status")
    private String status;
    @SerializedName("Otp")
    private String otp;

    public String getStatus() {
        return status;
    }

    public String getOtp() {
        return otp;
    }
}
