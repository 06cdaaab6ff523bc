/*
 * Returns a random int from min to max inclusive; for example, min 3 and max 5 gives nextInt(3)
 * plus 3.
 */
package com.renberen.module.android.library.core.util;

import java.util.Random;

@SuppressWarnings("unused")
public class NumberUtils {

    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }
}
