/*
 * Forwards debug and error lines to android.util.Log. String.valueOf turns a null message into the
 * text "null", so Log never gets a null message.
 */
package com.zalvozo.api.util;

import android.util.Log;

/**
 * Thin wrapper over Android's log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
