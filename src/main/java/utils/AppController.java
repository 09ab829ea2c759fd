package utils;

import android.app.Application;

/**
 * The application class. Activities report their resume and pause here, so the app knows whether
 * one of its screens is in front.
 */
public class AppController extends Application {

    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
