/*
 * Shows the meal, delivery and total prices passed in through the launching intent and lets the
 * user pick how long until delivery. The chosen hours and minutes are kept in the string field
 * time as "hours:minutes". They start from the stored delivery hours and are replaced when the
 * picker opened with request code 99 returns. The order button turns that offset into an absolute
 * timestamp in epoch milliseconds. It then forwards the costs, the timestamp and fixed order flags
 * to OrderSummaryActivity and closes this screen.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import utils.SharedPreferenceManager;

public class FamilyDeliveryActivity extends BaseActivity implements BaseActivity.ToolbarItemClicked {

    private TextView mealCostTv, deliveryCostTv, totalCostTv, delTimeTv;
    private Button button;
    private TextView timeTv;
    /**
     * Kept in "hours:minutes" form. onCreate always replaces this default with the stored hours
     * plus ":0", and a picker result replaces it again, so the button always gets two
     * colon-separated integers to parse.
     */
    private String time = "12:00";
    private long currentTime, deliveryTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_delivery);

        setTitleTextWhite();
        setGradientToolbar();
        setToolbarTitle(getResources().getString(R.string.deliver_time_string));
        hideBackNavigation();
        hideCartIcon();
        hideFavIcon();
        showBack();
        setBackWhite();
        assignInterface(this);

        mealCostTv = (TextView) findViewById(R.id.delivery_time_meal_cost_tv);
        deliveryCostTv = (TextView) findViewById(R.id.delivery_time_cost_tv);
        totalCostTv = (TextView) findViewById(R.id.delivery_time_total_cost_tv);
        delTimeTv = (TextView) findViewById(R.id.delivery_time_min_tv);
        // Only the hours part is shown in this label. The suffix is Arabic when the stored
        // language is "ar" and English for any other language.
        if (SharedPreferenceManager.getInstance(getBaseContext()).getLanguage().equals("ar"))
            delTimeTv.setText(SharedPreferenceManager.getInstance(getBaseContext()).getDeliveryTime() + " ساعة");
        else
            delTimeTv.setText(SharedPreferenceManager.getInstance(getBaseContext()).getDeliveryTime() + " Hours");
        time = SharedPreferenceManager.getInstance(getBaseContext()).getDeliveryTime() + ":0";
        button = (Button) findViewById(R.id.delivery_btn);
        timeTv = (TextView) findViewById(R.id.delivery_time_tv);

        // Missing "meal" or "delivery" extras count as 0. The total is the sum of the two doubles,
        // so meal 10.5 and delivery 2.0 show 12.5.
        mealCostTv.setText(getString(R.string.price_string ,String.valueOf(getIntent().getDoubleExtra("meal", 0))));
        deliveryCostTv.setText(getString(R.string.price_string , String.valueOf(getIntent().getDoubleExtra("delivery", 0))));
        totalCostTv.setText(getString(R.string.price_string , String.valueOf(getIntent().getDoubleExtra("meal", 0) + getIntent().getDoubleExtra("delivery", 0))));

        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 99 is the only code onActivityResult acts on, so this is the only
                // way time gets updated after onCreate.
                startActivityForResult(new Intent(FamilyDeliveryActivity.this,
                        DeliverTimeActivity.class) , 99);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTime = System.currentTimeMillis();
                // Hours are converted to minutes and added to the minutes part. For example "2:30"
                // gives 120 + 30 = 150 minutes, which becomes 9000 seconds.
                int min1 = Integer.valueOf(time.split(":")[0]) * 60;
                int min2 = Integer.valueOf(time.split(":")[1]);
                System.out.println("MIN1: " + min1);
                System.out.println("MIN2: " + min2);
                deliveryTime = (min1 + min2) * 60;
               // Seconds are scaled to milliseconds and added to the click time, so "2:30" yields
               // currentTime + 9,000,000 ms as an absolute time.
               deliveryTime = currentTime + deliveryTime * 1000;
                System.out.println("TIME: " + deliveryTime);
                Intent intent = new Intent(FamilyDeliveryActivity.this ,
                        OrderSummaryActivity.class);
                intent.putExtra("meal_cost", getIntent().getDoubleExtra("meal", 0));
                intent.putExtra("total_cost", getIntent().getDoubleExtra("meal", 0) + getIntent().getDoubleExtra("delivery", 0));
                intent.putExtra("delivery_cost", getIntent().getDoubleExtra("delivery", 0));
                // delivery_type 1 and family true are fixed for every order from this screen.
                // finish() drops this screen from the back stack once the summary opens.
                intent.putExtra("delivery_type", 1);
                intent.putExtra("family", true);
                intent.putExtra("time", deliveryTime);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves time unchanged. On success a missing "hours" extra falls back
        // to the stored hours and a missing "minutes" extra to 0. Minutes are not zero-padded, so
        // 3 h 5 min becomes "3:5", which the button still parses.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                time = data.getIntExtra("hours", SharedPreferenceManager.getInstance(getBaseContext()).getDeliveryTime()) + ":" + data.getIntExtra("minutes", 0);
                timeTv.setText(getString(R.string.deliver_after_string, time));
                if (SharedPreferenceManager.getInstance(getBaseContext()).getLanguage().equals("ar"))
                    delTimeTv.setText(data.getIntExtra("hours", SharedPreferenceManager.getInstance(getBaseContext()).getDeliveryTime()) + " ساعة");
                else
                   delTimeTv.setText(data.getIntExtra("hours", SharedPreferenceManager.getInstance(getBaseContext()).getDeliveryTime()) + " Hours");
            }
        }
    }


    /**
     * The toolbar callbacks are empty, so the cart, favourite and back toolbar actions do nothing
     * on this screen.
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

    }
}
