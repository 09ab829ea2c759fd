/*
 * Checks the refusals behind the account flows. Each test drives the same screens as
 * AccountJobsTest through its static helpers, but feeds in bad input or data the backend rejects.
 * It then asserts that the expected message appears and that no next activity starts. Messages are
 * matched by string resource or, where no resource is used, as English literals, so setUp sets
 * lang to en before any screen is built. The backend server is shared with the rest of the run,
 * and users come from phone() so they never clash.
 */
package com.sellero.deliveryEmpire;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import utils.Utils;

import static com.sellero.deliveryEmpire.AppRun.idle;
import static com.sellero.deliveryEmpire.AccountJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that the account jobs rest on: input checks and their messages, refusals by the
 * backend stand-in, back arrows and the time texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private static int counter;
    /**
     * The server shared by the whole run; the data checks read its records directly.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // English is set before the first launch, so the literal English messages below can match.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_sp", 0).edit().putString("lang", "en").commit();
    }

    @After
    public void tearDown() {
        // Clears the Facebook id that loginIsRefused sets, since system properties outlive the
        // test.
        System.clearProperty("facebook.account.id");
    }

    @Test
    public void registerChecksItsFields() {
        String taken = phone();
        // The first registration takes the number; next builds the activation screen it starts, so
        // that intent does not linger.
        next(register(tapTo(launch(), R.id.welcome_register_btn), "Sara", taken, "secret1"));
        Activity register = tapTo(launch(), R.id.welcome_register_btn);
        // Each refused call checks one rule on the same form: an empty phone, a phone with
        // letters, then a five-character password.
        refused(register, "Sara", "", "secret1", R.string.please_fill_all_fields_string);
        refused(register, "Sara", "12ab", "secret1", R.string.please_emter_valid_phone_string);
        refused(register, "Sara", phone(), "12345", R.string.password_must_be_six_string);
        // All fields are now valid but the number is taken, and the server refuses it.
        register(register, "Sara", taken, "secret1");
        see(register, "This phone number is already registered");
        assertNull(shadowOf(register).getNextStartedActivity());
        // The refused registration left a single user with this phone.
        assertEquals(1, backend.users().stream().filter(u -> taken.equals(u.get("phone"))).count());
    }

    @Test
    public void wrongCodesAreRefused() {
        String phone = phone();
        Activity active = next(register(tapTo(launch(), R.id.welcome_register_btn), "Sara", phone, "secret1"));
        // Tapping with no code typed only asks for the code.
        AppRun.tap(active, R.id.activate_account_btn);
        see(active, active.getString(R.string.please_enter_activate_code_string));
        // wrong() gives a four-digit code that differs from the real one.
        AppRun.type(active, R.id.active_code_et, wrong(backend.lastCode(phone)));
        AppRun.tap(active, R.id.activate_account_btn);
        see(active, "The code is not correct");
        // The user stays unactivated after the wrong code.
        assertEquals(Boolean.FALSE, backend.userByPhone(phone).get("activated"));

        Activity reset = tapTo(tapTo(launch(), R.id.welcome_signin_btn), R.id.login_forget_password_tv);
        AppRun.type(reset, R.id.reset_pass_number_et, phone);
        Activity code = tapTo(reset, R.id.reset_pass_btn);
        AppRun.type(code, R.id.reset_code_et, wrong(backend.lastCode(phone)));
        AppRun.tap(code, R.id.reset_code_btn);
        see(code, "The code is not correct");
        // The wrong reset code keeps the user on the code screen.
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    @Test
    public void loginIsRefused() {
        String phone = phone();
        next(register(tapTo(launch(), R.id.welcome_register_btn), "Sara", phone, "secret1"));
        Activity login = tapTo(launch(), R.id.welcome_signin_btn);
        // First both fields are left empty, then a wrong password is tried.
        AppRun.tap(login, R.id.login_btn);
        see(login, login.getString(R.string.please_fill_all_fields_string));
        AppRun.type(login, R.id.login_mobile_et, phone);
        AppRun.type(login, R.id.login_password_et, "secret2");
        AppRun.tap(login, R.id.login_btn);
        see(login, login.getString(R.string.invalid_username_or_pass_string));
        assertNull(shadowOf(login).getNextStartedActivity());

        // A Facebook id that no user holds, made unique by the phone.
        System.setProperty("facebook.account.id", "fb-nobody-" + phone);
        Activity login2 = tapTo(launch(), R.id.welcome_signin_btn);
        AppRun.tap(login2, R.id.login_fb_btn);
        see(login2, login2.getString(R.string.invalid_username_or_pass_string));
        assertNull(shadowOf(login2).getNextStartedActivity());
        // The refused Facebook login leaves no access token behind.
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
    }

    @Test
    public void accountEditsAreChecked() {
        String phone = phone();
        Activity main = signedUp(phone);
        main.findViewById(R.id.account_settings_cb).performClick();
        idle();
        AppRun.tap(main, R.id.acc_name_tv);
        idle();
        // The form is first sent empty, then with only a malformed e-mail.
        AppRun.tap(main, R.id.name_mail_btn);
        see(main, main.getString(R.string.err_fill_all_field_string));
        AppRun.type(main, R.id.mail_et, "not-an-email");
        AppRun.tap(main, R.id.name_mail_btn);
        see(main, main.getString(R.string.err_enter_valid_email_string));

        main.onBackPressed();
        idle();
        AppRun.tap(main, R.id.acc_pass_tv);
        idle();
        // Password rules in order: old password missing, new one shorter than six characters, then
        // the old one wrong.
        AppRun.type(main, R.id.pass_new_tv, "better77");
        AppRun.tap(main, R.id.pass_btn);
        see(main, main.getString(R.string.err_fill_all_field_string));
        AppRun.type(main, R.id.pass_old_tv, "secret1");
        AppRun.type(main, R.id.pass_new_tv, "short");
        AppRun.tap(main, R.id.pass_btn);
        see(main, main.getString(R.string.password_must_be_six_string));
        AppRun.type(main, R.id.pass_old_tv, "secret9");
        AppRun.type(main, R.id.pass_new_tv, "better77");
        AppRun.tap(main, R.id.pass_btn);
        see(main, main.getString(R.string.err_old_pass_wrong_string));
        // None of the refused edits reached the server: the password and e-mail keep their sign-up
        // values.
        assertEquals("secret1", backend.userByPhone(phone).get("password"));
        assertEquals("", backend.userByPhone(phone).get("email"));
    }

    @Test
    public void addressNeedsCityAndDistrict() {
        Activity confirm = tapTo(tapTo(launch(), R.id.welcome_more_tv), R.id.location_permission_btn);
        // Neither a city nor a district has been chosen yet.
        AppRun.tap(confirm, R.id.confirm_address_btn);
        see(confirm, confirm.getString(R.string.please_select_area_string));
        choose(confirm, open(confirm, R.id.confirm_address_city_tv), 0);
        AppRun.tap(confirm, R.id.confirm_address_btn);
        see(confirm, confirm.getString(R.string.please_select_area_string));
        assertNull(shadowOf(confirm).getNextStartedActivity());
        open(confirm, R.id.confirm_address_area_tv); // and back, with no district chosen
        AppRun.tap(confirm, R.id.confirm_address_btn);
        assertNull(shadowOf(confirm).getNextStartedActivity());
        choose(confirm, open(confirm, R.id.confirm_address_area_tv), 0);
        // Changing the city after a district is chosen drops that district, so confirming is
        // refused again.
        choose(confirm, open(confirm, R.id.confirm_address_city_tv), 1);
        AppRun.tap(confirm, R.id.confirm_address_btn);
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void backArrowsGoBack() {
        // Opened before signedUp; each activity was built on its own, so this screen is still
        // usable afterwards.
        Activity reset = tapTo(tapTo(launch(), R.id.welcome_signin_btn), R.id.login_forget_password_tv);
        String phone = phone();
        Activity main = signedUp(phone);
        AppRun.type(reset, R.id.reset_pass_number_et, phone);
        Activity code = tapTo(reset, R.id.reset_pass_btn);
        // The toolbar back arrow finishes the code screen.
        AppRun.tap(code, R.id.toolbar_back_iv);
        assertTrue(code.isFinishing());

        main.findViewById(R.id.account_settings_cb).performClick();
        idle();
        // Monitor orders replaces the account menu, so the name row is gone.
        AppRun.tap(main, R.id.acc_monitor_orders_tv);
        idle();
        assertNull(main.findViewById(R.id.acc_name_tv));
        // Waits for the orders to load before going back.
        AppRun.until(() -> !main.findViewById(R.id.progress_bar).isShown());
        AppRun.tap(main, R.id.toolbar_back_iv);
        idle();
        assertTrue(main.findViewById(R.id.acc_name_tv).isShown());
    }

    @Test
    public void timeTexts() {
        try {
            // A 24-hour time becomes 12-hour with AM or PM: 13:05:00 gives 01:05 PM.
            assertEquals("01:05 PM", Utils.getWorkingHours(RuntimeEnvironment.getApplication(), "13:05:00"));
        } catch (Exception e) {
            // getWorkingHours declares a checked exception, which is turned into a test failure
            // here.
            throw new AssertionError(e);
        }
        // The current time uses the same 12-hour form, with hours from 01 to 12.
        assertTrue(Utils.getCurrentTime(), Utils.getCurrentTime().matches("(0[1-9]|1[0-2]):[0-5][0-9] [AP]M"));
    }

    // ---- helpers ----

    private static String wrong(String code) {
        // Gives a code that cannot match: 0000, unless the real code is 0000, in which case 1111.
        return code.equals("0000") ? "1111" : "0000";
    }

    /**
     * Unlike AccountJobsTest.register, it only taps and returns the same form, leaving the caller
     * to check what follows.
     */
    private static Activity register(Activity register, String name, String phone, String password) {
        AppRun.type(register, R.id.register_name_et, name);
        AppRun.type(register, R.id.register_mobile_et, phone);
        AppRun.type(register, R.id.register_password_et, password);
        AppRun.tap(register, R.id.register_btn);
        return register;
    }

    private static void refused(Activity register, String name, String phone, String password, int message) {
        register(register, name, phone, password);
        // The message must appear and the form must start nothing.
        see(register, register.getString(message));
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
