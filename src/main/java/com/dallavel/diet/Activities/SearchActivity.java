/*
 * Runs a live meal search screen: every change to the search field starts a background database
 * lookup, and the matches are shown as a meal-list fragment in the result panel, or a red notice
 * when nothing matches. Shared preferences choose the ad network at startup: onCreate builds
 * either an AdMob or a StartApp interstitial, and setupBanner picks a banner the same way, falling
 * back to StartApp when the AdMob banner fails. setupNavigation loads all meals to fill a side
 * drawer whose items open other screens or rate or share the app. Each drawer click raises a
 * shared counter that periodically calls showInterstitial, and AppState.isAdShowing, set by the ad
 * listeners, stops a second ad from stacking on one already shown.
 */
package com.dallavel.diet.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavel.diet.OurApp.OurAppActivity;
import com.dallavel.diet.R;
import com.dallavel.diet.adapters.NavListAdapter;
import com.dallavel.diet.app.AppState;
import com.dallavel.diet.coreData.NavItem;
import com.dallavel.diet.coreData.meal;
import com.dallavel.diet.database.MealDatabase;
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

public class SearchActivity extends AppCompatActivity {


    /**
     * Request for the AdMob interstitial, rebuilt and reused by its close listener to load the
     * next ad.
     */
    AdRequest adRequest;
    /**
     * Created only on the AdMob path in onCreate; showInterstitial reads the same preference to
     * decide whether to use it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created only on the StartApp path in onCreate; otherwise it stays null.
     */
    private StartAppAd startAppAd;
    /**
     * Holds the ad settings (network choice and replacement unit IDs) read by onCreate,
     * showInterstitial and setupBanner.
     */
    SharedPreferences prefs;
    /**
     * Latest text in the search field, updated on every edit and copied by each SearchTask when it
     * is constructed.
     */
    String query = "";
    /**
     * All meals loaded in setupNavigation; the drawer's first item replaces it with the favorites
     * before passing it on.
     */
    ArrayList<meal> meals = new ArrayList<meal>();
    /**
     * Status line for the searching, no-results and empty-query messages; it is assigned after the
     * text listener is attached, which works because the listener only runs on later edits.
     */
    TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Preferences must be loaded before the ad setup below, which reads them.
        prefs = getSharedPreferences(AppState.PREFS_NAME, MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        toolbar.setTitle("");
        actionBar.setTitle("");
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Default StartApp ID from resources, replaced below when diet_ChangeStartApp is set.
        String startAppId = getString(R.string.startAppId);

        // Admob interstitial
        if (prefs.getBoolean("diet_isFromAdmob", true)) {
            String interstitialId = getString(R.string.full_Ads);
            // When diet_ChangeAdmob is true, the unit ID stored in preferences replaces the
            // resource ID; a missing entry yields the literal "empty".
            if (prefs.getBoolean("diet_ChangeAdmob", false)) {
                Log.e("change Interstitial", "changed : " + prefs.getString("diet_AdmobInterstitial", "empty"));
                interstitialId = prefs.getString("diet_AdmobInterstitial", "empty");
            } else Log.e("No Change", "No Change");
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialId);
            adRequest = new AdRequest.Builder()
                    .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                    .build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // Marks an ad as on screen so showInterstitial won't stack a loading dialog
                    // and another ad on top of it.
                    AppState.isAdShowing = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // load the next interstitial
                    adRequest = new AdRequest.Builder()
                            .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                            .build();
                    // Loading a fresh request after each close keeps an ad ready for the next
                    // showInterstitial call, since a shown interstitial can't be shown again.
                    interstitialAd.loadAd(adRequest);
                    AppState.isAdShowing = false;
                    super.onAdClosed();
                }
            });

        } else {
            // StartApp interstitial
            if (prefs.getBoolean("diet_ChangeStartApp", false)) {
                Log.e("change Interstitial", "changed : " + prefs.getString("diet_StartAppId", "empty"));
                startAppId = prefs.getString("diet_StartAppId", "empty");
            } else Log.e("StartApp No Change", "No Change");
            startAppAd = new StartAppAd(this);
            // The SDK is initialised with the ID chosen above, either the resource value or the
            // one from preferences.
            StartAppSDK.init(this, startAppId, false);

        }
/*-----------------------Setup Navigation bar-------------------------*/
        setupNavigation();
        /*-------------------------------------------*/

