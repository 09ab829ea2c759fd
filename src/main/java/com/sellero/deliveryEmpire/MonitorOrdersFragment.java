/*
 * Lists the user's current orders. onCreateView styles MainActivity's toolbar, starts a new order
 * list and sends a GET_ORDERS_REQUEST_ID request to GET_CURRENT_ORDERS_API for the stored user id.
 * requestDone turns each order in the reply into an OrderItem and binds them all to a
 * MyPreviousOrdersAdapter with its flag false, where MyPreviousOrdersFragment passes true. Tapping
 * an order calls itemClicked, which restarts MainActivity as a new task. The host must be a
 * MainActivity, because the toolbar and progress-bar calls cast getActivity() to it.
 */
package com.sellero.deliveryEmpire;

import adapters.MyPreviousOrdersAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import entity.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class MonitorOrdersFragment extends Fragment implements RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked, MyPreviousOrdersAdapter.OrderClickedListener {

    private MyPreviousOrdersAdapter myPreviousOrdersAdapter;
    private ListView listView;
    private Map<String, String> header;
    private List<OrderItem> orderItemList;
    private String link;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_my_previous_orders, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.monitor_orders_string));
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).setBackWhite();


        listView = (ListView) fragmentView.findViewById(R.id.my_pre_order_lv);
        // A new list is made each time the view is created, so returning to this fragment fetches
        // the orders again instead of adding to the old ones.
        orderItemList = new ArrayList<>();

        header = new HashMap<>();
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());

        // Orders that are not done yet
        link = APIConstants.GET_CURRENT_ORDERS_API
                .replace("[user_id]", SharedPreferenceManager.getInstance(getContext()).getUserId());

        ((MainActivity) getActivity()).showProgressBar();
        // No params are sent; the user is identified only by the id placed in the link. For
        // example, a stored user id "42" turns "[user_id]" into "42".
        RequestsUtils.sendJSONRequest(link, APIConstants.GET_ORDERS_REQUEST_ID, 0, null, header, MonitorOrdersFragment.this);

        return fragmentView;
    }

    @Override
    public void requestDone(int requestType, String response) {
        // The whole body sits inside the try, so a malformed reply, or a null getActivity() after
        // the fragment is detached, is printed instead of crashing.
        try {
            ((MainActivity) getActivity()).hideProgressBar();
            if (requestType == APIConstants.GET_ORDERS_REQUEST_ID) {
                JSONObject jsonObject = new JSONObject(response);
                // Only a status of 1 fills the list; any other status leaves the screen empty.
                if (jsonObject.getInt("status") == 1) {
                    JSONArray array = jsonObject.getJSONObject("data").getJSONArray("orders");

                    // An empty orders array still sets an adapter, over an empty list.
                    for (int i = 0; i < array.length(); i++) {
                        OrderItem orderItem = new OrderItem();
                        JSONObject jsonInnerObject = array.getJSONObject(i);

                        orderItem.setId(jsonInnerObject.getString("id"));
                        orderItem.setRestName(jsonInnerObject.getString("restaurant_name"));
                        orderItem.setImage(jsonInnerObject.getString("restaurant_image"));
                        orderItem.setNumber(jsonInnerObject.getString("order_number"));
                        orderItem.setTime(jsonInnerObject.getString("order_date"));
                        // status is kept as an int, while the other order fields are kept as
                        // strings.
                        orderItem.setStatus(jsonInnerObject.getInt("status"));
                        orderItem.setRestId(jsonInnerObject.getString("restaurant_id"));

                        // Seven entries a meal, as in MyPreviousOrdersFragment ("order again" reads them)
                        orderItem.setMealList(MyPreviousOrdersFragment.mealEntries(jsonInnerObject.getJSONArray("meals")));
                        orderItemList.add(orderItem);
                    }

                    // This fragment is passed as the OrderClickedListener, so taps on an order
                    // come back to itemClicked.
                    myPreviousOrdersAdapter = new MyPreviousOrdersAdapter(getContext(), orderItemList, false, this);
                    listView.setAdapter(myPreviousOrdersAdapter);
                }
            }
        } catch (Exception e) {
            // If parsing fails part-way, the orders parsed so far stay in orderItemList, but no
            // adapter is set, so nothing is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailed(int requestType) {
        // The try guards the cast in case the fragment is already detached when the failure
        // arrives.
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

    @Override
    public void itemClicked() {
        System.out.println("Called");
        // CLEAR_TASK with NEW_TASK restarts MainActivity with nothing behind it, passing
        // is_first_time as false.
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_first_time", false);
        startActivity(intent);
    }
}
