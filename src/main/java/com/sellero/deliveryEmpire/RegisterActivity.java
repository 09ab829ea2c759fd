/*
 * Collects a full name, phone number and password, checks them locally, and posts them to the
 * registration endpoint. The reply arrives asynchronously in requestDone, because this activity is
 * the request listener. On success the returned user id and the name and phone typed at send time
 * are saved, the user flag is set, and ActiveAccountActivity opens on a fresh task with the phone
 * passed along. A server rejection shows the returned message, and transport or parse failures
 * show a connection error. A sign-in button switches to LoginActivity, and a checkbox toggles
 * password masking.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class RegisterActivity extends BaseActivity implements RequestsUtils.RequestStatusListener {

    private EditText mobileEditText, nameEditText, passwordEditText;
    private CheckBox showPasswordCheckbox;
    private RelativeLayout relativeLayout;
    private Button registerButton, signinButton;
    /**
     * Filled on each register click and read again in requestDone, so the stored name and phone
     * are those of the latest submitted attempt.
     */
    private String mobile, name, password;
    /**
     * Rebuilt for every submission: params is the form body, and header carries the language and
     * content type.
     */
    private Map<String, String> params, header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setToolbarTitle(getResources().getString(R.string.sign_new_account_string));
        hideBackNavigation();
        // Anchor view for every Snackbar this screen shows.
        relativeLayout = (RelativeLayout) findViewById(R.id.register_main_layout);
        nameEditText = (EditText) findViewById(R.id.register_name_et);
        mobileEditText = (EditText) findViewById(R.id.register_mobile_et);
        passwordEditText = (EditText) findViewById(R.id.register_password_et);
        showPasswordCheckbox = (CheckBox) findViewById(R.id.register_show_pass_cb);
        registerButton = (Button) findViewById(R.id.register_btn);
        signinButton = (Button) findViewById(R.id.register_login_btn);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden only when a view holds focus; the token comes from the
                // clicked button's window.
                if (getCurrentFocus() != null) {
                    //method to hide keyboard on button click
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                name = nameEditText.getText().toString();
                mobile = mobileEditText.getText().toString();
                password = passwordEditText.getText().toString();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
                    // The phone must match the platform phone pattern and be longer than six
                    // characters: "123456" fails the length test, while "1234567" passes it.
                    if(!Patterns.PHONE.matcher(mobile).matches() || mobile.length() <= 6){
                        Snackbar.make(relativeLayout, R.string.please_emter_valid_phone_string, Snackbar.LENGTH_LONG).show();
                    }
                    else if (password.length() < 6) {
                        // Passwords shorter than six characters are rejected; exactly six is
                        // accepted.
                        Snackbar.make(relativeLayout, R.string.password_must_be_six_string, Snackbar.LENGTH_LONG).show();
                    } else {
                        params = new HashMap<>();
                        header = new HashMap<>();
                        params.put("password", password);
                        params.put("fullname", name);
                        params.put("phone", mobile);
                        // The language saved in preferences is sent as the lang header.
                        header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
                        header.put("Content-Type", "application/x-www-form-urlencoded");
                        // request id 2, method 1
                        RequestsUtils.sendJSONRequest(APIConstants.REGISTER_API, APIConstants.REGISTER_REQUEST_ID, 1, params, header, RegisterActivity.this);
                        // The spinner is shown after sending; requestDone and requestFailed both
                        // hide it.
                        showProgressBar();
                    }
                } else {
                    // Any empty field stops the request before the format checks run.
                    Snackbar.make(relativeLayout, R.string.please_fill_all_fields_string, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish removes this screen, so pressing back on the login screen does not return
                // here.
                finish();
            }
        });

        showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked removes the transformation so the password shows as plain text;
                // unchecked restores dot masking.
                if (b) {
                    passwordEditText.setTransformationMethod(null);
                } else {
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    @Override
    public void requestDone(int id, String result) {
        // The spinner is hidden before the id check, so any response ends it.
        hideProgressBar();
        if (id == APIConstants.REGISTER_REQUEST_ID) {
            Log.d("LAMSA_TAG", "Register done");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // Status 1 means success, and any other value shows the server's message. A
                // missing key or a malformed body raises JSONException, which shows the connection
                // error.
                if (jsonObject.getInt("status") == 1) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    SharedPreferenceManager.getInstance(getBaseContext()).setUserId(jsonObject1.getString("user_id"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setFullName(name);
                    SharedPreferenceManager.getInstance(getBaseContext()).setPhone(mobile);
                    Intent intent = new Intent(RegisterActivity.this, ActiveAccountActivity.class).putExtra("phone", mobile);
                    // Clearing the task leaves the activation screen as the only screen, so back
                    // cannot return to registration.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SharedPreferenceManager.getInstance(getBaseContext()).setIsUserStatus(true);
                    startActivity(intent);
                    finish();
                } else {
                    Snackbar.make(relativeLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Snackbar.make(relativeLayout, R.string.connection_error_string, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void requestFailed(int id) {
        hideProgressBar();
        if (id == APIConstants.REGISTER_REQUEST_ID) {
            // Only failures of the registration request show a message, though the spinner is
            // hidden for any id.
            Snackbar.make(relativeLayout, R.string.connection_error_string, Snackbar.LENGTH_LONG).show();
        }
    }
}
