/*
 * Lists the current special offers for the user's saved city. When the view is created it sets up
 * the host toolbar with cart and favourite icons, registers itself for toolbar clicks and requests
 * the offers. requestDone merges each entry's "meal" and "offer" objects into one SpecialOfferItem
 * and binds the list. Toolbar taps and an OK result for request code 4 are passed on as broadcasts
 * that other parts of the app receive.
 */
package com.sellero.deliveryEmpire;

import adapters.SpecialOffersAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import entity.SpecialOfferItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class SpecialOffersFragment extends Fragment implements RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked {


    private ListView listView;
    private SpecialOffersAdapter specialOffersAdapter;
    private List<SpecialOfferItem> specialOfferItemList;
    private Map<String,String> header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_offers,container,false);
        ((MainActivity)getActivity()).showToolbar();
        ((MainActivity)getActivity()).setTitleTextWhite();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.special_offers_string));
        ((MainActivity)getActivity()).setGradientToolbar();
        ((MainActivity)getActivity()).showCartIcon();
        ((MainActivity)getActivity()).showFavIcon();
        ((MainActivity)getActivity()).assignInterface(this);
        // Headers carry only the saved language; the offers request below uses them.
        header = new HashMap<>();
        listView = (ListView) view.findViewById(R.id.special_offers_lv);
        specialOfferItemList = new ArrayList<>();
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
        ((MainActivity)getActivity()).showProgressBar();
        // The "[city_id]" placeholder in the offers URL is replaced with the city from the saved
        // user location.
        RequestsUtils.sendJSONRequest(APIConstants.GET_SPECIAL_OFFERS_API.replace("[city_id]",SharedPreferenceManager.getInstance(getContext()).getUserLocation().getCityId()), APIConstants.GET_SPECIAL_OFFERS_REQUEST_ID,
                0, null, header, this);
        return view;
    }

    @Override
    public void requestDone(int reqCode, String response) {
        if(reqCode == APIConstants.GET_SPECIAL_OFFERS_REQUEST_ID){
            try {
                ((MainActivity)getActivity()).hideProgressBar();
                JSONObject jo = new JSONObject(response);
                // Any status other than 1 leaves the list empty, with no message shown.
                if(jo.getInt("status") == 1){
                    JSONObject jsonObj = jo.getJSONObject("data");
                    JSONArray jsonArray = jsonObj.getJSONArray("offers");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        SpecialOfferItem specialOfferItem = new SpecialOfferItem();
                        // Meal fields (ids, restaurant, name, description, price) come from the
                        // entry's "meal" object.
                        specialOfferItem.setId(object.getJSONObject("meal").getString("id"));
                        specialOfferItem.setRestId(object.getJSONObject("meal").getString("restaurant_id"));
                        specialOfferItem.setRestName(object.getJSONObject("meal").getString("restaurant_name"));
                        specialOfferItem.setMeniId(object.getJSONObject("meal").getString("menu_id"));
                        specialOfferItem.setName(object.getJSONObject("meal").getString("name"));
                        specialOfferItem.setDescription(object.getJSONObject("meal").getString("description"));
                        specialOfferItem.setPrice(object.getJSONObject("meal").getString("price"));
                        // Offer fields (image, offer id, title, discount) come from the entry's
                        // "offer" object.
                        specialOfferItem.setImage(object.getJSONObject("offer").getString("image"));
                        System.out.println("OFOFOFOFFOFO "+object.getJSONObject("offer").getString("image"));
                        specialOfferItem.setOfferId(object.getJSONObject("offer").getString("id"));
                        specialOfferItem.setTitle(object.getJSONObject("offer").getString("title"));
                        specialOfferItem.setDiscountValue(object.getJSONObject("offer").getString("discount_value"));
                        specialOfferItemList.add(specialOfferItem);
                    }
                    System.out.println("Here");
                    // The fragment itself is passed to the adapter along with the parsed items.
                    specialOffersAdapter = new SpecialOffersAdapter(getContext(),specialOfferItemList,this);
                    listView.setAdapter(specialOffersAdapter);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int reqCode) {
        // A failed request only hides the progress bar, so the list stays empty.
        try {
            ((MainActivity)getActivity()).hideProgressBar();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back taps from the toolbar are not handled here.
     */
    @Override
    public void backPressed() {

    }

    @Override
    public void favPressed() {
        // Asks the receiver of "call.favfragment" to open the favourites view, with "type" set to
        // "fav".
        getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type","fav"));
    }

    @Override
    public void cartPressed() {
        // Both cart callbacks send the same "call.cartfragment" broadcast.
        getContext().sendBroadcast(new Intent("call.cartfragment"));
    }

    @Override
    public void cartExistPressed() {
        getContext().sendBroadcast(new Intent("call.cartfragment"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request code 4 also sends the cart broadcast, through the host
        // activity.
        if (requestCode == 4){
            System.out.println("Here 1313");
            if (resultCode == Activity.RESULT_OK) {
                getActivity().sendBroadcast(new Intent("call.cartfragment"));
            }
        }
    }
}
