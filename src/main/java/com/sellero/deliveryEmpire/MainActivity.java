/*
 * Runs the app's main screen: four checkbox tabs swap fragments in the main_screen_frame
 * container, and a sliding-up panel tracks the current order using data kept in
 * SharedPreferenceManager. onCreate binds the views and shows the restaurant fragment first. It
 * also sends a working-hours request and, if needed, a device-token request, whose replies come
 * back through requestDone and requestFailed. It then registers broadcast receivers that let other
 * screens push fragments, show the order panel or refresh its status. The currentFragment field
 * records which tab's fragment is on screen: onCheckedChanged uses it to avoid pushing the same
 * tab twice, and onBackPressed resets it from whatever fragment is on top after a pop.
 */
package com.sellero.deliveryEmpire;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import entity.Order;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;
import utils.Utils;

/**
 * Acts as the checkbox listener for all four tabs and as the callback that RequestsUtils answers
 * through requestDone and requestFailed.
 */
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RequestsUtils.RequestStatusListener {

    /**
     * Each tab has a layout, a checkbox, a label and a background view; selectItem and
     * unselectItem recolour the view and label, and the checkbox drives onCheckedChanged.
     */
    private LinearLayout accountLayout, restLayout, specialOfferLayout, cheifLayout,progressLayout;
    private CheckBox accountCheckBox, restCheckBox, specialOfferCheckBox, cheifCheckBox;
    private TextView accountTextView, restTextView, specialOfferTextView, cheifTextView;
    private View accountView, restView, specialOfferView, cheifView;
    /**
     * Created once in onCreate and reused every time their tab is chosen, so a tab always shows
     * the same fragment instance.
     */
    private Fragment accountSettingsFragment, specialOffersFragment, restaurantFragment, chiefFragment;
    /**
     * Tab code of the fragment now in the container: 1 account, 2 special offers, 3 restaurants, 4
     * chief. It starts at 3 because onCreate commits restaurantFragment first.
     */
    private int currentFragment = 3;

    /**
     * Kept as fields so onDestroy can unregister them; notificationBroadcast goes through
     * LocalBroadcastManager, the rest through registerAppReceiver.
     */
    private BroadcastReceiver broadcastReceiver, broadcastReceiver2, broadcastReceiver3, broadcastReceiver4, broadcastReceiver5,notificationBroadcast;
    /**
     * Views of the order panel, filled from the stored Order and from the stored order status.
     */
    private TextView orderNumberTv, deliveryNameTv, deliveryTimeTv, deliveryAddressTv, deliveryStatusTitleTv, deliveryDetailsTv, closeMonitorTv;
    private ImageView closeImageView, deliveryImageView, deliveryStatus1Iv, deliveryStatus2Iv, deliveryStatus3Iv, deliveryStatus4Iv;
    private FrameLayout monitorFrame, frameLayout;
    private RelativeLayout slidingHeader;
    private SlidingUpPanelLayout slidingPaneLayout;
    /**
     * isOpen mirrors whether the panel is expanded, so onBackPressed collapses it rather than
     * navigating; openCart comes from the launching intent.
     */
    private boolean isOpen = false, openCart = false;

    /**
     * Shared by both requests sent from onCreate; the "lang" header is put before each send.
     */
    private Map<String, String> header;
    private Map<String, String> param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reaching this screen stores the user as logged in.
        SharedPreferenceManager.getInstance(getBaseContext()).setLoginStatus(true);

        // The extra defaults to true, so an intent without it also opens LocationAlertActivity;
        // its result comes back to onActivityResult under request code 1.
        boolean isFirstTime = getIntent().getBooleanExtra("is_first_time", true);
        if (isFirstTime) {
            Intent intent = new Intent(this, LocationAlertActivity.class);
            startActivityForResult(intent, 1);

        }

        openCart = getIntent().getBooleanExtra("open_cart", false);

        System.out.println(SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getAreaId());
        System.out.println(SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getCityId());
        param = new HashMap<>();
        header = new HashMap<>();

        // Every request carries the stored language as a "lang" header.
        header.put("lang",SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
        // Asynchronous: the reply lands in requestDone or requestFailed under WORKING_HOURS_ID and
        // stores today's working hours.
        RequestsUtils.sendJSONRequest(APIConstants.WORKING_HOURS_API, APIConstants.WORKING_HOURS_ID, 0, null, header, this);

        System.out.println("Day: " + Utils.getDayName());
        System.out.println("USER ID: " + SharedPreferenceManager.getInstance(getBaseContext()).getUserId());
        accountLayout = (LinearLayout) findViewById(R.id.account_settings_layout);
        specialOfferLayout = (LinearLayout) findViewById(R.id.special_offers_layout);
        cheifLayout = (LinearLayout) findViewById(R.id.cheif_layout);
        restLayout = (LinearLayout) findViewById(R.id.rest_layout);
        monitorFrame = (FrameLayout) findViewById(R.id.main_monitor_frame);
        slidingHeader = (RelativeLayout) findViewById(R.id.sliding_header_layout);

        slidingPaneLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progress_bar);
        accountView = findViewById(R.id.account_settings_view);
        specialOfferView = findViewById(R.id.special_offers__view);
        cheifView = findViewById(R.id.cheif_view);
        restView = findViewById(R.id.rest_view);

        accountCheckBox = (CheckBox) findViewById(R.id.account_settings_cb);
        specialOfferCheckBox = (CheckBox) findViewById(R.id.special_offers_cb);
        cheifCheckBox = (CheckBox) findViewById(R.id.cheif_cb);
        restCheckBox = (CheckBox) findViewById(R.id.rest_cb);

        deliveryStatus1Iv = (ImageView) findViewById(R.id.delivery_first_step_iv);
        deliveryStatus2Iv = (ImageView) findViewById(R.id.delivery_second_step_iv);
        deliveryStatus3Iv = (ImageView) findViewById(R.id.delivery_third_step_iv);
        deliveryStatus4Iv = (ImageView) findViewById(R.id.delivery_fourth_step_iv);

        accountTextView = (TextView) findViewById(R.id.account_settings_tv);
        specialOfferTextView = (TextView) findViewById(R.id.special_offers_tv);
        cheifTextView = (TextView) findViewById(R.id.cheif_tv);
        restTextView = (TextView) findViewById(R.id.rest_tv);

        orderNumberTv = (TextView) findViewById(R.id.delivery_order_number_tv);

        closeImageView = (ImageView) findViewById(R.id.monitor_order_close_iv);
        deliveryImageView = (ImageView) findViewById(R.id.delivery_circle_iv);

        deliveryNameTv = (TextView) findViewById(R.id.delivery_rest_name_tv);
        deliveryTimeTv = (TextView) findViewById(R.id.delivery_time_tv);
        deliveryAddressTv = (TextView) findViewById(R.id.delivery_address_tv);
        deliveryStatusTitleTv = (TextView) findViewById(R.id.delivery_status_title_tv);
        deliveryDetailsTv = (TextView) findViewById(R.id.delivery_details_tv);
        closeMonitorTv = (TextView) findViewById(R.id.delivery_close_tv);

        // Highlights the restaurant tab to match the fragment committed below and currentFragment
        // = 3; it only recolours and does not check restCheckBox.
        selectItem(restView, restTextView);

        restaurantFragment = new RestaurantFragment();
        // The transaction is begun here but only filled and committed further down, after the
        // monitor click handlers are set.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        chiefFragment = new ChiefFragment();
        specialOffersFragment = new SpecialOffersFragment();
        accountSettingsFragment = new AccountSettingsFragment();

        // The content container; showMonitor gives it bottom padding and hideMonitor removes it.
        frameLayout = (FrameLayout) findViewById(R.id.main_screen_frame);

        // The default is the empty string, so a missing "Notification" key skips the refresh just
        // like an empty value does.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getString("Notification", "").equalsIgnoreCase("")) {
            System.out.println("setOrderStatusToMonitor-preferences");

            setOrderStatusToMonitor();
        } else {
            System.out.println("setOrderStatusToMonitor-preferences  NO");
        }

        // Only collapses the panel; the slide listener added later then restores the header,
        // toolbar, close icon and isOpen.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Unlike the close icon, this also hides the monitor frame and stores the show status as
        // false, so the panel stays hidden on the next onCreate.
        closeMonitorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("Clicked");
                slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                isOpen = false;
                hideMonitor();
                SharedPreferenceManager.getInstance(getBaseContext()).setMonitorShowStatus(false);
            }
        });

        // The first fragment is not added to the back stack, so pressing back while it is on top
        // leaves the activity.
        fragmentTransaction.replace(R.id.main_screen_frame, restaurantFragment);
        fragmentTransaction.commit();

        System.out.println("Sent Token: " + FirebaseInstanceId.getInstance().getToken());
        // Sent only while the stored token status is false; requestDone sets it to true after a
        // status of 1, so a failed send is retried on the next onCreate.
        if(SharedPreferenceManager.getInstance(getBaseContext()).getTokenStatus() == false) {
            header.put("lang",SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
            System.out.println("Sent Token: " + FirebaseInstanceId.getInstance().getToken());
            // The token is read from FirebaseInstanceId at send time, together with the stored
            // user id and a fixed device type and package name.
            param.put("device_token", FirebaseInstanceId.getInstance().getToken());
            param.put("device_type", "android");
            param.put("user_id", SharedPreferenceManager.getInstance(getBaseContext()).getUserId());
            param.put("app_package", "com.sellero.deliveryEmpire");
            RequestsUtils.sendJSONRequest(APIConstants.SEND_TOKEN_API, APIConstants.SEND_TOKEN_REQUEST_ID, 1, param, header, this);
        }

        System.out.println("On Show Monitor");
        // The panel is filled only when the stored order status is non-zero and the stored show
        // status is true; the close text and the rating dialog below are what clear these.
        if(SharedPreferenceManager.getInstance(getBaseContext()).getOrderStatus() != 0) {
            if(SharedPreferenceManager.getInstance(getBaseContext()).getMonitorShowStatus()) {
                // Read before showMonitor so the try block below can fill the panel from the
                // stored order.
                final Order order = SharedPreferenceManager.getInstance(getBaseContext()).getOrderDetails();
                System.out.println("On Show Monitor");
                showMonitor();
                // The slide listener is only added near the end of onCreate, so opening the panel
                // expanded here has to apply the EXPANDED UI changes by hand.
                try {                if(getIntent().getBooleanExtra("show_monitor", false)) {
                    slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    slidingHeader.setVisibility(View.GONE);
                    hideToolbar();
                    closeImageView.setVisibility(View.VISIBLE);
                    isOpen = true;
                }
                    // A launch carrying a "Notification" extra refreshes the status views before
                    // the other fields are filled.
                    if(getIntent().hasExtra("Notification")) {
                        if (!getIntent().getStringExtra("Notification").equalsIgnoreCase(null)) {
                            System.out.println("setOrderStatusToMonitor-preferences");

                            setOrderStatusToMonitor();
                        }
                    }
                    deliveryNameTv.setText(order.getRestName());
                    deliveryTimeTv.setText(getString(R.string.ordered_at_string , order.getTime()));
                    // Shown as "City,Area" from the stored user location, not from the order
                    // itself.
                    deliveryAddressTv.setText(SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getCityName()+ "," +SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getAreaName());
                    orderNumberTv.setText(getString(R.string.order_number_stirng, SharedPreferenceManager.getInstance(getBaseContext()).getCurrentOrderNumber()));
                    System.out.println("Order Id: " + SharedPreferenceManager.getInstance(getBaseContext()).getOrderId());
                    System.out.println("Order363  " + order.getRestName());
                    // An empty or missing image URL leaves whatever image the layout gives
                    // deliveryImageView.
                    if(!TextUtils.isEmpty(order.getRestImage())) {
                        Picasso.with(getBaseContext()).load(order.getRestImage()).into(deliveryImageView);
                    }

                    // Pairs each meal with the quantity at the same index; meals
                    // ["Burger","Fries"] with quantities [2,1] give "Burger ( X2 ) -Fries ( X1 )
                    // -". A quantity list shorter than the meal list throws, and the catch below
                    // skips the rest of the fill.
                    String details = "";
                    int i = 0;
                    for (String str : order.getMeals()) {
                        details += str + " ( X" + order.getQuantity().get(i) + " ) -";
                        i++;
                    }
                    deliveryDetailsTv.setText(details);


                    setOrderStatusToMonitor();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // The listeners are attached only after the initial highlighting; unselectItem later
        // detaches and reattaches this same listener while it unchecks a box.
        accountCheckBox.setOnCheckedChangeListener(this);
        specialOfferCheckBox.setOnCheckedChangeListener(this);
        cheifCheckBox.setOnCheckedChangeListener(this);
        restCheckBox.setOnCheckedChangeListener(this);

        // The cart fragment goes over the restaurant fragment with a back stack entry, so back
        // returns to the restaurants.
        if (openCart) {
            CartFragment cartFragment = new CartFragment();
            FragmentTransaction fragmentTransaction12 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction12.replace(R.id.main_screen_frame, cartFragment);
            fragmentTransaction12.addToBackStack(null);
            fragmentTransaction12.commit();
        }


        System.out.println("notificationBroadcast");
        // Triggered in-process through LocalBroadcastManager with "call.monitorstatus"; it
        // refreshes the status title and step icons but does not show a hidden panel.
        notificationBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("   setOrderStatusToMonitor    ");
                setOrderStatusToMonitor();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationBroadcast, new IntentFilter("call.monitorstatus"));


        // Opens RestaurantDetailsFragment with the sender's "rest_id" and "family" extras passed
        // on as fragment arguments; like every receiver here, it replaces the container and adds a
        // back stack entry.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = new Bundle();
                bundle.putString("rest_id", intent.getExtras().getString("rest_id"));
                bundle.putBoolean("family", intent.getExtras().getBoolean("family"));
                Fragment fragment = new RestaurantDetailsFragment();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
            }
        };
        // Pushes a fresh CartFragment each time "call.cartfragment" arrives.
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("HHH", "here");
                Fragment fragment = new CartFragment();
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
            }

        };

        // Dispatches on the "type" extra: each listed value replaces the container with one
        // fragment and adds a back stack entry, and a value not listed does nothing.
        broadcastReceiver3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getExtras().getString("type");
                Log.d("HHH", "here " + type);
                if (type.equals("fav")) {
                    Fragment fragment = new FavouriteFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("my_pre")) {
                    Fragment fragment = new MyPreviousOrdersFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("name_mail")) {
                    Fragment fragment = new NameEmailFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("pass")) {
                    Fragment fragment = new PasswordFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("address_chooser")) {
                    RestLocationSelectFragment fragment = new RestLocationSelectFragment();

                    // "from" defaults to "new", so OrderFromNewRestFragment is the listener unless
                    // the sender passes some other value. In both cases the listener is a newly
                    // created instance that no transaction here attaches.
                    if (intent.getExtras().getString("from", "new").equals("new")) {
                        fragment.setListener(new OrderFromNewRestFragment());
                    } else {
                        fragment.setListener(new SuggestNewRestFragment());
                    }

                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("address")) {
                    RestAddressFragment fragment = new RestAddressFragment();

                    if (intent.getExtras().getString("from", "new").equals("new")) {
                        fragment.setListener(new OrderFromNewRestFragment());
                    } else {
                        fragment.setListener(new SuggestNewRestFragment());
                    }
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("followed")) {
                    FollowedRestFragment fragment = new FollowedRestFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("result")) {
                    // The sender's "link" extra is handed to SearchResultFragment as its "link"
                    // argument.
                    Fragment fragment = new SearchResultFragment();

                    Bundle b = new Bundle();
                    b.putString("link", intent.getExtras().getString("link"));
                    fragment.setArguments(b);

                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("lang")) {
                    LnaguageFragment fragment = new LnaguageFragment();

                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("suggest")) {


                    SuggestNewRestFragment fragment = new SuggestNewRestFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("points")) {
                    PointsAndPromotionsFragment fragment = new PointsAndPromotionsFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("about")) {
                    AboutFragment fragment = new AboutFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("monitor")) {
                    MonitorOrdersFragment fragment = new MonitorOrdersFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("lang_c")) {
                    LanguageChooserFragment fragment = new LanguageChooserFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("about_app")) {
                    About2Fragment fragment = new About2Fragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                } else if (type.equals("privacy_policy")) {
                    PrivacyFragment fragment = new PrivacyFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                }else if (type.equals("about_dev")) {
                    AboutDeveloperFragment fragment = new AboutDeveloperFragment();
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                }
            }
        };


        // Pushes a fresh OrderFromNewRestFragment each time "call.ordernewfragment" arrives.
        broadcastReceiver4 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("HHH", "here");
                Fragment fragment = new OrderFromNewRestFragment();
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.main_screen_frame, fragment);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
            }

        };

        // Only makes the monitor frame visible; it neither refills the order fields nor refreshes
        // the status.
        broadcastReceiver5 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("HHH", "broadcastReceiver5");

                showMonitor();
            }

        };
        // These action strings must match the ones other screens broadcast; registerAppReceiver
        // picks the registration form by API level.
        registerAppReceiver(broadcastReceiver, "call.myfragment.action");
        registerAppReceiver(broadcastReceiver2, "call.cartfragment");
        registerAppReceiver(broadcastReceiver3, "call.favfragment");
        registerAppReceiver(broadcastReceiver4, "call.ordernewfragment");
        registerAppReceiver(broadcastReceiver5, "call.showmonitor");


        // Keeps the header, toolbar, close icon and isOpen in step with the panel: EXPANDED hides
        // the header and toolbar, COLLAPSED restores them, and any other new state changes
        // nothing.
        slidingPaneLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState panelState, SlidingUpPanelLayout.PanelState panelState1) {
                if (panelState1 == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingHeader.setVisibility(View.GONE);
                    hideToolbar();
                    closeImageView.setVisibility(View.VISIBLE);
                    isOpen = true;
                }
                if (panelState1 == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingHeader.setVisibility(View.VISIBLE);
                    showToolbar();
                    closeImageView.setVisibility(View.GONE);
                    isOpen = false;
                }
            }
        });

        // A stored status of 6 shows a dialog that cannot be cancelled, so the user must press its
        // button to dismiss it.
        if(SharedPreferenceManager.getInstance(getBaseContext()).getOrderStatus() == 6) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.ordered_done)).setCancelable(false)
                    .setPositiveButton(getString(R.string.ordered_done_bt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Resetting the status to 0 after opening the rating screen stops the
                            // dialog, and the order panel, from coming back on the next onCreate.
                            startActivity(new Intent(MainActivity.this, RateRestActivity.class));
                            SharedPreferenceManager.getInstance(getBaseContext()).setOrderStatus(0);
                        }
                    });
            alertDialog.create().show();
        }

        Log.e("QP" , "main : "+ SharedPreferenceManager.getInstance(getApplicationContext()).getFlag());
        // A stored flag of "ib" opens OrderFromNewRestFragment on top of whatever onCreate has
        // already committed.
        if (SharedPreferenceManager.getInstance(getApplicationContext()).getFlag().equals("ib")){
            Fragment fragment = new OrderFromNewRestFragment();
            FragmentTransaction fragmentTransaction12 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction12.replace(R.id.main_screen_frame, fragment);
            fragmentTransaction12.addToBackStack(null);
            fragmentTransaction12.commit();
        }
    }

    /**
     * Only shows the monitor frame; the panel texts are filled in onCreate and by
     * setOrderStatusToMonitor.
     */
    public void fillMonitorData() {
        showMonitor();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is first passed to whatever fragment is now in the container, then checked
        // against this activity's own request code.
        getSupportFragmentManager().findFragmentById(R.id.main_screen_frame).onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the LocationAlertActivity launch from onCreate; RESULT_OK moves on to
        // ConfirmAddressActivity and closes this screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, ConfirmAddressActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to the fragment now in the container, which is where
        // the requests are handled.
        getSupportFragmentManager().findFragmentById(R.id.main_screen_frame).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showProgressBar() {
        // Shows the progress overlay; onBackPressed always hides it first, and isProgressVisible
        // reports its state.
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Only recolours the tab; the caller checks the box itself when needed.
     */
    private void selectItem(View view, TextView textView) {
        view.setBackgroundColor(getResources().getColor(R.color.nav_selected_color));
        textView.setTextColor(getResources().getColor(R.color.nav_selected_text_color));
    }

    /**
     * The listener is removed around setChecked(false) so unchecking a tab does not re-enter
     * onCheckedChanged and start a fragment swap; it is then set back to this activity.
     */
    private void unselectItem(View view, TextView textView, CheckBox checkBox) {
        view.setBackgroundColor(getResources().getColor(R.color.nav_unselected_color));
        textView.setTextColor(getResources().getColor(R.color.nav_unselected_text_color));
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Maps the stored order status to a title and step icons. Icons are only ever set, never
     * reset, so ones set by an earlier status stay. For example, status 10 turns steps 1 to 3
     * green, and status 6 turns all four green and hides the frame. Statuses 1 and 2 show the same
     * title, and a status with no case leaves every view unchanged.
     */
    private void setOrderStatusToMonitor() {
        int orderStatus = SharedPreferenceManager.getInstance(getBaseContext()).getOrderStatus();
        Log.e("status" , "order status: "+ orderStatus);
        switch (orderStatus) {
            case 1:
                deliveryStatusTitleTv.setText(getString(R.string.first_status_string));
                break;
            case 2:
                deliveryStatusTitleTv.setText(getString(R.string.first_status_string));
                break;
            case 3:
                // Status 3 marks step one with the red circle; status 8 below greens step one and
                // marks step two red.
                deliveryStatus1Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_red_circle));
                deliveryStatusTitleTv.setText(getString(R.string.third_status_string));
                break;
            case 4:
                deliveryStatus1Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatusTitleTv.setText(getString(R.string.fourth_status_string));
                break;
            case 10:
                deliveryStatus1Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatus2Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatus3Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatusTitleTv.setText(getString(R.string.fifth_status_string));
                break;
            case 7:
                deliveryStatusTitleTv.setText(getString(R.string.seventh_status_string));
                break;
            case 6:
                deliveryStatus1Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatus2Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatus3Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatus4Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatusTitleTv.setText(getString(R.string.sixth_status_string));
                // After the final icons are set the frame is hidden, and the content padding is
                // removed with it.
                hideMonitor();
                break;
            case 8 :
                deliveryStatus1Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_circle));
                deliveryStatus2Iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_red_circle));
                deliveryStatusTitleTv.setText(getString(R.string.eight_status_string));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.account_settings_cb:
                Log.d("LAMSA_TAG", "account checked");
                // The transaction is begun before the guard; when the guard fails it is dropped
                // without a commit.
                FragmentTransaction accountFragmentTransaction = getSupportFragmentManager().beginTransaction();
                selectItem(accountView, accountTextView);
                unselectItem(specialOfferView, specialOfferTextView, specialOfferCheckBox);
                unselectItem(restView, restTextView, restCheckBox);
                unselectItem(cheifView, cheifTextView, cheifCheckBox);
                accountCheckBox.setChecked(true);
                // Comparing with currentFragment keeps a repeat selection from pushing a duplicate
                // entry. Each real switch adds to the back stack, so back walks through earlier
                // tabs and onBackPressed re-syncs the highlight.
                if (currentFragment != 1) {
                    accountFragmentTransaction.replace(R.id.main_screen_frame, accountSettingsFragment);
                    accountFragmentTransaction.addToBackStack(null);
                    accountFragmentTransaction.commit();
                }
                currentFragment = 1;

                break;
            case R.id.special_offers_cb:
                unselectItem(accountView, accountTextView, accountCheckBox);
                selectItem(specialOfferView, specialOfferTextView);
                unselectItem(restView, restTextView, restCheckBox);
                unselectItem(cheifView, cheifTextView, cheifCheckBox);
                FragmentTransaction specialOffersFragmentTransaction = getSupportFragmentManager().beginTransaction();
                specialOfferCheckBox.setChecked(true);
                if (currentFragment != 2) {
                    specialOffersFragmentTransaction.replace(R.id.main_screen_frame, specialOffersFragment);
                    specialOffersFragmentTransaction.addToBackStack(null);
                    specialOffersFragmentTransaction.commit();
                }
                currentFragment = 2;
                break;
            case R.id.cheif_cb:
                unselectItem(accountView, accountTextView, accountCheckBox);
                unselectItem(specialOfferView, specialOfferTextView, specialOfferCheckBox);
                unselectItem(restView, restTextView, restCheckBox);
                selectItem(cheifView, cheifTextView);
                FragmentTransaction chiefFragmentTransaction = getSupportFragmentManager().beginTransaction();
                cheifCheckBox.setChecked(true);
                if (currentFragment != 4) {
                    chiefFragmentTransaction.replace(R.id.main_screen_frame, chiefFragment);
                    chiefFragmentTransaction.addToBackStack(null);
                    chiefFragmentTransaction.commit();
                }
                currentFragment = 4;
                break;
            case R.id.rest_cb:
                unselectItem(accountView, accountTextView, accountCheckBox);
                unselectItem(specialOfferView, specialOfferTextView, specialOfferCheckBox);
                selectItem(restView, restTextView);
                unselectItem(cheifView, cheifTextView, cheifCheckBox);
                FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                restCheckBox.setChecked(true);
                if (currentFragment != 3) {
                    fragmentTransaction2.replace(R.id.main_screen_frame, restaurantFragment);
                    fragmentTransaction2.addToBackStack(null);
                    fragmentTransaction2.commit();
                } else {
                    Log.d("LAMSA_TAG", "VISIBLE");
                }
                currentFragment = 3;
                break;
        }
    }

    /**
     * Shows the order frame above the content and pads the bottom of the content container so the
     * panel does not cover the last items.
     */
    public void showMonitor() {
        monitorFrame.setVisibility(View.VISIBLE);
        monitorFrame.bringToFront();
        monitorFrame.invalidate();
        monitorFrame.refreshDrawableState();

        SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(
                SlidingUpPanelLayout.LayoutParams.MATCH_PARENT, SlidingUpPanelLayout.LayoutParams.MATCH_PARENT);

        // 68dp converted to pixels for this screen; at density 3.0 that is 204, and the int cast
        // drops any fraction.
        int paddingBottom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
        frameLayout.setPadding(0, 0, 0, paddingBottom);

        if (monitorFrame.getVisibility() == View.VISIBLE) {
            System.out.println("VISIBLE");
        }
    }

    /** These calls come from this app's own screens only: from Android 8 on, no other app can send them. */
    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        // The three-argument registerReceiver overload exists from API 26 on; older versions only
        // have the two-argument form used in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * Reverses showMonitor; it does not change the stored show status, which only the close text
     * clears.
     */
    public void hideMonitor() {
        monitorFrame.setVisibility(View.GONE);
        frameLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // The progress overlay is cleared on every back press, even when back only collapses the
        // panel.
        hideProgressBar();
        // An expanded panel is collapsed instead of popping a fragment; otherwise the default back
        // pops the back stack immediately, or finishes the activity when the stack is empty.
        if (isOpen) {
            slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
        // Read after the pop so the tabs follow the fragment now showing. The local name hides the
        // field, which is why the field is written as this.currentFragment. Fragments that are not
        // tab fragments, such as the cart, leave the highlight and currentFragment unchanged.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_screen_frame);

        if (currentFragment instanceof RestaurantFragment) {

            unselectItem(accountView, accountTextView, accountCheckBox);
            unselectItem(specialOfferView, specialOfferTextView, specialOfferCheckBox);
            selectItem(restView, restTextView);
            unselectItem(cheifView, cheifTextView, cheifCheckBox);
            // currentFragment is set before setChecked(true): if the box was unchecked, the
            // listener fires, sees a matching code and commits no new transaction.
            this.currentFragment = 3;
            restCheckBox.setChecked(true);
        } else if (currentFragment instanceof AccountSettingsFragment) {
            selectItem(accountView, accountTextView);
            unselectItem(specialOfferView, specialOfferTextView, specialOfferCheckBox);
            unselectItem(restView, restTextView, restCheckBox);
            unselectItem(cheifView, cheifTextView, cheifCheckBox);
            this.currentFragment = 1;
            accountCheckBox.setChecked(true);
        } else if (currentFragment instanceof SpecialOffersFragment) {
            unselectItem(accountView, accountTextView, accountCheckBox);
            selectItem(specialOfferView, specialOfferTextView);
            unselectItem(restView, restTextView, restCheckBox);
            unselectItem(cheifView, cheifTextView, cheifCheckBox);
            this.currentFragment = 2;
            specialOfferCheckBox.setChecked(true);
        } else if (currentFragment instanceof ChiefFragment) {
            unselectItem(accountView, accountTextView, accountCheckBox);
            unselectItem(specialOfferView, specialOfferTextView, specialOfferCheckBox);
            unselectItem(restView, restTextView, restCheckBox);
            selectItem(cheifView, cheifTextView);
            this.currentFragment = 4;
            cheifCheckBox.setChecked(true);
        }

    }

    /**
     * Reports whether the progress overlay is showing.
     */
    public boolean isProgressVisible() {
        return progressLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void requestDone(int TASK, String response) {
        Log.e("QP" , "request Id "+ TASK);
        if(TASK == APIConstants.SEND_TOKEN_REQUEST_ID) {
            try {
                System.out.println("Token sent successfully");
                JSONObject jsonObject = new JSONObject(response);
                // Only a reply with "status" 1 marks the token as sent; anything else leaves the
                // flag false, so the token is sent again on the next onCreate.
                if(jsonObject.getInt("status") == 1) {
                    SharedPreferenceManager.getInstance(getBaseContext()).setTokenStatus(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (TASK == APIConstants.WORKING_HOURS_ID ) {
            try {
                JSONObject jo = new JSONObject(response);
                if(jo.getInt("status") == 1) {
                    // Reads message.days_times.<today>, where the key is Utils.getDayName() in
                    // lower case. A day name of "Monday" reads the "monday" object.
                    String start = jo.getJSONObject("message").getJSONObject("days_times").getJSONObject(Utils.getDayName().toLowerCase()).getString("working_hours_start");
                    // Start and end are read before is_closed is checked, so a closed day still
                    // needs both fields; if any of them is missing, the catch skips storing
                    // anything.
                    String end = jo.getJSONObject("message").getJSONObject("days_times").getJSONObject(Utils.getDayName().toLowerCase()).getString("working_hours_end");
                    Log.e("QP" , "start : "+ start + " // end : "+ end);

                    // A closed day (is_closed == 1) stores "00:00:00" as both start and end
                    // instead of the hours that were read.
                    if(jo.getJSONObject("message").getJSONObject("days_times").getJSONObject(Utils.getDayName().toLowerCase()).getInt("is_closed") == 1) {
                        SharedPreferenceManager.getInstance(getBaseContext()).setWorkingHours("00:00:00", "00:00:00");
                    }else {
                        SharedPreferenceManager.getInstance(getBaseContext()).setWorkingHours(start, end);
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int TASK) {
        if(TASK == APIConstants.SEND_TOKEN_REQUEST_ID) {
            try {
                System.out.println("token sent failed");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(TASK == APIConstants.WORKING_HOURS_ID) {
            try {
                System.out.println("Get working hours failed");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here; the one registered locally
        // goes through LocalBroadcastManager to match its registration.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
            if (broadcastReceiver2 != null)
                unregisterReceiver(broadcastReceiver2);
            if (broadcastReceiver3 != null)
                unregisterReceiver(broadcastReceiver3);
            if (broadcastReceiver4 != null)
                unregisterReceiver(broadcastReceiver4);
            if (broadcastReceiver5 != null)
                unregisterReceiver(broadcastReceiver5);
            if (notificationBroadcast != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationBroadcast);

        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Each time the screen comes to the front, every notification this app is showing is
            // dismissed.
            notificationManager.cancelAll();
        } catch (Exception e) {

        }

    }

    @Override
    public void onRestart() {
        super.onRestart();


    }
}
