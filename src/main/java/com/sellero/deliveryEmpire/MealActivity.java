/*
 * Shows one meal with its sizes, flavours and optional extras, lets the user choose among them,
 * and then adds the result to the cart or replaces an existing cart entry. The meal JSON comes
 * from one of two places: in edit mode it is the saved cart item passed in the intent, and
 * otherwise it is the reply to a GET request that arrives in requestDone. Both paths end in
 * readResponseData, which fills the header, picks the default or saved size and flavour, and
 * builds the extras list. Size clicks, extra add/delete callbacks from the adapter and the
 * AddedToCartActivity result all change the shared totalPrice and extrasPrice fields, and
 * addCartButtonText shows that total on the footer button. Favourite clicks send add or delete
 * requests and flip isFav only when the reply status is 1.
 */
package com.sellero.deliveryEmpire;

import adapters.MealExtrasExpandableListViewAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import entity.CartItem;
import entity.Meal;
import entity.MealExtra;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.AppController;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

/**
 * Listens to the extras adapter for add/delete events and to RequestsUtils for network replies, so
 * all price and favourite changes arrive through callbacks on this activity.
 */
public class MealActivity extends AppCompatActivity implements MealExtrasExpandableListViewAdapter.MealExtraSelected, RequestsUtils.RequestStatusListener {
    private ExpandableListView expandableListView;
    /**
     * Kept as a field so onActivityResult can attach the same adapter again after the chosen
     * extras are cleared.
     */
    private ExpandableListAdapter expandableListAdapter;
    /**
     * Group titles handed to the adapter. They are copied from mealExtras keys, so their order
     * follows the HashMap's iteration order, not the order the groups were put in.
     */
    private List<String> titles;
    /**
     * Maps each group title (paid extras, free choices) to its items; filled once in
     * readResponseData.
     */
    private HashMap<String, List<MealExtra>> mealExtras;
    /**
     * Inflated without a parent and attached to the expandable list only after a successful parse,
     * so the meal details and the add button scroll together with the extras.
     */
    private View header, footer;
    private TextView nameTV, descriptionTV, contentTV, priceTV, bigSizePriceTV, smallSizePriceTV,
            mediumSizePriceTV, cartCountTV, mealSizeTV, mealFlavorTV, editTv;
    private ImageView mealImageView, backImageView, favImageView, cartImageView;
    private Button addToCartButton;
    private LinearLayout normalLayout, hotLayout, bigLayout, mediumLayout, smallLayout, progress;
    /**
     * Becomes true once the first available size, checked in the order big, medium, small, has set
     * the displayed price; later sizes then leave that price alone.
     */
    private boolean isDone = false;
    /**
     * totalPrice is the amount shown on the button: the selected size price (or the base price
     * when there are no sizes) plus extrasPrice, the sum of every selected paid extra unit.
     */
    private double extrasPrice = 0, totalPrice = 0;
    /**
     * Size prices from the reply; a size that is not offered keeps 0, so editTotalPrice can
     * subtract or add it without checking availability.
     */
    private double big = 0, small = 0, medium = 0, extraPrice = 0;
    /**
     * Size codes are 1 big, 2 medium, 3 small and -1 for a meal without sizes. oldSelectedSize
     * starts at 1 because the total is first built with the big price, and editTotalPrice must
     * subtract whatever size was last added. The Status fields hold the reply's 1/0 availability
     * flags.
     */
    private int bigStatus = 0, mediumStatus = 0, smallStatus = 0, selectedSize = 1, oldSelectedSize = 1;
    /**
     * Flavour codes are 1 normal and 2 hot; hotStatus and normalStatus are availability flags from
     * the reply.
     */
    private int selectedFlavor = 0, hotStatus = 0, normalStatus = 1;
    /**
     * When finalPrice1 is not null it replaces the base price from the reply; it is set from the
     * intent extra or the saved cart item.
     */
    private String link, mealId, restId, menuId, restAddress, restName, restImage, finalPrice1;
    /**
     * Extras the user has chosen, one entry per id with its quantity; in edit mode this starts as
     * the saved cart item's own extras list.
     */
    private List<MealExtra> mealExtraList;
    private CartItem cartItem;
    private boolean isFamily;
    /**
     * mealJson is the raw meal reply, stored with the cart item so the entry can be reopened for
     * editing without a new request. oldCartItemJson identifies the entry to replace on save.
     */
    private String mealJson = null, oldCartItemJson;

