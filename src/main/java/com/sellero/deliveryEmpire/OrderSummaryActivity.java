/*
 * Shows a summary of the cart and its costs and sends the order as a raw JSON body. The costs,
 * delivery type, branch and family flag arrive as Intent extras from the caller. The cart items
 * and user location are read from SharedPreferenceManager. On send, buildOrderObject reads the
 * cart and location from preferences again and builds the JSON. RequestsUtils posts it, and
 * requestDone, on status 1, stores the new order's id and number, clears the cart and coupon, and
 * opens OrderDoneActivity.
 */
package com.sellero.deliveryEmpire;

import adapters.OrderSummaryAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import entity.CartItem;
import entity.Location;
import entity.MealExtra;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;
import utils.Utils;

/**
 * The toolbar forwards taps here after assignInterface(this). Request results arrive through
 * requestDone and requestFailed.
 */
public class OrderSummaryActivity extends BaseActivity implements RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked {
    private TextView addressTV;
    private TextView addressDeliveryCostTv;
    private TextView mealCostTv;
    private TextView deliveryCostTv;
    private TextView totalCostTv;
    private Button sendOrderButton;
    private ListView orderSummaryLv;
    private View addressFooter;
    private View header;

    private String branchId;
    /**
     * Stays 0 unless the family extra is true. It is read only when isFamily is set.
     */
    private long time = 0;
    /**
     * Defaults to 1 when the extra is missing. Only the value 2 causes branch_id to be read from
     * the Intent.
     */
    private int deliveryType;
    private boolean isFamily = false;
    private double mealCost;
    private double deliveryCost;
    private double totalCost;
    private List<CartItem> cartItems;
    private OrderSummaryAdapter orderSummaryAdapter;
    private Location location;

