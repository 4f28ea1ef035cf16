package com.peltatra.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.server.StubServer;
import com.peltatra.pro.service.SleepService;
import com.peltatra.pro.service.SyncInDBIntentService;
import com.peltatra.pro.utils.RetrofitManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the stub server on 127.0.0.1 with the server
 * setting pointed at it, and the manifest's launcher activity. Used by the start and the job tests.
 */
public abstract class AppRun {
    protected StubServer server;

    protected static final String EMAIL = "asha@example.com";
    protected static final String PASSWORD = "secret1";

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("base_server_url", server.baseUrl());
        // Android starts each run in a new process; Robolectric keeps one sandbox, so the
        // process-wide state of an earlier test is reset here.
        Globals.profile = null;
        SleepService.isServiceRunning = false;
        SyncInDBIntentService.syncServiceRunning = false;
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // FileProvider keeps the folders of the first test's sandbox; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A user the server knows, stored on the phone as a log in stores it; launch() then opens MainActivity. */
    protected Profile signedIn() throws Exception {
        StubServer.addUser("Asha Rao", EMAIL, "9876543210", PASSWORD);
        Profile profile = RetrofitManager.getInstance().getRetrofitInterfaceService().userLogin(EMAIL, PASSWORD).execute().body();
        ApplicationEx.getInstance().getDatabaseHelper().upsertProfile(profile);
        return profile;
    }

    @After
    public void stopServer() {
        OpenHelperManager.releaseHelper();
        server.stop();
        System.clearProperty("base_server_url");
    }

    /** The activity that the manifest's MAIN/LAUNCHER intent resolves to, created and shown. */
    protected Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup().visible();
        settle();
        return controller.get();
    }

    /** Follows the next activity the given one started, created and shown. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().visible().get();
        settle();
        return activity;
    }

    /** Lets the main looper and the background work the app started run until they are done. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Saves what the activity's window shows as target/screens/NAME.png. */
    protected static File capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
