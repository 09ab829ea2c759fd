// Stand-in for the Facebook SDK (sign-in service not available here): the login button.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * A button that logs in with Facebook when clicked. The stand-in login has no Facebook screen: a
 * click schedules the login on the main thread (as the real result also arrives later), and then
 * signs in the account named by the system property {@code facebook.account.id}, read at that
 * moment. The callback registered by then gets onSuccess with a LoginResult carrying that
 * account's token, or onCancel when no account is set. A click always signs in anew, even when a
 * token is already current.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setClickable(true);
    }

    /** Routes the results of the next logins to {@code callback}; it replaces any earlier one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logInConfiguredAccount(callback);
            }
        });
        return true;
    }
}
