/*
 * Fills list rows, one per restaurant, each showing the restaurant's image, its name, the meals
 * ordered from it and its address. When getView gets a recycled row, every part is overwritten:
 * the image is loaded or cleared, and the meal views are rebuilt. Tapping the address opens the
 * branch screen through the fragment, so the reply comes back to that fragment under request code
 * 10.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellero.deliveryEmpire.R;
import com.sellero.deliveryEmpire.RestBranchesActivity;
import com.squareup.picasso.Picasso;

import entity.RestsMeals;

import java.util.List;

import utils.JannaRegularTextView;
import utils.SharedPreferenceManager;

public class OrderedMealsAdapter extends BaseAdapter {

    private Context context;
    private List<RestsMeals> restsMealsList;
    private LayoutInflater layoutInflater;
    private Fragment fragment;

    /**
     * Fields are set only for a non-null context, and the adapter holds the caller's list itself
     * rather than a copy.
     */
    public OrderedMealsAdapter(Context context, List<RestsMeals> restsMealsList, Fragment fragment) {
        if (context != null) {
            this.context = context;
            this.restsMealsList = restsMealsList;
            this.fragment = fragment;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return restsMealsList.size();
    }

    @Override
    public Object getItem(int position) {
        return restsMealsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup vg) {

        if (v == null) {
            // With no parent given, the layout_ attributes on the XML root are not applied.
            v = layoutInflater.inflate(R.layout.ordered_rest_item, null);
        }

        ImageView restImageView = (ImageView) v.findViewById(R.id.ordered_rest_item_iv);
        TextView restNameTextView = (TextView) v.findViewById(R.id.ordered_rest_item_name_tv);
        LinearLayout mealsLayout = (LinearLayout) v.findViewById(R.id.ordered_rest_item_meals_layout);

        // Images load only for a non-empty URL with the download-images setting on; otherwise a
        // recycled row's image, or its pending load, is cleared.
        if (!TextUtils.isEmpty(restsMealsList.get(position).getRestImage())
                && SharedPreferenceManager.getInstance(context).getDownloadImageState()) {
            Picasso.with(context).load(restsMealsList.get(position).getRestImage()).into(restImageView);
        } else {
            Picasso.with(context).cancelRequest(restImageView);
            restImageView.setImageDrawable(null);
        }
        // Concatenating with an empty string turns a null name into the text "null".
        restNameTextView.setText("" + restsMealsList.get(position).getRestName());
        // A recycled row still holds the meals of its previous item
        mealsLayout.removeAllViews();
        for (String meal : restsMealsList.get(position).getMeals()) {
            // One text view is added per meal, in list order.
            JannaRegularTextView mealTextView = new JannaRegularTextView(context);
            mealTextView.setText(meal);
            mealsLayout.addView(mealTextView);
        }

        TextView branchTextView = (TextView) v.findViewById(R.id.ordered_rest_item_branch_tv);
        branchTextView.setText("" + restsMealsList.get(position).getRestAddress());

        branchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read at tap time, so the id sent is that of whatever item holds this
                // index then.
                Intent intent = new Intent(context, RestBranchesActivity.class);
                intent.putExtra("rest_id" , restsMealsList.get(position).getRestId());
                System.out.println("Rest ID: " + restsMealsList.get(position).getRestId());
                // Starting from the fragment routes the reply to the fragment's onActivityResult
                // with request code 10.
                fragment.startActivityForResult(intent , 10);
            }
        });

        return v;
    }
}
