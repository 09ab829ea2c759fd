/*
 * Inflates the meals layout for this fragment and keeps a reference to its expandable list view,
 * found by the rest_details_expandable_lv id.
 */
package com.sellero.deliveryEmpire;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import entity.Meal;

import java.util.HashMap;
import java.util.List;

public class MealsFragment extends Fragment {

    private ExpandableListView mealsListView;
    private HashMap<String, List<Meal>> listData;
    private ExpandableListAdapter expandableListAdapter;
    private List<String> titles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View fragmentView = inflater.inflate(R.layout.fragment_meals, container, false);

        mealsListView = (ExpandableListView) fragmentView.findViewById(R.id.rest_details_expandable_lv);

        return fragmentView;
    }
}
