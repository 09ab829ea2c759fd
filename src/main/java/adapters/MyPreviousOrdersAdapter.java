/*
 * Lists the user's orders, one row each with the restaurant name, a summary of meal names, the
 * order time and number, and an optional image. A tap on a row whose status is not 6 saves that
 * order as the current one in SharedPreferenceManager and then notifies the OrderClickedListener.
 * A tap on the duplicate icon rebuilds a Meal and a CartItem from the order's flat meal list, adds
 * the item to the stored cart and requests that meal's details. requestDone then writes the
 * returned JSON into the matching stored cart item, and the meal and cartItem fields carry state
 * from that tap to the reply.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellero.deliveryEmpire.R;
import com.squareup.picasso.Picasso;

import api.APIConstants;
import entity.CartItem;
import entity.Meal;
import entity.MealExtra;
import entity.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RequestsUtils;
import utils.SharedPreferenceManager;
import utils.Utils;

public class MyPreviousOrdersAdapter extends BaseAdapter implements RequestsUtils.RequestStatusListener {
    private Context context;
    private List<OrderItem> orderItemList;
    private LayoutInflater layoutInflater;
    private boolean isPrevious;
    private OrderClickedListener orderClickedListener;
    /**
     * meal and cartItem are written by each duplicate tap and read by requestDone. A second tap
     * before the reply replaces them, so the reply is matched against the latest cartItem.
     */
    private Meal meal;
    private CartItem cartItem;
    /**
     * Built once at construction with the language from preferences, and sent as the lang header
     * on every meal-info request.
     */
    private Map<String,String> requestHeader;
    /**
     * Holds the raw text of the last meal-info response, whether or not it parses.
     */
    private String mealJson=null;


    public MyPreviousOrdersAdapter(Context context, List<OrderItem> orderItemList, boolean isPrevious, OrderClickedListener orderClickedListener) {
        if(context!=null) {
            this.context = context;
            this.orderItemList = orderItemList;
            this.isPrevious = isPrevious;
            this.orderClickedListener=orderClickedListener;
            // The inflater and the header map exist only when the context was non-null.
            layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            requestHeader=new HashMap<>();
            requestHeader.put("lang",SharedPreferenceManager.getInstance(context).getLanguage());
        }
    }

    /**
     * Only request code 8 is handled, and it expects data.food_info in the response. The field
     * meal is replaced before parsing, so a missing key leaves it partly filled after the
     * JSONException. A parsed answer becomes the meal JSON of the stored cart item that matches
     * the last item added, so that the cart can edit it.
     */
    @Override
    public void requestDone(int requestCode, String response) {
        if (requestCode == APIConstants.GET_MEAL_INFO_REQUEST_ID) {
            mealJson=response;
            try {
                JSONObject dataObject = new JSONObject(mealJson);
                JSONObject dataObject2 = dataObject.getJSONObject("data");
                JSONObject jsonObject = dataObject2.getJSONObject("food_info");
                meal = new Meal();
                meal.setName(jsonObject.getString("name"));
                meal.setContent(jsonObject.getString("content"));
                meal.setDescription(jsonObject.getString("description"));
                meal.setPrice(jsonObject.getString("price"));
                meal.setMenuId(jsonObject.getString("menu_id"));
                meal.setImage(jsonObject.getString("image"));
                meal.setRestId(jsonObject.getString("restaurant_id"));
                // is_favorite is read as an int, so a non-numeric value raises JSONException here
                // and the cart is not updated.
                meal.setIsFavourite(jsonObject.getInt("is_favorite"));
                List<CartItem> cart=SharedPreferenceManager.getInstance(context).getCartContent();
                // Only an index below the cart size is written back; any other result from
                // getExistIndex leaves the stored cart as it was.
                int index=Utils.getExistIndex(cart,cartItem);
                if(index<cart.size()){
                    cart.get(index).setMealJson(mealJson);
                    // The whole cart list is saved again after one item's mealJson changes.
                    SharedPreferenceManager.getInstance(context).saveCartItems(cart);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A failed meal-info request leaves the duplicated item in the cart without meal JSON.
     */
    @Override
    public void requestFailed(int requestCode) {

    }

    @Override
    public int getCount() {
        return orderItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= layoutInflater.inflate(R.layout.my_order_item,null);
        }
        ImageView image = (ImageView)convertView.findViewById(R.id.my_order_item_iv);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.my_order_item_name_tv);
        TextView desc_tv = (TextView)convertView.findViewById(R.id.my_order_item_desc_tv);
        TextView time = (TextView) convertView.findViewById(R.id.my_order_item_date_tv);
        TextView num_tv = (TextView)convertView.findViewById(R.id.my_order_item_num_tv);
        TextView status_tv = (TextView)convertView.findViewById(R.id.my_order_item_status_tv);
        ImageView duplicate_iv = (ImageView)convertView.findViewById(R.id.duplicate_order_iv);
        RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.my_order_item_layout);

        // The image loads only with a URL and the download preference on. Otherwise a recycled
        // row's image and its pending load are cleared.
        if(!TextUtils.isEmpty(orderItemList.get(position).getImage())&&SharedPreferenceManager.getInstance(context).getDownloadImageState()) {
            Picasso.with(context).load(orderItemList.get(position).getImage()).into(image);
        }else {
            Picasso.with(context).cancelRequest(image);
            image.setImageDrawable(null);
        }
        // The listener is replaced on each bind and reads orderItemList at click time through the
        // captured position.
        duplicate_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meal = new Meal();
                // The meal list is read by fixed index: 0 name, 1 price, 2 quantity, 3 size, 4
                // flavor, 5 meal id, 6 menu id. Only the first meal's seven entries are used, and
                // a shorter list throws IndexOutOfBoundsException.
                meal.setName(orderItemList.get(position).getMealList().get(0));
                meal.setPrice(orderItemList.get(position).getMealList().get(1));
                meal.setImage(orderItemList.get(position).getImage());
                meal.setRestId(orderItemList.get(position).getRestId());
                meal.setRestName(orderItemList.get(position).getRestName());
                // The order's image serves as both the meal image and the restaurant image.
                meal.setRestImage(orderItemList.get(position).getImage());
                meal.setId(orderItemList.get(position).getMealList().get(5));
                meal.setMenuId(orderItemList.get(position).getMealList().get(6));

                cartItem = new CartItem();
                cartItem.setName(orderItemList.get(position).getMealList().get(0));
                cartItem.setQuantity(orderItemList.get(position).getMealList().get(2));
                // totalCost is the price text at index 1 parsed as a double, so "25.5" gives 25.5.
                // Non-numeric text throws NumberFormatException before anything is added to the
                // cart.
                cartItem.setTotalCost(Double.parseDouble(orderItemList.get(position).getMealList().get(1)));
                cartItem.setMeal(meal);
                cartItem.setExtras(new ArrayList<MealExtra>());

                // "big", "medium" and "small" map to sizes 1, 2 and 3. Any other size leaves the
                // CartItem's default.
                if(orderItemList.get(position).getMealList().get(3).equals("big")){
                    cartItem.setSelectedSize(1);
                }
                if(orderItemList.get(position).getMealList().get(3).equals("medium")){
                    cartItem.setSelectedSize(2);
                }
                if(orderItemList.get(position).getMealList().get(3).equals("small")){
                    cartItem.setSelectedSize(3);
                }
                // "hot" gives flavor 2 and "normal" gives 1.
                if(orderItemList.get(position).getMealList().get(4).equals("hot")){
                    cartItem.setSelectedFlavor(2);
                }
                if(orderItemList.get(position).getMealList().get(4).equals("normal")){
                    cartItem.setSelectedFlavor(1);
                }
                // The cart item's id is the meal id from index 5, the same value as meal.getId().
                cartItem.setId(orderItemList.get(position).getMealList().get(5));
                // The item is stored and the toast shown before the details request is sent, so
                // the cart keeps the item even if the request fails.
                SharedPreferenceManager.getInstance(context).addToCart(cartItem);
                SharedPreferenceManager.getInstance(context).setRestTimeStatus(true);
                Toast.makeText(context,context.getString(R.string.added_to_cart_string),Toast.LENGTH_LONG).show();
                // Request code 8 (meal details), method 0 (GET), answered in requestDone.
                RequestsUtils.sendJSONRequest(APIConstants.GET_MEAL_INFO.replace("[rest_id]",meal.getRestId())
                        .replace("[menu_id]",meal.getMenuId()).replace("[meal_id]",meal.getId())
                        .replace("[user_id]",SharedPreferenceManager.getInstance(context).getUserId()),APIConstants.GET_MEAL_INFO_REQUEST_ID,0,null,requestHeader,MyPreviousOrdersAdapter.this);
            }
        });
        nameTextView.setText(orderItemList.get(position).getRestName());
        String desc = "";
        // The summary joins the meal names at indices 0, 7 and 14 (seven entries a meal), each
        // followed by "-".
        for(int index=0;index<orderItemList.get(position).getMealList().size();index++){
            if(index==0||index==7||index==14){
                desc+=orderItemList.get(position).getMealList().get(index)+"-";
            }
        }
        // Each name keeps its trailing "-", so an order with two meals shows as "Burger-Fries-".
        desc_tv.setText(desc);
        time.setText(context.getString(R.string.ordered_in_string,orderItemList.get(position).getTime()));
        num_tv.setText(context.getString(R.string.order_item_number_string,orderItemList.get(position).getNumber()));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orders with status 6 ignore taps. For any other status, the order, its id and
                // its status are saved and the monitor flag is set before itemClicked is called.
                if(orderItemList.get(position).getStatus()!=6) {
                    SharedPreferenceManager.getInstance(context).setNewOrderDetails(orderItemList.get(position));
                    SharedPreferenceManager.getInstance(context).setCurrentOrderId(orderItemList.get(position).getId());
                    SharedPreferenceManager.getInstance(context).setOrderStatus(orderItemList.get(position).getStatus());
                    SharedPreferenceManager.getInstance(context).setMonitorShowStatus(true);
                    orderClickedListener.itemClicked();
                }
            }
        });

        return convertView;
    }

    /**
     * Called after a tapped order has been saved to preferences; it carries no arguments.
     */
    public interface OrderClickedListener{
        void itemClicked();
    }
}
