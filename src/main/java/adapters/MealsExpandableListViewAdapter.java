/*
 * Shows meals as an expandable list grouped by title. Each title in titles is a header, and the
 * Meal list stored under it in expandableDetails supplies the child rows. A header shows only the
 * part of its title after the "#:#" separator. Each meal row shows the meal's name, its price and
 * an optional image. A tap on a row opens MealActivity through the given fragment, so the result
 * comes back to that fragment.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellero.deliveryEmpire.MealActivity;
import com.sellero.deliveryEmpire.R;
import com.squareup.picasso.Picasso;

import entity.Meal;

import java.util.HashMap;
import java.util.List;

import utils.SharedPreferenceManager;

public class MealsExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> titles;
    /**
     * Every title in titles needs a list here, because the child lookups do no null check.
     */
    private HashMap<String,List<Meal>> expandableDetails;
    private Fragment fragment;

    /**
     * Fields are set only with a non-null context. The fragment is kept so it can start
     * MealActivity for a result.
     */
    public MealsExpandableListViewAdapter(Context context, List<String> titles, HashMap<String, List<Meal>> expandableDetails, Fragment fragment) {
        if(context!=null) {
            this.context = context;
            this.titles = titles;
            this.expandableDetails = expandableDetails;
            this.fragment=fragment;
        }
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return expandableDetails.get(titles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandableDetails.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and with hasStableIds false they carry no identity across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String group = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.meal_header, null);
        }

        TextView header_tv = convertView.findViewById(R.id.meal_header_tv);
        // Each title must contain "#:#". For "3#:#Pizzas" the header reads "Pizzas", while a title
        // with no separator throws ArrayIndexOutOfBoundsException.
        header_tv.setText(group.split("#:#")[1]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Meal meal = (Meal) getChild(groupPosition,childPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.meal_item, null);
        }

        ImageView meal_item_iv = convertView.findViewById(R.id.meal_item_iv);
        TextView meal_item_name_tv = convertView.findViewById(R.id.meal_item_name_tv);
        TextView meal_item_price_tv = convertView.findViewById(R.id.meal_item_price_tv);
        RelativeLayout layout = convertView.findViewById(R.id.meal_item_layout);

        // The image loads only when the meal has a URL and the image-download preference is on;
        // otherwise a recycled row's image, or its pending load, is cleared.
        if(!TextUtils.isEmpty(meal.getImage())&& SharedPreferenceManager.getInstance(context).getDownloadImageState()) {
            Picasso.with(context).load(meal.getImage()).into(meal_item_iv);
        }else {
            Picasso.with(context).cancelRequest(meal_item_iv);
            meal_item_iv.setImageDrawable(null);
        }
        meal_item_price_tv.setText(context.getString(R.string.price_string,meal.getPrice()));
        // The listener is replaced on each bind, so a tap carries the meal the row shows now and
        // not one from an earlier use of the row.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the restaurant, menu and meal ids, the restaurant's name, image
                // and address, and the family flag.
                Intent i = new Intent(context,MealActivity.class);
                i.putExtra("rest_id",meal.getRestId());
                i.putExtra("menu_id",meal.getMenuId());
                i.putExtra("meal_id",meal.getId());
                i.putExtra("rest_name",meal.getRestName());
                i.putExtra("rest_image",meal.getRestImage());
                i.putExtra("rest_add",meal.getRestAddress());
                i.putExtra("family",meal.isFamily());
                // Started from the fragment with request code 4, so the result returns to that
                // fragment's onActivityResult under code 4.
                fragment.startActivityForResult(i,4);
            }
        });
        meal_item_name_tv.setText(meal.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; taps are handled by the row layout's own listener.
        return false;
    }
}
