/*
 * Binds cart items to RecyclerView rows and sends row actions back to a CartItemListener. Each
 * bind fills in the name, quantity, total and an optional image. It then rebuilds the extras block
 * from the item's extras plus one combined flavor and size row, and wires the delete, increase,
 * decrease and edit handlers. The only change the adapter makes to an item is its quantity string.
 * Deletion is left to the listener, and edit hands the item to MealActivity as serialized extras.
 */
package adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellero.deliveryEmpire.MealActivity;
import com.sellero.deliveryEmpire.R;
import com.squareup.picasso.Picasso;

import entity.CartItem;
import entity.MealExtra;

import java.util.List;

import utils.SharedPreferenceManager;
import utils.Utils;

/**
 * Rows are inflated from cart_item, and CartItemViewHolder looks up their views once per row, so
 * binding only sets values and listeners.
 */
public class CartItemsAdapter extends RecyclerView.Adapter<CartItemsAdapter.CartItemViewHolder> {

    private CartItemListener cartItemListener;
    private Context          context;

    private List<CartItem> cartItemList;

    /**
     * All three fields are set only when context is non-null; with a null context they stay null.
     */
    public CartItemsAdapter(Context context, List<CartItem> cartItemList, CartItemListener cartItemListener) {
        if (context != null) {
            this.context = context;
            this.cartItemList = cartItemList;
            this.cartItemListener = cartItemListener;
        }
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // and leaves attaching the row to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);
        return new CartItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CartItemViewHolder holder, final int position) {
        holder.cartItemNameTV.setText(cartItemList.get(position).getName());
        // The item's quantity string is shown as is; the increase and decrease handlers later
        // parse this displayed text back to an int.
        holder.cartItemQuantity.setText(cartItemList.get(position).getQuantity());
        holder.cartItemTotal.setText(context.getString(R.string.price_string, String.valueOf(cartItemList.get(position).getTotalCost())));
        // The image loads only when the meal has an image URL and the download-images preference
        // is on; otherwise a recycled row's image, or its pending load, is cleared.
        if (!TextUtils.isEmpty(cartItemList.get(position).getMeal().getImage()) && SharedPreferenceManager.getInstance(context).getDownloadImageState())
            Picasso.with(context).load(cartItemList.get(position).getMeal().getImage()).into(holder.cartItemImageView);
        else {
            Picasso.with(context).cancelRequest(holder.cartItemImageView);
            holder.cartItemImageView.setImageDrawable(null);
        }

        // A recycled row still holds its previous extras, so the block is emptied before rows are
        // added again.
        holder.extrasLayout.removeAllViews();
        // Any exception while building extras, such as one from a null extras list, ends this loop
        // silently. Rows already added stay, and the flavor and size row below is still built.
        try {
            for (MealExtra mealExtra : cartItemList.get(position).getExtras()) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = layoutInflater.inflate(R.layout.meal_extra_row, null);
                TextView extraNameTV = (TextView) v.findViewById(R.id.meal_extra_row_name_tv);
                TextView extraPriceTV = (TextView) v.findViewById(R.id.meal_extra_row_price_tv);
                // Only non-choice extras show an amount, such as "  X 2" for quantity 2; choice
                // extras leave the amount view as the layout inflates it.
                if (!mealExtra.isChoice()) {
                    TextView amountTV = (TextView) v.findViewById(R.id.meal_extra_row_amount_tv);
                    amountTV.setText("  X " + mealExtra.getQuantity());
                }
                extraNameTV.setText(mealExtra.getName());
                // Only the exact string "0" counts as free and shows "( ", the free text and " )";
                // any other price, even "0.00", shows as " ( 0.00 ) ".
                if (mealExtra.getPrice().equals("0"))
                    extraPriceTV.setText("( " + context.getString(R.string.free_string) + " )");
                else
                    extraPriceTV.setText(" ( " + mealExtra.getPrice() + " ) ");

                holder.extrasLayout.addView(v);
            }

        } catch (Exception ignored) {
        }
        // One extra row carries both flavor and size; its price and amount views are left as
        // inflated.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.meal_extra_row, null);
        TextView extraNameTV = (TextView) v.findViewById(R.id.meal_extra_row_name_tv);
        // Flavor 1 is normal and 2 is hot. Any other value adds no flavor row, but a size 1, 2 or
        // 3 still adds the row for the size line below.
        if (cartItemList.get(position).getSelectedFlavor() == 1) {
            extraNameTV.setText(context.getString(R.string.flavor_normal_string));
            holder.extrasLayout.addView(v);
        }
        else if (cartItemList.get(position).getSelectedFlavor() == 2) {
            extraNameTV.setText(R.string.flavor_hot_string);
            holder.extrasLayout.addView(v);
        }
        else if (cartItemList.get(position).getSelectedSize() >= 1 && cartItemList.get(position).getSelectedSize() <= 3) {
            holder.extrasLayout.addView(v);
        }

