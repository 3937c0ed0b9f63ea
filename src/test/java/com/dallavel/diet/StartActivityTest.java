/*
 * Tests the home screen: its buttons and app list, the dialog shown on Back, the rating prompt and
 * its stored flags, the version check that can block the app, and the repeated upload of the
 * stored token. Each test builds the screen through start with one meal and the FromSplash and
 * action extras, which decide whether a prompt or a version check runs. Flags in shared
 * preferences carry from one launch to the next within a test, and the rating and block tests rely
 * on that. Network work runs on other threads against a BackendServer or a plain HttpServer, so
 * tests move the main looper's clock and then poll with await.
 */
package com.dallavel.diet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dallavel.diet.Activities.MainActivity;
import com.dallavel.diet.Activities.StartActivity;
import com.dallavel.diet.coreData.meal;
import com.dallavel.diet.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;

import static com.dallavel.diet.TestSupport.await;
import static com.dallavel.diet.TestSupport.awaitTokenUploaded;
import static com.dallavel.diet.TestSupport.installViewerOf;
import static com.dallavel.diet.TestSupport.prefs;
import static com.dallavel.diet.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The store link for this app, opened by the exit dialog, the rating prompt and the block
     * dialog.
     */
    private static final String STORE = "market://details?id=com.dallavel.diet";

    private static StartActivity start(boolean fromSplash, String action) {
        // One meal is enough; the play test checks it is passed on by name.
        ArrayList<meal> meals = new ArrayList<>();
        meals.add(new meal(1, "شوربة", "عدس", false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .putParcelableArrayListExtra("Meals_Data", meals)
                .putExtra("FromSplash", fromSplash).putExtra("action", action);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** Clicks a button of the latest alert dialog; its listener runs on the main looper. */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String uriOf(Intent intent) {
        // Reads the link the intent opens; every intent checked here carries data.
        return intent.getData().toString();
    }

    @Test
    public void homeOpensTheMealsTheAppsAndTheDeveloperPageAndAsksBeforeClosing() {
        StartActivity start = start(false, null);

        // The play button opens the meal list and hands on the meals it was given.
        start.findViewById(R.id.play).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ArrayList<meal> meals = main.getParcelableArrayListExtra("Meals_Data");
        assertEquals("شوربة", meals.get(0).getName());

        RecyclerView apps = start.findViewById(R.id.ourApps);
        RecyclerView.Adapter adapter = apps.getAdapter();
        // Nine entries; each is bound to a fresh holder and its name read, and the first is also
        // clicked.
        assertEquals(9, adapter.getItemCount());
        String[] names = new String[9];
        for (int i = 0; i < 9; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(apps, 0);
            adapter.onBindViewHolder(holder, i);
            names[i] = ((TextView) holder.itemView.findViewById(R.id.app_name)).getText().toString();
            if (i == 0) {
                // The click starts from the application context, so its intent is read from the
                // application's shadow.
                holder.itemView.performClick();
                assertEquals("https://play.google.com/store/apps/details?id=com.example.WhatsAppsPics",
                        uriOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
            }
        }
        assertEquals("حالات واتس اب", names[0]);
        assertEquals("حلويات 2016", names[1]);
        assertEquals("أخرى", names[8]);

        // txtrate opens the developer's store page.
        start.findViewById(R.id.txtrate).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example", uriOf(shadowOf(start).getNextStartedActivity()));

        // Keys other than Back are not consumed.
        assertFalse(start.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        start.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Back opens a dialog; the negative button dismisses it and the screen stays.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(start.isFinishing());
        start.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The neutral button opens the store.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(STORE, uriOf(shadowOf(start).getNextStartedActivity()));
        start.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The positive button sends the user to the home screen and finishes this one.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(start).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(start.isFinishing());
    }

    @Test
    public void ratingPromptStoresItsFlagAndThenStaysAwayUntilCleared() {
        // The showRating action, coming from the splash, makes the prompt show.
        start(true, "showRating");
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        // The positive answer stores dontshowagain1 and opens the store from the application
        // context.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("dontshowagain1", false));
        assertEquals(STORE, uriOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

        // reset clears the recorded dialog, so null below means this launch showed none.
        ShadowAlertDialog.reset();
        start(true, "showRating");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The prompt of a plain start has its own flag; "no" stores it as well.
        start(true, "android.intent.action.MAIN");
        // The plain start's prompt, answered no, stores dontshowagain.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("dontshowagain", false));
        ShadowAlertDialog.reset();
        start(true, "android.intent.action.MAIN");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Offline there is no prompt.
        prefs().edit().remove("dontshowagain").commit();
        // With the flag removed the prompt could show again, but with no active network none does.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(true, "android.intent.action.MAIN");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Starts the home screen from the splash, as a registered user, and waits for the version check. */
    private static SharedPreferences checkVersion(BackendServer backend) throws Exception {
        register(backend, "secret");
        final SharedPreferences prefs = prefs();
        // The rating prompt is turned off, so any dialog that appears comes from the version
        // check.
        prefs.edit().putBoolean("dontshowagain", true).commit();
        start(true, "android.intent.action.MAIN");
        // Five seconds of clock let a delayed check start; blockApp is stored once the reply has
        // been handled.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        await(() -> prefs.contains("blockApp"));
        return prefs;
    }

    @Test
    public void versionCheckBlocksAVersionBelowTheLowestAllowedAndTheBlockStaysOffline() throws Exception {
        // Built with 2 where the allowed-version test uses 1, which makes this check block.
        BackendServer backend = new BackendServer(0, "secret", 2);
        try {
            SharedPreferences prefs = checkVersion(backend);
            assertTrue(prefs.getBoolean("blockApp", false));
            // The check stamps when it ran and clears dontshowagain.
            assertTrue(prefs.getLong("last_check_date", 0) > 0);
            assertFalse(prefs.getBoolean("dontshowagain", true));
            // The update dialog is the latest one shown.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.update_txt) != null);

            ShadowDialog.reset();
            // Offline, a new launch still shows the block dialog, from the stored flag alone.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            start(true, "android.intent.action.MAIN");
            Dialog block = ShadowDialog.getLatestDialog();
            assertTrue(block.isShowing());
            block.findViewById(R.id.btn_update).performClick();
            // The update button first tries the store app's market link.
            assertEquals("market", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());

            // Without a store app, the store's web page opens.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // checkActivities makes starting an intent fail unless some activity handles it; only
            // https gets a handler, so the market link fails and the web page opens.
            installViewerOf("https");
            block.findViewById(R.id.btn_update).performClick();
            assertEquals("https", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void versionCheckLetsAnAllowedVersionRunAndIgnoresAWrongToken() throws Exception {
        BackendServer backend = new BackendServer(0, "secret", 1);
        try {
            SharedPreferences prefs = checkVersion(backend);
            // An allowed version stores false and shows no dialog.
            assertFalse(prefs.getBoolean("blockApp", true));
            assertNull(ShadowDialog.getLatestDialog());

            // Clearing the stored result and setting a wrong token leaves blockApp absent unless
            // the server accepts the check.
            prefs.edit().remove("blockApp").remove("last_check_date").putString("user_token", "wrong").commit();
            start(true, "android.intent.action.MAIN");
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            // The sleep lets a background request finish, and the final idle runs its callback
            // before the check.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertFalse(prefs.contains("blockApp"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aRefusedVersionCheckIsRetriedThreeTimesAndThenGivenUp() throws Exception {
        // Counted atomically, since the server's handler thread increments it while the test
        // thread reads it.
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back below to build the domain.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The body is read fully before replying; the reply is a 403 whose length, 7, matches
            // the bytes of refused.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(403, 7);
            exchange.getResponseBody().write("refused".getBytes());
            exchange.close();
        });
        refusing.start();
        try {
            // Only the domain and a token are stored, with the rating prompt off.
            prefs().edit().putString("domain", "http://127.0.0.1:" + refusing.getAddress().getPort())
                    .putString("fcm_token", "stored").putBoolean("dontshowagain", true).commit();
            start(true, "android.intent.action.MAIN");
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            // Four requests are the first try plus three retries; the extra second of waiting
            // shows no fifth follows.
            await(() -> requests.get() == 4);
            Thread.sleep(1000);
            assertEquals(4, requests.get());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void tokenUploadRepeatsEveryTwentySecondsUntilTheServerHasTheToken() throws Exception {
        BackendServer backend = new BackendServer(0, "secret", 1);
        try {
            String userId = register(backend, "secret");
            // The registered token is kept aside and then removed, so the first upload cannot
            // happen.
            String userToken = prefs().getString("user_token", null);
            prefs().edit().remove("user_token").commit();
            start(false, null);
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            // After the first attempt, the server still has no token for this user.
            assertNull(backend.fcmToken(userId));

            prefs().edit().putString("user_token", userToken).commit();
            // With the token back, twenty seconds of clock reach the next attempt, and the upload
            // is then polled for.
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            awaitTokenUploaded(backend, userId);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void updateDialogShowsTheAppNameAndCodeAndOpensTheStore() {
        StartActivity start = start(false, null);
        // showUpdateDialog is static; it takes the activity and the code string that the dialog
        // shows.
        StartActivity.showUpdateDialog(start, "42");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.update_txt)).getText().toString();
        assertTrue(text.contains(start.getString(R.string.app_name)));
        // The spaces around 42 check that the code stands as its own word in the text.
        assertTrue(text.contains(" 42 "));
        dialog.findViewById(R.id.btn_update).performClick();
        // The update button opens the store's market link.
        assertEquals("market", shadowOf(start).getNextStartedActivity().getData().getScheme());
    }
}
