/*
 * Binds each NavItem to a row inflated from the layout passed in, copying its icon resource, title
 * and badge text into the row's views.
 */
package com.dallavel.diet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavel.diet.R;
import com.dallavel.diet.coreData.NavItem;

import java.util.List;

/**
 * The drawer's rows, each with its icon, title and badge text.
 */
public class NavListAdapter extends ArrayAdapter<NavItem> {

    /**
     * Kept so getView can inflate the same layout that was handed to the superclass.
     */
    private final int rowLayoutId;

    public NavListAdapter(Context context, int rowLayoutId, List<NavItem> items) {
        super(context, rowLayoutId, items);
        this.rowLayoutId = rowLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; all three views are set on every call,
        // so no value from a previous item remains, and attachToRoot false leaves adding the row
        // to the list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayoutId, parent, false);
        NavItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.nav_icon)).setImageResource(item.getIconId());
        ((TextView) row.findViewById(R.id.nav_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.nav_badge)).setText(item.getBadge());
        return row;
    }
}
