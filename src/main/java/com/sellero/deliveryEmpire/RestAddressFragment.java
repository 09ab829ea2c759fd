/*
 * Lets the user type a restaurant address inside MainActivity. It sets up the host's toolbar and
 * registers itself to receive toolbar clicks. It pre-fills the field with the saved temporary
 * restaurant address. On save it hands the text to the AddressAdded listener, stores it, and pops
 * itself off the back stack. Favourite and cart toolbar clicks are turned into broadcasts.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import utils.SharedPreferenceManager;

public class RestAddressFragment extends Fragment implements BaseActivity.ToolbarItemClicked {

    /**
     * Supplied through setListener, which must be called before save is pressed, because the click
     * handler calls it with no null check.
     */
    private AddressAdded addressAdded;
    private Button saveButton;
    private EditText addressEt;
    private String address;


    public RestAddressFragment() {
        // Required empty public constructor
    }


    @Override
    public void backPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void favPressed() {
        // Broadcast with type "fav"; the two cart handlers below send "call.cartfragment" with no
        // extras.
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

    /**
     * The host must be MainActivity, because the toolbar setup casts getActivity() to it.
     * assignInterface(this) routes back, favourite and cart clicks to the methods above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rest_address, container, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.enter_rest_address_string));
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).showCartIcon();
        ((MainActivity) getActivity()).assignInterface(this);


        addressEt = (EditText) view.findViewById(R.id.rest_add_et);
        saveButton = (Button) view.findViewById(R.id.rest_add_btn);
        addressEt.setText("" + SharedPreferenceManager.getInstance(getContext()).getTempRestAddress());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address = addressEt.getText().toString();
                // Empty text is ignored: nothing is saved and the fragment stays open.
                if(!TextUtils.isEmpty(address)){
                    addressAdded.address(address);
                    // The saved value becomes the pre-filled text the next time this fragment
                    // opens.
                    SharedPreferenceManager.getInstance(getContext()).setTempRestAddress(address);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        return  view;
    }

    public void setListener(AddressAdded addressAdded ) {
        this.addressAdded = addressAdded;
    }

    public interface CityAndAreaSelected {
        public void selectedData(String city, String area);
    }

    public interface AddressAdded{
        public void address(String address);
    }

}
