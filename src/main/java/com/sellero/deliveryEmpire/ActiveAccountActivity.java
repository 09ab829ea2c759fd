/*
 * Activates a newly registered account by sending the code the user received, and also lets the
 * user correct the shown number, ask for a fresh code or open the dialer to call for help. The
 * user id comes from SharedPreferenceManager and the number from the launching intent's "phone"
 * extra. The activate button and the resend link each build new params and header maps, pass this
 * activity as the listener to RequestsUtils.sendJSONRequest and show the shared progress bar.
 * requestDone and requestFailed hide the bar again and branch on the request id. A successful
 * activation opens LocationPermissionActivity and finishes this screen.
 */
package com.sellero.deliveryEmpire;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * This is ActiveAccountActivity class responsible for user account activation.
 *
 * */

public class ActiveAccountActivity extends BaseActivity implements RequestsUtils.RequestStatusListener {

    /**
     * Read once in onCreate and sent as "user_id" by both the activate and the resend request.
     */
    private String userId;
    private TextView mobileNumberTextView , editTextView , resendCodeTextView;
    private EditText codeEditText;
    private Button activateButton , contactUsButton;
    /**
     * mobile starts as the intent extra and is replaced only by an accepted edit in the dialog; it
     * feeds the label, but neither request sends it. code keeps the text read from the code field
     * on the last activate tap.
     */
    private String mobile , code;
    private RelativeLayout relativeLayout;
    /**
     * Both are reassigned to new maps before every request, so a resend after an activate does not
     * carry over mobile_code.
     */
    private Map<String, String> params, header;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_account);
        setToolbarTitle(getResources().getString(R.string.active_account_by_mobile_string));
        hideBackNavigation();

        // If the "phone" extra is missing this is null, and the ""+mobile used for the label then
        // shows the text "null" instead of throwing.
        mobile = getIntent().getStringExtra("phone");
        userId = SharedPreferenceManager.getInstance(getBaseContext()).getUserId();
        Log.d("APP_TAG", "User ID: "+userId);




        //initialize views
        relativeLayout = (RelativeLayout) findViewById(R.id.activate_main_layout);
        mobileNumberTextView = (TextView) findViewById(R.id.active_account_number_tv);
        editTextView = (TextView) findViewById(R.id.active_account_edit_tv);
        resendCodeTextView = (TextView) findViewById(R.id.active_resend_code_tv);
        codeEditText = (EditText) findViewById(R.id.active_code_et);
        activateButton = (Button) findViewById(R.id.activate_account_btn);
        contactUsButton = (Button) findViewById(R.id.activate_contact_btn);


        //show the current mobile number
        mobileNumberTextView.setText(""+mobile);




        //assign listener to "Edit Text View"
        editTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {


                // The dialog's field is prefilled with the current number so it can be edited
                // rather than retyped.
                final EditText input = new EditText(ActiveAccountActivity.this);
                input.setText(""+mobile);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActiveAccountActivity.this);
                builder.setTitle(getString(R.string.enter_new_phone_string));
                builder.setView(input);
                builder.setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // An empty entry, or one that Patterns.PHONE rejects, just closes the
                        // dialog with nothing changed and no message; an accepted one updates the
                        // label and mobile together.
                        if (!TextUtils.isEmpty(input.getText().toString())){
                            if (Patterns.PHONE.matcher(input.getText().toString()).matches()){
                                mobileNumberTextView.setText(""+input.getText().toString());
                                mobile = input.getText().toString();

                            }
                        }
                    }
                });
                // The empty handler is enough here because AlertDialog dismisses itself when
                // either button is tapped.
                builder.setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                builder.show();

            }
        });




        //assign listener to "activate button"
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty only rejects an empty string, so a code made of spaces passes
                // the check and is sent as typed.
                code = codeEditText.getText().toString();

                if (TextUtils.isEmpty(code)) {
                    Snackbar.make(relativeLayout, R.string.please_enter_activate_code_string, Snackbar.LENGTH_LONG).show();
                } else {

                    //activate user
                    // Prepear params and headers
                    params = new HashMap<>();
                    header = new HashMap<>();
                    params.put("user_id", userId);
                    params.put("mobile_code", code);
                    params.put("action", "1");

                    // The stored app language goes in the "lang" header of every request built
                    // here.
                    header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());

                    // method 1 (POST), request code 3 (activate)
                    RequestsUtils.sendJSONRequest(APIConstants.ACTIVATE_PHONE_API,
                            APIConstants.ACTIVATE_PHONE_REQUEST_ID,
                            1,
                            params,
                            header, ActiveAccountActivity.this);

                    // The bar is shown after the request is queued and is hidden again by
                    // requestDone or requestFailed.
                    showProgressBar();

                }

            }
        });


        //assign listener to "contact us button"
        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL opens the dialer with the number filled in but leaves placing the
                // call to the user, so no call permission is needed.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0555010000", null));
                startActivity(phoneIntent);
            }
        });



        //when user press "resend code"
        resendCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Prepear params and headers
                params = new HashMap<>();
                header = new HashMap<>();
                // A resend carries no code, only the user id and the action value.
                params.put("user_id", userId);
                params.put("action", "1");

                header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());

                // method 1 (POST), request code 4 (resend code)
                RequestsUtils.sendJSONRequest(APIConstants.RESEND_ACTIVATE_CODE_API,
                        APIConstants.RESEND_CODE_REQUEST_ID,
                        1,
                        params,
                        header, ActiveAccountActivity.this);

                showProgressBar();

            }
        });



    }

    @Override
    public void requestDone(int requestCode, String jsonObjectString) {
        // Hidden before any branching, so every reply clears the bar, even one with an unknown
        // request id.
        hideProgressBar();
        if (requestCode == APIConstants.ACTIVATE_PHONE_REQUEST_ID){
            Log.d("APP_TAG","Activate done");
            // If the body is not JSON or has no integer "status", a JSONException is thrown and the
            // connection error is shown.
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);
                // Status 1 means activated. Any other status shows the reply's "message"; if that
                // key is absent, getString throws and the catch shows the connection error
                // instead.
                if (jsonObject.getInt("status") == 1) {
                    startActivity(new Intent(ActiveAccountActivity.this,LocationPermissionActivity.class));
                    // Finishing removes this screen, so backing out of the next one does not
                    // return to activation.
                    finish();
                } else {

                    //show error message
                    Snackbar.make(relativeLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Snackbar.make(relativeLayout, R.string.connection_error_string, Snackbar.LENGTH_LONG).show();
            }
        }else if(requestCode == APIConstants.RESEND_CODE_REQUEST_ID){
            Log.d("APP_TAG","Resend done");

            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);
                // Only status 1 gets feedback. Any other status on a resend shows nothing, and
                // only an unreadable reply reaches the error snackbar.
                if (jsonObject.getInt("status") == 1) {
                    Snackbar.make(relativeLayout, R.string.resend_code_done_string, Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Snackbar.make(relativeLayout, R.string.connection_error_string, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        // Failure shows the same connection error for both requests; the request id only changes
        // the log line.
        hideProgressBar();
        if (requestCode == APIConstants.ACTIVATE_PHONE_REQUEST_ID){
            Log.d("APP_TAG","Activate failed");
        }else if (requestCode == APIConstants.RESEND_CODE_REQUEST_ID){
            Log.d("APP_TAG","Resend failed");
        }
        Snackbar.make(relativeLayout, R.string.connection_error_string, Snackbar.LENGTH_LONG).show();
    }
}
