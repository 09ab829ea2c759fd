/*
 * Lets the user pick one city or district from the JSON list passed in extra "data". The items are
 * parsed into locationItemList, which the adapter shows and filters as the search text changes.
 * allItems keeps the full list, so a tapped id can be mapped back to its index in the original
 * list. That index and the id are returned with RESULT_OK.
 */
package com.sellero.deliveryEmpire;

import adapters.LocationItemAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import entity.LocationItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picker for a city or a district. Reads extra "data", a JSON list of {id, name}, and returns
 * RESULT_OK with the tapped item's String "id" and its int "index" in that list.
 */
public class CitySelectionActivity extends BaseActivity implements LocationItemAdapter.LocationSelected {

    private ListView listView;
    private EditText searchEditText;
    private List<LocationItem> locationItemList;
    /**
     * Never filtered, so positions here match the order of the caller's JSON array.
     */
    private List<LocationItem> allItems;
    private LocationItemAdapter locationItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_selection);
        showToolbar();
        setGradientToolbar();
        // No back arrow is shown, so the screen is left by picking an item.
        hideBackNavigation();
        setTitleTextWhite();
        setToolbarTitle(getString(R.string.select_city_and_area_string));
        hideCartIcon();
        hideFavIcon();

        listView = (ListView) findViewById(R.id.city_selection_lv);
        searchEditText = (EditText) findViewById(R.id.city_selection_search_et);

        locationItemList = new ArrayList<>();
        // Parsing stops at the first bad entry. Entries before it stay in the list, and a missing
        // or invalid "data" extra leaves the list empty.
        try {
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("data"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                LocationItem item = new LocationItem();
                item.setId(jo.getString("id"));
                item.setName(jo.getString("name"));
                locationItemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter filters locationItemList in place, so the index is looked up in this copy.
        allItems = new ArrayList<>(locationItemList);

        locationItemAdapter = new LocationItemAdapter(locationItemList, this, this);
        listView.setAdapter(locationItemAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every text change, so the adapter's list always matches the current
                // search text.
                locationItemAdapter.filter(s.toString());
            }
        });
    }

    @Override
    public void locationSelected(int position, String locationId) {
        // Stays 0 if the id is not found. With duplicate ids, the last match wins. Example: items
        // A(id "1") and B(id "2"), search "B", tap B at filtered position 0, and the returned
        // index is 1.
        int index = 0;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getId().equals(locationId))
                index = i;
        }
        Intent in = new Intent();
        in.putExtra("id", locationId);
        in.putExtra("index", index);
        setResult(RESULT_OK, in);
        finish();
    }
}