/*--------------Start Search widgets -----------------------*/
        final TextInputLayout inputSearchLayout = (TextInputLayout) findViewById(R.id.SearchTextLayout);
        // Only the text field stays visible; both search buttons and the title are hidden, so
        // searching happens as the user types.
        inputSearchLayout.setVisibility(View.VISIBLE);
        final EditText inputSearch = (EditText) findViewById(R.id.SearchTxt);
        ImageButton searchBtn = (ImageButton) findViewById(R.id.btn_search);
        searchBtn.setVisibility(View.GONE);
        Button search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.Title);
        title.setVisibility(View.GONE);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change, deletions included, starts a new search; typing "soup" letter by
                // letter launches four tasks, for "s", "so", "sou" and "soup".
                query = s.toString();
                if (!query.isEmpty()) {
                    new SearchTask().execute();
                } else {
                    // Clearing the field shows a red prompt asking for at least one word; the
                    // result list from the previous search stays in the panel.
                    resultText.setText("انت لم تكتب ما تود البحث عنه , يرجى كتابة كلمة واحدة على الاقل من أجل البحث");
                    resultText.setTextColor(Color.RED);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        resultText = (TextView) findViewById(R.id.search_result);
/*----------------End Search widgets------------------------*/
/*------------------------------------- Start Banar -----------------------*/
        setupBanner();

    }

    /**
     * Runs one database search off the main thread and puts the outcome in the result panel;
     * execute() uses AsyncTask's serial executor, so tasks started by successive edits finish in
     * the order they were started.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty and is replaced by the database's list in doInBackground.
         */
        ArrayList<meal> results = new ArrayList<>();
        // The text typed when the task was created, read on the main thread.
        final String text = query;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the search, showing a blue "searching" message.
            resultText.setText("يتم الأن البحث");
            resultText.setTextColor(Color.BLUE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each task opens its own MealDatabase and closes it before returning.
            MealDatabase db = new MealDatabase(getApplication());
            db.open();
            // Searches for the text copied at construction, not the live query field, which may
            // have changed since.
            results = db.search(text);
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so the fragment transaction and text updates here are
            // allowed.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // An empty result also removes the result list of an earlier search.
            if (results.isEmpty()) {
                resultText.setText("لا يوجد نتائج , يمكنك البحث عن كلمات أخرى");
                resultText.setTextColor(Color.RED);
                // findFragmentById returns null before the first successful search, and then there
                // is nothing to remove.
                Fragment shown = fm.findFragmentById(R.id.result_panel);
                if (shown != null) {
                    transaction.remove(shown).commit();
                }
            } else {
                fragment_meal_list fragment_list = new fragment_meal_list();
                Bundle args = new Bundle();
                // The matches go to the fragment through its arguments, under the same Meals_Data
                // key the navigation intents use.
                args.putParcelableArrayList("Meals_Data", results);
                fragment_list.setArguments(args);
                // Replaces the list of an earlier search, so result_panel holds one list.
                transaction.replace(R.id.result_panel, fragment_list);
                transaction.commit();
            }

        }
    }

    /**
     * Wires the menu button to open the drawer from the end edge and fills the drawer list; the
     * meal count on the second item comes from a getMeals call made on the main thread.
     */
    public void setupNavigation() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageButton btn_Menu = (ImageButton) findViewById(R.id.btn_home);
        btn_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.END);
            }
        });