    /**
     * isFav decides whether a heart click deletes or adds the favourite; isEditable comes from the
     * "is_edit" intent flag.
     */
    private boolean isFav = false, isEditable;
    /**
     * paramsData and headerData are the body and headers of the add-favourite POST; requestHeader
     * carries the language for the meal GET.
     */
    private Map<String, String> paramsData, requestHeader, headerData;
    /**
     * Null until readResponseData parses a reply with status 1; the add-to-cart and favourite
     * handlers read it without a check.
     */
    private Meal meal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal);

        // Inflated with a null parent so the views can later be passed to addHeaderView and
        // addFooterView.
        header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.meal_details_header, null, false);
        footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_to_cart_btn, null, false);

        progress = findViewById(R.id.progress_bar);

        mealExtras = new HashMap<>();
        paramsData = new HashMap<>();
        headerData = new HashMap<>();
        mealExtraList = new ArrayList<>();
        smallLayout = header.findViewById(R.id.meal_size_small_layout);
        bigLayout = header.findViewById(R.id.meal_size_big_layout);
        mediumLayout = header.findViewById(R.id.meal_size_medium_layout);
        hotLayout = header.findViewById(R.id.meal_flavor_hot_layout);
        normalLayout = header.findViewById(R.id.meal_flavor_normal_layout);
        favImageView = header.findViewById(R.id.meal_fav_iv);
        backImageView = header.findViewById(R.id.meal_back_iv);
        editTv = header.findViewById(R.id.meal_edit_tv);
        finalPrice1 = "";

        nameTV = header.findViewById(R.id.meal_name_tv);
        descriptionTV = header.findViewById(R.id.meal_description_tv);
        contentTV = header.findViewById(R.id.meal_content_tv);
        priceTV = header.findViewById(R.id.meal_price_tv);
        mealImageView = header.findViewById(R.id.meal_iv);
        mealFlavorTV = header.findViewById(R.id.meal_flavor_title_tv);
        mealFlavorLayout = header.findViewById(R.id.meal_flavors_layout);
        bigSizePriceTV = header.findViewById(R.id.meal_size_big_price_tv);
        mediumSizePriceTV = header.findViewById(R.id.meal_size_medium_price_tv);
        smallSizePriceTV = header.findViewById(R.id.meal_size_small_price_tv);
        mealSizeTV = header.findViewById(R.id.meal_size_title_tv);
        cartCountTV = header.findViewById(R.id.meal_cart_num_tv);
        cartImageView = header.findViewById(R.id.meal_cart_iv);
        addToCartButton = footer.findViewById(R.id.meal_add_to_cart_button);
        expandableListView = findViewById(R.id.meal_extra_elv);
        requestHeader = new HashMap<>();

        requestHeader.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());

        // Appending "" turns the count into a String; passing the int to setText directly would
        // pick the overload that treats it as a resource id.
        cartCountTV.setText(SharedPreferenceManager.getInstance(getBaseContext()).getCartCount() + "");

        isEditable = getIntent().getBooleanExtra("is_edit", false);


        if (isEditable) {
            editTv.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            // This is the reply saved with the cart item; parsing it again restores the sizes,
            // flavours and extras lists without a network call.
            mealJson = getIntent().getStringExtra("meal_json");
            Type type = new TypeToken<CartItem>() {
            }.getType();
            // Kept unchanged so replaceOldCartItem can locate the entry being edited.
            oldCartItemJson = getIntent().getStringExtra("cart_item");
            // The TypeToken gives Gson the CartItem type for deserialisation. This local variable
            // hides the cartItem field.
            CartItem cartItem = gson.fromJson(getIntent().getStringExtra("cart_item"), type);

            List<MealExtra> mealExtras = cartItem.getExtras();
            // Saved size and flavour are read here, and readResponseData reapplies them instead of
            // the defaults when getExtrasFromCart is true.
            selectedFlavor = cartItem.getSelectedFlavor();
            selectedSize = cartItem.getSelectedSize();

            System.out.println("SEL: " + selectedSize);
            mealId = cartItem.getId();
            finalPrice1 = cartItem.getMeal().getPrice();
            restAddress = cartItem.getMeal().getRestAddress();
            restName = cartItem.getMeal().getRestName();
            restImage = cartItem.getMeal().getRestImage();
            isFamily = cartItem.isFamily();
            // The saved extras list becomes the working selection, so later add and delete
            // callbacks change the saved quantities directly.
            mealExtraList = mealExtras;
            readResponseData(mealJson, true, mealExtras);
        } else {
            menuId = getIntent().getStringExtra("menu_id");
            // Can be null, in which case readResponseData falls back to the price in the reply.
            finalPrice1 = getIntent().getStringExtra("final_price");
            restId = getIntent().getStringExtra("rest_id");
            mealId = getIntent().getStringExtra("meal_id");
            restAddress = getIntent().getStringExtra("rest_add");
            restName = getIntent().getStringExtra("rest_name");
            restImage = getIntent().getStringExtra("rest_image");
            isFamily = getIntent().getBooleanExtra("family", false);
            // Fills the URL placeholders; when no menu_id extra is given, the meal id goes into
            // the menu slot. The reply comes back through requestDone.
            link = APIConstants.GET_MEAL_INFO
                    .replace("[rest_id]", restId).replace("[menu_id]", menuId != null ? menuId : mealId).replace("[meal_id]", mealId)
                    .replace("[user_id]", SharedPreferenceManager.getInstance(getBaseContext()).getUserId());

            // Request code 8 (meal details), method 0 (GET)
            RequestsUtils.sendJSONRequest(link, APIConstants.GET_MEAL_INFO_REQUEST_ID, 0, null, requestHeader, this);
        }

        // Each size click highlights its own layout, clears the other two, and swaps the old size
        // price for the new one in totalPrice. Example: big 20, small 12 and a total of 25 that
        // includes 5 of extras; tapping small gives 25 - 20 + 12 = 17.
        smallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLayout(smallLayout);
                unselectLayout(bigLayout);
                unselectLayout(mediumLayout);
                selectedSize = 3;
                editTotalPrice(oldSelectedSize, selectedSize);
                // Must come after editTotalPrice so that the next click subtracts the price that
                // was just added.
                oldSelectedSize = selectedSize;
            }
        });

        // Tapping the size that is already selected subtracts and adds the same price, so the
        // total stays the same.
        bigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectLayout(smallLayout);
                selectLayout(bigLayout);
                unselectLayout(mediumLayout);
                selectedSize = 1;
                editTotalPrice(oldSelectedSize, selectedSize);
                oldSelectedSize = selectedSize;
            }
        });

        mediumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectLayout(smallLayout);
                unselectLayout(bigLayout);
                selectLayout(mediumLayout);
                selectedSize = 2;
                editTotalPrice(oldSelectedSize, selectedSize);
                oldSelectedSize = selectedSize;
                System.out.println("Selected: " + selectedSize);
            }
        });

        // Flavour clicks change only the highlight and selectedFlavor; the price is not affected.
        hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotLayout.setBackground(getResources().getDrawable(R.drawable.meal_size_selected_style));
                normalLayout.setBackground(getResources().getDrawable(R.drawable.meal_size_style));
                selectedFlavor = 2;
            }
        });

        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotLayout.setBackground(getResources().getDrawable(R.drawable.meal_size_style));
                normalLayout.setBackground(getResources().getDrawable(R.drawable.meal_size_selected_style));
                selectedFlavor = 1;
            }
        });

        // Builds a new CartItem from the current selections, using the meal set by
        // readResponseData. Quantity is always "1" and totalCost is the total shown on the button.
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartItem = new CartItem();
                cartItem.setName(meal.getName());
                cartItem.setQuantity(1 + "");
                cartItem.setTotalCost(totalPrice);
                cartItem.setExtras(mealExtraList);
                cartItem.setMealJson(mealJson);
                cartItem.setMeal(meal);
                cartItem.setSelectedSize(selectedSize);
                cartItem.setSelectedFlavor(selectedFlavor);
                cartItem.setId(meal.getId());
                cartItem.setFamily(isFamily);
                // In edit mode the saved entry is replaced and the screen closes, without the
                // same-restaurant check.
                if (isEditable) {
                    SharedPreferenceManager.getInstance(getBaseContext()).replaceOldCartItem(oldCartItemJson, cartItem);
                    finish();

                } else {
                    // A new item is stored only when isFromTheSameRest accepts it; otherwise a
                    // dialog is shown and the cart is unchanged.
                    if (SharedPreferenceManager.getInstance(getBaseContext()).isFromTheSameRest(cartItem)) {
                        SharedPreferenceManager.getInstance(getBaseContext()).addToCart(cartItem);
                        SharedPreferenceManager.getInstance(getBaseContext()).setRestTimeStatus(true);
                        cartCountTV.setText(SharedPreferenceManager.getInstance(getBaseContext()).getCartCount() + "");
                        // Request code 11 is the one onActivityResult handles.
                        startActivityForResult(new Intent(MealActivity.this, AddedToCartActivity.class).putExtra("meal", mealJson), 11);
                    } else {
                        new AlertDialog.Builder(MealActivity.this)
                                .setMessage(R.string.item_from_other_rest_string)
                                .setNegativeButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                }
            }
        });

        cartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the calling screen that the user wants the cart.
                setResult(RESULT_OK);
                finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourites are for registered users only; anyone else gets a dialog and no
                // request is sent.
                if (SharedPreferenceManager.getInstance(getBaseContext()).isUser()) {
                    // isFav picks the call, DELETE when the meal is already a favourite and POST
                    // otherwise. The icon and isFav change only when the reply reaches
                    // requestDone.
                    if (isFav) {
                        Map<String, String> paramsDeleteMap = new HashMap<>();
                        paramsDeleteMap.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());

                        String link = APIConstants.DELETE_FAV_ITEM_API.replace("[user_id]",
                                SharedPreferenceManager.getInstance(getBaseContext()).getUserId())
                                .replace("[fav_id]", meal.getId());

                        // Request code 16 (remove favourite), method 3 (DELETE)
                        RequestsUtils.sendJSONRequest(link, APIConstants.DELETE_FAV_ITEM_REQUEST_ID, 3, null, paramsDeleteMap, MealActivity.this);

                    } else {
                        String link = APIConstants.ADD_FAV_ITEM.replace("[user_id]", SharedPreferenceManager.getInstance(getBaseContext()).getUserId());

                        System.out.println(link);

                        // paramsData and headerData are reused across clicks; put overwrites the
                        // same keys each time.
                        paramsData.put("item_id", meal.getId());
                        headerData.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());

                        System.out.println(meal.getId());

                        // Request code 10 (add favourite), method 1 (POST)
                        RequestsUtils.sendJSONRequest(link, APIConstants.ADD_FAV_ITEM_REQUEST_ID, 1, paramsData, headerData, MealActivity.this);
                    }
                } else {
                    new AlertDialog.Builder(MealActivity.this)
                            .setMessage(R.string.err_this_is_for_users_only)
                            .setNegativeButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports each resume and pause to AppController.
        AppController.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.activityPaused();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the AddedToCartActivity result with RESULT_OK is handled, and its "type" extra
        // chooses what happens next.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            String type = data.getStringExtra("type");

            // "cart" passes RESULT_OK up and closes the screen, the same as the cart icon does.
            if (type.equals("cart")) {
                setResult(RESULT_OK);
                finish();
            } else if (type.equals("meal")) {
                expandableListView.setAdapter(expandableListAdapter);
                totalPrice -= extrasPrice;
                mealExtraList.clear();
                addCartButtonText();
                extrasPrice = 0;
            }

        }
    }

    @Override
    public void mealExtraAdded(MealExtra mealExtra) {
        boolean objFound = false;
        int index = 0;
        int position = 0;
        //Iterator over list, keeping the last match
        for (MealExtra x : mealExtraList) {
            if (x.getId().equals(mealExtra.getId())) {
                objFound = true;
                index = position;
            }
            position++;
        }

        if (objFound) {
            int quantity = mealExtraList.get(index).getQuantity();

            System.out.println("Quantity: " + quantity);

            // The quantity is copied from the incoming extra, not incremented here. Example: id
            // "7" is stored at quantity 2, the adapter sends quantity 3 with price "4"; the entry
            // becomes 3 and both totals rise by 4.
            mealExtraList.get(index).setQuantity(mealExtra.getQuantity());
            totalPrice += Double.parseDouble(mealExtra.getPrice());
            extrasPrice += Double.parseDouble(mealExtra.getPrice());
            addCartButtonText();
        } else {
            // An unseen id is stored as the object the adapter passed in.
            mealExtraList.add(mealExtra);
            Log.d("LAMSA_TAG", "Size:" + mealExtraList.size());
            totalPrice += Double.parseDouble(mealExtra.getPrice());
            extrasPrice += Double.parseDouble(mealExtra.getPrice());
            addCartButtonText();
        }

        for (MealExtra m : mealExtraList) {
            Log.d("LAMSA_TAG", "Meal: " + m.getName());
        }
    }

    @Override
    public void mealExtraDeleted(MealExtra mealExtra) {
        System.out.println("Here");
        boolean objFound = false;
        int index = 0;
        int position = 0;
        //Iterator over list, keeping the last match
        for (MealExtra x : mealExtraList) {
            if (x.getId().equals(mealExtra.getId())) {
                index = position;
                objFound = true;
            }
            position++;
        }

        if (objFound) {
            int quantity = mealExtraList.get(index).getQuantity();
            if (quantity == 1) {
                mealExtraList.remove(index);
            } else {
                mealExtraList.get(index).setQuantity(quantity - 1);
            }
            // Subtracts the price of the incoming extra, not the price of the stored entry.
            totalPrice -= Double.parseDouble(mealExtra.getPrice());
            extrasPrice -= Double.parseDouble(mealExtra.getPrice());
            addCartButtonText();
        }

        for (MealExtra m : mealExtraList) {
            Log.d("LAMSA_TAG", "Meal: " + m.getName());
        }
    }

    /**
     * Shows the raw double in the label, so a total of 17 appears as "( 17.0 )". In edit mode the
     * label text is the save-and-return string.
     */
    private void addCartButtonText() {
        if (isEditable) {
            addToCartButton.setText(getResources().getString(R.string.save_edit_and_back_to_cart_string) + " ( " + totalPrice + " )");
        } else {
            addToCartButton.setText(getResources().getString(R.string.add_to_cart_string) + " ( " + totalPrice + " )");

        }
    }

    @Override
    public void requestDone(int requestCode, String response) {
        if (requestCode == APIConstants.GET_MEAL_INFO_REQUEST_ID) {
            this.mealJson = response;
            readResponseData(response, false, null);
        } else if (requestCode == APIConstants.ADD_FAV_ITEM_REQUEST_ID) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");

                // Only status 1 marks the meal as a favourite; any other status leaves the icon
                // and isFav unchanged.
                if (status == 1) {
                    System.out.println("DONE FAV");
                    favImageView.setImageResource(R.drawable.ic_fav_selected);
                    isFav = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Replies with any other request code are ignored.
                if (requestCode == APIConstants.DELETE_FAV_ITEM_REQUEST_ID) {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        isFav = false;
                        favImageView.setImageResource(R.drawable.ic_meal_header_fav);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses a meal reply. If status is not 1 it returns early, leaving the progress bar visible
     * and meal null. With getExtrasFromCart true it restores the saved size, flavour and extras
     * from oldExtras instead of the defaults. A JSONException hides the progress bar but does not
     * show the list.
     */
    private void readResponseData(String response, boolean getExtrasFromCart, List<MealExtra> oldExtras) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            int status = jsonObject.getInt("status");

            if (status != 1) {
                return;
            }

            JSONObject mealObject = jsonObject.getJSONObject("data").getJSONObject("food_info");

            this.meal = new Meal();
            System.out.println("finalPrice199 " + finalPrice1);
            meal.setName(mealObject.getString("name"));
            meal.setContent(mealObject.getString("content"));
            meal.setDescription(mealObject.getString("description"));
            // finalPrice1 wins whenever it is not null, even when empty; the size prices below
            // overwrite it if any size is offered.
            if (finalPrice1 == null) {
                meal.setPrice(mealObject.getString("price"));
            } else {
                meal.setPrice(finalPrice1);
            }
            meal.setMenuId(mealObject.getString("menu_id"));
            // The header image is the restaurant image from the intent or cart, not a field of the
            // reply.
            meal.setImage(restImage);
            meal.setRestId(mealObject.getString("restaurant_id"));
            meal.setIsFavourite(mealObject.getInt("is_favorite"));
            meal.setRestAddress(restAddress);
            meal.setRestName(restName);
            meal.setRestImage(restImage);
            meal.setId(mealId);

            if (meal.getIsFavourite() == 1) {
                favImageView.setImageResource(R.drawable.ic_fav_selected);
                isFav = true;
            }

            // Loads the image only when there is a URL and the user's setting allows image
            // downloads.
            if (!TextUtils.isEmpty(meal.getImage()) && SharedPreferenceManager.getInstance(getBaseContext()).getDownloadImageState()) {
                Picasso.with(getBaseContext()).load(meal.getImage()).into(mealImageView);
            }

            nameTV.setText(this.meal.getName());
            descriptionTV.setText(this.meal.getDescription());
            contentTV.setText(this.meal.getContent());
            priceTV.setText(this.meal.getPrice());

            JSONObject sizesObject = mealObject.getJSONObject("sizes");
            bigStatus = sizesObject.getJSONObject("big").getInt("status");
            mediumStatus = sizesObject.getJSONObject("medium").getInt("status");
            smallStatus = sizesObject.getJSONObject("small").getInt("status");


            JSONObject flavorObject = mealObject.getJSONObject("flavors");
            hotStatus = flavorObject.getInt("hot");
            normalStatus = flavorObject.getInt("normal");

            // Sizes are checked in the order big, medium, small; the first available one sets the
            // displayed price through isDone. Sizes that are not offered are hidden and keep a
            // price of 0.
            if (bigStatus == 1) {
                bigSizePriceTV.setText(sizesObject.getJSONObject("big").getString("price"));
                big = Double.parseDouble(sizesObject.getJSONObject("big").getString("price"));
                this.meal.setPrice(sizesObject.getJSONObject("big").getString("price"));
                isDone = true;
                priceTV.setText(this.meal.getPrice());

            } else {
                bigLayout.setVisibility(View.GONE);
            }

            if (mediumStatus == 1) {
                mediumSizePriceTV.setText(sizesObject.getJSONObject("medium").getString("price"));
                medium = Double.parseDouble(sizesObject.getJSONObject("medium").getString("price"));
                if (!isDone) {
                    this.meal.setPrice(sizesObject.getJSONObject("medium").getString("price"));
                    isDone = true;
                    priceTV.setText(this.meal.getPrice());
                }
            } else {
                mediumLayout.setVisibility(View.GONE);
            }

            if (smallStatus == 1) {
                smallSizePriceTV.setText(sizesObject.getJSONObject("small").getString("price"));
                small = Double.parseDouble(sizesObject.getJSONObject("small").getString("price"));
                if (!isDone) {
                    this.meal.setPrice(sizesObject.getJSONObject("small").getString("price"));
                    isDone = true;
                    priceTV.setText(this.meal.getPrice());
                }
            } else {
                smallLayout.setVisibility(View.GONE);
            }

            // With no sizes the total is the base price plus extras (big is 0 here), the size code
            // becomes -1 and the size title is hidden. On this first parse extrasPrice is still 0;
            // saved extras are added after the loop below.
            if (bigStatus + mediumStatus + smallStatus == 0) {
                mealSizeTV.setVisibility(View.GONE);
                System.out.println("Price: " + this.meal.getPrice());
                this.totalPrice = Double.parseDouble(this.meal.getPrice()) + big + extrasPrice;
                selectedSize = -1;
                addCartButtonText();
            } else {
                // Starts from the big price while oldSelectedSize is 1, so the editTotalPrice
                // calls below swap it for the chosen size. Example: big not offered (0), medium
                // 15; total 0, then editTotalPrice(1, 2) gives 0 - 0 + 15 = 15.
                this.totalPrice = big + extrasPrice;
                addCartButtonText();
                // On a fresh load the default is big when offered, otherwise medium, otherwise
                // small.
                if (bigStatus == 0 && !getExtrasFromCart) {
                    if (mediumStatus == 1) {
                        unselectLayout(smallLayout);
                        unselectLayout(bigLayout);
                        selectLayout(mediumLayout);
                        selectedSize = 2;
                        editTotalPrice(oldSelectedSize, selectedSize);
                        oldSelectedSize = selectedSize;
                        System.out.println("Selected: " + selectedSize);
                    } else if (smallStatus == 1) {
                        selectLayout(smallLayout);
                        unselectLayout(bigLayout);
                        unselectLayout(mediumLayout);
                        selectedSize = 3;
                        editTotalPrice(oldSelectedSize, selectedSize);
                        oldSelectedSize = selectedSize;
                    }
                }
                // In edit mode the saved size is reapplied; any code other than 1 or 2 is treated
                // as small.
                if (getExtrasFromCart) {
                    if (selectedSize == 1) {
                        unselectLayout(smallLayout);
                        selectLayout(bigLayout);
                        unselectLayout(mediumLayout);
                        selectedSize = 1;
                        editTotalPrice(oldSelectedSize, selectedSize);
                        oldSelectedSize = selectedSize;

                    } else if (selectedSize == 2) {
                        unselectLayout(smallLayout);
                        unselectLayout(bigLayout);
                        selectLayout(mediumLayout);
                        selectedSize = 2;
                        editTotalPrice(oldSelectedSize, selectedSize);
                        oldSelectedSize = selectedSize;
                        System.out.println("Selected: " + selectedSize);

                    } else {
                        selectLayout(smallLayout);
                        unselectLayout(bigLayout);
                        unselectLayout(mediumLayout);
                        selectedSize = 3;
                        editTotalPrice(oldSelectedSize, selectedSize);
                        oldSelectedSize = selectedSize;
                    }
                }
            }

            // Default flavour is normal when hot is not offered and hot otherwise on a fresh load;
            // edit mode keeps the saved flavour when hot is offered.
            if (hotStatus == 0) {
                hotLayout.setVisibility(View.GONE);
                selectedFlavor = 1;
            } else if (!getExtrasFromCart) {
                selectedFlavor = 2;
            }

            if (normalStatus == 0) {
                normalLayout.setVisibility(View.GONE);
            }

            // With no flavours the section is hidden and the code is forced to normal (1).
            if (normalStatus + hotStatus == 0) {
                mealFlavorLayout.setVisibility(View.GONE);
                mealFlavorTV.setVisibility(View.GONE);
                selectedFlavor = 1;
            } else {
                // In edit mode the saved flavour is highlighted; any code other than 1 is shown as
                // hot.
                if (getExtrasFromCart) {
                    if (selectedFlavor == 1) {
                        hotLayout.setBackground(getResources().getDrawable(R.drawable.meal_size_style));
                        normalLayout.setBackground(getResources().getDrawable(R.drawable.meal_size_selected_style));
                        selectedFlavor = 1;
                    } else {
                        hotLayout.setBackground(getResources().getDrawable(R.drawable.meal_size_selected_style));
                        normalLayout.setBackground(getResources().getDrawable(R.drawable.meal_size_style));
                        selectedFlavor = 2;
                    }
                }
            }

            // Paid extras come from "extra_fees", free choices from "no_fees".
            JSONObject additionalObjects = jsonObject.getJSONObject("data").getJSONObject("additional");
            JSONArray extraFeesArray = additionalObjects.getJSONArray("extra_fees");

            List<MealExtra> extraList = new ArrayList<>();
            //For array of extra fees
            for (int i = 0; i < extraFeesArray.length(); i++) {
                JSONObject extraObject = extraFeesArray.getJSONObject(i);
                MealExtra mealExtra = new MealExtra();
                mealExtra.setId(extraObject.getString("id"));
                mealExtra.setName(extraObject.getString("name"));
                mealExtra.setPrice(extraObject.getString("price"));
                mealExtra.setChoice(false);
                mealExtra.setQuantity(1);

                // In edit mode, saved extras with a matching id are marked selected with their
                // saved quantity and priced as quantity times saved unit price. Example: quantity
                // 3 at "2.5" adds 7.5 to extrasPrice.
                if (getExtrasFromCart) {
                    for (MealExtra x : oldExtras) {
                        if (x.getId().equals(mealExtra.getId())) {
                            mealExtra.setSelected(true);
                            mealExtra.setQuantity(x.getQuantity());
                            extrasPrice += ((double) x.getQuantity()) * Double.parseDouble(x.getPrice());
                        }
                    }
                }
                extraList.add(mealExtra);
            }
            // Added once after the loop, so the total becomes size price plus saved extras.
            totalPrice += extrasPrice;
            addCartButtonText();

            // Free choices get price "0" and the choice flag, so selecting them leaves the total
            // unchanged.
            JSONArray noFeesArray = additionalObjects.getJSONArray("no_fees");

            List<MealExtra> noExtraList = new ArrayList<>();
            //For array of free choices
            for (int i = 0; i < noFeesArray.length(); i++) {
                JSONObject extraObject = noFeesArray.getJSONObject(i);
                MealExtra mealExtra = new MealExtra();
                mealExtra.setId(extraObject.getString("id"));
                mealExtra.setName(extraObject.getString("name"));
                mealExtra.setPrice("0");
                mealExtra.setChoice(true);
                mealExtra.setQuantity(1);
                if (getExtrasFromCart) {
                    for (MealExtra x : oldExtras) {
                        if (x.getId().equals(mealExtra.getId())) {
                            mealExtra.setSelected(true);
                            mealExtra.setQuantity(x.getQuantity());
                        }
                    }
                }
                noExtraList.add(mealExtra);
            }

            mealExtras.put(getString(R.string.meal_extras_string), extraList);
            mealExtras.put(getString(R.string.meal_choices_string), noExtraList);

            titles = new ArrayList<>(mealExtras.keySet());

            expandableListAdapter = new MealExtrasExpandableListViewAdapter(getBaseContext(), titles, mealExtras, MealActivity.this);
            // Header and footer are added before setAdapter, which older Android versions require
            // for list header and footer views.
            expandableListView.addFooterView(footer);
            expandableListView.addHeaderView(header);
            expandableListView.setAdapter(expandableListAdapter);

            // The list replaces the progress bar only after the whole reply has parsed.
            progress.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestFailed(int requestCode) {

    }

    /**
     * Highlights a size or flavour option with the selected background.
     */
    private void selectLayout(LinearLayout layout) {
        layout.setBackground(getResources().getDrawable(R.drawable.meal_size_selected_style));
    }

    /**
     * Resets an option to the plain background.
     */
    private void unselectLayout(LinearLayout layout) {
        layout.setBackground(getResources().getDrawable(R.drawable.meal_size_style));
    }

    /**
     * Subtracts the old size price (nothing when the old code is not 1 to 3, such as -1) and adds
     * the new one, where any code other than 1 or 2 counts as small. It then writes that size
     * price into meal so the cart item carries it. Example: old 2 (medium 15), new 3 (small 10),
     * total 18 becomes 13 and the meal price becomes "10.0".
     */
    private void editTotalPrice(int oldSize, int newSize) {
        Log.d("LAMSA_TAG", "Old:" + oldSize);
        Log.d("LAMSA_TAG", "New:" + newSize);
        if (oldSize == 1) {
            totalPrice -= big;
        } else if (oldSize == 2) {
            totalPrice -= medium;
        } else if (oldSize == 3) {
            totalPrice -= small;
        }
        if (newSize == 1) {
            totalPrice += big;
        } else if (newSize == 2) {
            totalPrice += medium;
        } else {
            totalPrice += small;
        }
        meal.setPrice(String.valueOf(newSize == 1 ? big : newSize == 2 ? medium : small));
        addCartButtonText();
    }

    /**
     * Container of the flavour options, assigned in onCreate and hidden when no flavour is
     * offered.
     */
    private LinearLayout mealFlavorLayout;
}
