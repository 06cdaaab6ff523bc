// Stand-in for Firebase's RemoteMessage: a push read from the extras Bundle the host builds.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    /** Null for a data-only push, which has no notification keys. */
    public Notification getNotification() {
        boolean hasNotification = false;
        for (String key : extras.keySet()) {
            hasNotification |= key.startsWith(NOTIFICATION_PREFIX);
        }
        return !hasNotification ? null : new Notification(extras.getString(NOTIFICATION_PREFIX + "title"),
                extras.getString(NOTIFICATION_PREFIX + "body"));
    }

    /** Every key but "from" and the notification's. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        // Only "from" and notification keys are dropped; Firebase's getData also drops other
        // reserved keys, such as "collapse_key" and those starting with "google.".
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith(NOTIFICATION_PREFIX)) {
                Object value = extras.get(key);
                data.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return data;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
