/*
 * Final screen after an order is placed: it shows the current order number from preferences and
 * offers two ways onward. The monitor button restarts MainActivity in a cleared task with
 * show_monitor set to true. The share button opens an app chooser with a fixed plain-text message.
 * Back also restarts MainActivity in a cleared task, but without show_monitor. The activity
 * registers itself through assignInterface for toolbar callbacks, and all four do nothing here.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import utils.SharedPreferenceManager;

/**
 * Last activity after the order has successfully be submitted
 */

public class OrderDoneActivity extends BaseActivity implements BaseActivity.ToolbarItemClicked {
    private Button shareButton, monitorOrderButton;
    private TextView orderNumberTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_done);

        // Toolbar setup runs in this order; the cart and fav icons are hidden first and shown
        // again below, so they end up visible.
        showToolbar();
        setTitleTextWhite();
        hideBackNavigation();
        hideFavIcon();
        hideCartIcon();

        setToolbarTitle(getString(R.string.order_done_string));
        setGradientToolbar();
        showCartIcon();
        showFavIcon();
        // Passing this activity makes toolbar clicks call the empty overrides below.
        assignInterface(OrderDoneActivity.this);

        monitorOrderButton = (Button) findViewById(R.id.order_done_monitor_order_btn);
        shareButton = (Button) findViewById(R.id.order_done_share_meal_btn);

        orderNumberTv = (TextView) findViewById(R.id.order_number_tv);

        // The saved current order number fills the format placeholder of the order number string.
        orderNumberTv.setText(getString(R.string.order_number_stirng, SharedPreferenceManager
                .getInstance(getBaseContext()).getCurrentOrderNumber()));

        monitorOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderDoneActivity.this,MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included,
                // so back from MainActivity cannot return to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("is_first_time",false);
                // This extra is the only difference from the back-press path, which sends
                // is_first_time but not show_monitor.
                intent.putExtra("show_monitor",true);
                startActivity(intent);
                finish();
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The subject comes from resources, but the body below is a fixed literal, so it
                // stays the same in every locale.
                String shareSubject = getString(R.string.default_share_text);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,shareSubject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, ("تتمنى فطور \uD83C\uDF73\uD83C\uDF2E وما تقدر تترك الدوام ، تتمنى غدا \uD83C\uDF5D من مطعم وما عندك وقت \uD83D\uDD51، عندك ضيوف \uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC66\u200D\uD83D\uDC66و تبغالهم عشاء " +
                        "\n" +
                        "تطبيق مثال الوحيد اللي يتيح لك الطلب من أي مطعم و التوصيل إلى أي مكان " +
                        "\n" +
                        "لتحميل التطبيق :" +
                        "\n " +
                        "أندرويد " +
                        "\n https://play.google.com/store/apps/details?id=com.sellero.deliveryEmpire" +
                        "\n\n " +
                        "آيفون " +
                        "\nhttps://appsto.re/sa/QXkckb.i" +
                        "\n"));
                // The chooser makes the user pick the receiving app each time, under a title taken
                // from resources.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
            }
        });
    }

    /**
     * The toolbar callbacks have no effect on this screen.
     */
    @Override
    public void backPressed() {

    }

    @Override
    public void cartPressed() {

    }

    @Override
    public void favPressed() {

    }

    @Override
    public void cartExistPressed() {

    }

    @Override
    public void onBackPressed() {
        // Back never returns to earlier screens; it starts MainActivity in a fresh task like the
        // monitor button, but without show_monitor.
        Intent intent = new Intent(OrderDoneActivity.this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("is_first_time",false);
        startActivity(intent);
        finish();
    }
}
