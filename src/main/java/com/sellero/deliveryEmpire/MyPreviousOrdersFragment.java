/*
 * Lists the user's finished orders. It follows the same flow as MonitorOrdersFragment but requests
 * GET_ORDERS_API and builds the adapter with its flag true. onCreateView styles MainActivity's
 * toolbar, starts a new list and sends the request; requestDone parses each order and binds the
 * adapter, and requestFailed only hides the progress bar. mealEntries is static and
 * package-visible, and MonitorOrdersFragment also calls it, so both screens give the adapter meals
 * in the same seven-entry layout.
 */
package com.sellero.deliveryEmpire;

import adapters.MyPreviousOrdersAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import entity.Meal;
import entity.OrderItem;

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

public class MyPreviousOrdersFragment extends Fragment implements RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked, MyPreviousOrdersAdapter.OrderClickedListener {

    private MyPreviousOrdersAdapter myPreviousOrdersAdapter;
    private ListView listView;
    private Map<String, String> header;
    private List<OrderItem> orderItemList;
    private String link;
    private Meal meal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_my_previous_orders, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.my_previous_orders_string));
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).setBackWhite();


        listView = (ListView) fragmentView.findViewById(R.id.my_pre_order_lv);
        // A new list is made each time the view is created, so coming back here fetches the orders
        // again instead of adding to the old ones.
        orderItemList = new ArrayList<>();

        header = new HashMap<>();
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());

        // Orders that are already done
        link = APIConstants.GET_ORDERS_API
                .replace("[user_id]", SharedPreferenceManager.getInstance(getContext()).getUserId());

        ((MainActivity) getActivity()).showProgressBar();
        // The stored user id replaces "[user_id]" in the link, and no params are sent.
        RequestsUtils.sendJSONRequest(link, APIConstants.GET_ORDERS_REQUEST_ID, 0, null, header, MyPreviousOrdersFragment.this);

        return fragmentView;
    }

    @Override
    public void requestDone(int requestType, String response) {

        // The whole body sits inside the try, so a malformed reply, or a null getActivity() once
        // the fragment is detached, is printed instead of thrown.
        try {
            ((MainActivity) getActivity()).hideProgressBar();
            if (requestType == APIConstants.GET_ORDERS_REQUEST_ID) {
                JSONObject jsonObject = new JSONObject(response);
                // The raw reply is printed before the status is checked.
                System.out.println("JSONObjectp" + response);
                // Only a status of 1 fills the list; any other status shows nothing.
                if (jsonObject.getInt("status") == 1) {
                    JSONArray array = jsonObject.getJSONObject("data").getJSONArray("orders");


                    for (int i = 0; i < array.length(); i++) {

                        OrderItem orderItem = new OrderItem();
                        JSONObject jsonInnerObject = array.getJSONObject(i);

                        orderItem.setId(jsonInnerObject.getString("id"));
                        orderItem.setRestName(jsonInnerObject.getString("restaurant_name"));
                        orderItem.setImage(jsonInnerObject.getString("restaurant_image"));
                        orderItem.setNumber(jsonInnerObject.getString("order_number"));
                        orderItem.setTime(jsonInnerObject.getString("order_date"));
                        orderItem.setRestId(jsonInnerObject.getString("restaurant_id"));
                        orderItem.setStatus(jsonInnerObject.getInt("status"));
                        // mealEntries throws if a meal lacks any of its seven keys, which ends the
                        // whole loop in the catch below.
                        orderItem.setMealList(mealEntries(jsonInnerObject.getJSONArray("meals")));
                        orderItemList.add(orderItem);

                    }


                    // The adapter reports taps to this fragment, but itemClicked here does
                    // nothing.
                    myPreviousOrdersAdapter = new MyPreviousOrdersAdapter(getContext(), orderItemList, true, this);
                    listView.setAdapter(myPreviousOrdersAdapter);
                }
            }
        } catch (Exception e) {
            // If a failure occurs part-way, the orders added so far stay in orderItemList, but no
            // adapter is set, so the list stays empty on screen.
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailed(int requestType) {
        try {
            ((MainActivity) getActivity()).hideProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void backPressed() {
        // Pops this fragment off the host's back stack, which shows the previous fragment.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The cart and favourite toolbar items do nothing on this screen.
     */
    @Override
    public void cartExistPressed() {
    }

    @Override
    public void cartPressed() {
    }

    @Override
    public void favPressed() {
    }

    /**
     * Taps on an order reach this method and are ignored on this screen.
     */
    @Override
    public void itemClicked() {

    }

    // Each meal adds seven consecutive entries to the flat list
    static List<String> mealEntries(JSONArray array1) throws JSONException {
        // Example: two meals give 14 entries; field k of meal j sits at index 7*j + k, so the
        // second meal's id (field 5) is at 7 + 5 = 12.
        List<String> listItems = new ArrayList<>();
        // An empty meals array returns an empty list.
        for (int j = 0; j < array1.length(); j++) {
            // getString turns a numeric value such as a price of 12.5 into "12.5" and throws
            // JSONException when a key is missing; the exception passes on to the caller.
            JSONObject object = array1.getJSONObject(j);
            listItems.add(object.getString("name"));
            listItems.add(object.getString("price"));
            listItems.add(object.getString("amount"));
            listItems.add(object.getString("size"));
            listItems.add(object.getString("flavor"));
            listItems.add(object.getString("id"));
            listItems.add(object.getString("menu_id"));
        }
        // Readers find each value by its position, so the order of the seven adds above must not
        // change.
        return listItems;
    }
}
