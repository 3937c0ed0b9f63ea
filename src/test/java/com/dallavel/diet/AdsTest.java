/*
 * Robolectric tests of the banner panels and interstitials across the app's screens. Every test
 * starts from a cleared shared counter with an interstitial due every second action, since
 * AppState's static fields outlive a single test. Screens are launched with all meals through
 * TestSupport, and the main looper is idled before panels are read; interstitial tests drive menu
 * taps and step the looper until AppState reports an interstitial showing.
 */
package com.dallavel.diet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dallavel.diet.Activities.FavActivity;
import com.dallavel.diet.Activities.MainActivity;
import com.dallavel.diet.Activities.SearchActivity;
import com.dallavel.diet.Activities.Splash_Screen;
import com.dallavel.diet.Activities.StartActivity;
import com.dallavel.diet.OurApp.OurAppActivity;
import com.dallavel.diet.app.AppState;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.dallavel.diet.TestSupport.allMeals;
import static com.dallavel.diet.TestSupport.launch;
import static com.dallavel.diet.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads of every screen, through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void everySecondAction() {
        // Static fields keep their values between tests in the same JVM, so each test resets them
        // here.
        AppState.clickCount = 0;
        AppState.isAdShowing = false;
        Splash_Screen.actionsToDisplayAds = 2;
    }

    private static <T extends Activity> T launchAndLoadAds(Class<T> screen) {
        T activity = launch(screen, allMeals());
        // Runs posted work, such as ad loading, so the panels have their final visibility before
        // they are read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The visibility of the ads panel, the AdMob panel and the StartApp panel. */
    private static String panels(Activity screen) {
        // Gives three characters, V for visible and - otherwise; for example VV- means the ads
        // panel and the AdMob panel show and the StartApp panel does not.
        return visible(screen, R.id.adsPanel) + visible(screen, R.id.AdmobAdsPanel) + visible(screen, R.id.startAppAdsPanel);
    }

    private static String visible(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
    }

    /** Runs the main looper task by task until an interstitial shows. */
    private static void runUntilAnAdShows() {
        // Capped at twenty tasks so an interstitial that never shows ends in the assertion below
        // instead of an endless loop.
        for (int i = 0; i < 20 && !AppState.isAdShowing; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(AppState.isAdShowing);
    }

    @Test
    public void theBannerOfTheNetworkThatThePrefsChooseShowsItsPanels() {
        MainActivity main = launchAndLoadAds(MainActivity.class);
        // With default prefs the AdMob panel shows and holds exactly one child, the AdView.
        assertEquals("VV-", panels(main));
        ViewGroup admob = main.findViewById(R.id.AdmobAdsPanel);
        assertEquals(1, admob.getChildCount());
        assertTrue(admob.findViewById(R.id.adView) instanceof AdView);

        // Prefs are read at each launch: in combined mode the AdMob panel still shows, and with
        // both flags off the StartApp panel shows instead.
        prefs().edit().putBoolean("diet_isFromAdmob", false).putBoolean("diet_isCombined", true).commit();
        assertEquals("VV-", panels(launchAndLoadAds(SearchActivity.class)));

        prefs().edit().putBoolean("diet_isCombined", false).commit();
        assertEquals("V-V", panels(launchAndLoadAds(FavActivity.class)));
        assertEquals("V-V", panels(launchAndLoadAds(StartActivity.class)));
    }

    @Test
    public void overriddenAdIdsReplaceTheBuiltInOnesAndAMissingOneFallsBackToStartApp() {
        // While diet_ChangeAdmob is set, the stored banner id is used and the AdMob panel still
        // shows.
        prefs().edit().putBoolean("diet_ChangeAdmob", true).putString("diet_AdmobBanner", "ca-app-pub-9/banner").commit();
        assertEquals("VV-", panels(launchAndLoadAds(OurAppActivity.class)));

        // With the flag set and no id stored, the banner asks for the unit "empty", which fails.
        prefs().edit().remove("diet_AdmobBanner").commit();
        assertEquals("V-V", panels(launchAndLoadAds(StartActivity.class)));
        MainActivity main = launchAndLoadAds(MainActivity.class);
        assertEquals("V-V", panels(main));

        // Nor does the interstitial of that unit load, so its turn shows nothing.
        main.showInterstitialAd();
        // Gives the interstitial half a second of looper time to show before asserting that none
        // did.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(AppState.isAdShowing);
    }

    @Test
    public void anInterstitialFollowsTheLoadingDialogOnEveryNthActionOfAnyScreenAndNoneWhileOneShows() {
        MainActivity main = launchAndLoadAds(MainActivity.class);
        // The first counted action is below the threshold, so no loading dialog opens.
        shadowOf(main).clickMenuItem(R.id.action_more);
        assertNull(ShadowDialog.getLatestDialog());

        FavActivity fav = launchAndLoadAds(FavActivity.class);
        shadowOf(fav).clickMenuItem(R.id.action_more);
        // The second action, on another screen, shares the static counter, so it reaches the
        // threshold and a loading dialog shows first.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        runUntilAnAdShows();
        assertFalse(loading.isShowing());

        // Clears recorded dialogs so a null latest dialog below proves the next taps opened none.
        ShadowDialog.reset();
        shadowOf(fav).clickMenuItem(R.id.action_more);
        shadowOf(fav).clickMenuItem(R.id.action_more);
        // Both taps come while the interstitial is still flagged as showing, so neither opens a
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper();
        // Idling lets the shown interstitial finish, after which the flag is expected to be clear.
        assertFalse(AppState.isAdShowing);

        // StartApp's interstitial, when the prefs choose it.
        prefs().edit().putBoolean("diet_isFromAdmob", false).commit();
        OurAppActivity apps = launchAndLoadAds(OurAppActivity.class);
        shadowOf(apps).clickMenuItem(R.id.action_more);
        shadowOf(apps).clickMenuItem(R.id.action_more);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runUntilAnAdShows();
        ShadowLooper.idleMainLooper();
        assertFalse(AppState.isAdShowing);

        // Each menu tap counts as an action, so the next one shows none.
        ShadowDialog.reset();
        shadowOf(apps).clickMenuItem(R.id.action_more);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
