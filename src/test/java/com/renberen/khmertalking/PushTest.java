/*
 * Drives the app's push handling under Robolectric by calling its services and receiver directly:
 * messages go to the messaging service, a receipt broadcast goes to the receiver registered in the
 * manifest, and a token refresh goes through the instance-id service. Each test reads the server's
 * push counters for its push id before it acts. It then waits until they reach that value plus the
 * expected increase, so counts left on the server by earlier runs do not matter. The badge count
 * kept in preferences is checked after each step. The device id is driven through the ANDROID_ID
 * secure setting.
 */
package com.renberen.khmertalking;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.activity.NewsDetailActivity;
import com.renberen.khmertalking.firebase.MyFirebaseInstanceIDService;
import com.renberen.khmertalking.firebase.MyFirebaseMessagingService;
import com.renberen.module.android.library.core.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push message, push receipt, token refresh and the device id. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /**
     * Link carried by the pushes and the receipt; the test expects it unchanged in the detail
     * screen's "url" extra.
     */
    private static final String URL = "http://news-feed.example/article/7";

    /**
     * Robolectric application whose content resolver and notification manager are read both by the
     * code under test and by the assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes ANDROID_ID into the secure settings of the test application, the value the app's
     * device id is derived from.
     */
    private void androidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Badge counter the app keeps under "shortcut_badge_count"; 0 when nothing has been stored.
     */
    private static int badge() {
        return PreferencesUtils.getInstance().getInt("shortcut_badge_count", 0);
    }

    /**
     * Idles until the server reports exactly {receipts, opens} for pushId, with receipts at index
     * 0 and opens at index 1; callers pass before values plus the expected increase.
     */
    private void waitForCounts(long pushId, int receipts, int opens) throws Exception {
        idleUntil(() -> Arrays.equals(new int[] {receipts, opens}, server.pushCounts(pushId)));
    }

    @Test
    public void pushNotifiesAndOpeningItReportsAndOpensTheArticle() throws Exception {
        long pushId = 1400;
        // Counters before acting, so the later wait checks a relative change and not an absolute
        // total.
        int[] before = server.pushCounts(pushId);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Two notification pushes with the same push id, the second with a null title, which is
        // expected to show under the app name.
        for (String title : new String[] {"Breaking", null}) {
            Bundle push = new Bundle();
            push.putString("from", "/topics/DailyNews");
            push.putString("gcm.notification.title", title);
            push.putString("gcm.notification.body", "Body");
            push.putString("external_url", URL);
            push.putString("push_id", String.valueOf(pushId));
            service.onMessageReceived(new RemoteMessage(push));
        }
        // A data-only message with just the link still raises the badge, which brings it to 3
        // after the two pushes.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("external_url", URL);
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(3, badge());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        Set<String> titles = new HashSet<String>();
        for (Notification notification : shown) {
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        // The set keeps distinct titles only, so both untitled messages add just the app name.
        assertEquals(new HashSet<String>(Arrays.asList("Breaking", "Khmer Talking")), titles);

        // The pending intent of the first notification targets MainActivity, which then forwards
        // to the article screen.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, MainActivity.class), open.getComponent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Opening from the notification resets the badge to 0.
        assertEquals(0, badge());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, NewsDetailActivity.class), detail.getComponent());
        assertEquals(URL, detail.getStringExtra("url"));
        // Opening reports one open and no new receipt: receipts stay at before[0] and opens rise
        // by one.
        waitForCounts(pushId, before[0], before[1] + 1);

        // A link without push_id still opens the article.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("external_url", URL)).setup().get();
        assertEquals(URL, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void receiptRaisesBadgeAndReportsReceipt() throws Exception {
        long pushId = 1500;
        int[] before = server.pushCounts(pushId);
        Intent receipt = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("push_id", String.valueOf(pushId)).putExtra("external_url", URL);
        // Robolectric does not deliver to manifest receivers: resolve it and call it as the host does.
        ActivityInfo registered = app.getPackageManager().queryBroadcastReceivers(receipt, 0).get(0).activityInfo;
        ((BroadcastReceiver) Class.forName(registered.name).newInstance()).onReceive(app, receipt);
        // The receiver reports one receipt for this push id and no open.
        waitForCounts(pushId, before[0] + 1, before[1]);
        assertEquals(1, badge());
        // Without push_id: the badge rises, no receipt can be reported.
        receipt.removeExtra("push_id");
        ((BroadcastReceiver) Class.forName(registered.name).newInstance()).onReceive(app, receipt);
        assertEquals(2, badge());
    }

    @Test
    public void tokenRefreshSubscribesAndRegistersUnderTheKeptDeviceId() throws Exception {
        // nanoTime makes ANDROID_ID unique per run, so no token from an earlier run is on the
        // server under the derived device id.
        String androidId = "refresh" + System.nanoTime();
        // The device id is ANDROID_ID with "KT" appended; both the server lookup and the stored
        // preference are checked against it.
        String deviceId = androidId + "KT";
        androidId(androidId);
        // Unsubscribing first means the later topic check proves that onTokenRefresh subscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("DailyNews");
        assertNull(server.token(deviceId));

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("DailyNews"));
        // Registration finishes in the background, so the test idles until the server holds the
        // current Firebase token under the new device id.
        idleUntil(() -> FirebaseInstanceId.getInstance().getToken().equals(server.token(deviceId)));
        assertEquals(deviceId, PreferencesUtils.getInstance().getString(Constants.SHARE_PREFERENCE_DEVICE_ID));

        // A restart reads the kept id, even though ANDROID_ID has changed since.
        androidId("changed");
        // A new AppContext on the same base context runs onCreate as a restart would, and must
        // return the id kept in preferences rather than one built from the changed ANDROID_ID.
        AppContext restarted = new AppContext();
        restarted.attachBaseContext(app.getBaseContext());
        restarted.onCreate();
        assertEquals(deviceId, restarted.getDeviceUniqueId());
    }
}
