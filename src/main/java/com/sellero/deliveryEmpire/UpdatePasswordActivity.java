/*
 * Shows the password update layout; it sets no listeners and holds no logic of its own.
 */
package com.sellero.deliveryEmpire;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class UpdatePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
    }
}
