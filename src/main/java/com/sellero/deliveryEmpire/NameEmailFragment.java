/*
 * Lets the user change the profile's full name and email, showing the stored values as hints and
 * sending a form-encoded update request when the save button is tapped. The click handler fills
 * each blank field from its hint, checks the email pattern, fills the header and parameter maps,
 * hands them to RequestsUtils with this fragment as listener, and then shows the host's progress
 * bar. The reply arrives in requestDone, which hides the bar and, on a status of 1, copies the
 * sent name and email into SharedPreferenceManager. The host must be a MainActivity, since every
 * toolbar and progress call casts getActivity() to it.
 */
package com.sellero.deliveryEmpire;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * Fragment for changing the user name and email
 */

public class NameEmailFragment extends Fragment implements RequestsUtils.RequestStatusListener {
    private EditText nameEditText, mailEditText;
    private Button saveButton;
    /**
     * Written by the click handler and read again in requestDone, so a success stores exactly the
     * values that were sent.
     */
    private String name, email;
    private LinearLayout linearLayout;
    /**
     * Both maps are created once per view and reused; put overwrites the same keys on each save,
     * so repeated taps send only the latest values.
     */
    private Map<String, String> header, param;
    private String link;

    public NameEmailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_name_email, container, false);

        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).hideBackNavigation();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.name_and_mail_string));


        nameEditText = (EditText) view.findViewById(R.id.name_et);
        mailEditText = (EditText) view.findViewById(R.id.mail_et);
        saveButton = (Button) view.findViewById(R.id.name_mail_btn);
        linearLayout = (LinearLayout) view.findViewById(R.id.name_mail_layout);

        header = new HashMap<String, String>();
        param = new HashMap<String, String>();

        // The hints show the currently saved profile and also serve as the fallback values for
        // blank fields.
        nameEditText.setHint(SharedPreferenceManager.getInstance(getContext())
                .getFullName());
        mailEditText.setHint(SharedPreferenceManager.getInstance(getContext())
                .getEmail());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameEditText.getText().toString();
                email = mailEditText.getText().toString();

                // Only the case where both fields are blank is rejected; one filled field is
                // enough to go on.
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(email)) {
                    Snackbar.make(linearLayout, R.string.err_fill_all_field_string,
                            Snackbar.LENGTH_LONG).show();
                } else {
                    // Empty fields fall back to the currently saved values shown as hints
                    if (TextUtils.isEmpty(name)) {
                        name = nameEditText.getHint().toString();
                    }
                    // Spaces are stripped before the blank test, so an email of only spaces, such
                    // as "  ", also falls back to the saved one.
                    if (TextUtils.isEmpty(email.replace(" ", ""))) {
                        email = mailEditText.getHint().toString();
                    }
                    // The pattern check runs after the fallback, so a stored email that does not
                    // match also blocks the request.
                    if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
                        header.put("Content-Type", "application/x-www-form-urlencoded");

                        param.put("fullname", name);
                        param.put("email", email);

                        // The user id from preferences replaces the "[user_id]" placeholder in the
                        // endpoint template.
                        link = APIConstants.UPDATE_PROFILE_API
                                .replace("[user_id]", SharedPreferenceManager
                                        .getInstance(getContext())
                                        .getUserId());

                        // The request code lets requestDone recognise this reply; the progress bar
                        // shown next is hidden by both requestDone and requestFailed.
                        RequestsUtils.sendJSONRequest(link, APIConstants.UPDATE_PROFILE_REQUEST_ID, 2, param, header,
                                NameEmailFragment.this);
                        ((MainActivity) getActivity()).showProgressBar();
                    } else {
                        Snackbar.make(linearLayout, R.string.err_enter_valid_email_string,
                                Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });
        return view;
    }

    @Override
    public void requestDone(int requestCode, String response) {
        try {

            ((MainActivity) getActivity()).hideProgressBar();

            if (requestCode == APIConstants.UPDATE_PROFILE_REQUEST_ID) {

                JSONObject jsonObject = new JSONObject(response);
                // A status of 1 means success; any other status shows the server's "message" field
                // instead.
                if (jsonObject.getInt("status") == 1) {
                    Snackbar.make(linearLayout, R.string.done_save_data_string, Snackbar.LENGTH_LONG)
                            .show();
                    // Preferences change only after the server confirms, so the hints on the next
                    // visit show saved data.
                    SharedPreferenceManager.getInstance(getContext()).setFullName(name);
                    SharedPreferenceManager.getInstance(getContext()).setEmail(email);

                } else {
                    Snackbar.make(linearLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Catches JSON parse errors and a null activity after the fragment is detached; the
            // error is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        // On failure only the progress bar is hidden; the user gets no message here.
        try {
            ((MainActivity) getActivity()).hideProgressBar();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
