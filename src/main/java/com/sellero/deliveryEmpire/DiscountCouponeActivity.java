/*
 * Lets the user type a discount coupon and checks it with the server before handing it back. A tap
 * on the check button sends the code and user id. A status of 1 stores the coupon in preferences,
 * returns it as the "coupon" extra with RESULT_OK and closes the screen, while any other status or
 * a failed request shows a message and keeps the screen open. The screen registers itself for
 * toolbar callbacks, and only back does anything.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import entity.CartItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class DiscountCouponeActivity extends BaseActivity implements RequestsUtils.RequestStatusListener ,BaseActivity.ToolbarItemClicked{


        private EditText couponEt;
        private Button checkButton;
        private String coupon;
        private Map<String, String> header, param;
        private List<CartItem> cartItems;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_discount_coupone);

                setToolbarTitle(getString(R.string.discount_coupons_string));
                setTitleTextWhite();
                setBackWhite();
                setGradientToolbar();
                assignInterface(this);

                couponEt=findViewById(R.id.coupon_et);
                checkButton = findViewById(R.id.coupon_btn);
                // Both maps are reused across taps, so repeated checks overwrite the same keys.
                header = new HashMap<>();
                param = new HashMap<>();

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon = couponEt.getText().toString();

                // An empty field sends nothing and shows no message.
                if (!TextUtils.isEmpty(coupon)) {
                    header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
                    param.put("coupon_code" , coupon);
                    param.put("user_id", SharedPreferenceManager.getInstance(getBaseContext()).getUserId());

                    RequestsUtils.sendJSONRequest(APIConstants.CHECK_COUPON_API, APIConstants.CHECK_COUPON_REQUEST_ID, 1,param, header ,DiscountCouponeActivity.this);
                    showProgressBar();


                }
            }
        });
    }
        @Override
        public void requestDone(int requestCode, String response) {
                if (requestCode==APIConstants.CHECK_COUPON_REQUEST_ID){
                        try{
                                hideProgressBar();

                                JSONObject obj = new JSONObject(response);
                                // The result carries the same coupon that is saved to preferences,
                                // and the delivery fragment stores it again from the extra.
                                if(obj.getInt("status") == 1){
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("coupon", coupon);

                                        SharedPreferenceManager.getInstance(getBaseContext()).setCoupon(coupon);

                                        setResult(Activity.RESULT_OK, resultIntent);
                                        finish();
                                }
                                else {
                                    showMessage(getString(R.string.coupon_code_end));

                                }

                        }catch (Exception e){
                                // A malformed reply is printed and swallowed; the progress bar has
                                // already been hidden by then.
                                e.printStackTrace();
                        }

                }

        }

        @Override
        public void requestFailed(int requestCode) {
                // Only the coupon request is handled: it hides the progress bar and reports a
                // connection error.
                if (requestCode == APIConstants.CHECK_COUPON_REQUEST_ID) {
                        hideProgressBar();
                        showMessage(getString(R.string.connection_error_string));
                }
        }

        @Override
        public void cartPressed() {

        }

        @Override
        public void favPressed() {

        }

        @Override
        public void backPressed() {
                // Closes without a result, so the caller's RESULT_OK branch does not run.
                finish();
        }

        @Override
        public void cartExistPressed() {

        }
}
