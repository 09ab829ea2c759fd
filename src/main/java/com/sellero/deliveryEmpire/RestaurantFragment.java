/*
 * Shows the restaurant list for the current user location and lets the user narrow, search and
 * request restaurants. The list is first fetched from Utils.getRestaurantsLink. SearchActivity
 * (request code 5) returns a new link plus the chosen filters, which fillFilters turns into
 * removable chips laid out by populateText. Removing a chip strips that filter's query parameter
 * from the link field and fetches again, and every fetch uses GET_RESTAURANTS_LIST_REQUEST_ID so
 * requestDone rebuilds the list. The search field and the order and suggest links show nothing
 * here; they send app-internal broadcasts, and the order link also checks login and the stored
 * opening hours.
 */
package com.sellero.deliveryEmpire;

import adapters.RestaurantsRecyclerAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import entity.Restaurant;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;
import utils.Utils;

public class RestaurantFragment extends Fragment implements RequestsUtils.RequestStatusListener, BaseActivity.ToolbarItemClicked {

    private EditText searchEditText;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Restaurant> restaurantList;
    private LinearLayout filterLayout, noResultLayout;
    private TextView filterTextView, orderNewRestTextView;
    private TextView suggestNewRestTextView;
    private TextView filterTitleTv;
    /**
     * filterNames (the shown text) and filters (the values used to edit the link) are parallel
     * lists: the same index refers to the same filter, and both come from the filter screen's
     * result.
     */
    private ArrayList<String> filterNames;
    private ArrayList<String> filters;
    /**
     * The last list link returned by the filter screen; chip removal edits it in place. It is null
     * until that screen returns, because the first fetch uses a local variable of the same name.
     */
    private String link;
    private Map<String,String> header;

