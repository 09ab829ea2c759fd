/*
 * Shows the user's stored point total and offers two ways to share a fixed promotional text. The
 * first path uses the Facebook SDK ShareDialog, whose callback, registered on click, reports a
 * successful share to the server. That callback only fires because onActivityResult forwards
 * results to callbackManager. The second path sends an ACTION_SEND intent to an installed app
 * matching a package prefix, or falls back to an ACTION_VIEW intent when none is found. When the
 * server confirms a share, requestDone adds one point to the stored total and refreshes the label.
 * The toolbar back button pops the back stack.
 */
package com.sellero.deliveryEmpire;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class PointsAndPromotionsFragment extends Fragment implements BaseActivity.ToolbarItemClicked,RequestsUtils.RequestStatusListener{

    /**
     * Created in onCreateView and fed activity results in onActivityResult; the share callback is
     * dispatched through it.
     */
    CallbackManager callbackManager;
    private TextView pointsTv;
    private ImageView fbShare,twitterShare;
    /**
     * Read once from shared preferences when the view is built; requestDone works on its own local
     * copy, not this field.
     */
    private int points = 0;
    private Map<String,String> param,header;

    ShareDialog shareDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_points_and_promotions, container, false);
        ((MainActivity)getActivity()).showToolbar();
        ((MainActivity)getActivity()).setGradientToolbar();
        ((MainActivity)getActivity()).setTitleTextWhite();
        ((MainActivity)getActivity()).setBackWhite();
        ((MainActivity)getActivity()).showBack();
        ((MainActivity)getActivity()).assignInterface(PointsAndPromotionsFragment.this);
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.points_and_promotions_string));
        pointsTv = (TextView) view.findViewById(R.id.points_total_tv);
        points = SharedPreferenceManager.getInstance(getContext()).getTotalPoints();
        fbShare = (ImageView) view.findViewById(R.id.points_share_fb);
        twitterShare = (ImageView) view.findViewById(R.id.points_share_twitter);
        callbackManager = CallbackManager.Factory.create();
        // Bound to this fragment, so the dialog's result arrives in this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);

        fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration happens on each click, before show, so a callback is in place when
                // the dialog returns.
                shareDialog.registerCallback(callbackManager, new
                        FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                // Fresh maps per successful share, so nothing from an earlier
                                // request carries over; the user id comes from shared preferences.
                                header = new HashMap<>();
                                param = new HashMap<>();
                                header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
                                param.put("user_id", SharedPreferenceManager.getInstance(getContext()).getUserId());
                                param.put("action", "1");
                                RequestsUtils.sendJSONRequest(APIConstants.SHARE_API,APIConstants.SHARE_ID,1,param,header, PointsAndPromotionsFragment.this);

                                ((MainActivity)getActivity()).showProgressBar();
                            }

                            @Override
                            public void onCancel() {
                                System.out.println("Cancel");
                            }

                            @Override
                            public void onError(FacebookException error) {
                                System.out.println("Error");
                            }
                        });

                // If the dialog cannot show link content, the click does nothing visible, though
                // the callback has already been registered.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("http://delivery.example/"))
                            .setQuote("تطبيق #لمسة_وتوصيل نوصل لك وجباتك المفضلة من أي مطعم إلى منزلك! \n #touchandDelivery \n http://share.example")
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        });


        twitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, "تطبيق #لمسة_وتوصيل نوصل لك وجباتك المفضلة من أي مطعم إلى منزلك! \n #touchandDelivery \n http://share.example" );
                i.setType("text/plain");
                PackageManager pacman = getContext().getPackageManager();
                // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
                // are the ones startActivity could launch for this intent.
                List<ResolveInfo> lstResInfo = pacman.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

                boolean found = false;
                for (ResolveInfo ri : lstResInfo)
                {
                    // The first activity whose package starts with this prefix becomes the
                    // explicit target, which bypasses the chooser.
                    if (ri.activityInfo.packageName.startsWith("com.twitter.android"))
                    {
                        i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                        found = true;
                        break;
                    }
                }

                // Request code 10 tags this launch so onActivityResult can recognise its result.
                if (found)
                    startActivityForResult(i,10);
                else
                {
                    // With no matching app, an ACTION_VIEW intent carrying the same text is
                    // started, and then a toast says the app was not found.
                    Intent tweetIntent = new Intent();
                    tweetIntent.putExtra(Intent.EXTRA_TEXT, "تطبيق #لمسة_وتوصيل نوصل لك وجباتك المفضلة من أي مطعم إلى منزلك! \n #touchandDelivery \n http://share.example");
                    tweetIntent.setAction(Intent.ACTION_VIEW);

                    startActivity(tweetIntent);

                    Toast.makeText(getContext(), "Twitter app isn't found", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The total is shown followed by a fixed suffix; for example, 7 shows as "7" plus the
        // suffix.
        pointsTv.setText(points+" نقطة");


        return view;
    }

    @Override
    public void cartPressed() {

    }

    @Override
    public void cartExistPressed() {

    }

    @Override
    public void favPressed() {

    }

    /**
     * Called by the host toolbar after assignInterface; popping returns to the previous fragment,
     * and any exception is only logged.
     */
    @Override
    public void backPressed() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("here");
        if( requestCode == 10 ){
            System.out.println("000000");
        }
        // Forwarding here is what delivers the ShareDialog result to the callback registered in
        // the click handler; without it onSuccess would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestDone(int requestId, String response) {
        if (requestId == APIConstants.SHARE_ID){
            try{
                ((MainActivity)getActivity()).hideProgressBar();
                JSONObject jsonObject = new JSONObject(response);
                // On status 1 the stored total rises by exactly one and is saved, e.g. 4 becomes 5
                // and the label updates; other statuses show the server's message field.
                if (jsonObject.getInt("status") == 1){
                    ((MainActivity)getActivity()).showMessage(getString(R.string.share_done_successfully_string));
                    int points = SharedPreferenceManager.getInstance(getContext()).getTotalPoints();
                    points++;
                    SharedPreferenceManager.getInstance(getContext()).setTotalPoints(points);
                    pointsTv.setText(points+" نقطة");
                }else {
                    ((MainActivity)getActivity()).showMessage(jsonObject.getString("message"));
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any parse failure, such as a missing status or message field, is reported the
                // same way as a network failure.
                requestFailed(requestId);
            }
        }
    }

    @Override
    public void requestFailed(int requestId) {
        if (requestId == APIConstants.SHARE_ID) {
            try {

                ((MainActivity) getActivity()).hideProgressBar();
                ((MainActivity) getActivity()).showMessage(getString(R.string.connection_error_string));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }


}
