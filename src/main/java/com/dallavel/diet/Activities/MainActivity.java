/*
 * Main screen: it sets up the toolbar, chooses an interstitial ad provider from saved preferences,
 * wires the search button and an end-side navigation drawer, hands the meal list from the
 * launching intent to a list fragment, and adds a banner. Search, drawer items and menu items
 * share one flow: each bumps AppState.clickCount, posts its real action 500 ms later through a
 * Handler, and on every Splash_Screen.actionsToDisplayAds-th count calls showInterstitialAd right
 * away. AppState.isAdShowing is set by the ad listeners and read by showInterstitialAd to avoid
 * stacking ads. onCreate must read meals before setupDrawer runs, because the drawer badge uses
 * meals.size().
 */
package com.dallavel.diet.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallavel.diet.OurApp.OurAppActivity;
import com.dallavel.diet.R;
import com.dallavel.diet.adapters.NavListAdapter;
import com.dallavel.diet.app.AppState;
import com.dallavel.diet.database.MealDatabase;
import com.dallavel.diet.coreData.NavItem;
import com.dallavel.diet.coreData.meal;
import com.dallavel.diet.fragments.fragment_meal_list;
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

public class MainActivity extends  AppCompatActivity{


    /**
     * Assigned in setupDrawer and then used by the drawer button, the item listener and onKeyDown,
     * so those only work after setupDrawer has run.
     */
    DrawerLayout drawerLayout;

    /**
     * Holds the ad switches read with getBoolean: diet_isFromAdmob, diet_ChangeAdmob,
     * diet_ChangeStartApp and diet_isCombined. It also holds the replacement ad ids read with
     * getString.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Starts as the list from the launching intent; a tap on drawer row 0 replaces it with the
     * favorites from the database.
     */
    ArrayList<meal> meals;

    /**
     * Created only when diet_isFromAdmob is false; showInterstitialAd uses it only in that same
     * case.
     */
    private StartAppAd startAppAd;

    /**
     * Created only when diet_isFromAdmob is true, which defaults to true when the key is absent.
     */
    private InterstitialAd interstitialAd;
    /**
     * Kept as a field so the close listener can build a fresh request and load the next
     * interstitial.
     */
    AdRequest adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        // Mode 0 is private mode, so only this app reads these settings.
        preferences = getSharedPreferences(AppState.PREFS_NAME,0);
        editor = preferences.edit();

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        // The up arrow stays hidden; the drawer is opened from btn_home in setupDrawer instead.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("");

//        Adding Ads
        String appId = getString(R.string.startAppId);

