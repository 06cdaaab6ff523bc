package com.renberen.module.android.library.core.feature.appicon.badge;

import android.content.Context;

import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.util.PreferencesUtils;

/**
 * Keeps the app icon's badge count in the app's preferences, so increases from a receiver, a
 * service and an activity add up, and hands it to the launcher through me.leolin's ShortcutBadger.
 * PreferencesUtils must be initialised first.
 */
public class ShortcutBadger {

    private static final String TAG = ShortcutBadger.class.getSimpleName();

    /**
     * This is the key in the shared preferences. Changing it starts every badge again from 0.
     */
    private static final String KEY_BADGE_COUNT = "shortcut_badge_count";

    /**
     * Synchronized so that two increases at once (a service thread and the main thread) both count.
     */
    public static synchronized void increase(Context context) {
        // A missing key reads as 0, so the first increase shows 1.
        final int count = PreferencesUtils.getInstance().getInt(KEY_BADGE_COUNT, 0) + 1;
        PreferencesUtils.getInstance().putInt(KEY_BADGE_COUNT, count);
        // False when the launcher takes no badges; the count is still kept.
        if (!me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, count)) {
            Logger.w(TAG, "The launcher does not show badges; count kept: " + count);
        }
    }

    public static synchronized void clear(Context context) {
        // The preferences are zeroed first, so the kept count is reset even when the launcher does
        // not remove the badge.
        PreferencesUtils.getInstance().putInt(KEY_BADGE_COUNT, 0);
        if (!me.leolin.shortcutbadger.ShortcutBadger.removeCount(context)) {
            Logger.w(TAG, "The launcher does not show badges; count cleared.");
        }
    }
}
