/*
 * Settings screen with two toggles for image download and notifications, both backed by
 * SharedPreferenceManager, plus a language label. Each switch starts from the stored value and
 * writes every change straight back. Tapping the language label does not change anything here; it
 * sends an app-wide broadcast for a receiver elsewhere to act on.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import utils.SharedPreferenceManager;

public class LnaguageFragment extends Fragment {

    private SwitchButton imageSwitchButton, notificationSwitchBurroon;
    private TextView langTv;
    public LnaguageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lnaguage, container, false);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.lang_notifications_image_string));

        imageSwitchButton = (SwitchButton) view.findViewById(R.id.pics_switch);
        notificationSwitchBurroon = (SwitchButton) view.findViewById(R.id.notification_switch);
        langTv = (TextView) view.findViewById(R.id.confirm_address_city_tv);

        // The initial states are applied before the listeners are attached, so loading them does
        // not pass through the listeners and rewrite the preferences.
        if (SharedPreferenceManager.getInstance(getContext()).getDownloadImageState())
            imageSwitchButton.setChecked(true);
        else imageSwitchButton.setChecked(false);

        if (SharedPreferenceManager.getInstance(getContext()).getNotificationStatus())
            notificationSwitchBurroon.setChecked(true);
        else notificationSwitchBurroon.setChecked(false);

        imageSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is persisted immediately. There is no save step, so leaving the
                // screen keeps whatever the switches show.
                if (isChecked)
                SharedPreferenceManager.getInstance(getContext()).setDownloadImageState(true);
                else
                    SharedPreferenceManager.getInstance(getContext()).setDownloadImageState(false);
            }
        });

        notificationSwitchBurroon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    SharedPreferenceManager.getInstance(getContext()).setNotificationStatus(true);
                else
                    SharedPreferenceManager.getInstance(getContext()).setNotificationStatus(false);
            }
        });

        langTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts action "call.favfragment" with "type" set to "lang_c". Any language
                // change happens in whichever receiver handles that action.
                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type" , "lang_c"));
            }
        });

        return view;
    }

}
