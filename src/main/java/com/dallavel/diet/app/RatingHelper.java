package com.dallavel.diet.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dallavel.diet.Activities.StartActivity;
import com.dallavel.diet.R;

/**
 * Asks the user to rate the app. Rating or "no" stores a flag in the app's prefs after which it
 * asks no more: "dontshowagain1" for a prompt forced by the rating notification, "dontshowagain"
 * otherwise. The daily version check and the rating message clear both.
 */
public class RatingHelper {

    public static void showRateDialog(final Activity activity, boolean forced) {
        // Forced and ordinary prompts keep separate flags, so declining one still lets the other
        // show.
        final String flag = forced ? "dontshowagain1" : "dontshowagain";
        final SharedPreferences prefs = activity.getSharedPreferences(AppState.PREFS_NAME, Context.MODE_PRIVATE);
        // Once either "rate" or "no" has set the flag, this prompt never shows again. "Later" sets
        // nothing, so the prompt can come back.
        if (prefs.getBoolean(flag, false)) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage("إذا أعجبك التطبيق، نرجو منك تقييمه، تقييمك يساعدنا على التطوير")
                .setPositiveButton("تقييم التطبيق", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes at once, so the flag is stored before the store page
                        // takes over the screen.
                        prefs.edit().putBoolean(flag, true).commit();
                        StartActivity.openPlayStore(activity, activity.getPackageName());
                    }
                })
                .setNeutralButton("لاحقا", null)
                .setNegativeButton("لا شكرا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(flag, true).commit();
                    }
                })
                .show();
    }
}
