/*
 * Lists a restaurant's branches, one row each, showing the district and city joined by a comma. A
 * tap on a row's text hands that branch to the listener given at construction.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellero.deliveryEmpire.R;

import entity.Branch;

import java.util.List;

public class RestBranchesAdapter extends BaseAdapter {

    private Context context;
    private List<Branch> branchList;
    private LayoutInflater layoutInflater;
    private BranchSelectedListener branchSelectedListener;

    public RestBranchesAdapter(Context context, List<Branch> branchList, BranchSelectedListener
            branchSelectedListener) {
        // All fields, the listener included, are set only for a non-null context.
        if (context != null) {
            this.context = context;
            this.branchList = branchList;
            this.branchSelectedListener = branchSelectedListener;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return branchList.size();
    }

    @Override
    public Object getItem(int position) {
        return branchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup vg) {

        if (v == null) {
            v = layoutInflater.inflate(R.layout.location_item, null);
        }

        TextView restNameTextView = (TextView) v.findViewById(R.id.location_item_tv);
        // A branch with district "Center" and city "Riverside" shows "Center, Riverside", and a
        // null part shows as "null".
        restNameTextView.setText(branchList.get(position).getDistrict() + ", " + branchList.get
                (position).getCity());
        restNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read at tap time, so the branch passed is whichever one then sits at
                // this index.
                branchSelectedListener.branchSelected(branchList.get(position));
            }
        });

        return v;
    }
    /**
     * Receives the Branch object held in the list, not a copy, for the tapped row.
     */
    public interface BranchSelectedListener{
        void branchSelected(Branch branch);
    }
}
