/*
 * Lets the user pick a city and then one of its areas for a restaurant address, and hands the
 * chosen ids back through CityAndAreaSelected. onCreateView sends the cities request with a "lang"
 * header, and requestDone parses the reply into City objects that each hold their own Area list.
 * Tapping the city or area field sends the candidates as a JSON array of id and name to
 * CitySelectionActivity under request code 11 or 12. onActivityResult then matches the returned id
 * back to a list position. locIndex, cityString and areaString carry the selection between these
 * steps, and the confirm button passes the two ids on and pops the back stack.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import entity.Area;
import entity.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * Registered with MainActivity as the toolbar listener in onCreateView, so the toolbar's back,
 * favourite and cart taps arrive in the methods at the end of this class.
 */
public class RestLocationSelectFragment extends Fragment implements
        RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked {
    private TextView addressCityTv,addressAreaTv;
    /**
     * Request headers for the cities call; it holds only "lang", read from the stored language
     * preference.
     */
    private Map<String,String> header;
    /**
     * Scratch holder for the city being built in requestDone; each loop turn replaces it with a
     * new object.
     */
    private City city;
    /**
     * Cities in the order the server returned them; locIndex and the positions found in
     * onActivityResult index into this list.
     */
    private ArrayList<City> cityArrayList;
    private Area area;
    private ArrayList<Area> areaArrayList;
    private List<String> areasList,citiesLit;
    private Button confirmAddressButton;
    //Interface
    private CityAndAreaSelected cityAndAreaSelected;
    /**
     * Ids, not names, of the chosen city and area; these are what selectedData receives. Both stay
     * null until a city is picked, and areaString is null when the chosen city has no areas.
     */
    private String cityString,areaString;

    private int locIndex = 0; // index of the selected city
    /**
     * It gates the area field: until it turns true, tapping the area does nothing.
     */
    private boolean isCitySelected = false; // check if city is now selected.

    private boolean isAreaSelected = false; // Use to indicate that the area was selected

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rest_location_select, container, false);

        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.select_city_and_area_string));
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).showCartIcon();
        ((MainActivity) getActivity()).assignInterface(this);

        // The progress bar is hidden again in requestDone or requestFailed; any exception from
        // showing it is printed and the screen still builds.
        try {
            ((MainActivity) getActivity()).showProgressBar();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        addressCityTv = (TextView) view.findViewById(R.id.rest_address_city_tv);
        addressAreaTv = (TextView) view.findViewById(R.id.rest_address_area_tv);


        header = new HashMap<>();
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());

        confirmAddressButton = (Button) view.findViewById(R.id.rest_address_btn);


        RequestsUtils.sendJSONRequest(APIConstants.LOCATION_CITIES_API,
                APIConstants.LOCATION_CITIES_REQUEST_ID,
                0,
                null,
                header,
                this);

        // requestDone appends to cityArrayList without clearing it, so these fresh lists keep a
        // rebuilt view from listing the cities twice; they must exist before the cities reply is
        // handled.
        citiesLit = new ArrayList<>();
        cityArrayList = new ArrayList<>();
        areaArrayList = new ArrayList<>();
        areasList = new ArrayList<>();
        citiesLit = new ArrayList<>();


        // Create a new intent to send the cities to the selection activity.
        addressCityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass the cities to the other activity as a JSON string.

                // creating the JSON object to pass data
                JSONArray jsonArray = new JSONArray();
                // Each city becomes an object with "id" and "name"; the area picker below builds
                // the same shape and opens the same activity. A JSONException skips only that
                // city.
                for(City city : cityArrayList){
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", city.getCityId());
                        object.put("name", city.getCityName());
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } // creating the JSON Object

                // Intent part
                Intent intent = new Intent(getContext(), CitySelectionActivity.class);
                intent.putExtra("data", jsonArray.toString());
                // Request code 11 marks a city pick; onActivityResult branches on it.
                startActivityForResult(intent, 11);

            }
        });

        addressAreaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen city there is no area list to send, so the tap is ignored.
                if (isCitySelected){ // means the city was selected
                    // pass the areas of the selected city

                    // creating the JSON object to pass data
                    JSONArray jsonArray = new JSONArray();
                    // Areas come from the city at locIndex, the one set by the last city pick.
                    for(Area area : cityArrayList.get(locIndex).getArea()){
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", area.getId());
                            object.put("name", area.getName());
                            jsonArray.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } // creating the JSON Object

                    // Intent part
                    Intent intent = new Intent(getContext(), CitySelectionActivity.class);
                    intent.putExtra("data", jsonArray.toString());
                    // Code 12 marks an area pick.
                    startActivityForResult(intent, 12);

                }
            }
        });

        // Send the selected city and area to the listener.
        confirmAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have been called before this tap, because the listener field is
                // used directly; areaString may be null here.
                cityAndAreaSelected.selectedData(cityString, areaString);

                // return to the previous screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        return view;
    }

    // public method that will be used to set the interface
    public void setListener (CityAndAreaSelected cityAndAreaSelected){
        this.cityAndAreaSelected = cityAndAreaSelected;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both picks return the chosen item's "id" extra, and the position is found by scanning
        // for that id.
        if (requestCode == 11){ // The city selection. // the cities not the areas.
            if (resultCode == Activity.RESULT_OK){
                data.getIntExtra("index", 0);
                String id = data.getStringExtra("id");

                isCitySelected = true;
                int tempIndex = 0;
                int position = 0;
                // Scans all cities with no break, so the last match wins; if none matches, index 0
                // is used. Example: ids 4, 7, 9 and returned id 7 give index 1.
                for (City city: cityArrayList){ // to check on the ID's of the cities and pull the index.
                    if (city.getCityId().equals(id)){
                        tempIndex = position;
                    }
                    position++;
                }

                addressCityTv.setText(cityArrayList.get(tempIndex).getCityName());
                cityString = cityArrayList.get(tempIndex).getCityId();
                // Saved so later area picks and lookups use this city.
                locIndex = tempIndex;
                System.out.println("C INDEX:  cityString " +cityString );

                // to store it in the sharedpreferences.
                SharedPreferenceManager.getInstance(getContext()).setTempRestCity(cityArrayList.get(tempIndex).getCityName());

                // Preselect the first area of the city
                List<Area> tempAreaList = cityArrayList.get(tempIndex).getArea();
                // Choosing a city fills in its first area at once, so confirming without opening
                // the area picker still sends a matching pair; a city with no areas shows the
                // prompt text and clears areaString.
                if (!tempAreaList.isEmpty()){
                    addressAreaTv.setText(tempAreaList.get(0).getName());
                    areaString = tempAreaList.get(0).getId();
                } else {
                    addressAreaTv.setText(R.string.select_district_string);
                    areaString = null;
                }

            }
        } else if (requestCode == 12){ // this is the request of the area.

            if (resultCode == Activity.RESULT_OK){
                // now to get the index and the id of the selected area.
                int areaIndex = data.getIntExtra("index", 0);
                String id = data.getStringExtra("id");

                // Same id scan as for cities, within the areas of the city at locIndex; the
                // "index" extra is only printed, and an unmatched id falls back to the first area.
                int indexArea = 0;
                int position = 0;
                for (Area a: cityArrayList.get(locIndex).getArea()){
                    if (a.getId().equals(id)){
                        indexArea = position;
                    }
                    position++;
                }

                System.out.println("INDEX: "+ areaIndex);
                System.out.println("LOCINDEX: " + locIndex);
                addressAreaTv.setText(cityArrayList.get(locIndex).getArea().get(indexArea).getName());
                areaString = cityArrayList.get(locIndex).getArea().get(indexArea).getId();
            }

        }
    }

    @Override
    public void requestDone(int requestId, String response) {
        // Only the cities reply is handled; other request ids are ignored.
        if (requestId == APIConstants.LOCATION_CITIES_REQUEST_ID){
            Log.d("APP_TAG", "Cities done");
            try {
                ((MainActivity)getActivity()).hideProgressBar();
                JSONObject rootObj = new JSONObject(response);
                int status = rootObj.getInt("status");

                // Any status other than 1 leaves the lists empty, and a parse error midway keeps
                // the cities added so far.
                if (status == 1){ // Request was a success
                    JSONArray cities = rootObj.getJSONObject("data").getJSONArray("cities");
                    for (int i = 0; i < cities.length(); i++){
                        JSONObject cityInfo = cities.getJSONObject(i);
                        city = new City();
                        city.setCityId(cityInfo.getString("city_id"));
                        city.setCityName(cityInfo.getString("city_name"));
                        citiesLit.add(cityInfo.getString("city_name"));
                        if (cityInfo.has("districts")){
                            JSONArray areas = cityInfo.getJSONArray("districts");
                            // A new list per city, so each City keeps its own areas instead of
                            // sharing one list that the next city would refill. Cities without a
                            // "districts" key get no setArea call.
                            areaArrayList = new ArrayList<>();
                            for (int j = 0; j < areas.length(); j++){
                                JSONObject areaInfo = areas.getJSONObject(j);
                                area = new Area();
                                area.setId(areaInfo.getString("district_id"));
                                area.setName(areaInfo.getString("district_name"));
                                areaArrayList.add(area);
                            }// End for loop
                            city.setArea(areaArrayList);
                        }// End if statement
                        cityArrayList.add(city);
                    }

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int requestId) {
        // On failure the progress bar is hidden too, but the lists stay empty, so the city picker
        // would open with no entries.
        if (requestId == APIConstants.LOCATION_CITIES_REQUEST_ID){
            Log.d("APP_TAG", "Cities failed");
            try {
                ((MainActivity)getActivity()).hideProgressBar();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void backPressed() {
            // Toolbar back returns to the previous screen without calling the listener, so nothing
            // is passed on.
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void favPressed() {
        // The broadcast is limited to this app's package, and the receiver gets "fav" in the
        // "type" extra.
        getContext().sendBroadcast(
                new Intent("call.favfragment").setPackage(getContext().getPackageName())
                        .putExtra("type", "fav"));
    }

    @Override
    public void cartPressed() {
        // cartPressed and cartExistPressed send the same broadcast.
        getContext().sendBroadcast(new Intent("call.cartfragment")
                .setPackage(getContext().getPackageName()));
    }

    @Override
    public void cartExistPressed() {
        getContext().sendBroadcast(new Intent("call.cartfragment")
                .setPackage(getContext().getPackageName()));
    }

    // Interface Section
    public interface CityAndAreaSelected{
        /**
         * Receives the city id and the area id, in that order; areaId may be null.
         */
        void selectedData(String cityId, String areaId);
    }
}
