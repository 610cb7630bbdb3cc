/*
 * Reads and writes strings in the private SharedPreferences file named by AppConfig.packageName.
 */
package com.aldatro.iiot.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldatro.iiot.constants.AppConfig;

/**
 * The app's saved settings, as text.
 */
public class MySharedPrefs {
    private final SharedPreferences preferences;

    public MySharedPrefs(Context context) {
        preferences = context.getSharedPreferences(AppConfig.packageName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() saves in the background: a read right after sees the new value while the disk
        // write may still be pending.
        preferences.edit().putString(key, value).apply();
    }
}
