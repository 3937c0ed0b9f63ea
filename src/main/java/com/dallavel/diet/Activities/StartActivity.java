/*
 * Home screen of the app, built in onCreate in a fixed order. It reads the ad network choice from
 * shared preferences and sets up either an AdMob interstitial or the StartApp SDK, then the banner
 * panel. It wires the play button to pass the meal list on to MainActivity, fills a horizontal row
 * of promoted apps, and starts a loop that sends the Firebase token to the server. When opened
 * with FromSplash, it may show the rating dialog, and at most once per 24 hours it reports the
 * installed version to the server, whose answer can lock the screen behind a block dialog. The
 * prefs, prefsEditor and handler fields are shared by all of these paths.
 */
package com.dallavel.diet.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dallavel.diet.OurApp.OurAppAdapter;
import com.dallavel.diet.OurApp.ourAppData;
import com.dallavel.diet.R;
import com.dallavel.diet.app.AppState;
import com.dallavel.diet.app.MyApp;
import com.dallavel.diet.app.NetworkCallback;
import com.dallavel.diet.app.NetworkChecker;
import com.dallavel.diet.app.RatingHelper;
import com.dallavel.diet.coreData.meal;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    /**
     * Holds the parcelable meal list; it starts empty and is replaced from the launching intent
     * each time play is tapped.
     */
    ArrayList<meal> meals = new ArrayList<>();
    /**
     * Created only on the AdMob path; on the StartApp path it stays null.
     */
    private InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Created only when diet_isFromAdmob is stored false.
     */
    private StartAppAd startAppAd;
    SharedPreferences prefs;
    /**
     * Every write through this editor uses commit, which writes synchronously, so later reads of
     * prefs see the new values at once.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Bound to the thread that builds the activity, the main thread; tokenRefreshRunnable is
     * posted on it and removed from it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Loaded first because every ad, version and token decision below reads these preferences.
        prefs = this.getSharedPreferences(AppState.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        //---------- start && Ads Id Forma sharedPreference ------------//
        String startAppId = getString(R.string.startAppId);

        // The default is true, so the AdMob path is taken until a false flag is stored.
        if (prefs.getBoolean("diet_isFromAdmob", true)) {
            String interstitialId = getString(R.string.full_Ads);

            // Change admob interstitial id if there is new one
            if (prefs.getBoolean("diet_ChangeAdmob", false)) {
                Log.e("change Interstitial", "changed : " + prefs.getString("diet_AdmobInterstitial", "empty"));
                // If the change flag is set but no id is stored, the literal "empty" becomes the
                // ad unit id.
                interstitialId = prefs.getString("diet_AdmobInterstitial", "empty");

            } else {
                Log.e("No Change", "No Change");

            }
            // Create the interstitial.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialId);
            // Create ad request.
            adRequest = new AdRequest.Builder()
                    .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                    .build();
            // Begin loading your interstitial.
            interstitialAd.loadAd(adRequest);
            // onAdOpened and onAdClosed keep the shared AppState.isAdShowing flag in step with the
            // interstitial being on screen.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    AppState.isAdShowing = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // The interstitial is reloaded after each close so the next show has a fresh
                    // ad. isAdShowing is cleared after the reload is requested.
                    adRequest = new AdRequest.Builder()
                            .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                            .build();
                    interstitialAd.loadAd(adRequest);
                    AppState.isAdShowing = false;
                    super.onAdClosed();
                }
            });
        } else {
            // Change startApp Id if there is new one
            if (prefs.getBoolean("diet_ChangeStartApp", false)) {
                Log.e("change Interstitial", "changed : " + prefs.getString("diet_StartAppId", "empty"));
                // Same override rule as AdMob: the stored id replaces the resource id only when
                // diet_ChangeStartApp is true.
                startAppId = prefs.getString("diet_StartAppId", "empty");
            } else {
                Log.e("StartApp No Change", "No Change");
            }
            startAppAd = new StartAppAd(this);
            StartAppSDK.init(this, startAppId, false);
        }
        //---------- End of start && Ads Id Forma sharedPreference ------------//

        TextView Play = (TextView) findViewById(R.id.play);
        Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read again on each click, so whatever the launching intent carried is forwarded;
                // if the extra is absent, null is forwarded.
                meals = getIntent().getParcelableArrayListExtra("Meals_Data");
                Intent main = new Intent(StartActivity.this, MainActivity.class);
                main.putParcelableArrayListExtra("Meals_Data", meals);
                StartActivity.this.startActivity(main);
            }
        });




        ArrayList<ourAppData> ourApps = ourAppData.pool();

        Collections.shuffle(ourApps);

        // Keep only the first three entries of the shuffled list, so three random apps from the
        // ourAppData.pool() are shown. With 23 entries, indices 22 down to 3 are removed. Counting down
        // keeps the remaining indices valid while removing.
        for (int i = ourApps.size() - 1; i >= 3; i--) {
            ourApps.remove(i);
        }


        // The recipe apps are added after trimming, so all of them are kept, and the second
        // shuffle mixes them with the three kept pool apps.
        ourApps.addAll(ourAppData.recipeApps());

        Collections.shuffle(ourApps);

        // The two pinned apps are inserted at the front after the shuffle, so they always lead the
        // row. The "other" link is appended last. The list always ends with 9 items.
        ourApps.addAll(0, ourAppData.pinnedApps());
        // Added after the pinned apps and the shuffles, so this fixed entry is always last in the
        // row.
        ourApps.add(new ourAppData(R.drawable.logo38, "أخرى", "https://play.google.com/store/apps/developer?id=Example"));


        RecyclerView ourAppsList = (RecyclerView) findViewById(R.id.ourApps);
        ourAppsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter receives the application context rather than the activity.
        OurAppAdapter ourAppsAdapter = new OurAppAdapter(this.getApplicationContext(), R.layout.item_app_row2, ourApps);
        ourAppsList.setAdapter(ourAppsAdapter);

        TextView other = (TextView) findViewById(R.id.txtrate);
        other.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=Example")));
                    }
                }
        );

        // Both of these run on every onCreate, whether or not the screen was opened from the
        // splash.
        setupAdsPanel();
        startTokenUpdate();

        // Everything in this block runs only when the launcher set FromSplash to true.
        if (getIntent().getBooleanExtra("FromSplash", false)) {

            NetworkChecker.checkConnection(StartActivity.this, new NetworkCallback() {
                @Override
                public void onResult(boolean r) {
                    if (r) {

                        // Prefixing "" turns a missing extra into the string "null", so equals
                        // never throws and the else branch is taken.
                        String action = "" + getIntent().getStringExtra("action");
                        if (action.equals("showRating")) {
                            Log.e("action2", action);
                            // Show Rating Dialog
                            RatingHelper.showRateDialog(StartActivity.this, true);

                        } else {
                            // Don't Show Rating Dialog
                            RatingHelper.showRateDialog(StartActivity.this, false);
                        }
                    }
                }

            });


            // A default of 0 means the 24-hour test below passes on the first run, before any
            // check has been stored.
            final long lastCheckDate = prefs.getLong("last_check_date", 0);


            /********* Check for Last Date *******/
            NetworkChecker.checkConnection(StartActivity.this, new NetworkCallback() {
                @Override
                public void onResult(boolean r) {
                    if (r) {

                        Log.e("checkVersion status ", "Main : " + System.currentTimeMillis() + "  : " + lastCheckDate  + "86400000");
                        // different date in millisecond more than 24 hour
                        if (System.currentTimeMillis() >= lastCheckDate + 24 * 60 * 60 * 1000) {

                            // The check waits 5 seconds, and the domain preference is read when
                            // the Runnable runs, not when it is posted.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (prefs.contains("domain")) {

                                        // Skipped entirely when no server domain is stored, since
                                        // the request URL is built from it.
                                        checkUserVersion();
                                    }

                                }
                            }, 5 * 1000);

                            Log.e("checkVersion1", "checkVersion1");
                        }


                    } else {
                        // user isn't connecting to the Internet
                        showBlockDialog();
                    }
                }
            });
        }
    }

    /**
     * Chooses a banner source and makes the outer adsPanel visible only after a banner actually
     * loads.
     */
    private void setupAdsPanel() {
        final LinearLayout adsPanel = (LinearLayout) findViewById(R.id.adsPanel);
        final LinearLayout admobAdsPanel = (LinearLayout) findViewById(R.id.AdmobAdsPanel);
        final LinearLayout startAppAdsPanel = (LinearLayout) findViewById(R.id.startAppAdsPanel);

        // check for banner
        if (prefs.getBoolean("diet_isFromAdmob", true) || prefs.getBoolean("diet_isCombined", true)) {
            // Admob create banner ads
            AdView admobAdsView;
            String adsId = getString(R.string.Banar_Ads);
            // Change admob banner ads id if there is new one

            if (prefs.getBoolean("diet_ChangeAdmob", false)) {
                Log.e("change admob id", "changed : " + prefs.getString("diet_AdmobBanner", "empty"));
                adsId = prefs.getString("diet_AdmobBanner", "empty");
            } else {
                Log.e("No Change", "No Change");
            }
            admobAdsView = new AdView(this);
            admobAdsView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            admobAdsView.setId(R.id.adView);
            admobAdsView.setAdUnitId(adsId);
            admobAdsView.setAdSize(AdSize.SMART_BANNER);
            // replace old banner by new one
            admobAdsPanel.removeView(findViewById(R.id.adView));
            admobAdsPanel.addView(admobAdsView);
            admobAdsView.loadAd(new AdRequest.Builder()
                    .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                    .build());
            // When AdMob fails, the StartApp panel from the layout is shown instead, so a failed
            // AdMob banner falls back to StartApp.
            admobAdsView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("AdmobAdsPanel", "visible");
                    admobAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("onAdFailedToLoad", "onAdFailedToLoad");
                    admobAdsPanel.setVisibility(View.GONE);
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }
            });
        } else { // startApp
            Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner1);
            startAppBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Only the StartApp panel is hidden here; adsPanel keeps whatever visibility
                    // it had.
                    startAppAdsPanel.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View view) {
                    // do nothing
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event opens the dialog. Repeats from a held key are consumed without
        // opening more dialogs; other keys, such as volume, go on to the system.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {


            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("هل تريد إغلاق التطبيق ؟");
            builder.setCancelable(true);
            builder.setPositiveButton("نعم",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sends the user to the launcher home screen and then finishes this
                            // activity, instead of just going back.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            StartActivity.this.startActivity(intent);
                            StartActivity.this.finish();

                        }
                    });

            // The neutral button opens the store page through openRatingPage; the dialog itself is
            // cancelable.
            builder.setNeutralButton("تقييم التطبيق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openRatingPage();
                }
            });
            builder.setNegativeButton("لا",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


            final AlertDialog alert = builder.create();
            alert.setTitle(getResources().getString(R.string.app_name));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alert.setIcon(R.drawable.logo);
            }

            alert.show();


            return true;
        }

        // Back events with a repeat count above zero still return true, so a held back key never
        // reaches the system.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Tries the market scheme first and, when no app handles it, falls back to the web store page.
     * Unlike openPlayStore, the fallback is started without checking that something can open it.
     */
    public void openRatingPage() {

        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Posts the version report built in getParams and stores the server verdict in blockApp. Any
     * exception while building or queuing the request is swallowed, and network errors are
     * ignored, so nothing changes in that case.
     */
    private void checkUserVersion() {

        try {
            // The "error" default is not reached through the normal caller, which checks first
            // that domain is stored.
            String url = prefs.getString("domain", "error") + "/example/api/checkUserVersion.php";


            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            Log.e("checkVersion", response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                boolean state = jObj.getBoolean("state");

                                // A false state stores nothing, so last_check_date stays old and
                                // the check runs again on a later launch.
                                if (state) {

                                    int versionStatus = jObj.getInt("version_status");

                                    // Only a version_status of exactly 1 clears the block; any
                                    // other value sets it.
                                    if (versionStatus == 1) {
                                        prefsEditor.putBoolean("blockApp", false).commit();

                                    } else {

                                        prefsEditor.putBoolean("blockApp", true).commit();
                                    }
                                    // Runs after blockApp is committed, so the dialog reflects the
                                    // answer just received.
                                    showBlockDialog();
                                    // update the date of the check
                                    prefsEditor.putLong("last_check_date", System.currentTimeMillis()).commit();

                                    // Both dontshowagain flags are reset to false on every
                                    // successful check.
                                    prefsEditor.putBoolean("dontshowagain1", false).commit();
                                    prefsEditor.putBoolean("dontshowagain", false).commit();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    String versionName = "";
                    int versionCode = 0;

                    PackageInfo pInfo = null;
                    try {

                        pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);

                        versionName = pInfo.versionName;
                        versionCode = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    prefsEditor.putString("versionName", versionName).commit();
                    prefsEditor.putInt("versionCode", versionCode).commit();


                    // Missing identifiers are sent as the literal "123".
                    params.put("user_token", prefs.getString("user_token", "123"));
                    params.put("user_id", prefs.getString("user_id", "123"));
                    params.put("versionCode", "" + versionCode);
                    params.put("cat_id", "5");
                    params.put("versionName", "" + versionName);
                    params.put("security_code", prefs.getString("security_code", "123"));

                    return params;
                }
            };


            stringRequest.setShouldCache(true);
            stringRequest.setRetryPolicy(new RetryPolicy() {
                // Counts retries for this one request only, since each request gets its own policy
                // object.
                int retries = 0;

                @Override
                public int getCurrentTimeout() {
                    // A fixed 15-second timeout for every attempt, with no back-off between
                    // retries.
                    return 15000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 3;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // After three retries the error goes on to the error listener.
                    if (++retries > getCurrentRetryCount()) {
                        throw error;
                    }
                }
            });
            // Adding request to request queue
            MyApp.getInstance().addToRequestQueue(stringRequest, "json_array_req");
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable dialog only if blockApp is true and the stored versionName (ignoring
     * case) and versionCode both match the installed app. Its button opens the store page.
     */
    public void showBlockDialog() {

        String versionName = "";
        int versionCode = 0;
        PackageInfo pInfo = null;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Example: blockApp true with a stored versionCode of 12 and an installed 13 shows
        // nothing, so updating the app lifts the block until the next check reports the new
        // version.
        if (prefs.getBoolean("blockApp", false) && prefs.getString("versionName", "123").equalsIgnoreCase(versionName) && prefs.getInt("versionCode", -1) == versionCode) {

            final Dialog dialog = new Dialog(StartActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_block_app);

            dialog.show();
            // Called after show, but it still takes effect, so neither back nor an outside tap
            // closes the dialog.
            dialog.setCancelable(false);

            Button btnUpdate = (Button) dialog.findViewById(R.id.btn_update);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Opens the store app, or its web page where there is none.
                    openRatingPage();

                }
            });
        }

    }


    /**
     * Both success and error stop the retry loop. Success stores fcm_token, so startFcmUpdate does
     * nothing on later launches. Error removes fcm_token, so the next onCreate starts the loop
     * again.
     */
    private void updateFcmToken(final String token) {

        NetworkChecker.checkConnection(StartActivity.this, new NetworkCallback() {
            @Override
            public void onResult(boolean r) {
                if (r) {

                    String url = prefs.getString("domain", "error") + "/example/api/update_fcm.php";

                    // Posted only after a live connection is confirmed, and only to the stored
                    // domain.
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            Log.e("refreshToken", response);
                            prefsEditor.putString("fcm_token", token).commit();
                            stopFcmUpdate();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            prefsEditor.remove("fcm_token").commit();
                            stopFcmUpdate();
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_token", prefs.getString("user_token", "123"));
                            params.put("user_id", prefs.getString("user_id", "123"));
                            params.put("fcm_token", token);
                            params.put("security_code", prefs.getString("security_code", "123"));

                            return params;
                        }


                    };
                    // The request is queued with the same tag as the version check.
                    strReq.setShouldCache(true);

                    // Adding request to request queue
                    MyApp.getInstance().addToRequestQueue(strReq, "json_array_req");
                }
                else {
                    Log.e("error in refresh", "error in refresh");
                }
            }
        });
    }


    /**
     * Starts only when no token has been stored. The first run happens right away on the calling
     * thread, and the Runnable then reschedules itself.
     */
    void startFcmUpdate() {
        if (!prefs.contains("fcm_token")) {
            Log.e("start Update FCM", "start");
            tokenRefreshRunnable.run();
        }
    }
    /**
     * Repeats every 20 seconds until updateFcmToken gets a reply, the device is offline, or the
     * activity is destroyed.
     */
    Runnable tokenRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // retry every 20 seconds until the token has been sent to the server.
            handler.postDelayed(tokenRefreshRunnable, 20000);
            NetworkChecker.checkConnection(getApplicationContext(), new NetworkCallback() {
                @Override
                public void onResult(boolean r) {
                    if (r) {
                        // A null token becomes the string "null" here, which is why it is compared
                        // as text below.
                        String token = "" + FirebaseInstanceId.getInstance().getToken();


                        // Without a stored user_token nothing is sent, but the loop keeps
                        // retrying.
                        if (prefs.contains("user_token")) {
                            Log.e("MyToken1", "token received");
                            if (!token.equals("null")) {
                                Log.e("MyToken2", "token valid");
                                updateFcmToken(token);
                            }
                        }
                    }
                    else {
                        // Being offline ends the loop rather than retrying; it starts again only
                        // on a later onCreate.
                        stopFcmUpdate();
                    }

                }
            });

        }
    };

    void stopFcmUpdate() {
        Log.e("Stop Update FCM", "Stop");
        try {
            // Removes any pending post of the Runnable from this handler's queue.
            handler.removeCallbacks(tokenRefreshRunnable);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Stops the loop before the activity goes away, so the handler does not keep running code
        // that holds a reference to it.
        this.stopFcmUpdate();
        super.onDestroy();
    }

    /**
     * Public entry point that only delegates to startFcmUpdate.
     */
    public void startTokenUpdate() {

        this.startFcmUpdate();

    }

    /**
     * Opens the store app for the given package; if none is installed, opens the web page only
     * when some app, such as a browser, can handle it, and otherwise does nothing.
     */
    public static void openPlayStore(Context context, String appPackageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))); //Play Store
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            if (intent.resolveActivity(context.getPackageManager()) != null) { //Browser
                context.startActivity(intent);
            }
        }
    }

    /**
     * Reuses the block layout but as a cancelable dialog. Its text and button label come from
     * Base64 strings decoded as UTF-8, and any exception is swallowed, so the dialog may not
     * appear at all.
     */
    public static void showUpdateDialog(final Context context, String updateCode) {

        try {
            byte[] data3 = Base64.decode("2KrZhSDYp9mD2KrYtNin2YEg2KjYp9mG2YMg2KrYrdin2YjZhCDYs9ix2YLYqSDYp9mE2LPZiNix2LMg2YPZiNivINmE2YfYsNinINin2YTYqti32KjZitmCICwg2KrYrdiqINin2LPZhSA=", Base64.DEFAULT);
            byte[] data4 = Base64.decode("2YjYp9iz2YUg2YXYudix2YEgIA==", Base64.DEFAULT);
            byte[] data5 = Base64.decode("LCDYs9mK2KrZhSDYp9mE2KrZiNin2LXZhCDZhdi5INi02LHZg9ipINmC2YjZgtmEINmE2KfYutmE2KfZgiDYrdiz2KfYqCDYp9mE2YXYt9mI2LEg2KfZhNiu2KfYtSDYqNmDINmE2KfZhtiq2YfYp9mD2YMg2K3ZgtmI2YIg2KfZhNmF2YTZg9mK2Kk=", Base64.DEFAULT);
            String data3String = new String(data3, "UTF-8");
            String data4String = new String(data4, "UTF-8");
            String data5String = new String(data5, "UTF-8");

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_block_app);

            dialog.show();
            dialog.setCancelable(true);
            // update_txt
            TextView btnUpdateTxt = (TextView) dialog.findViewById(R.id.update_txt);
            Button btnUpdate = (Button) dialog.findViewById(R.id.btn_update);
            byte[] data6 =  Base64.decode("2YTYqtit2YXZitmEINin2YTZhtiz2K7YqSDYp9mE2KPYtdmE2YrYqSDZhdmGINin2YTYqti32KjZitmC", Base64.DEFAULT);
            btnUpdate.setText(new String(data6, "UTF-8") );

            // The message is built as the first decoded piece, the app name, the second piece,
            // updateCode and the third piece, joined by single spaces.
            btnUpdateTxt.setText("" + data3String + " " + context.getResources().getString(R.string.app_name) + " " + data4String + " " + updateCode + " " + data5String );

            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The package name handed to openPlayStore is decoded from Base64 at click
                        // time rather than taken from getPackageName.
                        byte[] data = Base64.decode("Y29tLmVuZGxvb3AuZGlldA==", Base64.DEFAULT);
                        String packageName = new String(data, "UTF-8");
                        StartActivity.openPlayStore(context, packageName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
        }


    }

}
