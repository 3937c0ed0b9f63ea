/*
 * Builds a single-column RecyclerView in code, with no layout file, and fills it with the
 * developer's apps through OurAppAdapter, which draws each one with the item_app_row2 row.
 */
package com.dallavel.diet.OurApp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavel.diet.R;

import java.util.ArrayList;

/**
 * Lists every app of the developer; a tap opens the app's store page.
 */
public class fragment_app_list extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pinnedApps builds a new list on each call, so the other two groups are appended to it in
        // place, giving the order pinned, recipe, then pool.
        ArrayList<ourAppData> apps = ourAppData.pinnedApps();
        apps.addAll(ourAppData.recipeApps());
        apps.addAll(ourAppData.pool());

        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new OurAppAdapter(getActivity(), R.layout.item_app_row2, apps));
        return list;
    }
}
