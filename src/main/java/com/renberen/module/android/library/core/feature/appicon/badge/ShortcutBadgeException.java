/*
 * A checked exception carrying only a message, for badge counts that cannot be set.
 */
package com.renberen.module.android.library.core.feature.appicon.badge;

public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
