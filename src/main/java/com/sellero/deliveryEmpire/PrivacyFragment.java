/*
 * Shows the privacy policy in a WebView. It loads the bundled -en asset page when the stored
 * language is "en" and the -ar page for any other value. onCreateView styles the host
 * MainActivity's toolbar and hides its cart and favourite icons. It also registers the fragment
 * through assignInterface, so a toolbar back press reaches backPressed, which pops the back stack.
 */
package com.sellero.deliveryEmpire;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import utils.SharedPreferenceManager;

public class PrivacyFragment extends Fragment implements BaseActivity.ToolbarItemClicked{

    private WebView webView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_privacy, container, false);
        ((MainActivity)getActivity()).showToolbar();
        ((MainActivity)getActivity()).setGradientToolbar();
        ((MainActivity)getActivity()).setTitleTextWhite();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.privacy_policy_string));
        ((MainActivity)getActivity()).hideFavIcon();
        ((MainActivity)getActivity()).setBackWhite();
        ((MainActivity)getActivity()).showBack();
        ((MainActivity)getActivity()).assignInterface(PrivacyFragment.this);
        ((MainActivity)getActivity()).hideCartIcon();

        webView = (WebView) view.findViewById(R.id.privacy_wv);
        if(SharedPreferenceManager.getInstance(getContext()).getLanguage().equals("en")){
            webView.loadUrl("file:///android_asset/privacy-policy-en.html");
        }else {
            webView.loadUrl("file:///android_asset/privacy-policy-ar.html");
        }
        return view;
    }

    /**
     * The cart and favourite icons are hidden on this screen, so these callbacks are left empty.
     */
    @Override
    public void cartPressed() {

    }

    @Override
    public void cartExistPressed() {

    }

    @Override
    public void favPressed() {

    }

    @Override
    public void backPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
