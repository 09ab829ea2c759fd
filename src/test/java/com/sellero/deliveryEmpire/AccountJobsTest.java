/*
 * Drives the app's account and settings flows end to end under Robolectric. Each test starts at
 * SplashActivity through launch() and moves from screen to screen by tapping views, building
 * whatever activity the last one started. It then checks the screen text, the backend's records
 * and the app_sp preferences. AppRun.backend() starts the backend once and every test shares it,
 * so tests use fresh numbers from phone() and put back any backend data they change. Requests
 * answer on other threads, so every wait goes through AppRun.until, which pumps the main looper
 * for up to 15 seconds before failing.
 */
package com.sellero.deliveryEmpire;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.sellero.deliveryEmpire.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account and settings jobs, each run from the launcher (or the screen the app reaches it
 * from) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Suffix source for phone(). It is static so numbers stay distinct across the separate
     * instances JUnit creates for each test method.
     */
    private static int counter;
    /**
     * The server shared by the whole run: AppRun.backend() starts it once and then returns the
     * same instance.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        // Sleeps past midnight when the test starts after 23:58, so the day's name and working
        // hours the app reads cannot change mid-test.
        AppRun.awayFromMidnight();
        backend = AppRun.backend();
        // Granted before any screen is built, so the location permission button leads straight on
        // to the address screen.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the Facebook id set by facebookLinkLoginUnlink is
        // cleared before any later test runs.
        System.clearProperty("facebook.account.id");
    }

    // A.2: register, activation by SMS code (resend too), then the location screen.
    @Test
    public void registerAndActivate() {
        String phone = phone();
        // tapTo taps the welcome screen's register button and returns the RegisterActivity it
        // started, already created and resumed.
        Activity register = tapTo(launch(), R.id.welcome_register_btn);
        Activity active = register(register, phone, "secret1");
        // The activation screen shows the number the code was sent to.
        assertTrue(AppRun.screen(active).contains(phone));
        AppRun.tap(active, R.id.active_resend_code_tv);
        // see waits for the confirmation, because the resend request answers on another thread.
        see(active, active.getString(R.string.resend_code_done_string));
        // The code is read from the backend's records, and only after the resend has been
        // confirmed.
        AppRun.type(active, R.id.active_code_et, backend.lastCode(phone));
        Activity next = tapTo(active, R.id.activate_account_btn);
        assertTrue(next instanceof LocationPermissionActivity);
        assertEquals(Boolean.TRUE, backend.userByPhone(phone).get("activated"));
        // Activation also signs the user in: the id the backend gave this user is now stored in
        // app_sp.
        assertEquals(backend.userByPhone(phone).get("id"), prefs().getString("user_id", null));
    }

    // A.3: log in with phone and password, here by a guest from the cart, which opens again after
    // the login (resetPassword ends with the login that goes on to the location screen).
    @Test
    public void logInFromCart() {
        String phone = phone();
        // Registers without activating; only the account on the server matters for this login.
        register(tapTo(launch(), R.id.welcome_register_btn), phone, "secret1");
        prefs().edit().clear().commit(); // a fresh install: only the server knows the user
        // welcome_more_tv is the guest route, and toMain walks the location screens into
        // MainActivity.
        Activity main = toMain(tapTo(launch(), R.id.welcome_more_tv));
        // Seeds the cart in preferences so that checkout has something to act on.
        fillCart();
        AppRun.tap(main, R.id.toolbar_cart_iv);
        idle();
        // As a guest, the checkout button opens the login screen instead of going on with the
        // order.
        Activity login = tapTo(main, R.id.cart_btn);
        AppRun.type(login, R.id.login_mobile_et, phone);
        AppRun.type(login, R.id.login_password_et, "secret1");
        Activity back = tapTo(login, R.id.login_btn);
        // After login the app returns to MainActivity, not to the location screens, and the cart
        // is open again with its button shown.
        assertTrue(back instanceof MainActivity);
        assertTrue(back.findViewById(R.id.cart_btn).isShown());
        assertEquals(backend.userByPhone(phone).get("id"), prefs().getString("user_id", null));
        assertTrue(prefs().getBoolean("is_user", false));
        // The full name comes from the server's record; it was typed by register() at sign-up.
        assertEquals("Sara Ali", prefs().getString("user_fullName", null));
    }

    // A.4: link Facebook in account settings, log in with it, unlink it.
    @Test
    public void facebookLinkLoginUnlink() {
        String phone = phone();
        // Built from the fresh phone, so no other user in the shared backend already holds this
        // Facebook id.
        String fbId = "fb" + phone;
        // The Facebook login in this run reports this id, and linking stores it on the server as
        // facebook_id.
        System.setProperty("facebook.account.id", fbId);
        Activity main = signedUp(phone);
        account(main);
        AppRun.tap(main, R.id.acc_fb_tv);
        // Linking answers asynchronously, so the backend is polled until this user's facebook_id
        // equals the id.
        AppRun.until(() -> fbId.equals(backend.userByPhone(phone).get("facebook_id")));
        // Once the account is linked, the same row offers unlinking.
        see(main, main.getString(R.string.unlink_fb_string));
        AppRun.tap(main, R.id.acc_logout_tv);
        // Logout asks for confirmation in a dialog, and the logout happens only through its
        // confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();

        // Logging out takes MainActivity to the welcome screen, where sign-in opens LoginActivity.
        Activity login = tapTo(next(main), R.id.welcome_signin_btn);
        AppRun.tap(login, R.id.login_fb_btn);
        // A Facebook login by a linked user goes straight to the location permission screen, just
        // as a phone login does.
        Activity permission = next(login);
        assertTrue(permission instanceof LocationPermissionActivity);
        assertEquals(backend.userByPhone(phone).get("id"), prefs().getString("user_id", null));
        Activity main2 = toMain(permission);
        account(main2);
        // The new MainActivity's account screen still shows the account as linked.
        assertTrue(AppRun.screen(main2).contains(main2.getString(R.string.unlink_fb_string)));
        AppRun.tap(main2, R.id.acc_fb_tv);
        // Unlinking sets facebook_id on the server to an empty string, and the row then offers
        // linking again.
        AppRun.until(() -> "".equals(backend.userByPhone(phone).get("facebook_id")));
        see(main2, main2.getString(R.string.connect_fb_string));
    }

    // A.5: forgotten password, a new one set with the SMS code, then a login with it.
    @Test
    public void resetPassword() {
        String phone = phone();
        // The user is registered but never activated, and the reset still goes through.
        register(tapTo(launch(), R.id.welcome_register_btn), phone, "secret1");
        // This second launch has no login saved and lands on the welcome screen again.
        Activity login = tapTo(launch(), R.id.welcome_signin_btn);
        Activity reset = tapTo(login, R.id.login_forget_password_tv);
        AppRun.type(reset, R.id.reset_pass_number_et, phone);
        Activity code = tapTo(reset, R.id.reset_pass_btn);
        // Read only after reset_pass_btn has led to the code screen, so the reset request has
        // already run.
        AppRun.type(code, R.id.reset_code_et, backend.lastCode(phone));
        Activity newPass = tapTo(code, R.id.reset_code_btn);
        AppRun.type(newPass, R.id.pass_new_tv, "changed9");
        // Saving the new password opens a fresh login screen, and by then the server holds the new
        // password.
        Activity login2 = tapTo(newPass, R.id.save_new_pass_tv);
        assertEquals("changed9", backend.userByPhone(phone).get("password"));
        AppRun.type(login2, R.id.login_mobile_et, phone);
        AppRun.type(login2, R.id.login_password_et, "changed9");
        // Logging in with the new password reaches the location permission screen.
        assertTrue(tapTo(login2, R.id.login_btn) instanceof LocationPermissionActivity);
    }

    // A.6: a guest goes on through the location screens to the main screen.
    @Test
    public void guest() {
        Activity main = toMain(tapTo(launch(), R.id.welcome_more_tv));
        assertTrue(main instanceof MainActivity);
        // Going on as a guest leaves is_user false.
        assertFalse(prefs().getBoolean("is_user", false));
        account(main);
        // The logout row is GONE, so for a guest it takes no space in the menu.
        assertEquals(View.GONE, main.findViewById(R.id.acc_logout_tv).getVisibility());
        // The greeting is formatted with Guest in place of a name.
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.profile_hello_string, "Guest")));
    }

    // A.7: city and district from the picker, the map at the last known location, the location
    // alert on a later start and "change location" in account settings.
    @Test
    @SuppressWarnings("unchecked")
    public void chooseCityAndDistrict() {
        // A GPS fix fed to the shadow LocationManager, which the address screen reads once the
        // permission button is tapped.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        Activity confirm = tapTo(tapTo(launch(), R.id.welcome_more_tv), R.id.location_permission_btn);
        // The location is saved asynchronously, so the test waits until lat appears.
        AppRun.until(() -> prefs().getString("lat", null) != null);
        // lat and long hold the coordinates as text, with the same digits as set above.
        assertEquals("24.7136", prefs().getString("lat", null));
        assertEquals("46.6753", prefs().getString("long", null));
        Activity picker = open(confirm, R.id.confirm_address_city_tv);
        // The city picker filters its list by the typed text, and this query must leave exactly
        // one city.
        AppRun.type(picker, R.id.city_selection_search_et, "جد");
        ListView list = picker.findViewById(R.id.city_selection_lv);
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 of the filtered list is picked; as city(1) below shows, it is the second city in
        // the backend data.
        choose(confirm, picker, 0);
        // The district picker lists the chosen city's districts; row 1 is picked.
        choose(confirm, open(confirm, R.id.confirm_address_area_tv), 1);
        Map<String, Object> city = city(1);
        Map<String, Object> district = (Map<String, Object>) ((List<?>) city.get("districts")).get(1);
        // Both ids come from the backend data, so the picks must map to cities[1] and that city's
        // districts[1].
        assertEquals(city.get("id"), prefs().getString("city_id", null));
        assertEquals(district.get("id"), prefs().getString("area_id", null));
        Activity main = tapTo(confirm, R.id.confirm_address_btn);
        assertTrue(main instanceof MainActivity);

        // A later start with a city already saved: the screen the splash opens first starts the
        // location alert.
        Activity later = launch();
        Activity alert = next(later);
        assertTrue(alert instanceof LocationAlertActivity);
        // The alert names the saved city; the default ? would fail this check if city_name were
        // missing.
        assertTrue(AppRun.screen(alert).contains(prefs().getString("city_name", "?")));
        AppRun.tap(alert, R.id.location_alert_current_tv);
        // Robolectric does not route the alert's result back on its own, so the test hands it to
        // the screen that started the alert.
        shadowOf(later).receiveResult(alert.getIntent(), shadowOf(alert).getResultCode(), null);
        // Choosing the current location makes that screen open the address screen again.
        assertTrue(next(later) instanceof ConfirmAddressActivity);
        // The MainActivity from the first pass is still live, and its account settings open the
        // address screen as well.
        account(main);
        assertTrue(tapTo(main, R.id.acc_loc_tv) instanceof ConfirmAddressActivity);
    }

    // A.8: edit name and e-mail, change the password, log out keeping the language.
    @Test
    public void editAccountAndLogOut() {
        String phone = phone();
        // Set before sign-up so the app runs in English and the logout can be checked to keep it.
        prefs().edit().putString("lang", "en").commit();
        Activity main = signedUp(phone);
        account(main);
        // The name row opens the name and e-mail form inside MainActivity; idle runs the looper so
        // the form exists before typing.
        AppRun.tap(main, R.id.acc_name_tv);
        idle();
        AppRun.type(main, R.id.name_et, "Huda Omar");
        AppRun.type(main, R.id.mail_et, "huda@example.com");
        AppRun.tap(main, R.id.name_mail_btn);
        // The saved message appears only after the server has answered.
        see(main, main.getString(R.string.done_save_data_string));
        assertEquals("Huda Omar", backend.userByPhone(phone).get("fullname"));
        assertEquals("huda@example.com", backend.userByPhone(phone).get("email"));
        // The local full name is updated as well, not just the server record.
        assertEquals("Huda Omar", prefs().getString("user_fullName", null));

        // Back returns from the form to the account menu inside the same activity.
        main.onBackPressed();
        idle();
        AppRun.tap(main, R.id.acc_pass_tv);
        idle();
        AppRun.type(main, R.id.pass_old_tv, "secret1");
        AppRun.type(main, R.id.pass_new_tv, "better77");
        AppRun.tap(main, R.id.pass_btn);
        // No message is checked for the password change; the progress bar going away marks the
        // request as done.
        AppRun.until(() -> main.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        assertEquals("better77", backend.userByPhone(phone).get("password"));

        main.onBackPressed();
        idle();
        AppRun.tap(main, R.id.acc_logout_tv);
        // The confirmation is a dialog with its own layout, so its button is found by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_confirm).performClick();
        Activity welcome = next(main);
        assertTrue(welcome instanceof WelcomeActivity);
        // Logout clears login and user_id but keeps lang, so the welcome screen appears in
        // English.
        assertFalse(prefs().getBoolean("login", false));
        assertNull(prefs().getString("user_id", null));
        assertEquals("en", prefs().getString("lang", null));
        assertTrue(AppRun.screen(welcome).contains("Sign in"));
    }

    // A.9: the language chooser switches the whole app, with the lang header and the layout
    // direction; the two switches are saved and obeyed.
    @Test
    public void languageAndSwitches() {
        // No lang is set here, so the app starts in its default language, laid out right to left.
        Activity main = toMain(tapTo(launch(), R.id.welcome_more_tv));
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        // Waits for the first restaurant image while pictures are still on, as a contrast with the
        // check made after they are switched off.
        AppRun.until(() -> main.findViewById(R.id.rest_item_iv) != null
                && ((ImageView) main.findViewById(R.id.rest_item_iv)).getDrawable() != null);
        account(main);
        AppRun.tap(main, R.id.acc_lang_tv);
        idle();
        // The language screen holds both switches, and each click flips its saved preference.
        CompoundButton pics = main.findViewById(R.id.pics_switch);
        CompoundButton notes = main.findViewById(R.id.notification_switch);
        pics.performClick();
        notes.performClick();
        // The defaults passed here are true, so these checks pass only if false was written.
        assertFalse(prefs().getBoolean("pics", true));
        assertFalse(prefs().getBoolean("notification", true));
        // On the language screen, the view with this id opens the language chooser.
        AppRun.tap(main, R.id.confirm_address_city_tv);
        idle();
        AppRun.tap(main, R.id.language_chooser_en_tv);
        // Picking English starts a new activity, which next builds.
        Activity english = next(main);
        assertEquals("en", prefs().getString("lang", null));
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
        see(english, "Account settings");
        // Restaurant names come from the server, so this checks that the requests now ask for
        // English.
        see(english, "Grill House");
        // Image loading gets a full second, and with pictures off the image view must still be
        // empty afterwards.
        long shown = System.currentTimeMillis();
        AppRun.until(() -> System.currentTimeMillis() - shown > 1000);
        assertNull(((ImageView) english.findViewById(R.id.rest_item_iv)).getDrawable());

        Map<String, String> push = new HashMap<>();
        push.put("status", "3");
        // A push message with status 3, delivered straight to the messaging service.
        Robolectric.buildService(OrderStatusMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        // The status is stored even with notifications off, but no notification is posted.
        assertEquals(3, prefs().getInt("order_status", 0));
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    // A.10: about the app, about the developer, terms (bundled page) and the privacy link.
    @Test
    public void aboutTermsPrivacy() {
        Activity main = toMain(tapTo(launch(), R.id.welcome_more_tv));
        account(main);
        AppRun.tap(main, R.id.acc_about_tv);
        idle();
        AppRun.tap(main, R.id.about_app_tv);
        idle();
        // Each About page replaces the menu inside MainActivity, and the toolbar back arrow
        // returns to it.
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.about2_text_string)));
        AppRun.tap(main, R.id.toolbar_back_iv);
        idle();
        AppRun.tap(main, R.id.about_dev_tv);
        idle();
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.about_developer_text_string)));
        AppRun.tap(main, R.id.toolbar_back_iv);
        idle();
        AppRun.tap(main, R.id.terms_of_use_tv);
        idle();
        WebView web = main.findViewById(R.id.privacy_wv);
        // Terms load a page bundled in the app's assets, the Arabic one here because no language
        // was set.
        assertEquals("file:///android_asset/privacy-policy-ar.html", shadowOf(web).getLastLoadedUrl());
        AppRun.tap(main, R.id.toolbar_back_iv);
        idle();
        AppRun.tap(main, R.id.privacy_and_policy_tv);
        // The privacy link leaves the app: it starts an ACTION_VIEW intent instead of opening a
        // screen.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("privacy_policy"));
    }

    // A.11: working hours and the device token when MainActivity opens; checkout goes on inside
    // the hours and is refused outside them.
    @Test
    @SuppressWarnings("unchecked")
    public void workingHoursAndToken() {
        String phone = phone();
        Activity main = signedUp(phone);
        // The token flag is set once MainActivity has sent the device token, so the backend check
        // below can run.
        AppRun.until(() -> prefs().getBoolean("token", false));
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("firebase_iid_stand_in", 0).getString("token", null);
        boolean sent = false;
        // Any device record that pairs this token with this user's id counts; records left by
        // other tests are ignored.
        for (Map<String, Object> d : backend.devices())
            sent |= token.equals(d.get("device_token")) && backend.userByPhone(phone).get("id").equals(d.get("user_id"));
        assertTrue(sent);

        fillCart();
        AppRun.tap(main, R.id.toolbar_cart_iv);
        idle();
        AppRun.tap(main, R.id.cart_btn);
        // With the backend's default hours, which span the whole day, checkout starts
        // DeliveryActivity.
        assertEquals(DeliveryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Picks a 90-minute window that cannot hold the current time: at hour 9 it is 13:00:00 to
        // 14:30:00, still ahead; at hour 15 it is 01:00:00 to 02:30:00, already past.
        int hour = java.time.LocalTime.now().getHour();
        String start = hour < 12 ? "13:00:00" : "01:00:00", end = hour < 12 ? "14:30:00" : "02:30:00";
        Map<String, Object> days = (Map<String, Object>) backend.data().get("working_days");
        Map<String, Object> saved = new HashMap<>();
        try {
            for (String day : days.keySet()) {
                saved.put(day, days.get(day));
                // Each day gets a copy with the new times, so the originals kept in saved stay
                // untouched for the restore.
                Map<String, Object> hours = new HashMap<>((Map<String, Object>) days.get(day));
                hours.put("start", start);
                hours.put("end", end);
                days.put(day, hours);
            }
            // A new launch makes the app fetch the changed hours into start_hours and end_hours.
            Activity later = launch();
            AppRun.until(() -> start.equals(prefs().getString("start_hours", null)));
            assertEquals(end, prefs().getString("end_hours", null));
            // With a location saved, this start also opens the location alert; reading that intent
            // here leaves the check below to see only what checkout starts.
            assertEquals(LocationAlertActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
            // The cart filled above is still in app_sp, so checkout can be tried again on this
            // screen.
            AppRun.tap(later, R.id.toolbar_exist_cart_iv);
            idle();
            AppRun.tap(later, R.id.cart_btn);
            // Outside the hours, checkout shows an alert built from the start and end texts
            // exactly as stored.
            assertEquals(later.getString(R.string.you_cant_order_now_string, start, end),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // It also starts no activity.
            assertNull(shadowOf(later).getNextStartedActivity());
        } finally {
            // Puts the original day maps back even when an assertion fails, because every later
            // test shares the backend data.
            days.putAll(saved);
        }
    }

    // ---- helpers ----

    static String phone() {
        // Takes the clock's last six millisecond digits times 100 plus a two-digit counter. At
        // 1234567890123 ms with counter 7: 890123*100+7 = 89012307, giving 0589012307. Two calls
        // in the same millisecond still differ through the counter.
        return "05" + (System.currentTimeMillis() % 1000000L * 100 + (counter++ % 100));
    }

    private static SharedPreferences prefs() {
        // app_sp is the preferences file the app keeps its state in; tests both seed it and check
        // it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_sp", 0);
    }

    /** One meal in the cart, as the meal screen leaves it (the cart jobs fill it that way). */
    private static void fillCart() {
        prefs().edit().putString("cart", "[{\"id\":\"101\",\"name\":\"Mixed grill\",\"quantity\":\"1\",\"totalCost\":30.0,"
                + "\"selectedSize\":3,\"selectedFlavor\":1,\"extras\":[],\"meal\":{\"id\":\"101\",\"restName\":\"Grill House\"}}]").commit();
    }

    static void see(Activity activity, String text) {
        // Only visible TextViews are read, so text on a hidden view never satisfies the wait.
        AppRun.until(() -> AppRun.screen(activity).contains(text));
    }

    static Activity launch() {
        // setup() creates, starts and resumes the splash, and the activity it starts first is
        // returned.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash);
    }

    static Activity next(Activity from) {
        // Waits without taking the started intent; AppRun.next then takes it and builds that
        // activity with the same intent.
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.next(from);
    }

    static Activity tapTo(Activity from, int id) {
        AppRun.tap(from, id);
        return next(from);
    }

    /** Fills in RegisterActivity and sends it; returns the activation screen. */
    private static Activity register(Activity register, String phone, String password) {
        // The name typed here is the full name that logInFromCart later expects from the server.
        AppRun.type(register, R.id.register_name_et, "Sara Ali");
        AppRun.type(register, R.id.register_mobile_et, phone);
        AppRun.type(register, R.id.register_password_et, password);
        // The activation screen arrives only after the server accepts the registration, and tapTo
        // waits for it.
        return tapTo(register, R.id.register_btn);
    }

    /** A new user registered and activated, through the location screens into MainActivity. */
    static Activity signedUp(String phone) {
        // The password is always secret1, which other tests type as the old password.
        Activity active = register(tapTo(launch(), R.id.welcome_register_btn), phone, "secret1");
        // Uses AppRun.backend() because this helper is static and cannot reach the backend field.
        AppRun.type(active, R.id.active_code_et, AppRun.backend().lastCode(phone));
        return toMain(tapTo(active, R.id.activate_account_btn));
    }

    private static Activity toMain(Activity permission) {
        // Picks row 0 in both pickers: the first city, then its first district.
        Activity confirm = tapTo(permission, R.id.location_permission_btn);
        choose(confirm, open(confirm, R.id.confirm_address_city_tv), 0);
        choose(confirm, open(confirm, R.id.confirm_address_area_tv), 0);
        return tapTo(confirm, R.id.confirm_address_btn);
    }

    /** Opens the picker once the cities have come. */
    static Activity open(Activity from, int id) {
        // The cities may not have arrived yet, so the tap is retried. An intent whose data extra
        // is two characters or fewer is dropped and the tap is repeated after the looper runs.
        AppRun.until(() -> {
            AppRun.tap(from, id);
            Intent intent = shadowOf(from).peekNextStartedActivity();
            // peek leaves a good intent in place for next below to build.
            if (intent != null && intent.getStringExtra("data").length() > 2) return true;
            // Drops the early intent so that the next tap's intent is the one peeked.
            shadowOf(from).getNextStartedActivity();
            return false;
        });
        return next(from);
    }

    static void choose(Activity from, Activity picker, int index) {
        ListView list = picker.findViewById(R.id.city_selection_lv);
        // Gets the row from the adapter instead of from the list's children, then clicks the row's
        // text view.
        list.getAdapter().getView(index, null, list).findViewById(R.id.location_item_tv).performClick();
        // A pick must finish the picker with a result.
        assertTrue(picker.isFinishing());
        // Each activity here was built on its own, so the picker's result is delivered to the
        // caller by hand.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private void account(Activity main) {
        // The account settings toggle shows the account menu inside MainActivity, and idle lets
        // the menu appear.
        main.findViewById(R.id.account_settings_cb).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> city(int index) {
        // Reads the backend data directly, indexed in the order the backend lists its cities.
        return (Map<String, Object>) ((List<?>) backend.data().get("cities")).get(index);
    }
}