    /**
     * Hold the opening hours last read by isOrderRestAvailable.
     */
    private String startHours, endHours;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restaurant_fragment, container, false);
        searchEditText = (EditText) view.findViewById(R.id.rest_search_et);
        filterTextView = (TextView) view.findViewById(R.id.rest_filter_tv);
        orderNewRestTextView = (TextView) view.findViewById(R.id.rests_order_new_tv);
        suggestNewRestTextView = (TextView) view.findViewById(R.id.rests_suggest_tv);
        filterTitleTv = (TextView) view.findViewById(R.id.filters_title_tv);
        filterLayout = (LinearLayout) view.findViewById(R.id.filters_layout);
        noResultLayout = (LinearLayout) view.findViewById(R.id.search_results_no_result_layout);

        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).setTitleTextWhite();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.opened_restaurants_string));
        ((MainActivity) getActivity()).setGradientToolbar();
        ((MainActivity) getActivity()).showCartIcon();
        ((MainActivity) getActivity()).showFavIcon();
        ((MainActivity) getActivity()).assignInterface(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rests_rv);
        restaurantList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getContext());

        String link = Utils.getRestaurantsLink(getContext());
        header = new HashMap<>();
        header.put("lang", SharedPreferenceManager.getInstance(getContext()).getLanguage());
        // The progress bar shown next is hidden in requestDone or requestFailed.
        RequestsUtils.sendJSONRequest(link,
                APIConstants.GET_RESTAURANTS_LIST_REQUEST_ID,
                0,
                null,
                header,
                this);

        ((MainActivity) getActivity()).showProgressBar();

        filterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 5 marks the filter screen; onActivityResult reads its link and filters.
                startActivityForResult(new Intent(getContext(), SearchActivity.class), 5);
            }
        });

        orderNewRestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to LoginActivity. Logged-in users get the order screen only
                // inside the stored hours; otherwise they see a dialog whose OK button just closes
                // it.
                if (SharedPreferenceManager.getInstance(getContext()).isUser()){
                    if (isOrderRestAvailable()){
                        getContext().sendBroadcast(new Intent("call.ordernewfragment")
                                .setPackage(getContext().getPackageName()));
                    }
                    else {
                        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.order_from_rest_not_available))
                                .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                }
                else {// you're not user
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }

            }
        });

        suggestNewRestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same broadcast action as the favourite button, with "suggest" as the "type"
                // extra.
                getContext().sendBroadcast(new Intent("call.favfragment")
                        .setPackage(getContext().getPackageName()).putExtra("type", "suggest"));
            }
        });

        // Using the EditText to pop up a fragment with a search string.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed and returns true; other actions
                // return false and are left unhandled here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){

                    View view1 = getView();
                    // getView is null once the view is gone, so the keyboard is hidden only while
                    // the view exists.
                    if (view1 != null){
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }


                    // The placeholders [word], [area_id] and [city_id] are replaced with the
                    // search text and the stored user location. Only the word goes through
                    // Uri.encode, so spaces or & in it stay inside the query; the ids are inserted
                    // as stored.
                    String link = APIConstants.QUICK_SEARCH_LINK;
                    // replace the placeholders with the search word and the user location.
                    link =  link.replace("[word]", Uri.encode(searchEditText.getText().toString())).replace("[area_id]", SharedPreferenceManager.getInstance(getContext()).getUserLocation().getAreaId()).replace("[city_id]", SharedPreferenceManager.getInstance(getContext()).getUserLocation().getCityId());

                    // The results appear elsewhere: the built link goes in the "link" extra, with
                    // "type" set to "result".
                    Intent intent = new Intent("call.favfragment");
                    intent.setPackage(getContext().getPackageName());
                    intent.putExtra("type", "result");
                    intent.putExtra("link", link);
                    getContext().sendBroadcast(intent);

                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5){
            if (resultCode == Activity.RESULT_OK){
                link = data.getStringExtra("link");
                // A result flagged is_history keeps the current filters and chips and only
                // refetches with the returned link; otherwise the filter lists are replaced and
                // the chips rebuilt.
                if (!data.getBooleanExtra("is_history", false)){
                    filters = data.getStringArrayListExtra("type");
                    filterNames = data.getStringArrayListExtra("type_name");
                    fillFilters();
                }

                RequestsUtils.sendJSONRequest(link,
                        APIConstants.GET_RESTAURANTS_LIST_REQUEST_ID,
                        0,
                        null,
                        header,
                        this);
                ((MainActivity) getActivity()).showProgressBar();
            }
        }
    }

    /**
     * Compares times as plain numbers after removing colons. For example, "09:30:00" gives 93000,
     * and 14:05:12 now gives 140512. Both stored times need the same hh:mm:ss shape, or the digit
     * counts no longer line up. Both bounds are exclusive. "HH" counts hours 0–23, so 00:30:00
     * reads as 3000. When from is greater than to, the hours run past midnight.
     */
    private boolean isOrderRestAvailable() {
        String start = SharedPreferenceManager.getInstance(getContext()).getStartHours();
        String end = SharedPreferenceManager.getInstance(getContext()).getEndHours();
        startHours = start;
        // Both stored strings must be non-null and hold only digits and colons; otherwise replace
        // or parseLong throws, and the click handler that calls this does not catch it.
        long from = Long.parseLong(startHours.replace(":", ""));
        endHours = end;
        long to = Long.parseLong(endHours.replace(":", ""));
        long now = Long.parseLong(DateFormat.format("HH:mm:ss",  new Date()).toString().replace(":",""));
        System.out.println("START: "+ from);
        System.out.println("CURRENT: " + now);
        System.out.println("END: "+ to);
        return Utils.isWithinHours(from, now, to);
    }

    // filterNames and filters hold the data corresponding to each filter.
    private void fillFilters() {
        final Gson gson = new Gson();

        ArrayList<View> views = new ArrayList<>();
        // Each chip's close button captures its own name and looks up the value through
        // filterNames.indexOf, so with duplicate names the first match is used.
        for (final String filter: filterNames){
            final View itemView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.filter_item, null, false);
            ((TextView) itemView.findViewById(R.id.filter_name_tv)).setText(filter);
            ((TextView) itemView.findViewById(R.id.filter_close_tv)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gson.toJson(filters);
                    // Now remove the filter and repopulate the arrays
                    System.out.println("Filter: " + filters.get(filterNames.indexOf(filter)));

                    // The filter value decides which parameter to strip. A value containing "#:#"
                    // is a price filter: both "&filter[]=3" and the price key after the separator
                    // are removed, so "a#:#50" removes "&filter_price_key[]=50".
                    if(filters.get(filterNames.indexOf(filter)).contains("#:#")){
                        link = link.replace("&filter[]=3","");
                        link = link.replace("&filter_price_key[]=" + filters.get(filterNames.indexOf(filter)).split("#:#")[1], "");
                    }
                    else if (filters.get(filterNames.indexOf(filter)).equals("0")){
                        System.out.println("Here man");
                        // Value "0" drops the q parameter. A q followed by another parameter is
                        // cut out with its value, so "&q=pizza&sort=1" becomes "&sort=1"; if q is
                        // last, the link is cut off from "&q=" to the end.
                        link = link.replaceAll("&q=.*?&", "&");
                        int index = link.lastIndexOf("&q=");
                        if (index != -1){
                            link = link.substring(0, index);
                        }

                    }
                    else if (filters.get(filterNames.indexOf(filter)).equals("3")){
                        // Value "3" removes "&filter[]=2"; any other value is taken as a type key.
                        link = link.replace("&filter[]=2","");
                    }
                    else {
                        link = link.replace("&filter_type_key[]=" + filters.get(filterNames.indexOf(filter)), "");
                    }
                    // filters must lose its entry first: the index comes from filterNames, and
                    // once the name is removed indexOf would no longer find it.
                    filters.remove(filterNames.indexOf(filter));
                    filterNames.remove(filter);
                    System.out.println(link);


                    // Rebuilding from the shortened lists replaces the chips, and with none left
                    // only the title is shown. The list is then fetched again with the edited
                    // link.
                    if (filters.isEmpty()){
                        System.out.println("here");
                        fillFilters();
                        // reset the layout to show only the title.
                        filterLayout.removeAllViews();
                        filterLayout.addView(filterTitleTv);
                        filterTitleTv.setVisibility(View.VISIBLE);
                    }
                    else {
                        fillFilters();
                    }

                    RequestsUtils.sendJSONRequest(link,
                            APIConstants.GET_RESTAURANTS_LIST_REQUEST_ID,
                            0,
                            null,
                            header,
                            RestaurantFragment.this);
                    ((MainActivity) getActivity()).showProgressBar();

                }
            });
            views.add(itemView);
        }
        // The check is on filters, which stays the same length as filterNames.
        if (!filters.isEmpty()){
            filterTitleTv.setVisibility(View.GONE); // gone completely
            populateText(filterLayout, views, getContext());
        }
        else {
            filterLayout.removeAllViews();
            filterLayout.addView(filterTitleTv);
            filterTitleTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestDone(int requestId, String response) {
        if (requestId == APIConstants.GET_RESTAURANTS_LIST_REQUEST_ID){
            // Cleared first so each reply replaces the list instead of adding to it.
            restaurantList.clear();
            try {
                ((MainActivity) getActivity()).hideProgressBar();
                JSONObject rootOb = new JSONObject(response);
                int status = rootOb.getInt("status");
                // Only status 1 updates the list views.
                if(status == 1) // got data
                {
                    JSONArray restaurants = rootOb.getJSONObject("data").getJSONArray("restaurants");
                    for (int i = 0; i < restaurants.length(); i++){
                        Restaurant restaurant = new Restaurant();
                        JSONObject restObj = restaurants.getJSONObject(i);
                        restaurant.setId(restObj.getString("id"));
                        restaurant.setName(restObj.getString("name"));
                        restaurant.setImage(restObj.getString("image"));
                        restaurant.setType(restObj.getString("restaurant_type"));
                        // The stored rate is 5 - rate/2 with integer division: rate 3 gives 5 - 1
                        // = 4, and rate 10 gives 0.
                        int rate = restObj.getInt("rate");
                        restaurant.setRate(5 - (rate / 2));
                        restaurantList.add(restaurant);
                    }

                    // An empty result shows the no-result layout; otherwise a new adapter is built
                    // over restaurantList and the recycler is shown.
                    if (restaurantList.isEmpty()){ // no results here
                        noResultLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {

                        adapter = new RestaurantsRecyclerAdapter(getContext(), restaurantList,false);
                        noResultLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
            catch (Exception e){
                // A missing key or bad JSON also shows the no-result layout.
                e.printStackTrace();
                noResultLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void requestFailed(int requestId) {
        // Unlike requestDone, this shows the connection error for any failed request id.
        try {
            ((MainActivity) getActivity()).hideProgressBar();
            ((MainActivity) getActivity()).showMessage(getString(R.string.connection_error_string));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // Lays the views out in rows that wrap when the available width is used up.
    public void populateText(LinearLayout list, ArrayList<View> arrayList, Context context){
        // Both 20 px margins are taken off the row width, once each.
        int rightLeftMargin = 20;
        int leftRightMargin = 20;

        float density = getResources().getDisplayMetrics().density;
        // Row height is 35 dp converted to pixels and rounded: density 2.0 gives 70.5, stored as
        // 70.
        int itemHeight = (int) (35 * density + .5f);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        list.removeAllViews();
        // Rows may use two thirds of the screen width minus 40 px: a 1080 px wide screen gives
        // 1080/3*2 - 40 = 680.
        int containerWidth = display.getWidth() / 3 * 2 - (rightLeftMargin + leftRightMargin);

        LinearLayout tempLayout = new LinearLayout(context);
        tempLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,itemHeight));
        tempLayout.setGravity(Gravity.CENTER);
        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
        int usedWidth = 0;

        // Each chip is wrapped in its own LinearLayout and added to the current row until the
        // summed chip widths reach the limit; then that row goes into list and a new row starts
        // with the chip. With 680 px and chips of 300, 300 and 200 px, the first two share a row
        // (600) and the third starts the next (800 is not below 680).
        for (int i = 0; i < arrayList.size(); i++) {

            LinearLayout linearLayout = new LinearLayout(context);

            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));

            // measure(0, 0) asks for the chip's natural size, so its width is known before layout.
            arrayList.get(i).measure(0, 0);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(arrayList.get(i).getMeasuredWidth(), itemHeight);
            params1.setMargins(7, 0, 7, 0);
            linearLayout.addView(arrayList.get(i), params1);

            linearLayout.measure(0,0);

            // Only chip widths are summed here, not their 7 px side margins.
            usedWidth += arrayList.get(i).getMeasuredWidth();

            if (usedWidth < containerWidth){

                tempLayout.addView(linearLayout);

            }else{

                list.addView(tempLayout);
                tempLayout = new LinearLayout(context);
                tempLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
                tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                tempLayout.setGravity(Gravity.CENTER);

                tempLayout.addView(linearLayout,
                        new LinearLayout.LayoutParams(linearLayout.getMeasuredWidth(),itemHeight));

                // The new row starts counted with the wrapper's width, which does include those
                // margins. A first chip already as wide as the limit leaves an empty first row.
                usedWidth =  linearLayout.getMeasuredWidth();
            }
        }//end for

        // The last row, full or not, is added after the loop.
        list.addView(tempLayout);
    }

    /**
     * Toolbar back does nothing on this screen.
     */
    @Override
    public void backPressed() {

    }

    @Override
    public void favPressed() {
        getContext().sendBroadcast(
                new Intent("call.favfragment").setPackage(getContext().getPackageName())
                        .putExtra("type", "fav"));
    }

    @Override
    public void cartPressed() {
        // cartPressed and cartExistPressed send the same broadcast.
        getContext().sendBroadcast(new Intent("call.cartfragment")
                .setPackage(getContext().getPackageName()));
    }

    @Override
    public void cartExistPressed() {
        getContext().sendBroadcast(new Intent("call.cartfragment")
                .setPackage(getContext().getPackageName()));
    }
}
