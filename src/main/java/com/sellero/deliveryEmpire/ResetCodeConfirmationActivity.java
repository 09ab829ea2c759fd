/*
 * Second step of password recovery. It takes the code the user received and sends it, with the
 * phone from the "phone" intent extra and action "2", to the phone activation endpoint. On success
 * it saves the returned user id and the phone, then opens NewPasswordActivity. A server rejection
 * shows the returned message, and other failures show a connection error.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class ResetCodeConfirmationActivity extends BaseActivity implements RequestsUtils.RequestStatusListener {

    private EditText codeEditText;
    private Button confirmButton;
    private String code, phone;
    private Map<String, String> params, header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_code_confirmation);
        codeEditText = (EditText) findViewById(R.id.reset_code_et);
        confirmButton = (Button) findViewById(R.id.reset_code_btn);
        // Set by the screen that requested the code; it is sent back unchanged together with the
        // code.
        phone = getIntent().getStringExtra("phone");
        setToolbarTitle(getResources().getString(R.string.reset_password_string));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                code = codeEditText.getText().toString();
                // An empty code sends nothing and shows no message.
                if(!TextUtils.isEmpty(code)){
                    params = new HashMap<>();
                    header = new HashMap<>();
                    params.put("phone", phone);
                    params.put("action", "2");
                    params.put("mobile_code", code);
                    header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
                    // request id 12, method 1
                    RequestsUtils.sendJSONRequest(APIConstants.ACTIVATE_PHONE_API, APIConstants.RESET_PASS_CONFIRM_CODE_REQUEST_ID, 1, params, header, ResetCodeConfirmationActivity.this);
                    showProgressBar();
                }
            }
        });
    }

    @Override
    public void requestDone(int id, String result) {
        if (id == APIConstants.RESET_PASS_CONFIRM_CODE_REQUEST_ID) {
            hideProgressBar();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 1) {
                    // The user id is read from data.user_info.id; if any level is missing,
                    // JSONException shows the connection error.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data").getJSONObject("user_info");
                    SharedPreferenceManager.getInstance(getBaseContext()).setUserId(jsonObject1.getString("id"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setPhone(phone);
                    // This screen is not finished, so pressing back on the new-password screen
                    // returns here.
                    startActivity(new Intent(ResetCodeConfirmationActivity.this, NewPasswordActivity.class));

                }
                else {
                    showMessage(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMessage(getString(R.string.connection_error_string));
            }
        }
    }

    @Override
    public void requestFailed(int id) {
        // Runs for any request id; any exception while hiding the spinner or showing the message
        // is caught and printed.
        try {
            hideProgressBar();
            showMessage(getString(R.string.connection_error_string));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
