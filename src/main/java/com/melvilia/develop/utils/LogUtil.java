/*
 * Logs at info level under a shared default tag, writing null messages as the text null.
 */
package com.melvilia.develop.utils;

import android.util.Log;

public class LogUtil {

    public static final String TAG = "melvilia";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
