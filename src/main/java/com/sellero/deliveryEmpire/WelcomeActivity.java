/*
 * Entry screen for users who are not logged in, with buttons to sign in, register, or go on to the
 * location permission step. When started with is_first_time set to false, it saves the lang extra
 * as the app language and applies it to the resources. Each button starts its screen without
 * finishing this one, so Back returns here.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import utils.SharedPreferenceManager;

public class WelcomeActivity extends AppCompatActivity {

    private Button signinButton,registerButton;
    private TextView moreTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        signinButton = (Button) findViewById(R.id.welcome_signin_btn);
        registerButton = (Button) findViewById(R.id.welcome_register_btn);
        moreTv = (TextView) findViewById(R.id.welcome_more_tv);

        // A missing is_first_time extra counts as true, so the language switch happens only when a
        // caller passes false together with a lang code.
        if (!getIntent().getBooleanExtra("is_first_time", true)) {
            Locale myLocale = new Locale(getIntent().getStringExtra("lang"));
            // The code is both saved and applied here, so later screens that read the stored
            // language get the same value.
            SharedPreferenceManager.getInstance(getBaseContext()).setLanguage(getIntent().getStringExtra("lang"));

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(myLocale);
            res.updateConfiguration(conf, dm);
        }

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, RegisterActivity.class));
            }
        });

        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LocationPermissionActivity.class));
            }
        });
    }
}