        if (preferences.getBoolean("diet_isFromAdmob",true)){
            String fullAds = getString(R.string.full_Ads);

            // When diet_ChangeAdmob is set, the stored id replaces the resource id. If the flag is
            // set but no id was stored, the literal "empty" becomes the ad unit id.
            if (preferences.getBoolean("diet_ChangeAdmob",false)){
                Log.e("change Interstitial", "changed : "+preferences.getString("diet_AdmobInterstitial","empty"));
                fullAds = preferences.getString("diet_AdmobInterstitial", "empty");
            }
            else {
                Log.e("No Change", "No Change");
            }

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(fullAds);

            adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // While this is true, showInterstitialAd does nothing, so a second loading
                    // dialog can't open over a visible ad.
                    AppState.isAdShowing=true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // An interstitial can be shown only once per load, so closing one starts
                    // loading the next for the following trigger.
                    adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
                    interstitialAd.loadAd(adRequest);

                    AppState.isAdShowing=false;
                    super.onAdClosed();
                }

            });

        }else {

            if (preferences.getBoolean("diet_ChangeStartApp",false)){
                Log.e("change Interstitial", "changed : "+preferences.getString("diet_StartAppId","empty"));
                // Same override pattern as the interstitial id: the stored StartApp id is used
                // only when diet_ChangeStartApp is set.
                appId = preferences.getString("diet_StartAppId", "empty");
            }
            else {
                Log.e("StartApp No Change", "No Change");
            }

            startAppAd = new StartAppAd(this);
            StartAppSDK.init(this, appId, false);
        }

        //ImageButton
       final ImageButton actionbarSearch = (ImageButton)findViewById(R.id.btn_search);
        actionbarSearch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Example: with actionsToDisplayAds at 3, the 3rd, 6th and 9th counted
                        // actions show an ad. The count is shared with the drawer and the menu, so
                        // two searches and one drawer tap make the third.
                        AppState.clickCount++;

                        Handler handler= new Handler();
                        // Navigation waits 500 ms while the ad check below runs at once, so the
                        // loading dialog appears before SearchActivity starts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent activityIntent = new Intent(MainActivity.this,SearchActivity.class);
                                startActivity(activityIntent);
                            }
                        },500);

                        if(AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0 )
                        {
                            showInterstitialAd();
                        }
                    }
                }
        );

        //Extracting Data
        meals = getIntent().getParcelableArrayListExtra("Meals_Data");

        //Creating and initializing Fragments
        fragment_meal_list meal_list = new fragment_meal_list();

        //sending our pass in Data to Fragments
        Bundle arguments = new Bundle();
        // The list is passed on under the same key it arrived with. If the intent had no such
        // extra, meals is null and the size call in setupDrawer fails.
        arguments.putParcelableArrayList("Meals_Data",meals);

        meal_list.setArguments(arguments);

        //Calling down Methods
        setupDrawer();


        //Connecting Fragments with Activities
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace() drops the list that a recreation of the activity restores, so one list shows.
        fragmentTransaction.replace(R.id.fragment_MainContent, meal_list);
        // Committed during onCreate, before any saved state is written, so commit() needs no
        // allowing-state-loss variant.
        fragmentTransaction.commit();

        // Banner Ad.
        setupBannerAds();

    }

    /**
     * Builds the drawer's six rows and their click handling. Row position i in the listener
     * matches the order of the add calls below.
     */
    public void setupDrawer(){

        drawerLayout= (DrawerLayout)findViewById(R.id.drawer_layout);

        ImageButton navButton = (ImageButton)findViewById(R.id.btn_home);
        navButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Gravity.END matches the side that onKeyDown checks and closes.
                        drawerLayout.openDrawer(Gravity.END);

                    }
                }
        );

        //Nav Data
        List<NavItem> listData = new ArrayList<NavItem>();

        listData.add(new NavItem("قائمتي", R.drawable.ic_action_like,"0"));
        // The third argument is the badge text; this row shows the count of meals received at
        // startup, e.g. "12" for twelve meals.
        listData.add(new NavItem("الأصناف", R.drawable.ic_action_cat,""+meals.size()));
        listData.add(new NavItem("برامجنا", R.drawable.ic_menu,"+20"));
        listData.add(new NavItem("تقييم التطبيق", R.drawable.ic_action_rate,"0"));
        listData.add(new NavItem("مشاركة التطبيق", R.drawable.ic_action_share2,"0"));
        listData.add(new NavItem("راسلنا",R.drawable.ic_action_fbook,"0"));


        // One database object is captured by the listener and opened and closed again for each tap
        // on the favorites row.
        final MealDatabase mealDatabase = new MealDatabase(getApplication());

        //NavAdapter
        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(new NavListAdapter(this, R.layout.nav_list_item, listData));

        //OnClick on List Item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // The drawer closes right away, so it is already shut when the delayed action
                // starts another screen.
                drawerLayout.closeDrawers();

                AppState.clickCount++;

                Handler handler= new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Row 1 has no case, so tapping it only closes the drawer and counts
                        // toward the ad rule.
                        switch (i){
                            case 0:
                                mealDatabase.open();
                                // The field now holds the favorites, not the startup list.
                                meals = mealDatabase.getFavorites();
                                Intent activityIntent = new Intent(MainActivity.this,FavActivity.class);
                                activityIntent.putParcelableArrayListExtra("Meals_Data",meals);
                                startActivity(activityIntent);
                                // Closed only after the favorites are already in the intent and
                                // the activity has been started.
                                mealDatabase.close();
                                break;

                            case 2:
                                Intent ourAppIntent = new Intent(MainActivity.this, OurAppActivity.class);
                                startActivity(ourAppIntent);
                                break;

                            case 3:
                                rateApp();
                                break;

                            case 4:
                                // Sharing always requests an ad, so the counter check below
                                // skips this row.
                                showInterstitialAd();

                                String packageName = getPackageName();
                                // The share text ends with the store page address built from this
                                // app's package name.
                                String shareText= "يمكنك تحميل تطبيق "+ getResources().getString(R.string.app_name) +" من الرابط  " + "https://play.google.com/store/apps/details?id=" + packageName;

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                sendIntent.setType("text/plain");

                                startActivity(Intent.createChooser(sendIntent, "المشاركة مع "));
                                break;

                            case 5:
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://www.facebook.com/samplestudio"));
                                startActivity(intent);
                                break;
                        }

                    }
                },500);

                // Row 4 is left out because its delayed action calls showInterstitialAd itself;
                // otherwise one tap could show two ads.
                if(i != 4 && AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0) {
                    showInterstitialAd();
                }


            }
        });
    }

    /**
     * Chooses which banner is shown. The StartApp banner is used only when both diet_isFromAdmob
     * and diet_isCombined are false. In every other case an AdMob banner is built in code, and the
     * StartApp panel is used as a fallback when that banner fails to load.
     */
    private void setupBannerAds(){
        final LinearLayout adsPanel = (LinearLayout) findViewById(R.id.adsPanel);
        final LinearLayout admobAdsPanel = (LinearLayout) findViewById(R.id.AdmobAdsPanel);
        final LinearLayout startAppAdsPanel = (LinearLayout) findViewById(R.id.startAppAdsPanel);

        // Both keys default to true, so with no saved preferences the AdMob branch runs.
        if (!preferences.getBoolean("diet_isFromAdmob",true) && !preferences.getBoolean("diet_isCombined",true)){

            Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner1);
            startAppBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Only the StartApp panel is hidden; adsPanel keeps whatever visibility the
                    // layout gave it.
                    startAppAdsPanel.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View view) {

                }
            });
        }
        else {
            String bannerId = getString(R.string.Banar_Ads);

            if (preferences.getBoolean("diet_ChangeAdmob",false)){
                Log.e("change admob id", "changed : "+preferences.getString("diet_AdmobBanner","empty"));
                // As with the interstitial, a set flag with no stored banner id leaves the literal
                // "empty" as the unit id.
                bannerId = preferences.getString("diet_AdmobBanner", "empty");
            }
            else {
                Log.e("No Change", "No Change");
            }

            AdView mAdView = new AdView(this);
            mAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mAdView.setId(R.id.adView);
            mAdView.setAdUnitId(bannerId);
            // SMART_BANNER makes the banner as wide as the screen in its current orientation.
            mAdView.setAdSize(AdSize.SMART_BANNER);
            // Removes any view already carrying R.id.adView, so running setup again leaves one
            // banner. The new view is not attached yet, so the lookup can't find it.
            admobAdsPanel.removeView(findViewById(R.id.adView));
            admobAdsPanel.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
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
                    admobAdsPanel.setVisibility(View.GONE);
                    // On failure the StartApp panel is shown in the AdMob banner's place, so the
                    // ad area still shows something.
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Final so the delayed Runnable can read it.
        final String packageName = getPackageName();

        AppState.clickCount++;
        Handler handler= new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (item.getItemId()){
                    case R.id.action_more:
                        // Starting More Apps...
                        Uri uri = Uri.parse("https://play.google.com/store/search?q=samplestudio");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                        break;
                    case R.id.action_rate:
                        rateApp();
                        break;

                    case R.id.action_share:
                        showInterstitialAd();
                        String shareText= "يمكنك تحميل تطبيق "+ getResources().getString(R.string.app_name) +" من الرابط  " + "https://play.google.com/store/apps/details?id=" + packageName;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        sendIntent.setType("text/plain");

                        startActivity(Intent.createChooser(sendIntent, "المشاركة مع "));
                        break;

                    case android.R.id.home:
                        // The home id is handled like Back, after the same 500 ms delay.
                        onBackPressed();
                        break;
                }
            }
        },500);

        // Same counting rule as the search button and the drawer. Share is excluded because its
        // case already shows an ad.
        if(item.getItemId() != R.id.action_share && AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0) {
            showInterstitialAd();
        }

        // The delayed work is already scheduled, so the superclass result does not change what
        // happens.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the app's store page through the market: scheme. If no app handles that scheme,
     * startActivity throws ActivityNotFoundException and the web address is opened instead.
     */
    public void rateApp(){
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ignored) {
            // If Market app is not installed :
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held Back key is handled: it closes the end-side drawer if
        // that is open, otherwise it goes back. Back repeats are consumed; other keys, such as
        // volume, go on to the system.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (drawerLayout.isDrawerOpen(Gravity.END)){
                drawerLayout.closeDrawers();
            }
            else {
                onBackPressed();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a transparent loading dialog, then 500 ms later dismisses it and shows an interstitial
     * from the provider chosen in onCreate. It does nothing while AppState.isAdShowing is true.
     */
    public void showInterstitialAd(){
        if (!AppState.isAdShowing) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.show();
            // Non-cancelable, so Back cannot dismiss the dialog before the ad appears; only the
            // delayed Runnable closes it.
            dialog.setCancelable(false);


            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(dialog != null){
                        dialog.dismiss();
                    }

                    // Same key and default as in onCreate, so this picks the same provider whose
                    // ad object was created there.
                    if (preferences.getBoolean("diet_isFromAdmob", true)) {
                        interstitialAd.show();
                    } else {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                // The StartApp display listener keeps AppState.isAdShowing up to
                                // date, as the AdMob listener does in onCreate.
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
            },500);
        }

    }

}
