/*
 * Collects a rating for an order and posts it to the rating endpoint. Three RatingBars give
 * restaurant, delivery and order scores as floats. A row of five face images gives an app score
 * from 5 down to 1, kept in selectedRate. The images and the checked and unchecked drawable arrays
 * share one index order, which selectRate relies on to swap artwork. On a status-1 reply the
 * stored current order id is cleared, a follow-up activity opens if the know-status flag is false,
 * and the activity finishes.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class RateRestActivity extends BaseActivity implements RequestsUtils.RequestStatusListener{

    private ImageView excellentRate,goodRate,averageRate,poorRate,veryPoorRate;
    private Button rateButton;
    /**
     * images, checkedRate and unceckedRate are parallel arrays: index i is the same level in each,
     * 0 for excellent through 4 for very poor.
     */
    private ImageView[] images;
    private int[] checkedRate,unceckedRate;
    private String orderId;
    private Map<String,String> param;
    private Map<String,String> header;
    /**
     * Only defaults: the click handler overwrites rest, agent and quality from the bars before
     * sending.
     */
    private float quality = 1f,rest = 1f,agent = 1f,app;
    /**
     * Starts at 1, so an app score of 1 is sent if no face image is tapped.
     */
    private int selectedRate = 1;
    private RatingBar qualityRate,restRate,agentRate;
    private int height = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_rest);
        hideBackNavigation();
        setToolbarTitle(getString(R.string.how_do_you_rate_order_string));
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rate_start_checked);
        // The pixel height of the checked star bitmap becomes each RatingBar's layout height, so
        // the bars are as tall as that drawable.
        height = bitmapDrawable.getBitmap().getHeight();
        excellentRate = (ImageView) findViewById(R.id.rate_excellent_iv);
        goodRate = (ImageView) findViewById(R.id.rate_good_iv);
        averageRate = (ImageView) findViewById(R.id.rate_average_iv);
        poorRate = (ImageView) findViewById(R.id.rate_poor_iv);
        veryPoorRate = (ImageView) findViewById(R.id.rate_very_poor_iv);
        qualityRate = (RatingBar) findViewById(R.id.rating_quality);
        restRate = (RatingBar) findViewById(R.id.rating_rest);
        agentRate = (RatingBar) findViewById(R.id.rating_agent);
        restRate.getLayoutParams().height = height;
        qualityRate.getLayoutParams().height = height;
        agentRate.getLayoutParams().height = height;
        rateButton = (Button) findViewById(R.id.rating_btn);
        checkedRate = new int[]{R.drawable.rate_excellent_checked,R.drawable.rate_good_checked,R.drawable.rate_average_checked,R.drawable.rate_poor_checked,R.drawable.rate_very_poor_checked};
        unceckedRate = new int[]{R.drawable.rate_excellent_unchecked,R.drawable.rate_good_unchecked,R.drawable.rate_average_unchecked,R.drawable.rate_poor_unchecked,R.drawable.rate_very_poor_unchecked};
        images = new ImageView[]{excellentRate,goodRate,averageRate,poorRate,veryPoorRate};
        // Read once at creation; every send in this activity uses this value.
        orderId = SharedPreferenceManager.getInstance(getBaseContext()).getOrderId();
        for (int i=0;i<images.length;i++){
            // A final copy of i is captured, so each listener keeps its own index.
            final int index = i;
            images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRate(index);
                    // images run from excellent (5) down to very poor (1)
                    selectedRate = 5-index;
                }
            });
        }


        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rest = restRate.getRating();
                agent = agentRate.getRating();
                quality = qualityRate.getRating();
                header = new HashMap<>();
                param = new HashMap<>();
                String userId = SharedPreferenceManager.getInstance(getBaseContext()).getUserId();
                // The user id fills the [user_id] placeholder in the URL; the ratings travel in
                // the body.
                String RATING_URL = APIConstants.RATING_API.replace("[user_id]",userId);
                header.put("lang",SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
                System.out.println("Order:"+orderId);
                param.put("order_id",orderId);
                System.out.println("Rest:"+rest);
                // Ratings are sent as String.valueOf(float), so 4 stars becomes "4.0", while
                // app_rate is an int such as "3".
                param.put("restaurant_rate",String.valueOf(rest));
                System.out.println("Agent:"+agent);
                param.put("delivery_rate",String.valueOf(agent));
                System.out.println("Rate:"+selectedRate);
                param.put("app_rate",String.valueOf(selectedRate));
                System.out.println("quality:"+quality);
                param.put("order_rate",String.valueOf(quality));
                RequestsUtils.sendJSONRequest(RATING_URL,APIConstants.RATING_REQUEST_ID, 1,param,header, RateRestActivity.this);
                showProgressBar();

            }
        });
    }

    /**
     * Exactly one image shows its checked drawable; position 2 checks the third image and unchecks
     * the other four.
     */
    private void selectRate(int position){
        int counter = 0;
        for (ImageView imageView : images){
            if (counter == position){
                imageView.setImageResource(checkedRate[counter]);
            }else {
                imageView.setImageResource(unceckedRate[counter]);
            }
            counter++;
        }
    }

    @Override
    public void requestDone(int requestId, String response) {
        try {
            // Runs before the id check, so the progress bar is hidden for any request id.
            hideProgressBar();
            if (requestId == APIConstants.RATING_REQUEST_ID) {
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than 1 leaves the screen open with no message, so the user can
                // press the button again.
                if (jsonObject.getInt("status") == 1) {
                    SharedPreferenceManager.getInstance(getBaseContext()).setCurrentOrderId("");
                    showMessage(getString(R.string.rate_sent_done_string));
                    // The follow-up activity is started before finish, so it opens in place of
                    // this one.
                    if(!SharedPreferenceManager.getInstance(getBaseContext()).getKnowStatus()){
                        Intent intent = new Intent(RateRestActivity.this,HowYouKnowUsActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailed(int requestId) {
        try {
            hideProgressBar();
            if (requestId == APIConstants.RATING_REQUEST_ID) {
                showMessage(getString(R.string.connection_error_string));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Every way of leaving the screen clears the stored current order id, whether or not a
        // rating was sent.
        SharedPreferenceManager.getInstance(getBaseContext()).setCurrentOrderId("");
        super.onDestroy();
    }
}
