/*
 * Fetches the restaurants the user follows and lists them in a FollowedRestAdapter, driving the
 * host MainActivity's toolbar and progress bar. onCreateView sends one request tagged
 * GET_FOLLOW_LIST_REQUEST_ID. requestDone turns each returned item into a Restaurant. When the
 * adapter reports an unfollow through the UnfollowRestaurant callback, unfollow removes that
 * restaurant from restaurantList and rebinds a fresh adapter.
 */
package com.sellero.deliveryEmpire;

import adapters.FollowedRestAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import entity.Restaurant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class FollowedRestFragment extends Fragment implements RequestsUtils.RequestStatusListener, FollowedRestAdapter.UnfollowRestaurant {

    private List<Restaurant> restaurantList;

    private ListView listView;
    private Map<String, String> header;
    private String link;

    private FollowedRestAdapter followedRestAdapter;

    public FollowedRestFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_followed_rest, container, false);

        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).hideBackNavigation();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.followed_rests_string));

        listView = (ListView) view.findViewById(R.id.followed_rest_lv);


        // A fresh list on each view creation keeps a recreated view from appending a second copy
        // of the restaurants.
        restaurantList = new ArrayList<>();
        header = new HashMap<>();

        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
        link = APIConstants.GET_FOLLOW_LIST_API;
        link = link.replace("[user_id]", SharedPreferenceManager.getInstance(getContext()).getUserId());
        // The result arrives asynchronously in requestDone or requestFailed, and both hide the
        // progress bar shown next.
        RequestsUtils.sendJSONRequest(link, APIConstants.GET_FOLLOW_LIST_REQUEST_ID, 0, null, header, this);
        ((MainActivity) getActivity()).showProgressBar();
        return view;
    }

    @Override
    public void requestDone(int requestCode, String response) {
        if (requestCode == APIConstants.GET_FOLLOW_LIST_REQUEST_ID) {
            try {
                ((MainActivity) getActivity()).hideProgressBar();

                JSONObject jsonObject = new JSONObject(response);
                // Only status 1 builds the list. Other statuses leave it empty without a message.
                if (jsonObject.getInt("status") == 1) {
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("items");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject parse = jsonArray.getJSONObject(i);

                        Restaurant restaurant = new Restaurant();
                        restaurant.setId(parse.getString("id"));
                        restaurant.setName(parse.getString("name"));
                        restaurant.setImage(parse.getString("image"));
                        // The server rate is rescaled with integer division before being stored.
                        // For example rate 4 gives 5 - 2 = 3, and rate 5 gives 5 - 2 = 3 as well
                        // because 5 / 2 truncates to 2.
                        restaurant.setRate(5 - parse.getInt("rate") / 2);
                        restaurant.setType(parse.getString("restaurant_type"));
                        restaurantList.add(restaurant);

                    }

                    followedRestAdapter = new FollowedRestAdapter(getContext() , restaurantList , this);
                    listView.setAdapter(followedRestAdapter);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        // The calls to the host activity are wrapped in try so that a failure there is printed
        // instead of propagating.
        if (requestCode == APIConstants.GET_FOLLOW_LIST_REQUEST_ID) {
            try {
                ((MainActivity) getActivity()).hideProgressBar();
                ((MainActivity) getActivity()).showMessage(getString(R.string.connection_error_string));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void unfollow(String restaurantId) {
        System.out.println("HHHHH");
        // index counts the restaurants before the first entry with a matching id. With ids [a, b,
        // c], unfollowing b stops the loop with index 1.
        int index = 0 ;
        for (Restaurant restaurant : restaurantList)
            if (restaurant.getId().equals(restaurantId)) {
                break;
            } else {
               ++index;
            }
        System.out.println("Index: " + index);
        restaurantList.remove(index);
        // A new adapter is bound over the shortened list instead of notifying the existing one.
        followedRestAdapter = new FollowedRestAdapter(getContext() , restaurantList , this);
        listView.setAdapter(followedRestAdapter);
    }
}
