/*
 * Writes info-level messages to the platform log, using a fixed tag when none is given; a null
 * message is logged as an empty string.
 */
package com.talvifen.library.util;

public class Log {
    private static final String TAG = "ebei";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, StringUtil.getDefaultString(msg));
    }
}
