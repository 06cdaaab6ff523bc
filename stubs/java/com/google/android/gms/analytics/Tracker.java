// Stand-in for Google Play services' analytics Tracker: keeps the screen name and logs each hit
// on the device; nothing leaves the machine.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GAv4", "screen=" + screenName + " hit=" + hit);
    }
}
