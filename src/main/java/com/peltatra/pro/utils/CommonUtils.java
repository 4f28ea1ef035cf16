package com.peltatra.pro.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the app's screens and services.
 */
public class CommonUtils {

    /**
     * The app's log file in its private files folder.
     */
    private static final String LOG_FILE_NAME = "log.txt";

    /**
     * Appends the message to the log file, after a line with the current date and time. A write
     * failure is only reported to logcat.
     */
    public static synchronized void logToFile(Context context, String message) {
        File logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            writer.println(message);
        } catch (IOException e) {
            Log.e(CommonUtils.class.getName(), "logToFile", e);
        }
    }
}
