/*
 * Lets the user order from a restaurant that is not listed by typing its name and order details,
 * choosing its city and address on other screens, and sending everything as one request. The typed
 * name and details are saved to SharedPreferenceManager before leaving for the map screen, and put
 * back when the view is built again. onResume fills the address and city labels from the stored
 * temp restaurant values. The order button checks opening hours with isOrderAvailable, then
 * validates the fields, builds the param and header maps and sends them through RequestsUtils.
 * requestDone and requestFailed handle the reply.
 */
package com.sellero.deliveryEmpire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Map.SearchRestaurantMapActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;
import utils.Utils;

/**
 * Implements four callback interfaces. The location and address pickers push their choices in
 * through selectedData and address. RequestsUtils reports the order request's result. The host
 * activity forwards back, favourite and cart taps after assignInterface(this).
 */
public class OrderFromNewRestFragment extends Fragment implements RestLocationSelectFragment.CityAndAreaSelected,
        RestAddressFragment.AddressAdded, RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked {
    private TextView restAddressChooserTv;
    private TextView restAddresTv;
    private TextView restLocationTv;
    private EditText restNameEditText;
    private EditText restDetailsEditText;
    private Button orderButton;
    private LinearLayout linearLayout;

    /**
     * Static, so the chosen city and area are shared by every instance and outlive any one
     * fragment. selectedData is the only place in this class that sets them.
     */
    private static String cityId;
    private static String areaId;

    private static String address;

    private String name;
    private String details;

    /**
     * Created once per built view and reused for each order attempt, so a second submission
     * overwrites the same keys rather than starting from an empty map.
     */
    private Map<String, String> header;
    private Map<String, String> param;

    /**
     * Set by isOrderAvailable so that the closed-hours dialog can show the exact range that was
     * checked.
     */
    private String startHours;
    private String endHours;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_from_new_rest, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.order_from_not_exist_restaurant_string));
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).showCartIcon();
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).assignInterface(this);

        SharedPreferenceManager.getInstance(getContext()).setFlag("");

        restAddressChooserTv = (TextView) view.findViewById(R.id.new_rest_address_chooser_tv);
        restAddresTv = (TextView) view.findViewById(R.id.new_rest_address_tv);
        restLocationTv = (TextView) view.findViewById(R.id.new_rest_location_tv);
        restNameEditText = (EditText) view.findViewById(R.id.new_rest_name_et);
        restDetailsEditText = (EditText) view.findViewById(R.id.new_rest_details_tv);
        linearLayout = (LinearLayout) view.findViewById(R.id.new_rest_layout);

        // Restores drafts saved by the location click handler before it left for the map screen.
        // An empty string means nothing was saved, and the layout's own text is kept.
        if (!SharedPreferenceManager.getInstance(getContext()).getRestaurantName().equals("")) {
            restNameEditText.setText(SharedPreferenceManager.getInstance(getContext()).getRestaurantName());
        }
        if (!SharedPreferenceManager.getInstance(getContext()).getDetails().equals("")) {
            restDetailsEditText.setText(SharedPreferenceManager.getInstance(getContext()).getDetails());
        }

        header = new HashMap<>();
        param = new HashMap<>();

        orderButton = (Button) view.findViewById(R.id.new_rest_btn);

        restAddressChooserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both choosers are requested by broadcast with from set to "new". Only the type
                // extra tells them apart: "address_chooser" here, "address" for the address label.
                getContext().sendBroadcast(new Intent("call.favfragment")
                        .putExtra("type", "address_chooser").putExtra("from", "new"));
            }
        });

        restAddresTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().sendBroadcast(new Intent("call.favfragment")
                        .putExtra("type", "address").putExtra("from", "new"));
            }
        });

        if (!SharedPreferenceManager.getInstance(getContext()).getLocationText().equals("")) {
            restLocationTv.setText(SharedPreferenceManager.getInstance(getContext()).getLocationText());
        }

        restLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name and details are saved before the host activity is finished, because
                // this fragment goes away with it. The next onCreateView puts them back.
                SharedPreferenceManager.getInstance(getContext()).setRestaurantName(restNameEditText.getText().toString());
                SharedPreferenceManager.getInstance(getContext()).setDetails(restDetailsEditText.getText().toString());
                Intent intent = new Intent(getContext(), SearchRestaurantMapActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("City: " + cityId);
                name = restNameEditText.getText().toString();
                details = restDetailsEditText.getText().toString();

                // Opening hours are checked first. Only inside them are the fields validated, in
                // the order city, name, details, and only the first missing one is reported.
                if (isOrderAvailable()) {
                    // A city counts as chosen if either the picker set cityId or a temp restaurant
                    // address is stored. For example, a null cityId with a stored address passes
                    // this check.
                    if ((TextUtils.isEmpty(cityId)) && (TextUtils.isEmpty(SharedPreferenceManager.getInstance(getContext()).getTempRestAddress())))
                        Snackbar.make(linearLayout, R.string.err_select_city_string, Snackbar.LENGTH_LONG).show();
                    else if (TextUtils.isEmpty(name))
                        Snackbar.make(linearLayout, R.string.err_enter_rest_name_string, Snackbar.LENGTH_LONG).show();
                    else if (TextUtils.isEmpty(details))
                        Snackbar.make(linearLayout, R.string.err_enter_order_details_string, Snackbar.LENGTH_LONG).show();
                    else {
                        ((MainActivity) getActivity()).showProgressBar();

                        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());

                        param.put("user_id", SharedPreferenceManager.getInstance(getContext()).getUserId());
                        param.put("name", name);
                        param.put("city", cityId);
                        // district and user_district are fixed literal values, not taken from any
                        // picker.
                        param.put("district", "00000");
                        param.put("user_city", SharedPreferenceManager.getInstance(getContext()).getUserLocation().getCityId());
                        param.put("user_district", " ");
                        // The user_ coordinates are already strings from the stored user location.
                        // lat and lng are separate stored values converted with String.valueOf.
                        param.put("user_lat", SharedPreferenceManager.getInstance(getContext()).getUserLocation().getLatitude());
                        param.put("user_lng", SharedPreferenceManager.getInstance(getContext()).getUserLocation().getLongtude());
                        param.put("lat", String.valueOf(SharedPreferenceManager.getInstance(getContext()).getLat()));
                        param.put("lng", String.valueOf(SharedPreferenceManager.getInstance(getContext()).getLng()));
                        param.put("details", details);
                        param.put("address", SharedPreferenceManager.getInstance(getContext()).getTempRestAddress());

                        Log.e("QP", "param : " + String.valueOf(param));
                        // This fragment is the listener, so the result comes back through
                        // requestDone or requestFailed tagged with ORDER_NEW_REST_REQUEST_ID.
                        RequestsUtils.sendJSONRequest(APIConstants.ORDER_NEW_REST_API, APIConstants.ORDER_NEW_REST_REQUEST_ID, 1, param, header, OrderFromNewRestFragment.this);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The dialog shows startHours and endHours as stored, colons included, not the
                    // digit-only numbers that were compared.
                    builder.setMessage(getString(R.string.you_cant_order_now_string, startHours, endHours))
                            .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });

        return view;
    }

    /**
     * Times are compared as the digits left after removing colons. For example, 14:30:15 becomes
     * 143015. "HH" yields hours 0-23, so half past midnight reads 3000. Both comparisons are
     * strict, so the exact start or end time counts as closed. A range whose end is earlier than
     * its start runs past midnight. An empty or non-numeric stored value throws
     * NumberFormatException.
     */
    private boolean isOrderAvailable() {
        startHours = SharedPreferenceManager.getInstance(getContext()).getStartHours();
        long start = Long.parseLong(startHours.replace(":", ""));
        endHours = SharedPreferenceManager.getInstance(getContext()).getEndHours();
        long end = Long.parseLong(endHours.replace(":", ""));
        // Formats the device clock in the default time zone. For example, 09:05:07 becomes the
        // long 90507.
        long current = Long.parseLong(DateFormat.format("HH:mm:ss", new Date()).toString().replace(":", ""));
        System.out.println("START: " + start);
        System.out.println("CURRENT: " + current);
        System.out.println("END: " + end);
        return Utils.isWithinHours(start, current, end);
    }

    @Override
    public void selectedData(String city, String area) {
        // Writes the static fields, so the choice is visible to any instance of this fragment.
        this.cityId = city;
        this.areaId = area;
    }

    @Override
    public void address(String address) {
        this.address = address;
    }

    @Override
    public void requestDone(int requestCode, String responseBody) {
        // Only a "success" status clears the drafts and temp address and pops back. Any other
        // status, or a parse failure, leaves the form filled with the progress bar already hidden.
        if (requestCode == APIConstants.ORDER_NEW_REST_REQUEST_ID) {
            try {
                ((MainActivity) getActivity()).hideProgressBar();
                JSONObject resJson = new JSONObject(responseBody);
                if (resJson.getString("status").equals("success")) {
                    SharedPreferenceManager.getInstance(getContext()).setRestaurantName("");
                    SharedPreferenceManager.getInstance(getContext()).setDetails("");
                    Toast.makeText(getContext(), "تم ارسال طلبك", Toast.LENGTH_LONG).show();
                    SharedPreferenceManager.getInstance(getContext()).clearTempRestAddress();
                    SharedPreferenceManager.getInstance(getContext()).setOrderStatus(1);

                    // Stores the name and details taken at the click that sent this request as the
                    // order just placed.
                    SharedPreferenceManager.getInstance(getContext()).setOrderFromNewRest(name, details);

                    getActivity().getSupportFragmentManager().popBackStack();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void requestFailed(int requestCode) {
        if (requestCode == APIConstants.ORDER_NEW_REST_REQUEST_ID) {
            try {
                // The temp address is cleared even on failure, so the next attempt needs a city or
                // address chosen again to pass validation.
                SharedPreferenceManager.getInstance(getContext()).clearTempRestAddress();
                ((MainActivity) getActivity()).hideProgressBar();
                ((MainActivity) getActivity()).showMessage(getString(R.string.connection_error_string));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void backPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void favPressed() {
        getContext().sendBroadcast(new Intent("call.favfragment")
                .putExtra("type", "fav"));
    }

    /**
     * Both cart taps send the same broadcast, whether or not the cart already has items.
     */
    @Override
    public void cartPressed() {
        getContext().sendBroadcast(new Intent("call.cartfragment"));
    }

    @Override
    public void cartExistPressed() {
        getContext().sendBroadcast(new Intent("call.cartfragment"));
    }

    /**
     * Runs on each resume. An empty temp address or city keeps the label's current text.
     */
    @Override
    public void onResume() {
        String address = SharedPreferenceManager.getInstance(getContext()).getTempRestAddress();
        String city = SharedPreferenceManager.getInstance(getContext()).getTempRestCity();
        if (!TextUtils.isEmpty(address)) {
            restAddresTv.setText(address);
        }
        if (!TextUtils.isEmpty(city)) {
            restAddressChooserTv.setText(city);
        }
        super.onResume();
    }
}
