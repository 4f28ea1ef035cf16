/*
 * Base fragment for the track detail screens: it shows which external source supplies a screen's
 * data and keeps the day that derived fragments display. setData reads the "detail_key" argument
 * and shows one of three panels: a no-devices panel when no feed is allowed, Fitbit and Google Fit
 * buttons when feeds are allowed but none is enabled, or a connected card for the enabled feed.
 * Every button opens device settings with request code 101, and a result with that code rebuilds
 * the panels. The currentDate field is shared with derived fragments and is moved by
 * getFormattedDate, getPreviousDate and getNextDate. timeValueFormatter turns chart x values into
 * hour labels.
 */
package com.peltatra.pro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.DeviceSettingsActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailTrackFragment extends Fragment {
    private LinearLayout layoutNoDevices;
    private LinearLayout layoutDevices;
    private LinearLayout btnFitbit, btnGoogleFit;
    private LinearLayout layoutConnected;
    private LinearLayout btnConnected;
    private ImageView imgConnected;
    private TextView titleConnected;
    private TextView descriptionConnected;

    /**
     * The switch has only a default branch, so every button bound to this listener opens device
     * settings and passes the view's tag as "devicekey". Each view needs a tag, because toString
     * is called on it.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    Intent intent = new Intent(getActivity(), DeviceSettingsActivity.class);
                    intent.putExtra("devicekey", view.getTag().toString() + "");
                    // onActivityResult checks for this request code 101 before it refreshes the
                    // panels.
                    startActivityForResult(intent, 101);
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachUI();
        // Resets the date to now after the panels are built, before the derived fragment's own
        // setup reads it.
        currentDate = Calendar.getInstance().getTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from device settings: refresh the data source panel
        if (requestCode == 101) {
            setData();
        }
    }

    /**
     * Enabled feed for this screen's mode and its source, both refreshed by setData. dataSource is
     * set to null while no feed is enabled.
     */
    private DataFeed dataFeed = null;
    private DataSource dataSource = null;

    /**
     * Returns the mode from the "detail_key" argument, or null when there are no arguments or the
     * key is missing.
     */
    private String getMode() {
        Bundle b = getArguments();
        if (b != null && b.containsKey("detail_key")) {
            return b.getString("detail_key");
        }
        return null;
    }

    /**
     * Day currently shown. It is package-private, so derived fragments in this package read and
     * assign it directly.
     */
    Date currentDate = Calendar.getInstance().getTime();

    private void attachUI() {

        layoutNoDevices = (LinearLayout) getView().findViewById(R.id.no_devices);
        layoutDevices = (LinearLayout) getView().findViewById(R.id.devices);
        layoutConnected = (LinearLayout) getView().findViewById(R.id.connected);
        btnGoogleFit = (LinearLayout) getView().findViewById(R.id.btn_googlefit);
        btnFitbit = (LinearLayout) getView().findViewById(R.id.btn_fitbit);
        btnGoogleFit.setOnClickListener(btnClick);
        btnFitbit.setOnClickListener(btnClick);
        btnConnected = (LinearLayout) getView().findViewById(R.id.btn_connected);
        btnConnected.setOnClickListener(btnClick);
        imgConnected = (ImageView) getView().findViewById(R.id.img_connected);
        titleConnected = (TextView) getView().findViewById(R.id.title_connected);
        descriptionConnected = (TextView) getView().findViewById(R.id.description_connected);
        setData();
    }

    /**
     * Checks each feed for an exact, case-sensitive match on its source key. An empty list returns
     * false.
     */
    private boolean containsDataSource(List<DataFeed> dataFeeds, String dataSource) {
        for (DataFeed dataFeed : dataFeeds) {
            if (dataFeed.getDataSource().equals(dataSource)) {
                return true;
            }
        }
        return false;
    }

    private void setData() {
        DatabaseHelper databaseHelper = ApplicationEx.getInstance().getDatabaseHelper();
        List<DataFeed> allowedDataFeeds = databaseHelper.getAllDataFeedsByKey(getMode());
        dataFeed = databaseHelper.getEnabledDataFeed(getMode());
        // When no feed is allowed for this mode, only the no-devices panel is visible.
        if (allowedDataFeeds.size() == 0) {
            layoutNoDevices.setVisibility(View.VISIBLE);
            layoutDevices.setVisibility(View.GONE);
            layoutConnected.setVisibility(View.GONE);
        } else {
            layoutNoDevices.setVisibility(View.GONE);
            // When feeds are allowed but none is enabled, only the buttons whose source appears
            // among the allowed feeds are shown.
            if (dataFeed == null) {
                dataSource = null;
                layoutDevices.setVisibility(View.VISIBLE);
                layoutConnected.setVisibility(View.GONE);
                if (containsDataSource(allowedDataFeeds, "fitbit")) {
                    btnFitbit.setVisibility(View.VISIBLE);
                } else {
                    btnFitbit.setVisibility(View.GONE);
                }
                if (containsDataSource(allowedDataFeeds, "googlefit")) {
                    btnGoogleFit.setVisibility(View.VISIBLE);
                } else {
                    btnGoogleFit.setVisibility(View.GONE);
                }
            } else {
                // When a feed is enabled, the connected card is shown. Its button gets the source
                // key as its tag, and btnClick reads that tag.
                layoutConnected.setVisibility(View.VISIBLE);
                layoutDevices.setVisibility(View.GONE);
                dataSource = databaseHelper.getDataSourceByKey(dataFeed.getDataSource());
                titleConnected.setText(dataSource.getName());
                btnConnected.setTag(dataSource.getKey());
                // Keys other than "fitbit" and "googlefit" leave the current image in place.
                switch (dataSource.getKey()) {
                    case "fitbit":
                        imgConnected.setImageResource(R.drawable.fitbit);
                        break;
                    case "googlefit":
                        imgConnected.setImageResource(R.drawable.google_fit);
                        break;
                }
                descriptionConnected.setText(
                        Html.fromHtml(dataFeed.getName() + " data is read from <b>" +
                                dataSource.getName() + "</b>. You can change this configuration by " +
                                "navigating to Wearables & Apps in the menu or disable it by clicking the icon alongside."));
            }
        }
    }

    /**
     * Formats the date as "dd MMM" and also stores it in currentDate, so every call changes the
     * shown day. A date whose text matches today's text is returned as "Today".
     */
    public String getFormattedDate(Date date) {
        currentDate = date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");
        String str = simpleDateFormat.format(date);
        if (str.equals(simpleDateFormat.format(Calendar.getInstance().getTime()))) {
            str = "Today";
        }
        return str;
    }

    public String getPreviousDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar.add carries across month and year, so 01 Mar becomes 28 Feb, or 29 Feb in a
        // leap year.
        calendar.add(Calendar.DATE, -1);
        return getFormattedDate(calendar.getTime());
    }

    public String getNextDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // For example, at 10:00 today, adding a day gives tomorrow at 10:00, which is after now.
        // So the current moment is returned instead, shown as "Today", and currentDate becomes
        // now.
        calendar.add(Calendar.DATE, +1);
        // Never move past the current moment
        if(Calendar.getInstance().before(calendar))
            return getFormattedDate(Calendar.getInstance().getTime());
        return getFormattedDate(calendar.getTime());
    }

    /**
     * Formats chart x values as 12-hour labels. The value is cut to an int hour, and negative
     * values wrap by adding 24, so -1 becomes 23 and shows "11 PM". The value 0 shows "12 AM" and
     * 13 shows "01 PM".
     */
    protected IAxisValueFormatter timeValueFormatter = new DefaultAxisValueFormatter(0) {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int hour = (int) value;
            if(value<0)
                hour += 24;
            Calendar calendar = Calendar.getInstance();
            // Only the hour is changed on a calendar set to now. The leftover minutes don't
            // matter, because "hh a" prints only the hour and AM/PM.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh a");
            String text = simpleDateFormat.format(calendar.getTime());
            return text.toUpperCase();
        }
    };
}
