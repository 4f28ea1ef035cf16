/*
 * Bootstraps the app process. ACRA crash reporting is armed in attachBaseContext, before onCreate
 * runs. onCreate then publishes the static instance and initialises shared preferences and the
 * ThreeTen time-zone data. Other code reaches the instance and its lazily opened OrmLite
 * DatabaseHelper through getInstance().
 */
package com.peltatra.pro;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.regex.Pattern;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports carry only the listed fields and are posted to formUri, with a toast from the
 * string resource shown to the user.
 */
@ReportsCrashes(formUri = "http://api.vendor.example/api/AcraLog/Post" ,
        customReportContent = {
                ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.BRAND, ReportField.BUILD,ReportField.PACKAGE_NAME,ReportField.REPORT_ID
                ,ReportField.BUILD
                ,ReportField.STACK_TRACE
        },
        resToastText = R.string.acra_error_title, mode = ReportingInteractionMode.TOAST

)
public class ApplicationEx extends Application {
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this assignment and again after onTerminate clears it.
        mInstance = this;
        SharedPreferenceManager.getInstance(this).init();
        // The inspection bridge is opened in debug builds only.
        if (BuildConfig.DEBUG) Stetho.initializeWithDefaults(this);
        AndroidThreeTen.init(this);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this);

    }

    @Override
    public void onTerminate() {
        mInstance = null;
        Log.i(getClass().getSimpleName(), "Application Terminated...");
        super.onTerminate();
    }

    /**
     * singleTon
     **/

    private static ApplicationEx mInstance;

    public static synchronized ApplicationEx getInstance() {

        return mInstance;
    }

    /**
     * valid mobile number
     **/
    public static boolean isValidMobile(String mobile) {

        // matches() needs the whole input to fit, so only exactly ten digits pass: 9876543210 is
        // valid, while 98765-43210 and any eleven-digit input are not.
        Pattern mPattern = Pattern.compile("^\\d{10}");
        return mPattern.matcher(mobile).matches();
    }


    public DatabaseHelper getDatabaseHelper() {
        // The helper is opened on first request and then reused for the rest of the process.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        return databaseHelper;
    }
}
