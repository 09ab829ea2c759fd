/*
 * Lets a signed-in user suggest a restaurant from three inputs: a typed name, a city and area
 * delivered through the picker callback, and an address read from a temporary preference. Tapping
 * either location field broadcasts a request for the host to open a picker, and onResume shows the
 * chosen values when the user comes back. The send button checks the inputs, fills the request map
 * with placeholders for missing location parts and sends it. On success, requestDone clears the
 * temporary values and pops the screen. Toolbar taps reach this fragment through the MainActivity
 * callback it registers.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class SuggestNewRestFragment extends Fragment implements RestLocationSelectFragment.CityAndAreaSelected
        , RestAddressFragment.AddressAdded, RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked {

    private EditText restNameEditText;
    private TextView restAddressChooserTv, restAddresTv;
    /**
     * These fields are static, so their values outlive this fragment instance until they are
     * overwritten or a suggestion is sent.
     */
    private static String cityId, areaId, address;
    private String name;
    /**
     * Both maps are reused on every send; each send puts the same keys again, so older values are
     * replaced rather than accumulated.
     */
    private Map<String, String> header, param;
    private LinearLayout linearLayout;
    private Button orderButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, because it is cast to configure the toolbar and to
        // register this fragment as the receiver of toolbar taps.
        View view = inflater.inflate(R.layout.activity_suggest_new_rest, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.suggest_new_restaurant_string));
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).showCartIcon();
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).assignInterface(this);

        restAddressChooserTv = (TextView) view.findViewById(R.id.new_rest_address_chooser_tv);
        restAddresTv = (TextView) view.findViewById(R.id.new_rest_address_tv);
        restNameEditText = (EditText) view.findViewById(R.id.new_rest_name_et);
        linearLayout = (LinearLayout) view.findViewById(R.id.new_rest_layout);
        header = new HashMap<>();
        param = new HashMap<>();
        orderButton = (Button) view.findViewById(R.id.new_rest_btn);
        restAddressChooserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host, by broadcast, to open the city and area picker; the from extra
                // marks the request as coming from this screen.
                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "address_chooser").putExtra("from", "suggest"));
            }
        });


        restAddresTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same broadcast with a different type, asking for the address entry
                // screen instead.
                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "address").putExtra("from", "suggest"));
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = restNameEditText.getText().toString();
                // The address is read from the temporary preference at this point, replacing any
                // value stored earlier through address().
                address = SharedPreferenceManager.getInstance(getContext()).getTempRestAddress();
                System.out.println(address);
                System.out.println("City:" + cityId);
                // The location check fails only when both city and address are missing; either one
                // is enough to continue.
                if (TextUtils.isEmpty(cityId) && TextUtils.isEmpty(address)) {
                    Snackbar.make(linearLayout, R.string.err_select_city_string, Snackbar.LENGTH_LONG).show();
                } else {
                    if (TextUtils.isEmpty(name)) {
                        Snackbar.make(linearLayout, R.string.err_enter_rest_name_string, Snackbar.LENGTH_LONG).show();
                    } else {
                        param.put("user_id", SharedPreferenceManager.getInstance(getContext()).getUserId());
                        param.put("name", name);


                        // Missing parts get fixed placeholders. Example: with no city chosen and
                        // the address Main Street, the request carries city 0.000, district 0.000
                        // and address Main Street; with a city chosen but no address, the address
                        // gets a fixed placeholder text.
                        if (TextUtils.isEmpty(cityId)) {
                            param.put("city", "0.000");
                            param.put("district", "0.000");
                        } else {
                            param.put("city", cityId);
                            param.put("district", areaId);
                        }
                        if (TextUtils.isEmpty(address))
                            param.put("address", "غير مدخل");
                        else
                            param.put("address", address);

                        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
                        // The progress bar stays up until requestDone or requestFailed hides it.
                        RequestsUtils.sendJSONRequest(APIConstants.SUGGEST_REST_API, APIConstants.SUGGEST_REST_REQUEST_ID, 1, param, header, SuggestNewRestFragment.this);
                        ((MainActivity) getActivity()).showProgressBar();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void selectedData(String cityId, String areaId) {
        // Assignments through this still write the static fields, so the picked city and area are
        // kept for whichever instance sends next.
        this.cityId = cityId;
        this.areaId = areaId;
        System.out.println(cityId);
    }

    @Override
    public void address(String address) {
        // The send button later rereads the address from the temporary preference, so this value
        // alone does not decide what is sent.
        this.address = address;
        System.out.println(address);
        System.out.println(this.address);
    }

    @Override
    public void onStop() {
        System.out.println("STOP");
        super.onStop();
    }

    @Override
    public void requestDone(int requestCode, String response) {
        // Only status 1 counts as success: show a message, clear the temp address and city, then
        // leave the screen. Other statuses only hide the progress bar.
        if (requestCode == APIConstants.SUGGEST_REST_REQUEST_ID) {
            // The progress bar is hidden before parsing, so it goes away even when the reply is
            // not valid JSON; a parse error is only printed.
            try {
                ((MainActivity) getActivity()).hideProgressBar();
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") == 1) {
                    ((MainActivity) getActivity()).showMessage(getString(R.string.suggest_done_string));
                    SharedPreferenceManager.getInstance(getContext()).clearTempRestAddress();
                    cityId = areaId = null;
                    getActivity().getSupportFragmentManager().popBackStack();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        // A failed request hides the progress bar and shows a connection error; any exception
        // thrown along the way is caught and printed.
        if (requestCode == APIConstants.SUGGEST_REST_REQUEST_ID) {
            try {
                ((MainActivity) getActivity()).hideProgressBar();
                ((MainActivity) getActivity()).showMessage(getString(R.string.connection_error_string));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void backPressed() {
        // Toolbar Back pops this fragment without clearing the temporary city or address, so
        // onResume shows them again if the screen is reopened.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void favPressed() {
        // Favourite and cart taps are forwarded to the host as broadcasts; both cart callbacks
        // send the same action.
        getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "fav"));
    }

    @Override
    public void cartPressed() {
        getContext().sendBroadcast(new Intent("call.cartfragment"));
    }

    @Override
    public void cartExistPressed() {
        getContext().sendBroadcast(new Intent("call.cartfragment"));
    }

    @Override
    public void onResume() {
        // Shows the stored city and address again when returning from the pickers.
        final String tempRestAddress = SharedPreferenceManager.getInstance(getContext()).getTempRestAddress();
        final String tempRestCity = SharedPreferenceManager.getInstance(getContext()).getTempRestCity();
        // Empty preference values leave the views with their layout text.
        if (!TextUtils.isEmpty(tempRestAddress)) {
            restAddresTv.setText(tempRestAddress);
        }
        if (!TextUtils.isEmpty(tempRestCity)) {
            restAddressChooserTv.setText(tempRestCity);
        }
        super.onResume();
    }
}
