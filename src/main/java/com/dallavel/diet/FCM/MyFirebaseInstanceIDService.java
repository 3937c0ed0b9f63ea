/*
 * Sends the device's refreshed FCM registration token to a backend endpoint as a POST. If the
 * stored preferences hold a "domain" entry, the URL comes from that entry and the security code
 * comes from the stored preferences. Otherwise the domain and a code are taken from two embedded
 * Base64 strings, and only when a check on the package name passes. Both paths first ask
 * NetworkChecker for connectivity and then queue a Volley StringRequest through MyApp. On a reply
 * the token is saved under "fcm_token"; on an error that key is removed.
 */
package com.dallavel.diet.FCM;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dallavel.diet.app.AppState;
import com.dallavel.diet.app.MyApp;
import com.dallavel.diet.app.NetworkCallback;
import com.dallavel.diet.app.NetworkChecker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Assigned by onTokenRefresh. Both send methods and their callbacks read it, so they rely on
     * that call having run first.
     */
    SharedPreferences preferences;
    /**
     * Shared by the asynchronous Volley callbacks to save or drop "fcm_token". commit() writes
     * synchronously on whichever thread runs the callback.
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Written twice in sendTokenFromPackage. getParams reads it only when Volley encodes the body,
     * after that method has returned, so it sees the second value.
     */
    String serverDomain;

    /**
     * Called when the InstanceID token is updated; sends the new token to the server.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        preferences = getSharedPreferences(AppState.PREFS_NAME, MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The presence of the "domain" key picks the path. A stored domain goes to
        // sendTokenToServer. Without one, sendTokenFromPackage builds the URL from embedded data.
        if (preferences.contains("domain")) {
            sendTokenToServer(refreshedToken);

        } else {
            sendTokenFromPackage(refreshedToken);
        }
    }

    private void sendTokenToServer(final String token) {
        // The "error" default applies only if the key disappears between the contains check and
        // this read. A stored value D otherwise yields D + "/sampleco/api/update_fcm.php".
        final String url = preferences.getString("domain", "error") + "/sampleco/api/update_fcm.php";

        // The request is built only when the callback reports a connection. Without one nothing is
        // sent and the stored "fcm_token" stays as it was.
        NetworkChecker.checkConnection(this, new NetworkCallback() {
            @Override
            public void onResult(boolean networkVal) {
                if (networkVal) {
                    //check internet connection
                    StringRequest sr = new StringRequest(Request.Method.POST,
                            url,

                            new Response.Listener<String>() { // response listener
                                @Override
                                public void onResponse(String response) {

                                    Log.d("refreshToken", response);
                                    // Saved only after the server answers, so "fcm_token" holds
                                    // the last token sent with a successful reply.
                                    preferencesEditor.putString("fcm_token", token).commit();
                                }
                            },

                            new Response.ErrorListener() { // error listener
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // Any Volley failure (timeout, HTTP error, no route) clears
                                    // the stored token rather than keeping an unsent one.
                                    preferencesEditor.remove("fcm_token").commit();
                                }

                            }

                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley calls this when it encodes the POST body, so the values are
                            // read at send time, not when the request object was built.
                            Map<String, String> params = new HashMap<>();
                            SharedPreferences preferences = getSharedPreferences(AppState.PREFS_NAME, MODE_PRIVATE);
                            // A missing user field falls back to "123", and the request is still
                            // sent.
                            params.put("user_token", preferences.getString("user_token", "123"));
                            params.put("user_id", preferences.getString("user_id", "123"));
                            params.put("fcm_token", token);
                            params.put("security_code", preferences.getString("security_code", "123"));
                            return params;
                        }
                    };

                    sr.setShouldCache(true);
                    // Queued on the app-wide queue under the tag "json_array_req", which can be
                    // used to cancel the request by tag.
                    MyApp.getInstance().addToRequestQueue(sr, "json_array_req");


                }


            }
        });
    }

    /**
     * A request is built only if the package-name check below passes. On a mismatch nothing is
     * sent and no preference changes.
     */
    private void sendTokenFromPackage(final String token) {
        String packageName = getPackageName();
        try {
            // middle segment of the package name
            int x = packageName.indexOf(".");
            // The segment lies between the first and second dots. For example, "com.dallavel.diet"
            // gives "dallavel". With fewer than two dots, indexOf returns -1 and substring throws,
            // which the catch below absorbs.
            int z = packageName.indexOf(".", x + 1);
            String mPackage = packageName.substring(x + 1, z);

            // Base64 encoding, applied twice
            byte dataPackage[] = mPackage.getBytes("UTF-8");
            String base64Package = Base64.encodeToString(dataPackage, Base64.DEFAULT);
            byte dataOfbase[] = base64Package.getBytes("UTF-8");
            // Base64.DEFAULT ends its output with a newline, so the first result carries one into
            // the second encoding. The check below uses contains, which tolerates the extra
            // trailing characters this adds.
            String myBase = Base64.encodeToString(dataOfbase, Base64.DEFAULT);

            //compare with the expected app name
            if (myBase.contains("Wlc1a2JHOXZjQT09")) {
                //decode domain
                byte[] data1 = Base64.decode("YUhSMGNEb3ZMM052YUdGRGIyUmxMbmRsWW5OcGRHVT0=", Base64.DEFAULT);
                // The first decode yields more Base64 text, which is decoded again below to get
                // the domain.
                String text1 = new String(data1, "UTF-8");
                //decode text 1string
                byte[] datatext1 = Base64.decode(text1, Base64.DEFAULT);
                serverDomain = new String(datatext1, "UTF-8");
                Log.e(" text1 : ", serverDomain);
                // Copied into a local because serverDomain is overwritten next, while the URL must
                // still use the domain.
                String domain = serverDomain;
                //decode second value; the field keeps the once-decoded form, later sent as security_code
                byte[] data2 = Base64.decode("MllmWXNOaW5JTmluMllUWXF0aTMyS2paaXRtQ0lObUUyTFhZcDltRTJLMGcyWUhZc2RtSzJZSWdlR3h2YjIxQmNIQno=", Base64.DEFAULT);
                serverDomain = new String(data2, "UTF-8");
                //decode text 2string
                byte[] datatext2 = Base64.decode(serverDomain, Base64.DEFAULT);
                String text3 = new String(datatext2, "UTF-8");
                // Same endpoint path as in sendTokenToServer, only with a different base.
                String url = domain + "/sampleco/api/update_fcm.php";

                // The callback flow matches sendTokenToServer. Only the security_code source
                // differs.
                NetworkChecker.checkConnection(this, new NetworkCallback() {
                    @Override
                    public void onResult(boolean networkVal) {
                        if (networkVal) {
                            //check internet connection
                            StringRequest sr = new StringRequest(Request.Method.POST,
                                    url,

                                    new Response.Listener<String>() { // response listener
                                        @Override
                                        public void onResponse(String response) {

                                            Log.d("refreshToken", response);
                                            preferencesEditor.putString("fcm_token", token).commit();
                                        }
                                    },

                                    new Response.ErrorListener() { // error listener
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            preferencesEditor.remove("fcm_token").commit();
                                        }

                                    }

                            ) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    SharedPreferences preferences = getSharedPreferences(AppState.PREFS_NAME, MODE_PRIVATE);
                                    params.put("user_token", preferences.getString("user_token", "123"));
                                    params.put("user_id", preferences.getString("user_id", "123"));
                                    params.put("fcm_token", token);
                                    // Read at send time from the field, so it takes the value set
                                    // just before the second decode, not the domain.
                                    params.put("security_code", serverDomain);
                                    return params;
                                }
                            };

                            sr.setShouldCache(true);
                            MyApp.getInstance().addToRequestQueue(sr, "json_array_req");


                        }


                    }
                });
            }
        } catch (Exception e) {
            // An exception here (too few dots, bad Base64, charset) ends the method with only a
            // stack trace, before any request is queued.
            e.printStackTrace();
        }
    }


}
