/*
 * Reads string values from the application's default shared preferences, returning defValue when
 * the key is absent; usable only after CloudApplication.onCreate.
 */
package com.drarodor.cloud2.data;

import android.preference.PreferenceManager;

import com.drarodor.cloud2.CloudApplication;

public class PreferenceUtils {
    public static String getString(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                CloudApplication.getInstance()).getString(key, defValue);
    }
}
