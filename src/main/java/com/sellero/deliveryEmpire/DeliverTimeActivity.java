package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import utils.SharedPreferenceManager;

/**
 * Picks how long from now a family order is delivered. Returns RESULT_OK with int "hours" (at
 * least the saved delivery time) and int "minutes" (0-59).
 */
public class DeliverTimeActivity extends Activity {

    private NumberPicker hoursPicker, minutesPicker;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deliver_time);

        hoursPicker = (NumberPicker) findViewById(R.id.deliver_time_hours_np);
        minutesPicker = (NumberPicker) findViewById(R.id.deliver_time_minutes_np);
        doneButton = (Button) findViewById(R.id.deliver_time_btn);

        // The kitchen needs the saved delivery time at least; up to one more day can be chosen.
        int minHours = SharedPreferenceManager.getInstance(getBaseContext()).getDeliveryTime();
        hoursPicker.setMinValue(minHours);
        hoursPicker.setMaxValue(minHours + 24);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.putExtra("hours", hoursPicker.getValue());
                in.putExtra("minutes", minutesPicker.getValue());
                setResult(RESULT_OK, in);
                finish();
            }
        });
    }
}
