/*
 * On a refreshed FCM token, logs it, subscribes the app to pushes through AppSettingUtil, then
 * hands the token to WebService for registration on the server. The network call is posted to the
 * main thread's looper, so it runs after onTokenRefresh has returned.
 */
package com.renberen.khmertalking.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renberen.khmertalking.service.http.WebService;
import com.renberen.khmertalking.util.AppSettingUtil;
import com.renberen.module.android.library.core.logger.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d(TAG, "Refreshed token: " + refreshedToken);
        AppSettingUtil.subscribePush();

        sendRegistrationToServer(refreshedToken);
    }

    private synchronized void sendRegistrationToServer(final String token) {
        // The context is read now, so the posted task carries it even though it runs later.
        final Context context = this.getBaseContext();
        // Posting to the main looper starts the registration on the main thread, whatever thread
        // onTokenRefresh runs on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebService.getInstance().sendRegistrationToServer(token, context);
            }
        });
    }
}
