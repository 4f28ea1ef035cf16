package com.peltatra.pro;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * The app's start under Robolectric (README: mvn -B test -Dtest=Start): the stub server on
 * 127.0.0.1, the launcher activity of the manifest, a screenshot of what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class Start extends AppRun {

    @Test
    public void start() throws Exception {
        Activity launcher = launch();
        assertTrue(capture(launcher, "1-" + launcher.getClass().getSimpleName()).length() > 0);
    }
}
