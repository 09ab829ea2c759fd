/*
 * Base for the app's screens that wraps each subclass layout in a shared frame holding a toolbar,
 * a progress overlay, and cart, favourite and back icons. onCreate inflates base_activity and
 * caches those views, so a subclass must call super.onCreate before setContentView or any helper
 * here, since they all use the cached fields. The overridden setContentView places the subclass
 * layout inside the main frame instead of replacing the window content. Toolbar taps go to one
 * ToolbarItemClicked handler registered through assignInterface, and onResume and onPause report
 * each screen's foreground changes to AppController.
 */
package com.sellero.deliveryEmpire;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import utils.AppController;
import utils.SharedPreferenceManager;

public class BaseActivity extends AppCompatActivity {

    private FrameLayout frameLayout;
    /*This frameLayout is used to preview the content that will be set for every activity */
    private LayoutInflater layoutInflater;
    private TextView toolbarTitleTextView;
    private ImageView backImageView;
    private LinearLayout progressLayout;
    private RelativeLayout toolbarLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout mainToolbar;
    private ImageView cartIv, favIv, cartNumIv, cartExistIv;
    private TextView cartNumTv;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Window styling runs before super.onCreate and only on API 21 and up, where
        // setStatusBarColor exists; the colour is applied only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.rest_gradient_header);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.tranparent_color));
            w.setBackgroundDrawable(background);
        }
        super.onCreate(savedInstanceState);
        // super.setContentView is called explicitly because this class's override would otherwise
        // run while frameLayout and layoutInflater are still null, and throw.
        super.setContentView(R.layout.base_activity);

        frameLayout = (FrameLayout) this.findViewById(R.id.main_frame);
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toolbarTitleTextView = (TextView) this.findViewById(R.id.toolbar_title_tv);
        backImageView = (ImageView) this.findViewById(R.id.toolbar_back_iv);
        progressLayout = (LinearLayout) this.findViewById(R.id.base_progress_bar);
        toolbarLayout = (RelativeLayout) this.findViewById(R.id.toolbar_layout);
        mainLayout = (RelativeLayout) this.findViewById(R.id.main_layout);
        mainToolbar = (RelativeLayout) findViewById(R.id.toolbar);

        cartIv = (ImageView) findViewById(R.id.toolbar_cart_iv);
        favIv = (ImageView) findViewById(R.id.toolbar_fav_iv);
        cartNumIv = (ImageView) findViewById(R.id.toolbar_cart_num_iv);
        cartExistIv = (ImageView) findViewById(R.id.toolbar_exist_cart_iv);
        cartNumTv = (TextView) findViewById(R.id.toolbar_cart_num_tv);


        // The cart and favourite listeners call toolbarItemClicked without a null check, so
        // assignInterface must run before those icons can be tapped. With no handler, the back
        // arrow goes back.
        cartIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toolbarItemClicked.cartPressed();
            }
        });

        cartExistIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarItemClicked.cartExistPressed();

            }
        });

        favIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarItemClicked.favPressed();

            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolbarItemClicked == null) onBackPressed(); else toolbarItemClicked.backPressed();

            }
        });

    }

    /**
     * Adds rather than replaces, so a second call stacks another layout on top of the first. With
     * no parent passed to inflate, the layout root's own layout_ attributes are dropped and the
     * frame's defaults apply.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = layoutInflater.inflate(layoutResID, null);
        frameLayout.addView(view);
    }

    public void setToolbarTitle(String title) {
        toolbarTitleTextView.setText(title);
    }

    public void hideBackNavigation() {
        backImageView.setVisibility(View.GONE);
    }

    /**
     * Only toggles visibility and keeps no count of pending calls, so after two shows the first
     * hide already clears the bar.
     */
    public void showProgressBar() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressLayout.setVisibility(View.GONE);
    }

    public void setGradientToolbar() {
        toolbarLayout.setBackground(getResources().getDrawable(R.drawable.rest_gradient_header));
    }

    public void setTitleTextWhite() {
        toolbarTitleTextView.setTextColor(getResources().getColor(R.color.white_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused below, so AppController hears of every resume and pause of
        // any subclass.
        AppController.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.activityPaused();
    }

    public void hideToolbar(){
        mainToolbar.setVisibility(View.GONE);
    }
    public void showToolbar(){
        mainToolbar.setVisibility(View.VISIBLE);

    }


    public void showMessage(String message){
        Snackbar.make(mainLayout,message,Snackbar.LENGTH_LONG).show();
    }

    /**
     * Reads the stored count on each call. A count of 0 shows the plain cart icon, while any other
     * value, say 3, shows the filled icon with a badge reading "3".
     */
    public void showCartIcon(){

        int cartCount = SharedPreferenceManager.getInstance(getBaseContext()).getCartCount();
        if (cartCount==0){
            cartIv.setVisibility(View.VISIBLE);
            cartNumIv.setVisibility(View.GONE);
            cartNumTv.setVisibility(View.GONE);
            cartExistIv.setVisibility(View.GONE);
        }else{
            cartIv.setVisibility(View.GONE);
            cartNumIv.setVisibility(View.VISIBLE);
            cartNumTv.setVisibility(View.VISIBLE);
            cartExistIv.setVisibility(View.VISIBLE);
            cartNumTv.setText(""+cartCount);
        }
    }

    public void hideCartIcon(){
        cartIv.setVisibility(View.GONE);
        cartNumIv.setVisibility(View.GONE);
        cartNumTv.setVisibility(View.GONE);
        cartExistIv.setVisibility(View.GONE);
    }


    public void hideFavIcon(){
        favIv.setVisibility(View.GONE);
    }
    /**
     * Showing the favourite icon also hides the back arrow, so this call never leaves both on the
     * toolbar.
     */
    public void showFavIcon(){
        favIv.setVisibility(View.VISIBLE);
        backImageView.setVisibility(View.GONE);
    }


    /**
     * Callbacks for the four toolbar icons; a screen implements them and registers with
     * assignInterface.
     */
    public interface ToolbarItemClicked{
        void cartPressed();
        void cartExistPressed();
        void favPressed();
        void backPressed();
    }

    /**
     * Holds at most one handler at a time: assignInterface replaces it and showBack clears it. It
     * stays set after its screen is gone until one of those two runs.
     */
    private ToolbarItemClicked toolbarItemClicked;


    public void assignInterface(ToolbarItemClicked toolbarItemClicked){
        this.toolbarItemClicked=toolbarItemClicked;
    }

    public void showBack(){
        backImageView.setVisibility(View.VISIBLE);
        toolbarItemClicked = null; // a screen that handles the arrow assigns itself after this
    }

    /**
     * Picks the arrow drawable by stored language: "ar" gets ic_back_white and every other value
     * gets ic_white_back_right.
     */
    public void setBackWhite(){
        if (SharedPreferenceManager.getInstance(getBaseContext()).getLanguage().equals("ar")){

            backImageView.setImageResource(R.drawable.ic_back_white);
        }else {
            backImageView.setImageResource(R.drawable.ic_white_back_right);

        }
    }
}
