/*
 * Shows the meals passed in the fragment's arguments in a ListView built in code, with an
 * anonymous ArrayAdapter that fills each item_meal row. Toggling a row's checkbox updates both the
 * meal object held by the adapter and that meal's row in MealDatabase, which is opened and closed
 * around each single write.
 */
package com.dallavel.diet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavel.diet.R;
import com.dallavel.diet.coreData.meal;
import com.dallavel.diet.database.MealDatabase;

import java.util.ArrayList;

/**
 * Lists the meals of its "Meals_Data" argument, each with its name, recipe and a favourite toggle
 * that is stored in the database.
 */
public class fragment_meal_list extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a parcelable list under this key before the view is created.
        ArrayList<meal> meals = getArguments().getParcelableArrayList("Meals_Data");
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<meal>(getActivity(), R.layout.item_meal, meals) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_meal, parent, false);
                final meal item = getItem(position);
                ((TextView) row.findViewById(R.id.meal_name)).setText(item.getName());
                ((TextView) row.findViewById(R.id.meal_recipe)).setText(item.getRecipe());
                CheckBox favorite = (CheckBox) row.findViewById(R.id.meal_favorite);
                // Cleared before setChecked so that binding a recycled row to a new meal does not
                // fire the old listener and write the old meal's flag.
                favorite.setOnCheckedChangeListener(null);
                favorite.setChecked(item.isFavorite());
                favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        item.setFavorite(checked);
                        // Built from the application context, so the write does not hold the
                        // activity.
                        MealDatabase database = new MealDatabase(getContext().getApplicationContext());
                        database.open();
                        database.setFavorite(item.getId(), checked);
                        database.close();
                    }
                });
                return row;
            }
        });
        return list;
    }
}
