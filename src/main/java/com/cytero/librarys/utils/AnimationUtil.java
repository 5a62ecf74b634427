/*
 * Plays a transition when an activity opens or closes: type 1 slides in from the left and out to
 * the right, and any other value cross-fades.
 */
package com.cytero.librarys.utils;

import android.app.Activity;

public class AnimationUtil {

    public static void setAcitiityAnimation(Activity activity, int type) {
        if (type == 1) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
