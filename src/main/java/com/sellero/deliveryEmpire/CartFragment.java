/*
 * Shows the cart saved in SharedPreferenceManager as a list with meal and total cost labels, and
 * starts checkout from the cart button. The subtotal lives in mealPrice: fillCart and
 * setCartContent rebuild it from the stored items, while the adapter's increase and decrease
 * callbacks shift it by one unit's cost. Checkout needs a logged-in user and then two time-window
 * checks before DeliveryActivity opens. The first check uses the stored start and end hours and
 * the second the value from getRestTime; a guest is sent to LoginActivity instead. While shown,
 * the fragment styles the host MainActivity's toolbar and registers itself to handle the back tap.
 */
package com.sellero.deliveryEmpire;

import adapters.CartItemsAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import entity.CartItem;

import java.util.Date;
import java.util.List;

import utils.SharedPreferenceManager;
import utils.Utils;

/**
 * This class CartFragment responsible for showing cart data.
 */

public class CartFragment extends Fragment implements CartItemsAdapter.CartItemListener , BaseActivity.ToolbarItemClicked {

    /**
     * Reloaded from preferences on each fill; checkout reads isFamily from the first item only.
     */
    private List<CartItem> cartItems;
    private LinearLayout bottomLayout;
    /**
     * deliveryPrice is only ever 0.0 in this class, so each time finalPrice is computed it equals
     * mealPrice.
     */
    private double finalPrice = 0.0, mealPrice = 0.0, deliveryPrice = 0.0;
    private TextView totalCostTV, mealCostTV, deliveryCostTV, restNameTv, emptyTextView;
    private RecyclerView cartRecyclerView;
    private Button cartButton;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Overwritten by each time check and used in the "can't order now" message. That message shows
     * the first check's window, because the second check runs only after the first passes.
     */
    private String startHours, endHours;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cart, container, false);

        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.cart_string));
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).hideCartIcon();
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).assignInterface(this);


        bottomLayout = (LinearLayout) v.findViewById(R.id.cart_bottom_layout);
        totalCostTV = (TextView) v.findViewById(R.id.cart_total_cost_tv);
        mealCostTV = (TextView) v.findViewById(R.id.cart_meal_cost_tv);
        deliveryCostTV = (TextView) v.findViewById(R.id.cart_delivery_cost_tv);
        restNameTv = (TextView) v.findViewById(R.id.cart_title_tv);
        cartRecyclerView = (RecyclerView) v.findViewById(R.id.cart_rv);
        layoutManager = new LinearLayoutManager(getContext());
        cartButton = (Button) v.findViewById(R.id.cart_btn);
        emptyTextView = (TextView) v.findViewById(R.id.cart_empty_tv);
        cartRecyclerView.setLayoutManager(layoutManager);

        // onResume follows on first display and fills again after zeroing the totals. Without that
        // reset, one item costing 10.0 with quantity 2 would show 40.0 instead of 20.0.
        fillCart();

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login check comes first, so a guest never reaches the hour checks.
                if (SharedPreferenceManager.getInstance(getContext()).isUser()) {
                    if (isOrderAvailable()) {
                        if (isOrderRestAvailable()){
                        Intent intent = new Intent(getActivity(), DeliveryActivity.class);
                        intent.putExtra("meal_cost", mealPrice);
                        intent.putExtra("total_cost", mealPrice);
                        // The family flag passed on is the first item's, standing for the whole
                        // cart.
                        intent.putExtra("family", cartItems.get(0).isFamily());
                        startActivity(intent);}
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.order_from_rest_not_available_string))
                                    .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The message fills in the start and end hours as stored, colons included.
                        builder.setMessage(getString(R.string.you_cant_order_now_string, startHours, endHours))
                                .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("from_cart", true);
                    startActivity(intent);
                }
            }
        });

        return v;


    }

    /**
     * Adds to mealPrice without zeroing it, so callers must reset the totals first. For an empty
     * cart it hides views but never makes them visible again; setCartContent does that.
     */
    private void fillCart() {
        cartItems = SharedPreferenceManager.getInstance(getContext()).getCartContent();

        if (cartItems.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            restNameTv.setVisibility(View.GONE);
            System.out.print("cartItems.isEmpty");

        } else {

            System.out.print("cartItems.isEmpty            9 " + cartItems + "    " + 10);
            adapter = new CartItemsAdapter(getContext(), cartItems, this);
            for (CartItem cartItem : cartItems) {
                // Quantity is stored as a string, and a non-numeric value throws
                // NumberFormatException. An item with total cost 12.5 and quantity "2" adds 25.0.
                mealPrice += (cartItem.getTotalCost() * Integer.parseInt(cartItem.getQuantity()));
                System.out.print("cartItems.isEmpty" + mealPrice);
            }
            finalPrice = mealPrice + deliveryPrice;
            cartRecyclerView.setAdapter(adapter);
            // String.valueOf on a double prints the raw value, for example 25.0, or long fractions
            // when sums of prices are not exact in binary.
            mealCostTV.setText(getString(R.string.price_string, String.valueOf(mealPrice)));
            totalCostTV.setText(getString(R.string.price_string, String.valueOf(finalPrice)));
            // The title names only the first item's getRestName.
            restNameTv.setText(getString(R.string.cart_title_string, cartItems.get(0).getMeal().getRestName()));
        }
    }

    /**
     * Times become numbers once the colons are removed, so 14:05:07 becomes 140507. This only
     * compares correctly when the stored hours also carry seconds. An end before the start runs
     * past midnight. Both bounds are exclusive, so the exact start second is refused. "HH" gives
     * hours 00 to 23, so 00:30:00 reads as 3000.
     */
    private boolean isOrderAvailable() {
        startHours = SharedPreferenceManager.getInstance(getContext()).getStartHours();
        long startTime = Long.parseLong(startHours.replace(":", ""));
        endHours = SharedPreferenceManager.getInstance(getContext()).getEndHours();
        long endTime = Long.parseLong(endHours.replace(":", ""));
        // The current time comes from the device clock in its default time zone.
        long currentTime = Long.parseLong(DateFormat.format("HH:mm:ss", new Date()).toString().replace(":", ""));
        System.out.println("START: " + startTime);
        System.out.println("CURRENT: " + currentTime);
        System.out.println("END: " + endTime);
        if (Utils.isWithinHours(startTime, currentTime, endTime))
            return true;
        else return false;
    }

    /**
     * The stored value holds start and end joined by "#:#", so "09:00:00#:#23:00:00" gives 90000
     * and 230000. A value without the separator throws ArrayIndexOutOfBoundsException at index 1.
     */
    private boolean isOrderRestAvailable() {
        String time = SharedPreferenceManager.getInstance(getContext()).getRestTime();
        startHours = time.split("#:#")[0];
        long startTime = Long.parseLong(startHours.replace(":", ""));
        endHours = time.split("#:#")[1];
        long endTime = Long.parseLong(endHours.replace(":", ""));
        long currentTime = Long.parseLong(DateFormat.format("HH:mm:ss", new Date()).toString().replace(":", ""));
        System.out.println("START: OrderRest" + startTime);
        System.out.println("CURRENT: " + currentTime);
        System.out.println("END: " + endTime);
        if (Utils.isWithinHours(startTime, currentTime, endTime))
            return true;
        else return false;
    }


    @Override
    public void onResume() {
        finalPrice = 0.0;
        mealPrice = 0.0;
        deliveryPrice = 0.0;
        fillCart();
        super.onResume();
    }

    @Override
    public void deleteCartItem(CartItem cartItem) {
        // After a delete, everything is recomputed from the stored cart rather than adjusted in
        // place.
        SharedPreferenceManager.getInstance(getContext()).deleteCartItem(cartItem);

        setCartContent();
    }

    @Override
    public void increaseCartItem(CartItem cartItem) {
        SharedPreferenceManager.getInstance(getContext()).updateCartItemQuantity(cartItem, 1);
        // Adjusted by one unit's cost instead of recomputed, so a subtotal of 30.0 with a 7.5 item
        // becomes 37.5.
        mealPrice += (cartItem.getTotalCost());
        updateTotalPrice();
    }

    @Override
    public void decreaseCartItem(CartItem cartItem) {
        SharedPreferenceManager.getInstance(getContext()).updateCartItemQuantity(cartItem, 0);
        mealPrice -= cartItem.getTotalCost();
        updateTotalPrice();

    }

    /**
     * Both labels get mealPrice, which with deliveryPrice at 0.0 is what the total would be
     * anyway.
     */
    private void updateTotalPrice() {
        mealCostTV.setText(getString(R.string.price_string, String.valueOf(mealPrice)));
        totalCostTV.setText(getString(R.string.price_string, String.valueOf(mealPrice)));
    }


    /**
     * Unlike fillCart, this zeroes the totals itself and sets each view's visibility both ways,
     * but leaves the title text as it was.
     */
    private void setCartContent() {
        mealPrice =0.0;
        finalPrice =0.0;

        cartItems = SharedPreferenceManager.getInstance(getContext()).getCartContent();

        if (cartItems.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            cartRecyclerView.setVisibility(View.GONE);
            restNameTv.setVisibility(View.GONE);
            // Once the last item is gone, the stored rest-time status is cleared to false.
            SharedPreferenceManager.getInstance(getContext()).setRestTimeStatus(false);

        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
            cartRecyclerView.setVisibility(View.VISIBLE);
            adapter = new CartItemsAdapter(getContext(), cartItems, this);
            for (CartItem cartItem : cartItems) {
                mealPrice += (cartItem.getTotalCost() * Integer.parseInt(cartItem.getQuantity()));
            }
            finalPrice = mealPrice + deliveryPrice;
            cartRecyclerView.setAdapter(adapter);
            mealCostTV.setText(getString(R.string.price_string, String.valueOf(mealPrice)));
            totalCostTV.setText(getString(R.string.price_string, String.valueOf(finalPrice)));
        }
    }

    /**
     * Left empty because onCreateView hides the cart and favourite icons, so only the back tap
     * reaches this fragment.
     */
    @Override
    public void cartPressed() {

    }

    @Override
    public void cartExistPressed() {

    }

    @Override
    public void favPressed() {

    }

    @Override
    public void backPressed() {
        // Pops the activity's fragment back stack, returning to the fragment shown before this
        // one.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
