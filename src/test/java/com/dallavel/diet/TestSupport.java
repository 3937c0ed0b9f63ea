package com.dallavel.diet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.dallavel.diet.app.AppState;
import com.dallavel.diet.coreData.meal;
import com.dallavel.diet.database.MealDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.dallavel.diet.stub.BackendServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the app's prefs, a Remote Config file for a run, and waiting on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppState.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Registers a user with the backend, as the start does, and stores what the start stores. */
    public static String register(BackendServer backend, String securityCode) throws Exception {
        // setDoOutput makes this a POST, which the form body needs.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/api/addUser.php").openConnection();
        connection.setDoOutput(true);
        // The code is sent unencoded, so it must hold no '&', '+' or '%', which the backend's form
        // decoding would split or change.
        connection.getOutputStream().write(("security_code=" + securityCode).getBytes(StandardCharsets.UTF_8));
        // An answer without user_profile, such as the backend's {"state": false} for a wrong code,
        // throws JSONException here and fails the test.
        JSONObject user = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("user_profile").getJSONObject(0);
        // commit writes at once, so the screen that starts next already reads these values.
        prefs().edit().putString("domain", backend.url()).putString("security_code", securityCode)
                .putString("user_id", user.getString("user_id")).putString("user_token", user.getString("user_token")).commit();
        return user.getString("user_id");
    }

    /** Publishes the key and value pairs as this run's Remote Config. */
    public static void publishRemoteConfig(String... keysAndValues) throws Exception {
        Properties values = new Properties();
        // Values go in as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The file stays until the JVM exits, so any later fetch in the run can still read it.
        File file = File.createTempFile("remote-config", ".properties");
        file.deleteOnExit();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            values.store(writer, null);
        }
        // Only the path is set; the app sees these values after its next fetch and
        // activateFetched.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
    }

    /** All the meals that the app ships. */
    public static ArrayList<meal> allMeals() {
        MealDatabase database = new MealDatabase(RuntimeEnvironment.getApplication());
        database.open();
        ArrayList<meal> meals = database.getMeals();
        database.close();
        return meals;
    }

    /** Starts a screen as Android does, with the meals as "Meals_Data". */
    public static <T extends Activity> T launch(Class<T> screen, ArrayList<meal> meals) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putParcelableArrayListExtra("Meals_Data", meals);
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a row of the screen's drawer and lets its delayed action run. */
    public static void tapDrawerRow(Activity screen, int position) {
        ListView rows = screen.findViewById(R.id.listView);
        // The row's position is also passed as its id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // Only actions delayed by 500 ms or less run; longer ones stay queued.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Picks a menu item and lets its delayed action run. */
    public static void pickMenuItem(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** The screen that the activity started last, or the address that it opened. */
    public static String started(Activity screen) {
        // This takes the intent off the queue, so a second call gives the next one; it is null
        // when nothing was started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // A share goes through a chooser; the text it would send is returned. The typed
            // getParcelableExtra needs API 33 or later.
            return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        }
        // A short class name in the app's package keeps a leading dot.
        return intent.getData() != null ? intent.getData().toString() : intent.getComponent().getShortClassName();
    }

    /** Installs an app that views addresses of the scheme, such as a store app or a browser. */
    public static void installViewerOf(String scheme) throws Exception {
        ComponentName viewer = new ComponentName("viewer." + scheme, "Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Activities started from implicit intents only match filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity must be known before a filter is added for it, or NameNotFoundException is
        // thrown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Waits until this install's token is stored, and checks that the backend has it too. */
    public static void awaitTokenUploaded(BackendServer backend, String userId) throws Exception {
        final SharedPreferences prefs = prefs();
        await(() -> prefs.contains("fcm_token"));
        // The stub keeps one instance per JVM, so this is the token that the app stored.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("fcm_token", null));
        assertEquals(token, backend.fcmToken(userId));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Wall clock rather than looper time, since work on other threads, such as a Remote Config
        // fetch, only moves on with real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper's tasks that are due now.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // At 20 ms a pass, ten seconds is at most about 500 checks.
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
