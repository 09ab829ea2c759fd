/*
 * Lets the user change their password. onCreateView sets up the toolbar of the host MainActivity
 * and wires two show-password checkboxes and a save button. On save, both fields are validated
 * before the phone, new password and old password are posted to the update-password endpoint. The
 * fragment is its own RequestStatusListener, so the result comes back through requestDone or
 * requestFailed. Both hide the progress bar shown before sending and turn the outcome into a
 * message. The param and header maps are created once per view and reused on every save.
 */
package com.sellero.deliveryEmpire;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * Must be hosted by MainActivity, because every UI call casts getActivity() to it; another host
 * would throw ClassCastException.
 */
public class PasswordFragment extends Fragment implements RequestsUtils.RequestStatusListener{

    private EditText oldPassEt,newPassEt;
    private CheckBox showPassCb,showNewPassCb;
    private Button saveButton;
    /**
     * Reused across saves: put overwrites the same three keys each time, so entries do not pile
     * up.
     */
    private Map<String,String> param;
    private Map<String,String> header;
    private String newPass,oldPass;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).hideBackNavigation();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.password_string));
        oldPassEt = (EditText) view.findViewById(R.id.pass_old_tv);
        newPassEt = (EditText) view.findViewById(R.id.pass_new_tv);
        showPassCb = (CheckBox) view.findViewById(R.id.pass_show_pass_cb);
        showNewPassCb = (CheckBox) view.findViewById(R.id.pass_show_new_pass_cb);
        saveButton = (Button) view.findViewById(R.id.pass_btn);
        param = new HashMap<>();
        header = new HashMap<>();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPass = oldPassEt.getText().toString();
                newPass = newPassEt.getText().toString();
                // The empty check runs before the length check, so a blank new password gets the
                // fill-all-fields message rather than the six-character one.
                if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)){
                    ((MainActivity)getActivity()).showMessage(getString(R.string.err_fill_all_field_string));
                }else {
                    // Only the new password is length-checked: "abc12" (5 chars) is rejected and
                    // "abc123" passes, while the old password is sent as typed.
                    if (newPass.length() < 6){
                        ((MainActivity)getActivity()).showMessage(getString(R.string.password_must_be_six_string));
                    }else {
                        // Language and phone are read from shared preferences at click time, so
                        // values changed elsewhere apply to the next save.
                        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
                        param.put("phone",SharedPreferenceManager.getInstance(getContext()).getPhone());
                        param.put("password", newPass);
                        param.put("old_password", oldPass);
                        ((MainActivity)getActivity()).showProgressBar();
                        // The request id is echoed back to the callbacks, which use it to ignore
                        // responses meant for other requests.
                        RequestsUtils.sendJSONRequest(APIConstants.UPDATE_PASSWORD_API, APIConstants.UPDATE_PASSWORD_REQUEST_ID, 1, param, header, PasswordFragment.this);
                    }
                }
            }
        });

        showPassCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // A null transformation shows plain text; unchecking restores masking with a
                    // fresh PasswordTransformationMethod.
                    oldPassEt.setTransformationMethod(null);
                } else {
                    oldPassEt.setTransformationMethod(new PasswordTransformationMethod());
                }


            }
        });

        showNewPassCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    newPassEt.setTransformationMethod(null);
                } else {
                    // Same toggle as above, applied to the new-password field.
                    newPassEt.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        return view;
    }

    @Override
    public void requestDone(int requestId, String response) {
        // Status 1 means saved and 2 means the old password was wrong; any other status, non-JSON
        // text or a missing int status shows the connection error.
        if (requestId == APIConstants.UPDATE_PASSWORD_REQUEST_ID){
            // The progress bar is hidden first, so it disappears even when parsing throws.
            try {
                ((MainActivity)getActivity()).hideProgressBar();
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") == 1){
                    ((MainActivity)getActivity()).showMessage(getString(R.string.done_save_data_string));
                }else if (jsonObject.getInt("status") == 2){
                    ((MainActivity)getActivity()).showMessage(getString(R.string.err_old_pass_wrong_string));
                }else {
                    ((MainActivity)getActivity()).showMessage(getString(R.string.err_connection_string));
                }
            }catch (Exception e){
                e.printStackTrace();
                ((MainActivity)getActivity()).showMessage(getString(R.string.err_connection_string));
            }
        }
    }

    @Override
    public void requestFailed(int requestId) {
        if (requestId == APIConstants.UPDATE_PASSWORD_REQUEST_ID){
            // The catch stops a failure in these UI calls, such as a missing host, from escaping
            // the callback.
            try {
                ((MainActivity)getActivity()).hideProgressBar();
                ((MainActivity)getActivity()).showMessage(getString(R.string.err_connection_string));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
