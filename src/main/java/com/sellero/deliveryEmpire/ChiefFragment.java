/*
 * Lists family restaurants on one of MainActivity's tabs. onCreateView sets up the toolbar,
 * registers for toolbar clicks, shows MainActivity's progress bar, and sends the families request
 * with the saved language as a "lang" header. The response arrives in requestDone, which hides the
 * progress bar. It parses the restaurants into restaurantList and shows either the list or the
 * no-result text. requestFailed instead shows a connection error. The favourite and cart toolbar
 * buttons send broadcasts restricted to this app's package.
 */
package com.sellero.deliveryEmpire;

import adapters.RestaurantsRecyclerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import entity.Restaurant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;
import utils.Utils;

/**
 * The cheif tab: the family restaurants of the user's city and district (request 31). A tap opens
 * the restaurant as family.
 */
public class ChiefFragment extends Fragment implements RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked {

    private RecyclerView recyclerView;
    private TextView noResultTv;
    /**
     * Cleared and refilled on each families response. The adapter is built on this list.
     */
    private ArrayList<Restaurant> restaurantList;
    private Map<String, String> header;

    public ChiefFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chief, container, false);

        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.chief_title_string));
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).showCartIcon();
        ((MainActivity) getActivity()).showFavIcon();
        ((MainActivity) getActivity()).assignInterface(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.chief_rv);
        noResultTv = (TextView) view.findViewById(R.id.chief_no_result_tv);
        restaurantList = new ArrayList<>();

        // The only header sent, and it carries the saved language code.
        header = new HashMap<>();
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
        // Sent with method 0 and no parameters. The result comes back to this fragment through
        // requestDone or requestFailed, with GET_FAMILY_REQUEST_ID.
        RequestsUtils.sendJSONRequest(Utils.getFamiliesLink(getContext()), APIConstants.GET_FAMILY_REQUEST_ID,
                0, null, header, this);
        ((MainActivity) getActivity()).showProgressBar();

        return view;
    }

    @Override
    public void requestDone(int requestId, String response) {
        if (requestId == APIConstants.GET_FAMILY_REQUEST_ID) {
            // Cleared first, so a repeated response does not add the same restaurants twice.
            restaurantList.clear();
            // hideProgressBar runs inside the try. If it or any JSON lookup throws, the catch
            // below shows the no-result text.
            try {
                ((MainActivity) getActivity()).hideProgressBar();
                JSONObject rootOb = new JSONObject(response);
                // A status other than 1 leaves the list empty, so the no-result text is shown.
                if (rootOb.getInt("status") == 1) {
                    JSONArray restaurants = rootOb.getJSONObject("data").getJSONArray("restaurants");
                    for (int i = 0; i < restaurants.length(); i++) {
                        JSONObject restObj = restaurants.getJSONObject(i);
                        Restaurant restaurant = new Restaurant();
                        restaurant.setId(restObj.getString("id"));
                        restaurant.setName(restObj.getString("name"));
                        restaurant.setImage(restObj.getString("image"));
                        restaurant.setType(restObj.getString("restaurant_type"));
                        // Same mapping as RestaurantFragment: 5 - rate / 2.
                        restaurant.setRate(5 - (restObj.getInt("rate") / 2));
                        restaurantList.add(restaurant);
                    }
                }
                // An empty list hides the RecyclerView and shows the no-result text. Otherwise the
                // list gets a new layout manager and adapter on each response.
                if (restaurantList.isEmpty()) {
                    noResultTv.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noResultTv.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(new RestaurantsRecyclerAdapter(getContext(), restaurantList, true));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any missing key or malformed JSON shows the empty state, dropping restaurants
                // already parsed from the screen.
                noResultTv.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void requestFailed(int requestId) {
        // Wrapped in a try, because the casts and getString throw if the fragment is no longer
        // attached.
        try {
            ((MainActivity) getActivity()).hideProgressBar();
            ((MainActivity) getActivity()).showMessage(getString(R.string.connection_error_string));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back is ignored on this screen.
     */
    @Override
    public void backPressed() {

    }

    @Override
    public void favPressed() {
        // setPackage limits delivery to receivers in this app. The "type" extra "fav" goes with
        // the favourites request.
        getContext().sendBroadcast(new Intent("call.favfragment").setPackage(getContext().getPackageName())
                .putExtra("type", "fav"));
    }

    @Override
    public void cartPressed() {
        getContext().sendBroadcast(new Intent("call.cartfragment").setPackage(getContext().getPackageName()));
    }

    @Override
    public void cartExistPressed() {
        // Sends the same broadcast as cartPressed, so both cart icon states open the cart.
        getContext().sendBroadcast(new Intent("call.cartfragment").setPackage(getContext().getPackageName()));
    }
}
