/*
 * A static wrapper over android.util.Log that writes a message only when currentLevel.isEnabled
 * accepts its level; the level starts at DEBUG. setLevel changes the level and copies its name
 * into the ORMLite logger level system property.
 */
package com.renberen.module.android.library.core.logger;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {

    private static LogLevel currentLevel = LogLevel.DEBUG;

    public static void e(String tag, String message) {
        if (currentLevel.isEnabled(LogLevel.ERROR)) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (currentLevel.isEnabled(LogLevel.ERROR)) {
            Log.e(tag, message, tr);
        }
    }

    /**
     * The toast is shown whatever the level; only the log line is filtered.
     */
    public static void e(final Context context, String tag, String message, final String messageToUser, int duration) {
        if (currentLevel.isEnabled(LogLevel.ERROR)) {
            Log.e(tag, message);
        }
        Toast.makeText(context, messageToUser, duration).show();
    }

    public static void d(String tag, String message) {
        if (currentLevel.isEnabled(LogLevel.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (currentLevel.isEnabled(LogLevel.INFO)) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (currentLevel.isEnabled(LogLevel.WARN)) {
            Log.w(tag, message);
        }
    }

    public static void setLevel(LogLevel level) {
        currentLevel = level;
        // The enum constant's name becomes the property value, for example DEBUG.
        System.setProperty("com.j256.ormlite.logger.level", currentLevel.name());
    }
}
