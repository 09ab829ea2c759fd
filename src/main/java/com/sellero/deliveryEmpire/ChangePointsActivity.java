/*
 * Title-less screen that shows the user's saved total points and reads a count typed by the user.
 * The count is checked against that total, and only a value from 1 to the total ends the screen
 * with RESULT_OK. Any other input keeps the screen open with an error on the field.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import utils.SharedPreferenceManager;

/**
 * Asks how many of the user's points to use. Returns RESULT_OK with int "data", from 1 up to the
 * saved total points.
 */
public class ChangePointsActivity extends Activity {

    private TextView pointsTv;
    private EditText pointsEditText;
    private Button doneButton;
    private int points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_points);

        pointsTv = (TextView) findViewById(R.id.change_points_total_tv);
        pointsEditText = (EditText) findViewById(R.id.change_points_et);
        doneButton = (Button) findViewById(R.id.change_points_btn);

        // Read once at creation. It is both the number shown and the upper limit used by the click
        // handler.
        points = SharedPreferenceManager.getInstance(getBaseContext()).getTotalPoints();
        pointsTv.setText(getString(R.string.change_points_total_string, points));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected;
                // Empty text, non-digits, or a number too large for an int all become 0 here, so
                // the range check below rejects them.
                try {
                    selected = Integer.parseInt(pointsEditText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    selected = 0;
                }
                // Example with 50 points: "50" passes, while "60", "0", "-3" and "abc" fail. A
                // user with 0 points can never pass.
                if (selected <= 0 || selected > points) {
                    // The error text includes the total, so the user sees the allowed maximum.
                    pointsEditText.setError(getString(R.string.change_points_invalid_string, points));
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("data", selected));
                finish();
            }
        });
    }
}
