package com.sellero.deliveryEmpire;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does (README): the backend stand-in, then SplashActivity from the
 * launcher, the version check and the 3 s splash, and prints the screen that it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        AppRun.backend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity screen = AppRun.next(splash);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + AppRun.screen(screen));
    }
}
