/*
 * Opens tool screens from the drawer of the running app and checks what they show and start: the
 * emergency contacts map and list with its type choice and call, the refusal of location, two web
 * pages, and time used per app. Each test first sets up permissions, location, installed packages
 * or usage stats on the Robolectric application, then calls open(), which signs in, launches and
 * selects a drawer item. These screens appear as fragments in MainActivity's main container, so
 * the tests keep working with MainActivity and read results back through rows() and snackbar().
 */
package com.peltatra.pro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.peltatra.pro.server.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Emergency contacts, the blog and lab-shop pages and app usage, opened from the drawer after the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ToolsJobsTest extends AppRun {
    /**
     * Fine and coarse location are granted or denied together, and the denied result passes one
     * code for each.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The Robolectric application, whose shadow grants permissions and whose package manager and
     * system services are set up before open().
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Selects the item with performIdentifierAction on the drawer menu and returns MainActivity
     * itself, since the chosen screen replaces the fragment in its main container.
     */
    private MainActivity open(int item) throws Exception {
        signedIn();
        MainActivity main = follow(launch(), MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Reads the text of the given TextView id from each laid-out child in order, so only rows on
     * screen appear.
     */
    private static List<String> rows(RecyclerView list, int text) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(text)).getText().toString());
        }
        return out;
    }

    private static String snackbar(MainActivity main) {
        TextView text = main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar text view is in the window.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void nearbyPlacesOfTwoTypesByDistanceAndACall() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // The last known location is set before opening, so the nearby search has a point to start
        // from.
        LocationServices.setLastLocation(18.5204, 73.8567);
        MainActivity main = open(R.id.nav_emergency);
        Fragment contacts = shown(main);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) contacts.getChildFragmentManager().findFragmentById(R.id.contacts_map)).getMapAsync(m -> map[0] = m);
        settle();
        RecyclerView list = main.findViewById(R.id.contacts_list);
        // Tapping the label shows the list of places.
        main.findViewById(R.id.show_list_textview).performClick();
        settle();
        assertEquals(List.of("City Ambulance Service", "Sahyadri General Hospital"), rows(list, R.id.contact_name_textview));
        capture(main, "emergency-contacts");
        // Opening fetches twice (the client connects, the spinner selects its first type): one set of markers stays.
        assertEquals(2, map[0].getMarkers().size());

        ((Spinner) main.findViewById(R.id.contacts_type)).setSelection(1);
        settle();
        assertEquals(List.of("Ruby Care Hospital", "Sahyadri General Hospital"), rows(list, R.id.contact_name_textview));
        // Rows are sorted by distance, nearest first.
        assertEquals(List.of("2.39 kms", "2.62 kms"), rows(list, R.id.contact_distance_textview));
        List<String> titles = new ArrayList<>();
        for (Marker m : map[0].getMarkers()) titles.add(m.getTitle());
        assertEquals(List.of("Ruby Care Hospital", "Sahyadri General Hospital"), titles);
        // After the change the camera is expected at this latitude, compared within 1e-6.
        assertEquals(18.5300, map[0].getCameraPosition().target.latitude, 1e-6);

        // Tapping a row moves the camera to its place and opens the info window of the marker at
        // the same index, since markers follow the row order.
        list.getChildAt(1).performClick();
        assertEquals(18.5089, map[0].getCameraPosition().target.latitude, 1e-6);
        assertTrue(map[0].getMarkers().get(1).isInfoWindowShown());
        // One second later the list's bottom sheet is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(list).getState());

        list.getChildAt(0).findViewById(R.id.call_imageview).performClick();
        // The call icon asks for CALL_PHONE before calling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting through the shadow does not call back, so the result is delivered by hand with
        // request code 1; only then is the ACTION_CALL intent started.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100103", call.getDataString());
    }

    @Test
    public void refusedLocationShowsWhyAndFindsNothing() throws Exception {
        shadowOf(app).denyPermissions(LOCATION);
        LocationServices.setLastLocation(18.5204, 73.8567);
        MainActivity main = open(R.id.nav_emergency);
        // Both permissions come back denied, one code per requested permission.
        main.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(main.getString(R.string.permission_places_denied), snackbar(main));
        // No request to the nearby-search endpoint may go out once location is refused.
        for (String r : StubServer.requests()) assertFalse(r, r.contains("nearbysearch"));
    }

    @Test
    public void blogAndLabShopPagesInTheirWebViews() throws Exception {
        MainActivity main = open(R.id.nav_blog);
        WebView blog = main.findViewById(R.id.webView_blog);
        assertEquals("https://blog.fitapp.example/", shadowOf(blog).getLastLoadedUrl());
        capture(main, "blog");
        // The host's progress shows while a page loads and its message tells of an error.
        shadowOf(blog).getWebViewClient().onPageStarted(blog, shadowOf(blog).getLastLoadedUrl(), null);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        shadowOf(blog).getWebViewClient().onPageFinished(blog, shadowOf(blog).getLastLoadedUrl());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the description passed here is what the snackbar
        // must show.
        shadowOf(blog).getWebViewClient().onReceivedError(blog, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(blog).getLastLoadedUrl());
        settle();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", snackbar(main));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_book_lab, 0);
        settle();
        WebView shop = main.findViewById(R.id.webView_booklab);
        assertEquals("https://shop.fitapp.example/", shadowOf(shop).getLastLoadedUrl());
        capture(main, "book-lab");
    }

    private void installed(String packageName, String label) {
        // Registers a package with a label and a plain colour icon, so the usage list can show
        // both for it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.rgb(0x1e, 0x88, 0xe5)));
    }

    private void used(int interval, String packageName, long minutes) {
        long now = System.currentTimeMillis();
        // Adds one usage record for the interval covering the last hour, with minutes × 60000 ms
        // in the foreground; 12 minutes becomes 720000 ms, listed as "12 minutes".
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(interval, UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 3600000).setLastTimeStamp(now).setTotalTimeInForeground(minutes * 60000).build());
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app-op for this app's uid and package, which decides whether the
        // screen asks for access.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void usageAccessThenTimePerAppForTheChosenInterval() throws Exception {
        installed("com.example.maps", "Maps");
        installed("com.example.chat", "Chat");
        used(UsageStatsManager.INTERVAL_DAILY, "com.example.maps", 12);
        used(UsageStatsManager.INTERVAL_DAILY, "com.example.chat", 45);
        // This package has usage but is not installed, and the list must leave it out.
        used(UsageStatsManager.INTERVAL_DAILY, "com.example.gone", 90);
        used(UsageStatsManager.INTERVAL_WEEKLY, "com.example.maps", 300);
        used(UsageStatsManager.INTERVAL_WEEKLY, "com.example.chat", 200);
        // With access ignored, opening the screen shows the access dialog.
        usageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity main = open(R.id.nav_app_usage);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_usage_access), shadowOf(dialog).getMessage().toString());
        // Its positive button opens the system usage access settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Back from the settings with access granted.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
        RecyclerView list = main.findViewById(R.id.app_usage_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Daily rows sort by foreground time, most first: Chat at 45 before Maps at 12, with the
        // uninstalled package absent.
        assertEquals(List.of("Chat", "Maps"), rows(list, R.id.package_name));
        assertEquals(List.of("45 minutes", "12 minutes"), rows(list, R.id.foreground_time));
        capture(main, "app-usage");

        ((Spinner) main.findViewById(R.id.spinner_app_usage_interval)).setSelection(UsageStatsManager.INTERVAL_WEEKLY);
        settle();
        // The weekly records reverse the order: Maps at 300 before Chat at 200.
        assertEquals(List.of("Maps", "Chat"), rows(list, R.id.package_name));
        assertEquals(List.of("300 minutes", "200 minutes"), rows(list, R.id.foreground_time));
    }

    @Test
    public void usageAccessRefusedShowsTheExplanation() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity main = open(R.id.nav_app_usage);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_explanation_app_usage).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_app_usage).getVisibility());
    }
}
