package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.util.concurrent.Callable;

import backend.BackendServer;
import utils.SharedPreferenceManager;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the backend stand-in on the port that deliveryEmpire.baseUrl names, the main
 * looper driven while the app's requests run on their own threads, and the screen read as text.
 */
public final class AppRun {
    private static BackendServer backend;

    private AppRun() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(URI.create(System.getProperty("deliveryEmpire.baseUrl")).getPort());
        }
        return backend;
    }

    /** Posts a form to the stand-in's API, as the app's requests do. */
    public static void post(String path, String form) {
        backend();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("deliveryEmpire.baseUrl")
                    + "delivery/api/v1/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers the phone on the stand-in, with the password secret1. */
    public static void register(String phone) {
        post("users/register", "phone=" + phone + "&password=secret1&fullname=Tester");
    }

    /** Logs the registered phone in through LoginActivity; the user's id. */
    public static String login(String phone) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_mobile_et, phone);
        type(login, R.id.login_password_et, "secret1");
        tap(login, R.id.login_btn);
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return SharedPreferenceManager.getInstance(login).getUserId();
    }

    /**
     * Runs the main looper, its clock moving on as time passes, until the condition holds (the
     * app's requests answer on other threads).
     */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in time");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app takes orders only strictly inside the day's hours (00:00:00 to 23:59:59 in the
     * stand-in's data) and asks for them by the day's name, so a test that began just before
     * midnight would see both change under it: it waits for the new day instead.
     */
    public static void awayFromMidnight() {
        LocalTime now = LocalTime.now();
        if (now.isAfter(LocalTime.of(23, 58))) {
            try {
                Thread.sleep(Duration.between(now, LocalTime.MAX).toMillis() + 3000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Today's working hours in the stand-in's data ("start", "end", "closed"). */
    @SuppressWarnings("unchecked")
    public static java.util.Map<String, Object> today() {
        String day = new java.text.SimpleDateFormat("EEEE", java.util.Locale.US).format(new java.util.Date()).toLowerCase(java.util.Locale.US);
        return ((java.util.Map<String, java.util.Map<String, Object>>) backend().data().get("working_days")).get(day);
    }

    /** Opening hours that run past midnight with the current time inside them, at any hour. */
    public static String[] pastMidnight() {
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss");
        LocalTime now = LocalTime.now();
        return now.getHour() >= 2 ? new String[]{f.format(now.minusHours(1)), "01:00:00"}
                : new String[]{"22:00:00", f.format(now.plusHours(1))};
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The activity that the given one started last, created and resumed. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that a person sees on the activity's screen, one a line. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
