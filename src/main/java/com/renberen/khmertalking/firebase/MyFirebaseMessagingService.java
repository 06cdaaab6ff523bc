/*
 * Turns each received FCM message into a system notification. It takes the title and body from the
 * message's notification part and the external URL and push id from its data map. The launcher
 * badge goes up by one, and a notification is posted that opens MainActivity with those two values
 * as extras. A process-wide counter gives every notification its own id and request code, so
 * earlier ones stay visible and keep their own extras.
 */
package com.renberen.khmertalking.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.module.android.library.core.feature.appicon.badge.ShortcutBadger;
import com.renberen.module.android.library.core.logger.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.d(TAG, "From: " + message.getFrom());
        // A data-only push has no notification part; it shows with the default title.
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        Logger.d(TAG, "Notification Message Body: " + body);

        ShortcutBadger.increase(this.getBaseContext());
        sendNotification(title, body, message.getData().get("external_url"), message.getData().get("push_id"));
    }

    /**
     * Holds the id counter for the whole process; AtomicInteger keeps ids distinct when messages
     * arrive on several threads.
     */
    private static class NotificationID {
        private final static AtomicInteger counter = new AtomicInteger(0);
        private static int getID() {
            // Increments before returning, so the first id is 1, then 2, 3 and so on; the count
            // restarts at 1 when the process restarts.
            return counter.incrementAndGet();
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String title, String messageBody, String externalUrl, String pushId) {
        int notificationId = NotificationID.getID();
        // Both a missing title and an empty one fall back to the app name.
        if (title == null || title.isEmpty()) {
            title = "Khmer Talking";
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("external_url", externalUrl);
        intent.putExtra("push_id", pushId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The unique request code keeps this PendingIntent from matching an earlier one, which
        // would otherwise carry the earlier push's extras; FLAG_ONE_SHOT lets it be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing the same counter value as the request code lets each notification stand on its
        // own instead of replacing the last one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
