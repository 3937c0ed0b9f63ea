/*
 * Robolectric tests of the two messaging services: a token refresh is expected to be posted to a
 * local BackendServer and stored in prefs, and each received message is expected, by the text of
 * its message field, to post a particular notification or, for a reply while online, a local
 * broadcast. The opens helper reads back the latest notification's target and cancels all of them,
 * so each check sees only what the message just before it produced.
 */
package com.dallavel.diet;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dallavel.diet.FCM.MyFirebaseInstanceIDService;
import com.dallavel.diet.FCM.MyFirebaseMessagingService;
import com.dallavel.diet.stub.BackendServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dallavel.diet.TestSupport.awaitTokenUploaded;
import static com.dallavel.diet.TestSupport.installViewerOf;
import static com.dallavel.diet.TestSupport.prefs;
import static com.dallavel.diet.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The token refresh and the messages. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    @Test
    public void aRefreshedTokenIsPostedToTheStoredDomainAndStored() throws Exception {
        BackendServer backend = new BackendServer(0, "secret", 1);
        // The server is stopped in finally so a failed wait does not leave it running for later
        // tests.
        try {
            String userId = register(backend, "secret");
            // create() runs the service's onCreate before onTokenRefresh is called directly, with
            // no real token event behind it.
            Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
            awaitTokenUploaded(backend, userId);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withoutADomainThePackageCheckDoesNotPassAndNothingIsSent() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // Sleeping, then idling, gives any background send and its main-thread follow-up time to
        // finish, so a missing fcm_token means nothing was stored rather than not stored yet.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().contains("fcm_token"));
    }

    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Takes alternating keys and values, e.g. a, 1, b, 2 gives {a=1, b=2}; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage("sender", data, null);
    }

    /** What the latest notification opens: its screen, or its address, and its action. */
    private static String opens() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        if (all.isEmpty()) {
            return null;
        }
        // Reads the newest notification's content intent: its data URI if it has one, otherwise
        // the short class name of the screen it starts.
        Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        String target = intent.getData() != null ? intent.getData().toString() : intent.getComponent().getShortClassName();
        // Cancelling here means the next call returns null unless a new notification was posted in
        // between.
        manager.cancelAll();
        // A view action or none is left off, so a screen started with another action reads as
        // class then action, e.g. .Activities.Splash_Screen showRating.
        return intent.getAction() == null || Intent.ACTION_VIEW.equals(intent.getAction()) ? target : target + " " + intent.getAction();
    }

    @Test
    public void eachKindOfMessageShowsItsNotification() throws Exception {
        // Makes a handler for market links available, so store suggestions are expected to open as
        // market: URIs.
        installViewerOf("market");
        MyFirebaseMessagingService service = service();
        // The packeg_id value becomes the id in the market link.
        service.onMessageReceived(message("message", "نقترح عليك هذا التطبيق", "packeg_id", "com.example.app"));
        assertEquals("market://details?id=com.example.app", opens());

        // Both rating flags are set first to show which message clears them: the first rating text
        // leaves dontshowagain in place, the second removes both.
        prefs().edit().putBoolean("dontshowagain", true).putBoolean("dontshowagain1", true).commit();
        service.onMessageReceived(message("message", "نرجو تقييم التطبيق"));
        assertEquals("market://details?id=com.dallavel.diet", opens());
        assertTrue(prefs().contains("dontshowagain"));
        service.onMessageReceived(message("message", "تقييمك يساعدنا"));
        assertEquals("market://details?id=com.dallavel.diet", opens());
        assertFalse(prefs().contains("dontshowagain"));
        assertFalse(prefs().contains("dontshowagain1"));

        // The remaining texts lead, in turn, to the apps screen, a web page, the splash screen,
        // the splash screen with showRating, and no notification at all.
        service.onMessageReceived(message("message", "يمكنك مشاهدة تطبيقاتنا"));
        assertEquals(".OurApp.OurAppActivity", opens());
        service.onMessageReceived(message("message", "تابعنا على فيسبوك"));
        assertEquals("https://www.facebook.com/sampleco", opens());
        service.onMessageReceived(message("message", "وصفة جديدة"));
        assertEquals(".Activities.Splash_Screen", opens());
        service.onMessageReceived(message("message", "مرحبا بك"));
        assertEquals(".Activities.Splash_Screen showRating", opens());
        service.onMessageReceived(message("message", "تم تفعيل الاشعارات"));
        assertNull(opens());

        // A message with a notification part shows the rating notification for its body.
        service.onMessageReceived(new RemoteMessage("sender", new HashMap<String, String>(), "أهلا"));
        assertEquals(".Activities.Splash_Screen showRating", opens());
    }

    @Test
    public void aReplyIsBroadcastWhileOnlineAndNotifiedOtherwise() {
        final List<Intent> received = new ArrayList<>();
        // Collects the EVENT_Msg local broadcasts that the service sends.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("EVENT_Msg"));
        // ParentId and last_id arrive as strings but are expected back as int extras, 3 and 7.
        RemoteMessage reply = message("message", "قامت الإدارة بالرد على رسالتك", "ParentId", "3", "msgToSend", "شكرا", "last_id", "7");

        prefs().edit().putBoolean("isOnline", true).commit();
        service().onMessageReceived(reply);
        // Idled so any broadcast queued on the main looper is delivered before the receiver's list
        // is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals("شكرا", received.get(0).getStringExtra("msg"));
        assertEquals(3, received.get(0).getIntExtra("parent_id", 0));
        assertEquals(7, received.get(0).getIntExtra("last_id", 0));
        assertNull(opens());

        // Offline, the same reply posts a notification that opens the splash screen instead.
        prefs().edit().putBoolean("isOnline", false).commit();
        service().onMessageReceived(reply);
        assertEquals(".Activities.Splash_Screen", opens());

        // A reply without its numbers shows nothing.
        service().onMessageReceived(message("message", "قامت الإدارة بالرد على رسالتك"));
        assertNull(opens());
    }
}
