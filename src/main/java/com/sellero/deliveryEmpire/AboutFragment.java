/*
 * Shows an about screen whose rows either broadcast a "call.favfragment" intent carrying a "type"
 * extra or open a web page in an external viewer. On creation it sets up the MainActivity toolbar
 * with a white back arrow and registers itself with the activity for toolbar events. A back press
 * pops the fragment back stack.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment implements BaseActivity.ToolbarItemClicked {

    private TextView aboutTv, aboutDevTv;
    private TextView termsOfUseTv;
    private TextView privacyAndPolictTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts below require the hosting activity to be a MainActivity; any other host throws
        // ClassCastException here.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.about_string));

        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).showBack();

        ((MainActivity) getActivity()).assignInterface(this);

        ((MainActivity) getActivity()).hideCartIcon();


        aboutTv = view.findViewById(R.id.about_app_tv);
        aboutDevTv = view.findViewById(R.id.about_dev_tv);
        termsOfUseTv = view.findViewById(R.id.terms_of_use_tv);
        privacyAndPolictTv = view.findViewById(R.id.privacy_and_policy_tv);


        // The three rows below differ only in the "type" extra of the broadcast: "about_dev",
        // "about_app" and "privacy_policy".
        aboutDevTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "about_dev"));

            }
        });
        aboutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "about_app"));

            }
        });

        termsOfUseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "privacy_policy"));

            }
        });

        privacyAndPolictTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the address with ACTION_VIEW; if starting the activity throws, for example
                // when no installed app can handle it, the exception is dropped and the tap does
                // nothing.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://delivery-app.example/index.php/register/privacy_policy"));
                    startActivity(i);
                } catch (Exception e) {

                }            }
        });
        return view;
    }

    @Override
    public void cartPressed() {

    }

    @Override
    public void favPressed() {

    }

    @Override
    public void cartExistPressed() {

    }

    @Override
    public void backPressed() {
        // Undoes the most recent back-stack transaction of the activity's fragment manager.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
