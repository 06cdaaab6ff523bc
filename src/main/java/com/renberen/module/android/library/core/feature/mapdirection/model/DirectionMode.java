package com.renberen.module.android.library.core.feature.mapdirection.model;

/**
 * Travel modes of the Directions API; getMode() is the word the API takes as its mode parameter.
 */
public enum DirectionMode {

    /**
     * The string is passed to the API unchanged. The constant's name is never sent.
     */
    DRIVING("driving");

    private final String mode;

    DirectionMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
