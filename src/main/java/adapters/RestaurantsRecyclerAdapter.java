/*
 * Binds restaurant cards in a RecyclerView, each showing an image, name, rating and type. Child
 * views are found once per card in the view holder and then rebound for each position, so every
 * bind must set or clear each field it uses. A tap does not open a screen directly. It sends a
 * broadcast with the restaurant id and the family flag, which any receiver registered for that
 * action picks up.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellero.deliveryEmpire.R;
import com.squareup.picasso.Picasso;

import entity.Restaurant;

import java.util.ArrayList;

import utils.SharedPreferenceManager;

public class RestaurantsRecyclerAdapter extends RecyclerView.Adapter<RestaurantsRecyclerAdapter.RestaurantViewHolder> {

    private Context context;
    private ArrayList<Restaurant> restaurantArrayList;
    /**
     * Sent unchanged with every card tap as the "family" extra, and never used to change how cards
     * are drawn.
     */
    private boolean isFamily;

    public RestaurantsRecyclerAdapter(Context context, ArrayList<Restaurant> restaurantArrayList,
                                      boolean isFamily) {
        if (context != null) {
            this.context = context;
            this.restaurantArrayList = restaurantArrayList;
            this.isFamily = isFamily;
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so its layout params apply, but not attached (false),
        // because RecyclerView attaches holders itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.restaurant_item, parent, false);

        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        // Images load only for a non-empty URL with the download-images setting on; otherwise a
        // recycled card's image, or its pending load, is cleared.
        if (!TextUtils.isEmpty(restaurantArrayList.get(position).getImage())
                && SharedPreferenceManager.getInstance(context).getDownloadImageState())
            Picasso.with(context).load(restaurantArrayList.get(position).getImage()).into(holder
                    .restImageView);
        else {
            Picasso.with(context).cancelRequest(holder.restImageView);
            holder.restImageView.setImageDrawable(null);
        }

        holder.restNameTextView.setText(restaurantArrayList.get(position).getName());
        holder.restRate.setRating(restaurantArrayList.get(position).getRate());
        holder.restTypeTextView.setText(restaurantArrayList.get(position).getType());

        // The listener captures the position passed to this bind and is replaced on each rebind,
        // so a recycled card never keeps an earlier item's handler.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(restaurantArrayList.get(position).getId());
                // This is an implicit broadcast, so delivery depends on receivers registered for
                // this action string.
                Intent intent = new Intent("call.myfragment.action");
                intent.putExtra("rest_id", restaurantArrayList.get(position).getId());
                intent.putExtra("family", isFamily);
                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The adapter holds the caller's list itself, so changes to that list need a notify call
        // before they show.
        return restaurantArrayList.size();
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class RestaurantViewHolder extends RecyclerView.ViewHolder {

        public ImageView restImageView;
        public TextView restNameTextView;
        public TextView restTypeTextView;
        public TextView restMealPriceTextView;
        public RatingBar restRate;
        public RelativeLayout mainLayout;

        /**
         * Each child view is looked up once here, so binds avoid repeated findViewById calls.
         */
        public RestaurantViewHolder(View view) {
            super(view);

            restImageView = (ImageView) view.findViewById(R.id.rest_item_iv);
            restNameTextView = (TextView) view.findViewById(R.id.rest_item_name_tv);
            restTypeTextView = (TextView) view.findViewById(R.id.rest_item_type_tv);
            restMealPriceTextView = (TextView) view.findViewById(R.id.rest_item_price_tv);
            restRate = (RatingBar) view.findViewById(R.id.rest_item_rate);
            mainLayout = (RelativeLayout) view.findViewById(R.id.rest_item_layout);
        }
    }
}
