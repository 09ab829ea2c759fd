/*
 * Lists cart items for an order summary. Each row shows the meal image when allowed, the item name
 * with its quantity, a flavor line, an optional size line and the item's total cost. The adapter
 * reads the CartItem list as given and keeps no state of its own.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellero.deliveryEmpire.R;
import com.squareup.picasso.Picasso;

import entity.CartItem;

import java.util.List;

import utils.SharedPreferenceManager;

public class OrderSummaryAdapter extends BaseAdapter {
    private Context context;
    private List<CartItem> cartItemList;
    private LayoutInflater layoutInflater;

    /**
     * Fields are set only with a non-null context.
     */
    public OrderSummaryAdapter(Context context, List<CartItem> cartItemList) {
        if(context!=null) {
            this.context = context;
            this.cartItemList = cartItemList;
            layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return cartItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return cartItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = layoutInflater.inflate(R.layout.order_summary_item,null);
        }
        ImageView image = convertView.findViewById(R.id.order_summary_item_iv);
        // Every cart item needs a non-null meal. The image loads only with a URL and the download
        // preference on; otherwise a recycled row's image, or its pending load, is cleared.
        if(!TextUtils.isEmpty(cartItemList.get(position).getMeal().getImage()) && SharedPreferenceManager.getInstance(context).getDownloadImageState()) {
            Picasso.with(context).load(cartItemList.get(position).getMeal().getImage()).into(image);
        }else {
            Picasso.with(context).cancelRequest(image);
            image.setImageDrawable(null);
        }
        TextView name_tv = convertView.findViewById(R.id.order_summary_item_name_tv);
        // For the name "Burger" and quantity 2 the row reads "Burger ( X2 )".
        name_tv.setText(cartItemList.get(position).getName()+" ( X"+cartItemList.get(position).getQuantity()+" )");

        TextView desc_tv = convertView.findViewById(R.id.order_summary_item_desc_tv);
        // Flavor 1 shows the normal label and any other value shows hot. The setText call also
        // replaces a recycled row's text before the size line is appended.
        if(cartItemList.get(position).getSelectedFlavor()==1){
            desc_tv.setText(context.getString(R.string.flavor_normal_string));
        }else {
            desc_tv.setText(context.getString(R.string.flavor_hot_string));
        }
        // Sizes 1, 2 and 3 add big, medium or small on a new line; any other size adds nothing.
        if(cartItemList.get(position).getSelectedSize()==1){
            desc_tv.append("\n"+context.getString(R.string.big_string));
        }else if(cartItemList.get(position).getSelectedSize()==2){
            desc_tv.append("\n"+context.getString(R.string.medium_string));
        }else if(cartItemList.get(position).getSelectedSize()==3){
            desc_tv.append("\n"+context.getString(R.string.small_string));
        }

        TextView price_tv = convertView.findViewById(R.id.order_summary_item_price_tv);
        // totalCost passes through String.valueOf, so 25.0 appears as "25.0" inside price_string.
        price_tv.setText(context.getString(R.string.price_string,String.valueOf(cartItemList.get(position).getTotalCost())));
        return convertView;
    }
}