        // The size is appended under the flavor text, so flavor 2 with size 2 reads as the hot
        // text, a line break and the medium text. With flavor 0 and size 3, only a line break and
        // the small text follow the name view's inflated text.
        if (cartItemList.get(position).getSelectedSize() == 1)
            extraNameTV.append("\n" + context.getString(R.string.big_string));
        else if (cartItemList.get(position).getSelectedSize() == 2)
            extraNameTV.append("\n" + context.getString(R.string.medium_string));
        else if (cartItemList.get(position).getSelectedSize() == 3)
            extraNameTV.append("\n" + context.getString(R.string.small_string));

        // Deleting asks for confirmation and then only calls the listener; the adapter itself does
        // not remove the item from cartItemList.
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage(R.string.dialog_message_string)
                        .setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cartItemListener.deleteCartItem(cartItemList.get(position));
                            }
                        }).setNegativeButton(R.string.no_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        });
        holder.increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new count comes from the displayed text, not from the model, so a row
                // showing "2" becomes 3. The listener is called before setQuantity, so it still
                // sees the old quantity on the item.
                int quantity = Integer.parseInt(holder.cartItemQuantity.getText().toString()) + 1;
                holder.cartItemQuantity.setText(String.valueOf(quantity));
                cartItemListener.increaseCartItem(cartItemList.get(position));
                cartItemList.get(position).setQuantity(String.valueOf(quantity));
            }
        });

        holder.decrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = Integer.parseInt(holder.cartItemQuantity.getText().toString());
                // Decrease stops at 1: on a row showing "1" the tap does nothing and the listener
                // is not called.
                if (quantity > 1) {
                    quantity = quantity - 1;
                    holder.cartItemQuantity.setText(String.valueOf(quantity));
                    cartItemListener.decreaseCartItem(cartItemList.get(position));
                    cartItemList.get(position).setQuantity(String.valueOf(quantity));
                }
            }
        });

        holder.cartItemEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MealActivity receives is_edit set to true, the item's stored meal JSON and the
                // whole cart item serialized by Utils.convertObjectToString.
                Intent intent = new Intent(context, MealActivity.class);
                intent.putExtra("is_edit", true);
                intent.putExtra("meal_json", cartItemList.get(position).getMealJson());
                intent.putExtra("cart_item", Utils.convertObjectToString(cartItemList.get(position)));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartItemList.size();
    }

    /**
     * Holds references to one row's views, found once when the row is inflated.
     */
    public class CartItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView cartItemImageView, deleteImageView, increase, decrase;
        public TextView cartItemNameTV, cartItemTotal, cartItemEdit, cartItemQuantity;
        public LinearLayout extrasLayout;

        public CartItemViewHolder(View itemView) {
            super(itemView);

            cartItemImageView = (ImageView) itemView.findViewById(R.id.cart_item_iv);
            deleteImageView = (ImageView) itemView.findViewById(R.id.cart_item_delete_iv);
            increase = (ImageView) itemView.findViewById(R.id.cart_item_increase_iv);
            decrase = (ImageView) itemView.findViewById(R.id.cart_item_decrease_iv);
            cartItemNameTV = (TextView) itemView.findViewById(R.id.cart_item_name_tv);
            cartItemTotal = (TextView) itemView.findViewById(R.id.cart_item_cost_tv);
            cartItemEdit = (TextView) itemView.findViewById(R.id.cart_item_edit_tv);
            cartItemQuantity = (TextView) itemView.findViewById(R.id.cart_item_quantity_tv);
            extrasLayout = (LinearLayout) itemView.findViewById(R.id.cart_item_extras_layout);
        }
    }

    /**
     * Implemented by the screen that owns the cart; each call receives the CartItem that the
     * tapped row was bound to.
     */
    public interface CartItemListener {
        void increaseCartItem(CartItem cartItem);

        void decreaseCartItem(CartItem cartItem);

        void deleteCartItem(CartItem cartItem);
    }
}
