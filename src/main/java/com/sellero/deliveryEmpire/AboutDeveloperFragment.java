package com.sellero.deliveryEmpire;

/**
 * "About the developer", opened from AboutFragment; its text is in the layout.
 */
public class AboutDeveloperFragment extends About2Fragment {

    public AboutDeveloperFragment() {
        layout = R.layout.fragment_about_developer;
        title = R.string.about_developer_title_string;
    }
}
