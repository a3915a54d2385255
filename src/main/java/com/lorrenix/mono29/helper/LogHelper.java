package com.lorrenix.mono29.helper;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used across the app.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
