/*
 * Lets the user pick a city and then a district for delivery, shows their current position on a
 * map, and then opens the main screen. On create it requests the city list, and requestDone fills
 * cityArrayList, with each City holding its own Area list. Tapping the city or district text sends
 * that list to CitySelectionActivity as a JSON array of id/name pairs. onActivityResult matches
 * the returned id back to an entry and saves it through SharedPreferenceManager. Once a location
 * permission is held, the map callback builds a Google API client whose onConnected places a
 * marker at the last known location.
 */
package com.sellero.deliveryEmpire;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import entity.Area;
import entity.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * Three callbacks meet here: RequestsUtils results for the cities request, map readiness from
 * getMapAsync, and the API client connection from buildGoogleApiClient. Each is registered on this
 * instance.
 */
public class ConfirmAddressActivity extends FragmentActivity implements RequestsUtils.RequestStatusListener, OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks {

    private SupportMapFragment supportMapFragment;
    private TextView addressCityTv, addressAreaTv;
    private GoogleMap gMap;
    private LinearLayout linearLayout;
    private Button contactButton;
    private Map<String, String> header;
    private Button confirmAddressButton;
    private List<String> areasList;
    private List<String> citiesLit;
    private ArrayList<City> cityArrayList;
    private ArrayList<Area> areaArrayList;
    /**
     * Scratch holders that requestDone reassigns for every parsed district and city; they keep
     * only the last parsed entries.
     */
    private Area area;
    private City city;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Index in cityArrayList of the chosen city; the district picker and the district result both
     * read that city's districts. It stays 0 until a city is chosen.
     */
    private int locIndex=0;
    /**
     * Every city result sets isCitySelected and clears isAreaSelected, so picking a new city
     * always requires picking a district again.
     */
    private boolean isCitySelected=false;
    private boolean isAreaSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_address);
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // gMap stays null until onMapReady is called with the map.
        supportMapFragment.getMapAsync(this);
        addressCityTv = (TextView) findViewById(R.id.confirm_address_city_tv);
        addressAreaTv = (TextView) findViewById(R.id.confirm_address_area_tv);
        linearLayout = (LinearLayout) findViewById(R.id.confirm_layout);
        contactButton = (Button) findViewById(R.id.confirm_adddress_contact_btn);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create intent to Open Dial
                    Intent in = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0500000000", null));
                    startActivity(in);

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addressCityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray = new JSONArray();
                // If the cities response has not been processed yet, cityArrayList is empty and
                // the picker receives "[]".
                for(City city : cityArrayList){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",city.getCityId());
                        jsonObject.put("name",city.getCityName());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(ConfirmAddressActivity.this, CitySelectionActivity.class);
                intent.putExtra("data", jsonArray.toString());
                // Request code 1 marks a city pick in onActivityResult, and 2 marks a district
                // pick; both use the same picker activity.
                startActivityForResult(intent, 1);
            }
        });

        addressAreaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen city, tapping the district text does nothing; locIndex picks
                // which city's districts are offered.
                if (isCitySelected) {
                    JSONArray jsonArray = new JSONArray();
                    for (Area area : cityArrayList.get(locIndex).getArea()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", area.getId());
                            jsonObject.put("name", area.getName());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(ConfirmAddressActivity.this, CitySelectionActivity.class);
                    intent.putExtra("data", jsonArray.toString());
                    startActivityForResult(intent,2);
                }
            }
        });

        // The user's stored language goes as a "lang" header on the cities request.
        header = new HashMap<>();
        header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).
                getLanguage());

        confirmAddressButton = (Button) findViewById(R.id.confirm_address_btn);
        confirmAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The district check runs first, so a user who has chosen nothing sees the
                // district message.
                if(!isAreaSelected){
                    Snackbar.make(linearLayout, R.string.please_select_area_string, Snackbar.LENGTH_LONG).show();
                } else if(isCitySelected){
                    // NEW_TASK with CLEAR_TASK empties the task, so MainActivity becomes its root
                    // and back cannot return to this screen.
                    startActivity(new Intent(ConfirmAddressActivity.this,
                            MainActivity.class).putExtra("is_first_time",false)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
                else{
                    Snackbar.make(linearLayout, R.string.please_select_city_string, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // The response comes back to requestDone or requestFailed on this activity, tagged with
        // LOCATION_CITIES_REQUEST_ID.
        RequestsUtils.sendJSONRequest(APIConstants.LOCATION_CITIES_API,APIConstants.LOCATION_CITIES_REQUEST_ID,0,null,header,this);

        citiesLit = new ArrayList<>();
        cityArrayList = new ArrayList<>();
        areaArrayList = new ArrayList<>();
        areasList = new ArrayList<>();
        citiesLit = new ArrayList<>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                try {
                    data.getIntExtra("index", 0);
                    int index = 0;
                    // Matching is by id, not by list position: the last city whose id equals the
                    // returned id wins, and if none match, index stays 0 and the first city is
                    // used.
                    String id = data.getStringExtra("id");
                    isCitySelected = true;
                    isAreaSelected = false;
                    int i=0;
                    for(City city : cityArrayList){
                        if(city.getCityId().equals(id))
                            index = i;
                        i++;
                    }
                    addressCityTv.setText(cityArrayList.get(index).getCityName());
                    SharedPreferenceManager.getInstance(getBaseContext())
                            .setCityLocation(cityArrayList.get(index));
                    locIndex = index;
                    List<Area> areas = cityArrayList.get(index).getArea();
                    // The first district is stored as a default area, but isAreaSelected stays
                    // false, so confirming still needs an explicit district pick. A city with no
                    // districts stores no default and leaves the district text unchanged.
                    SharedPreferenceManager.getInstance(getBaseContext()).setAreas(areas);
                    if(!areas.isEmpty()) {
                        addressAreaTv.setText(getString(R.string.select_district_string));
                        SharedPreferenceManager.getInstance(getBaseContext())
                                .setAreaLocation(areas.get(0));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }  else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                try {
                    data.getIntExtra("index", 0);
                    int index = 0;
                    String id = data.getStringExtra("id");
                    Log.d("LAMSA_TAG","SELECTED ID: " + id);
                    int i = 0;
                    // Same id lookup, within the chosen city's districts; with no match, index 0
                    // selects the first district.
                    for (Area area : cityArrayList.get(locIndex).getArea()) {
                        if (area.getId().equals(id))
                            index = i;
                        i++;
                    }
                    Log.d("LAMSA_TAG","TEXT: " + cityArrayList.get(locIndex).getArea().get(index).getName());
                    for(Area area1 : cityArrayList.get(locIndex).getArea()) {
                        Log.d("LAMSA_TAG", "Area: "+area1.getName());
                    }
                    addressAreaTv.setText(cityArrayList.get(locIndex).getArea().get(index).getName());
                    // This is the only place isAreaSelected becomes true, after the district text
                    // and before the stored area are updated.
                    isAreaSelected = true;
                    SharedPreferenceManager.getInstance(getBaseContext())
                            .setAreaLocation(cityArrayList.get(locIndex).getArea().get(index));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void requestDone(int reqId, String response) {
        // Only the cities request id is handled; results for other ids are ignored.
        if(reqId == APIConstants.LOCATION_CITIES_REQUEST_ID){
            Log.d("LAMSA_TAG","Cities done");
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only status 1 builds cities; any other status leaves cityArrayList empty and
                // shows nothing to the user.
                if(jsonObject.getInt("status") == 1){
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("cities");
                    for(int i = 0; i < jsonArray.length() ; i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        city = new City();
                        city.setCityId(obj.getString("city_id"));
                        city.setCityName(obj.getString("city_name"));
                        Log.d("LAMSA_TAG","CITY: " + city.getCityName());
                        citiesLit.add(obj.getString("city_name"));
                        if(obj.has("districts")) {
                            JSONArray jsonArray1 = obj.getJSONArray("districts");
                            // A fresh list per city keeps cities from sharing district lists; a
                            // city without a "districts" key gets no setArea call.
                            areaArrayList = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject obj1 = jsonArray1.getJSONObject(j);
                                area = new Area();
                                area.setId(obj1.getString("district_id"));
                                area.setName(obj1.getString("district_name"));
                                areaArrayList.add(area);
                            }
                            city.setArea(areaArrayList);
                        }
                        // Cities are appended in response order, which is the order locIndex
                        // refers to; a JSONException part-way keeps the cities parsed before it.
                        cityArrayList.add(city);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int reqId) {
        // Failure is only logged; the lists stay empty, so both pickers open with empty arrays.
        if (reqId == APIConstants.LOCATION_CITIES_REQUEST_ID) {
            Log.d("LAMSA_TAG","Cities failed");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("LAMSA_TAG", "OnMapReady");

        gMap = googleMap;

        // With neither fine nor coarse location granted, this returns early: the my-location layer
        // stays off and the API client is never built, so onConnected never runs. No permission is
        // requested here.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        gMap.setMyLocationEnabled(true);

        // The client is built only after the map is ready, so gMap is set by the time onConnected
        // uses it.
        buildGoogleApiClient();

    }


    /**
     * A suspended connection is ignored; no reconnect is attempted.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("LAMSA_TAG", "OnConnect");
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known location can be null, for example with no fix yet; then nothing is drawn
        // or stored.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (loc != null) {
            double lat = loc.getLatitude();
            double lng = loc.getLongitude();
            // Longitude is passed before latitude, matching setLogAndLat's parameter order.
            SharedPreferenceManager.getInstance(getBaseContext()).setLogAndLat(lng,lat);
            LatLng ltLnt = new LatLng(lat, lng);

            // The camera jumps to the point first, then animates to zoom level 15.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ltLnt,15);
            gMap.addMarker(new MarkerOptions().position(ltLnt).title("Location").
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
            gMap.moveCamera(CameraUpdateFactory.newLatLng(ltLnt));
            gMap.animateCamera(cameraUpdate);

            try {
                // Reverse geocoding uses an Arabic locale and asks for one address; its lines are
                // only logged, and any failure, such as an IOException from getFromLocation, is
                // caught and printed.
                Locale ar = new Locale("ar");
                Geocoder geocoder = new Geocoder(getBaseContext(),ar);
                Log.d("LAMSA_TAG","Long:" + lng);
                Log.d("LAMSA_TAG","Lat:" + lat);
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                if (addresses.size() > 0) {
                    Log.d("LAMSA_TAG", "0"+addresses.get(0).getAddressLine(0));
                    Log.d("LAMSA_TAG", "1"+addresses.get(0).getAddressLine(1));
                    Log.d("LAMSA_TAG", "2"+addresses.get(0).getAddressLine(2));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * connect() returns at once; the result arrives later in onConnected or onConnectionSuspended
     * on this activity.
     */
    private void buildGoogleApiClient(){
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).
                addApi(LocationServices.API).build();

        mGoogleApiClient.connect();
    }
}
