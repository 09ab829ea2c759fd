/*
 * Alert that shows the stored user location and returns the user's choice as the activity result.
 * RESULT_OK means the current location was chosen. RESULT_CANCELED means the old location was
 * kept, after a tap on it or the ten-second timeout.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import entity.Location;

import utils.SharedPreferenceManager;

public class LocationAlertActivity extends Activity {

    private TextView currentLocation, oldLocation;
    private Location location;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location_alert);
        location = SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation();
        currentLocation = (TextView) findViewById(R.id.location_alert_current_tv);
        oldLocation = (TextView) findViewById(R.id.location_alert_tv);

        // Shows the stored location as "city, area", read from the stored Location object.
        oldLocation.setText(location.getCityName() + ", " + location.getAreaName());

        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is the only result that signals the current location was picked. Every
                // other exit from this alert ends with RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });

        oldLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Closes the alert on its own after ten seconds, keeping the old location
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CANCELED);
                finish();
            }
        } , 10000);
    }

    @Override
    protected void onPause() {
        // Finishing on pause closes the alert whenever it leaves the foreground. The caller then
        // receives whatever result was set, and RESULT_CANCELED if none was.
        finish();
        super.onPause();
    }
}
