/*
 * Returns a temp folder under the app's external files folder, creating it when absent, and
 * creates empty files inside a given folder.
 */
package com.peltatra.pro.utils;

import com.peltatra.pro.ApplicationEx;

import java.io.File;
import java.io.IOException;

public class ImageHelper {

    /** The folder that copied and compressed pictures are kept in. */
    public static File getTempFile() {
        File dir = new File(ApplicationEx.getInstance().getExternalFilesDir(null), "temp");
        dir.mkdirs();
        return dir;
    }

    public static File createFileInSDCard(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // createNewFile returns false when the file already exists, so an existing file is
        // returned unchanged, with its contents kept.
        file.createNewFile();
        return file;
    }
}
