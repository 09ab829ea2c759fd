/*
 * Asks the user how they heard of the app, chosen from four tappable labels, and sends the answer
 * to the server. The labels act as a single-choice group: each click marks one label with a check
 * drawable, clears the other three, and records a number from 1 to 4 in selected. The code field
 * is enabled only for option 4. The send button builds the request from selected, and requestDone
 * closes the screen when the server reports status 1.
 */
package com.sellero.deliveryEmpire;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class HowYouKnowUsActivity extends BaseActivity implements RequestsUtils.RequestStatusListener {


    private TextView fbTv, twitterTv, adTv, friendTv;
    private EditText codeRt;
    private Button sendBtn;
    private String link;
    private Map<String, String> param, header;
    /**
     * 1 to 4 correspond to fbTv, twitterTv, adTv and friendTv in that order. The value is sent as
     * the "option" parameter.
     */
    private int selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_you_know_us);

        hideBackNavigation();
        setToolbarTitle(getString(R.string.how_you_know_us_string));

        fbTv = (TextView) findViewById(R.id.know_fb_tv);
        twitterTv = (TextView) findViewById(R.id.know_twitter_tv);
        adTv = (TextView) findViewById(R.id.know_ad_tv);
        friendTv = (TextView) findViewById(R.id.know_friend_tv);
        codeRt = (EditText) findViewById(R.id.know_code);
        sendBtn = (Button) findViewById(R.id.know_btn);

        // The flag is stored as soon as the screen opens, before any answer has been sent or
        // confirmed.
        SharedPreferenceManager.getInstance(getBaseContext()).setKnowStatus(true);
        header = new HashMap<>();
        param = new HashMap<>();

        // The starting state is the same as clicking fbTv: option 1 is selected and the code field
        // is disabled.
        select(fbTv);
        unselect(twitterTv);
        unselect(friendTv);
        unselect(adTv);
        codeRt.setEnabled(false);
        selected = 1;

        fbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(fbTv);
                unselect(twitterTv);
                unselect(friendTv);
                unselect(adTv);
                codeRt.setEnabled(false);
                selected = 1;
            }
        });

        twitterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselect(fbTv);
                select(twitterTv);
                unselect(friendTv);
                unselect(adTv);
                codeRt.setEnabled(false);
                selected = 2;
            }
        });

        adTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselect(fbTv);
                unselect(twitterTv);
                unselect(friendTv);
                select(adTv);
                codeRt.setEnabled(false);
                selected = 3;
            }
        });

        friendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselect(fbTv);
                unselect(twitterTv);
                select(friendTv);
                unselect(adTv);
                // friendTv is the only option that enables the code field, and option 4 is the
                // only one that sends "code".
                codeRt.setEnabled(true);
                selected = 4;
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                link = APIConstants.KNOW_API;
                link = link.replace("[user_id]", SharedPreferenceManager.getInstance(getBaseContext()).getUserId());
                header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
                // header and param are fields reused on every send. Their keys are overwritten
                // each time rather than rebuilt.
                param.put("option", String.valueOf(selected));
                // Removing "code" for the other options keeps a code entered earlier, under option
                // 4, from being sent with a later choice.
                if (selected == 4)
                    param.put("code", codeRt.getText().toString());
                else
                    param.remove("code");

                // The reply is matched in requestDone and requestFailed by KNOW_REQUEST_ID. Both
                // hide the progress bar shown here.
                RequestsUtils.sendJSONRequest(link, APIConstants.KNOW_REQUEST_ID, 1, param, header, HowYouKnowUsActivity.this);
                showProgressBar();
            }
        });
    }



    /**
     * The check drawable goes on the left for "ar" and on the right for any other language. Only
     * one drawable slot is set, so the other three are cleared.
     */
    private void select(TextView view) {
        if (SharedPreferenceManager.getInstance(getBaseContext()).getLanguage().equals("ar"))
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_selected, 0, 0, 0);
        else
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_location_selected, 0);

    }

    /**
     * Clears all four compound drawables, which removes the selection mark.
     */
    private void unselect(TextView view) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    @Override
    public void requestDone(int requestCode, String response) {
        try {
            if (requestCode == APIConstants.KNOW_REQUEST_ID) {
                hideProgressBar();
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");

                // Status 1 shows the success text and closes the screen. Any other status shows
                // the server's "message" text and keeps the screen open so the user can resend.
                if (status == 1) {
                    showMessage(getString(R.string.sent_done_string));
                    finish();
                }
                else {
                    showMessage(jsonObject.getString("message"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        // Only failures for this screen's request code are handled. The try keeps UI errors from
        // propagating.
        if (requestCode == APIConstants.KNOW_REQUEST_ID) {
            try {
                hideProgressBar();
                showMessage(getString(R.string.connection_error_string));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
