/*
 * Fills rows of special offers, each showing an image, a title, the discount text and the
 * restaurant name. For every row, getView also works out the price after discount from the item's
 * price and discount strings. That price is not shown in the row. It travels only in the intent
 * built on tap, which opens the meal screen from the fragment under request code 4 along with the
 * restaurant, menu and meal ids.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellero.deliveryEmpire.MealActivity;
import com.sellero.deliveryEmpire.R;
import com.squareup.picasso.Picasso;

import entity.SpecialOfferItem;

import java.util.List;

import utils.SharedPreferenceManager;

public class SpecialOffersAdapter extends BaseAdapter {

    private Context context;
    private List<SpecialOfferItem> specialOfferItemList;
    private LayoutInflater layoutInflater;
    private Fragment fragment;

    /**
     * Fields and the inflater are set only for a non-null context, and the caller's list is held
     * itself rather than copied.
     */
    public SpecialOffersAdapter(Context context, List<SpecialOfferItem> specialOfferItemList, Fragment fragment) {
        if (context != null) {
            this.context = context;
            this.specialOfferItemList = specialOfferItemList;
            this.fragment = fragment;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return specialOfferItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return specialOfferItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items shift.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup vg) {

        if (v == null) {
            v = layoutInflater.inflate(R.layout.special_offer_item, null);
        }

        ImageView restImageView = (ImageView) v.findViewById(R.id.special_offers_item_iv);
        TextView titleTextView = (TextView) v.findViewById(R.id.special_offers_item_name_tv);
        TextView priceTextView = (TextView) v.findViewById(R.id.special_offers_item_price_tv);
        TextView descTextView = (TextView) v.findViewById(R.id.special_offers_item_desc_tv);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.special_offers_item_layout);

        if (!TextUtils.isEmpty(specialOfferItemList.get(position).getImage())
                && SharedPreferenceManager.getInstance(context).getDownloadImageState())
            Picasso.with(context).load(specialOfferItemList.get(position).getImage()).into(restImageView);
        else {
            // Cancelling before clearing stops a load still running for the row's previous item
            // from landing after the image is emptied.
            Picasso.with(context).cancelRequest(restImageView);
            restImageView.setImageDrawable(null);
        }

        System.out.println("Price: " + specialOfferItemList.get(position).getPrice());
        System.out.println("Discount: " + specialOfferItemList.get(position).getDiscountValue());

        // A null discount throws at equals, and a price that is null or not numeric makes
        // parseDouble throw, so every offer needs a numeric price and a discount string.
        double price = 0;
        // Only the exact string "0" skips the discount math; "0%" takes the else branch and yields
        // the full price too.
        if (specialOfferItemList.get(position).getDiscountValue().equals("0")) {
            price = Double.parseDouble(specialOfferItemList.get(position).getPrice());
        } else {
            // "%" is stripped before parsing: price "50" with discount "20%" gives
            // 50 * (100 - 20) / 100 = 40.0.
            price = Double.parseDouble(specialOfferItemList.get(position).getPrice()) *
                    (100 - Double.parseDouble(specialOfferItemList.get(position).getDiscountValue().replace("%", ""))) / 100;
        }

        titleTextView.setText(specialOfferItemList.get(position).getTitle());
        // The price view shows the raw discount string, such as "20%", not the computed price.
        priceTextView.setText(specialOfferItemList.get(position).getDiscountValue());
        descTextView.setText(specialOfferItemList.get(position).getRestName());

        // Copied into a final local so the anonymous listener can capture it, since price is
        // reassigned above.
        final double finalPrice = price;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MealActivity.class);
                intent.putExtra("rest_id", specialOfferItemList.get(position).getRestId());
                intent.putExtra("menu_id", specialOfferItemList.get(position).getMeniId());
                intent.putExtra("meal_id", specialOfferItemList.get(position).getId());
                intent.putExtra("rest_name", specialOfferItemList.get(position).getRestName());
                // Sent as text, so 40.0 becomes "40.0" and keeps the double's decimal form.
                intent.putExtra("final_price", finalPrice + "");
                intent.putExtra("rest_image", specialOfferItemList.get(position).getImage());
                // The address extra is always an empty string from this screen.
                intent.putExtra("rest_add", "");
                // The reply goes to the fragment's onActivityResult under request code 4.
                fragment.startActivityForResult(intent, 4);
            }
        });
        return v;
    }
}
