/*
 * Feeds a RecyclerView with cards built from a list of ourAppData entries, each showing a name and
 * an icon drawable. Holders are inflated from the layout id given to the constructor, bound by
 * position, and a tap on a card opens that entry's URL with ACTION_VIEW.
 */
package com.dallavel.diet.OurApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavel.diet.R;

import java.util.ArrayList;

public class OurAppAdapter extends RecyclerView.Adapter{


    /**
     * May be null; getItemCount then reports 0 rows, so no binding happens.
     */
    private ArrayList<ourAppData> items = null;
    private Context context = null;
    int layoutId;



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAppViewHolder always returns an AppViewHolder.
        bindHolder((AppViewHolder) holder, position);
    }


    public OurAppAdapter(Context context, int layoutId,ArrayList<ourAppData> items){


        this.items = items;
        this.context = context;
        this.layoutId = layoutId;

    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false so the RecyclerView adds the row itself, while parent still
        // supplies layout parameters.
        View v = LayoutInflater.from(parent.getContext()) .inflate(layoutId, parent, false);
        AppViewHolder holder=new AppViewHolder(v);
        return holder;
    }

    public void bindHolder(AppViewHolder holder, int index) {


        final ourAppData app = items.get(index);

        Log.e("hhhh","hhhh");

        holder.nameView.setText(app.getName());

        // getIconId must be a drawable resource id from this app.
        Drawable image=context.getResources().getDrawable(app.getIconId());
        holder.icon.setImageDrawable(image);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(app.getUrl());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity even when it
                // is not an Activity.
                goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goMarket);


            }



        });
    }


    @Override
    public int getItemCount() {
        return(null!=items?items.size():0);

    }

    public class AppViewHolder  extends RecyclerView.ViewHolder{
        protected TextView nameView;
        protected ImageView icon;
        protected CardView card;


        public AppViewHolder(View view) {
            super(view);
            // All three ids must exist in the layout passed as layoutId, or the binding calls will
            // fail on null views.
            card=(CardView)view.findViewById(R.id.category_component);
            icon=(ImageView)view.findViewById(R.id.app_img);
            nameView = (TextView)view.findViewById(R.id.app_name);

        }
    }

}
