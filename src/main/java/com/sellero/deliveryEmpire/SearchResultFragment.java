/*
 * Shows the restaurants that match a search link passed in the fragment arguments. When the view
 * is created it sets up the host toolbar, sends the link as a request and shows the progress bar.
 * requestDone turns each restaurant in the JSON reply into a list item and binds the list with
 * RestaurantsRecyclerAdapter. An error status, a parse error or a failed request hides the list
 * and shows the no-result layout instead.
 */
package com.sellero.deliveryEmpire;

import adapters.RestaurantsRecyclerAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.APIConstants;
import entity.Restaurant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class SearchResultFragment extends Fragment implements RequestsUtils.RequestStatusListener{

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Map<String,String> header;
    private ArrayList<Restaurant> restaurantList;
    private String link;
    private LinearLayout noResultLayout;
    private TextView noResults;
    private TextView suggestNewRestTv,orderNewRestTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search_result, container, false);
        ((MainActivity)getActivity()).showToolbar();
        ((MainActivity)getActivity()).hideBackNavigation();
        ((MainActivity)getActivity()).setGradientToolbar();
        ((MainActivity)getActivity()).setTitleTextWhite();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.search_results_string));

        // The caller must put the search URL in the arguments under "link"; this is the URL that
        // gets requested.
        link = getArguments().getString("link");
        recyclerView = (RecyclerView) view.findViewById(R.id.search_results_rv);
        layoutManager = new LinearLayoutManager(getContext());
        noResultLayout = (LinearLayout) view.findViewById(R.id.search_results_no_result_layout);
        suggestNewRestTv = (TextView) view.findViewById(R.id.search_results_suggest_tv);
        orderNewRestTv = (TextView) view.findViewById(R.id.search_results_order_new_tv);
        noResults = (TextView) view.findViewById(R.id.search_results_no_result_tv);
        restaurantList = new ArrayList<>();
        header = new HashMap<>();
        ((MainActivity)getActivity()).showProgressBar();
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
        // The reply is handled in requestDone or requestFailed, which also hide the progress bar
        // shown above.
        RequestsUtils.sendJSONRequest(link, APIConstants.SEARCH_RESULTS_REQUEST_ID,
                0, null, header, this);
        return view;
    }

    @Override
    public void requestDone(int reqCode, String response) {
        if(reqCode == APIConstants.SEARCH_RESULTS_REQUEST_ID){
            try {
                ((MainActivity)getActivity()).hideProgressBar();
                JSONObject jo = new JSONObject(response);
                // Only status 1 fills the list; any other status shows the no-result layout.
                if(jo.getInt("status") == 1){
                    JSONObject jsonO = jo.getJSONObject("data");
                    JSONArray jsonArray = jsonO.getJSONArray("restaurants");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject innerObj = jsonArray.getJSONObject(i);
                        Restaurant restaurant = new Restaurant();
                            restaurant.setId(innerObj.getString("id"));
                            restaurant.setName(innerObj.getString("name"));
                            restaurant.setImage(innerObj.getString("image"));
                            // Converts the server's rate with integer division: a rate of 4
                            // becomes 5 - 2 = 3, and a rate of 3 becomes 5 - 1 = 4.
                            restaurant.setRate(5 - (innerObj.getInt("rate") / 2));
                        restaurant.setType(innerObj.getString("restaurant_type"));
                            restaurantList.add(restaurant);
                    }
                    // A new adapter is built after all items are parsed; the layout manager is
                    // attached here, not in onCreateView.
                    adapter = new RestaurantsRecyclerAdapter(getContext(),restaurantList,false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                } else{
                    recyclerView.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){
                e.printStackTrace();
                // A parse error is shown to the user the same way as an empty result.
                recyclerView.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void requestFailed(int reqCode) {
        // Runs for any request code, hiding the progress bar and showing the no-result layout.
        try {
            ((MainActivity)getActivity()).hideProgressBar();
            recyclerView.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
