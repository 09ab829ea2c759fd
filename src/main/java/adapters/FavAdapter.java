/*
 * Shows the user's favorite meals in a ListView, each row with a name, a formatted price and an
 * optional image. Tapping a row opens MealActivity for that meal, identified by restaurant, menu
 * and meal id. Deleting asks for confirmation and sends a delete request with this adapter as the
 * request listener. It then reports the row position to FavItemChanged at once, without waiting
 * for the response.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellero.deliveryEmpire.MealActivity;
import com.sellero.deliveryEmpire.R;
import com.squareup.picasso.Picasso;

import entity.FavItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * Implements RequestStatusListener so that the outcome of the delete request comes back to
 * requestDone or requestFailed.
 */
public class FavAdapter extends BaseAdapter implements RequestsUtils.RequestStatusListener {

    private FavItemChanged        favItemChanged;
    private LayoutInflater        layoutInflater;
    private Context               context;
    private List<FavItem> favItemList;

    /**
     * The fields and the inflater are set only when context is non-null.
     */
    public FavAdapter(List<FavItem> favItemList, Context context, FavItemChanged favItemChanged) {
        if (context != null) {
            this.favItemList = favItemList;
            this.context = context;
            this.favItemChanged = favItemChanged;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return favItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return favItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they change whenever the list is reordered or shortened.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View v = view;
        // A row handed back by the ListView is reused; only a null view is inflated fresh.
        if ( v == null ) {
            v = layoutInflater.inflate(R.layout.fav_item, null);
        }
        TextView nameTextView = (TextView) v.findViewById(R.id.fav_item_name_tv);
        TextView priceTextView = (TextView) v.findViewById(R.id.fav_item_price_tv);
        ImageView imageView = (ImageView) v.findViewById(R.id.fav_item_iv);
        ImageView delete = (ImageView) v.findViewById(R.id.fav_item_delete_iv);
        RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.fav_layout);
        nameTextView.setText(favItemList.get(i).getName());
        // The price string resource is formatted with the item's price as its argument.
        priceTextView.setText(context.getString(R.string.price_string, favItemList.get(i).getPrice()));
        if (!TextUtils.isEmpty(favItemList.get(i).getImage()) && SharedPreferenceManager.getInstance(context).getDownloadImageState())
            Picasso.with(context).load(favItemList.get(i).getImage()).into(imageView);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MealActivity.class);
                intent.putExtra("rest_id", favItemList.get(i).getRestId());
                intent.putExtra("menu_id", favItemList.get(i).getMenuId());
                intent.putExtra("meal_id", favItemList.get(i).getMealId());
                // The restaurant name, image and address extras are sent as empty strings; only
                // the three ids identify the meal.
                intent.putExtra("rest_name", "");
                intent.putExtra("rest_image", "");
                intent.putExtra("rest_add", "");
                context.startActivity(intent);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage(R.string.dialog_message_string)
                        .setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both placeholders in the URL template are filled: [user_id] with
                                // the stored user id and [fav_id] with the favorite's meal id.
                                String link = APIConstants.DELETE_FAV_ITEM_API;
                                link = link.replace("[user_id]", SharedPreferenceManager.getInstance(context).getUserId());
                                link = link.replace("[fav_id]", favItemList.get(i).getMealId());
                                Map<String, String> header = new HashMap<>();
                                // The current app language is sent in a lang header.
                                header.put("lang", SharedPreferenceManager.getInstance(context).getLanguage());
                                RequestsUtils.sendJSONRequest(link, APIConstants.DELETE_FAV_ITEM_REQUEST_ID, 3, null, header, FavAdapter.this);
                                // The host learns that the row at position i is gone as soon as
                                // the request is sent; this adapter never removes the item from
                                // favItemList itself.
                                favItemChanged.favItemDeleted(i);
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
        if (requestCode == APIConstants.DELETE_FAV_ITEM_REQUEST_ID) {
            try {
                // A response that is not JSON, or that lacks an integer status, lands in the catch
                // and prints its stack trace.
                new JSONObject(response).getInt("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        // Failures of other request ids are ignored.
        if (requestCode == APIConstants.DELETE_FAV_ITEM_REQUEST_ID) {
            System.out.println("Failed");
        }
    }

    /**
     * Receives the list position of a deleted favorite, as captured when its row was bound.
     */
    public interface FavItemChanged {
        void favItemDeleted(int position);
    }
}
