/*
 * Shows a screen that hosts fragment_app_list inside a navigation drawer, with banner and
 * interstitial ads whose network and unit ids come from shared preferences. onCreate reads the
 * preferences, prepares either an AdMob interstitial or a StartApp ad, then builds the drawer,
 * places the fragment and sets up the banner. Drawer rows and action-bar items both raise the
 * shared AppState.clickCount, run their action 500 ms later and call showInterstitial on every
 * actionsToDisplayAds-th count. The global AppState.isAdShowing flag, set by the ad callbacks,
 * keeps a second interstitial from opening over one already showing.
 */
package com.dallavel.diet.OurApp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavel.diet.Activities.FavActivity;
import com.dallavel.diet.Activities.MainActivity;
import com.dallavel.diet.Activities.SearchActivity;
import com.dallavel.diet.Activities.Splash_Screen;
import com.dallavel.diet.R;
import com.dallavel.diet.adapters.NavListAdapter;
import com.dallavel.diet.app.AppState;
import com.dallavel.diet.database.MealDatabase;
import com.dallavel.diet.coreData.NavItem;
import com.dallavel.diet.coreData.meal;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;
import java.util.List;

public class OurAppActivity  extends AppCompatActivity {

    /**
     * Created only when diet_isFromAdmob is true; showInterstitial tests the same preference
     * before calling show(), so it is only used on that path.
     */
    private InterstitialAd interstitialAd;
    /**
     * Replaced with a fresh request each time the interstitial closes, so the listener can load
     * the next ad.
     */
    AdRequest adRequest;
    DrawerLayout drawerLayout;
    SharedPreferences prefs;

    /**
     * Loaded once in setupNavDrawer; its size labels the categories row, and the whole list is
     * handed to MainActivity from that row.
     */
    ArrayList<meal> meals;

