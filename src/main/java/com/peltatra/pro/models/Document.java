package com.peltatra.pro.models;

/**
 * A local file to upload: the name sent with it and its path on the device.
 */
public class Document {

    private String filename;
    private String path;

    public Document(String filename, String path) {
        this.filename = filename;
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }
}
