/*
 * Shows a fixed text screen inside MainActivity. onCreateView inflates the layout held in
 * `layout`, sets up MainActivity's toolbar with a white back arrow and the title from `title`, and
 * registers this fragment for toolbar clicks. Only back acts, by popping the back stack. The two
 * fields can be reassigned, so a subclass such as AboutDeveloperFragment sets its own values in
 * its constructor, before onCreateView reads them.
 */
package com.sellero.deliveryEmpire;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * "About the app", opened from AboutFragment; its text is in the layout.
 */
public class About2Fragment extends Fragment implements BaseActivity.ToolbarItemClicked {

    /**
     * Read only in onCreateView, so a subclass has to set this and title in its constructor for
     * them to take effect.
     */
    int layout = R.layout.fragment_about2;
    int title = R.string.about2_title_string;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, since each toolbar call below casts getActivity() to it.
        View view = inflater.inflate(layout, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(title));
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).hideCartIcon();
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).assignInterface(this);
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
        // Pops the top back-stack entry, which returns to the screen that opened this one.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
