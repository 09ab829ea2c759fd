/*
 * Keeps the user on this screen until both location permissions are granted and GPS is on, then
 * opens ConfirmAddressActivity. Tapping the permission button does one of three things: it moves
 * on at once, shows a dialog that points to the location settings, or asks for the permissions
 * with request code 1. onRequestPermissionsResult checks for that same code and runs the same GPS
 * check, so the user does not need to tap again after granting. The contact button opens the
 * dialer with a fixed number, and the toolbar shows no back arrow.
 */
package com.sellero.deliveryEmpire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

public class LocationPermissionActivity extends BaseActivity {

    private Button contactButton, locationPermissionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permission);
        setToolbarTitle(getResources().getString(R.string.determine_delivery_address_string));
        hideBackNavigation();

        locationPermissionButton = (Button) findViewById(R.id.location_permission_btn);
        contactButton = (Button) findViewById(R.id.location_contact_btn);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_DIAL only fills in the dialer, so no call permission is needed; the
                    // try/catch keeps the screen from crashing on a device with no app that
                    // handles the intent.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0500000000", null));
                    startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        locationPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both coarse and fine location must be granted; if either is missing, the else
                // branch asks for both together.
                if (ContextCompat.checkSelfPermission(LocationPermissionActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(LocationPermissionActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Only the GPS provider counts here; network location being on does not
                    // satisfy the check.
                    boolean gpsLoc = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!gpsLoc) {
                        // Nothing rechecks GPS after the dialog closes: when the user comes back
                        // from settings they tap the button again, which repeats this whole check.
                        new AlertDialog.Builder(LocationPermissionActivity.this)
                                .setMessage(R.string.please_turn_gps_on_string)
                                .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        @SuppressWarnings("SpellCheckingInspection")
                                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(myIntent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        startActivity(new Intent(LocationPermissionActivity.this, ConfirmAddressActivity.class));
                        // finish takes this screen off the back stack, so Back from the address
                        // screen does not return here.
                        finish();
                    }
                } else {
                    // The value 1 is the request code that onRequestPermissionsResult tests; if it
                    // changes here, it must change there as well.
                    ActivityCompat.requestPermissions(LocationPermissionActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }


            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that carry any other request code are ignored.
        if (requestCode == 1) {
            // Both location permissions must have been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gpsLoc = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // This is the same dialog as the button path, so a fresh grant with GPS off still
                // sends the user to settings instead of moving on.
                if (!gpsLoc) {
                    new AlertDialog.Builder(LocationPermissionActivity.this)
                            .setMessage(R.string.please_turn_gps_on_string)
                            .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    @SuppressWarnings("SpellCheckingInspection")
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(myIntent);
                                }
                            })
                            .setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    startActivity(new Intent(LocationPermissionActivity.this, ConfirmAddressActivity.class));
                    finish();
                }
            }
        }
    }
}
