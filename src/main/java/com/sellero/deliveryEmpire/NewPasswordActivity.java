/*
 * Takes a new password for the phone number stored in preferences, submits it to the password
 * update endpoint, and sends the user to LoginActivity once the server reports success. A checkbox
 * switches the field between masked and plain text. The save handler requires at least six
 * characters, builds fresh header and parameter maps on each tap, starts the request with this
 * activity as listener and shows the progress bar, which requestDone or requestFailed hides again.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * Activity to get the new password from user to reset the old password
 */

public class NewPasswordActivity extends BaseActivity implements RequestsUtils.RequestStatusListener {
    private Button saveButton;
    private EditText newPassEt;
    private CheckBox showPassCb;
    private String password;
    private Map<String, String> header, param;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_password);
        setToolbarTitle(getString(R.string.new_pass_string));

        newPassEt = (EditText) findViewById(R.id.pass_new_tv);
        showPassCb = (CheckBox) findViewById(R.id.pass_show_pass_cb);
        saveButton = (Button) findViewById(R.id.save_new_pass_tv);

        showPassCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // A null transformation shows the text plainly; a new PasswordTransformationMethod
                // masks it again.
                if (b) {
                    newPassEt.setTransformationMethod(null);
                } else {
                    newPassEt.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                password = newPassEt.getText().toString();

                // An empty field sends nothing and shows no message; only a non-empty value
                // shorter than six, such as "abc" with length 3, shows the length error.
                if (!TextUtils.isEmpty(password)) {
                    if (password.length() >= 6) {

                        // New maps on each tap, so no key is carried over from an earlier attempt.
                        param = new HashMap<String, String>();
                        header = new HashMap<String, String>();

                        header.put("lang", SharedPreferenceManager.getInstance(getBaseContext())
                                .getLanguage());

                        // The phone saved earlier in preferences tells the server which account
                        // gets the new password.
                        param.put("phone", SharedPreferenceManager.getInstance(getBaseContext())
                                .getPhone());
                        param.put("password",password);

                        RequestsUtils.sendJSONRequest(APIConstants.UPDATE_PASSWORD_API, APIConstants.UPDATE_PASSWORD_REQUEST_ID,
                                1, param, header, NewPasswordActivity.this);
                        showProgressBar();

                    } else {
                        showMessage(getString(R.string.password_must_be_six_string));
                    }
                }
            }
        });
    }

    @Override
    public void requestDone(int requestCode, String response) {

        // Replies with other request codes are ignored and leave the progress bar as it is.
        if (requestCode == APIConstants.UPDATE_PASSWORD_REQUEST_ID) {
            hideProgressBar();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") == 1) {
                    // Calling finish removes this screen, so pressing back on the login screen
                    // does not return here.
                    startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
                    finish();
                } else {
                    showMessage(jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                // Only JSON errors are caught; the progress bar was already hidden above.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        try {
            hideProgressBar();
            // A failed request hides the bar and tells the user the connection failed, so they can
            // tap save again.
            showMessage(getString(R.string.connection_error_string));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
