/*
 * Opens the system share chooser with a plain-text message made of the title, or the text when the
 * title is empty, followed by a space and the URL.
 */
package com.cytero.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cj.yun.dangyang.R;

public class ShareSDKUtils {

    public static void showShare(Context context, boolean silent, String platform, String title,
                                 String url, String imageUrl, String text) {
        String subject = StringUtils.isEmpty(title) ? text : title;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, subject + " " + url);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.lib_share));
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
