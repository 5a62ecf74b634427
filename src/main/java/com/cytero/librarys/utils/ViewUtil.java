/*
 * Slides views in or out vertically by their own height over 300 ms. Entering views are set
 * visible and leaving views are set gone.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewUtil {
    private static final long DURATION = 300;

    /**
     * Offsets are fractions of the view's own height: -1 is one height above its resting place and
     * 1 is one height below, so entries end at 0 and exits start there.
     */
    private static void move(View view, float fromY, float toY, int visibility) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
        view.setVisibility(visibility);
    }

    public static void EntryFromTop(Context context, View view) {
        // Example: entering from the top moves from -1 to 0, so the view slides down from one full
        // height above into place.
        move(view, -1, 0, View.VISIBLE);
    }

    public static void EntryFromButtom(Context context, View view) {
        move(view, 1, 0, View.VISIBLE);
    }

    public static void LeaveFromTop(Context context, View view) {
        move(view, 0, -1, View.GONE);
    }

    public static void LeaveFromButtom(Context context, View view) {
        move(view, 0, 1, View.GONE);
    }
}
