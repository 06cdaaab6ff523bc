package com.renberen.khmertalking.util;

import com.google.firebase.messaging.FirebaseMessaging;

public class AppSettingUtil {
    public static void unsubscribePush() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("DailyNews");
    }

    public static void subscribePush() {
        FirebaseMessaging.getInstance().subscribeToTopic("DailyNews");
    }
}
