/*
 * Lets the user choose a point on a Google map and passes it to MainActivity through
 * SharedPreferenceManager. The map loads asynchronously; once ready it centers on the device's
 * first location fix (asking for location permission if neither location permission is held), and
 * each map tap replaces the marker and the chosen coordinates. selected_latitude and
 * selected_longitude are shared by the tap listener, the location listener and onActivityResult,
 * with latitude 0.0 meaning nothing is chosen yet. The select button saves the point and a
 * geocoded address, then opens MainActivity and closes this screen. Every lifecycle callback is
 * forwarded to the MapView.
 */
package com.Map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sellero.deliveryEmpire.MainActivity;
import com.sellero.deliveryEmpire.R;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.SharedPreferenceManager;

public class SearchRestaurantMapActivity extends AppCompatActivity {
    MapView mapView;
    Button bt_selectLocation;
    private LocationManager locationManager;
    private LocationListener mLocationListener;
    private GoogleMap mMap;
    private Marker marker;
    /**
     * Request code that onActivityResult must match before it reads a place picker result.
     */
    private static final int PLACE_PICKER_REQUEST = 2;
    /**
     * 0.0 stands for "no point chosen": openPlacePickBicker does nothing while it holds, and the
     * first location fix fills both fields only then. A tapped point whose latitude is exactly 0.0
     * reads the same way.
     */
    private double selected_latitude = 0.0;
    private double selected_longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_restaurant);

        mapView = (MapView) findViewById(R.id.mapview);
        bt_selectLocation = (Button) findViewById(R.id.btn_select_location);

        // The MapView must get onCreate before getMapAsync; setupMapView does both in that order.
        setupMapView(savedInstanceState);

        bt_selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlacePickBicker();
            }
        });
    }

    /**
     * mMap stays null until onMapReady runs, which is why setCurrentLocation is first called from
     * inside that callback.
     */
    private void setupMapView(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                setCurrentLocation();

                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A tap overrides both the device fix and any earlier tap.
                        selected_latitude = latLng.latitude;
                        selected_longitude = latLng.longitude;

                        // @ add marker
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.title(latLng.latitude + " : " + latLng.longitude);

                        // clear map and add new marker
                        mMap.clear();
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                        mMap.addMarker(markerOptions);
                    }
                });
            }
        });
    }

    private void setCurrentLocation() {
        // Either fine or coarse permission is enough; the dialog is requested only when both are
        // missing.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Runtime requests exist only from API 23; on older versions nothing is requested here
            // and the map gets no location.
            if(Build.VERSION.SDK_INT >= 23) {
                // Request code 1 is the value onRequestPermissionsResult checks.
                requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        } else {
            mMap.setMyLocationEnabled(true);

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if(location != null) {
                        // Moves the camera to the fix at zoom level 14.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()),14));

                        // Stops both providers after the first fix. A fix that arrives after the
                        // user has tapped the map leaves the tapped point.
                        locationManager.removeUpdates(mLocationListener);

                        if (selected_latitude == 0.0) {
                            selected_latitude = location.getLatitude();
                            selected_longitude = location.getLongitude();
                        }
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };

            // Both providers report through the same listener with no minimum time or distance, so
            // whichever delivers first wins and its removeUpdates call stops both.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Needs at least two results, one per requested permission; one grant suffices, mirroring
        // the check in setCurrentLocation. mMap is already set because the request is made only
        // from setCurrentLocation.
        if(requestCode == 1 && grantResults.length > 1) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setCurrentLocation();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // @ Check the results of the place picker dialog.
        if (resultCode == RESULT_OK && requestCode == PLACE_PICKER_REQUEST) {
            // Only a RESULT_OK place picker result reaches here; it replaces any tapped or
            // device-derived point.
            Place place = PlacePicker.getPlace(this, data);
            LatLng latLng = place.getLatLng();

            selected_latitude = latLng.latitude;
            selected_longitude = latLng.longitude;
        }
    }

    /**
     * Reverse geocodes to the first address line; returns an empty string when no address is found
     * or the lookup throws IOException.
     */
    private String convertLatLongToAddress(double lat, double lng) {
        String selected_address = "";
        List<Address> addresses = new ArrayList<>();
        Geocoder geocoder;

        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
            // no address may be known for the selected point
            if (addresses != null && !addresses.isEmpty()) {
                selected_address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            Log.e("QP", "selected address : " + e.toString());
            e.printStackTrace();
        }

        Log.e("QP", "selected address : " + selected_address);

        return selected_address;
    }

    /**
     * Saves only when a point is chosen by tap, first fix or place picker; otherwise the button
     * does nothing. Any exception while saving or navigating is caught and ignored, leaving the
     * user on this screen.
     */
    public void openPlacePickBicker() {
        try {
            if (selected_latitude != 0.0) {
                // @ save lat, long, address
                SharedPreferenceManager.getInstance(getApplicationContext()).setLat((float) selected_latitude);
                SharedPreferenceManager.getInstance(getApplicationContext()).setLng((float) selected_longitude);
                // The geocoder lookup runs on the calling thread, here the UI thread, before
                // navigation.
                SharedPreferenceManager.getInstance(getApplicationContext()).setLocationText(convertLatLongToAddress(selected_latitude, selected_longitude));
                SharedPreferenceManager.getInstance(getApplicationContext()).setFlag("ib");

                Intent intentBack = new Intent(getApplicationContext(), MainActivity.class);
                // Tells MainActivity this launch is not the first-time flow.
                intentBack.putExtra("is_first_time", false);
                startActivity(intentBack);
                // Finishing removes this screen so Back does not return to the map.
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView has no lifecycle of its own; it relies on the activity forwarding each
        // callback, and the methods below do so after the superclass call.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing updates here stops the providers if the screen closes before a fix arrives; the
        // null check covers the case where permission was never granted and no listener was
        // registered.
        mapView.onDestroy();
        // Leaving before the first fix would otherwise keep both providers on.
        if (locationManager != null)
            locationManager.removeUpdates(mLocationListener);
    }
}