/*-----------------Start nav_List ---------------------*/
// Open the helper
        final MealDatabase mealDatabase = new MealDatabase(this.getApplication());
        mealDatabase.open();
        // meals is read here and later passed to MainActivity by drawer item 1.
        meals = mealDatabase.getMeals();
        mealDatabase.close();
        List<NavItem> navItems = new ArrayList<NavItem>();
        // Item positions 0 to 5 must match the cases of the switch in the click handler below; the
        // third argument is a string such as the meal count.
        navItems.add(new NavItem("قائمتي", R.drawable.ic_action_like, "0"));
        navItems.add(new NavItem("الأصناف", R.drawable.ic_action_cat, meals.size() + ""));
        navItems.add(new NavItem("برامجنا", R.drawable.ic_menu, "+20"));
        navItems.add(new NavItem("تقييم التطبيق", R.drawable.ic_action_rate, "0"));
        navItems.add(new NavItem("مشاركة التطبيق", R.drawable.ic_action_share2, "0"));
        navItems.add(new NavItem("راسلنا", R.drawable.ic_action_fbook, "0"));
        ListView listView = (ListView) findViewById(R.id.listView);
        NavListAdapter navListAdapter = new NavListAdapter(this, R.layout.nav_list_item, navItems);
        listView.setAdapter(navListAdapter);

        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                                                drawer.closeDrawers();
                                                // Every drawer click counts toward the ad threshold
                                                // kept in AppState.
                                                AppState.clickCount++;
                                                // Handle item click after the drawer has closed
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        switch (position) {
                                                            case 0: {
                                                                // Reopens the database closed in setupNavigation,
                                                                // replaces meals with the favorites for FavActivity,
                                                                // and finishes so this search screen leaves the back
                                                                // stack.
                                                                mealDatabase.open();
                                                                meals = mealDatabase.getFavorites();
                                                                Intent i = new Intent(SearchActivity.this, FavActivity.class);
                                                                i.putParcelableArrayListExtra("Meals_Data", SearchActivity.this.meals);
                                                                startActivity(i);
                                                                mealDatabase.close();
                                                                finish();
                                                                break;
                                                            }
                                                            case 1: {
                                                                // Passes the meal list loaded in setupNavigation and
                                                                // finishes this screen.
                                                                Intent i_main = new Intent(SearchActivity.this, MainActivity.class);
                                                                i_main.putParcelableArrayListExtra("Meals_Data", meals);
                                                                startActivity(i_main);
                                                                finish();
                                                                break;
                                                            }
                                                            case 2: {
                                                                // Opens without finishing, so pressing back returns
                                                                // here.
                                                                Intent i_our = new Intent(SearchActivity.this, OurAppActivity.class);
                                                                startActivity(i_our);
                                                                break;
                                                            }
                                                            case 3: {
                                                                // rate the app
                                                                try {
                                                                    // Tries the store app's market URI first; if no
                                                                    // activity handles it, the ActivityNotFoundException
                                                                    // leads to the web page instead.
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                                } catch (ActivityNotFoundException ex) {
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                                }
                                                                break;
                                                            }
                                                            case 4: {
                                                                // share the app

                                                                String shareBody = "يمكنك تحميل تطبيق " + getResources().getString(R.string.app_name) + " من الرابط  https://play.google.com/store/apps/details?id=" + appPackageName;

                                                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                                sharingIntent.setType("text/plain");
                                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                                startActivity(Intent.createChooser(sharingIntent, "المشاركة مع "));
                                                                break;
                                                            }
                                                            case 5: {
                                                                // open the Facebook page
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("https://www.facebook.com/example.page"));
                                                                startActivity(intent);
                                                                break;
                                                            }

                                                        }
                                                    }
                                                }, 500);
                                                // Runs at once, not after the delay; with
                                                // actionsToDisplayAds set to 3, clicks 3, 6 and 9
                                                // trigger an ad while clicks 1, 2 and 4 do not.
                                                if (AppState.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppState.clickCount != 0) {
                                                    showInterstitial();
                                                }
                                            }
                                        }
        );

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the system back
        // button.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // toolbar back arrow clicked
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a transparent loading dialog for 500 ms, then the interstitial of the network chosen
     * in preferences; does nothing while AppState.isAdShowing is true.
     */
    public void showInterstitial() {
        if (!AppState.isAdShowing) {

            // display loading...
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.show();
            // Not cancelable, so the user can't dismiss the loading dialog before the ad appears.
            dialog.setCancelable(false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) dialog.dismiss();
                    // Reads the same preference as onCreate, so it picks the ad object created
                    // there.
                    if (prefs.getBoolean("diet_isFromAdmob", true)) {
                        interstitialAd.show();
                    } else {
                        // StartApp reports display and hide through this listener rather than the
                        // AdMob one, and keeps AppState.isAdShowing in step the same way.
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

    /**
     * Chooses the banner network; since diet_isCombined defaults to true, the StartApp-only branch
     * runs only when both flags are stored as false.
     */
    private void setupBanner() {
        final LinearLayout adsPanel = (LinearLayout) findViewById(R.id.adsPanel);
        final LinearLayout admobPanel = (LinearLayout) findViewById(R.id.AdmobAdsPanel);
        final LinearLayout startAppPanel = (LinearLayout) findViewById(R.id.startAppAdsPanel);
        // For example, diet_isFromAdmob false with diet_isCombined true still loads the AdMob
        // banner, with the StartApp panel as its fallback on failure.
        if (prefs.getBoolean("diet_isFromAdmob", true) || prefs.getBoolean("diet_isCombined", true)) {
            String bannerId = getString(R.string.Banar_Ads);
            if (prefs.getBoolean("diet_ChangeAdmob", false)) {
                Log.e("change admob id", "changed : " + prefs.getString("diet_AdmobBanner", "empty"));
                bannerId = prefs.getString("diet_AdmobBanner", "empty");
            } else Log.e("No Change", "No Change");
            AdView mAdView = new AdView(this);
            mAdView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mAdView.setId(R.id.adView);
            mAdView.setAdUnitId(bannerId);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            // Removing any view with the adView ID before adding keeps a single banner in the
            // panel if this runs again.
            admobPanel.removeView(findViewById(R.id.adView));
            admobPanel.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("AdmobAdsPanel", "visible");
                    // Both the AdMob panel and the outer ads panel are made visible once a banner
                    // has loaded.
                    admobPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("onAdFailedToLoad", "onAdFailedToLoad");
                    // On failure the AdMob panel is hidden and the StartApp banner from the layout
                    // is shown instead.
                    admobPanel.setVisibility(View.GONE);
                    startAppPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }
            });
        } else {

            // The StartApp banner is declared in the layout; only its listener is set here.
            Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner1);
            startAppBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    startAppPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Only the StartApp panel is hidden on failure; adsPanel keeps whatever
                    // visibility it had.
                    startAppPanel.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View view) {

                }
            });
        }

    }

}
