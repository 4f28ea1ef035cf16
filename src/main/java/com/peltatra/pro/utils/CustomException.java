/*
 * A runtime exception that can turn its own stack trace into text, by printing it through a
 * PrintWriter into a StringWriter, and hand that text with the given context to
 * CommonUtils.logToFile.
 */
package com.peltatra.pro.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomException extends RuntimeException {

    public CustomException() {
        super();
    }

    public CustomException(String message) {
        super(message);
    }

    public void writeToFile(Context context) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        printStackTrace(pw);
        String stackTrace = sw.toString();


        CommonUtils.logToFile(context,stackTrace);
    }

}
