/*
 * Lists the branches of one restaurant and returns the chosen one to the caller as an activity
 * result. onCreate reads the restaurant id from the "rest_id" extra, puts it in place of
 * "[rest_id]" in the branches URL, and sends a GET with no body. requestDone parses data.branches
 * into Branch objects and binds them to a RestBranchesAdapter. The adapter calls branchSelected
 * when a row is picked.
 */
package com.sellero.deliveryEmpire;

import adapters.RestBranchesAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import entity.Branch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.APIConstants;
import utils.RequestsUtils;
import utils.SharedPreferenceManager;

public class RestBranchesActivity extends BaseActivity implements RestBranchesAdapter.BranchSelectedListener, RequestsUtils.RequestStatusListener {

    private ListView listView;
    /**
     * Created once in onCreate and only appended to by requestDone.
     */
    private List<Branch> branchList;
    private RestBranchesAdapter branchesAdapter;
    private Map<String, String> header;
    private String restId;

 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest_branches);
        showToolbar();
        setGradientToolbar();
        hideBackNavigation();
        setTitleTextWhite();
        setToolbarTitle(getString(R.string.select_rest_branch_title_string));
        listView = (ListView) findViewById(R.id.rest_branches_lv);
        restId = getIntent().getStringExtra("rest_id");
        System.out.println(restId);
        header = new HashMap<String, String>();
        branchList = new ArrayList<>();
        header.put("lang", SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
        showProgressBar();
        // request id 18, method 0
        RequestsUtils.sendJSONRequest(APIConstants.GET_REST_BRANCHES_API.replace("[rest_id]", restId), APIConstants.GET_REST_BRANCHES_REQUEST_ID, 0, null, header, RestBranchesActivity.this);

    }


    @Override
    public void requestDone(int id, String result) {
        try {
            // The spinner is hidden for any request id, before the id is checked.
            hideProgressBar();
            if(id == APIConstants.GET_REST_BRANCHES_REQUEST_ID){
                JSONObject jsonObject = new JSONObject(result);
                // When status is not 1, no branches are added, but the adapter is still set below,
                // so the list shows no rows.
                if(jsonObject.getInt("status") == 1){
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject1.getJSONArray("branches");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject jo = jsonArray.getJSONObject(i);
                        Branch branch = new Branch();
                        branch.setId(jo.getString("id"));
                        branch.setAddress(jo.getString("address"));
                        branch.setCity(jo.getString("city"));
                        branch.setDistrict(jo.getString("district"));
                        branch.setLat(jo.getString("lat"));
                        branch.setLng(jo.getString("lng"));
                        branchList.add(branch);
                    }
                }
                branchesAdapter = new RestBranchesAdapter(getBaseContext(), branchList, RestBranchesActivity.this);
                listView.setAdapter(branchesAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a missing JSON key or a malformed body, shows the no-branch
            // message rather than a connection error.
            showMessage(getString(R.string.no_branch_string));
        }
    }



    @Override
    public void requestFailed(int id) {
        // A failed request only hides the spinner: no message is shown and no adapter is set.
        try {
            hideProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void branchSelected(Branch branch) {
        Intent in = new Intent();
        in.putExtra("id", branch.getId());
        // The returned address is the district, then a comma, then the city. For example, district
        // "Downtown" and city "Lakeside" give "Downtown, Lakeside". It is sent with the branch id
        // under "id".
        in.putExtra("address", branch.getDistrict() + ", " + branch.getCity());
        System.out.println(branch.getId());
        // The caller reads RESULT_OK with these extras; finish returns control to it.
        setResult(RESULT_OK, in);
        finish();
    }
}
