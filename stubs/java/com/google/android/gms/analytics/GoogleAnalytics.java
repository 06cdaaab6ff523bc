// Stand-in for Google Play services' GoogleAnalytics (no Play services app here): hands out trackers
// that keep their hits on the device.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    /**
     * This stub returns a new object on each call, while the real getInstance returns one shared
     * instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** The xml resource id names the tracker's settings; the stand-in keeps no settings. */
    public Tracker newTracker(int xmlResId) {
        return new Tracker();
    }
}
