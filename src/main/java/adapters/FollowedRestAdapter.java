/*
 * Lists the restaurants the user follows, with an image, name, rating and type on each row.
 * Tapping a row sends a broadcast with action call.myfragment.action, carrying the restaurant id
 * and family set to false. Unfollow asks for confirmation, sends an unfollow request and stores
 * the restaurant id in restId. When requestDone sees status 1, it passes that stored id to
 * UnfollowRestaurant. The fields link, header and restId are shared by every row's handlers and
 * rewritten on each confirmation.
 */
package adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellero.deliveryEmpire.R;
import com.squareup.picasso.Picasso;

import entity.Restaurant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class FollowedRestAdapter extends BaseAdapter implements RequestsUtils.RequestStatusListener {

    private Context                 context;
    private LayoutInflater          layoutInflater;
    private List<Restaurant> restaurantList;
    /**
     * link and header are rebuilt for each unfollow request; restId holds the id from the latest
     * confirmation, and that id is what requestDone reports.
     */
    private String link, restId;
    private Map<String, String> header;
    private UnfollowRestaurant unfollowRestaurant;

    /**
     * The fields and the inflater are assigned only for a non-null context.
     */
    public FollowedRestAdapter(Context context, List<Restaurant> restaurantList, UnfollowRestaurant unfollowRestaurant) {
        if (context != null) {
            this.context = context;
            this.restaurantList = restaurantList;
            this.unfollowRestaurant = unfollowRestaurant;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return restaurantList.size();
    }

    @Override
    public Object getItem(int position) {
        return restaurantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = view;
        // Rows handed back by the ListView are reused; only a null view is inflated.
        if (v == null)
            v = layoutInflater.inflate(R.layout.followed_rest_item, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.followed_rest_item_iv);
        TextView nameTV = (TextView) v.findViewById(R.id.followed_rest_item_name_tv);
        RatingBar ratingBar = (RatingBar) v.findViewById(R.id.followed_rest_item_rate);
        TextView typeTV = (TextView) v.findViewById(R.id.followed_rest_item_type_tv);
        TextView unfollowTV = (TextView) v.findViewById(R.id.followed_rest_item_unfollow_tv);
        RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.followed_rest_item_layout);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row does not open a screen itself; any receiver registered for this action
                // handles the tap.
                Intent intent = new Intent("call.myfragment.action");
                intent.putExtra("rest_id", restaurantList.get(position).getId());
                intent.putExtra("family", false);
                context.sendBroadcast(intent);
            }
        });

        // When the URL is empty or image downloads are off, any pending Picasso load for the
        // reused ImageView is canceled and the image is cleared, so the row cannot show another
        // restaurant's picture.
        if (!TextUtils.isEmpty(restaurantList.get(position).getImage()) && SharedPreferenceManager.getInstance(context).getDownloadImageState())
            Picasso.with(context).load(restaurantList.get(position).getImage()).into(imageView);
        else {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
        nameTV.setText(this.restaurantList.get(position).getName());
        ratingBar.setRating(this.restaurantList.get(position).getRate());
        typeTV.setText(this.restaurantList.get(position).getType());

        unfollowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage(R.string.dialog_message_string)
                        .setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The template's [user_id] and [rest_id] placeholders are replaced
                                // with the stored user id and this row's restaurant id.
                                link = APIConstants.UNFOLLOW_REST_API;
                                link = link.replace("[user_id]", SharedPreferenceManager.getInstance(context).getUserId());
                                link = link.replace("[rest_id]", restaurantList.get(position).getId());
                                header = new HashMap<>();
                                header.put("lang", SharedPreferenceManager.getInstance(context).getLanguage());
                                RequestsUtils.sendJSONRequest(link, APIConstants.UNFOLLOW_REST_REQUEST_ID, 3, null, header, FollowedRestAdapter.this);
                                // restId is set after the request is sent and is read only in
                                // requestDone, so requestDone reports the restaurant that was
                                // confirmed last.
                                restId = restaurantList.get(position).getId();
                            }
                        }).setNegativeButton(R.string.no_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        });

        return v;
    }

    @Override
    public void requestDone(int requestCode, String response) {
        try {
            if (requestCode == APIConstants.UNFOLLOW_REST_REQUEST_ID) {
                JSONObject jsonObject = new JSONObject(response);
                // Only status 1 triggers unfollow. Any other status, or a response that fails to
                // parse, leaves the list as it is and at most prints a stack trace.
                if (jsonObject.getInt("status") == 1) {
                    unfollowRestaurant.unfollow(restId);
                    System.out.println("Done");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request produces no callback, so the restaurant stays listed.
     */
    @Override
    public void requestFailed(int requestCode) {

    }

    /**
     * Implemented by the host, which receives a restaurant id after an unfollow response with
     * status 1.
     */
    public interface UnfollowRestaurant {
        void unfollow(String id);
    }
}
