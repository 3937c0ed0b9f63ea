/*
 * Turns incoming FCM messages into local notifications, or into an in-app broadcast for replies.
 * onMessageReceived reads the "message" data field and picks one handler by testing keywords in a
 * fixed order, so the first matching branch wins. It then also shows the message's notification
 * body, if one is present. Each show method points a PendingIntent at a target (Splash_Screen,
 * OurAppActivity, a store page or a web page), vibrates for 500 ms and posts an auto-cancelling
 * notification under a random id. The preferences field is set in onMessageReceived and read by
 * notifyOrBroadcastReply, so that order of calls is required.
 */
package com.dallavel.diet.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dallavel.diet.Activities.Splash_Screen;
import com.dallavel.diet.OurApp.OurAppActivity;
import com.dallavel.diet.R;
import com.dallavel.diet.app.AppState;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Assigned at the start of onMessageReceived. notifyOrBroadcastReply reads "isOnline" from it.
     */
    SharedPreferences preferences;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("recived", "recived");
        // One catch covers the whole method: a missing "message", non-numeric ids or a data-only
        // message all end processing here without crashing the service.
        try {
            preferences = getSharedPreferences(AppState.PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                // get returns null when "message" is absent. The contains calls below then throw,
                // and the catch also skips the notification-body step.
                String message = remoteMessage.getData().get("message");
                Log.e("message1", message);
                // the notification type is chosen by keywords in the message text
                if (message.contains("نقترح") || message.contains("سيعجبك") || message.contains("تحميل")) {
                    // String concatenation turns a missing id into "null", giving a details page
                    // for "null".
                    String packeg_id= remoteMessage.getData().get("packeg_id");
                    showMarketNotification(message,packeg_id);
                } else if (message.contains("تقييمك يساعدنا")) {
                    // Both "dontshowagain" keys are cleared before the notification, so any later
                    // reader sees them as unset.
                    preferencesEditor.remove("dontshowagain1").commit();
                    preferencesEditor.remove("dontshowagain").commit();
                    showRateAppNotification(message);
                } else if (message.contains("تقييم")) {
                    showRateAppNotification(message);
                } else if (message.contains("تحديث")) {
                    showRateAppNotification(message);
                } else if (message.contains(" تطبيقاتنا") && message.contains("مشاهدة")) {
                    showOurAppNotification(message);
                } else if (message.contains("فيس") || message.contains("فيسبوك")) {
                    showFacebookNotification(message);
                } else if (message.contains("جديد") || message.contains("ضافة")) {
                    showSplashNotification(message);
                } else if (message.contains("قامت") && message.contains("رسالتك") && message.contains("الإدارة")) {
                    // parseInt throws NumberFormatException on a missing or non-numeric value. The
                    // catch then drops the whole message, with no notification.
                    int ParentId=Integer.parseInt(remoteMessage.getData().get("ParentId"));
                    String msgToSend= remoteMessage.getData().get("msgToSend");
                    int last_id=Integer.parseInt(remoteMessage.getData().get("last_id"));
                    notifyOrBroadcastReply(message,ParentId,msgToSend,last_id);
                } else if (!(message.contains("تفعيل الاشعارات"))) {
                    showRatingNotification(message);
                }
            }

            Log.e("message2", "" + remoteMessage.getNotification());
            // getNotification returns null for data-only messages, and the exception lands in the
            // catch. A message with both parts can therefore post two notifications.
            if (remoteMessage.getNotification().getBody().length() > 0) {
                showRatingNotification(remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens Splash_Screen with the action "showRating". The action is the only thing that sets
     * this intent apart from the one in showSplashNotification.
     */
    private void showRatingNotification(String message) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, Splash_Screen.class);
        intent.setAction("showRating");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every method here uses request code 0. Android matches PendingIntents by intent action,
        // data and component plus this code, so equal intents resolve to the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setSmallIcon
                (R.drawable.logo).setContentTitle("" + getResources().getString(R.string.app_name)).setContentText(
                message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent
                (pendingIntent);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // vibrate takes milliseconds, so each notification buzzes for half a second.
        vibrator.vibrate(500);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // A random id for each notification, so a new one stacks instead of replacing the last.
        Random random = new Random();
        noBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        // nextInt spans the whole int range, so ids rarely coincide. A repeated id replaces the
        // earlier notification.
        notificationManager.notify(random.nextInt(), noBuilder.build());

    }
    /**
     * Points the notification at the store page for packeg_id. It uses the market: URI when some
     * app can handle it, and the https page otherwise.
     */
    private void showMarketNotification(String message,String packeg_id) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packeg_id));
            // Without a store app nothing handles market:, so the web page is used.
            if (intent.resolveActivity(getPackageManager()) == null) {
                // Thrown only to reach the web fallback in the catch below.
                throw new ActivityNotFoundException();
            }
        } catch (ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/details?id=" + packeg_id));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setSmallIcon
                (R.drawable.logo).setContentTitle("" + getResources().getString(R.string.app_name)).setContentText
                (message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent
                (pendingIntent);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        Random random = new Random();
        noBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(random.nextInt(), noBuilder.build());

    }

    /**
     * Same fallback as showMarketNotification, but for this app's own package name.
     */
    private void showRateAppNotification(String message) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                    getApplication().getPackageName()));
            // Without a store app nothing handles market:, so the web page is used.
            if (intent.resolveActivity(getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
        } catch (ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/details?id=" +
                    getApplication().getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setSmallIcon
                (R.drawable.logo).setContentTitle("" + getResources().getString(R.string.app_name)).setContentText
                (message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent
                (pendingIntent);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        Random random = new Random();
        noBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(random.nextInt(), noBuilder.build());

    }

    /**
     * Opens OurAppActivity.
     */
    private void showOurAppNotification(String message) {
        // No extras are added, so the message text appears only in the notification, not in
        // OurAppActivity.
        Intent intent = new Intent(MyFirebaseMessagingService.this, OurAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setSmallIcon
                (R.drawable.logo).setContentTitle("" + getResources().getString(R.string.app_name)).setContentText
                (message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent
                (pendingIntent);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        Random random = new Random();
        noBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(random.nextInt(), noBuilder.build());

    }

    private void showFacebookNotification(String message) {
        // A fixed page, opened by whatever app handles a view intent for https.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleco"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setSmallIcon
                (R.drawable.logo).setContentTitle("" + getResources().getString(R.string.app_name)).setContentText
                (message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent
                (pendingIntent);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        Random random = new Random();
        noBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(random.nextInt(), noBuilder.build());

    }

    /**
     * Unlike showRatingNotification, this intent sets no action, so Splash_Screen receives a plain
     * launch intent.
     */
    private void showSplashNotification(String message) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, Splash_Screen.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setSmallIcon
                (R.drawable.logo).setContentTitle("" + getResources().getString(R.string.app_name)).setContentText
                (message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent
                (pendingIntent);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        Random random = new Random();
        noBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(random.nextInt(), noBuilder.build());

    }
    /**
     * Two outcomes. When "isOnline" is true (default false), the reply data goes out as a local
     * "EVENT_Msg" broadcast. Otherwise a Splash_Screen notification shows only the message text,
     * and msgToSend, ParentId and last_id are not passed on.
     */
    private void notifyOrBroadcastReply(String message,int ParentId,String msgToSend,int last_id) {
        if(preferences.getBoolean("isOnline", false)) {
            Intent intent = new Intent("EVENT_Msg");
            // You can also include some extra data.
            if (!TextUtils.isEmpty(message)) {
                intent.putExtra("msg", msgToSend);
                intent.putExtra("parent_id", ParentId);
                intent.putExtra("last_id", last_id);
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                // Reaches only receivers in this process registered through LocalBroadcastManager,
                // not those registered with Context.registerReceiver.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }else{
            // Same notification steps as showSplashNotification, used when no in-app receiver is
            // expected.
            Intent intent = new Intent(MyFirebaseMessagingService.this, Splash_Screen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setSmallIcon
                    (R.drawable.logo).setContentTitle("" + getResources().getString(R.string.app_name)).setContentText
                    (message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent
                    (pendingIntent);

            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(500);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            Random random = new Random();
            noBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(random.nextInt(), noBuilder.build());

        }

    }

}
