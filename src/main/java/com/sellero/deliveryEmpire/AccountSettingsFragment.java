/*
 * Builds the account settings screen, where each row either broadcasts a "call.favfragment" intent
 * with a "type" extra or opens another activity, and guests are sent to LoginActivity for the
 * personal rows. It also links and unlinks a Facebook account. A tap either logs out and sends an
 * unlink request, or drives the hidden LoginButton, whose result flows through onActivityResult
 * into callbackManager, then callback, a Graph request, and finally a server request answered in
 * requestDone. isLinked, param and header are shared by the click handler, the Graph callback and
 * requestDone. Logout goes through a confirmation dialog that clears local data and restarts at
 * WelcomeActivity.
 */
package com.sellero.deliveryEmpire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * Acts as the RequestStatusListener for its own link and unlink requests, so their responses land
 * in requestDone and requestFailed.
 */
public class AccountSettingsFragment extends Fragment implements RequestsUtils.RequestStatusListener {
    private TextView nameTv, phoneTv, favTv, myPreOrder, followedTv, langTv, couponTv, pointsTv, locationTv, logoutTv, aboutTv, monitorOrderTv, passTv;
    private TextView fbTv, nameEmailTv;
    private TextView friendTv;
    /**
     * Request headers, built in onCreateView with the stored language under "lang" and reused for
     * every request this fragment sends.
     */
    private Map<String, String> header;
    /**
     * Request body, replaced with a fresh map before each request rather than cleared.
     */
    private Map<String, String> param;
    /**
     * Seeded from whether a current AccessToken exists, flipped by the click handler and
     * requestDone, and used by the Graph callback to choose between the link and unlink endpoints.
     */
    private boolean isLinked = false;
    // Delivers Facebook login results to the registered callback
    private CallbackManager callbackManager;


    public AccountSettingsFragment() {
        // Required empty public constructor
    }


