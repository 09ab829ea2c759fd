/*
 * Runs SplashActivity under Robolectric and checks where a launch leads. A fresh install goes to
 * WelcomeActivity, and a saved login goes to MainActivity. An emptied list of accepted versions on
 * the backend leaves only the update dialog, and no active network shows the retry dialog. Each
 * test builds its own SplashActivity and waits for either the next started activity or the latest
 * dialog before asserting.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import utils.SharedPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher, the version check and the 3 s splash. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void freshInstallReachesWelcomeAndASavedLoginMain() {
        AppRun.backend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash moves on only after the version check and its delay, so the test waits for a
        // started activity instead of idling for a fixed time.
        AppRun.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity welcome = AppRun.next(splash);
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(AppRun.screen(welcome).contains(welcome.getString(R.string.sign_in_string)));

        // Setting the login flag through the same preference singleton makes the second splash
        // route to MainActivity instead of WelcomeActivity.
        SharedPreferenceManager.getInstance(welcome).setLoginStatus(true);
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionTheServerRefusesShowsTheUpdateDialogAndGoesNoFurther() {
        @SuppressWarnings("unchecked")
        List<Object> accepted = (List<Object>) AppRun.backend().data().get("app_versions");
        // The accepted versions are copied first so the finally block can put them back for later
        // tests. Clearing the shared list makes the app's version unaccepted.
        List<Object> before = new java.util.ArrayList<>(accepted);
        accepted.clear();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog.findViewById(R.id.bt_update));
            // Idling 4 s runs past the 3 s splash delay, so a null next activity shows that the
            // dialog stops the launch rather than only delaying it.
            AppRun.idleFor(4);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            accepted.addAll(before);
        }
    }

    @Test
    public void noNetworkShowsTheConnectivityDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the dialog is read straight after setup without any wait, so it
        // must already be showing when setup returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.bt_tryAgain));
    }
}
