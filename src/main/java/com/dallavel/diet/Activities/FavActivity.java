/*
 * Runs the favourites screen. It puts the meal list passed in the launching intent under
 * "Meals_Data" into a meal-list fragment, builds a navigation drawer from the meal database, and
 * sets up interstitial and banner ads chosen by saved preferences. The search button, the drawer
 * rows and the menu items all follow the same pattern. Each raises the shared AppState.clickCount,
 * posts its real action 500 ms later, and at once calls showInterstitial when the count reaches a
 * multiple of Splash_Screen.actionsToDisplayAds. The preference "diet_isFromAdmob" is read in
 * onCreate to create either interstitialAd or startAppAd, and read again in showInterstitial to
 * pick which one to show.
 */
package com.dallavel.diet.Activities;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class FavActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    SharedPreferences prefs;
    /**
     * Created in onCreate only when "diet_isFromAdmob" is false.
     */
    private StartAppAd startAppAd;
    ArrayList<meal> mealsData;
    /**
     * Loaded from the database in setupDrawer and handed to MainActivity by drawer row 1.
     */
    ArrayList<meal> allMeals;
    /**
     * Created in onCreate only when "diet_isFromAdmob" is true or unset.
     */
    private InterstitialAd interstitialAd;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar, title, search button, drawer, fragment container and ad panels used below
        // are all looked up in this layout.
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.prefs = this.getSharedPreferences(AppState.PREFS_NAME, Context.MODE_PRIVATE);

        this.setSupportActionBar(toolbar);
        toolbar.setTitle("");
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        // The up indicator stays hidden; the drawer is opened by the btn_home button set up in
        // setupDrawer instead.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("");

        TextView Title = (TextView) findViewById(R.id.Title);
        Title.setText("قائمتي المفضلة");

        String startApp_id = getString(R.string.startAppId); //startApp id
        // With no stored value the default is true, so the AdMob interstitial is used unless the
        // preference was saved as false.
        if (prefs.getBoolean("diet_isFromAdmob", true)) {

            String fullAdsId = getString(R.string.full_Ads);
            // When "diet_ChangeAdmob" is true, the unit id comes from preferences. If that key was
            // never stored, the id becomes the literal "empty".
            if (prefs.getBoolean("diet_ChangeAdmob", false)) {

                Log.e("change Interstitial", "changed : " + prefs.getString("diet_AdmobInterstitial", "empty"));
                fullAdsId = prefs.getString("diet_AdmobInterstitial", "empty");
            } else {
                Log.e("No Change", "No Change");
            }

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(fullAdsId);

            // The request registers one test device, so only that device receives test ads from
            // this request.
            adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
            interstitialAd.loadAd(adRequest);

            // isAdShowing lets showInterstitial skip while an ad is open. onAdClosed loads a new ad
            // so the next show has one ready.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    AppState.isAdShowing = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
                    interstitialAd.loadAd(adRequest);

                    AppState.isAdShowing = false;
                    super.onAdClosed();
                }
            });
        } else {

            // When "diet_ChangeStartApp" is true, the id from resources is replaced with the
            // stored "diet_StartAppId".
            if (prefs.getBoolean("diet_ChangeStartApp", false)) {

                Log.e("change Interstitial", "changed : " + prefs.getString("diet_StartAppId", "empty"));
                startApp_id = prefs.getString("diet_StartAppId", "empty");
            } else {
                Log.e("StartApp No Change", "No Change");
            }

            startAppAd = new StartAppAd(this);
            StartAppSDK.init(this, startApp_id, false);

        }

        ImageButton search_btn = (ImageButton) findViewById(R.id.btn_search);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickCount is a shared static counter, so actions on other screens count
                // towards the same ad interval.
                AppState.clickCount++;

                // The Handler is created on the UI thread, so the delayed runnable opens
                // SearchActivity on that thread about 500 ms later. The ad check below runs right
                // away, so the loading dialog from showInterstitial appears before the screen
                // changes.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FavActivity.this, SearchActivity.class);
                        startActivity(intent);

                    }
                }, 500);


                // Example: if actionsToDisplayAds is 3, the 3rd, 6th and 9th counted actions show
                // an ad. actionsToDisplayAds must be non-zero or the modulo throws
                // ArithmeticException.
                if (AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0) {
                    showInterstitial();
                }

            }
        });

        // The launching intent must supply "Meals_Data"; if it is missing this is null and the
        // toString call below throws NullPointerException.
        mealsData = getIntent().getParcelableArrayListExtra("Meals_Data");


        fragment_meal_list fragment = new fragment_meal_list();
        Bundle bundle = new Bundle();

        // The fragment reads the same list back from its arguments under the same key.
        bundle.putParcelableArrayList("Meals_Data", mealsData);
        Log.e("cat " + this.mealsData.toString(), "data : " + this.mealsData.toString());
        fragment.setArguments(bundle);


        // Runs before the fragment commit; it also fills allMeals, which drawer row 1 needs.
        setupDrawer();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in fragment_MainContent before adding this one.
        fragmentTransaction.replace(R.id.fragment_MainContent, fragment);
        fragmentTransaction.commit();

        loadBanner();
    }

    /**
     * Wires btn_home to open the drawer, reads every meal so the categories row can show a count,
     * and fills the drawer list. Each row's position in listMenu is the index the click listener
     * switches on, so adding, removing or reordering rows changes what each row does.
     */
    public void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageButton navButton = (ImageButton) findViewById(R.id.btn_home);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.END opens the drawer on the end edge, which is the left edge in a
                // right-to-left layout.
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        MealDatabase mealDatabase;
        List<NavItem> listMenu = new ArrayList<NavItem>();

        mealDatabase = new MealDatabase(getApplication());
        // The database is opened only for this one read and closed right after.
        mealDatabase.open();
        allMeals = mealDatabase.getMeals();
        mealDatabase.close();

        // The third NavItem argument is a badge text. Row 0 has no case in the switch below, so
        // tapping it only closes the drawer and counts a click.
        listMenu.add(new NavItem("قائمتي", R.drawable.ic_action_like, "0"));
        // Example: with 40 meals in the database, this row's badge reads "40".
        listMenu.add(new NavItem("الأصناف", R.drawable.ic_action_cat, "" + allMeals.size()));
        listMenu.add(new NavItem("برامجنا", R.drawable.ic_menu, "+20"));
        listMenu.add(new NavItem("تقييم التطبيق", R.drawable.ic_action_rate, "0"));
        listMenu.add(new NavItem("مشاركة التطبيق", R.drawable.ic_action_share2, "0"));
        listMenu.add(new NavItem("راسلنا", R.drawable.ic_action_fbook, "0"));

        //set adapter
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new NavListAdapter(this, R.layout.nav_list_item, listMenu));


        //add listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int i, long l) {
                // The drawer is closed at once, while the selected action waits 500 ms.
                drawerLayout.closeDrawers();

                AppState.clickCount++;

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (i) {

                            case 3:
                                openRating();
                                break;
                            case 1:

                                // Opens the main list with every meal and finishes this activity,
                                // so going back does not return to favourites.
                                Intent intent = new Intent(FavActivity.this, MainActivity.class);
                                intent.putParcelableArrayListExtra("Meals_Data", allMeals);
                                startActivity(intent);
                                mealDatabase.close();
                                finish();
                                break;
                            case 4:
                                // Sharing always shows an interstitial here, so the count-based
                                // check below skips this row.
                                showInterstitial();

                                final String appPackageName = getPackageName();
                                // The share text is built from the app name and this package's
                                // store page, so it follows the installed package id.
                                String text = "يمكنك تحميل تطبيق " + getResources().getString(R.string.app_name) + " من الرابط  https://play.google.com/store/apps/details?id=" + appPackageName;
                                Intent textIntent = new Intent(Intent.ACTION_SEND);
                                textIntent.setType("text/plain");
                                textIntent.putExtra(Intent.EXTRA_TEXT, text);
                                startActivity(Intent.createChooser(textIntent, "المشاركة مع "));
                                break;
                            case 2:
                                Intent ouApp = new Intent(FavActivity.this, OurAppActivity.class);
                                startActivity(ouApp);

                                break;
                            case 5:
                                // ACTION_VIEW with a web URI hands the page to whatever app
                                // handles it, usually a browser.
                                Intent pageIntent = new Intent(Intent.ACTION_VIEW);
                                pageIntent.setData(Uri.parse("https://www.facebook.com/sampledeveloper"));
                                startActivity(pageIntent);
                                break;
                        }
                    }
                }, 500);

                // The count check excludes row 4, which has already shown its ad. Example: with
                // actionsToDisplayAds 2, a share on click 4 shows only one ad, not two.
                if (i != 4 && AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0) {
                    showInterstitial();
                }

            }
        });
    }

    /**
     * Loads an AdMob banner when either "diet_isFromAdmob" or "diet_isCombined" is true, and falls
     * back to the StartApp panel if that banner fails. Otherwise it only listens to the StartApp
     * banner already in the layout.
     */
    private void loadBanner() {

        final LinearLayout adsPanel = (LinearLayout) findViewById(R.id.adsPanel);
        final LinearLayout admobAdsPanel = (LinearLayout) findViewById(R.id.AdmobAdsPanel);
        final LinearLayout startAppAdsPanel = (LinearLayout) findViewById(R.id.startAppAdsPanel);

        // Both preferences default to true, so with nothing stored the AdMob banner is used. The
        // StartApp-only branch runs only when both are stored as false.
        if ((prefs.getBoolean("diet_isFromAdmob", true)) || (prefs.getBoolean("diet_isCombined", true))) {

            String bannerAdsId = getString(R.string.Banar_Ads);
            if (prefs.getBoolean("diet_ChangeAdmob", false)) {

                Log.e("change admob id", "changed : " + prefs.getString("diet_AdmobBanner", "empty"));
                bannerAdsId = prefs.getString("diet_AdmobBanner", "empty");
            } else {
                Log.e("No Change", "No Change");
            }

            final AdView adView = new AdView(FavActivity.this);
            adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.setId(R.id.adView);
            adView.setAdUnitId(bannerAdsId);
            adView.setAdSize(AdSize.SMART_BANNER);
            // Any earlier view with id adView is removed before the new one is added, so repeated
            // calls leave one banner in the panel.
            admobAdsPanel.removeView(findViewById(R.id.adView));
            admobAdsPanel.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("AdmobAdsPanel", "visible");
                    // The outer panel and the AdMob panel become visible only once a banner has
                    // actually loaded.
                    adsPanel.setVisibility(View.VISIBLE);
                    admobAdsPanel.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    Log.e("onAdFailedToLoad", "onAdFailedToLoad");
                    // On failure the outer panel is still shown, but the AdMob panel is hidden and
                    // the StartApp panel takes its place.
                    adsPanel.setVisibility(View.VISIBLE);
                    admobAdsPanel.setVisibility(View.GONE);
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                }
            });
        } else {

            Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner1);
            startAppBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    startAppAdsPanel.setVisibility(View.VISIBLE);

                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Only the StartApp panel is hidden; adsPanel keeps whatever visibility it
                    // already had.
                    startAppAdsPanel.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View view) {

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


    /**
     * Counts the click and posts the menu action 500 ms later, then returns super's result at
     * once, before that action runs.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        final String appPackageName = getPackageName();


        AppState.clickCount++;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (menuItem.getItemId()) {

                    case R.id.action_rate:
                        openRating();
                        break;
                    case R.id.action_more:

                        // Opens a store search page through ACTION_VIEW.
                        Uri webpage = Uri.parse("https://play.google.com/store/search?q=sampledeveloper");
                        Intent openUrl = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(openUrl);

                        break;
                    case R.id.action_share:
                        String text = "يمكنك تحميل تطبيق " + getResources().getString(R.string.app_name) + " من الرابط  https://play.google.com/store/apps/details?id=" + appPackageName;
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(share, "المشاركة مع "));

                        break;
                    // The toolbar home item acts like the back button.
                    case android.R.id.home:
                        onBackPressed();
                        break;
                }
            }
        }, 500);

        if (AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0) {
            showInterstitial();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void openRating() {
        final String appPackageName = getPackageName();
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);

        } catch (ActivityNotFoundException anfe) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intent);

        }
    }

    /**
     * Does nothing while AppState.isAdShowing is true. Otherwise it shows a transparent,
     * title-less loading dialog for 500 ms, then dismisses it and shows the interstitial from the
     * provider chosen in onCreate.
     */
    public void showInterstitial() {
        if (!AppState.isAdShowing) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.show();
            // With cancelable off, the back key cannot close the dialog before the delayed
            // runnable dismisses it.
            dialog.setCancelable(false);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    if (dialog != null)
                        dialog.dismiss();

                    // This is the same preference and default as in onCreate, so it picks the ad
                    // object that was created there.
                    if (prefs.getBoolean("diet_isFromAdmob", true)) {

                        interstitialAd.show();

                    } else {
                        // The listener keeps AppState.isAdShowing in step with the StartApp ad, as
                        // the AdListener in onCreate does for AdMob.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad arg0) {

                                // isAdShowing is cleared when the ad is hidden. adNotDisplayed
                                // leaves it untouched because adDisplayed never set it.
                                AppState.isAdShowing = false;
                            }

                            @Override
                            public void adDisplayed(Ad arg0) {

                                AppState.isAdShowing = true;
                            }

                            @Override
                            public void adNotDisplayed(Ad arg0) {

                            }

                            @Override
                            public void adClicked(Ad arg0) {

                            }
                        });
                    }
                }
            }, 500);


        }
    }
}
