/*
 * Subscribes or unsubscribes this device's Firebase Cloud Messaging client from the topic named in
 * Constants.PUSH_CHANNEL_DAILY_NEWS, through two static calls.
 */
package com.renberen.khmertalking.util;

import com.google.firebase.messaging.FirebaseMessaging;
import com.renberen.khmertalking.Constants;

public class AppSettingUtil {
    public static void unsubscribePush() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(Constants.PUSH_CHANNEL_DAILY_NEWS);
    }

    public static void subscribePush() {
        FirebaseMessaging.getInstance().subscribeToTopic(Constants.PUSH_CHANNEL_DAILY_NEWS);
    }
}
