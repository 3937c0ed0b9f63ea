/*
 * Checks the launch screen against a local BackendServer: it copies Remote Config values into the
 * app's shared preferences, registers the device once a domain and code are known, and then opens
 * the home screen with the meals. A server built with the code secret is created before each test
 * and stopped after it. Tests that clear the Remote Config file property make the fetch fail and
 * seed preferences themselves. Background results are waited for with await, while the periodic
 * registration check runs only when the main looper's clock is moved forward.
 */
package com.dallavel.diet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.dallavel.diet.Activities.Splash_Screen;
import com.dallavel.diet.Activities.StartActivity;
import com.dallavel.diet.coreData.meal;
import com.dallavel.diet.stub.BackendServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import static com.dallavel.diet.TestSupport.await;
import static com.dallavel.diet.TestSupport.prefs;
import static com.dallavel.diet.TestSupport.publishRemoteConfig;
import static com.dallavel.diet.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * A new server for each test, so a registration made in one test is not seen in the next.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // The code given here is the one registration must send; the second test stores a
        // different one to be refused.
        backend = new BackendServer(0, "secret", 1);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void startStoresRemoteConfigRegistersAndOpensStartWithTheMeals() throws Exception {
        // Each published key matches the preference key read back below, except
        // diet_ActionsDisplayAds.
        publishRemoteConfig("domain", backend.url(), "security_code", "secret",
                "diet_isFromAdmob", "false", "diet_isCombined", "true",
                "diet_ChangeAdmob", "true", "diet_AdmobBanner", "ca-app-pub-1/banner",
                "diet_AdmobInterstitial", "ca-app-pub-1/full",
                "diet_ChangeStartApp", "true", "diet_StartAppId", "200", "diet_ActionsDisplayAds", "3");
        // A device has an id, which the registration sends.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Launched the way the launcher starts it; the action arrives at the home screen as the
        // action extra.
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final SharedPreferences prefs = prefs();

        // Waits on the last value stored: diet_ActionsDisplayAds is kept as an int under
        // NumberOfActionsToDisplayAds, here 3.
        await(() -> prefs.contains("NumberOfActionsToDisplayAds"));
        assertEquals(backend.url(), prefs.getString("domain", null));
        assertEquals("secret", prefs.getString("security_code", null));
        assertFalse(prefs.getBoolean("diet_isFromAdmob", true));
        assertTrue(prefs.getBoolean("diet_isCombined", false));
        assertTrue(prefs.getBoolean("diet_ChangeAdmob", false));
        assertEquals("ca-app-pub-1/banner", prefs.getString("diet_AdmobBanner", null));
        assertEquals("ca-app-pub-1/full", prefs.getString("diet_AdmobInterstitial", null));
        assertTrue(prefs.getBoolean("diet_ChangeStartApp", false));
        assertEquals("200", prefs.getString("diet_StartAppId", null));
        assertEquals(3, prefs.getInt("NumberOfActionsToDisplayAds", 0));

        // The periodic check registers the user once Remote Config has given the domain.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Registration goes over the network, so the token is polled for after the ten seconds of
        // clock.
        await(() -> prefs.contains("user_token"));
        assertNotNull(prefs.getString("user_id", null));

        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent start = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        ArrayList<meal> meals = start.getParcelableArrayListExtra("Meals_Data");
        // The launch hands six meals to the home screen and marks it as coming from the splash.
        assertEquals(6, meals.size());
        assertTrue(start.getBooleanExtra("FromSplash", false));
        assertEquals("android.intent.action.MAIN", start.getStringExtra("action"));
        // The splash finishes once it has handed over.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedFetchStoresNothingAndARefusedOrOfflineRegistrationStoresNoUser() throws Exception {
        // Without the file property no config is published, so the fetch fails.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        final SharedPreferences prefs = prefs();
        // The domain is right but the stored code is not the server's secret, so registration is
        // refused.
        prefs.edit().putString("domain", backend.url()).putString("security_code", "wrong").commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        final Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();

        // The meals still load and the home screen opens.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // A failed fetch writes none of the config keys, including this one.
        assertFalse(prefs.contains("NumberOfActionsToDisplayAds"));
        assertFalse(prefs.contains("user_id"));

        // Offline, the periodic check registers no one, even with the right code.
        prefs.edit().putString("security_code", "secret").commit();
        // No active network, so the check must not register even with the right code.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The sleep gives a background request time to finish, and the last idle runs any callback
        // it posted; without both, the assertion could pass before a late registration lands.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.contains("user_id"));
    }

    @Test
    public void theCheckStopsOnceAUserIsStored() throws Exception {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        // register stores a user before launch, so the first check finds one.
        register(backend, "secret");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.buildActivity(Splash_Screen.class).setup();

        // A check that still ran would register the install again.
        prefs().edit().remove("user_id").commit();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // No user came back, so no check ran after the stored user was seen.
        assertFalse(prefs().contains("user_id"));
    }
}
