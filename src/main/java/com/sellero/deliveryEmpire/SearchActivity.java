/*
 * Shows a search form for restaurants and returns the chosen search to the calling screen as an
 * activity result. On start it fills the area and location fields from the saved user location,
 * then asks the server for the restaurant types and adds one checkbox row per type. The price bar,
 * the text field, the area picker and the checkboxes all write into typeList and typeNameList. The
 * search button adds the price, text and area entries, builds the link with Utils.getSearchLink,
 * saves it as history and finishes. A history tap instead returns the saved link with "is_history"
 * set.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import entity.LocationItem;
import entity.RestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.APIConstants;
import utils.JannaRegularTextView;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;
import utils.Utils;

public class SearchActivity extends BaseActivity implements RequestsUtils.RequestStatusListener {

    /**
     * Two columns that the restaurant-type rows are split between, one row at a time.
     */
    private LinearLayout firstLayout,secLayout;
    /**
     * Parallel lists: typeList holds filter codes or type ids and typeNameList holds the matching
     * labels; checkbox listeners and the search button both add to them, and both are sent back in
     * the result.
     */
    private ArrayList<String> typeList,typeNameList;
    private SeekBar priceSeekBar;
    private TextView areaTextView,priceTv,searchHistoryTv;
    private Button searchButton;
    private EditText searchEditText;
    /**
     * Column toggle used by requestDone: 0 puts the next row in firstLayout and 1 puts it in
     * secLayout.
     */
    private int index=0;
    private String userLat,userLng;
    private String searchLink;
    /**
     * Request headers sent with the types request; only the saved language is set.
     */
    private Map<String,String> header;
    /**
     * Price limit kept by the seek bar listener; it stays 0 until the user moves the bar, because
     * the listener is attached after setProgress is called.
     */
    private int price = 0;
    /**
     * Starts as the saved user's area and is replaced by the area the picker returns.
     */
    private String areaId = "";
    private String word = "";
    private List<LocationItem> locationItems;
    private String cityId;
    /**
     * Comma-separated text of past search terms that becomes the saved history label.
     */
    private String searchText = "";
    /**
     * Stays empty until an area is picked, and while empty no area entry is added to the filters.
     */
    private String areaName = "";
    private boolean isAreaSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        hideBackNavigation();
        setGradientToolbar();
        setTitleTextWhite();
        setToolbarTitle(getString(R.string.search_in_rests_string));
        firstLayout = (LinearLayout)findViewById(R.id.search_rests_first_layout);
        secLayout = (LinearLayout)findViewById(R.id.search_rests_sec_layout);
        priceSeekBar = (SeekBar)findViewById(R.id.search_price_seekbar);
        areaTextView = (TextView)findViewById(R.id.search_area_tv);
        searchButton = (Button) findViewById(R.id.search_btn);
        priceTv = (TextView)findViewById(R.id.search_price_tv);
        searchEditText = (EditText)findViewById(R.id.search_et);
        searchHistoryTv = (TextView) findViewById(R.id.search_history_tv);
        // Shows the saved history label when one exists, so the user can tap it to repeat the last
        // search.
        if (!TextUtils.isEmpty(SharedPreferenceManager.getInstance(getBaseContext()).getSearchHistoryText()))

        {

            searchHistoryTv.setText(SharedPreferenceManager.getInstance(getBaseContext()).getSearchHistoryText());
        }
        priceTv.setText("غير محدد");
        // Area list read from preferences; it feeds the picker payload and is used to resolve the
        // id the picker returns.
        locationItems = SharedPreferenceManager.getInstance(getBaseContext()).getAreas();
        areaId = SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getAreaId();
        cityId = SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getCityId();
        userLat = SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getLatitude();
        userLng = SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getLongtude();
        typeList = new ArrayList<>();
        typeNameList = new ArrayList<>();
        header = new HashMap<>();
        header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
        // Progress 20 gives 100 - 20*5 = 0, which matches the no-limit label set just above.
        priceSeekBar.setProgress(20);
        showProgressBar();
        // The reply comes back in requestDone or requestFailed, and either one hides the progress
        // bar shown here.
        RequestsUtils.sendJSONRequest(APIConstants.GET_REST_TYPES_API, APIConstants.GET_REST_TYPES_REQUEST_ID,
                0, null, header, this);
        areaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Packs every saved area as an {id, name} object into a JSON array and passes it
                // as the "data" extra; request code 2 sends the picker's answer to
                // onActivityResult.
                JSONArray jsonA = new JSONArray();
                for(LocationItem l:locationItems){
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("id",l.getId());
                        jo.put("name",l.getName());
                        jsonA.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Intent intent = new Intent(SearchActivity.this,CitySelectionActivity.class);
                intent.putExtra("data",jsonA.toString());
                startActivityForResult(intent,2);
            }
        });
        priceSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // each step lowers the price limit by 5; 0 means no limit
                price = 100 - (progress*5);
                if(price == 0){
                    priceTv.setText("غير محدد");
                } else {
                    priceTv.setText(price+" ريال");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                word = searchEditText.getText().toString();
                // Computed from the bar's current progress, so it does not depend on the price
                // field having been updated.
                int priceNum = 100 - (priceSeekBar.getProgress()*5);
                if(priceNum != 0){
                    // Price entries use the code "1#:#" followed by the limit, e.g. "1#:#80"; a
                    // text term is coded "0" and an area "3".
                    typeList.add("1#:#"+priceNum);
                    typeNameList.add(priceNum+" ريال");
                }
                if (!TextUtils.isEmpty(word)) {
                    searchText = searchText + word + ",";
                    typeList.add("0");
                    typeNameList.add(word);
                }
                    if (!areaName.equals("")) {
                        typeList.add("3");
                        typeNameList.add(areaName);
                    }
                // The last argument to getSearchLink depends on whether areaId still equals the
                // area in the saved user location.
                if (areaId.equals(SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getAreaId())) {
                        Utils.getSearchLink(word, cityId, areaId, price, typeList, userLat, userLng,false);
                } else {
                    Utils.getSearchLink(word, cityId, areaId, price, typeList, userLat, userLng,true);
                }
                    Intent intent = new Intent();
                    // The link is built again here with the same inputs and put in the result
                    // under "link".
                    if (areaId.equals(SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getAreaId())) {
                        intent.putExtra("link", Utils.getSearchLink(word, cityId, areaId, price, typeList, userLat, userLng,false));
                    } else {
                        intent.putExtra("link", Utils.getSearchLink(word, cityId, areaId, price, typeList, userLat, userLng,true));
                    }
                    intent.putStringArrayListExtra("type",typeList);
                    intent.putStringArrayListExtra("type_name",typeNameList);
                    // Appends every label, then the price when it is not 0, to the history text,
                    // e.g. "pizza,80 ريال,80".
                    for (String s : typeNameList) {
                        searchText = searchText + s + ",";
                    }
                    if (price != 0) {
                        searchText = searchText + price;
                    }
                    // Saves the same link for the history shortcut shown on the next visit.
                    if (areaId.equals(SharedPreferenceManager.getInstance(getBaseContext()).getUserLocation().getAreaId())) {
                        SharedPreferenceManager.getInstance(getBaseContext()).setSearchHistoryLink(Utils.getSearchLink(word, cityId, areaId, price, typeList, userLat, userLng,false));
                    } else {
                        SharedPreferenceManager.getInstance(getBaseContext()).setSearchHistoryLink(Utils.getSearchLink(word, cityId, areaId, price, typeList, userLat, userLng,true));
                    }
                    SharedPreferenceManager.getInstance(getBaseContext()).setSearchHistoryText(searchText);
                    System.out.println("Link: "+SharedPreferenceManager.getInstance(getBaseContext()).getSearchHistoryLink());
                    // Hands the link and filter lists back to the caller, then closes this screen.
                    setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        searchHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a search link has been saved; otherwise it returns that link
                // with "is_history" set to true.
                if(!TextUtils.isEmpty(SharedPreferenceManager.getInstance(getBaseContext()).getSearchHistoryLink())){
                    Intent intent = new Intent();
                    intent.putExtra("link", SharedPreferenceManager.getInstance(getBaseContext()).getSearchHistoryLink());
                    intent.putExtra("is_history",true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the area picker started with request code 2, and only when it returned OK.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            data.getIntExtra("index",0);
            int index = 0;
            String locId = data.getStringExtra("id");
            System.out.println("Loc: "+locId);
            int counter = 0;
            // Finds the position of the returned id; if several items match the last one wins, and
            // if none match index stays 0, so the first area is used.
            for(LocationItem li:locationItems){
                if(li.getId().equals(locId)){
                    System.out.println("Found");
                    isAreaSelected = true;
                    index = counter;
                }
                counter++;
            }
           areaTextView.setText(locationItems.get(index).getName());
            areaName = locationItems.get(index).getName();
            areaId = locationItems.get(index).getId();
            System.out.println("Area Id: "+areaId);
        }
    }

    @Override
    public void requestDone(int reqCode, String response) {
        // Builds one row per type: a label and a checkbox, placed in alternating columns.
        if(reqCode == APIConstants.GET_REST_TYPES_REQUEST_ID){
            try {
                hideProgressBar();
                JSONObject jo = new JSONObject(response);
                if(jo.getInt("status") == 1){
                    JSONObject jsonO = jo.getJSONObject("data");
                    JSONArray jsonA = jsonO.getJSONArray("restaurants_types");
                    for(int i=0;i<jsonA.length();i++){
                        final RestType restType = new RestType();
                        JSONObject object = jsonA.getJSONObject(i);
                        restType.setId(object.getString("id"));
                        restType.setName(object.getString("name"));
                        LinearLayout layout = new LinearLayout(this);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linLayoutParam.setMargins(10,20,30,10);
                        JannaRegularTextView textView = new JannaRegularTextView(this);
                        LinearLayout.LayoutParams txtLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView.setText(restType.getName());
                        textView.setTextColor(getResources().getColor(R.color.black_color));
                        textView.setTextSize(11);
                        textView.setPadding(0,0,10,0);
                        textView.setLayoutParams(txtLayoutParam);
                        CheckBox checkBox = new CheckBox(this);
                        checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.show_pass_style));
                        // Checking adds the type's id and name to the filter lists; unchecking
                        // removes the first equal entry from each.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked){
                                    typeList.add(restType.getId());
                                    typeNameList.add(restType.getName());
                                } else{
                                    typeList.remove(restType.getId());
                                    typeNameList.remove(restType.getName());
                                }
                            }
                        });
                        layout.addView(textView);
                        layout.addView(checkBox);
                        // alternate the type rows between the two columns
                        if(index == 0){
                            firstLayout.addView(layout,linLayoutParam);
                            index++;
                        } else if(index == 1){
                            secLayout.addView(layout,linLayoutParam);
                            index=0;
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(int reqCode) {
        // Hides the progress bar when the types request fails; no rows are added.
        if(reqCode == APIConstants.GET_REST_TYPES_REQUEST_ID){
            try {
                hideProgressBar();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
