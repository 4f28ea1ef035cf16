/*
 * Builds the app's settings screen: a header list plus five preference fragments the activity
 * agrees to host. Each fragment reads its values from the database helper, the package manager or
 * sensor checks, and writes changes back. The sleep and meal fragments open a time picker for each
 * entry, store the picked time through upsertMealSchedule and then call the static meal-time
 * listener. The notification fragment stores the pill reminder flag and passes it to the static
 * toggle listener. The About fragment toggles a stored developer flag, which the activity's
 * options menu reads each time it is rebuilt.
 */
package com.peltatra.pro;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peltatra.pro.listeners.OnMealTimeChangeListener;
import com.peltatra.pro.listeners.OnNotificationToggleListener;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.MealSchedule;
import com.peltatra.pro.models.NotificationType;
import com.peltatra.pro.models.TimePart;
import com.peltatra.pro.service.SleepService;
import com.peltatra.pro.utils.CommonUtils;
import com.peltatra.pro.utils.RetrofitManager;
import com.peltatra.pro.utils.SensorUtils;

import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A {@link PreferenceActivity} that presents a set of application settings.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Static, so one listener serves every fragment instance and outlives any single activity. It
     * stays null until the setter is called. The sleep and meal time dialogs call it after every
     * saved time, so it must be registered before a user picks a time.
     */
    private static OnMealTimeChangeListener onMealTimeChangeListener = null;
    /**
     * Optional: the notification fragment checks it for null before passing on the new switch
     * value.
     */
    private static OnNotificationToggleListener onNotificationToggleListener = null;

    /**
     * Replaces any earlier listener, since there is one slot shared by all instances. The same
     * holds for the notification setter below.
     */
    public static void setMealTimeChangeListener(OnMealTimeChangeListener onMealTimeChangeListener) {
        SettingsActivity.onMealTimeChangeListener = onMealTimeChangeListener;
    }
    public static void setNotificationToggleListener(OnNotificationToggleListener onNotificationToggleListener) {
        SettingsActivity.onNotificationToggleListener = onNotificationToggleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
    }
    private void setupActionBar() {
        // Looks up the appcompat root view by id; when it is absent, the method does nothing.
        ViewGroup root = (ViewGroup) findViewById(R.id.action_bar_root); //id from appcompat
        if (root != null) {
            View view = getLayoutInflater().inflate(R.layout.toolbar, root, false);
            // Inflating with root and attach set to false gives the toolbar root's layout params
            // without adding it. Adding it at index 0 puts it ahead of the existing children, so
            // the screen content sits beneath it.
            root.addView(view, 0);
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            // Once the toolbar is the support action bar, taps on its home arrow arrive in
            // onOptionsItemSelected as android.R.id.home.
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
                ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));

            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //check for developer settings
        boolean enableDevSettings = SharedPreferenceManager.getInstance(this).getPreferenceDeveloper();
        // The developer flag is read each time the menu is built. The About fragment calls
        // invalidateOptionsMenu after toggling the flag, which runs this again so the developer
        // entries appear or disappear. Returning true shows the menu even when nothing was
        // inflated.
        if (enableDevSettings) {
            getMenuInflater().inflate(R.menu.menu_settings, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Every item, matched or not, is reported as handled because the method returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation ends the activity with RESULT_CANCELED, so a caller waiting for a
                // result receives a cancel.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case (R.id.action_sleep_log):
                intent = new Intent(this, SleepLogActivity.class);
                // The sleep log and step log items open the same activity. The is_sleep_log extra
                // is the only difference between them: true here, false for the step log.
                intent.putExtra("is_sleep_log", true);
                startActivity(intent);
                break;
            case (R.id.action_step_log):
                intent = new Intent(this, SleepLogActivity.class);
                intent.putExtra("is_sleep_log", false);
                startActivity(intent);
                break;
            case (R.id.action_file_log):
                intent = new Intent(this, FileLogActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Headers come from the preference_headers resource and are added to target, which becomes
        // the list styled below.
        loadHeadersFromResource(R.xml.preference_headers, target);

        ListView lv = getListView();
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.Gray));
        // Sets a one-pixel gray divider between headers. The list's parent then gets the same
        // translucent white background that each fragment applies in onCreateView.
        lv.setDivider(sage);
        lv.setDividerHeight(1);
        if (lv != null) {
            View parent = (View) lv.getParent();
            if (parent != null) {
                parent.setBackgroundColor(getResources().getColor(R.color.white_translucent));
            }
        }

        setTitle("Settings");
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {

        boolean isValid = false;

        // Only these five fragment class names pass. PreferenceActivity asks this before it
        // creates a fragment named in a header or an intent, and any other name is refused. A
        // fragment added to the headers must also be added here.
        if ((LocalSensorsPreferencesFragment.class.getName().equals(fragmentName)) ||
            (AboutPreferencesFragment.class.getName().equals(fragmentName)) ||
            (MealPreferencesFragment.class.getName().equals(fragmentName)) ||
            (SleepPreferencesFragment.class.getName().equals(fragmentName)) ||
                (NotificationPreferencesFragment.class.getName().equals(fragmentName)) )

        {
            isValid = true;
        }
        return isValid;
    }

    @SuppressWarnings("unused")
    public static class NotificationPreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_notification);

            final DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
            SwitchPreference switchPreference = (SwitchPreference) getPreferenceScreen().findPreference("notification_pill_reminder");

            // The switch starts from the database value, not a saved preference value, so it
            // matches the database each time the fragment is created.
            if (databaseHelper.getNotificationSetting(NotificationType.PILL_REMINDER).isAllowed())
                switchPreference.setChecked(true);
            else
                switchPreference.setChecked(false);

            switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Writes the new state to the database first, then notifies the listener.
                    // Returning true lets the switch keep the new value. newValue is cast to
                    // Boolean because the entry is a SwitchPreference.
                    databaseHelper.updateNotificationSetting(NotificationType.PILL_REMINDER, (Boolean) newValue);
                    if (onNotificationToggleListener != null)
                        onNotificationToggleListener.onNotificationToggled((Boolean) newValue);
                    return true;
                }
            });
        }
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            // Gives the fragment the same translucent background as the header list; every
            // fragment here repeats this override.
            v.setBackgroundColor(getResources().getColor(R.color.white_translucent));
            return v;
        }
    }
    @SuppressWarnings("unused")
    public static class SleepPreferencesFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Any exception during setup is logged, and the remaining entries get no listeners or
            // summaries. For example, a missing sleep_from key stops the sleep_to entry from being
            // wired.
            try
            {
                addPreferencesFromResource(R.xml.preference_sleep_preferences);
                final DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
                SwitchPreference switchPreference = (SwitchPreference) getPreferenceScreen().findPreference("sleep_method");
                // Changing the sleep method restarts SleepService. The listener returns true so
                // the new switch value is kept.
                switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        restartService();
                        return true;
                    }
                });
                // The sleep_from entry edits the Sleep/Before schedule and sleep_to edits
                // Sleep/After. isValid12Hrs treats the first as bed time and the second as wake
                // time.
                Preference preference = getPreferenceScreen().findPreference("label_sleep_from");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Sleep, TimePart.Before);
                        return false;
                    }
                });
                // No summary is set when no schedule is stored. Opening the dialog still needs a
                // stored schedule, because showTimeDialog reads its timestamp.
                MealSchedule mealSchedule = databaseHelper.getMealSchedule(DayPart.Sleep, TimePart.Before);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_sleep_to");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Sleep, TimePart.After);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Sleep, TimePart.After);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());
            }
            catch (Exception ex)
            { Log.e(SettingsActivity.class.getName(),ex.getMessage()); }
        }

        private void restartService() {
            Intent intent = new Intent(getActivity(), SleepService.class);
            // Stopping before starting makes the service go through a stop and a fresh start even
            // when it is already running. startService alone would only deliver another start to
            // the running instance.
            getActivity().stopService(intent);
            getActivity().startService(intent);
        }

        private void showTimeDialog(final Preference preference, DayPart dayPart, TimePart timePart) {
            // Reloads the schedule at click time, so the dialog opens on the latest stored time.
            final MealSchedule mealSchedule = ApplicationEx.getInstance().getDatabaseHelper().getMealSchedule(dayPart, timePart);
            final Calendar c = Calendar.getInstance();
            // After the pick, only the hour and minute change. The stored date, seconds and
            // milliseconds stay in c, apart from any day shift made by isValid12Hrs.
            c.setTime(mealSchedule.getTimestamp());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // The final false opens the picker in 12-hour mode, preset to the stored hour and
            // minute.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c.set(Calendar.MINUTE, minuteOfHour);
                            // The key decides which side of the pair c is. A picked bed time is
                            // checked against the stored wake time; for a picked wake time, the
                            // stored bed time is checked against c.
                            if ("label_sleep_from".equals(preference.getKey())) {
                                MealSchedule afterSchedule = ApplicationEx.getInstance().getDatabaseHelper().getMealSchedule(DayPart.Sleep, TimePart.After);
                                Calendar afterCal = Calendar.getInstance();
                                afterCal.setTime(afterSchedule.getTimestamp());

                                // isValid12Hrs may move c to another day before returning true,
                                // and the shifted date is what gets saved. Example: bed stored on
                                // Mar 3, wake on Mar 4 at 06:45, picked 22:30. c is Mar 3 22:30,
                                // is moved to Mar 4 22:30, and the wake copy goes to Mar 5. Only c
                                // is saved, as Mar 4 22:30.
                                if (isValid12Hrs(c, afterCal)) {
                                    mealSchedule.setTimestamp(c.getTime());
                                    ApplicationEx.getInstance().getDatabaseHelper().upsertMealSchedule(mealSchedule);
                                    preference.setSummary(mealSchedule.getTimestampAsText());
                                    // Runs only after a valid save. An invalid pick leaves the
                                    // database and summary unchanged, and isValid12Hrs shows the
                                    // reason in a toast.
                                    onMealTimeChangeListener.onMealTimeChanged();
                                }
                            } else if ("label_sleep_to".equals(preference.getKey())) {
                                MealSchedule beforeSchedule = ApplicationEx.getInstance().getDatabaseHelper().getMealSchedule(DayPart.Sleep, TimePart.Before);
                                Calendar beforeCal = Calendar.getInstance();
                                beforeCal.setTime(beforeSchedule.getTimestamp());

                                // Here c is the wake time, so any one-day shift that isValid12Hrs
                                // applies to it is saved. Example: stored bed 23:00 and picked
                                // wake 06:00 on the same date. c moves to the next day at 06:00,
                                // giving 7 h of sleep.
                                if (isValid12Hrs(beforeCal, c)) {
                                    mealSchedule.setTimestamp(c.getTime());
                                    ApplicationEx.getInstance().getDatabaseHelper().upsertMealSchedule(mealSchedule);
                                    preference.setSummary(mealSchedule.getTimestampAsText());
                                    onMealTimeChangeListener.onMealTimeChanged();
                                }
                            }
                        }
                    }, hour, minute, false);
            timePickerDialog.show();
        }

        /**
         * Checks a bed time against a wake time and shows a toast with the verdict. Both calendars
         * are mutated in place, and callers save one of them afterwards, so the shift made here is
         * stored. A bed time earlier than the wake time but on another day is first pulled onto
         * the wake day. A bed time then later than the wake time on the same day of month is read
         * as overnight, and the wake time is moved forward one day. Example: bed 22:30 and wake
         * 06:45 on the same date becomes 8 h 15 min and is accepted.
         */
        boolean isValid12Hrs(Calendar beforeCal, Calendar afterCal) {
            boolean isValid = true;

            // Step one: a bed time that is earlier but on another day of month takes the wake date
            // and keeps its own hour and minute. Example: bed Mar 1 23:00 and wake Mar 3 07:00
            // become bed Mar 3 23:00. Step two then moves the wake time to Mar 4, for 8 h.
            if (beforeCal.getTimeInMillis() < afterCal.getTimeInMillis()) {
                if (beforeCal.get(Calendar.DAY_OF_MONTH) != afterCal.get(Calendar.DAY_OF_MONTH)) {
                    beforeCal.set(afterCal.get(Calendar.YEAR), afterCal.get(Calendar.MONTH), afterCal.get(Calendar.DAY_OF_MONTH));
                }
            }
            // Step two compares only the day-of-month fields, not month or year. Example: bed
            // 23:00 and wake 12:00 on one date move the wake time to the next day, which gives 13
            // h and is rejected below.
            if (beforeCal.getTimeInMillis() > afterCal.getTimeInMillis()) {
                if (beforeCal.get(Calendar.DAY_OF_MONTH) - afterCal.get(Calendar.DAY_OF_MONTH) == 0)
                    afterCal.add(Calendar.DAY_OF_MONTH, 1);
            }

            // diffMillis is the sleep length after both shifts. Zero or a negative value falls to
            // the final else branch.
            long diffMillis = afterCal.getTimeInMillis() - beforeCal.getTimeInMillis();
            if (diffMillis > 0) {
                if (beforeCal.equals(afterCal)) {
                    isValid = false;
                    CommonUtils.showMsgToast(getActivity(), "Bed time and wake time can not be same");
                }
                else if (diffMillis > 43200000) {
                    // 43200000 ms is 12 × 60 × 60 × 1000, so exactly 12 h passes and 12 h 1 min
                    // fails.
                    isValid = false;
                    CommonUtils.showMsgToast(getActivity(), "Total sleep can not be more than 12 hrs");
                }
            } else {
                // Reached when both times are equal or the bed time is still later. Example: bed
                // Mar 5 23:00 and wake Mar 4 07:00 have different days of month, so no shift
                // applies and the difference stays negative.
                CommonUtils.showMsgToast(getActivity(), "Bed time can not be after wake time");
                isValid = false;
            }

            if (isValid) {
                // Splits the length into whole hours and leftover minutes: 29700000 ms gives 8 and
                // 15, shown as 8:15. Minutes are not zero-padded, so 8 h 5 min shows as 8:5.
                long hours = TimeUnit.MILLISECONDS.toHours(diffMillis);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis) - TimeUnit.HOURS.toMinutes(hours); //calculate remaining minute
                CommonUtils.showMsgToast(getActivity(), hours + ":" + minutes + " hrs of sleep");
            }

            return isValid;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            v.setBackgroundColor(getResources().getColor(R.color.white_translucent));
            return v;
        }


    }
    @SuppressWarnings("unused")
    public static class MealPreferencesFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try
            {
                addPreferencesFromResource(R.xml.preference_meal_preferences);

                final DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
                // Each entry follows the same pattern: bind its key to a DayPart/TimePart pair for
                // the dialog, then show the stored time as its summary when one exists. Morning
                // alone has an Empty slot besides Before and After. An exception anywhere is
                // logged and skips every later entry.
                Preference preference = getPreferenceScreen().findPreference("label_morning_empty");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Morning, TimePart.Empty);
                        return false;
                    }
                });
                MealSchedule mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.Empty);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_morning_before");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Morning, TimePart.Before);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.Before);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_morning_after");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Morning, TimePart.After);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.After);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                /*
                 *Afternoon meal options plus timings
                 */
                preference = getPreferenceScreen().findPreference("label_afternoon_before");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Afternoon, TimePart.Before);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Afternoon, TimePart.Before);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_afternoon_after");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Afternoon, TimePart.After);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Afternoon, TimePart.After);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                /*
                 *Evening meal options plus timings
                 */
                preference = getPreferenceScreen().findPreference("label_evening_before");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Evening, TimePart.Before);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Evening, TimePart.Before);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_evening_after");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Evening, TimePart.After);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Evening, TimePart.After);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                /*
                 *Night meal options plus timings
                 */
                preference = getPreferenceScreen().findPreference("label_night_before");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Night, TimePart.Before);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Night, TimePart.Before);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_night_after");
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showTimeDialog(preference, DayPart.Night, TimePart.After);
                        return false;
                    }
                });
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Night, TimePart.After);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_morning_before");
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.Before);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_morning_after");
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.After);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_morning_before");
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.Before);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_morning_after");
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.After);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_morning_before");
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.Before);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());

                preference = getPreferenceScreen().findPreference("label_morning_after");
                mealSchedule = databaseHelper.getMealSchedule(DayPart.Morning, TimePart.After);
                if (mealSchedule != null)
                    preference.setSummary(mealSchedule.getTimestampAsText());
            }
            catch (Exception ex)
            { Log.e(SettingsActivity.class.getName(),ex.getMessage()); }
        }

        /**
         * Unlike the sleep version, any picked time is saved with no range check. Only the hour
         * and minute of the stored timestamp change; its date stays.
         */
        private void showTimeDialog(final Preference preference, DayPart dayPart, TimePart timePart) {
            final MealSchedule mealSchedule = ApplicationEx.getInstance().getDatabaseHelper().getMealSchedule(dayPart, timePart);
            final Calendar c = Calendar.getInstance();
            c.setTime(mealSchedule.getTimestamp());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c.set(Calendar.MINUTE, minuteOfHour);

                            // Save, summary update and listener call run in that order, so the
                            // stored value is already updated when the listener runs.
                            mealSchedule.setTimestamp(c.getTime());
                            ApplicationEx.getInstance().getDatabaseHelper().upsertMealSchedule(mealSchedule);
                            preference.setSummary(mealSchedule.getTimestampAsText());
                            onMealTimeChangeListener.onMealTimeChanged();
                        }
                    }, hour, minute, false);
            timePickerDialog.show();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            v.setBackgroundColor(getResources().getColor(R.color.white_translucent));
            return v;
        }
    }
    @SuppressWarnings("unused")
    public static class AboutPreferencesFragment extends PreferenceFragment {
        /**
         * Counts clicks on the version entry within the current window. It is cleared by
         * resetCounter or when it reaches COUNTER_THRESHOLD.
         */
        private int counter = 0;
        private final int COUNTER_THRESHOLD = 7;
        /**
         * Read when the fragment object is built. After that, the click handler keeps it in step
         * with the stored flag it writes.
         */
        private boolean isDeveloper = SharedPreferenceManager.getInstance(getActivity()).getPreferenceDeveloper();
        /**
         * Runs resetCounter after the delay set on the first click.
         */
        private Handler handler = new Handler();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i("args", "Arguments: " + getArguments());
            addPreferencesFromResource(R.xml.preference_about);

            Preference preferenceVersion = getPreferenceScreen().findPreference("label_about_version_key");
            // A single reused toast, so each countdown message replaces the previous one instead
            // of queueing. Its placeholder text is always replaced before it is shown.
            final Toast tempToast = Toast.makeText(getActivity(), "message", Toast.LENGTH_SHORT); // create a dummy toast
            preferenceVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // allow 7 click events to be a developer
                    if (counter == 0) {
                        // The window opens on the first click and is never extended. Three seconds
                        // later, counter returns to 0 wherever it stands, so all seven clicks must
                        // fall within those 3 s.
                        handler.postDelayed(resetCounter, 3000); // 3 second timer to begin
                    }
                    counter++;
                    // The countdown shows only while developer mode is off, from the third to the
                    // sixth click. Click 3 reads 4 clicks away and click 6 reads 1.
                    if ((isDeveloper == false) && (counter >= 3 && counter < COUNTER_THRESHOLD)) {
                        tempToast.setText(COUNTER_THRESHOLD - counter + " clicks away from being a developer");
                        tempToast.show();
                    }
                    // The seventh click flips the flag in either direction, stores it and cancels
                    // the pending reset. It then rebuilds the activity's menu so
                    // onCreateOptionsMenu reads the new value.
                    if (counter == COUNTER_THRESHOLD) {
                        tempToast.cancel();// remove developer toast
                        handler.removeCallbacks(resetCounter);
                        counter = 0;// reset counter
                        isDeveloper = (isDeveloper == false);// toggle developer flag
                        SharedPreferenceManager.getInstance(getActivity()).setPreferenceDeveloper(isDeveloper);
                        if (isDeveloper) {
                            Toast.makeText(getActivity(), "Enabled developer settings", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Disabled developer settings", Toast.LENGTH_SHORT).show();
                        }
                        getActivity().invalidateOptionsMenu();// rebuild the menu so developer entries show or hide
                    }
                    return true;
                }
            });

            try {

                // The version summary is the package's versionName. Each lookup below has its own
                // try, so one failure leaves the other summaries set.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                preferenceVersion.setSummary(pInfo.versionName);
            }
            catch (Exception ex){
                Log.e(SettingsActivity.class.getName(),ex.getMessage());
            }
            Preference preference = getPreferenceScreen().findPreference("label_about_database_version_key");
            try
            {
                int dbVersion = ApplicationEx.getInstance().getDatabaseHelper().getDatabaseVersion();
                preference.setSummary(String.valueOf(dbVersion));
            }
            catch (Exception ex){
                Log.e(SettingsActivity.class.getName(),ex.getMessage());}
    /*
     *Get App version label values for summary section
     */
            preference = getPreferenceScreen().findPreference("label_about_app_key");
            try
            {
                ApplicationInfo aInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), 0);
                preference.setSummary((String) getActivity().getPackageManager().getApplicationLabel(aInfo));
            }
            catch (Exception ex){
                Log.e(SettingsActivity.class.getName(),ex.getMessage());}
    /*
     *Get Server label values for summary section
     */
            preference = getPreferenceScreen().findPreference("label_about_server_key");
            java.net.URL url;
            try {
                // Shows only the host of the base URL. When the string cannot be parsed as a URL,
                // the whole string is shown instead.
                url = new URL(RetrofitManager.getBaseUrl());
                preference.setSummary(url.getHost());
            } catch (Exception e) {
                preference.setSummary(RetrofitManager.getBaseUrl());
            }
        }

        /**
         * Posted with a 3 s delay by the first click of a window and removed when the threshold is
         * reached. Running it only clears counter.
         */
        private Runnable resetCounter = new Runnable(){
            @Override
            public void run() {
                counter = 0;
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            v.setBackgroundColor(getResources().getColor(R.color.white_translucent));
            return v;
        }
    }
    @SuppressWarnings("unused")
    public static class LocalSensorsPreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_local_sensors);

            ApplicationEx.getInstance().getDatabaseHelper();

            // Each sensor check has its own try, so a failure on the step entry still lets the
            // accelerometer entry get its summary. Each summary is Available or Not Available,
            // depending on the SensorUtils result.
            Preference preference = getPreferenceScreen().findPreference("label_local_sensor_step");
            try
            {
                if (SensorUtils.isKitKatWithStepCounter(getActivity()))
                    preference.setSummary("Available");
                else
                    preference.setSummary("Not Available");
            }
            catch (Exception ex)
            { Log.e(SettingsActivity.class.getName(),ex.getMessage()); }

            preference = getPreferenceScreen().findPreference("label_local_sensor_accelerometer");
            try
            {
                if (SensorUtils.hasLinearAccelerometer(getActivity()))
                    preference.setSummary("Available");
                else
                    preference.setSummary("Not Available");
            }
            catch (Exception ex)
            { Log.e(SettingsActivity.class.getName(),ex.getMessage()); }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            v.setBackgroundColor(getResources().getColor(R.color.white_translucent));
            return v;
        }


    }
}
