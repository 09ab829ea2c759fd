/*
 * Loads the user's favourite meals from the server and lists them, driving the host MainActivity's
 * toolbar and progress bar. onCreateView sends one request keyed by GET_FAV_LIST_REQUEST_ID.
 * requestDone parses the reply into FavItem objects and binds a FavAdapter. The adapter reports
 * deletions back through favItemDeleted, which edits the same list and rebinds it.
 */
package com.sellero.deliveryEmpire;

import adapters.FavAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import entity.FavItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class FavouriteFragment extends Fragment implements RequestsUtils.RequestStatusListener, FavAdapter.FavItemChanged {

    private List<FavItem> favItemList;

    private FavAdapter favAdapter;
    private ListView favListView;
    private Map<String, String> header;
    private String link;

    public FavouriteFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).hideBackNavigation();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.fav_meals_string));
        ((MainActivity) getActivity()).hideCartIcon();
        ((MainActivity) getActivity()).hideFavIcon();

        // The list and header are recreated on every view creation, so a rebuilt view starts empty
        // instead of appending a second copy of the items.
        favItemList = new ArrayList<>();
        header = new HashMap<>();

        favListView = (ListView) view.findViewById(R.id.fav_lv);

        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
        link = APIConstants.GET_FAV_LIST;
        // The "[user_id]" placeholder in the endpoint is filled with the stored user id before
        // sending.
        link = link.replace("[user_id]", SharedPreferenceManager.getInstance(getContext()).getUserId());
         RequestsUtils.sendJSONRequest(link, APIConstants.GET_FAV_LIST_REQUEST_ID, 0, null, header, this);
        ((MainActivity) getActivity()).showProgressBar();
        return view;


    }

    @Override
    public void requestDone(int requestCode, String response) {
        if (requestCode == APIConstants.GET_FAV_LIST_REQUEST_ID) {
            try {

                ((MainActivity) getActivity()).hideProgressBar();

                JSONObject jsonObject = new JSONObject(response);
                // Only status 1 fills the list. Any other status leaves the list empty and shows
                // no message.
                if (jsonObject.getInt("status") == 1) {
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("items");

                    // Every key is read with a throwing getter. A missing field stops the loop,
                    // keeps the items already added, and skips binding the adapter.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FavItem favItem = new FavItem();
                        JSONObject parse = jsonArray.getJSONObject(i);
                        favItem.setImage(parse.getString("image"));
                        favItem.setMealId(parse.getString("id"));
                        favItem.setRestId(parse.getString("restaurant_id"));
                        favItem.setMenuId(parse.getString("menu_id"));
                        favItem.setName(parse.getString("name"));
                        favItem.setPrice(parse.getString("price"));

                        favItemList.add(favItem);
                    }
                    favAdapter = new FavAdapter(favItemList, getContext() ,this);
                    favListView.setAdapter(favAdapter);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No request code check is needed here because this fragment sends only one request. Any
     * failure hides the progress bar and shows the connection error.
     */
    @Override
    public void requestFailed(int requestCode) {
        ((MainActivity) getActivity()).hideProgressBar();
        ((MainActivity) getActivity()).showMessage(getString(R.string.connection_error_string));
    }

    @Override
    public void favItemDeleted(int pos) {
        // pos indexes favItemList, the same list the adapter was built from. A new adapter is
        // bound instead of notifying the old one.
        favItemList.remove(pos);
        favAdapter = new FavAdapter(favItemList, getContext() ,this);
        favListView.setAdapter(favAdapter);
    }
}
