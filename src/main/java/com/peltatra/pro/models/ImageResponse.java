package com.peltatra.pro.models;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the file upload reply: Value is the stored file's path on the server.
 */
public class ImageResponse {

    @SerializedName("Value")
    private String value;

    public String getValue() {
        return value;
    }
}
