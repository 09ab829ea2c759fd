/*
 * Lets the user choose between agent delivery and delivery by the restaurant, shows the meal,
 * delivery and total cost, and passes the choice on to OrderSummaryActivity. The meal cost, total
 * cost and family flag come from the starting intent, and the agent option is shown first. The
 * child fragments report back through the public setters: setDeliveryCost updates the shown
 * totals, and setBranchId records the branch that continuing in restaurant mode requires. The
 * layout field tracks which option is active and gates both switches.
 */
package com.sellero.deliveryEmpire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import utils.AppController;
import utils.SharedPreferenceManager;

/**
 * assignInterface(this) in onCreate routes toolbar taps to the ToolbarItemClicked methods at the
 * end of this class.
 */
public class DeliveryActivity extends BaseActivity implements BaseActivity.ToolbarItemClicked {

    private LinearLayout restDeliveryLayout, agentDeliveryLayout;
    private TextView restDeliveryTV, agentDeliveryTV, mealCostTV, totalCostTv, deliveryCostTv;
    private View restDeliveryView, agentDeliveryView;
    private Button continueButton, contactUsBtn;
    private Fragment restDeliveryFragment, agentDeliveryFragment;
    private FragmentTransaction restDeliveryFT, agentDeliveryFT;
    /**
     * Both are read from intent extras and are 0 when the extra is missing.
     */
    private double mealCost, totalCost;
    /**
     * Being static, the value is shared by all instances of this activity: a cost set through
     * setDeliveryCost stays for later instances in the same process. 10.0 applies only until the
     * first call.
     */
    private static double finalDeliveryCost = 10.0;
    /**
     * 1 means agent delivery is active (the start), and 2 means restaurant delivery; the value is
     * sent as delivery_type.
     */
    private int layout = 1;
    /**
     * isFamily blocks restaurant delivery and is passed to the agent fragment in its arguments.
     */
    private boolean isFamily, isBranchSelected = false;
    /**
     * The branch chosen in DeliveryRestFragment; null until one is chosen for this order.
     */
    private String branchId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);

        setTitleTextWhite();
        setGradientToolbar();
        setToolbarTitle(getResources().getString(R.string.delivery_way_string));
        hideBackNavigation();
        hideCartIcon();
        hideFavIcon();
        showBack();
        setBackWhite();
        assignInterface(this);

        restDeliveryLayout = (LinearLayout) findViewById(R.id.delivery_rest_layout);
        restDeliveryTV = (TextView) findViewById(R.id.delivery_rest_tv);
        restDeliveryView = findViewById(R.id.delivery_rest_view);

        agentDeliveryLayout = (LinearLayout) findViewById(R.id.delivery_agent_layout);
        agentDeliveryTV = (TextView) findViewById(R.id.delivery_agent_tv);
        agentDeliveryView = findViewById(R.id.delivery_agent_view);

        mealCostTV = (TextView) findViewById(R.id.delivery_meal_cost_tv);
        totalCostTv = (TextView) findViewById(R.id.delivery_total_cost_tv);
        deliveryCostTv = (TextView) findViewById(R.id.delivery_cost_tv);
        continueButton = (Button) findViewById(R.id.delivery_btn);
        contactUsBtn = (Button) findViewById(R.id.delivery_price_contact_btn);

        mealCost = getIntent().getDoubleExtra("meal_cost", 0);
        totalCost = getIntent().getDoubleExtra("total_cost", 0);
        isFamily = getIntent().getBooleanExtra("family", false);

        System.out.println("Meal: " + mealCost);

        mealCostTV.setText(getString(R.string.price_string, String.valueOf(mealCost)));
        // The first total uses the current finalDeliveryCost before any fragment reports a cost;
        // with mealCost 40.0 and the initial 10.0 it shows 50.0.
        double temp = mealCost + finalDeliveryCost;
        totalCostTv.setText(getString(R.string.price_string, String.valueOf(temp)));
        restDeliveryFragment = new DeliveryRestFragment();
        agentDeliveryFragment = new DeliveryAgentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("family", isFamily);
        // The family flag must be in the arguments before the fragment is committed.
        agentDeliveryFragment.setArguments(bundle);
        agentDeliveryFT = getSupportFragmentManager().beginTransaction();
        agentDeliveryFT.replace(R.id.delivery_frame_layout, agentDeliveryFragment);
        agentDeliveryFT.commit();
        agentDeliveryTV.setTextColor(getResources().getColor(R.color.nav_selected_text_color));
        agentDeliveryView.setBackgroundColor(getResources().getColor(R.color.nav_selected_text_color));
        restDeliveryTV.setTextColor(getResources().getColor(R.color.nav_unselected_text_color));
        restDeliveryView.setBackgroundColor(getResources().getColor(R.color.background_color));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBranchSelected)
                    System.out.println("TRUE");
                else
                    System.out.println("FALSE");
                System.out.println("Branch ID: " +branchId);
                // Only restaurant mode demands a branch; agent mode continues with branchId still
                // null.
                if (layout == 2 && branchId == null) {
                    showMessage(getString(R.string.please_select_rest_branch_string));
                } else {
                    // The summary receives meal, total and delivery cost plus delivery_type;
                    // branch_id is added only for restaurant mode. This activity then finishes, so
                    // back from the summary skips it.
                    Intent intent = new Intent(DeliveryActivity.this, OrderSummaryActivity.class);
                    intent.putExtra("meal_cost", mealCost);
                    intent.putExtra("total_cost", totalCost);
                    intent.putExtra("delivery_cost", finalDeliveryCost);
                    intent.putExtra("delivery_type", layout);
                    if (layout == 2)
                        intent.putExtra("branch_id", branchId);
                    startActivity(intent);
                    DeliveryActivity.this.finish();
                }
            }
        });

        restDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryActivity.this);
                // The checks run in order: pickup flag, family order, then meal cost. "0" blocks
                // restaurant delivery; getPickup is null when no restaurant was opened (the cart
                // came from favourites or "order again"), and the server then decides.
                if ("0".equals(SharedPreferenceManager.getInstance(DeliveryActivity.this).getPickup())) {
                    builder.setMessage(R.string.delivery_from_rest_prevent)
                            .setNegativeButton(R.string.ok_string,new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                } else if (isFamily) {
                    new AlertDialog.Builder(DeliveryActivity.this).
                            setMessage(R.string.err_delivery_from_rest_not_available_string)
                            .setNegativeButton(R.string.ok_string,new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                } else {
                    // The threshold is strict: a meal cost of 99.9 switches to restaurant mode,
                    // while 100 shows the hint. A switch happens only from agent mode; tapping
                    // again in restaurant mode does nothing.
                    if (mealCost < 100) {
                        if (layout == 1) {
                            restDeliveryFT = getSupportFragmentManager().beginTransaction();
                            restDeliveryFT.replace(R.id.delivery_frame_layout, restDeliveryFragment);
                            restDeliveryFT.commit();
                            // The contact button is hidden in restaurant mode and shown again when
                            // agent mode is restored.
                            contactUsBtn.setVisibility(View.GONE);
                            restDeliveryTV.setTextColor(getResources().getColor(R.color.nav_selected_text_color));
                            restDeliveryView.setBackgroundColor(getResources().getColor(R.color.nav_selected_text_color));
                            agentDeliveryTV.setTextColor(getResources().getColor(R.color.nav_unselected_text_color));
                            agentDeliveryView.setBackgroundColor(getResources().getColor(R.color.background_color));
                            layout = 2;
                        }
                    } else {
                        new AlertDialog.Builder(DeliveryActivity.this).setMessage(R.string.delivery_from_rest_hint_string)
                                .setNegativeButton(R.string.ok_string,new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                }
            }
        });

        agentDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This acts only in restaurant mode: it puts the family flag back into the
                // arguments and swaps the agent fragment back in.
                if (layout == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("family", isFamily);
                    agentDeliveryFragment.setArguments(bundle);
                    agentDeliveryFT = getSupportFragmentManager().beginTransaction();
                    agentDeliveryFT.replace(R.id.delivery_frame_layout, agentDeliveryFragment);
                    agentDeliveryFT.commit();
                    contactUsBtn.setVisibility(View.VISIBLE);
                    agentDeliveryTV.setTextColor(getResources().getColor(R.color.nav_selected_text_color));
                    agentDeliveryView.setBackgroundColor(getResources().getColor(R.color.nav_selected_text_color));
                    restDeliveryTV.setTextColor(getResources().getColor(R.color.nav_unselected_text_color));
                    restDeliveryView.setBackgroundColor(getResources().getColor(R.color.background_color));
                    layout = 1;
                }
            }
        });

        contactUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create intent to Open Dial
                    Intent in = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0500000000", null));
                    startActivity(in);

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause and resume of this screen is reported to AppController's static hooks.
        AppController.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.activityResumed();
    }

    /**
     * The total is recomputed from mealCost: with mealCost 45.0 and dCost 15, the total shows
     * "60.0" and the delivery cost shows "15".
     */
    public void setDeliveryCost (int dCost) {
        finalDeliveryCost = dCost;
        double temp = mealCost + finalDeliveryCost;
        totalCostTv.setText(getString(R.string.price_string, String.valueOf(temp)));
        deliveryCostTv.setText(getString(R.string.price_string, String.valueOf(dCost)));
    }
    /**
     * This flag is only printed by the continue button; its check uses branchId instead.
     */
    public void setBranchStatus (boolean isSelected) {
        this.isBranchSelected = isSelected;
    }

    public void setBranchId (String id) {
        branchId = id;
    }
    /**
     * Returns the last value given to setDeliveryCost, or 10.0 if none was given.
     */
    public double getDeliveryCost () {
        return finalDeliveryCost;
    }

    public double getMealCost() {
        return mealCost;
    }

    public double getTotalCost () {
        return totalCost;
    }

    /**
     * The cart and favourite icons are hidden in onCreate, and these callbacks do nothing.
     */
    @Override
    public void cartPressed() {

    }

    @Override
    public void favPressed() {

    }

    @Override
    public void backPressed() {
        // Toolbar back closes the screen without passing a result.
        finish();
    }

    @Override
    public void cartExistPressed() {

    }
}
