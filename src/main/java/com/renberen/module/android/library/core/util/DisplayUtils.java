package com.renberen.module.android.library.core.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Width of the display in pixels, from the resources' display metrics.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Converts density-independent pixels to pixels, for example 10dp on a 2.0 density screen
     * gives 20.
     */
    public static float getPixel(Context context, float dp) {
        // The result is a float, and callers that need whole pixels round or cast it. For example,
        // 3dp at density 1.5 gives 4.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
