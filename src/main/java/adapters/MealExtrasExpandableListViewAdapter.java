/*
 * Shows a meal's extras as an expandable list. Each title in titles is a group header, and its
 * children are the MealExtra list stored under that same title in mealExtras. Each child row shows
 * its own selection state: a green background, an "X n" count or a check, and a delete icon. Taps
 * on the row or on the delete icon become mealExtraAdded and mealExtraDeleted calls on the
 * MealExtraSelected callback. The count text in the row is what each tap reads, and only an add
 * tap on a non-choice extra writes a quantity back to the MealExtra.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellero.deliveryEmpire.R;

import entity.MealExtra;

import java.util.HashMap;
import java.util.List;

public class MealExtrasExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> titles;
    /**
     * Maps each group title to its extras. Every title in titles needs an entry here, because
     * getChildrenCount and getChild look it up without a null check.
     */
    private HashMap<String,List<MealExtra>> mealExtras;
    private MealExtraSelected mealExtraSelected;

    /**
     * Fields are assigned only when context is non-null, and the lists and map are kept as the
     * references passed in.
     */
    public MealExtrasExpandableListViewAdapter(Context context, List<String> titles, HashMap<String, List<MealExtra>> mealExtras, MealExtraSelected mealExtraSelected) {
        if(context!=null){
            this.context = context;
            this.titles = titles;
            this.mealExtras = mealExtras;
            this.mealExtraSelected=mealExtraSelected;
        }
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mealExtras.get(titles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mealExtras.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so ids carry no identity across
        // data changes.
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
            convertView = layoutInflater.inflate(R.layout.meal_extra_header, null);
        }

        // A header is inflated only when there is no view to reuse, but its title text is set on
        // every call.
        TextView header_tv = convertView.findViewById(R.id.meal_extra_header_tv);
        header_tv.setText(group);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MealExtra mealExtra = (MealExtra) getChild(groupPosition,childPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.meal_extra_item, null);
        }

        final View selectView = convertView.findViewById(R.id.meal_extra_item_select_view);
        final ImageView selectImageView = convertView.findViewById(R.id.meal_extra_item_check_iv);
        final TextView countTextView = convertView.findViewById(R.id.meal_extra_item_amount_tv);
        final TextView nameTextView = convertView.findViewById(R.id.meal_extra_item_name_tv);
        final TextView priceTextView = convertView.findViewById(R.id.meal_extra_item_price_tv);
        final ImageView deleteImageView = convertView.findViewById(R.id.meal_extra_item_delete_iv);
        RelativeLayout layout = convertView.findViewById(R.id.meal_extra_item__layout);

        // A recycled row still shows the extra it showed before, so it starts plain for another
        // extra; the same extra keeps what its taps showed.
        if(convertView.getTag()!=mealExtra){
            // The tag is the MealExtra object itself, and the check above compares references, so
            // an equal but distinct MealExtra still counts as another extra and resets the row.
            convertView.setTag(mealExtra);
            selectView.setBackgroundColor(context.getResources().getColor(R.color.white_color));
            countTextView.setText("");
            selectImageView.setImageDrawable(null);
            deleteImageView.setImageDrawable(null);
        }
        nameTextView.setText(mealExtra.getName());
        // Only the exact string "0" shows the free label; "0.0" or "0.00" goes through
        // price_string like any other price.
        if(mealExtra.getPrice().equals("0")){
            priceTextView.setText(" ( "+context.getString(R.string.free_string)+" ) ");
        }else {
            priceTextView.setText(" ( "+context.getString(R.string.price_string,mealExtra.getPrice())+" ) ");
        }

        // isSelected is only read here and this adapter never sets it, so a selected extra is
        // drawn selected each time its row is bound.
        if(mealExtra.isSelected()){
            selectView.setBackgroundColor(context.getResources().getColor(R.color.meal_green_color));
            if(!mealExtra.isChoice()) {
                System.out.println("QUA: "+mealExtra.getQuantity());
                // The quantity is shown as "X n", the same format the tap handlers split back into
                // a number.
                countTextView.setText("X "+mealExtra.getQuantity());
            }else {
                selectImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_green_check));
            }
            deleteImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete));
        }

        // The listeners are replaced on every bind, so they always act on the extra the row shows
        // now.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView.setBackgroundColor(context.getResources().getColor(R.color.meal_green_color));
                if(!mealExtra.isChoice()) {
                    if(!TextUtils.isEmpty(countTextView.getText())) {
                        // The count is read back from the text: "X 2" splits into "X" and "2", so
                        // the new count is 3, shown as "X 3" and stored with setQuantity(3).
                        int num = Integer.parseInt(countTextView.getText().toString().split(" ")[1]);
                        countTextView.setText("X "+(num+1));
                        mealExtra.setQuantity(num+1);
                    }else {
                        countTextView.setText("X "+1);
                        mealExtra.setQuantity(1);
                    }
                }else {
                    // A choice extra only gets its check drawn, so repeated taps leave it checked.
                    selectImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_green_check));
                }
                deleteImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete));
                // mealExtraAdded fires on every row tap, including taps on an extra that is
                // already selected.
                mealExtraSelected.mealExtraAdded(mealExtra);
            }
        });

        // For a non-choice extra, "X 1" clears the count and hides the delete icon, other counts
        // drop by one ("X 3" becomes "X 2"), and no count leaves the row as it is. Only the
        // displayed text changes here. The MealExtra's quantity is passed to mealExtraDeleted as
        // it was.
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-choice extra with no count has nothing to remove, so no callback fires. A
                // choice extra always passes this check.
                if(!mealExtra.isChoice()&&TextUtils.isEmpty(countTextView.getText())){
                    return;
                }
                selectView.setBackgroundColor(context.getResources().getColor(R.color.white_color));
                if(!mealExtra.isChoice()) {
                    if(countTextView.getText().toString().equals("X 1")) {
                        countTextView.setText("");
                        deleteImageView.setImageDrawable(null);

                    }else {
                        int num = Integer.parseInt(countTextView.getText().toString().split(" ")[1]);
                        countTextView.setText("X "+(num-1));
                    }
                }else {
                    // For a choice extra the check is cleared and mealExtraDeleted still fires,
                    // whether or not the check was showing.
                    selectImageView.setImageDrawable(null);
                }
                mealExtraSelected.mealExtraDeleted(mealExtra);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; taps reach the row layout and the delete
        // icon through their own listeners.
        return false;
    }

    /**
     * Implemented by the list's owner to hear each add and delete tap. Both methods receive the
     * MealExtra shown in the tapped row.
     */
    public interface MealExtraSelected{
        void mealExtraAdded(MealExtra mealExtra);
        void mealExtraDeleted(MealExtra mealExtra);
    }
}
