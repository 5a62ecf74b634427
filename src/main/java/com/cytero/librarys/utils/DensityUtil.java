/*
 * Reads the current display's width and height in pixels from the context's resources and returns
 * them as floats.
 */
package com.cytero.librarys.utils;

import android.content.Context;

public class DensityUtil {

    public static float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
