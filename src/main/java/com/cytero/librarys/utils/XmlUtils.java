/*
 * Stores and reads string, int, long and boolean settings in one private SharedPreferences file
 * named app_settings. Every instance opens that same file through the application context, so
 * instances created from different screens see the same values.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class XmlUtils {
    private static final String NAME = "app_settings";
    private final SharedPreferences preferences;

    private XmlUtils(Context context) {
        // Using the application context means an instance never keeps a reference to the activity
        // that created it.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static XmlUtils getInstance(Context context) {
        return new XmlUtils(context);
    }

    public void saveKey(String key, String value) {
        // commit writes synchronously and blocks until the file is saved. Each save is its own
        // single-key edit.
        preferences.edit().putString(key, value).commit();
    }

    public void saveKey(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void saveKey(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void saveKey(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getKeyStringValue(String key, String defValue) {
        // Reading a key that was stored under a different type throws ClassCastException instead
        // of returning the default.
        return preferences.getString(key, defValue);
    }

    public int getKeyIntValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getKeyLongValue(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getKeyBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
