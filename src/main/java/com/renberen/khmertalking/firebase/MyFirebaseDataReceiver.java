/*
 * Handles the raw push broadcast: each push raises the launcher icon badge by one, reads the push
 * id, external URL and message body from the extras for logging, and reports receipt of a numbered
 * push to the server through WebService.
 */
package com.renberen.khmertalking.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.renberen.khmertalking.service.http.WebService;
import com.renberen.module.android.library.core.feature.appicon.badge.ShortcutBadger;
import com.renberen.module.android.library.core.logger.Logger;

public class MyFirebaseDataReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "MyFirebaseDataReceiver";

    private static final String GCM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String  action = intent.getAction();
            Bundle extras = intent.getExtras();
            // The constant is compared first, so a broadcast with a null action is ignored instead
            // of throwing.
            if(GCM_INTENT.equals(action)){
                ShortcutBadger.increase(context);
                // A push without push_id raises the badge but reports no receipt.
                String pushIdValue = extras.getString("push_id");
                Long pushId = pushIdValue != null ? Long.valueOf(pushIdValue) : null;
                String externalUrl = extras.getString("external_url");
                String message = extras.getString("gcm.notification.body");

                Logger.d(TAG, "Push ID: " + pushId);
                Logger.d(TAG, "External URL: " + externalUrl);
                Logger.d(TAG, "Message: " + message);

                if (pushId != null) {
                    // Reports this push's receipt to the server with the flags true and false.
                    WebService.getInstance().sendPushStatisticToServer(pushId, true, false, context);
                }
            }
        }
    }
}
