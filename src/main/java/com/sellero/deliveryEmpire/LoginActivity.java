/*
 * Signs the user in either with a mobile number and password or through Facebook. Both paths send
 * the same login request with LOGIN_REQUEST_ID and name this activity as the
 * RequestStatusListener. requestDone parses the reply, stores the user's details in
 * SharedPreferenceManager and opens either MainActivity with the cart or
 * LocationPermissionActivity, clearing the task. requestFailed, and a reply whose status is not 1,
 * show a Snackbar instead. The Facebook path relies on onActivityResult passing results to
 * callbackManager, which then calls the callback field.
 */
package com.sellero.deliveryEmpire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class LoginActivity extends BaseActivity implements RequestsUtils.RequestStatusListener {
    private String mobile, password;
    private EditText mobileNumberEditText, passwordEditText;
    private Button signinButton, registerButton, facebookSigninButton;
    private RelativeLayout relativeLayout;
    private TextView forgetPasswordEditText;
    private CheckBox showPasswordCheckbox;
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    /**
     * Read from the "from_cart" extra; it decides which screen a successful login opens.
     */
    private boolean isFromCart = false;
    /**
     * Both maps are rebuilt before each send, so a Facebook login never carries the password from
     * an earlier attempt.
     */
    private Map<String, String> headers, params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolbarTitle(getResources().getString(R.string.sign_in_string));
        hideBackNavigation();

        relativeLayout = (RelativeLayout) findViewById(R.id.login_main_layout);
        mobileNumberEditText = (EditText) findViewById(R.id.login_mobile_et);
        passwordEditText = (EditText) findViewById(R.id.login_password_et);
        signinButton = (Button) findViewById(R.id.login_btn);
        facebookSigninButton = (Button) findViewById(R.id.login_fb_btn);
        registerButton = (Button) findViewById(R.id.login_register_now_btn);
        forgetPasswordEditText = (TextView) findViewById(R.id.login_forget_password_tv);
        showPasswordCheckbox = (CheckBox) findViewById(R.id.login_show_pass_cb);
        // Defaults to false when the intent has no such extra.
        isFromCart = getIntent().getBooleanExtra("from_cart", false);

        loginButton = (LoginButton) findViewById(R.id.fb_login_btn);
        // This one manager receives the results in onActivityResult and passes them to the
        // callback registered on loginButton.
        callbackManager = CallbackManager.Factory.create();

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mobile is kept in a field because requestDone later saves it as the user's
                // phone.
                mobile = mobileNumberEditText.getText().toString();
                password = passwordEditText.getText().toString();

                View view_keyboard = getCurrentFocus();
                // getCurrentFocus is null when no view has focus; in that case there is no
                // keyboard to hide.
                if (view_keyboard != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view_keyboard.getWindowToken(), 0);
                }

                // Only emptiness is checked here; the number and password are otherwise sent as
                // typed.
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
                    Snackbar.make(relativeLayout, R.string.please_fill_all_fields_string, Snackbar.LENGTH_LONG).show();
                } else {
                    Log.d("APP_TAG", "OK");
                    params = new HashMap<>();
                    headers = new HashMap<>();
                    params.put("phone_number", mobile);
                    params.put("password", password);
                    // The app's current language goes in a "lang" header.
                    headers.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
                    RequestsUtils.sendJSONRequest(APIConstants.LOGIN_API, APIConstants.LOGIN_REQUEST_ID, 1, params, headers, LoginActivity.this);
                    // The progress bar is hidden again in both requestDone and requestFailed.
                    showProgressBar();
                }
            }
        });

        facebookSigninButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visible button passes the tap to the Facebook SDK's LoginButton, which
                // starts the Facebook login flow.
                loginButton.performClick();
                loginButton.setPressed(true);
                loginButton.invalidate();
                // The callback is registered after performClick but before the login result comes
                // back through onActivityResult, so it is in place when callbackManager dispatches
                // the result.
                loginButton.registerCallback(callbackManager, callback);
                loginButton.setPressed(false);
                loginButton.invalidate();
            }
        });

        forgetPasswordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Unlike the reset-password link, registering finishes this screen, so Back from
                // registration does not return here.
                LoginActivity.this.finish();
            }
        });

        showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null transformation method shows the password as plain text; the checked state
                // alone decides which form is shown.
                if (isChecked) passwordEditText.setTransformationMethod(null);
                else passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            }
        });
    }

    /**
     * callbackManager calls this once a Facebook login finishes, is cancelled or fails; cancel and
     * error only print to stdout and leave the screen as it is.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // After a successful login, asks the Graph API for the current user with the new
            // access token, then signs in to the app's server with that user's Facebook id.
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),

                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A failed request answers no object: nothing to sign in with.
                            if (object == null)
                                return;

                            // optString does not throw when "id" is missing.
                            String facebookId = object.optString("id");

                            params = new HashMap<>();
                            headers = new HashMap<>();
                            params.put("facebook_id", facebookId);
                            headers.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());

                            // Uses the same endpoint and request id as the password path, so
                            // requestDone handles both replies the same way.
                            RequestsUtils.sendJSONRequest(APIConstants.LOGIN_API, APIConstants.LOGIN_REQUEST_ID, 1, params, headers, LoginActivity.this);
                            showProgressBar();

                        }
                    });
            Bundle parameters = new Bundle();
            // Only "email" is named in the fields; the Graph API returns the user's id alongside
            // the requested fields.
            parameters.putString("fields", "email");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            System.out.println("Cancel");
        }

        @Override
        public void onError(FacebookException e) {
            System.out.println("Error");
        }
    };

    @Override
    public void requestDone(int requestType, String res) {
        hideProgressBar();
        // Replies with any other request id are ignored.
        if (requestType == APIConstants.LOGIN_REQUEST_ID) {
            Log.d("APP_TAG", "login done, res:" + res);
            try {
                JSONObject resObject = new JSONObject(res);
                // A status of 1 means success; any other value is shown as an invalid username or
                // password.
                if (resObject.getInt("status") == 1) {
                    // The reply is expected to hold data.user_info with id, username, email,
                    // fullname and total_points; a missing key throws JSONException, which is only
                    // printed, and the user stays on this screen.
                    JSONObject data = resObject.getJSONObject("data").getJSONObject("user_info");
                    SharedPreferenceManager.getInstance(getBaseContext()).setUserId(data.getString("id"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setUsername(data.getString("username"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setEmail(data.getString("email"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setFullName(data.getString("fullname"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setTotalPoints(data.getInt("total_points"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setPhone(mobile);
                    // Records that the user is now logged in.
                    SharedPreferenceManager.getInstance(getBaseContext()).setIsUserStatus(true);

                    if (isFromCart) {
                        // CLEAR_TASK combined with NEW_TASK drops every earlier screen, so Back
                        // from the next screen leaves the app instead of returning to login.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("open_cart", true);
                        intent.putExtra("is_first_time", false);
                        startActivity(intent);
                    } else
                        startActivity(new Intent(LoginActivity.this, LocationPermissionActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                } else {
                    Snackbar.make(relativeLayout, R.string.invalid_username_or_pass_string, Snackbar.LENGTH_LONG).show();
                    // Also logs out of Facebook, so a Facebook login the server rejected leaves no
                    // Facebook session and the next tap starts a fresh login.
                    LoginManager.getInstance().logOut();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int requestType) {
        hideProgressBar();
        if (requestType == APIConstants.LOGIN_REQUEST_ID) {
            // Only login failures show the connection error here.
            Snackbar.make(relativeLayout, R.string.connection_error_string, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook callback never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
