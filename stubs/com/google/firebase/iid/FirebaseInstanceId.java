// Stand-in for Firebase Instance ID (not available here): the device's push token.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this install a device token: made once, from a random UUID, and kept in the app's
 * SharedPreferences (file "firebase_iid_stand_in"), so it stays the same across restarts and a
 * fresh install gets a new one. When no application is running it is kept in memory instead.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "firebase_iid_stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private static String memoryToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token of this install, made on first use. */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            Context context = currentApplication();
            if (context == null) {
                if (memoryToken == null) {
                    memoryToken = newToken();
                }
                return memoryToken;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = newToken();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString();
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
