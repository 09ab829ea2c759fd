/*
 * Shows one restaurant's details screen: a header with image, type, rating, address, hours and a
 * follow toggle, then either its menus as an expandable list or its special offers as a flat list.
 * Creating the view sends two requests, one for details and menus and one for offers. Both answers
 * come back through requestDone, told apart by request code, and fill the shared fields that the
 * click handlers read later. The details answer sets menuPath and restName, so the menu download
 * uses what the last details response held. One header view is placed above both lists, and the
 * menu and offer tabs only toggle which list is visible.
 */
package com.sellero.deliveryEmpire;

import adapters.MealsExpandableListViewAdapter;
import adapters.SpecialOffersAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import entity.Meal;
import entity.Menu;
import entity.Restaurant;
import entity.SpecialOfferItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.APIConstants;
import utils.DownloadFileAsyncTask;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;
import utils.Utils;

public class RestaurantDetailsFragment extends Fragment implements RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked {

    /**
     * unfollowLink holds the unfollow URL with user and restaurant ids filled in; link is
     * reassigned to the details URL before the first request is sent.
     */
    private String restId, link, followLink, unfollowLink, userId;
    private List<String> titles;
    /**
     * Keys are "position#:#name#:#id" strings, each mapped to that menu's meals, and the adapter
     * receives the keys sorted by position.
     */
    private HashMap<String, List<Meal>> menuData;
    private List<Meal> mealsList;
    private Map<String, String> header, followParam;
    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView mealsListView;
    private ListView listView;
    /**
     * ml, mt and mv are the menu tab's layout, label and underline; ol, ot and ov are the same
     * three for the offers tab.
     */
    private LinearLayout progressBar, ml, ol;
    private TextView restType, restAddress, restWorkHour, downloadMenuTv, followRest, mt, ot;
    private boolean isFollowed = false, isFamily;
    /**
     * Replaced with the "file" value of each menu as the details response is parsed, so it ends up
     * holding the last menu's value.
     */
    private String menuPath = "";
    /**
     * Stays at this default until a details response supplies the name, and is used to build the
     * downloaded PDF's file name.
     */
    private String restName = "Menu";
    private ImageView restImage;
    private View headerView, mv, ov;
    private SpecialOffersAdapter specialOffersAdapter;
    private List<SpecialOfferItem> specialOfferItemList;
    private RatingBar restRate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds both lists and the progress bar; the header is inflated separately
        // because it is added above each list later.
        View view = inflater.inflate(R.layout.activity_resturant_details, container, false);
        // Inflated with a null parent so it can be passed to addHeaderView once the data arrives.
        headerView = ((LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.rest_details_header, null, false);
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).hideFavIcon();
        ((MainActivity) getActivity()).showCartIcon();
        ((MainActivity) getActivity()).showBack();
        ((MainActivity) getActivity()).setBackWhite();
        ((MainActivity) getActivity()).assignInterface(this);
        // The arguments must exist and carry "rest_id"; a null id would make the URL replace calls
        // below throw.
        this.restId = this.getArguments().getString("rest_id");
        this.isFamily = this.getArguments().getBoolean("family");
        System.out.println("REST ID: " + restId);
        specialOfferItemList = new ArrayList<>();
        mealsListView = (ExpandableListView) view.findViewById(R.id.rest_details_expandable_lv);
        restImage = (ImageView) headerView.findViewById(R.id.rest_details_iv);
        progressBar = (LinearLayout) view.findViewById(R.id.progress_bar);
        header = new HashMap<>();
        menuData = new HashMap<>();
        titles = new ArrayList<>();
        // Every request from this screen sends this header map, carrying the saved language
        // preference.
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
        restType = (TextView) headerView.findViewById(R.id.resT_details_type_tv);
        restWorkHour = (TextView) headerView.findViewById(R.id.rest_details_work_hours_tv);
        restAddress = (TextView) headerView.findViewById(R.id.rest_details_address_tv);
        downloadMenuTv = (TextView) headerView.findViewById(R.id.download_menu_tv);
        listView = (ListView) view.findViewById(R.id.rest_details_offer_lv);
        followRest = (TextView) headerView.findViewById(R.id.rest_details_follow_tv);
        restRate = (RatingBar) headerView.findViewById(R.id.rest_details_rate);
        ml = (LinearLayout) headerView.findViewById(R.id.rest_det_menu_layout);
        mt = (TextView) headerView.findViewById(R.id.rest_det_menu_tv);
        mv = (View) headerView.findViewById(R.id.rest_det_menu_view);
        ol = (LinearLayout) headerView.findViewById(R.id.rest_det_offer_layout);
        ot = (TextView) headerView.findViewById(R.id.rest_det_offer_tv);
        ov = (View) headerView.findViewById(R.id.rest_det_offer_view);
        userId = SharedPreferenceManager.getInstance(getContext()).getUserId();
        // Only the user id goes into the follow URL; the restaurant id is sent in the body through
        // followParam when the user clicks.
        followLink = APIConstants.FOLLOW_REST_API.replace("[user_id]", userId);
        unfollowLink = link = APIConstants.UNFOLLOW_REST_API.replace("[user_id]", userId).replace("[rest_id]", restId);
        link = APIConstants.GET_RESTAURANT_DETAILS.replace("[rest_id]", restId).replace("[user_id]", userId);
        // The details and offers requests are sent together and may answer in either order;
        // requestDone handles each by its request code.
        RequestsUtils.sendJSONRequest(link, APIConstants.GET_RESTAURANT_DETAILS_REQUEST_ID, 0, null, header, this);
        RequestsUtils.sendJSONRequest(APIConstants.GET_REST_FAV_API.replace("[rest_id]", restId),
                APIConstants.GET_REST_FAV_ID, 0, null, header, this);
        // Downloads the menu PDF if write-storage permission is already granted; otherwise it asks
        // for permission with code 111 and onRequestPermissionsResult repeats the same download.
        downloadMenuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        final ProgressDialog progressDialog;
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("Downloading");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(true);
                        final DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(getContext(), progressDialog);
                        // The task gets the server file path and the cleaned local file name, in
                        // that order.
                        String[] url = new String[]{menuPath, menuFileName(restName)};
                        downloadFileAsyncTask.execute(url);
                        // Cancelling the dialog cancels the task with interruption allowed, so a
                        // long download can stop mid-transfer.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadFileAsyncTask.cancel(true);
                            }
                        });
                        System.out.print("downloadTask");
                    } else
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getContext(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The offers tab opens only when at least one offer has been parsed; until the offers
        // response arrives, or if it had none, the user gets a dialog instead.
        ol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!specialOfferItemList.isEmpty()) {
                    ot.setTextColor(getResources().getColor(R.color.orange_btn_color));
                    ot.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_resturant_special_offers_selected, 0);
                    ov.setBackgroundColor(getResources().getColor(R.color.orange_btn_color));
                    mt.setTextColor(getResources().getColor(R.color.gray_color));
                    mt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rest_menu_gray, 0);
                    mv.setBackgroundColor(getResources().getColor(R.color.background_color));
                    listView.setVisibility(View.VISIBLE);
                    mealsListView.setVisibility(View.GONE);
                }else {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.no_special_offers_for_this_rest_string)
                            .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });

        // The menu tab always switches back, reversing each color, icon and visibility change made
        // by the offers tab.
        ml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ot.setTextColor(getResources().getColor(R.color.gray_color));
                ot.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_resturant_special_offers, 0);
                ov.setBackgroundColor(getResources().getColor(R.color.background_color));
                mt.setTextColor(getResources().getColor(R.color.orange_btn_color));
                mt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rest_menu, 0);
                mv.setBackgroundColor(getResources().getColor(R.color.orange_btn_color));
                listView.setVisibility(View.GONE);
                mealsListView.setVisibility(View.VISIBLE);
            }
        });

        // Only logged-in users may follow; isFollowed decides between a direct follow request and
        // an unfollow that must be confirmed first.
        followRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferenceManager.getInstance(getContext()).isUser()) {
                    // Rebuilt on every click so the body always carries the current restId.
                    followParam = new HashMap<>();
                    followParam.put("restaurant_id", restId);
                    if (isFollowed) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.dialog_message_string)
                                .setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The label and isFollowed change only when the unfollow
                                        // response reports status 1, not when the user taps yes.
                                        RequestsUtils.sendJSONRequest(unfollowLink, APIConstants.UNFOLLOW_REST_REQUEST_ID, 3, null, header, RestaurantDetailsFragment.this);
                                    }
                                })
                                .setNegativeButton(R.string.no_string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else
                        RequestsUtils.sendJSONRequest(followLink, APIConstants.FOLLOW_REST_REQUEST_ID, 1, followParam, header, RestaurantDetailsFragment.this);
                } else {
                    new AlertDialog.Builder(RestaurantDetailsFragment.this.getActivity())
                            .setMessage(R.string.err_this_is_for_users_only)
                            .setNegativeButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // A single permission was requested, so only the first result is checked; a denial
                // or an empty result leaves the screen as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final ProgressDialog progressDialog;
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Downloading");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    final DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(getContext(), progressDialog);
                    // Builds the same two parameters as the click handler, so the download uses
                    // menuPath and restName as they stand when permission is granted.
                    String[] url = new String[]{menuPath, menuFileName(restName)};
                    downloadFileAsyncTask.execute(url);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            downloadFileAsyncTask.cancel(true);
                        }
                    });
                }
            }

        }
    }

    /**
     * Dispatches on request code: 7 = restaurant details and menus, 20 = follow, 21 = unfollow, 34
     * = offers. Every branch acts only when "status" is 1, and any parse exception is printed
     * (for 7, the progress bar is also hidden).
     */
    @Override
    public void requestDone(int requestCode, String response) {
        if (requestCode == APIConstants.GET_RESTAURANT_DETAILS_REQUEST_ID) {
            try {
                JSONObject mainObject = new JSONObject(response);
                // If status is not 1, the progress bar is never hidden; if parsing throws, it is
                // hidden. Either way the meals list never becomes visible.
                if (mainObject.getInt("status") == 1) {
                    Restaurant restaurant = new Restaurant();
                    JSONObject resultObject = mainObject.getJSONObject("data");

                    JSONObject restInfoObject = resultObject.getJSONObject("resturant_info");
                    // Stored in the field as well as the entity so a later menu download can name
                    // its file after the restaurant.
                    restName = restInfoObject.getString("name");
                    restaurant.setName(restName);
                    restaurant.setImage(restInfoObject.getString("image"));
                    // Integer division first, then subtraction: a rate of 3 gives 5 - 1 = 4, a
                    // rate of 0 gives 5 and a rate of 10 gives 0.
                    restaurant.setRate(5 - (restInfoObject.getInt("rate") / 2));
                    restaurant.setAddress(restInfoObject.getString("address"));
                    restaurant.setCity(restInfoObject.getString("city"));
                    restaurant.setpickup(restInfoObject.getString("is_pickup"));
                    restaurant.setDistrict(restInfoObject.getString("district"));
                    restaurant.setStartHours(restInfoObject.getString("working_hours_start"));
                    restaurant.setEndHourse(restInfoObject.getString("working_hours_end"));
                    restaurant.setType(restInfoObject.getString("restaurant_type"));
                    restaurant.setFollowed(restInfoObject.getInt("is_subscribed"));
                    // Preparation time and pickup flag are saved as shared preferences, so other
                    // screens see the values of the last restaurant opened.
                    SharedPreferenceManager.getInstance(getContext()).setDeliveryTime(restInfoObject.getInt("preparation_time"));
                    SharedPreferenceManager.getInstance(getContext()).setPickup(restInfoObject.getString("is_pickup"));
                    // The "start#:#end" hours are saved only when the stored time status is false,
                    // so an existing value is not overwritten.
                    if (!SharedPreferenceManager.getInstance(getContext()).getRestTimeStatus())
                        SharedPreferenceManager.getInstance(getContext()).setRestTime(restaurant.getStartHours() + "#:#" + restaurant.getEndHourse());
                    // Picasso is skipped for an empty image string, and the header keeps its
                    // layout image.
                    if (!TextUtils.isEmpty(restaurant.getImage()))
                        Picasso.with(getContext()).load(restaurant.getImage()).into(restImage);
                    // This response can only switch the toggle to following; it never resets
                    // isFollowed to false.
                    if (restaurant.isFollowed() == 1) {
                        followRest.setText(getString(R.string.unfollow_rest_string));
                        isFollowed = true;
                    }
                    JSONArray menusArray = resultObject.getJSONArray("menus");
                    // Starts at 1 and rises once per menu, so the keys' numeric prefixes follow
                    // the server's array order.
                    int position = 1;
                    for (int i = 0; i < menusArray.length(); i++) {
                        JSONObject currentMenuObject = menusArray.getJSONObject(i);
                        Menu menu = new Menu();
                        // A fresh list per menu, so each map entry owns its own meals.
                        mealsList = new ArrayList();
                        menu.setName(currentMenuObject.getString("name"));
                        menu.setId(currentMenuObject.getString("id"));
                        menuPath = currentMenuObject.getString("file");
                        System.out.println("menuPath " + menuPath + "---");
                        // Each menu overwrites this visibility, so the last menu's file decides
                        // whether the download button shows; with no menus it keeps its earlier
                        // state.
                        if (!menuPath.equals(""))
                            downloadMenuTv.setVisibility(View.VISIBLE);
                        else
                            downloadMenuTv.setVisibility(View.GONE);
                        System.out.println(menu.getName());
                        JSONArray mealsArray = currentMenuObject.getJSONArray("items");
                        for (int j = 0; j < mealsArray.length(); ++j) {
                            JSONObject mealObject = mealsArray.getJSONObject(j);
                            Meal meal = new Meal();
                            meal.setId(mealObject.getString("food_id"));
                            meal.setName(mealObject.getString("food_name"));
                            meal.setImage(mealObject.getString("food_image"));
                            meal.setPrice(mealObject.getString("food_price"));
                            meal.setMenuId(menu.getId());
                            // Each meal copies the restaurant's id, name, address, image and the
                            // family flag, so it carries that context without this fragment.
                            meal.setRestId(restId);
                            meal.setRestAddress(restaurant.getAddress());
                            meal.setRestName(restaurant.getName());
                            meal.setRestImage(restaurant.getImage());
                            meal.setFamily(isFamily);
                            System.out.println(meal.getName());
                            mealsList.add(meal);
                        }
                        // Key: position#:#name#:#id, the position keeps the server's menu order
                        menuData.put(position + "#:#" + menu.getName() + "#:#" + menu.getId(), mealsList);
                        System.out.println(titles.size() + "-" + menuData.size());
                        ++position;
                    }
                    // A failed toolbar update is only printed, so the rest of the header and the
                    // lists still get filled.
                    try {
                        ((MainActivity) getActivity()).setToolbarTitle(restaurant.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    restType.setText(restaurant.getType());
                    restRate.setRating(restaurant.getRate());
                    restAddress.setText(restaurant.getCity() + ", " + restaurant.getDistrict());
                    restWorkHour.setText(Utils.getWorkingHours(getContext(), restaurant.getStartHours()) + "-" + Utils.getWorkingHours(getContext(), restaurant.getEndHourse()));


                    ArrayList<String> keyList = new ArrayList<String>(menuData.keySet());
                    // HashMap keys have no order, so they are sorted by the number before the
                    // first "#:#". Comparing as integers puts "2#:#..." before "10#:#...", where
                    // comparing the strings would not.
                    Collections.sort(keyList, new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            return Integer.valueOf(o1.substring(0, o1.indexOf("#:#")))
                                    .compareTo(Integer.valueOf(o2.substring(0, o2.indexOf("#:#"))));
                        }
                    });
                    expandableListAdapter = new MealsExpandableListViewAdapter(this.getContext(), keyList, menuData, this);
                    // The header is added before setAdapter, which older platform versions require
                    // for list headers.
                    mealsListView.addHeaderView(headerView);
                    mealsListView.setAdapter(expandableListAdapter);
                    // The spinner hides and the menus appear only after a complete parse with
                    // status 1.
                    progressBar.setVisibility(View.GONE);
                    mealsListView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any missing key or bad JSON lands here; the progress bar is hidden but the meals
                // list stays hidden.
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        } else if (requestCode == APIConstants.FOLLOW_REST_REQUEST_ID) {
            try {
                JSONObject mainObject = new JSONObject(response);
                // On any other status the label and isFollowed stay as they were.
                if (mainObject.getInt("status") == 1) {
                    followRest.setText(getString(R.string.unfollow_rest_string));
                    isFollowed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == APIConstants.UNFOLLOW_REST_REQUEST_ID) {
            try {
                JSONObject mainObject = new JSONObject(response);
                if (mainObject.getInt("status") == 1) {
                    followRest.setText(getString(R.string.follow_restaurant_string));
                    isFollowed = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == APIConstants.GET_REST_FAV_ID) {
            try {
                JSONObject mainObject = new JSONObject(response);
                if (mainObject.getInt("status") == 1) {
                    JSONObject resultObject = mainObject.getJSONObject("data");
                    // Each entry must hold a "meal" and an "offer" object; one missing key stops
                    // the loop, keeping the offers parsed so far, and the adapter is never set.
                    JSONArray jsonArray = resultObject.getJSONArray("offers");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject currentObject = jsonArray.getJSONObject(i);
                        SpecialOfferItem currentItem = new SpecialOfferItem();
                        currentItem.setId(currentObject.getJSONObject("meal").getString("id"));
                        currentItem.setRestId(currentObject.getJSONObject("meal").getString("restaurant_id"));
                        currentItem.setRestName(currentObject.getJSONObject("meal").getString("restaurant_name"));
                        currentItem.setMeniId(currentObject.getJSONObject("meal").getString("menu_id"));
                        currentItem.setName(currentObject.getJSONObject("meal").getString("name"));
                        currentItem.setDescription(currentObject.getJSONObject("meal").getString("description"));
                        currentItem.setPrice(currentObject.getJSONObject("meal").getString("price"));
                        currentItem.setImage(currentObject.getJSONObject("meal").getString("image"));
                        currentItem.setOfferId(currentObject.getJSONObject("offer").getString("id"));
                        currentItem.setTitle(currentObject.getJSONObject("offer").getString("title"));
                        currentItem.setDiscountValue(currentObject.getJSONObject("offer").getString("discount_value"));
                        // Items are appended, not replaced, so a second offers response would add
                        // to the existing list.
                        specialOfferItemList.add(currentItem);
                    }
                    System.out.println("Here");
                    specialOffersAdapter = new SpecialOffersAdapter(this.getContext(), specialOfferItemList, this);
                    // The same header view is also placed above this list, so it shows with
                    // whichever list is visible.
                    listView.addHeaderView(headerView);
                    listView.setAdapter(specialOffersAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int requestCode) {
        // Only a failed details request changes the screen; other failed requests do nothing.
        if (requestCode == APIConstants.GET_RESTAURANT_DETAILS_REQUEST_ID)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Replaces '/', '\' and NUL with '_' so the name cannot add path parts: "A/B" becomes
     * "A_B.pdf".
     */
    private static String menuFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_').replace('\0', '_');
        return fileName + ".pdf";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4 with an OK result sends the broadcast that opens the cart.
        if (requestCode == 4) {
            System.out.println("Here 1313");
            if (resultCode == Activity.RESULT_OK)
                getActivity().sendBroadcast(new Intent("call.cartfragment"));

        }
    }

    @Override
    public void backPressed() {
        System.out.println("back");
        // Pops this fragment off the activity's back stack, returning to the previous screen.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void cartPressed() {
        // Sends the same "call.cartfragment" broadcast as cartExistPressed and onActivityResult;
        // whatever receives it opens the cart.
        this.getContext().sendBroadcast(new Intent("call.cartfragment"));
    }

    @Override
    public void cartExistPressed() {
        this.getContext().sendBroadcast(new Intent("call.cartfragment"));
    }

    @Override
    public void favPressed() {
    }

}
