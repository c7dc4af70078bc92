/*
 * Logs info and error lines under the tag cloud2; a null message prints as "null".
 */
package com.drarodor.cloud2.common;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "cloud2";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
