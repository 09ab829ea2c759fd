/*
 * Screen to choose Arabic or English inside MainActivity. It marks the saved language with a
 * check. A tap calls changeLanguage, which saves the code, applies a Locale with that code to the
 * activity's and the application's resources, and starts MainActivity in a new task that clears
 * the old one. Back pops this fragment.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import utils.SharedPreferenceManager;

/**
 * Switches the app between Arabic ("ar") and English ("en"): saves the choice where
 * SplashActivity reads it, applies it, and restarts on MainActivity so every screen shows it.
 */
public class LanguageChooserFragment extends Fragment implements BaseActivity.ToolbarItemClicked {

    private TextView arabicTv, englishTv;

    public LanguageChooserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_chooser, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.language_chooser_title_string));
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).hideCartIcon();
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).assignInterface(this);

        arabicTv = (TextView) view.findViewById(R.id.language_chooser_ar_tv);
        englishTv = (TextView) view.findViewById(R.id.language_chooser_en_tv);

        // The current language is marked with a check.
        if (SharedPreferenceManager.getInstance(getContext()).getLanguage().equals("ar"))
            arabicTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_check, 0);
        else
            englishTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_check, 0);

        // Any saved language other than "ar" is marked as English above. Tapping either label,
        // even the one already checked, runs the full change and restart.
        arabicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage("ar");
            }
        });

        englishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage("en");
            }
        });

        return view;
    }

    private void changeLanguage(String lang) {
        // Saved before the restart, so the code is stored when the new MainActivity starts.
        SharedPreferenceManager.getInstance(getContext()).setLanguage(lang);

        // Applied as SplashActivity applies the saved language, to this screen's and the app's
        // resources; setLocale also sets the layout direction (right to left for Arabic).
        Locale myLocale = new Locale(lang);
        // Both resource objects are updated. The activity's resources serve this screen, and the
        // application's resources serve strings loaded through the application context.
        for (Resources res : new Resources[]{getActivity().getResources(),
                getActivity().getApplicationContext().getResources()}) {
            Configuration conf = res.getConfiguration();
            conf.setLocale(myLocale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }

        Intent intent = new Intent(getContext(), MainActivity.class);
        // Passes is_first_time as false, as OrderStatusMessagingService does when it opens
        // MainActivity.
        intent.putExtra("is_first_time", false);
        // CLEAR_TASK with NEW_TASK ends every activity in the current task. No screen that was
        // inflated in the old language stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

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
        // Pops the top back-stack entry and returns to the previous screen.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
