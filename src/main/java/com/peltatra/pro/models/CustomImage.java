package com.peltatra.pro.models;

/**
 * An image attached to a health record: a local file being prepared for upload, or, in edit
 * mode, the URL of a file already on the server.
 */
public class CustomImage {

    private String path;
    private String name;
    private boolean compressed;
    private boolean loading;
    private boolean editMode;

    public CustomImage(String path, String name, boolean compressed, boolean loading) {
        this.path = path;
        this.name = name;
        this.compressed = compressed;
        this.loading = loading;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
