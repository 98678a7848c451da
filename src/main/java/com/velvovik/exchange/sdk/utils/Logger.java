/*
 * Writes error logs with a throwable to Android's log; it cannot be instantiated.
 */
package com.velvovik.exchange.sdk.utils;

import android.util.Log;

public class Logger {
    private Logger() {
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