    private Map<String, String> header_dataMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);

        setGradientToolbar();
        hideBackNavigation();
        setTitleTextWhite();
        setToolbarTitle(getResources().getString(R.string.order_summay_string));
        hideCartIcon();
        hideFavIcon();
        showBack();
        setBackWhite();
        assignInterface(this);

        // Inflated without a parent. The ListView takes them on through addFooterView and
        // addHeaderView below.
        addressFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_summary_footer, null, false);
        header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_summay_header, null, false);

        deliveryType = getIntent().getIntExtra("delivery_type", 1);
        if (deliveryType == 2) {
            branchId = getIntent().getStringExtra("branch_id");
        }
        mealCost = getIntent().getDoubleExtra("meal_cost", 0);
        deliveryCost = getIntent().getDoubleExtra("delivery_cost", 0);
        totalCost = getIntent().getDoubleExtra("total_cost", 0);
        isFamily = getIntent().getBooleanExtra("family", false);
        if (getIntent().getBooleanExtra("family", false))
            time = getIntent().getLongExtra("time", 0);

        orderSummaryLv = (ListView) findViewById(R.id.order_summary_lv);
        addressTV = (TextView) addressFooter.findViewById(R.id.order_summary_address_tv);
        addressDeliveryCostTv = (TextView) addressFooter.findViewById(R.id.order_summary_delivery_cost_tv);
        mealCostTv = (TextView) findViewById(R.id.order_summary_meal_cost_tv);
        deliveryCostTv = (TextView) findViewById(R.id.order_summary_delivery_cost_tv);
        totalCostTv = (TextView) findViewById(R.id.order_summary_total_cost_tv);
        sendOrderButton = (Button) findViewById(R.id.order_summary_btn);

        cartItems = SharedPreferenceManager.getInstance(getBaseContext()).getCartContent();
        orderSummaryAdapter = new OrderSummaryAdapter(getBaseContext(), cartItems);

        location = SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation();
        // The footer shows the user's stored city and area names, joined by a comma.
        addressTV.setText(location.getCityName() + ", " + location.getAreaName());
        addressDeliveryCostTv.setText(getString(R.string.price_string, String.valueOf(deliveryCost)));

        // Header and footer are added before setAdapter, which older platform versions require.
        orderSummaryLv.addFooterView(addressFooter);
        orderSummaryLv.addHeaderView(header);
        orderSummaryLv.setAdapter(orderSummaryAdapter);

        mealCostTv.setText(getString(R.string.price_string, String.valueOf(mealCost)));
        // The shown total is computed from the two extras, not read from total_cost. For example,
        // 25.5 plus 10.0 displays 35.5 through String.valueOf.
        totalCostTv.setText(getString(R.string.price_string, String.valueOf(mealCost + deliveryCost)));
        deliveryCostTv.setText(getString(R.string.price_string, String.valueOf(deliveryCost)));

        sendOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building the body, such as a non-numeric price, quantity or
                // coordinate, is caught and printed. In that case nothing is sent and no progress
                // bar appears.
                try {
                    String body = buildOrderObject();
                    System.out.println("8888  " + body);

                    header_dataMap = new HashMap<>();
                    header_dataMap.put("Content-Type", "application/json");

                    // The request goes out first, then the monitor broadcast is sent, then the
                    // progress bar is shown.
                    RequestsUtils.sendRawDataRequest(APIConstants.ADD_NEW_ORDER_API, APIConstants.ADD_NEW_ORDER_REQUEST_ID,
                            1, body, header_dataMap, OrderSummaryActivity.this);
                    sendBroadcast(new Intent("call.showmonitor"));

                    System.out.print("QP : " + body
                            + "\nheader : " + String.valueOf(header)
                    );
                    Log.e("QP", "order summmery");
                    showProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
       }

    /**
     * Builds the JSON from the cart and location stored at the time of the tap, not from the lists
     * loaded in onCreate.
     */
    private String buildOrderObject() throws Exception {
        JSONObject rootObject = new JSONObject();
        String item_rest_id = "";
        Location location = SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation();
        List<CartItem> cartItems = SharedPreferenceManager.getInstance(getBaseContext()).getCartContent();

        JSONObject userObject = new JSONObject();
        userObject.put("id", SharedPreferenceManager.getInstance(getBaseContext()).getUserId());
        userObject.put("city", location.getCityId());
        userObject.put("district", location.getAreaId());
        userObject.put("lat", Double.parseDouble(location.getLatitude()));
        userObject.put("lng", Double.parseDouble(location.getLongtude()));

        JSONArray itemsArr = new JSONArray();
        for (CartItem cartItem : cartItems) {
            JSONObject itemObject = new JSONObject();
            itemObject.put("item_id", cartItem.getMeal().getId());
            itemObject.put("menu_id", cartItem.getMeal().getMenuId());
            itemObject.put("restaurant_id", cartItem.getMeal().getRestId());
            // Overwritten for each item, so the root restaurant_id is the last item's. An empty
            // cart leaves it as "".
            item_rest_id = cartItem.getMeal().getRestId();
            itemObject.put("size", Utils.getMealSize(cartItem.getSelectedSize()));
            // The quantity is stored as a string and parsed, so "2" becomes 2. Non-numeric text
            // throws NumberFormatException.
            itemObject.put("amount", Integer.parseInt(cartItem.getQuantity()));
            itemObject.put("flavor", Utils.getMealFlavor(cartItem.getSelectedFlavor()));
            itemObject.put("price", Double.parseDouble(cartItem.getMeal().getPrice()));
            List<MealExtra> extras = cartItem.getExtras();
            JSONArray itemExtrasJSONArray = new JSONArray();
            // A null or empty extras list still yields an empty additional_items array, so the key
            // is always present.
            if ((extras != null) && (!extras.isEmpty())) {
                for (MealExtra extra : extras) {
                    JSONObject itemExtra = new JSONObject();
                    itemExtra.put("id", extra.getId());
                    itemExtra.put("price", Double.parseDouble(extra.getPrice()));
                    itemExtrasJSONArray.put(itemExtra);
                }
            }
            itemObject.put("additional_items", itemExtrasJSONArray);
            itemsArr.put(itemObject);

        }

        rootObject.put("restaurant_id", item_rest_id);
        rootObject.put("user_info", userObject);
        rootObject.put("items", itemsArr);
        rootObject.put("delivery_cost", deliveryCost);
        rootObject.put("order_cost", mealCost);
        // The total is recomputed the same way as the on-screen total. For example, 10.0 plus 25.5
        // gives 35.5.
        rootObject.put("total_price", deliveryCost + mealCost);
        rootObject.put("promotion_code", SharedPreferenceManager.getInstance(getBaseContext()).getCoupon());
        rootObject.put("delivery_type", deliveryType);
        if (deliveryType == 2)
            rootObject.put("branch", branchId);
        else
            rootObject.put("branch", branchId);
        // Sends the stored points total and the coupon above with every order.
        rootObject.put("points", SharedPreferenceManager.getInstance(getBaseContext()).getTotalPoints());

        if (isFamily) {
            // A family order with no "time" extra gets the epoch date.
            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(time)).toString();
            // The delivery date is formatted in the default time zone before it is added.
            System.out.println("IS FAMILY: " + date);
            rootObject.put("delivery_date", date);
        }
        System.out.println("444 " + rootObject.toString());
        return rootObject.toString();
    }

    @Override
    public void requestDone(int requestCode, String responseBody) {
        // The progress bar is hidden for any request code before the code is checked.
        hideProgressBar();
        System.out.print("KKK108  + dd");
        if (requestCode == APIConstants.ADD_NEW_ORDER_REQUEST_ID) {
            try {
                JSONObject resObject = new JSONObject(responseBody);
                System.out.print("KKK108  + " + resObject.toString());
                // Only the integer status 1 counts as success. Otherwise the server's message is
                // shown and the cart is left as it is.
                if (resObject.getInt("status") == 1) {
                    SharedPreferenceManager.getInstance(getBaseContext()).setOrderDetails();
                    SharedPreferenceManager.getInstance(getBaseContext()).clearCartItems();
                    SharedPreferenceManager.getInstance(getBaseContext()).setOrderStatus(1);//New order sent
                    SharedPreferenceManager.getInstance(getBaseContext()).setCoupon("");
                    SharedPreferenceManager.getInstance(getBaseContext()).setCouponPrice("");
                    // The data object must contain order_id and order_number. If either is
                    // missing, JSONException is thrown after the cart has already been cleared,
                    // and the connection-error message is shown.
                    SharedPreferenceManager.getInstance(getBaseContext()).setCurrentOrderId(resObject.getJSONObject("data").getString("order_id"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setCurrentOrderNumber(resObject.getJSONObject("data").getString("order_number"));
                    SharedPreferenceManager.getInstance(getBaseContext()).setMonitorShowStatus(true);
                    SharedPreferenceManager.getInstance(getBaseContext()).setRestTimeStatus(false);
                    startActivity(new Intent(this, OrderDoneActivity.class));
                    // Finishes this activity, so going back from OrderDoneActivity does not return
                    // to the summary.
                    finish();
                } else {
                    showMessage(resObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMessage(getString(R.string.connection_error_string));
            }
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        hideProgressBar();
        System.out.println("requestFailed " + requestCode);
        showMessage(getString(R.string.connection_error_string));
    }

    @Override
    public void backPressed() {
        finish();
    }

    @Override
    public void favPressed() {
    }

    @Override
    public void cartPressed() {
    }

    @Override
    public void cartExistPressed() {
    }
}
