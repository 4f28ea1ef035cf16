/*
 * Base activity that gives its subclasses shared screen helpers: toolbar setup, a progress dialog,
 * snackbars, keyboard hiding, expand and collapse animations, and finishing with a result code. On
 * each creation it imports steps and sleep from whichever source the enabled data feed names into
 * the local database. It also registers itself with the settings screen so that a meal-time change
 * re-syncs pill reminders with the server and rebuilds their alarms, and a notification toggle
 * arms or cancels those alarms. The local database, reached through ApplicationEx, is the state
 * that the sync, import and alarm code share. onCreate must run before the progress helpers are
 * used, and setMaterialDesign must run before the title and back-arrow helpers can have any
 * effect.
 */
package com.peltatra.pro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import com.aress.permission.handler.PermissionHandlerBaseAppCompatActivity;
import com.aress.permission.handler.PermissionResultListener;
import com.google.gson.Gson;
import com.peltatra.pro.devices.FitbitService;
import com.peltatra.pro.devices.GoogleFitService;
import com.peltatra.pro.devices.IHealthService;
import com.peltatra.pro.devices.WatchYourHealthService;
import com.peltatra.pro.hbr.HeartRateMonitor;
import com.peltatra.pro.listeners.OnMealTimeChangeListener;
import com.peltatra.pro.listeners.OnNotificationToggleListener;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.NotificationType;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.ProfileMedical;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.models.TimeGranularityType;
import com.peltatra.pro.models.TimePart;
import com.peltatra.pro.receiver.MedicineAlarmReceiver;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonActivity extends PermissionHandlerBaseAppCompatActivity
        implements OnMealTimeChangeListener, OnNotificationToggleListener {

    /**
     * Filled only by setMaterialDesign; it stays null until a subclass calls that method.
     */
    protected Toolbar toolbar;

    public static AccountManager mAccountManager;
    private static Account mConnectedAccount;
    private static String authToken = null;

    /**
     * Built on first request by getHealthService and then reused for the life of this activity
     * instance, so repeated syncs share one Google Fit client.
     */
    GoogleFitService googleFitService;
    /**
     * Built the same way as googleFitService, with the activity class given on its first request;
     * later requests reuse it whatever class they pass.
     */
    FitbitService fitbitService;

    /**
     * Filled once in onCreate; getBloodGroups returns this same list, so it is null if asked for
     * before onCreate.
     */
    protected List<String> bloodGroups;

    /**
     * Created in onCreate; the show and hide helpers dereference it, so calling them before
     * onCreate throws a NullPointerException.
     */
    protected ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before setMaterialDesign can look up R.id.toolbar in it.
        setContentView(R.layout.activity_common);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The dialog is created once and reused; showProgressDialog only updates its message if it
        // is already on screen.
        progress = new ProgressDialog(this);

        setBloodGroups();

        // Registers this activity so that a meal-time change in settings calls onMealTimeChanged,
        // which re-syncs the reminders.
        SettingsActivity.setMealTimeChangeListener(this);
        // Registers this activity so that the pill-reminder toggle in settings reaches
        // onNotificationToggled.
        SettingsActivity.setNotificationToggleListener(this);

        // Both imports start on every creation of any subclass; each returns at once when its feed
        // is not enabled.
        saveGoogleFitFitbitData();
        saveGoogleFitFitbitSleepData();
    }

    /**
     * Meal times are sent to the server as reminder anchors, so a change reloads the prescriptions
     * and asks the server for recomputed reminders.
     */
    @Override
    public void onMealTimeChanged() {
        updateReminders();
    }

    private void setBloodGroups() {
        // The eight ABO and Rh combinations, in the order a picker will show them.
        bloodGroups = new ArrayList<>();
        bloodGroups.add("A+");
        bloodGroups.add("A-");
        bloodGroups.add("B+");
        bloodGroups.add("B-");
        bloodGroups.add("O+");
        bloodGroups.add("O-");
        bloodGroups.add("AB+");
        bloodGroups.add("AB-");


    }

    /**
     * Does nothing when no action bar has been set, for example before setMaterialDesign.
     */
    public void setTitleForNavigation(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    public void setSubTitleForNavigation(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(text);
        }
    }

    /**
     * The flag belongs to this activity's window and only holds while that window is visible.
     */
    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows the up arrow with a white back icon; the tap comes back through onOptionsItemSelected
     * as android.R.id.home.
     */
    protected void setMatBack() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        }
    }

    /**
     * Makes the layout's toolbar the action bar, which the title, subtitle and back-arrow helpers
     * then act on.
     */
    protected void setMaterialDesign() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item returns false, which leaves it unhandled here so that subclasses or
        // fragments can take it.
        switch (item.getItemId()) {
            case android.R.id.home: // Only for the back button
                // Going back with the up arrow reports RESULT_CANCELED to the caller.
                makeFinish();
                return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window is not left attached
        // to a destroyed activity.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    public void hideKeypad() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Pairs with allowFinish: callers that started this screen for a result can tell cancel from
     * success by the code.
     */
    public void makeFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void allowFinish() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Same as allowFinish, but hands the intent back to the caller as result data.
     */
    public void allowFinish(Intent i){
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    public void showProgressDialog(String message) {
        // If the dialog is already showing, only its message changes, so repeated calls do not
        // stack dialogs.
        if (progress.isShowing()) {
            progress.setMessage(message);
        } else {
            progress.setMessage(message);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // A touch outside the dialog does not dismiss it, so work in progress cannot be left
            // behind by a stray tap.
            progress.setCanceledOnTouchOutside(false);

            progress.show();
        }
    }

    public void showProgressDialog() {
        showProgressDialog("loading ... ");
    }

    public void hideProgressDialog() {
        if (progress.isShowing())
            progress.dismiss();
    }

    /**
     * Hides any progress spinner first, so that a failed or finished request does not leave the
     * spinner over the message.
     */
    public void showMsg(String text) {
        hideProgressDialog();

        Snackbar.make(
                getWindow().getDecorView().findViewById(android.R.id.content),
                text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Takes a string resource id; the action button opens this app's system settings page, where a
     * denied permission can be granted.
     */
    public void showNeedsPermissionSnackbar(@StringRes int message) {
        Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(R.string.nav_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppSettings();
                    }
                })
                .setActionTextColor(Color.CYAN)
                .show();
    }

    public void openAppSettings() {
        // Open the application settings for this package
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI with this app's package name points the details screen at this app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Hides keyboard if viewpager tab position has changed
     */

    public void hideKeypadOnTabPosition(ViewPager viewpager) {
        // Only page selection acts; scroll offsets and scroll state changes are ignored.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Closes the keyboard opened on the previous page once the user lands on a new
                // one.
                hideKeypad();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * checks if service is running or not
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        // Matches by fully qualified class name against each running service; on newer Android
        // versions getRunningServices reports only the caller's own services.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String trimDoubleQuotes(String string) {
        // Removes every double quote, not only leading and trailing ones, for example "a"b"
        // becomes ab; a null string throws a NullPointerException.
        return string.replaceAll("\"", "");
    }

    /**
     * Returns the live list built in onCreate, not a copy.
     */
    public List<String> getBloodGroups() {
        return bloodGroups;
    }

    public void expand(final View v) {
        // The view is measured first so that its full height is known before it is shrunk for the
        // animation.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The view starts at 1 pixel and is made visible, so the first frame grows it from almost
        // nothing.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly with interpolatedTime; on the last frame it becomes
                // WRAP_CONTENT, so content added later still resizes the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // Duration equals the height in dp: a 300 px target at density 2 gives 150 dp and a 150 ms
        // animation.
        v.startAnimation(a);
    }

    public void collapse(final View v) {
        // Uses the last measured height, so the view should already have been laid out once before
        // it is collapsed.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden instead of being given zero height; the
                // last height set stays in its layout params.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Shrinks linearly: with 200 px initial height, interpolatedTime 0.25 gives
                    // 200 - 50 = 150 px.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        // Same timing rule as expand, so 200 px at density 2 collapses in 100 ms.
        v.startAnimation(a);
    }

    /**
     * A Java switch on a null key throws a NullPointerException, so callers must pass a non-null
     * source key.
     */
    public IHealthService getHealthService(String key, Class<? extends Activity> mainActivityClass) {
        switch (key) {
            case "googlefit": {
                if (googleFitService == null) {
                    googleFitService = new GoogleFitService(this);
                }
                return googleFitService;
            }
            case "fitbit": {
                if (fitbitService == null) {
                    fitbitService = new FitbitService(mainActivityClass, this);
                }
                return fitbitService;
            }
            default:
                // Any other key, whatever its value, gets a fresh WatchYourHealthService on each
                // call; that object is not cached.
                return new WatchYourHealthService();
        }
    }

    /**
     * Reloads the stored prescriptions into the field below and then asks the server for reminders
     * recomputed from the current meal times.
     */
    void updateReminders(){
        prescriptions = ApplicationEx.getInstance().getDatabaseHelper().getAllPrescriptions();
        submitPrescription();
    }

    List<PrescriptionDetails> prescriptions = new ArrayList<>();

    void submitPrescription(){
        // Requires Globals.profile to be set. The six meal times are sent in a fixed order:
        // morning, afternoon and night, each as before then after.
        Call<List<PrescriptionDetails>> getRemindersCall = RetrofitManager.getInstance().getRetrofitInterfaceService()
                .getUpdatedReminders(
                        Globals.profile.getCrnID(),
                        ApplicationEx.getInstance().getDatabaseHelper().getMealDateTimeStr(DayPart.Morning, TimePart.Before),
                        ApplicationEx.getInstance().getDatabaseHelper().getMealDateTimeStr(DayPart.Morning, TimePart.After),
                        ApplicationEx.getInstance().getDatabaseHelper().getMealDateTimeStr(DayPart.Afternoon, TimePart.Before),
                        ApplicationEx.getInstance().getDatabaseHelper().getMealDateTimeStr(DayPart.Afternoon, TimePart.After),
                        ApplicationEx.getInstance().getDatabaseHelper().getMealDateTimeStr(DayPart.Night, TimePart.Before),
                        ApplicationEx.getInstance().getDatabaseHelper().getMealDateTimeStr(DayPart.Night, TimePart.After)
                );

        // Asynchronous: the result arrives in getRemindersCallBack, which Retrofit on Android runs
        // on the main thread.
        getRemindersCall.enqueue(getRemindersCallBack);
    }

    private Callback<List<PrescriptionDetails>> getRemindersCallBack = new Callback<List<PrescriptionDetails>>() {
        @Override
        public void onResponse(Call<List<PrescriptionDetails>> call, Response<List<PrescriptionDetails>> response) {
            // Only status 200 with a body counts as success; any other code, including other 2xx
            // codes, shows the generic error.
            if(response.code() == 200 && response.body()!=null){
                final List<PrescriptionDetails> prescriptionDetailsList = response.body();
                // The database rewrite and alarm scheduling run on a new thread so that they stay
                // off the main thread the callback was delivered on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (PrescriptionDetails prescriptionDetails : prescriptionDetailsList) {
                            // Old reminders are read before anything is deleted, because their ids
                            // are needed to cancel their alarms and their state is copied onto the
                            // new reminders below.
                            List<Reminders> oldReminders = ApplicationEx.getInstance().getDatabaseHelper().getPillRemindersByPrescriptionId(prescriptionDetails.getServerId());
                            // Their alarms go with them; the new reminders get their own below.
                            for (Reminders oldReminder : oldReminders) {
                                ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(CommonActivity.this, (int) oldReminder.getId(), new Intent(CommonActivity.this, MedicineAlarmReceiver.class), 0));
                            }
                            // Deleting and then re-inserting replaces the whole prescription and
                            // its reminders with the server's version, instead of merging field by
                            // field.
                            ApplicationEx.getInstance().getDatabaseHelper().deleteAllPillReminders(prescriptionDetails.getServerId());
                            ApplicationEx.getInstance().getDatabaseHelper().deletePrescription(prescriptionDetails.getServerId());
                            /*
                            Insert Prescription again
                             */
                            ApplicationEx.getInstance().getDatabaseHelper().upsertPrescription(prescriptionDetails);

                            // Each new reminder is compared with every old reminder, and the last
                            // old one that matches wins.
                            for (Reminders reminder : prescriptionDetails.getReminders()) {

                                for (Reminders oldReminder : oldReminders) {
                                    Calendar currentReminderCal = Calendar.getInstance();
                                    currentReminderCal.setTime(reminder.getNextReminderOn());
                                    // A new reminder that falls on today's day of month takes the
                                    // taken flag and time of an old reminder whose time has
                                    // already passed. For example, at 10:00 a new 14:00 reminder
                                    // next to an old 08:00 one takes 08:00 and its taken flag, so
                                    // it is not re-armed below. Only the day-of-month field is
                                    // compared.
                                    if (currentReminderCal.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH) &&
                                            oldReminder.getNextReminderOn().getTime() < System.currentTimeMillis()) {
                                        reminder.setTaken(oldReminder.isTaken());
                                        reminder.setNextReminderOn(oldReminder.getNextReminderOn());
                                    }
                                }
                                // Upserted after the merge, so the stored row carries any state
                                // carried over from an old reminder.
                                ApplicationEx.getInstance().getDatabaseHelper().upsertPillReminder(reminder);
                            }

                            // Runs once per prescription in the response. Each pass re-arms every
                            // active reminder whose next time is still in the future, so alarms
                            // from earlier passes are set again; none while pill reminders are off.
                            List<Reminders> remindersList = ApplicationEx.getInstance().getDatabaseHelper().getAllActivePillReminders();
                            // Read once per pass; when pill reminders are off, every reminder in
                            // the loop is skipped.
                            boolean allowed = ApplicationEx.getInstance().getDatabaseHelper().getNotificationSetting(NotificationType.PILL_REMINDER).isAllowed();
                            for (Reminders reminder : remindersList) {
                                if (allowed && reminder.isHasNextReminder()) {
                                    // Past times are skipped, since an alarm set in the past would
                                    // fire straight away.
                                    if (reminder.getNextReminderOn().getTime() > System.currentTimeMillis()) {
                                        setMedicineAlarm(reminder);
                                    }
                                }
                            }
                        }
                    }
                }).start();

            } else {
                showMsg("Some error occurred.");
            }
        }

        @Override
        public void onFailure(Call<List<PrescriptionDetails>> call, Throwable t) {
            showMsg("No Internet Connection. Please try later.");
        }
    };

    void setMedicineAlarm(Reminders reminder) {
        // The request code is the reminder id cast to int, so setting an alarm again for the same
        // reminder replaces its earlier alarm instead of adding a second one.
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, MedicineAlarmReceiver.class);
        // The reminder goes to MedicineAlarmReceiver as JSON under the pill_reminder extra.
        intent.putExtra("pill_reminder", new Gson().toJson(reminder));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, (int) reminder.getId(), intent, 0);

        // A reminder already taken or with no next time gets no alarm, although the pending intent
        // is still created.
        if (!reminder.isTaken() && reminder.isHasNextReminder()) {
            // RTC_WAKEUP fires at wall-clock time and wakes the device; on newer Android versions
            // set is inexact and may be delivered a little late.
            alarmMgr.set(AlarmManager.RTC_WAKEUP,
                    reminder.getNextReminderOn().getTime(),
                    alarmIntent);
        }
    }

    @Override
    public void onNotificationToggled(boolean state) {
        // true arms alarms for future reminders; false cancels every reminder alarm.
        if (state) {
            enableAlarms();
        } else {
            disableAlarms();
        }
    }

    private void enableAlarms() {
        // Runs off the main thread because it reads every active reminder from the database.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Every future reminder of the active prescriptions is armed, titled with its
                // medicine. setMedicineAlarm still skips the ones already taken.
                for (Reminders reminder : ApplicationEx.getInstance().getDatabaseHelper().getAllActivePillReminders()) {
                    // This loop does not read the pill-reminder setting; it relies on being called
                    // only when the toggle is switched on.
                    if (reminder.getNextReminderOn().getTime() > System.currentTimeMillis()) {
                        setMedicineAlarm(reminder);
                    }
                }
                return null;
            }
        }.execute();
    }

    private void disableAlarms() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Uses all reminders, not only the active ones, so alarms left by inactive
                // reminders are cancelled too.
                List<Reminders> remindersList = ApplicationEx.getInstance().getDatabaseHelper().getAllPillReminders();

                for (Reminders reminders : remindersList) {
                    Intent intent = new Intent(CommonActivity.this, MedicineAlarmReceiver.class);
                    // Cancelling matches the receiver class and the request code; extras are
                    // ignored when pending intents are compared, so an intent without the JSON
                    // extra still matches the armed alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(CommonActivity.this, (int) reminders.getId(), intent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                }
                return null;
            }
        }.execute();
    }

    protected void saveGoogleFitFitbitData() {

        // Without an enabled steps feed no source is queried and nothing is imported.
        DataFeed stepsFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("steps");
        if (stepsFeed == null) return;

        String stepsDataSourceKey = stepsFeed.getDataSource();
        final IHealthService stepService = getHealthService(stepsDataSourceKey, DetailActivity.class);

        if ("googlefit".equals(stepsDataSourceKey)) {
            // Resumes from the latest stored Google Fit step date; with none stored, start and end
            // are both the current time.
            Date dbDate = ApplicationEx.getInstance().getDatabaseHelper().getLatestStepSummaryDateByDataSource("googlefit");
            Calendar dbLatestDateTime =  Calendar.getInstance();
            if(dbDate!=null) dbLatestDateTime.setTime(dbDate);
            stepService.getSteps(dbLatestDateTime.getTime(),
                Calendar.getInstance().getTime(),new IHealthService.OnGetStepsHourlyListener() {
                // Google Fit returns hourly buckets; each becomes an Hourly row keyed by its hour,
                // stamped with the time the callback runs.
                @Override public void onGetSteps(List<DatabaseHelper.HourStep> hourSteps) {
                    List<StepsHourly> stepSummaryList = new ArrayList<>();
                    for (DatabaseHelper.HourStep hourStep : hourSteps) {
                        StepsHourly step = new StepsHourly(
                            ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID(),
                            hourStep.Hour,
                            hourStep.Step,
                            Calendar.getInstance().getTime(),
                            "googlefit",
                            TimeGranularityType.Hourly.ordinal()
                        );
                        // Zero-step rows are dropped, so an empty batch still calls
                        // upsertStepSummary with an empty list.
                        if (step.getStepCount() > 0) {
                            stepSummaryList.add(step);
                        }
                    }

                    ApplicationEx.getInstance().getDatabaseHelper().upsertStepSummary(stepSummaryList, false);
                }
            });
        }
        else if ("fitbit".equals(stepsDataSourceKey)) {
            Date dbDate = ApplicationEx.getInstance().getDatabaseHelper().getLatestStepSummaryDateByDataSource("fitbit");
            Calendar dbLatestDateTime =  Calendar.getInstance();
            if(dbDate!=null) dbLatestDateTime.setTime(dbDate);
            // Fitbit steps come back per day rather than per hour, hence the daily listener.
            stepService.getSteps(dbLatestDateTime.getTime(), Calendar.getInstance().getTime(),new IHealthService.OnGetStepsDailyListener() {
                @Override public void onGetSteps(List<DatabaseHelper.DayStep> daySteps) {
                    List<StepsHourly> stepSummaryList = new ArrayList<>();
                    for (DatabaseHelper.DayStep dayStep : daySteps) {
                        // Daily rows have no hour, so 0 fills the hour slot and the Daily
                        // granularity tells them apart from hourly rows.
                        StepsHourly step = new StepsHourly(
                            ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID(),
                            0,
                            dayStep.Step,
                            Calendar.getInstance().getTime(),
                            "fitbit",
                            TimeGranularityType.Daily.ordinal());

                        if (step.getStepCount() > 0) {
                            stepSummaryList.add(step);
                        }
                    }

                    ApplicationEx.getInstance().getDatabaseHelper().upsertStepSummary(stepSummaryList, false);
                }
            });
        }


    }

    protected void saveGoogleFitFitbitSleepData() {

        // Without an enabled sleep feed nothing is fetched.
        DataFeed sleepFeed = ApplicationEx.getInstance().getDatabaseHelper().getEnabledDataFeed("sleep");
        if (sleepFeed == null) return;

        String sleepDataSourceKey = sleepFeed.getDataSource();
        final IHealthService sleepService = getHealthService(sleepDataSourceKey, DetailActivity.class);

        if ("googlefit".equals(sleepDataSourceKey)) {
            Date dbDate = ApplicationEx.getInstance().getDatabaseHelper().getLatestSleepDateByDataSource("googlefit");
            Calendar dbLatestDateTime =  Calendar.getInstance();
            if(dbDate!=null) dbLatestDateTime.setTime(dbDate);
            // The start is moved one day past the latest stored Google Fit night, so that night is
            // not fetched again; with nothing stored, the start is tomorrow.
            dbLatestDateTime.add(Calendar.DATE, 1);
            Calendar today =  Calendar.getInstance();
            // The end is also moved one day ahead, so the range runs through tomorrow; if stored
            // data already reaches today, start and end meet.
            today.add(Calendar.DATE, 1);

            sleepService.getSleep(dbLatestDateTime.getTime(), today.getTime(),
                new IHealthService.OnGetSleepDailyListener() {
                    @Override public void onGetSleep(List<DatabaseHelper.DaySleep> daySleepList) {
                        List<Sleep> sleepList = new ArrayList<>();
                        for (DatabaseHelper.DaySleep daySleep : daySleepList) {
                            boolean isRegularHours=false;
                            // Nights longer than 120 minutes count as regular hours: 121 minutes
                            // gives true, 120 gives false.
                            if(daySleep.minutes>120){
                                isRegularHours=true;
                            }
                            // The night's date is used as both the start and end date, and the
                            // creation time is when the callback runs.
                            Sleep sleep = new Sleep("0",
                                String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()),
                                daySleep.Date,
                                daySleep.Date,
                                Calendar.getInstance().getTime(),
                                "googlefit",
                                (long) daySleep.minutes,
                                isRegularHours,
                                false);

                            // Nights with zero minutes are left out.
                            if (sleep.getMinsSlept()!=0) {
                                sleepList.add(sleep);
                            }
                        }

                        ApplicationEx.getInstance().getDatabaseHelper().upsertSleepList(sleepList,false);
                    }
                });
        }
        else if ("fitbit".equals(sleepDataSourceKey)) {

            // The Fitbit sleep start comes from the latest Fitbit sleep date, and no day shift is
            // applied here, so nights dated before it (stored by an earlier import) are skipped.
            Date dbDate = ApplicationEx.getInstance().getDatabaseHelper().getLatestSleepDateByDataSource("fitbit");
            Calendar dbLatestDateTime =  Calendar.getInstance();
            if(dbDate!=null) dbLatestDateTime.setTime(dbDate);

            // The range runs from the latest stored Fitbit night up to now, without the one-day
            // shift used for Google Fit.
            sleepService.getSleep(dbLatestDateTime.getTime(), Calendar.getInstance().getTime(),new IHealthService.OnGetSleepDailyListener() {
                @Override public void onGetSleep(List<DatabaseHelper.DaySleep> daySleepList) {
                    List<Sleep> sleepList = new ArrayList<>();
                    for (DatabaseHelper.DaySleep daySleep : daySleepList) {
                        boolean isRegularHours=false;
                        if(daySleep.minutes>120){
                            isRegularHours=true;
                        }
                        Sleep sleep = new Sleep("0",
                            String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()),
                            daySleep.Date,
                            daySleep.Date,
                            Calendar.getInstance().getTime(),
                            "fitbit",
                            (long) daySleep.minutes,
                            isRegularHours,
                            false);

                        // Keeps a night only if it has minutes and is dated on or after the start
                        // of the range; the latest stored night itself passes and is upserted
                        // again.
                        if (sleep.getMinsSlept()!=0l && !daySleep.Date.before(dbLatestDateTime.getTime())) {
                            sleepList.add(sleep);
                        }
                    }
                    ApplicationEx.getInstance().getDatabaseHelper().upsertSleepList(sleepList,false);
                }
            });

        }
    }


    /**
     * Request code 1 is passed to the permission library; on grant the heart rate monitor opens,
     * and on denial a snackbar offers the app settings.
     */
    public void callCameraPermission() {
        requestCameraPermission(1, new PermissionResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                requestCameraPermission();
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                showNeedsPermissionSnackbar(R.string.permission_heart_rate_denied);
            }
        });
    }

    /**
     * Despite its name, this overload only starts HeartRateMonitor; it is called after the
     * permission has been granted.
     */
    void requestCameraPermission() {
        try {
            Intent heartRate = new Intent(this, HeartRateMonitor.class);
            startActivity(heartRate);
        } catch (RuntimeException ex) {
            // A failed launch, for example an ActivityNotFoundException, is logged and leaves the
            // user on this screen.
            Log.e("HeartRateMonitor", ex.toString());
        }
    }

    /**
     * Builds a new ProfileMedical on each call by copying the medical fields one by one; a null
     * profile throws a NullPointerException on the first getter.
     */
    public ProfileMedical getProfileMedical(Profile profile){
        ProfileMedical profileMedical = new ProfileMedical();
        // The timestamp and CRN id are copied along with the medical values, so the result stays
        // tied to the same record and user.
        profileMedical.setTimestamp(profile.getTimestamp());
        profileMedical.setAd(profile.getAd());
        profileMedical.setAl(profile.getAl());
        profileMedical.setAllergy(profile.isAllergy());
        profileMedical.setBd(profile.getBd());
        profileMedical.setBl(profile.getBl());
        profileMedical.setBloodPressure(profile.isBloodPressure());
        profileMedical.setBsf(profile.getBsf());
        profileMedical.setCholestrol(profile.getCholestrol());
        profileMedical.setCholestrolHdl(profile.getCholestrolHdl());
        profileMedical.setCholestrolLdl(profile.getCholestrolLdl());
        profileMedical.setCrnID(profile.getCrnID());
        profileMedical.setDiabeties(profile.isDiabeties());
        profileMedical.setDiastolic(profile.getDiastolic());
        profileMedical.setDrinking(profile.isDrinking());
        profileMedical.setEyesightWeak(profile.isEyesightWeak());
        profileMedical.setFasting(profile.getFasting());
        profileMedical.setNonfasting(profile.getNonfasting());
        profileMedical.setOccupation(profile.getOccupation());
        profileMedical.setPp(profile.getPp());
        profileMedical.setLeftEye(profile.getLeftEye());
        profileMedical.setRightEye(profile.getRightEye());
        profileMedical.setLevelOfActivity(profile.getLevelOfActivity());
        profileMedical.setLipid(profile.isLipid());
        profileMedical.setLipidHdl(profile.getLipidHdl());
        profileMedical.setLipidLdl(profile.getLipidLdl());
        profileMedical.setSmoking(profile.isSmoking());
        profileMedical.setSugar(profile.isSugar());
        profileMedical.setSystolicBP(profile.getSystolicBP());
        profileMedical.setT3(profile.getT3());
        profileMedical.setT4(profile.getT4());
        profileMedical.setThreeAM(profile.getThreeAM());
        profileMedical.setThyroid(profile.isThyroid());
        profileMedical.setTriglyceride(profile.getTriglyceride());
        profileMedical.setTsh(profile.getTsh());
        profileMedical.setWaistUnit(profile.getWaistUnit());
        profileMedical.setWaistInInches(profile.getWaistInInches());
        profileMedical.setWaistInCms(profile.getWaistInCms());
        // Height, waist and weight are each copied with their unit and every stored form of the
        // value, so no unit conversion happens here.
        profileMedical.setHeightUnit(profile.getHeightUnit());
        profileMedical.setHeightInCms(profile.getHeightInCms());
        profileMedical.setHeightInFtIn(profile.getHeightInFtIn());
        profileMedical.setWeightUnit(profile.getWeightUnit());
        profileMedical.setWeightInKgs(profile.getWeightInKgs());
        profileMedical.setWeightInLbs(profile.getWeightInLbs());
        return profileMedical;
    }
}