    /**
     * Built by initConfirmationLogoutDialog at the end of onCreateView, so it exists before
     * logoutTv can be tapped.
     */
    private Dialog confirmLogoutDialog;
    private Button bt_cancel, bt_confirm;
    private LoginButton loginButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Configures the shared MainActivity toolbar; the casts require a MainActivity host.
        View view = inflater.inflate(R.layout.fragment_account_settings, container, false);
//      Toolbar
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).hideBackNavigation();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.account_settings_string));
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).hideCartIcon();


        // Hides a progress bar that may still be visible from an earlier screen; any exception
        // from these activity calls is printed and the screen still builds.
        try {
            if (((MainActivity) getActivity()).isProgressVisible()) {
                ((MainActivity) getActivity()).hideProgressBar();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        nameTv = view.findViewById(R.id.profile_name_tv);
        phoneTv = view.findViewById(R.id.profile_phone_tv);
        favTv = view.findViewById(R.id.acc_fav_meal_tv);
        myPreOrder = view.findViewById(R.id.acc_pre_order_tv);
        nameEmailTv = view.findViewById(R.id.acc_name_tv);
        passTv = view.findViewById(R.id.acc_pass_tv);
        followedTv = view.findViewById(R.id.acc_followed_rest_tv);
        langTv = view.findViewById(R.id.acc_lang_tv);
        couponTv = view.findViewById(R.id.acc_coupons_tc);
        pointsTv = view.findViewById(R.id.acc_points_tv);
        locationTv = view.findViewById(R.id.acc_loc_tv);
        aboutTv = view.findViewById(R.id.acc_about_tv);
        monitorOrderTv = view.findViewById(R.id.acc_monitor_orders_tv);
        fbTv = view.findViewById(R.id.acc_fb_tv);
        friendTv = view.findViewById(R.id.acc_code_tv);
        loginButton = view.findViewById(R.id.fb_btn);
        // Created before any click, so the callback registered on the LoginButton and the
        // forwarding in onActivityResult share one instance.
        callbackManager = CallbackManager.Factory.create();


        header = new HashMap<>();
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());

        logoutTv = view.findViewById(R.id.acc_logout_tv);


        // A non-null current token at creation marks the account as linked and switches the row
        // text to the unlink label.
        if (AccessToken.getCurrentAccessToken() != null) {
            fbTv.setText(getString(R.string.unlink_fb_string));
            isLinked = true;
        }
        fbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Unlinking sets the flag and label right away, before the server answers.
                // requestDone later sets the same values and also stores the status, while a
                // failed request leaves them as set here.
                if (isLinked) {
                    LoginManager.getInstance().logOut();
                    param = new HashMap<>();
                    param.put("user_id", SharedPreferenceManager.getInstance(getContext()).getUserId());
                    RequestsUtils.sendJSONRequest(APIConstants.UNLINK_FB_ACCOUNT_API, APIConstants.UNLINK_FB_ID, 1, param, header, AccountSettingsFragment.this);
                    isLinked = false;
                    fbTv.setText(getString(R.string.connect_fb_string));
                } else {
                    // performClick starts the SDK login flow. The setPressed and invalidate pairs
                    // only redraw the button's pressed state. The callback is registered on each
                    // tap, before the login result can arrive through onActivityResult.
                    loginButton.performClick();

                    loginButton.setPressed(true);

                    loginButton.invalidate();

                    loginButton.registerCallback(callbackManager, callback);

                    loginButton.setPressed(false);

                    loginButton.invalidate();
                }

            }
        });

        // Guests get no logout row.
        if (!SharedPreferenceManager.getInstance(getContext()).isUser()) {
            logoutTv.setVisibility(View.GONE);
        }

        locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With items in the cart, for example a count of 2, changing the location first
                // asks to clear the cart; with a count of 0 it opens ConfirmAddressActivity
                // directly.
                if (SharedPreferenceManager.getInstance(getContext()).getCartCount() > 0) {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.clear_cart_alert_string)
                            .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The cart is cleared before the address screen opens;
                                    // cancelling keeps both the cart and the current screen.
                                    SharedPreferenceManager.getInstance(getContext()).clearCartItems();
                                    startActivity(new Intent(getContext(), ConfirmAddressActivity.class));

                                }
                            }).setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).show();

                } else {
                    startActivity(new Intent(getContext(), ConfirmAddressActivity.class));

                }
            }
        });

        // Like monitorOrderTv, myPreOrder, nameEmailTv, passTv and followedTv below, this row
        // broadcasts only for a user and sends a guest to LoginActivity instead.
        favTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SharedPreferenceManager.getInstance(getContext()).isUser()) {
                    getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "fav"));

                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });


        friendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared text is friend_text followed by a space and the user id, so user id
                // 42 gives friend_text plus " 42". The chooser lets the person pick the target
                // app.
                String text = getString(R.string.friend_text) + " " + SharedPreferenceManager.getInstance(getContext()).getUserId();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        text);
                startActivity(Intent.createChooser(intent,
                        getResources().getString(R.string.share_using)));
            }
        });

        monitorOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferenceManager.getInstance(getContext()).isUser()) {
                    getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "monitor"));

                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }


            }
        });

        myPreOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferenceManager.getInstance(getContext()).isUser()) {

                    getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "my_pre"));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        nameEmailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferenceManager.getInstance(getContext()).isUser()) {

                    getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "name_mail"));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });


        passTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferenceManager.getInstance(getContext()).isUser()) {
                    getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "pass"));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });


        followedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferenceManager.getInstance(getContext()).isUser()) {

                    getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "followed"));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        // The language and about rows broadcast without the user check, so guests reach them too.
        langTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "lang"));
            }
        });

        aboutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "about"));

            }
        });


        logoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogoutDialog.show();
            }
        });

        couponTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 12 is not checked anywhere here; onActivityResult forwards every
                // result, this one included, to callbackManager.
                startActivityForResult(new Intent(getContext(), DiscountCouponeActivity.class), 12);
            }
        });

        pointsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().sendBroadcast(new Intent("call.favfragment").putExtra("type", "points"));
            }
        });
        // Set here and again in onResume, so a name changed on another screen shows when the user
        // returns.
        nameTv.setText(getString(R.string.profile_hello_string,
                SharedPreferenceManager.getInstance(getContext()).getFullName()));

        if (SharedPreferenceManager.getInstance(getContext()).isUser()) {

            // Only users get the phone line; for guests phoneTv keeps its layout text.
            phoneTv.setText(getString(R.string.profile_phone_string,
                    SharedPreferenceManager.getInstance(getContext()).getPhone()));

        }
        initConfirmationLogoutDialog();
        return view;
    }

    private void initConfirmationLogoutDialog() {
        confirmLogoutDialog = new Dialog(getContext());
        confirmLogoutDialog.setContentView(R.layout.dialog_confirmation_logout);
        confirmLogoutDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        confirmLogoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Not cancelable, so back presses and outside taps are ignored and only the two buttons
        // close it.
        confirmLogoutDialog.setCancelable(false);

        bt_cancel = confirmLogoutDialog.findViewById(R.id.bt_cancel);
        bt_confirm = confirmLogoutDialog.findViewById(R.id.bt_confirm);


        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogoutDialog.dismiss();
            }
        });


        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language is read before clearLocalData, so it can still be passed to
                // WelcomeActivity under "lang".
                String language = SharedPreferenceManager.getInstance(getContext()).getLanguage();

                SharedPreferenceManager.getInstance(getContext()).clearLocalData();
                confirmLogoutDialog.dismiss();
                Intent i = new Intent(getContext(), WelcomeActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes the existing activities of the task,
                // so back cannot return to this account screen after logout.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("is_first_time", false);
                i.putExtra("lang", language);
                startActivity(i);


            }
        });
    }

    @Override
    public void onResume() {
        nameTv.setText(getString(R.string.profile_hello_string,
                SharedPreferenceManager.getInstance(getContext()).getFullName()));
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to callbackManager, which is how the Facebook SDK delivers the login
        // outcome to callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestDone(int requestCode, String response) {
        // Matches on request code, and any other code is ignored. The try guards the preference
        // and label updates that run whenever a response arrives.
        try {
            if (requestCode == APIConstants.LINK_FB_ID) {

                isLinked = true;
                SharedPreferenceManager.getInstance(getContext()).setFbStatus(true);
                fbTv.setText(getString(R.string.unlink_fb_string));


            } else if (requestCode == APIConstants.UNLINK_FB_ID) {
                isLinked = false;
                SharedPreferenceManager.getInstance(getContext()).setFbStatus(false);
                fbTv.setText(getString(R.string.connect_fb_string));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailed(int requestCode) {

    }

    /**
     * Registered on the LoginButton. After a successful login it looks up the Facebook id and
     * sends it to the server together with the stored user id.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Uses the token just set by the login, asks only for the email field and runs
            // asynchronously, so onCompleted fires later with the result.
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject object, GraphResponse response) {
                            // A failed request answers no object: nothing to link or unlink.
                            if (object == null)
                                return;
                            param = new HashMap<>();

                            String id = object.optString("id");

                            System.out.println("ID: " + id);
                            param.put("user_id", SharedPreferenceManager.getInstance(getContext()).getUserId());
                            param.put("facebook_id", id);

                            // The flag chooses the endpoint. Both requests carry user_id and
                            // facebook_id and come back to requestDone with their own request
                            // codes.
                            if (!isLinked) {
                                RequestsUtils.sendJSONRequest(APIConstants.LINK_FB_ACCOUNT_API, APIConstants.LINK_FB_ID, 1, param, header, AccountSettingsFragment.this);
                            } else {
                                RequestsUtils.sendJSONRequest(APIConstants.UNLINK_FB_ACCOUNT_API, APIConstants.UNLINK_FB_ID, 1, param, header, AccountSettingsFragment.this);
                            }
                        }

                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "email");
            request.setParameters(parameters);
            request.executeAsync();

        }

        // Cancel and error are only printed; isLinked and the label stay as they were.
        @Override
        public void onCancel() {
            System.out.println("Cancel");
        }

        @Override
        public void onError(FacebookException error) {
            System.out.println("Error");
        }
    };
}
