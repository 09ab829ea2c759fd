/*
 * Dialog-style screen without a title bar. It shows the added meal's name, taken from the JSON in
 * extra "meal" under data.food_info.name. Each button sets the result and closes the screen, and
 * the caller decides where to go from "type".
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shown after a meal is added to the cart. Reads extra "meal" (the meal details response) and
 * returns RESULT_OK with "type" = "cart" (go to the cart) or "meal" (keep shopping).
 */
public class AddedToCartActivity extends Activity {

    private TextView mealNameTv;
    private Button cartButton, mealButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_added_to_cart);

        mealNameTv = (TextView) findViewById(R.id.added_to_cart_meal_tv);
        cartButton = (Button) findViewById(R.id.added_to_cart_cart_btn);
        mealButton = (Button) findViewById(R.id.added_to_cart_meal_btn);

        // If "meal" is missing or lacks data.food_info.name, the exception is only printed. The
        // name view keeps its layout text, and both buttons still return a result.
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("meal"));
            mealNameTv.setText(jsonObject.getJSONObject("data").getJSONObject("food_info").getString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons differ only in the "type" value they return.
                setResult(RESULT_OK, new Intent().putExtra("type", "cart"));
                finish();
            }
        });

        mealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("type", "meal"));
                finish();
            }
        });
    }
}
