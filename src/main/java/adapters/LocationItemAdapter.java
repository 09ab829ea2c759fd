/*
 * Shows a list of location names that a text filter can narrow, and reports the tapped location's
 * position and id to LocationSelected. A full copy of the items is taken at construction, and
 * filter rebuilds the shown list from that copy.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellero.deliveryEmpire.R;

import entity.LocationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationItemAdapter extends BaseAdapter {

    private List<LocationItem> locationItemList;
    private Context               context;
    private LayoutInflater        layoutInflater;
    private LocationSelected      locationSelected;

    /**
     * Holds every item given at construction; filter always matches against this copy, never
     * against the narrowed list.
     */
    private ArrayList<LocationItem> locationItemArrayList;

    public LocationItemAdapter(List<LocationItem> locationItemList, Context context, LocationSelected locationSelected) {
        if (context != null) {
            this.locationItemList = locationItemList;
            this.context = context;
            this.locationSelected = locationSelected;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            locationItemArrayList = new ArrayList<>();
            // The copy is needed because filter clears locationItemList, which is the same list
            // object the caller passed in, so the caller's list changes too.
            locationItemArrayList.addAll(locationItemList);
        }
    }

    @Override
    public int getCount() {
        return locationItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return locationItemList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null)
            v = layoutInflater.inflate(R.layout.location_item, null);
        TextView textView = (TextView) v.findViewById(R.id.location_item_tv);
        textView.setText(locationItemList.get(position).getName());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is an index into the currently filtered list, not the full one.
                locationSelected.locationSelected(position, locationItemList.get(position).getId());
            }
        });

        return v;
    }

    /**
     * Matching is a case-insensitive substring test in the default locale: filtering on "PARK"
     * keeps both "North Park" and "Parkside". An empty string restores every item, and a null
     * argument throws on the first line.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        locationItemList.clear();
        if (charText.length() == 0) {
            locationItemList.addAll(locationItemArrayList);
        }
        else {
            for (LocationItem locationItem : locationItemArrayList) {
                if (locationItem.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    locationItemList.add(locationItem);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface LocationSelected {
        void locationSelected(int position, String locationId);
    }
}
