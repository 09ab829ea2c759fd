/*
 * Shows the cart's restaurant, its ordered meals with quantities and its branch address on the
 * delivery screen, and lets the user choose another branch. onCreateView groups the cart items
 * into one RestsMeals per distinct restaurant id, then fillData renders only the first group. A
 * branch picked in RestBranchesActivity comes back through onActivityResult and is passed to the
 * host DeliveryActivity.
 */
package com.sellero.deliveryEmpire;

import adapters.OrderedMealsAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import entity.CartItem;
import entity.RestsMeals;

import java.util.ArrayList;
import java.util.List;

import utils.JannaRegularTextView;
import utils.SharedPreferenceManager;

public class DeliveryRestFragment extends Fragment {

    private List<RestsMeals> restsMealsList;
    private ArrayList<String> restIds;
    private String restId;
    private List<CartItem> cartItems;
    private OrderedMealsAdapter orderedMealsAdapter;
    private boolean isBranchSelected = false;

    ImageView imageView;
    TextView name;
    TextView address;
    LinearLayout mealsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_rest, container, false);

        restIds = new ArrayList<>();
        restsMealsList = new ArrayList<>();
        cartItems = SharedPreferenceManager.getInstance(getContext()).getCartContent();

        imageView = view.findViewById(R.id.ordered_rest_item_iv);
        name = view.findViewById(R.id.ordered_rest_item_name_tv);
        mealsLayout = view.findViewById(R.id.ordered_rest_item_meals_layout);
        address = view.findViewById(R.id.ordered_rest_item_branch_tv);

        ((DeliveryActivity) getActivity()).setDeliveryCost(0);

        for (CartItem item : cartItems) {
            restId = item.getMeal().getRestId();

            if (!restIds.contains(restId)) {
                restIds.add(restId);
            }
        }

        // Builds one group per restaurant id in cart order, with meals and quantity kept as
        // parallel lists. For example, items A and C from r1 and B from r2 give r1 the meals [A,
        // C]. The restaurant fields are copied from each matching item, so the last one wins.
        for (String id : restIds) {
            List<String> meals = new ArrayList<>();
            List<String> quantity = new ArrayList<>();
            RestsMeals restMeals = new RestsMeals();
            for (CartItem item : cartItems) {
                if (id.equals(item.getMeal().getRestId())) {
                    restMeals.setRestAddress(item.getMeal().getRestAddress());
                    restMeals.setRestName(item.getMeal().getRestName());
                    restMeals.setRestImage(item.getMeal().getRestImage());
                    restMeals.setRestId(item.getMeal().getRestId());
                    meals.add(item.getName());
                    quantity.add(item.getQuantity());
                    restMeals.setMeals(meals);
                    restMeals.setQuantity(quantity);
                }
            }
            restsMealsList.add(restMeals);
        }

        //Filling data
        fillData(restsMealsList);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 is the branch picker's request code. The picked address is shown, its id is stored on
        // the host, and the host is told a branch is set.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            address.setText(data.getStringExtra("address"));
            ((DeliveryActivity)getActivity()).setBranchId(data.getStringExtra("id"));
            ((DeliveryActivity)getActivity()).setBranchStatus(true);
        }
    }

    /**
     * Needs at least one group, because an empty cart throws at get(0). The image loads only when
     * a URL exists and the image-download setting is on.
     */
    private void fillData(List<RestsMeals> restsMeals) {

        //Set Rest Image
        if (!TextUtils.isEmpty(restsMealsList.get(0).getRestImage())) {
            if (SharedPreferenceManager.getInstance(getContext()).getDownloadImageState())
                Picasso.with(getContext()).load(restsMealsList.get(0).getRestImage()).into(imageView);
        }

        //Set Rest Name
        name.setText("" + restsMealsList.get(0).getRestName());

        //Set Meals
        List<String> meals = restsMealsList.get(0).getMeals();
        List<String> quantity = restsMeals.get(0).getQuantity();
        // count indexes the parallel quantity list, so a meal A with quantity 2 shows as "A ( X2
        // )".
        int count = 0;
        for (String meal : meals) {
            JannaRegularTextView tv = new JannaRegularTextView(getContext());
            tv.setText(meal + " ( X" + quantity.get(count) + " )");
            mealsLayout.addView(tv);
            count++;
        }

        //Set rest Address
        address.setText("" + restsMealsList.get(0).getRestAddress());
        //changing branches
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the branch list for the first restaurant; the choice returns with request
                // code 10.
                Intent intent = new Intent(getContext(), RestBranchesActivity.class);
                intent.putExtra("rest_id", restsMealsList.get(0).getRestId());
                System.out.println("Rest ID: " + restsMealsList.get(0).getRestId());
                startActivityForResult(intent, 10);
            }
        });
    }
}
