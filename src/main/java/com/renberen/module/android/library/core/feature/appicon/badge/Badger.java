package com.renberen.module.android.library.core.feature.appicon.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Sets a badge count on the app icon for the launchers it supports.
 */
public interface Badger {

    /**
     * @throws ShortcutBadgeException when number cannot be set
     */
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    /**
     * Launcher package names this badger handles.
     */
    List<String> getSupportLaunchers();
}
