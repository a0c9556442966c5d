/*
 * Sends messages to the Android log at info level, and Throwables at error level, under one fixed
 * tag, only after setEnabled(true); logging is off by default.
 */
package com.dorlania.fpstdlib;

import android.util.Log;

import java.util.Locale;

public class LogUtils {
    private static final String TAG = "fpstdlib";

    private static boolean enabled = false;

    public static void log(String format, Object... args) {
        if (enabled) {
            // The first argument is a format pattern; formatting happens only when enabled, with
            // Locale.US so numbers don't change with the device locale.
            String msg = String.format(Locale.US, format, args);

            Log.i(TAG, msg);
        }
    }

    public static void log(Throwable t) {
        if (enabled) {
            Log.e(TAG, t.toString());
        }
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }
}
