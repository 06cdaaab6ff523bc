package com.renberen.module.android.library.core.logger;

/**
 * Log levels from the most to the least verbose; the names are also ORMLite's level names.
 */
public enum LogLevel {

    DEBUG, INFO, WARN, ERROR;

    /**
     * True when the given level is at or above this one, so ERROR lets only errors through.
     */
    public boolean isEnabled(LogLevel level) {
        // This compares declaration order, so reordering the constants changes which levels pass.
        return level.ordinal() >= ordinal();
    }
}
