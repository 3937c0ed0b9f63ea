/*
 * Runs the app's launch screen: it spins a loading image, seeds prefs with a default domain and
 * security code when none is stored, and fetches Firebase Remote Config to refresh the domain,
 * security code and ad settings. A handler-driven check repeats every ten seconds and registers
 * the device with the server until a user id is saved or the network is down. At the same time a
 * background task reads all meals from the local database, holds the splash for about two seconds
 * and then opens StartActivity with those meals. Finishing in onPause means the splash is gone for
 * good once anything covers it.
 */
package com.dallavel.diet.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dallavel.diet.R;
import com.dallavel.diet.app.AppState;
import com.dallavel.diet.app.MyApp;
import com.dallavel.diet.app.NetworkChecker;
import com.dallavel.diet.app.NetworkCallback;
import com.dallavel.diet.database.MealDatabase;
import com.dallavel.diet.coreData.meal;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash_Screen extends AppCompatActivity {

    /**
     * Shared by every method and callback here; each write is committed at once with commit(), so
     * later reads of prefs see it straight away.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Public and static, so other screens can read it; it starts at 4, is replaced by the stored
     * value in onCreate and then by the remote value once a fetch succeeds.
     */
    public static int actionsToDisplayAds = 4;
    /**
     * In seconds; the fetch reuses cached remote values younger than this.
     */
    long cacheExpiration;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Created as the activity is built on the main thread, so periodicCheck and all its reposts
     * run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Stops only through cancelLogin, which removes the pending repost; while connected with no
     * user_id and no domain, neither branch runs and it keeps polling.
     */
    Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {

            // Reposting before the check means cancelLogin, called from the result callback, finds
            // a pending run to remove; moved after the call, a synchronous callback would cancel
            // nothing.
            handler.postDelayed(periodicCheck, 10000);

            NetworkChecker.checkConnection(Splash_Screen.this, new NetworkCallback() {
                @Override
                public void onResult(boolean connected) {
                    if (connected) {
                        // Registration needs a domain to build the URL; once a user_id exists
                        // there is nothing left to do.
                        if (!prefs.contains("user_id") && prefs.contains("domain")) {
                            registerUser();
                        } else if (prefs.contains("user_id")) {
                            cancelLogin();
                        }
                    } else {
                        cancelLogin();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash__screen);

        // Must run before storeDefaultCredentials and fetchRemoteConfig, which both write through
        // editor.
        prefs = getSharedPreferences(AppState.PREFS_NAME, MODE_PRIVATE);
        editor = prefs.edit();
        ImageView loading_Image = (ImageView) findViewById(R.id.loading_Image);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.forwardrotate);
        loading_Image.startAnimation(anim);

        //Check if domain is in prefs if not default credentials are stored
        if (!prefs.contains("domain")) {
            Log.e("Check domain  : ", "DD : " + prefs.getString("domain", ""));
            storeDefaultCredentials(this);
            Log.e("Check domain2  : ", "" + prefs.getString("domain", ""));
        }
        // Uses the value saved by the last successful fetch, since this launch's fetch has not
        // finished yet.
        actionsToDisplayAds = prefs.getInt("NumberOfActionsToDisplayAds", 4);
        // Also starts periodicCheck, so the first registration attempt uses whatever domain is
        // stored at this moment.
        fetchRemoteConfig();


        // Runs alongside the remote fetch; StartActivity may open before the fetch callback fires.
        new MealLoadTask().execute();
    }

    private void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // One day; developer mode was set off just above, so the branch below leaves it at 86400.
        cacheExpiration = 86400;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.e("Remote", "Firebase Remote config Fetch Succeeded : cacheExpiration" + cacheExpiration);
                    // Once the config is successfully fetched it must be activated before newly fetched values are returned.
                    remoteConfig.activateFetched();

                    // These overwrite any defaults written by storeDefaultCredentials.
                    String hostSite = remoteConfig.getString("domain");
                    String securityCode = remoteConfig.getString("security_code");
                    editor.putString("domain", hostSite).commit();
                    editor.putString("security_code", securityCode).commit();


                    remoteConfig.activateFetched();

                    boolean ischangeStartApp = false;
                    boolean ischangeAdmob = false;
                    String StartAppId = getString(R.string.startAppId);
                    String AdmobBanner = "";
                    String AdmobInterstitial = "";
                    // A substring test, so any value containing "true" counts; when it holds,
                    // diet_isCombined is never read, e.g. both flags "true" give isFromAdmob true
                    // and isCombined false.
                    boolean ischanged = remoteConfig.getString("diet_isFromAdmob").contains("true");
                    // The value must parse as an int; otherwise parseInt throws
                    // NumberFormatException and none of the ad settings below are stored.
                    actionsToDisplayAds = Integer.parseInt(remoteConfig.getString("diet_ActionsDisplayAds"));
                    boolean isFromAdmob = false, isCombined = false;
                    if (ischanged) {
                        isFromAdmob = true;
                        isCombined = false;
                    } else {
                        ischanged = remoteConfig.getString("diet_isCombined").contains("true");
                        if (ischanged) {
                            isFromAdmob = false;
                            isCombined = true;
                        }
                    }
                    //Change Admob and Startapp ids from remote config
                    ischanged = remoteConfig.getString("diet_ChangeAdmob").contains("true");
                    // The two switches are independent: either id set can be replaced without the
                    // other.
                    ischangeStartApp = remoteConfig.getString("diet_ChangeStartApp").contains("true");

                    // When off, the stored Admob ids are left untouched, and only the flag saved
                    // below records that no change was made.
                    if (ischanged) {
                        ischangeAdmob = true;
                        AdmobBanner = remoteConfig.getString("diet_AdmobBanner");
                        AdmobInterstitial = remoteConfig.getString("diet_AdmobInterstitial");
                        editor.putString("diet_AdmobBanner", AdmobBanner).commit();
                        editor.putString("diet_AdmobInterstitial", AdmobInterstitial).commit();
                    }

                    if (ischangeStartApp) {
                        StartAppId = remoteConfig.getString("diet_StartAppId");
                        editor.putString("diet_StartAppId", StartAppId).commit();
                    }


                    // Both flags are always saved, so when neither remote switch holds, both are
                    // stored as false.
                    editor.putBoolean("diet_isCombined", isCombined).commit();
                    editor.putBoolean("diet_isFromAdmob", isFromAdmob).commit();

                    Log.e("ActionsToDisplayAds", "" + actionsToDisplayAds);
                    Log.e("isFromAdmob", "" + isFromAdmob);
                    Log.e("isCombined", "" + isCombined);
                    Log.e("ChangeAdmob", "" + ischangeAdmob);
                    Log.e("ChangeStartApp", "" + ischangeStartApp);
                    Log.e("AdmobBanner", "" + AdmobBanner);
                    Log.e("AdmobInterstitial", "" + AdmobInterstitial);
                    Log.e("StartAppId", "" + StartAppId);

                    editor.putInt("NumberOfActionsToDisplayAds", actionsToDisplayAds).commit();
                    editor.putBoolean("diet_ChangeAdmob", ischangeAdmob).commit();
                    editor.putBoolean("diet_ChangeStartApp", ischangeStartApp).commit();

                } else {
                    Log.e("Remote", "Firebase Remote config Fetch failed");
                }
            }
        });
        // Called right after fetch is started, not when it completes.
        runPeriodicCheck();
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, sent to the server as device_id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Holds the splash for at least the database read plus a two-second sleep, then hands the
     * meals to StartActivity.
     */
    private class MealLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty, so if opening or reading the database throws, StartActivity still opens
         * with an empty list and RecipesNo becomes 0.
         */
        ArrayList<meal> meals = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            MealDatabase mealDatabase = new MealDatabase(getApplication());

            try {
                mealDatabase.open();
                meals = mealDatabase.getMeals();
                Thread.sleep(2000);//loading
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block closes the database on success and on every exception.
                mealDatabase.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            goToStartActivity(aVoid);
        }

        protected void goToStartActivity(Void aVoid) {
            super.onPostExecute(aVoid);
            Intent startIntent = new Intent(Splash_Screen.this, StartActivity.class);
            startIntent.putParcelableArrayListExtra("Meals_Data", meals);
            startIntent.putExtra("FromSplash", true);
            // Concatenation turns a missing action into the text "null" instead of a null extra.
            startIntent.putExtra("action", "" + getIntent().getAction());
            editor.putInt("RecipesNo", meals.size()).commit();
            Log.e("size : ", "" + meals.size());
            Log.e("1", "1");
            startActivity(startIntent);
            finish();

        }


    }

    /**
     * Starting StartActivity also pauses this screen, so finish here runs again after
     * goToStartActivity has already called it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }


    /**
     * POSTs the device details to the stored domain and, when the reply's state is true, saves
     * user_id and user_token, which stops periodicCheck.
     */
    public void registerUser() {
        String domain = prefs.getString("domain", "error");
        String URL = domain + "/endloop/api/addUser.php";

        Log.e("domain login : ", "" + URL);
        StringRequest registerRequest = new StringRequest(
                Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("login", URL + "  : " + response);
                        String userId;
                        String user_token;
                        JSONObject mainJsonObject;
                        try {
                            mainJsonObject = new JSONObject(response);
                            boolean state = mainJsonObject.getBoolean("state");

                            // A false state leaves periodicCheck running, so registration is tried
                            // again ten seconds later.
                            if (state) {

                                JSONArray Json_User_profile = mainJsonObject.getJSONArray("user_profile");
                                // Only the first entry of user_profile is read.
                                userId = Json_User_profile.getJSONObject(0).getString("user_id");
                                user_token = Json_User_profile.getJSONObject(0).getString("user_token");

                                editor.putString("user_id", userId).commit();
                                editor.putString("user_token", user_token).commit();
                                cancelLogin();
                            }
                        } catch (Exception e) {
                            // Malformed JSON or missing keys stop polling just as a network error
                            // does.
                            cancelLogin();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("login", "Error: " + error.getMessage());
                        error.printStackTrace();
                        cancelLogin();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The concatenation stores the text "null" when no token is available yet.
                String new_token = "" + FirebaseInstanceId.getInstance().getToken();
                String packageName = "";
                // If the package lookup fails, packageName is sent empty and versionCode as "0".
                int versionCode = 0;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    packageName = pInfo.packageName;
                    versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                params.put("device_id", getDeviceId(Splash_Screen.this));
                params.put("App_id", "5");
                params.put("fcm_token", new_token);
                params.put("security_code", prefs.getString("security_code", "123"));
                params.put("PackageName", "" + packageName);
                params.put("versionCode", "" + versionCode);
                return params;
            }
        };

        registerRequest.setShouldCache(true);

        registerRequest.setRetryPolicy(new RetryPolicy() {
            int retries = 0;

            @Override
            public int getCurrentTimeout() {
                // Every attempt gets ten seconds; with the retry rule below, Volley makes up to
                // four attempts in total.
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 3;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                // After three retries the error goes on to the error listener.
                if (++retries > getCurrentRetryCount()) {
                    throw volleyError;
                }
            }
        });

        // Registers the request with the app-wide queue kept by MyApp.
        MyApp.getInstance().addToRequestQueue(registerRequest, "json_array_req");
    }


    /**
     * Runs the first check immediately on the calling thread; later runs come from the handler.
     */
    void runPeriodicCheck() {
        periodicCheck.run();
    }

    /**
     * Removes only the pending repost; a check already inside checkConnection still delivers its
     * result.
     */
    void cancelLogin() {
        Log.e("Stop Login", "Stop");
        handler.removeCallbacks(periodicCheck);
    }

    /**
     * Seeds domain and security_code only when the package name passes the check below; on any
     * other package, or any exception, prefs are left unchanged.
     */
    public void storeDefaultCredentials(Context activity) {
        String text;

        String packageName = activity.getPackageName();
        try {

            // Takes the text between the first and second dots, e.g. "com.example.app" gives
            // "example"; a name with a single dot makes substring throw, which the catch absorbs.
            String i1 = packageName.substring(packageName.indexOf(".") + 1, packageName.indexOf(".", packageName.indexOf(".") + 1));
            // Base64.DEFAULT appends a line break, so contains is used in place of an exact
            // comparison.
            if (Base64.encodeToString(Base64.encodeToString(i1.getBytes("UTF-8"), Base64.DEFAULT).getBytes("UTF-8"), Base64.DEFAULT).contains("Wlc1a2JHOXZjQT09")) {
                // The domain constant is Base64-decoded twice before it is stored.
                byte[] data1 = Base64.decode("YUhSMGNEb3ZMM052YUdGRGIyUmxMbmRsWW5OcGRHVT0=", Base64.DEFAULT);

                text = new String(data1, "UTF-8");
                byte[] data2 = Base64.decode(text, Base64.DEFAULT);
                text = new String(data2, "UTF-8");
                Log.e(" text1 : ", text);
                editor.putString("domain", text).commit();

                byte[] data3 = Base64.decode("MllmWXNOaW5JTmluMllUWXF0aTMyS2paaXRtQ0lObUUyTFhZcDltRTJLMGcyWUhZc2RtSzJZSWdlR3h2YjIxQmNIQno=", Base64.DEFAULT);
                String securityCode = new String(data3, "UTF-8");
                byte[] data4 = Base64.decode(securityCode, Base64.DEFAULT);
                new String(data4, "UTF-8");
                // The value stored here is the result of the first decode.
                editor.putString("security_code", securityCode).commit();

                Log.e("Done ", text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
