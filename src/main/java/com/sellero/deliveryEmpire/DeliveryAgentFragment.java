/*
 * Shows the delivery-cost panel of the checkout inside DeliveryActivity, reading meal and total
 * costs from that host and writing the delivery cost back to it. onCreateView loads the cart,
 * coupon and free-order count from SharedPreferenceManager, then asks the server how many free
 * orders the user has left. requestDone chains that answer into a delivery-cost request when none
 * remain, and chains the cost answer into a coupon check when a coupon is stored. The coupon and
 * points screens are launched for a result, and onActivityResult either re-sends the coupon check
 * or zeroes the cost. Each response path writes its result both to deliveryCostTV and to the host
 * activity.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import entity.CartItem;
import entity.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class DeliveryAgentFragment extends Fragment implements RequestsUtils.RequestStatusListener{

    private TextView locationTV, deliveryCostTV,changePointsTv,couponeTv,freeOrdersTv,freeCouponTv, timetv;
    private Location location;

    private String coupon;
    private Map<String, String> header, param;

    private List<CartItem> cartItems;
    private String restId;

    private Gson gson;
    /**
     * Distinct restaurant ids from the cart, in first-seen order; only the first one is sent with
     * the delivery-cost request.
     */
    private ArrayList<String> restIds;
    /**
     * Cleared once free orders, points or a coupon are applied, after which taps on the points and
     * coupon views are ignored; nothing in this class sets it back to true.
     */
    private boolean isClickEnabled = true;
    /**
     * Order total as text, sent as order_price; it stays "0" if the host's total cannot be read.
     */
    private String price = "0";

    private long currentTime;

    /**
     * Delivery cost shown and passed to the host. The default 10 is what gets displayed if the
     * cost request answers with a status other than 1, and the coupon handler overwrites this
     * field with the discount percentage.
     */
    private int cost = 10;
    private int freeOrders = 0;
    private boolean isFamily;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_agent, container, false);

        //Getting views
        locationTV = view.findViewById(R.id.delivery_agent_location_tv);
        deliveryCostTV = view.findViewById(R.id.delivery_agent_price_tv);

        changePointsTv= view.findViewById(R.id.delivery_agent_change_point_tv);
        couponeTv=view.findViewById(R.id.delivery_agent_coupon_tv);
        freeOrdersTv=view.findViewById(R.id.delivery_free_coupon_tv);
        freeCouponTv=view.findViewById(R.id.delivery_coupon_tv);
        timetv = view.findViewById(R.id.delivery_agent_time_tv);


        restIds = new ArrayList<>();
        header = new HashMap<>();
        param = new HashMap<>();
        gson = new Gson();
        //getting information
        isFamily = getArguments().getBoolean("family");

        if (isFamily) {
            timetv.setText(getString(R.string.delivery_time_details_string ,
                    String.valueOf(SharedPreferenceManager.getInstance(getContext()).getDeliveryTime())));
            timetv.setVisibility(View.VISIBLE);
        }


        freeOrders= SharedPreferenceManager.getInstance(getContext()).getFreeOrders();
        coupon = SharedPreferenceManager.getInstance(getContext()).getCoupon();
        cartItems = SharedPreferenceManager.getInstance(getContext()).getCartContent();

        // Collects each restaurant id once, so cart items from r1, r2, r1 give [r1, r2]; restId is
        // left holding the last item's id.
        for (CartItem item : cartItems) {
            restId = item.getMeal().getRestId();

            if (!restIds.contains(restId)) {
                restIds.add(restId);
            }
        }

        // Hands the host's three current costs to FamilyDeliveryActivity; family orders also get a
        // target delivery time.
        timetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), FamilyDeliveryActivity.class);

                intent.putExtra("meal", ((DeliveryActivity) getActivity()).getMealCost());
                intent.putExtra("delivery", ((DeliveryActivity) getActivity()).getDeliveryCost());
                intent.putExtra("total", ((DeliveryActivity) getActivity()).getTotalCost());

                if (isFamily) {

                    currentTime = System.currentTimeMillis();

                    // The stored delivery time is treated as hours: a value of 2 gives
                    // 2*60*60*1000 = 7,200,000 ms, so time is the epoch-millisecond moment two
                    // hours from now.
                    long deliveyTime = SharedPreferenceManager.getInstance(getContext()).getDeliveryTime()
                            * 60 *60 *1000;
                    long time = currentTime + deliveyTime;

                    intent.putExtra("family", true);
                    intent.putExtra("time", time);

                }

                startActivity(intent);

            }
        });

        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());

        location = SharedPreferenceManager.getInstance(getContext()).getUserLocation();
        // The cast to DeliveryActivity or the cost lookup may throw; price then keeps "0".
        try {
            price = String.valueOf(((DeliveryActivity) getActivity()).getTotalCost());
            System.out.println("Price: " + price);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((DeliveryActivity)getActivity()).showProgressBar();
        ((DeliveryActivity)getActivity()).setBranchStatus(true);

        // The user id replaces the "[user_id]" placeholder in the URL; the reply lands in
        // requestDone under CHECK_FREE_ORDERS_REQUEST_ID.
        RequestsUtils.sendJSONRequest(APIConstants.CHECK_FREE_ORDERS_API.replace("[user_id]", SharedPreferenceManager.getInstance(getContext()).getUserId() ),
                APIConstants.CHECK_FREE_ORDERS_REQUEST_ID, 0, null, header, this);

        Log.e("QP",
                "\n" + APIConstants.CHECK_FREE_ORDERS_API+
                        "\n"+SharedPreferenceManager.getInstance(getContext()).getUserId()+"\n"+header);

        // A stored count other than 0 or 10 makes delivery free at once, before the server
        // answers; the server reply can still change the cost afterwards.
        if(freeOrders!=0 && freeOrders !=10){
            freeOrdersTv.setText(getString(R.string.remain_free_orders_string, String.valueOf(freeOrders)));
            freeOrdersTv.setVisibility(View.VISIBLE);
            isClickEnabled = false;
            ((DeliveryActivity)getActivity()).setDeliveryCost(0);


        }
        // A stored coupon also locks the points and coupon views. Its discount is applied only
        // after the delivery cost arrives.
        if(!TextUtils.isEmpty(coupon)){
            freeCouponTv.setText(getString(R.string.you_are_using_free_coupon_string));
            freeCouponTv.setVisibility(View.VISIBLE);

            isClickEnabled = false;

        }



        // Reads the same stored location again, into a local that shadows the field.
        Location location = SharedPreferenceManager.getInstance(getContext()).getUserLocation();
        locationTV.setText(location.getCityName() + ", " + location.getAreaName());

        // Both launchers return through onActivityResult, points with request code 221 and coupons
        // with 121.
        changePointsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             if(isClickEnabled) {

                 startActivityForResult(new Intent(getContext(), ChangePointsActivity.class), 221);
             }

            }
        });



        couponeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

             if(isClickEnabled) {

                 startActivityForResult(new Intent(getContext(), DiscountCouponeActivity.class), 121);
             }


            }
        });



        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println("here 0");

        // 121 is the coupon screen. The returned coupon is stored and re-checked with the meal
        // cost as price. Only the preference is updated here, not the coupon field that
        // requestDone and the 221 branch read.
        if (requestCode == 121) {

            if (resultCode == Activity.RESULT_OK) {
                System.out.println("here 10");

                SharedPreferenceManager.getInstance(getContext()).setCoupon(data.getStringExtra("coupon"));

                freeCouponTv.setText(getString(R.string.you_are_using_free_coupon_string));
                freeCouponTv.setVisibility(View.VISIBLE);
                isClickEnabled = false;

                Map<String, String> param = new HashMap<>();

                param.put("coupon_code",SharedPreferenceManager.getInstance(getContext()).getCoupon());
                param.put("price", String.valueOf(((DeliveryActivity)getActivity()).getMealCost()));
                param.put("user_id", SharedPreferenceManager.getInstance(getContext()).getUserId());
                System.out.println("here 1 "+String.valueOf(cost));

                RequestsUtils.sendJSONRequest(APIConstants.CHECK_COUPON_API,
                        APIConstants.CHECK_COUPON_REQUEST_ID, 1, param, header, this);

            }
        }else if(requestCode==221){
            System.out.println("Here 1");

            if (resultCode == Activity.RESULT_OK) {
                System.out.println("Here");
                try{
                // Points apply only when no coupon was present at view creation. A non-zero "data"
                // extra means points were redeemed, so the free-order count is reloaded and the
                // delivery cost becomes 0.
                if(TextUtils.isEmpty(coupon)) {
                    int selectedValue = data.getIntExtra("data", 0);
                    System.out.println("selected " + selectedValue);
                    if (selectedValue != 0) {
                        freeOrders= SharedPreferenceManager.getInstance(getContext()).getFreeOrders();
                        freeOrdersTv.setText(getString(R.string.remain_free_orders_string, String.valueOf(freeOrders)));
                        freeOrdersTv.setVisibility(View.VISIBLE);
                        isClickEnabled = false;

                        deliveryCostTV.setText(getString(R.string.price_string, "0"));
                        ((DeliveryActivity)getActivity()).setDeliveryCost(0);

                    }
                }}
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void requestDone(int requestCode, String response) {

        try {
            Log.e("QP", "response :" + response+"\n"+requestCode);

            // The delivery-cost reply hides the progress bar that onCreateView showed.
            if (requestCode == APIConstants.GET_DELIVERY_COST_REQUEST_ID) {

                ((DeliveryActivity)getActivity()).hideProgressBar();

                JSONObject obj = new JSONObject(response);
                if (obj.getInt("status") == 1) {
                    cost = obj.getJSONObject("data").getInt("total_price");
                    Log.e("QP", "Cost : deliveryAgentFragment"+cost);
                    // With a stored coupon, the fresh cost is sent for a coupon check. That reply
                    // arrives after the display below has been set, which the coupon branch relies
                    // on when it reads the shown price back.
                    if (!TextUtils.isEmpty(coupon)){

                        Map<String, String> param = new HashMap<>();


                        param.put("coupon_code",coupon);
                        param.put("price", String.valueOf(cost));
                        param.put("user_id", SharedPreferenceManager.getInstance(getContext()).getUserId());


                        System.out.println("here 555 ");

                        RequestsUtils.sendJSONRequest(APIConstants.CHECK_COUPON_API,
                                APIConstants.CHECK_COUPON_REQUEST_ID, 1, param, header, this);




                    }

                }
                // Runs whatever the status was, so a non-1 status shows the previous cost,
                // initially 10.
                deliveryCostTV.setText(getString(R.string.price_string, String.valueOf(cost)));
                ((DeliveryActivity)getActivity()).setDeliveryCost( cost);


            }

            else if(requestCode==APIConstants.CHECK_COUPON_REQUEST_ID){
                Log.d("APP_TAG", "On Coupon");
                ((DeliveryActivity)getActivity()).hideProgressBar();

                JSONObject obj = new JSONObject(response);
                if (obj.getInt("status") == 1) {
                    Log.d("APP_TAG", "On Coupon 2");

                    // The discount value is saved as the coupon price and kept in cost, which from
                    // here on holds a percentage rather than a price.
                    cost = obj.getJSONObject("data").getInt("discount_value");

                    SharedPreferenceManager.getInstance(getContext()).setCouponPrice(String.valueOf(cost));

                    System.out.println("NNBBB0202.... " + SharedPreferenceManager.getInstance(getContext()).getCouponPrice());


                    // Recovers the current delivery cost from the displayed text, taking
                    // everything before the first space, so price_string must start with the bare
                    // number. Example: a shown cost of 20 with a discount of 25 gives 20*25/100 =
                    // 5 and a new cost of 15.0, and the host receives 15 after the int cast.
                    int previousCost = Integer.parseInt(deliveryCostTV.getText().toString().split(" ")[0]);

                    // discount_value is a percentage of the current delivery cost
                    double currentCost = ((double) cost * (double) previousCost / 100);
                    currentCost = previousCost - currentCost;

                    try {
                        String amount = currentCost+"";
                        deliveryCostTV.setText(getString(R.string.price_string,amount));
                        ((DeliveryActivity)getActivity()).setDeliveryCost( ((int) currentCost));

                        System.out.println("NNBBB0202 " + String.valueOf(cost));
                        System.out.println("NNBBB0202 " + amount);
                        System.out.println("NNBBB0202 " + String.valueOf(previousCost));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                    }



            else if (requestCode == APIConstants.CHECK_FREE_ORDERS_REQUEST_ID) {
                JSONObject obj = new JSONObject(response);
                if (obj.getInt("status") == 1) {
                    freeOrders =obj.getJSONObject("data").getInt("free_orders_remain");
                    // No free orders are left, so the real delivery cost is requested and the
                    // progress bar stays up until that reply. An empty cart makes restIds.get(0)
                    // throw, which the outer catch swallows.
                    if(freeOrders ==0){
                        param.put("user_lat" , location.getLatitude());
                        param.put("user_lng" , location.getLongtude());
                        param.put("restaurant_id" , restIds.get(0));
                        param.put("user_district" , SharedPreferenceManager.getInstance(getContext()).getUserLocation().getAreaId());
                        param.put("order_price" , price);


                        System.out.println("Lat: " + location.getLatitude());
                        System.out.println("Lng: " + location.getLongtude());
                        System.out.println("REST: " + gson.toJson(restIds));
                        System.out.println("PRICE: " + price);

                        RequestsUtils.sendJSONRequest(APIConstants.GET_DELIVERY_COST_API, APIConstants.GET_DELIVERY_COST_REQUEST_ID,
                               1, param, header, this);


                    }else{
                        ((DeliveryActivity)getActivity()).hideProgressBar();
                        // Free orders remain, so delivery costs 0 and the points and coupon views
                        // are disabled instead of going through isClickEnabled.
                        cost =0;
                        deliveryCostTV.setText(getString(R.string.price_string, String.valueOf(cost)));
                        ((DeliveryActivity)getActivity()).setDeliveryCost( cost);
                        changePointsTv.setEnabled(false);
                        couponeTv.setEnabled(false);

                    }
                } else {
                    ((DeliveryActivity)getActivity()).hideProgressBar();
                }



            }





        } catch (Exception e) {
            // Any JSON, parse or cast error in the handlers is printed and dropped, leaving the
            // views as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        // Hides the progress bar for any failed request; only a delivery-cost failure is also
        // printed.
        try {
            ((DeliveryActivity)getActivity()).hideProgressBar();
            if (requestCode == APIConstants.GET_DELIVERY_COST_REQUEST_ID) {
                System.out.println("FAiled");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
