/*
 * Sets a TextView's text from a resource id and can also set its text color. The four-argument
 * form treats the color as a resource id.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.widget.TextView;

public class BgTool {

    public static void setTextBgIcon(Context context, TextView view, int iconRes) {
        view.setText(iconRes);
    }

    public static void setTextBgIcon(Context context, TextView view, int iconRes, int colorRes) {
        setTextBgIcon(context, view, iconRes, colorRes, false);
    }

    /**
     * When isColorValue is true, color is used as an ARGB value; otherwise it is resolved as a
     * color resource id.
     */
    public static void setTextBgIcon(Context context, TextView view, int iconRes, int color, boolean isColorValue) {
        view.setText(iconRes);
        view.setTextColor(isColorValue ? color : context.getResources().getColor(color));
    }
}
