/*
 * First step of password recovery. It sends the typed phone number to the reset-code endpoint.
 * When the server answers with status 1, it opens ResetCodeConfirmationActivity with that phone in
 * the "phone" extra, so the next step can send it with the code. A rejection shows the server
 * message, and transport or parse failures show a connection error. A second button opens the
 * dialer on a fixed number.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.net.Uri;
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

public class ResetPasswordActivity extends BaseActivity implements RequestsUtils.RequestStatusListener{


    private Button contactUsButton, resetButton;
    private EditText passwordEditText;
    private Map<String, String> params, header;
    /**
     * Set on each reset click and read in requestDone, so the phone passed on is the one from the
     * latest click.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setToolbarTitle(getResources().getString(R.string.reset_password_string));
        hideBackNavigation();
        // This field holds the phone number; its text is what is sent as "phone".
        passwordEditText = (EditText) findViewById(R.id.reset_pass_number_et);
        contactUsButton = (Button) findViewById(R.id.reset_password_contact_btn);
        resetButton = (Button) findViewById(R.id.reset_pass_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = passwordEditText.getText().toString();
                // Empty input sends nothing and shows no message.
                if (!TextUtils.isEmpty(phone)){
                    params = new HashMap<>();
                    header = new HashMap<>();
                    params.put("phone", phone);
                    header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
                    // request id 11, method 1
                    RequestsUtils.sendJSONRequest(APIConstants.RESET_PASSWORD_CODE_API, APIConstants.RESET_PASSWORD_CODE_REQUEST_ID, 1, params, header, ResetPasswordActivity.this);
                    showProgressBar();
                }
            }
        });

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_DIAL only fills in the dialer, and the user still has to place the
                    // call. If no app can handle it, startActivity throws, and the catch prints
                    // the error.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0500000000", null));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void requestDone(int id, String result) {
        if(id == APIConstants.RESET_PASSWORD_CODE_REQUEST_ID){
            hideProgressBar();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.getInt("status") == 1){
                    Intent intent = new Intent(ResetPasswordActivity.this, ResetCodeConfirmationActivity.class);
                    intent.putExtra("phone", phone);
                    // This activity stays on the back stack, so the user can come back and request
                    // another code.
                    startActivity(intent);
                }

                else{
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
        // Not filtered by id; any failure while updating the UI is caught and printed.
        try {
            hideProgressBar();
            showMessage(getString(R.string.connection_error_string));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
