/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.cytero.librarys.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
