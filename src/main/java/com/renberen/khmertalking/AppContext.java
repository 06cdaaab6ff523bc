/*
 * Holds app-wide state for the app process: a static reference to itself, a lazily built analytics
 * tracker, a cached device id and one reusable sound player. onCreate must run before the getters
 * are used, since it sets the static instance, starts the shared preferences that the device id
 * reads and writes, and loads any saved id. Static helpers launch another installed app or build a
 * Facebook page intent. The static video list is filled elsewhere and read by the video player
 * screen.
 */
package com.renberen.khmertalking;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renberen.khmertalking.model.VideoVO;
import com.renberen.module.android.library.core.logger.LogLevel;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.util.DeviceUtils;
import com.renberen.module.android.library.core.util.PreferencesUtils;

import java.util.List;

public class AppContext extends MultiDexApplication {

    private static final String TAG = "FNApplication";

    /**
     * Set only in onCreate, so getInstance returns null before the application object is created.
     */
    private static AppContext instance;
    private Tracker mTracker;

    private String deviceUniqueId;

    private MediaPlayer mediaPlayer;

    /**
     * Shared, unsynchronized list; VideoPlayerActivity reads it and indexes into it with the
     * position passed in its intent.
     */
    public static List<VideoVO> videoVOList;

    public AppContext() {
        mediaPlayer = null;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads calling it together still create only one tracker from the
     * app_tracker XML config.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.app_tracker);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(instance == null) {
            instance = this;
        }
        // Must come before the device id read below, which goes through the same preferences
        // helper.
        PreferencesUtils.getInstance().init(Constants.SHARE_PREFERENCE, getBaseContext());
        Logger.setLevel(LogLevel.ERROR);
        deviceUniqueId = PreferencesUtils.getInstance().getString(Constants.SHARE_PREFERENCE_DEVICE_ID, null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the sound player under memory pressure; nulling it makes playListUpdatedSound
        // create a new one on its next call.
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install is called before the base context is attached here.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    /**
     * Returns true as soon as the launch is scheduled, not once the app has started; false means
     * the package has no launch intent, e.g. it is not installed.
     */
    public static boolean openApp(final Context context, final String packageName) {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent == null) {
            return false;
        } else {

            // The start is posted to the context's main looper and runs 150 ms later.
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(intent);
                }
            }, 150);
        }

        return true;
    }

    public String getDeviceUniqueId() {
        // The id comes from onCreate's preference read; only when none was saved is it built as
        // IMEI plus "KT" and stored, so later launches reuse the same value.
        if(deviceUniqueId == null) {
            deviceUniqueId = (DeviceUtils.getIMEI(getBaseContext()) + "KT");
            PreferencesUtils.getInstance().putString(Constants.SHARE_PREFERENCE_DEVICE_ID, deviceUniqueId);
        }
        return deviceUniqueId;
    }

    public void playListUpdatedSound() {
        try {
            // Created once and reused, so repeated calls replay the same clip; any failure,
            // including a null player from create, is only logged.
            if(mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.update);
                mediaPlayer.setVolume(1f, 1f);
            }
            mediaPlayer.start();
        }catch (Exception e) {
            if(e.getMessage() != null) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    public static Intent openFacebookIntent(Context context, String facebookPageId, String url) {

        try {
            // getPackageInfo throws when the Facebook app is absent, which sends control to the
            // web fallback below.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("fb://page/%s", facebookPageId)));
        } catch (Exception e) {

            // A null or empty path gives the Facebook home page; otherwise the path is appended,
            // e.g. "KhmerTalking" gives the page under that name.
            if(url == null || url.isEmpty()) {
                url = "https://www.facebook.com/";
            }else {
                url = "https://www.facebook.com/" + url;
            }

            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

}