    /**
     * Created only on the StartApp branch of onCreate, the same branch showInterstitial picks when
     * diet_isFromAdmob is false.
     */
    private StartAppAd startAppAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_app);
        // Must be set before the ad branch below and before setupBannerAds, since both read these
        // preferences.
        prefs = getSharedPreferences(AppState.PREFS_NAME, Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        ActionBar ab = getSupportActionBar();

        // getSupportActionBar returns the toolbar installed by setSupportActionBar just above,
        // which is why this runs after that call.
        ab.setHomeAsUpIndicator(R.drawable.ic_action_back); // Custom Drawable resource
        ab.setDisplayHomeAsUpEnabled(true); // Enable the Up button
        ab.setTitle("");

        TextView nameTxt = (TextView)findViewById(R.id.Title);
        nameTxt.setText("برامجنا");


        // Resource default for StartApp; it is replaced below only when diet_ChangeStartApp is
        // stored as true.
        String startAppIdToBeUsed = getString(R.string.startAppId);
        // A missing key reads as true, so AdMob is used until the preference is stored as false.
        if (prefs.getBoolean("diet_isFromAdmob", true))           ////load admob interstitial ad
        {

            String AdmobInterstitialToBeUsed = getString(R.string.full_Ads);
            // When the flag is set but the id key is absent, the unit id becomes the literal
            // fallback "empty".
            if (prefs.getBoolean("diet_ChangeAdmob", false))           // check if we have a new admob id
            {
                Log.e("change Interstitial", "changed : " + prefs.getString("diet_AdmobInterstitial", "empty"));
                AdmobInterstitialToBeUsed = prefs.getString("diet_AdmobInterstitial", "empty");
            } else {
                Log.e("No Change", "No Change");
            }

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AdmobInterstitialToBeUsed);

            adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();

            // The first ad is requested up front so one is already loaded when showInterstitial
            // calls show().
            interstitialAd.loadAd(adRequest);

            // AppState.isAdShowing is a global flag that keeps showInterstitial from stacking a
            // second ad over one that is open.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    AppState.isAdShowing = true;
                    super.onAdOpened();
                }


                @Override
                public void onAdClosed() {

                    // An interstitial is shown once, so a new one is loaded after each close to
                    // keep the next showInterstitial call supplied.
                    adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();

                    interstitialAd.loadAd(adRequest);
                    // Cleared after the reload starts, which lets showInterstitial run again on
                    // the next qualifying click.
                    AppState.isAdShowing = false;

                    super.onAdClosed();
                }
            });

        } else                          /////// load StartApp interstitial ad

        {

            // Same pattern as the AdMob branch: a stored id replaces the resource id only when the
            // change flag is true.
            if (prefs.getBoolean("diet_ChangeStartApp", false))           // check if we have a new StartApp id
            {
                Log.e("change Interstitial", "changed : " + prefs.getString("diet_StartAppId", "empty"));
                startAppIdToBeUsed = prefs.getString("diet_StartAppId", "empty");
            } else {
                Log.e("StartApp No Change", "No Change");
            }
            startAppAd = new StartAppAd(this);      ///  create start app ad

            StartAppSDK.init(this, startAppIdToBeUsed, false);
        }


        ImageButton searchBtn = (ImageButton) findViewById(R.id.btn_search);
        searchBtn.setVisibility(View.GONE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OurAppActivity.this, SearchActivity.class);
                startActivity(intent);

            }
        });



        fragment_app_list fragApps=new fragment_app_list();
        // Runs before the fragment commit and reads the meal database on the calling thread during
        // onCreate.
        setupNavDrawer();
        ///add fragApps to layout////
        FragmentManager appfragMan = getSupportFragmentManager();
        FragmentTransaction appfragTransaction = appfragMan.beginTransaction();
        appfragTransaction.replace(R.id.fragment_AppContent,fragApps );
        // commit schedules the replace; the fragment is attached asynchronously after onCreate
        // continues.
        appfragTransaction.commit();

        setupBannerAds();
    }


    /**
     * Builds the end-side drawer: loads all meals, creates six NavItem rows whose third value is
     * the badge text, and maps row positions to delayed actions. Row 2 (this screen) has no case,
     * so tapping it only closes the drawer and counts as a click.
     */
    public void setupNavDrawer()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //// show Nav Drawer
        ImageButton showDrawerBtn = (ImageButton)findViewById(R.id.btn_home);
        showDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        // Kept open only for the read below; the delayed row-0 action reopens this same instance
        // later.
        MealDatabase  db=new MealDatabase(getApplication());

        db.open();
        meals=db.getMeals();
        db.close();


        List<NavItem> dataList = new ArrayList<NavItem>();
        dataList.add(new NavItem("قائمتي", R.drawable.ic_action_like,"0"));
        // The badge is the meal count as text, e.g. 35 meals gives "35".
        dataList.add(new NavItem("الأصناف", R.drawable.ic_action_cat,meals.size()+""));
        dataList.add(new NavItem("برامجنا", R.drawable.ic_menu,"+20"));
        dataList.add(new NavItem("تقييم التطبيق", R.drawable.ic_action_rate,"0"));
        dataList.add(new NavItem("مشاركة التطبيق", R.drawable.ic_action_share2,"0"));
        dataList.add(new NavItem("راسلنا", R.drawable.ic_action_fbook,"0"));



        final ListView list = (ListView) findViewById(R.id.listView);

        int rowResId = R.layout.nav_list_item;
        NavListAdapter navAdapter = new NavListAdapter(this, rowResId, dataList);
        list.setAdapter(navAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Closing first and delaying the action by 500 ms lets the drawer finish closing
                // before another activity starts.
                drawerLayout.closeDrawers();


                // AppState.clickCount is shared with onOptionsItemSelected, so drawer and menu
                // actions add to one count.
                AppState.clickCount++;

                //// run the action 500 ms later, while the drawer closes
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Positions follow dataList order: 0 favourites, 1 categories, 3 rate, 4
                        // share, 5 contact.
                        switch (position) {
                            case 0:

                                db.open();
                                // The favourites go in a local, so the meals field keeps all
                                // meals for row 1.
                                ArrayList<meal> favorites = db.getFavorites();
                                Intent intent = new Intent(OurAppActivity.this, FavActivity.class);
                                intent.putParcelableArrayListExtra("Meals_Data", favorites);

                                startActivity(intent);
                                db.close();

                                break;
                            case 1:

                                Intent mainIntent = new Intent(OurAppActivity.this, MainActivity.class);
                                // Passes the meal list loaded when the drawer was built, not a
                                // fresh read.
                                mainIntent.putParcelableArrayListExtra("Meals_Data", meals);

                                startActivity(mainIntent);

                                break;

                            case 3:
                                rateApp();
                                break;

                            case 4:
                                // The Play Store link is built from this app's package name, so it
                                // follows whatever id the app is installed under.
                                String applink = "يمكنك الأن تحميل تطبيق وصفات رمضان من الرابط : https://play.google.com/store/apps/details?id=" + getPackageName();

                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");

                                sharingIntent.putExtra(Intent.EXTRA_TEXT, applink);
                                startActivity(Intent.createChooser(sharingIntent, "المشاركة مع "));
                                break;

                            case 5:

                                Intent msgUsIntent = new Intent(Intent.ACTION_VIEW);
                                msgUsIntent.setData(Uri.parse("https://www.facebook.com/sampledeveloper"));
                                startActivity(msgUsIntent);

                                break;
                        }
                    }
                }, 500);

                // The interstitial check runs at once, not after the delayed action; e.g. if
                // actionsToDisplayAds were 3, clicks 3, 6 and 9 would show the loading dialog and
                // ad while the row's action is still pending.
                if (AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0) {     //// show interstitial of time to time/
                    showInterstitial();

                }

            }
        });


    }

    /**
     * Chooses and loads a banner: AdMob unless both AdMob and combined flags are false, otherwise
     * StartApp. Panel visibility is changed only from the load callbacks.
     */
    private void setupBannerAds() {
        final LinearLayout adsPanel = (LinearLayout) this.findViewById(R.id.adsPanel);
        final LinearLayout admobAdsPanel = (LinearLayout) this.findViewById(R.id.AdmobAdsPanel);
        final LinearLayout startAppAdsPanel = (LinearLayout) this.findViewById(R.id.startAppAdsPanel);

        String AdmobBannerToBeUsed = getString(R.string.Banar_Ads);
        // Both flags default to true; e.g. isFromAdmob false with isCombined true still gives an
        // AdMob banner while interstitials come from StartApp.
        if (prefs.getBoolean("diet_isFromAdmob", true) || prefs.getBoolean("diet_isCombined", true))           // use the admob banner unless only StartApp is set
        {
            if (prefs.getBoolean("diet_ChangeAdmob", false))           // check if we have a new admob id
            {
                Log.e("change admob id", "changed : " + prefs.getString("diet_AdmobBanner", "empty"));
                AdmobBannerToBeUsed = prefs.getString("diet_AdmobBanner", "empty");
            } else {
                Log.e("No Change", "No Change");
            }

            AdView adView = new AdView(this);
            adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            adView.setId(R.id.adView);
            adView.setAdUnitId(AdmobBannerToBeUsed);
            adView.setAdSize(AdSize.SMART_BANNER);

            // Removes any view already holding R.id.adView, so the panel holds one AdMob banner
            // with that id.
            admobAdsPanel.removeView(findViewById(R.id.adView));
            admobAdsPanel.addView(adView);


            AdRequest adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
            adView.loadAd(adRequest);


            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("AdmobAdsPanel", "visible");
                    admobAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);

                }


                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    Log.e("onAdFailedToLoad", "onAdFailedToLoad");

                    // On AdMob failure the StartApp panel is shown in its place, and the outer
                    // panel is made visible either way.
                    admobAdsPanel.setVisibility(View.GONE);
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);


                }
            });


        } else {
            // StartApp-only path; the banner view already sits in the layout and only its listener
            // is attached here.
            Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner1);

            startAppBanner.setBannerListener(new BannerListener() {   ///// Startapp Banner

                @Override
                public void onReceiveAd(View arg0) {
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);

                }

                @Override
                public void onFailedToReceiveAd(View arg0) {
                    // Only the StartApp panel is hidden; adsPanel keeps whatever visibility it
                    // had.
                    startAppAdsPanel.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View arg0) {
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        String packageName = getPackageName();
        // Menu actions are delayed by 500 ms like drawer actions, and count as actions too.
        AppState.clickCount++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (item.getItemId()) {
                    case R.id.action_share:


                        String applink = "يمكنك تحميل تطبيق "+getResources().getString(R.string.app_name)+" من الرابط  " + "https://play.google.com/store/apps/details?id=" + packageName;
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");

                        sharingIntent.putExtra(Intent.EXTRA_TEXT, applink);
                        startActivity(Intent.createChooser(sharingIntent, "المشاركة مع "));
                        break;


                    case R.id.action_more:
                        Uri uri = Uri.parse("https://play.google.com/store/search?q=sampledeveloper");
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goMarket);
                        break;

                    case R.id.action_rate:
                        rateApp();
                        break;

                    // Respond to the action bar's Up/Home button
                    case android.R.id.home:
                        try {
                            // Up behaves like Back; any exception it raises is ignored.
                            onBackPressed();
                        } catch (Exception ex) {
                        }
                        break;

                }
            }
        }, 500);
        if (AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0) {     //// show interstitial of time to time/
            showInterstitial();

        }
        // The result is returned at once, before the delayed action has run.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Tries the market: scheme first; when no activity handles it, ActivityNotFoundException sends
     * the user to the Play Store web page instead.
     */
    public void rateApp() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    /**
     * Does nothing while AppState.isAdShowing is true; otherwise shows a non-cancelable, untitled
     * loading dialog with a transparent background for 500 ms, then shows the interstitial of the
     * network chosen by diet_isFromAdmob.
     */
    public void showInterstitial() {

        if (!AppState.isAdShowing)                           /// check if there is no running interstitial
        {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.show();
            // Set after show(), so the dialog cannot be dismissed by Back during the 500 ms wait.
            dialog.setCancelable(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (dialog != null) {
                        dialog.dismiss();

                    }
                    // Same preference and default as onCreate, so the ad object created there is
                    // the one used here.
                    if (prefs.getBoolean("diet_isFromAdmob", true))         ///// show admob interstiial ad
                    {

                        // AppState.isAdShowing is set by the onAdOpened listener registered in
                        // onCreate, not here.
                        interstitialAd.show();

                    } else                                                   /////// show startApp interstitial

                    {
                        // For StartApp the shared flag is kept by these callbacks: set when the ad
                        // is displayed, cleared when it is hidden.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                AppState.isAdShowing = false;
                            }

                            @Override
                            public void adDisplayed(Ad ad) {
                                AppState.isAdShowing = true;

                            }

                            @Override
                            public void adClicked(Ad ad) {

                            }

                            @Override
                            public void adNotDisplayed(Ad ad) {

                            }

                        });


                    }

                }
            }, 500);
        }
    }



}
