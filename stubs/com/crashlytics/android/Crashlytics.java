// Stand-in for Crashlytics (not available here): the crash-reporting kit, which reports nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/** A crash-reporting kit that reports nothing; starting it only logs that it started. */
public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    @Override
    protected void onStart(Context applicationContext) {
        Log.i("Crashlytics", "Crash reporting stand-in started for " + applicationContext.getPackageName()
                + "; no reports are sent.");
    }
}
