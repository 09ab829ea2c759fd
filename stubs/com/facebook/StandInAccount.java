// Stand-in for the Facebook SDK (sign-in service not available here): the settings that name the signed-in account.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Helper of the Facebook stand-in (not part of the real SDK's API). The account that a login or
 * share acts for is named by system properties, read each time they are needed:
 * <ul>
 * <li>{@code facebook.account.id}: the account id; unset or blank means nobody is signed in to
 * Facebook on this device, so a login or share is cancelled.</li>
 * <li>{@code facebook.account.name}: the name the "me" request answers (default "Facebook user
 * &lt;id&gt;").</li>
 * <li>{@code facebook.account.email}: the e-mail the "me" request answers when asked for it;
 * unset means the account shares no e-mail.</li>
 * </ul>
 * The current access token is kept in the app's SharedPreferences (file "facebook_stand_in"), so
 * it survives restarts like a real session and a fresh install starts signed out.
 */
public final class StandInAccount {

    public static final String ACCOUNT_ID_PROPERTY = "facebook.account.id";
    public static final String ACCOUNT_NAME_PROPERTY = "facebook.account.name";
    public static final String ACCOUNT_EMAIL_PROPERTY = "facebook.account.email";

    private static final String PREFS = "facebook_stand_in";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";

    /** Used only when no application context can be found. */
    private static AccessToken fallbackToken;

    private StandInAccount() {
    }

    /** The configured account id, or null when none is set. */
    public static String configuredAccountId() {
        String id = System.getProperty(ACCOUNT_ID_PROPERTY);
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        return id.trim();
    }

    /**
     * Signs in the configured account: issues it a new token and makes that token current.
     * Returns the token, or null (leaving the current token alone) when no account is set.
     */
    public static AccessToken signIn() {
        String userId = configuredAccountId();
        if (userId == null) {
            return null;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId);
        saveToken(token);
        return token;
    }

    /** Forgets the current token. */
    public static void signOut() {
        saveToken(null);
    }

    static String nameOf(String userId) {
        String name = System.getProperty(ACCOUNT_NAME_PROPERTY);
        if (name == null || name.trim().isEmpty()) {
            return "Facebook user " + userId;
        }
        return name.trim();
    }

    static String emailOf(String userId) {
        String email = System.getProperty(ACCOUNT_EMAIL_PROPERTY);
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        return email.trim();
    }

    static synchronized AccessToken loadToken() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return fallbackToken;
        }
        String token = prefs.getString(KEY_TOKEN, null);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (token == null || userId == null) {
            return null;
        }
        return new AccessToken(token, userId);
    }

    static synchronized void saveToken(AccessToken accessToken) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            fallbackToken = accessToken;
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (accessToken == null) {
            editor.remove(KEY_TOKEN).remove(KEY_USER_ID);
        } else {
            editor.putString(KEY_TOKEN, accessToken.token).putString(KEY_USER_ID, accessToken.userId);
        }
        editor.commit();
    }

    private static SharedPreferences prefs() {
        Context context = currentApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The running Application, found the way the framework itself knows it; null if none. */
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
